/*
 * Fragment that loads a paged feed and shows it in a pull-down list: the friends feed when its
 * position argument is 1, otherwise the city feed. showDetail, pull-to-refresh and the
 * bottom-scroll listener all set offset and call operate, which starts getDynamicTask. The task's
 * onPostExecute then replaces or appends rows, depending on isRefresh. Fetched entities land in
 * mRiverList, are flattened into maps by InitDynamicList and added to adapterlist, the list that
 * RiverListAdapter renders. The scroll listener is attached only after a full page arrives, and
 * that is what lets paging continue.
 */
package com.evdatra.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.evdatra.android.adapter.RiverListAdapter;
import com.evdatra.android.entity.RiverEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.RiverJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdActivity extends MyFragment {

	private PullDownView pullDownView;
	private ListView listView;
	private RiverListAdapter adapter;
	private Activity mActivity;
	/**
	 * Row offset sent with each request. It starts at 0 and grows by PAGESIZE for each page: 0,
	 * 10, 20.
	 */
	private int offset = 0;
	private List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();
	/**
	 * True while a next-page load started by the scroll listener is pending; it tells
	 * onPostExecute to append instead of replacing.
	 */
	private boolean isRefresh = false;
	/**
	 * Sent as the request limit and also used to test whether a returned page was full.
	 */
	private int PAGESIZE = 10;
	private String TAG = "ThirdActivity";
	private int position;
	private ArrayList<RiverEntity> mRiverList;
	AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i(TAG,"firstVisibleItem" + firstVisibleItem
							+ "visibleItemCount" + visibleItemCount
							+ "totalItemCount" + totalItemCount);
			// reached the bottom: load the next page
			if (((firstVisibleItem + visibleItemCount) == totalItemCount)&& !isRefresh) {
				Log.i(TAG, "onScroll operate ------->");
				// The listener is detached before loading so that further bottom hits start no
				// more tasks until the result decides whether to attach it again.
				isRefresh = true;
				listView.setOnScrollListener(null);
				offset = offset + PAGESIZE;
				operate();
			}
		}
	};

	/**
	 * refresh search data
	 */
	private void showDetail() {
		// Full reload from the first page. Clearing and notifying first empties the visible list
		// while the request runs.
		listView.setOnScrollListener(null);
		adapterlist.clear();
		adapter.notifyDataSetChanged();
		offset = 0;
		operate();
	}

	/**
	 * A position of 1 later selects the friends feed in onPreExecute; any other value selects the
	 * city feed.
	 */
	public static ThirdActivity newInstance(int position) {
		ThirdActivity details = new ThirdActivity();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		details.setArguments(bundle);
		return details;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		position = getArguments().getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// When there is no container, no view is inflated and the list is not set up.
		if (container != null) {
			view = inflater.inflate(R.layout.third, null);
			InitListView(view);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the fragment reloads page one.
		showDetail();
	}

	/**
	 * init list page data
	 */
	private void InitDynamicList() {
		for (int i = 0; i < mRiverList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("avatar_large", mRiverList.get(i).mUser.avatar_large);
			map.put("nick", mRiverList.get(i).mUser.nick);
			map.put("sex", mRiverList.get(i).mUser.sex);
			map.put("city", mRiverList.get(i).mUser.city);
			map.put("username",mRiverList.get(i).mUser.username);
			map.put("signature",mRiverList.get(i).mUser.signature);
			map.put("followedbyme",mRiverList.get(i).mUser.followedbyme);
			map.put("followingme",mRiverList.get(i).mUser.followingme);
			// Verified users map to the v drawable id, all others to 0.
			map.put("v", mRiverList.get(i).mUser.v ? R.drawable.v : 0);
			// Only the action "joinc" reads as joined; any other action reads as created.
			map.put("action",mRiverList.get(i).action.equals("joinc") ? getString(R.string.joined): getString(R.string.created));
			map.put("time", mRiverList.get(i).time);
			map.put("calendar_name", mRiverList.get(i).mCalendar.name);

			String place = "";
			// A place name that is the literal text "null" is shown as empty.
			if (!mRiverList.get(i).mCalendar.placename.equals("null")) {
				place = mRiverList.get(i).mCalendar.placename;
			}
			map.put("location", place);
			map.put("hot", mRiverList.get(i).mCalendar.hot);
			map.put("xingcheng", mRiverList.get(i).mCalendar.event_count
					+ getString(R.string.number_rount));
			map.put("members", mRiverList.get(i).mCalendar.members
					+ getString(R.string.number_memeber));
			map.put("calendar_cover", mRiverList.get(i).mCalendar.coverurl);
			// Ids become strings by being appended to an empty string.
			map.put("user_id", "" + mRiverList.get(i).mUser.id);
			map.put("number",getString(R.string.bianhao) + " " + mRiverList.get(i).mCalendar.number);
			map.put("calendar_id", ""+ mRiverList.get(i).mCalendar.serverid);
			map.put("followed", mRiverList.get(i).mCalendar.followed);
			map.put("calendar_username", mRiverList.get(i).mCalendar.mUserInfo.username);
			adapterlist.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 请求数据
	 */
	private void operate() {
		new getDynamicTask().execute();
	}

	/**
	 * make list view for data show
	 * 
	 * @param formView
	 */
	private void InitListView(View formView) {
		pullDownView = (PullDownView) formView.findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resets to the first page; with isRefresh false, the result replaces the rows
				// instead of being appended.
				offset = 0;
				operate();
			}
		});

		listView = pullDownView.getListView();
		pullDownView.showFooterView(false);
		listView.setDividerHeight(0);
		adapter = new RiverListAdapter(mActivity, adapterlist);
		listView.setAdapter(adapter);
	}

	/**
	 * 请求动态数据
	 */
	class getDynamicTask extends AsyncTask<String, String, Integer> {
		String url;
		String message = "";
		HashMap<String, String> map = new HashMap<String, String>();
		RiverJsonData mJsonData = new RiverJsonData();
		ArrayList<DefaultJSONData> mJsonlist = new ArrayList<DefaultJSONData>();

		@Override
		protected Integer doInBackground(String... params) {
			// The first attempt passes false as the last boolean, and a negative flag retries once
			// with true. A flag of 1 means a parsed response, in which a result of 0 is success.
			int flag = LaifuConnective.getServiceHttpData(
							mActivity, url, map, mJsonData, mJsonlist, false,
							false, "get");
			
			if (flag < 0) {
				flag = LaifuConnective.getServiceHttpData(
						mActivity, url, map, mJsonData, mJsonlist, false,
						true, "get");
			}
			// 111, 112 and 113 are local codes for success, a server error message and a request
			// failure, each handled in onPostExecute.
			if (flag == 1) {
				mJsonData = (RiverJsonData) mJsonlist.get(0);
				if (mJsonData.result == 0) {
					mRiverList = mJsonData.mRiverList;
					return 111;
				} else {
					message = mJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(flag);
				return 113;
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			if (!DefaultTools.isAccessNetwork(mActivity)) {
				DefaultTools.netErrorToBack(mActivity);
			} else {
				String access_token[] = AccessTokenKeeper
						.getLaifuToken(mActivity);
				map = new HashMap<String, String>();
				map.clear();
				// The token is the second element of the array from getLaifuToken.
				map.put("token", access_token[1]);
				map.put("limit", "" + PAGESIZE);
				map.put("offset", "" + offset);
				Log.i(TAG, "position:" + position);
				if (position == 1) {
					url = Constant.URL_PREFIX + "river/friends";
				} else {
					url = Constant.URL_PREFIX + "river/city";
				}
			}
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			pullDownView.notifyRefreshComplete();
			switch (flag) {
			case 111:
				// A normal load replaces adapterlist, while a page load started by the scroll
				// listener appends to it.
				if (!isRefresh) {
					adapterlist.clear();
					InitDynamicList();
				} else {
					isRefresh = false;
					InitDynamicList();
				}
				Log.i("aa", "dataList.size()-->" + mRiverList.size());
				// Exactly PAGESIZE rows suggests there are more, so scrolling is re-enabled and
				// the footer shown. Fewer rows, for example 7, end the paging.
				if (mRiverList.size() == PAGESIZE) {
					listView.setOnScrollListener(scorllListener);
					pullDownView.showFooterView(true);
				} else {
					listView.setOnScrollListener(null);
					pullDownView.showFooterView(false);
				}
				break;
			case 112:
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			case 113:
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			}
			// Cleared on every outcome, so a failed page load does not make the next result
			// append.
			isRefresh = false;
		}

	}


}
