/*
 * Binds IndexListchildEntity items to rows of cover, title, time and view count, recycling rows
 * through a view holder. Time and count pass through showText so missing values print as empty.
 * The context must be a LiveBaseActivity, whose shared ImageLoader and options load the covers.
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
import com.evdatra.android.entity.IndexListchildEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 日报列表适配器: the news of one category (cover, title, time, views).
 */
public class RibaoListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<IndexListchildEntity> list;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public RibaoListAdapter(Context context, ArrayList<IndexListchildEntity> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		imageLoader = ((LiveBaseActivity) context).imageLoader;
		options = ((LiveBaseActivity) context).options;
	}

	public int getCount() {
		// A null list counts as 0 rows, so getView is never asked for one.
		return list != null ? list.size() : 0;
	}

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
			convertView = inflater.inflate(R.layout.ribao_list_adapter, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.time = (TextView) convertView.findViewById(R.id.news_time);
			holder.count = (TextView) convertView.findViewById(R.id.news_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		IndexListchildEntity entity = list.get(position);
		holder.title.setText(entity.title);
		// For example a view_count of "null" or null prints as an empty count.
		holder.time.setText(showText(entity.time));
		holder.count.setText(showText(entity.view_count));
		// A missing cover cancels any load still running for the recycled row, then draws
		// mohuicon.
		if (TextUtils.isEmpty(entity.cover) || entity.cover.equals("null")) {
			imageLoader.cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.mohuicon);
		} else {
			imageLoader.displayImage(entity.cover, holder.image, options);
		}
		return convertView;
	}

	private String showText(String s) {
		// Only null and the exact text "null" become empty; any other text, "NULL" included, is
		// shown as is.
		return s == null || s.equals("null") ? "" : s;
	}

	class Holder {
		TextView title, time, count;
		ImageView image;
	}
}
