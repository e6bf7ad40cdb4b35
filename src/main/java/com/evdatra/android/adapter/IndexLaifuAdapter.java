/*
 * Renders a vertical list of sections, each with a title, a "more" button and a horizontal strip
 * of child items showing covers and titles. The context must be an IndexActivity, whose shared
 * image loader and display options draw every cover. Both the button and a strip click first check
 * the network through DefaultTools and show its error instead of navigating when offline. The
 * button hands the section to RibaoListActivity by setting its static fields before startActivity.
 * An item click passes the child's fields as Intent extras to RibaoDetailActivity.
 */
package com.evdatra.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatra.android.IndexActivity;
import com.evdatra.android.R;
import com.evdatra.android.RibaoDetailActivity;
import com.evdatra.android.RibaoListActivity;
import com.evdatra.android.entity.IndexListTotalEntity;
import com.evdatra.android.entity.IndexListchildEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.view.HorizontialListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class IndexLaifuAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<IndexListTotalEntity> list;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public IndexLaifuAdapter(Context context, ArrayList<IndexListTotalEntity> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		imageLoader = ((IndexActivity) context).imageLoader;
		options = ((IndexActivity) context).options;
	}

	public void setListData(ArrayList<IndexListTotalEntity> list) {
		this.list = list;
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
	 * Reuses row views through Holder, so every field that varies by position, including the click
	 * listeners, is set again on each bind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.index_laifu_adapter, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.all = (Button) convertView.findViewById(R.id.all);
			holder.list = (HorizontialListView) convertView.findViewById(R.id.type_gallery);
			holder.bottom_view = (TextView) convertView.findViewById(R.id.bottom_view);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final IndexListTotalEntity entity = list.get(position);
		holder.title.setText(entity.name);
		// The bottom spacer is visible only on the last section. It must be hidden again on other
		// rows, because a recycled last-row view would otherwise keep showing it.
		if (position == list.size() - 1) {
			holder.bottom_view.setVisibility(View.VISIBLE);
		} else {
			holder.bottom_view.setVisibility(View.GONE);
		}
		// 更多按钮点击事件
		holder.all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!DefaultTools.isAccessNetwork(context)) {
					DefaultTools.netErrorToBack(context);
				} else {
					Intent intent = new Intent(context, RibaoListActivity.class);
					// These static fields are assigned before the activity starts so it can read
					// them when it opens. The child list is passed by reference, not copied.
					RibaoListActivity.dataList = entity.entityList;
					RibaoListActivity.titleName = entity.name;
					RibaoListActivity.id = entity.id;
					context.startActivity(intent);
				}
			}
		});
		ArrayList<IndexListchildEntity> childList = entity.entityList;
		// A new TypeAdapter is built on every bind, so a recycled strip never shows another
		// section's children.
		TypeAdapter adapter = new TypeAdapter(context, childList);
		holder.list.setAdapter(adapter);
		holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// This position is the index within the strip. It reads from entity.entityList, the
			// same list the strip's TypeAdapter displays, so the index matches the tapped cover.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表点击事件
				if (!DefaultTools.isAccessNetwork(context)) {
					DefaultTools.netErrorToBack(context);
				} else {
					Intent intent = new Intent(context, RibaoDetailActivity.class);
					intent.putExtra("id", entity.entityList.get(position).id);
					intent.putExtra("type", entity.entityList.get(position).type);
					intent.putExtra("link", entity.entityList.get(position).link);
					intent.putExtra("content", entity.entityList.get(position).content);
					intent.putExtra("images", entity.entityList.get(position).imagesList);
					intent.putExtra("title", entity.entityList.get(position).title);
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
		TextView text;
		ImageView image;
	}

	class TypeAdapter extends BaseAdapter {
		ArrayList<IndexListchildEntity> list;
		Context context;
		LayoutInflater inflater;

		public TypeAdapter(Context context, ArrayList<IndexListchildEntity> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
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
		 * Reuses tile views through Holders. The cover load is started again on every bind, so a
		 * recycled tile asks for its new item's image.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Holders holder;
			if (convertView == null) {
				holder = new Holders();
				convertView = inflater.inflate(R.layout.index_laifu_type_adapter, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (Holders) convertView.getTag();
			}
			IndexListchildEntity childEntity = list.get(position);
			holder.text.setText(childEntity.title);
			imageLoader.displayImage(childEntity.cover, holder.image, options);

			return convertView;
		}
	}
}
