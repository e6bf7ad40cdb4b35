/*
 * Binds CalendarsEntity items to card rows: name, optional place, number, member count, cover, hot
 * and access marks, and a separator hidden on the last row. Each bind installs a fresh click
 * listener that captures that row's entity, so a recycled view opens the calendar it now shows. A
 * tap passes the calendar id as "id" to TimeTableDetailActivity when the calendar is followed or
 * its user's username equals the saved username, and to AboutUsActivity otherwise. The context
 * must be a LiveBaseActivity, whose ImageLoader and options are reused.
 */
package com.evdatra.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatra.android.AboutUsActivity;
import com.evdatra.android.GlobaleData;
import com.evdatra.android.LiveBaseActivity;
import com.evdatra.android.R;
import com.evdatra.android.TimeTableDetailActivity;
import com.evdatra.android.entity.CalendarsEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 分类日历列表适配器: one calendar card per CalendarsEntity (the card TimeTableFragment draws).
 * A tap opens the calendar: its detail when followed or one's own, else its introduction.
 */
public class FoundListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<CalendarsEntity> list;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public FoundListAdapter(Context context, ArrayList<CalendarsEntity> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		imageLoader = ((LiveBaseActivity) context).imageLoader;
		options = ((LiveBaseActivity) context).options;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.found_list_adapter, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.place = (TextView) convertView.findViewById(R.id.place);
			holder.place_layout = convertView.findViewById(R.id.place_layout);
			holder.bianhao = (TextView) convertView.findViewById(R.id.bianhao);
			holder.chengyuan = (TextView) convertView.findViewById(R.id.chengyuan);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.hot = (TextView) convertView.findViewById(R.id.hot);
			holder.private_img = (TextView) convertView.findViewById(R.id.private_img);
			holder.topline = (TextView) convertView.findViewById(R.id.topline);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final CalendarsEntity entity = list.get(position);
		holder.title.setText(entity.name);
		// An empty or "null" place hides the whole place_layout, not just its text.
		if (TextUtils.isEmpty(entity.place) || entity.place.equals("null")) {
			holder.place_layout.setVisibility(View.GONE);
		} else {
			holder.place.setText(entity.place);
			holder.place_layout.setVisibility(View.VISIBLE);
		}
		// For example no 12 gives the bianhao string, a space, then 12.
		holder.bianhao.setText(context.getString(R.string.bianhao) + " " + entity.no);
		holder.chengyuan.setText(entity.members + " " + context.getString(R.string.number_memeber));
		// A missing cover draws default_img; cancelling first stops a pending load for the row's
		// earlier entity from replacing it.
		if (TextUtils.isEmpty(entity.cover) || entity.cover.equals("null")) {
			imageLoader.cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.default_img);
		} else {
			imageLoader.displayImage(entity.cover, holder.image, options);
		}
		// hot is text; only exactly "true" shows the mark.
		holder.hot.setVisibility("true".equals(entity.hot) ? View.VISIBLE : View.GONE);
		// The reverse test of the event list: anything but exactly "public", null included, shows
		// the private mark.
		holder.private_img.setVisibility("public".equals(entity.access) ? View.GONE : View.VISIBLE);
		// With 5 items, position 4 hides its top line and positions 0 to 3 show it.
		holder.topline.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", entity.id);
				// A missing user leaves username null, which String.equals never matches.
				String username = entity.user == null ? null : entity.user.username;
				// followed short-circuits, so followed calendars skip the ownership check.
				if (entity.followed || GlobaleData.getSavedUsername(context).equals(username)) {
					intent.setClass(context, TimeTableDetailActivity.class);
				} else {
					intent.setClass(context, AboutUsActivity.class);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class Holder {
		TextView title, place, bianhao, chengyuan, hot, private_img, topline;
		View place_layout;
		ImageView image;
	}
}
