/*
 * Puts a PullDownView into a bare activity with a three-item list and a footer, then drives it
 * with synthetic touch streams. The listener counts refreshes in the refreshes field. The counts
 * show that a long enough pull starts exactly one refresh, and that no second one starts until
 * notifyRefreshComplete is called. The footer test reads the footer row from the list's adapter.
 */
package com.evdatra.android.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PullDownViewTest {
	PullDownView view;
	int refreshes;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PullDownView(activity, null);
		activity.setContentView(view);
		view.init();
		view.setFooterView(android.R.layout.simple_list_item_1);
		view.setOnRefreshListener(new PullDownView.OnRefreshListener() {
			public void onRefresh() {
				refreshes++;
			}
		});
		view.getListView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		// Runs any work posted during setup before the first touch arrives.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Sends a down at y 20, moves in 20-pixel steps from 40 up to toY, and an up at toY, all at
	 * one timestamp. It then idles so refresh callbacks run. For example, pull(100) moves through
	 * 40, 60, 80 and 100.
	 */
	private void pull(float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (float y = 40; y <= toY; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pullPastHeaderRefreshesOnceUntilComplete() {
		pull(100); // too short: no refresh
		assertEquals(0, refreshes);
		// A pull to 400 is long enough to fire the listener once.
		pull(400);
		assertEquals(1, refreshes);
		pull(400); // still refreshing
		assertEquals(1, refreshes);
		view.notifyRefreshComplete();
		pull(400);
		assertEquals(2, refreshes);
	}

	@Test
	public void footerShowsOnlyWhenMoreMayLoad() {
		// Position 3, past the three items, is taken as the footer row. Its first child is the
		// view that showFooterView hides or shows.
		View footer = view.getListView().getAdapter().getView(3, null, view.getListView());
		view.showFooterView(false);
		assertEquals(View.GONE, ((android.view.ViewGroup) footer).getChildAt(0).getVisibility());
		view.showFooterView(true);
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) footer).getChildAt(0).getVisibility());
	}
}
