/*
 * Shows the events the user has signed up for, loaded page by page from the "user/signed" endpoint
 * into a pull-down list. The adapter is bound to adapterlist, a list of maps whose keys feed the
 * row views. getUserSignedEventTask fetches one page using offset and pageSize. onPostExecute then
 * turns mEventlist into map rows through InitEventList, replacing or appending according to
 * isRefresh. Each onResume and each pull-down reloads from offset 0. The scroll listener appends
 * the next page when the last row shows and the previous page was full.
 */
package com.evdatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.MyEventListAdapter;
import com.evdatra.android.entity.EventInfoEntity;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.GetEventByUserJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 已报名
 */
public class MyApplyedActivity extends LiveBaseActivity{
	private ListView listView;
	private MyEventListAdapter mAdapter;
	private Context mContext;
	private 	PullDownView pullDownView;
	private TextView mTitle;
	/**
	 * Start index for the request. With pageSize 10 it goes 0, 10, 20…
	 */
	private int offset = 0;
	private int pageSize = 10;
	private ArrayList<EventInfoEntity> mEventlist;
	/**
	 * When true, the next page is appended instead of replacing the rows.
	 */
	private boolean isRefresh = false;

	@Override
	public void initPages() {
		mContext = this;
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.my_order));

		pullDownView = (PullDownView) findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
			@Override
			public void onRefresh() {
		    	offset = 0;
				new getUserSignedEventTask().execute();
			}
		});
		
		// The keys and view ids pair up by index, so "title" fills R.id.title. Adding a key needs
		// an id at the same position. adapterlist is a field initializer, so it already exists
		// here.
		mAdapter = new MyEventListAdapter(this, adapterlist, R.layout.event_list_adapter, new String[] { "showfrom", "from", "image","private_img", "title", "time", "white_bg", "apply_image", "apply_text" }, new int[] {
				R.id.from_view, R.id.from_text, R.id.image,              R.id.private_img, R.id.title, R.id.time, R.id.white_bg, R.id.apply_image, R.id.apply_text });
			
		listView = pullDownView.getListView();
		listView.setAdapter(mAdapter);
		
		pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String eventId = "" + adapterlist.get(position).get("id");
				Log.i("aa","ids---"+eventId);
				Intent intent = new Intent(mContext, EventDetailActivity.class);
				intent.putExtra("id", eventId);
				startActivity(intent);
			}
		});

	
	
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			Log.i("aa", "firstVisibleItem"+firstVisibleItem
				+"visibleItemCount"+visibleItemCount
				+"totalItemCount"+totalItemCount);
			// 滚动到最后一项时加载下一页
			if (firstVisibleItem + visibleItemCount == totalItemCount && !isRefresh) {
				// Fires when the last row is visible, e.g. 0 + 10 == 10. The listener detaches
				// itself to avoid duplicate loads, and the offset moves forward by 10.
				isRefresh = true;
				listView.setOnScrollListener(null);
				offset += pageSize;
				new getUserSignedEventTask().execute();
				
			}
		}
	};
	
	/**
	 * Rows behind mAdapter. They are cleared on a replace load and grown on each page.
	 */
	private List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();

	/**
	 * Appends one map per entity and never clears, so callers must clear first for a replace. An
	 * empty cover falls back to a drawable id. The private badge is 0 unless access is "private".
	 * Ended events show the ended text with white_bg true. cover, access and mOwner must be
	 * non-null or the comparisons throw.
	 */
	private void InitEventList() {
		for (int i = 0; i < mEventlist.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (!mEventlist.get(i).cover.equals("")) {
				map.put("image", mEventlist.get(i).cover);
			} else {
				map.put("image", R.drawable.mohuicon);
			}
			if (mEventlist.get(i).access.equals("private")) {
				map.put("private_img", R.drawable.si_btn);	
			}else {
				map.put("private_img", 0);			
			}
			map.put("title", mEventlist.get(i).name);
			map.put("id", mEventlist.get(i).id);
			if (mEventlist.get(i).ended) {
				map.put("time", getString(R.string.ended));
				map.put("white_bg", true);
			} else {
				map.put("time", mEventlist.get(i).time);		
				map.put("white_bg", false);
			}
			map.put("from", "来自:" + mEventlist.get(i).mOwner.nickname);
			map.put("showfrom", true);
			map.put("apply_text", getString(R.string.already_apply));
			map.put("apply_image", R.drawable.s_joined_btn);
			adapterlist.add(map);
		}
	}

	class getUserSignedEventTask extends AsyncTask<String, String, Integer> {

		private String url = Constant.URL_PREFIX + "user/signed";
		private HashMap<String, String> map;
		private GetEventByUserJsonData mEventJsonData = new GetEventByUserJsonData();
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		private boolean isUseCash = false;
		private boolean isuseSDcash = false;
		String message = "";

		@Override
		protected Integer doInBackground(String... params) {
			// On failure the request is retried once with the last cache flag set to true.
			int result = LaifuConnective.getServiceHttpData(mContext, url, map, mEventJsonData, list, isUseCash, isuseSDcash, "get");
			if (result != 1) {
				result = LaifuConnective.getServiceHttpData(mContext, url, map, mEventJsonData, list, isUseCash, true, "get");
			}
			if (result == 1) {
				// Only the first parsed object is read. mEventlist then holds just this page.
				mEventJsonData = (GetEventByUserJsonData) list.get(0);
				if (mEventJsonData.result == 0) {
					mEventlist = mEventJsonData.mEventlist;
					return 111;
				} else {
					message = mEventJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			map = new HashMap<String, String>();
			String laifuToken[] = AccessTokenKeeper.getLaifuToken(mContext);
			if (laifuToken != null) {
				map.put("token", laifuToken[1]);
			}
			map.put("user_id", "");
			// offset is read on the UI thread when the task starts.
			map.put("offset", "" + offset);
			map.put("limit", "" + pageSize);
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			pullDownView.notifyRefreshComplete();
			switch (flag) {
			case 111:
				
				// A replace load clears the rows and an append keeps them. Both rebuild rows from
				// this page only.
				if (!isRefresh) {
					adapterlist.clear();
					InitEventList();
					mAdapter.notifyDataSetChanged();
				} else {
					isRefresh = false;
					InitEventList();
					mAdapter.notifyDataSetChanged();
				}
		    	// A full page of 10 keeps paging and shows the footer. For example, 4 rows stop
		    	// paging and hide the footer.
		    	if (mEventlist.size()==pageSize) {		
		    		listView.setOnScrollListener(scrollListener);
		    		pullDownView.showFooterView(true);
				} else {
					listView.setOnScrollListener(null);
			        pullDownView.showFooterView(false);
				}	
				break;
			case 112:
				// Results 112 and 113 leave the current rows untouched.
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", message);
			}
			// A failed next page must not leave append mode on for the next load.
			isRefresh = false;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Each resume reloads the first page, which also resets any paging in progress.
		offset = 0;
		new getUserSignedEventTask().execute();
	}

	@Override
	public int setLayoutId() {

		return R.layout.my_applyed_event;
	}

	@Override
	protected void onClickListener(int viewId) {
	}

	@Override
	public int setModelId() {
		return R.layout.fifth;
	}

}
