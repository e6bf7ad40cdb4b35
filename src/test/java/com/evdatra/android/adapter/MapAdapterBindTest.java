/*
 * Binds two rows of map data through MyFansOrAttationListAdapter inside a minimal host activity.
 * It checks that each row's values decide which views show, including when the first row's view is
 * recycled for the second. It also checks that a listener registered for one view id reports the
 * position of the row that view was last bound to.
 */
package com.evdatra.android.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.evdatra.android.LiveBaseActivity;
import com.evdatra.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapAdapterBindTest {

	/**
	 * Concrete LiveBaseActivity whose layout is pulldown_list. It only gives the adapter a real
	 * activity context, so its hooks do nothing.
	 */
	public static class Host extends LiveBaseActivity {
		public void initPages() {
		}

		protected void onClickListener(int id) {
		}

		public int setModelId() {
			return 0;
		}

		public int setLayoutId() {
			return R.layout.pulldown_list;
		}
	}

	/**
	 * Builds one row keyed by the adapter's from-names. Only addicon, add_line, v and signature
	 * vary between the rows.
	 */
	private Map<String, Object> row(Object addicon, String addLine, Object v, Boolean showSignature) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("avatar_large", "");
		map.put("name", "甲");
		map.put("signature", showSignature);
		map.put("addicon", addicon);
		map.put("add_line", addLine);
		map.put("v", v);
		return map;
	}

	@Test
	public void valuesDecideWhatRowsShowAndClicksCarryTheRow() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Row 0 has an icon resource, a one-space line, 0 for v and signature true. Row 1 has 0
		// for the icon, an empty line, the v drawable and signature false.
		list.add(row(R.drawable.attention1_btn, " ", 0, true));
		list.add(row(0, "", R.drawable.v, false));
		MyFansOrAttationListAdapter adapter = new MyFansOrAttationListAdapter(host, list, R.layout.my_fans_list,
				new String[] { "avatar_large", "name", "signature", "addicon", "v", "add_line" },
				new int[] { R.id.img, R.id.name, R.id.signature, R.id.add_icon, R.id.v, R.id.add_line }, false);
		// A one-element array lets the anonymous callback record the clicked position. The value
		// -1 means no click yet.
		final int[] clicked = { -1 };
		adapter.setOnClickViewLisener(R.id.add_icon, new MyFansOrAttationListAdapter.CallBacks() {
			public void onViewClicked(int position, int viewId) {
				clicked[0] = position;
			}
		});
		FrameLayout parent = new FrameLayout(host);
		View first = adapter.getView(0, null, parent);
		assertEquals(View.VISIBLE, first.findViewById(R.id.add_icon).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.add_line).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.v).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.signature).getVisibility());
		// the same view recycled for the second row
		View second = adapter.getView(1, first, parent);
		assertEquals(View.GONE, second.findViewById(R.id.add_icon).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.add_line).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.v).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.signature).getVisibility());
		// Row 1 gets an icon and is bound again to the same view. A click must then report
		// position 1, not the 0 of that view's first binding.
		list.get(1).put("addicon", R.drawable.attention1_btn);
		adapter.getView(1, second, parent).findViewById(R.id.add_icon).performClick();
		assertEquals(1, clicked[0]);
	}
}
