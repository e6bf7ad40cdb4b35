package com.evdatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtomBarTest {
	/** A screen of the calendar section, and one of no section. */
	public static class Screen extends LiveBaseActivity {
		static int model;
		public void initPages() {}
		protected void onClickListener(int id) {}
		public int setModelId() { return model; }
		public int setLayoutId() { return R.layout.timepicker; }
	}

	@Test
	public void slotsOpenTheirRootsAndTheMessageBadgeShowsTheUnreadCount() {
		RuntimeEnvironment.getApplication().getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE)
				.edit().putString("unread_message_count", "3").commit();
		Screen.model = R.layout.index;
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		TextView badge = (TextView) screen.findViewById(R.id.message_new_text);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());

		int[] slots = { R.id.index_view, R.id.second_view, R.id.third_view, R.id.forth_view, R.id.fifth_view };
		String[] roots = { "SecondListActivity", "FoundAndSearchActivity", "MessageActivity", "fifthActivity",
				"CreatTimeTableActivity" };
		for (int i = 0; i < slots.length; i++) {
			screen.findViewById(slots[i]).performClick();
			assertEquals("com.evdatra.android." + roots[i],
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}

		screen.openSlidingdraw();
		screen.findViewById(R.id.private_create).performClick();
		Intent add = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.evdatra.android.EditXingchengActivity", add.getComponent().getClassName());
		assertEquals("private", add.getStringExtra("access"));

		Screen.model = R.layout.fetch_password_path;
		assertNull(Robolectric.buildActivity(Screen.class).setup().get().findViewById(R.id.index_view));
	}
}
