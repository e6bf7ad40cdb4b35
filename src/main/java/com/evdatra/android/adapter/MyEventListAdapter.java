package com.evdatra.android.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 活动列表适配器: event rows (cover, private mark, title, time, apply button) bound by key.
 */
public class MyEventListAdapter extends MyFansOrAttationListAdapter {

	public MyEventListAdapter(Context context, List<Map<String, Object>> list, int resource,
			String[] from, int[] to) {
		// Images are never rounded here; the activity's plain display options are used.
		super(context, list, resource, from, to, false);
	}
}
