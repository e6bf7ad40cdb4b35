/*
 * SimpleAdapter-style list over row maps, also the base of the event and joined-user adapters. A
 * new row inflates the caller's layout and keeps, in order, the view for each id in to; each
 * getView hands map.get(from[i]) to bindView for view i, then binds every registered click
 * callback by view id. from needs at least to.length entries. The context must be a
 * LiveBaseActivity, whose shared ImageLoader and options are reused.
 */
package com.evdatra.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatra.android.LiveBaseActivity;
import com.evdatra.android.R;
import com.evdatra.android.ViewCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * 列表适配器 over row maps, SimpleAdapter style: the value under from[i] goes into the view to[i].
 * Boolean: shown or gone. Integer: a drawable, 0 hides the view. String into an ImageView: an image
 * URL (empty or "null" draws the placeholder). String into another view: its text; an empty one
 * hides the view (keeping its place), any other (even blank) shows it. Keeps the caller's list.
 */
public class MyFansOrAttationListAdapter extends BaseAdapter {

	/**
	 * Adds nothing to ViewCallBack; it is the type the click registration here takes.
	 */
	public interface CallBacks extends ViewCallBack {
	}

	Context context;
	LayoutInflater inflater;
	List<Map<String, Object>> list;
	int resource;
	String[] from;
	int[] to;
	boolean isRoundImg;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * One callback per view id; registering an id again replaces it.
	 */
	SparseArray<ViewCallBack> clickCallBacks = new SparseArray<ViewCallBack>();

	public MyFansOrAttationListAdapter(Context context, List<Map<String, Object>> list, int resource,
			String[] from, int[] to, boolean isRoundImg) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.isRoundImg = isRoundImg;
		imageLoader = ((LiveBaseActivity) context).imageLoader;
		options = ((LiveBaseActivity) context).options;
		// cloneFrom builds a new options object, so rounding changes only this adapter and leaves
		// the activity's shared options as they were.
		if (isRoundImg) {
			options = new DisplayImageOptions.Builder().cloneFrom(options)
					.displayer(new RoundedBitmapDisplayer(1000)).build();
		}
	}

	/** The view viewId of every row calls cb with the row's position. */
	public void setOnClickViewLisener(int viewId, CallBacks cb) {
		clickCallBacks.put(viewId, cb);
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
			convertView = inflater.inflate(resource, parent, false);
			holder = new Holder();
			holder.views = new View[to.length];
			for (int i = 0; i < to.length; i++) {
				// An id missing from the layout leaves null here; bindView skips null views.
				holder.views[i] = convertView.findViewById(to[i]);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		for (int i = 0; i < to.length; i++) {
			bindView(holder.views[i], map.get(from[i]));
		}
		// Bound on every getView so each listener captures the position the recycled row now
		// shows.
		for (int i = 0; i < clickCallBacks.size(); i++) {
			final int viewId = clickCallBacks.keyAt(i);
			final ViewCallBack cb = clickCallBacks.valueAt(i);
			View v = convertView.findViewById(viewId);
			if (v != null) {
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cb.onViewClicked(position, viewId);
					}
				});
			}
		}
		return convertView;
	}

	void bindView(View v, Object value) {
		if (v == null) {
			return;
		}
		// The value's type is tested before the view's, so an Integer into an ImageView is a
		// drawable resource, never a URL.
		if (value instanceof Boolean) {
			v.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
		} else if (value instanceof Integer) {
			int res = (Integer) value;
			if (res == 0) {
				v.setVisibility(View.GONE);
				return;
			}
			v.setVisibility(View.VISIBLE);
			if (v instanceof ImageView) {
				imageLoader.cancelDisplayTask((ImageView) v);
				((ImageView) v).setImageResource(res);
			} else {
				v.setBackgroundResource(res);
			}
		} else if (v instanceof ImageView) {
			// Any other value, null included, becomes text: null gives "", which draws the
			// mohuicon placeholder with the view visible.
			ImageView iv = (ImageView) v;
			String url = value == null ? "" : value.toString();
			iv.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(url) || url.equals("null")) {
				imageLoader.cancelDisplayTask(iv);
				iv.setImageResource(R.drawable.mohuicon);
			} else {
				imageLoader.displayImage(url, iv, options);
			}
		} else {
			String text = value == null ? "" : value.toString();
			if (v instanceof TextView) {
				((TextView) v).setText(text);
			}
			// INVISIBLE keeps the view's space; for example " " is non-empty and stays visible.
			v.setVisibility(text.length() == 0 ? View.INVISIBLE : View.VISIBLE);
		}
	}

	static class Holder {
		View[] views;
	}
}
