package com.evdatra.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evdatra.android.R;

import java.util.List;
import java.util.Map;

/**
 * 我的日历列表适配器: calendar rows and news rows; the row at the news position is the copy of
 * the first news entry that heads the news section, drawn with its title only.
 */
public class MyRountListAdapter extends MyFansOrAttationListAdapter {

	public interface CallBacks {
		void onViewClicked(int position, int viewId);
	}

	int newPosition = -1;

	public MyRountListAdapter(Context context, List<Map<String, Object>> list, int resource,
			String[] from, int[] to) {
		super(context, list, resource, from, to, false);
	}

	public void setNewPositon(int position) {
		newPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		if (position == newPosition) {
			convertView.findViewById(R.id.left_img).setVisibility(View.GONE);
			convertView.findViewById(R.id.text1).setVisibility(View.GONE);
			convertView.findViewById(R.id.text4).setVisibility(View.GONE);
		}
		return convertView;
	}
}
