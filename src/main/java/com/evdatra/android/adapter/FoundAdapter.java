/*
 * Builds a vertical list in which each row is one FoundTopEntity group shown as a horizontal strip
 * of user tiles. The constructor changes each group's user list in place by adding a "show all"
 * entry. It goes at index 5 when the group has exactly 10 users and at the end otherwise. The
 * inner TypeAdapter draws entries with a non-zero count as that summary tile. The row's click
 * listener sends them to UserListActivity, while other entries open otherAccountActivity. The
 * context must be a FoundAndSearchActivity, because display metrics, the image loader and the
 * login check are read from it.
 */
package com.evdatra.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdatra.android.FoundAndSearchActivity;
import com.evdatra.android.R;
import com.evdatra.android.UserListActivity;
import com.evdatra.android.entity.AddAccountEventEntity;
import com.evdatra.android.entity.FoundCalendarsEntity;
import com.evdatra.android.entity.FoundTopEntity;
import com.evdatra.android.otherAccountActivity;
import com.evdatra.android.view.HorizontialListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FoundAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<FoundTopEntity> topList;
	FoundAndSearchActivity activity;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	int imageWidth = 0;
	FoundCalendarsEntity entity;
	/**
	 * Created with the adapter, so it runs on that thread. msg.obj carries the row's strip, which
	 * is moved by four cells, each one tile plus 10dp of spacing. For example, with imageWidth 300
	 * at density 3 the step is 330 px and the fling is 1320.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			HorizontialListView list = (HorizontialListView) msg.obj;
			// 添加数据完毕，动态调整画廊中心位置
			int cellStep = imageWidth
					+ (int) (10 * activity.outMetrics.density);
			list.onFlings(cellStep * 4);
		};
	};

	/**
	 * Changes the caller's FoundTopEntity objects, so building a second adapter over the same list
	 * adds another summary entry to every non-empty group. Groups with no users are left alone. A
	 * 10-user group becomes 11 entries with the summary in the middle, which is the size getView
	 * checks for.
	 */
	public FoundAdapter(Context c, ArrayList<FoundTopEntity> list) {
		context = c;
		inflater = LayoutInflater.from(context);
		topList = list;
		activity = (FoundAndSearchActivity) context;
		for (int i = 0; i < list.size(); i++) {
			FoundTopEntity entity = list.get(i);
			if (entity.user.size() > 0) {
				AddAccountEventEntity showAllEntry = new AddAccountEventEntity();
				showAllEntry.id = entity.id;
				showAllEntry.nickname = entity.name;
				showAllEntry.count = entity.users_count;
				if (entity.user.size() == 10) {
					entity.user.add(5, showAllEntry);
				} else {
					entity.user.add(showAllEntry);
				}

			}
		}
		imageLoader = activity.imageLoader;
		options = activity.options;

		// Fits three tiles across after keeping 60dp for margins. For example, 1080 px wide at
		// density 3 gives (1080 - 180) / 3 = 300.
		imageWidth = (activity.outMetrics.widthPixels - (int) (60 * activity.outMetrics.density)) / 3;
	}

	/**
	 * Only swaps the reference, without the summary-entry insertion the constructor does.
	 */
	public void setListData(ArrayList<FoundTopEntity> list) {
		topList = list;
	}

	public int getCount() {
		return topList.size();
	}

	/**
	 * Returns the position, not the group entity.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void alertDialog(String title, String des) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		adb.show();
	}

	/**
	 * Reuses the row view through Holder, but builds a new TypeAdapter on every bind so the strip
	 * always shows this position's users.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.found_adapter, null);
			holder.list = (HorizontialListView) convertView
					.findViewById(R.id.type_gallery);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final FoundTopEntity entity = topList.get(position);
		final ArrayList<AddAccountEventEntity> list = entity.user;
		TypeAdapter adapter = new TypeAdapter(context, list,
				entity.users_count);
		holder.list.setAdapter(adapter);

		// Only a 10-user group that got the summary at index 5 reaches 11 entries here. A delay of
		// 0 still queues the scroll to run after this method returns, not at once.
		if (list.size() == 11) {
			Message msg = new Message();
			msg.obj = holder.list;
			handler.sendMessageDelayed(msg, 0);
		}
		holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// This position is the tile index inside the strip and hides the row position. A
				// non-zero count marks the summary entry, which opens the whole group by its id
				// and name.
				AddAccountEventEntity childEntity = list.get(position);
				if (childEntity.count != 0) {
					Intent intent = new Intent(context, UserListActivity.class);
					intent.putExtra("id", entity.id);
					intent.putExtra("title", entity.name);
					context.startActivity(intent);
				} else {
					// While the activity's mJoinEvdaTra view is visible, opening a profile is
					// replaced by the activity's own dialog.
					if (activity.mJoinEvdaTra.getVisibility() == View.VISIBLE) {
						activity.alertDialog(activity
								.getString(R.string.login_laifu), activity
								.getString(R.string.login_laifu_notice));
						return;
					}

					Intent intent = new Intent(context,
							otherAccountActivity.class);
					intent.putExtra("id", childEntity.id);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class Holder {
		TextView title, bottom_view;
		HorizontialListView list;
		Button all;
	}

	class Holders {
		TextView text, number, title, hot, right_text;
		View default_image;
		ImageView image;
		View image_bord, image_layout;
	}

	class TypeAdapter extends BaseAdapter {
		ArrayList<AddAccountEventEntity> list;
		Context context;
		LayoutInflater inflater;
		int mUsersCount;

		public TypeAdapter(Context context,
				ArrayList<AddAccountEventEntity> list, int usersCount) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			this.mUsersCount = usersCount;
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

		/**
		 * Inflates a fresh view on every call and ignores convertView, so no state from an earlier
		 * tile can carry over. The image's bitmap and background are still cleared before the tile
		 * is filled.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holders holder = new Holders();
			convertView = inflater.inflate(R.layout.found_item_adapter, null);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.hot = (TextView) convertView.findViewById(R.id.hot);
			holder.image_layout = convertView.findViewById(R.id.image_layout);
			holder.right_text = (TextView) convertView
					.findViewById(R.id.right_text);
			holder.image_bord = convertView.findViewById(R.id.image_bord);
			holder.default_image = convertView.findViewById(R.id.default_image);
			convertView.setTag(holder);
			holder.image.setImageBitmap(null);
			holder.image.setBackgroundDrawable(null);
			AddAccountEventEntity childEntity = list.get(position);
			// The summary tile shows the group name set in the constructor and the group's
			// users_count passed in as mUsersCount, on a placeholder square.
			if (childEntity.count != 0) {
				holder.text.setText(context.getResources().getString(
						R.string.show_all));
				holder.title.setText(childEntity.nickname);
				holder.number.setText(mUsersCount + "");
				holder.title.setVisibility(View.VISIBLE);
				holder.number.setVisibility(View.VISIBLE);
				holder.image_bord.setVisibility(View.GONE);
				holder.default_image.setVisibility(View.VISIBLE);
			} else {
				// Shows a background placeholder, and starts the avatar load only when a URL
				// exists.
				holder.image.setBackgroundResource(R.drawable.mohuicon);
				if (!TextUtils.isEmpty(childEntity.avatar_small)) {
					imageLoader.displayImage(childEntity.avatar_small, holder.image,
							options);
				}
				holder.title.setVisibility(View.GONE);
				holder.number.setVisibility(View.GONE);
				holder.text.setText(childEntity.nickname);
				holder.image_bord.setVisibility(View.VISIBLE);
				holder.default_image.setVisibility(View.GONE);
			}
			// The border and the placeholder are both imageWidth squares, so the two kinds of tile
			// line up.
			holder.image_bord.setLayoutParams(new RelativeLayout.LayoutParams(
					imageWidth, imageWidth));
			holder.default_image.setLayoutParams(new RelativeLayout.LayoutParams(
					imageWidth, imageWidth));

			holder.image_layout.setLayoutParams(new RelativeLayout.LayoutParams(
					imageWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
			holder.hot.setVisibility(View.GONE);
			// Hides the right-hand text only on the last tile in the strip.
			if (position == list.size() - 1) {
				holder.right_text.setVisibility(View.GONE);
			} else {
				holder.right_text.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

}
