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
import com.evdatra.android.fifthActivity;
import com.evdatra.android.otherAccountActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 动态列表适配器: "who joined/created which calendar" rows from ThirdActivity's maps. The user
 * part opens the user (one's own page for oneself), the calendar card opens the calendar (detail
 * when followed or one's own, else its introduction).
 */
public class RiverListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<Map<String, Object>> list;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public RiverListAdapter(Context context, List<Map<String, Object>> list) {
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

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.river_list, parent, false);
			holder.user_layout = convertView.findViewById(R.id.user_layout);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.v = (ImageView) convertView.findViewById(R.id.v);
			holder.action = (TextView) convertView.findViewById(R.id.action);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content_view = convertView.findViewById(R.id.content_view);
			holder.calendar_cover = (ImageView) convertView.findViewById(R.id.calendar_cover);
			holder.calendar_name = (TextView) convertView.findViewById(R.id.calendar_name);
			holder.hot = (TextView) convertView.findViewById(R.id.hot);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.xingcheng = (TextView) convertView.findViewById(R.id.xichenggeshu);
			holder.members = (TextView) convertView.findViewById(R.id.chengyuan);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Map<String, Object> map = list.get(position);
		showImage(holder.avatar, map.get("avatar_large"), R.drawable.default_avatar);
		holder.nickname.setText(text(map.get("nick")));
		int v = map.get("v") == null ? 0 : (Integer) map.get("v");
		if (v != 0) {
			holder.v.setImageResource(v);
			holder.v.setVisibility(View.VISIBLE);
		} else {
			holder.v.setVisibility(View.GONE);
		}
		holder.action.setText(text(map.get("action")));
		holder.time.setText(text(map.get("time")));
		showImage(holder.calendar_cover, map.get("calendar_cover"), R.drawable.default_img);
		holder.calendar_name.setText(text(map.get("calendar_name")));
		holder.hot.setVisibility(Boolean.TRUE.equals(map.get("hot")) ? View.VISIBLE : View.GONE);
		holder.number.setText(text(map.get("number")));
		holder.xingcheng.setText(text(map.get("xingcheng")));
		holder.members.setText(text(map.get("members")));

		holder.user_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent;
				if (GlobaleData.getSavedUsername(context).equals(map.get("username"))) {
					intent = new Intent(context, fifthActivity.class);
				} else {
					intent = new Intent(context, otherAccountActivity.class);
					intent.putExtra("id", (String) map.get("user_id"));
					intent.putExtra("followedbyme", (Boolean) map.get("followedbyme"));
					intent.putExtra("followingme", (Boolean) map.get("followingme"));
				}
				context.startActivity(intent);
			}
		});
		holder.content_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				if ((Boolean) map.get("followed")
						|| GlobaleData.getSavedUsername(context).equals(map.get("calendar_username"))) {
					intent.setClass(context, TimeTableDetailActivity.class);
				} else {
					intent.setClass(context, AboutUsActivity.class);
				}
				intent.putExtra("id", (String) map.get("calendar_id"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private void showImage(ImageView view, Object url, int defaultRes) {
		String s = text(url);
		if (TextUtils.isEmpty(s)) {
			imageLoader.cancelDisplayTask(view);
			view.setImageResource(defaultRes);
		} else {
			imageLoader.displayImage(s, view, options);
		}
	}

	private String text(Object value) {
		return value == null || "null".equals(value.toString()) ? "" : value.toString();
	}

	class Holder {
		View user_layout, content_view;
		ImageView avatar, v, calendar_cover;
		TextView nickname, action, time, calendar_name, hot, number, xingcheng, members;
	}
}
