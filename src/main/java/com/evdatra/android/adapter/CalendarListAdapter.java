/*
 * Binds each EventlistEntity of the caller's list to a recycled row: cover, private mark, name,
 * time or the ended text, owner nickname, a sign-up label and an unread dot. Every branch sets
 * visibility both ways, because a recycled row still carries the previous entity's state. Image
 * loading goes through the hosting activity's shared ImageLoader and options, so the context must
 * be a LiveBaseActivity.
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
import com.evdatra.android.entity.EventlistEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 日历活动列表适配器: the events of the chosen day (or week) under the calendar.
 */
public class CalendarListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<EventlistEntity> list;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/** set by the week calendar */
	boolean flag = false;

	/**
	 * The casts below throw ClassCastException unless the context is a LiveBaseActivity.
	 */
	public CalendarListAdapter(Context context, ArrayList<EventlistEntity> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		imageLoader = ((LiveBaseActivity) context).imageLoader;
		options = ((LiveBaseActivity) context).options;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the entity; callers wanting the entity read list at that
		// index.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row finds its views once and keeps them in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.calendar_list_adapter, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.private_img = (ImageView) convertView.findViewById(R.id.private_img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.from_text = (TextView) convertView.findViewById(R.id.from_text);
			holder.apply_text = (TextView) convertView.findViewById(R.id.apply_text);
			holder.new_point = convertView.findViewById(R.id.new_point);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		EventlistEntity entity = list.get(position);
		// 没有封面时显示默认图
		if (TextUtils.isEmpty(entity.cover) || entity.cover.equals("null")) {
			// Cancelling matters for a recycled row: a download still running for the previous
			// entity's cover would otherwise replace the placeholder.
			imageLoader.cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.mohuicon);
		} else {
			imageLoader.displayImage(entity.cover, holder.image, options);
		}
		// Only the exact value "private" shows the mark; null or any other value hides it.
		holder.private_img.setVisibility("private".equals(entity.access) ? View.VISIBLE : View.GONE);
		holder.title.setText(entity.name);
		// An ended event shows the ended string in place of its time.
		holder.time.setText(entity.ended ? context.getString(R.string.ended) : entity.time);
		// The literal text "null" counts as missing, the same as an empty nickname.
		if (TextUtils.isEmpty(entity.owner_nickname) || entity.owner_nickname.equals("null")) {
			holder.from_text.setVisibility(View.GONE);
		} else {
			holder.from_text.setText("来自:" + entity.owner_nickname);
			holder.from_text.setVisibility(View.VISIBLE);
		}
		// 已报名 / 可报名
		if (entity.signed) {
			// Signed wins over everything: a signed, ended event still shows already-applied. The
			// apply label needs signup open and not ended; for example signed=false, signup=true,
			// ended=true hides the label.
			holder.apply_text.setText(R.string.already_apply);
			holder.apply_text.setVisibility(View.VISIBLE);
		} else if (entity.signup && !entity.ended) {
			holder.apply_text.setText(R.string.apply);
			holder.apply_text.setVisibility(View.VISIBLE);
		} else {
			holder.apply_text.setVisibility(View.GONE);
		}
		// The dot shows while readed is false.
		holder.new_point.setVisibility(entity.readed ? View.GONE : View.VISIBLE);
		return convertView;
	}

	class Holder {
		ImageView image, private_img;
		TextView title, time, from_text, apply_text;
		View new_point;
	}
}
