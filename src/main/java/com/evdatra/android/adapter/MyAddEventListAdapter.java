/*
 * Binds AddAccountEventEntity rows: avatar with a default when missing, nickname, V mark, and the
 * name and time of the entity's event when it has one. Arrow and top views are hidden on every
 * row. A tap opens otherAccountActivity with the entity's id under "id"; the listener is replaced
 * on each bind so it always matches the entity the recycled row shows. Images use the hosting
 * LiveBaseActivity's shared loader and options.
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

import com.evdatra.android.LiveBaseActivity;
import com.evdatra.android.R;
import com.evdatra.android.entity.AddAccountEventEntity;
import com.evdatra.android.otherAccountActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 用户列表适配器: avatar, nickname, V mark and the user's latest event; a tap opens the user.
 */
public class MyAddEventListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<AddAccountEventEntity> list;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	boolean flag;

	public MyAddEventListAdapter(Context context, ArrayList<AddAccountEventEntity> list, boolean flag) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.flag = flag;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.my_add_event_list_adapter, parent, false);
			holder.icon_image = (ImageView) convertView.findViewById(R.id.icon_image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.v_img = (ImageView) convertView.findViewById(R.id.v_img);
			holder.place = (TextView) convertView.findViewById(R.id.place);
			holder.place_view = convertView.findViewById(R.id.place_view);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.arrow_img = convertView.findViewById(R.id.arrow_img);
			holder.top_view = convertView.findViewById(R.id.top_view);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final AddAccountEventEntity entity = list.get(position);
		// A missing avatar cancels any load still running for the recycled row before drawing
		// default_avatar.
		if (TextUtils.isEmpty(entity.avatar_large) || entity.avatar_large.equals("null")) {
			imageLoader.cancelDisplayTask(holder.icon_image);
			holder.icon_image.setImageResource(R.drawable.default_avatar);
		} else {
			imageLoader.displayImage(entity.avatar_large, holder.icon_image, options);
		}
		holder.title.setText(entity.nickname);
		// The icon and visibility are set on every bind, because a recycled row may have been
		// hidden for a non-V user.
		if (entity.v) {
			holder.v_img.setImageResource(R.drawable.vip_icon);
			holder.v_img.setVisibility(View.VISIBLE);
		} else {
			holder.v_img.setVisibility(View.GONE);
		}
		// With no eventEntity the name is empty, so the place row hides and the time is cleared; a
		// name of "null" hides it too.
		String eventName = entity.eventEntity == null ? "" : entity.eventEntity.name;
		if (TextUtils.isEmpty(eventName) || eventName.equals("null")) {
			holder.place_view.setVisibility(View.GONE);
			holder.time.setText("");
		} else {
			holder.place.setText(eventName);
			// eventEntity is non-null here, since a null one took the empty-name branch above.
			holder.time.setText(entity.eventEntity.time);
			holder.place_view.setVisibility(View.VISIBLE);
		}
		// This list never shows the arrow or the top view.
		holder.arrow_img.setVisibility(View.GONE);
		holder.top_view.setVisibility(View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, otherAccountActivity.class);
				intent.putExtra("id", entity.id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class Holder {
		ImageView icon_image, v_img;
		TextView title, place, time;
		View place_view, arrow_img, top_view;
	}
}
