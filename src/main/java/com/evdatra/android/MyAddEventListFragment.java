/*
 * Shows a paged list of events fetched from the "friend/events" endpoint inside a pull-down list.
 * Each load runs GetMyDataTask, which sends the token, offset and limit, parses the reply, and
 * passes a non-empty page to setListView on the UI thread. The shared offset and isRefresh fields
 * decide whether a page replaces the list (offset reset to 0 by create, resume or pull-down) or is
 * appended (the scroll listener sets this when the last row is visible). A full page of PAGESIZE
 * items reattaches the scroll listener so the next page can load. A "refresh" shared-preference
 * flag makes onResume reload, and a successful load clears that flag.
 */
package com.evdatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evdatra.android.adapter.CalendarListAdapter;
import com.evdatra.android.entity.EventlistEntity;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.SecondDataJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAddEventListFragment extends MyFragment{
	public ListView listView;
	public PullDownView pullDownView;
	/**
	 * The latest page from the server. It is written in doInBackground and read in onPostExecute.
	 */
	ArrayList<EventlistEntity> pageEventList;
	/**
	 * Accumulated rows behind the adapter. Item clicks index into it by position, and appends
	 * reuse the same list object.
	 */
	ArrayList<EventlistEntity> eventList;
	private Activity mActivity;
	private String Id = "";
	/**
	 * Start index sent to the server. It advances by PAGESIZE for each next page (0, 20, 40…).
	 */
	private int offset = 0;
	private int PAGESIZE = 20;
    /**
     * When true, the next result is appended. Only the scroll listener sets it; pull-down refresh
     * just resets offset.
     */
    boolean isRefresh = false;	
	private Fragment mfragment;
	CalendarListAdapter mAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this.getActivity();
		mfragment = this;
		eventList = new ArrayList<EventlistEntity>();
		// The host must be a SecondListActivity, or this cast throws.
		SecondListActivity activity = (SecondListActivity)this.getActivity();
		activity.getYearAndMonth();
		if (activity!=null) {
			activity.setTitleText("");
		}
		offset = 0;
		// The first page load starts here with offset 0, and its result arrives later on the UI
		// thread.
		new GetMyDataTask().execute();
	}
	
	public static MyAddEventListFragment newInstance(String id) {
		return new MyAddEventListFragment();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		
        // Reloads only while this fragment's key in the "refresh" preferences is true. A
        // successful load clears the key, so one set flag causes one reload.
        SharedPreferences sp = this.getActivity().getSharedPreferences("refresh", Context.MODE_PRIVATE);
        boolean my_add_refresh = sp.getBoolean("MyAddEventListFragment", false);
        if (my_add_refresh) {
        	offset = 0;
        	new GetMyDataTask().execute();
        }
   
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// With a null container nothing is inflated and initListView does not run, so listView and
		// pullDownView stay unset.
		if (container != null) {
			view = inflater.inflate(R.layout.my_add_eventlist, null);
			initListView(view);
		}
		return view;
	}

	public void initListView(View view) {
		pullDownView = (PullDownView) view.findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
			@Override
			public void onRefresh() {
		    	// Pull-down restarts at offset 0, so while isRefresh is false the result replaces
		    	// the list.
		    	offset = 0;
				new GetMyDataTask().execute();
			}
		});
		listView = pullDownView.getListView();
		// The footer is hidden here and never shown elsewhere in this class.
		pullDownView.showFooterView(false);

	}

	/**
	 * Needs pageEventList to be non-empty. Without isRefresh the adapter is rebuilt from the
	 * first page; with it the page is appended and the flag is cleared.
	 */
	public void setListView() {
		if (!isRefresh) {
			eventList.clear();
			eventList.addAll(pageEventList);
			mAdapter = new CalendarListAdapter(mActivity, eventList);
			listView.setAdapter(mAdapter);
			
			// Attached only when the adapter is rebuilt. Appends keep the same eventList, so
			// positions stay valid.
			pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mActivity, EventDetailActivity.class);
					intent.putExtra("id", eventList.get(position).id);
					startActivityForResult(intent, 100);
				}
			});
		} else {
			isRefresh = false;
			eventList.addAll(pageEventList);
			mAdapter.notifyDataSetChanged();
		}
		Log.i("aa", "dataList.size()-->"+eventList.size());
		// A page of exactly PAGESIZE may have more after it. For example, 20 rows keep paging on,
		// while 7 rows detach the listener and end paging.
		if (pageEventList.size()==PAGESIZE) {
			listView.setOnScrollListener(scorllListener);
		}else {
			listView.setOnScrollListener(null);
		}
   }

	/**
	 * 获取好友数据
	 * 
	 */
	class GetMyDataTask extends AsyncTask<String, String, Integer> {

		/**
		 * Filled in the background for results 112 and 113, then shown on the UI thread.
		 */
		String message = "";
		private String url = Constant.URL_PREFIX + "friend/events";
		SecondDataJsonData jsonData = new SecondDataJsonData();
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		private HashMap<String, String> map;
		private boolean isUseCash = false;
		private boolean isuseSDcash = false;

		@Override
		protected 	Integer doInBackground(String... params) {
			// On any result other than 1, the request is retried once with the last cache flag set
			// to true.
			int result = LaifuConnective.getServiceHttpData(mActivity, url, map, jsonData, list, isUseCash, isuseSDcash, "get");
			if (result != 1) {
				result = LaifuConnective.getServiceHttpData(mActivity, url, map, jsonData, list, isUseCash, true, "get");
			}
			Log.i("aa", "result--"+result);
			// Codes returned: 111 means data was received, 112 means the server reported a nonzero
			// result, and 113 means the request failed and carries a prompt message.
			if (result == 1) {
				// Only the first parsed object in list is used.
				jsonData = (SecondDataJsonData) list.get(0);
				if (jsonData.result == 0) {
					pageEventList = jsonData.dataList;
					return 111;
				} else {
					message = jsonData.message;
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
			// The parameters are built on the UI thread before doInBackground, so the offset is
			// captured at launch. The token is omitted when the keeper returns null.
			map = new HashMap<String, String>();
			String access_token[] = AccessTokenKeeper.getLaifuToken(mActivity);
			if (access_token != null) {
				map.put("token", access_token[1]);
			}
			map.put("offset", ""+offset);
			map.put("limit", ""+PAGESIZE);
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			pullDownView.notifyRefreshComplete();
			switch (flag) {
			case 111:
				// If the fragment is detached, the page is dropped and the refresh preference is
				// left set.
				if (mfragment.isAdded()){
				if (pageEventList!=null&&pageEventList.size()>=1) {
					setListView();
				}
				else {
					// An empty page clears the list on a replace load but keeps existing rows on
					// an append. Either way paging stops.
					if (!isRefresh) {
						listView.setAdapter(null);
					}
					isRefresh = false;
			    	listView.setOnScrollListener(null);
				}
				
		        SharedPreferences sp = getActivity().getSharedPreferences("refresh", Context.MODE_PRIVATE);
		        sp.edit().putBoolean("MyAddEventListFragment", false).commit();
			}
	
				break;
			case 112:
				isRefresh = false;
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				isRefresh = false;
				alertDialog("来福提示", message);
			}
		}
	}

	private AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener() {
		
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
				// Fires when the last row shows, e.g. 15 + 5 == 20. The listener detaches itself
				// so repeated scroll events cannot start duplicate loads, and the offset moves
				// forward one page.
				isRefresh = true;
				listView.setOnScrollListener(null);
				offset += PAGESIZE;
				new GetMyDataTask().execute();
				
			}
		}
	};
	
}
