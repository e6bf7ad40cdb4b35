/*
 * Adds long-click callbacks and a sign-up form block to the key-bound row adapter. After the
 * parent binds the row's values and click callbacks, getView attaches a long-click listener for
 * each registered view id, then rebuilds signinfo_layout from the row map's "signinfo" value. That
 * value must be the text of a JSON object: each key becomes a name cell and its value the content
 * cell beside it.
 */
package com.evdatra.android.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatra.android.R;
import com.evdatra.android.ViewCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 报名用户列表适配器: user rows bound by key, click and long-click callbacks per view id, and
 * under each row the signer's sign-up form ("signinfo", the JSON text of label: value) when the
 * caller handed one in.
 */
public class JoinedEventListAdapter extends MyFansOrAttationListAdapter {

	/**
	 * Keyed by view id; registering the same id again replaces the earlier callback.
	 */
	SparseArray<ViewCallBack> longClickCallBacks = new SparseArray<ViewCallBack>();

	public JoinedEventListAdapter(Context context, List<Map<String, Object>> list, int resource,
			String[] from, int[] to, boolean isRoundImg) {
		super(context, list, resource, from, to, isRoundImg);
	}

	/**
	 * Takes any ViewCallBack, where the parent's version takes CallBacks; both write into the same
	 * clickCallBacks map.
	 */
	public void setOnClickViewLisener(int viewId, ViewCallBack cb) {
		clickCallBacks.put(viewId, cb);
	}

	public void setOnLongClickViewLisener(int viewId, ViewCallBack cb) {
		longClickCallBacks.put(viewId, cb);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// Listeners are bound on every getView so they capture the current position of a recycled
		// row.
		for (int i = 0; i < longClickCallBacks.size(); i++) {
			final int viewId = longClickCallBacks.keyAt(i);
			final ViewCallBack cb = longClickCallBacks.valueAt(i);
			View v = convertView.findViewById(viewId);
			if (v != null) {
				v.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						cb.onViewClicked(position, viewId);
						// Returning true marks the long press as handled.
						return true;
					}
				});
			}
		}
		LinearLayout signLayout = (LinearLayout) convertView.findViewById(R.id.signinfo_layout);
		if (signLayout != null) {
			// Cleared first because a recycled row still holds the previous row's cells.
			signLayout.removeAllViews();
			Object signinfo = list.get(position).get("signinfo");
			if (signinfo != null && signinfo.toString().length() > 0) {
				try {
					JSONObject json = new JSONObject(signinfo.toString());
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						View cell = inflater.inflate(R.layout.joined_event_list_common_cell, signLayout, false);
						((TextView) cell.findViewById(R.id.info_text_name)).setText(key);
						((TextView) cell.findViewById(R.id.info_text_content)).setText(json.optString(key));
						signLayout.addView(cell);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// For example a form with two keys adds two cells and shows the block; null, empty or
			// invalid signinfo leaves none and hides it.
			signLayout.setVisibility(signLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}
}
