/*
 * Lists TimeTableAttribute items as rows of name and cover, recycling rows through a view holder
 * kept in each row's tag. Covers load through the hosting activity's shared ImageLoader and
 * display options, so the context passed in must be a LiveBaseActivity or the constructor's casts
 * throw.
 */
package com.evdatra.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatra.android.LiveBaseActivity;
import com.evdatra.android.R;
import com.evdatra.android.entity.TimeTableAttribute;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 我创建的日历 (cover and name), listed in the calendar screen's create-event drawer.
 */
public class IndexXingchengdanAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<TimeTableAttribute> list;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public IndexXingchengdanAdapter(Context context, ArrayList<TimeTableAttribute> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		imageLoader = ((LiveBaseActivity) context).imageLoader;
		options = ((LiveBaseActivity) context).options;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position, not the TimeTableAttribute; read list at that index for the item.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.index_xingchengdan_adapter, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TimeTableAttribute entity = list.get(position);
		holder.text.setText(entity.name);
		// Empty or literal "null" coverurl draws default_img. The pending load is cancelled first
		// so a download started for the recycled row's previous item cannot overwrite the
		// placeholder.
		if (TextUtils.isEmpty(entity.coverurl) || entity.coverurl.equals("null")) {
			imageLoader.cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.default_img);
		} else {
			imageLoader.displayImage(entity.coverurl, holder.image, options);
		}
		return convertView;
	}

	class Holder {
		TextView text;
		ImageView image;
	}
}
