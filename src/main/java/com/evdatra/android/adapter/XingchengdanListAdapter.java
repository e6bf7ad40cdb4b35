package com.evdatra.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdatra.android.R;

import java.util.List;
import java.util.Map;

/**
 * 行程单列表适配器: date, month, name and time of each event; a finished event ("isFinish")
 * gets the ended mark.
 */
public class XingchengdanListAdapter extends MyFansOrAttationListAdapter {

	public XingchengdanListAdapter(Context context, List<Map<String, Object>> list, int resource,
			String[] from, int[] to) {
		super(context, list, resource, from, to, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		ImageView applyImg = (ImageView) convertView.findViewById(R.id.apply_img);
		if (applyImg != null) {
			if (Boolean.TRUE.equals(list.get(position).get("isFinish"))) {
				applyImg.setImageResource(R.drawable.yjs_btn);
				applyImg.setVisibility(View.VISIBLE);
			} else {
				applyImg.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
