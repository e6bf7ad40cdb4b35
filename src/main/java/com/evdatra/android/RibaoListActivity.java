/*
 * Shows one news category as a paged list inside a pull-down view and opens a detail screen for a
 * tapped item. initPages sets up the title bar and list, then operate starts a background thread
 * that fetches one page and posts code 111, 112 or 113 to the handler. The handler, on the main
 * thread, fills the shared dataList and attaches the scroll listener only when a full page came
 * back. Reaching the list's end raises offset and calls operate again; pull-down resets offset to
 * zero.
 */
package com.evdatra.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.RibaoListAdapter;
import com.evdatra.android.entity.IndexListchildEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.RibaoListJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class RibaoListActivity extends LiveBaseActivity{
	
	Button left,right;
	TextView title;
	/**
	 * Both are static and read on every request: titleName fills the title and id is sent as
	 * category_id.
	 */
	public static String titleName,id;
	ArrayList<DefaultJSONData> list;
	public PullDownView pullDownView;
	public ListView listView;
	/**
	 * Changed in place (clear/addAll) rather than reassigned, so notifyDataSetChanged alone
	 * updates the list on screen.
	 */
	public static ArrayList<IndexListchildEntity> dataList;
	RibaoListAdapter laifuAdapter;
	RibaoListJsonData jsonData;
	String url;
	HashMap<String, String> map;
	/**
	 * Runs on the main thread, so UI changes from the network thread go through here.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// Ends the pull-down indicator for every result code, not just success.
			pullDownView.notifyRefreshComplete();
			switch (msg.what) {
			case 111:
				// isRefresh false means the first page or a pull-down reload, so the list is
				// replaced; true means a scroll-triggered page, so items are appended.
				if (!isRefresh) {
					dataList.clear();
					dataList.addAll(jsonData.entityList);
					laifuAdapter.notifyDataSetChanged();
				} else {
					isRefresh = false;
					dataList.addAll(jsonData.entityList);
					laifuAdapter.notifyDataSetChanged();
				}
				Log.i("aa", "dataList.size()-->"+dataList.size());
				// A full page hints there may be more. For example, 20 items keep paging on, while
				// 7 items detach the listener and hide the footer.
				if(jsonData.entityList.size()==PAGESIZE){
					listView.setOnScrollListener(scorllListener);
					pullDownView.showFooterView(true);
				}else{
					listView.setOnScrollListener(null);
					pullDownView.showFooterView(false);
				}
				break;
			case 112:
				Toast.makeText(RibaoListActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			case 113:
				alertDialog("来福提示", (String) msg.obj);
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			}
			// Cleared after every message so a failed load lets the next scroll to the end trigger
			// again.
			isRefresh = false;

		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initPages() {
		initTitle();
		initListView();
		operate();
	}

	
	public static final int TOTALSIZE = 100;
	public static final int PAGESIZE = 20;
	
	/**
	 * 请求服务器数据
	 */
	public void operate(){
		if (!DefaultTools.isAccessNetwork(this)) {
			DefaultTools.netErrorToBack(this);
		}else{
			jsonData = new RibaoListJsonData();
			// These locals shadow the fields of the same name, which this method leaves untouched.
			final String url = Constant.URL_PREFIX + "news/category";
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("offset", offset + "");
			// The string "20" must match PAGESIZE, or the full-page check in the handler and the
			// offset steps drift.
			map.put("limit", pageSize);
			map.put("category_id", id);
			final ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
			showProgressDialog("正在请求数据，请稍候...");
			// 联网线程
			t = new Thread(new Runnable() {
				public void run() {
					// A result of 1 means the transfer worked and list holds the parsed object.
					// Any other value becomes a dialog message through getPromptMsg.
					int result = LaifuConnective.getServiceHttpData(RibaoListActivity.this, url, map, jsonData, list,
							false, false, "get");
					Log.i("aa", "result-->" + result);
					if (result == 1) {
						jsonData = (RibaoListJsonData) list.get(0);
						Log.i("aa", "jsonData.result:" + jsonData.result);
						// A server result of 0 is success. Otherwise the server's message is shown
						// as a toast.
						if (jsonData.result == 0) {
							handle.sendEmptyMessage(111);
						} else {
							Message msg = new Message();
							msg.what = 112;
							msg.obj = jsonData.message;
							handle.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 113;
						msg.obj = LaifuConnective.getPromptMsg(result);
						handle.sendMessage(msg);
					}

				}
			});
			t.start();
		}
	}
	
	
	
	/**
	 * Marks append mode and also stops onScroll from starting a second request while one is
	 * pending.
	 */
	boolean isRefresh = false;
	AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {


		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			Log.i("aa","firstVisibleItem"+ firstVisibleItem + "visibleItemCount"+visibleItemCount+"totalItemCount"+totalItemCount);
			// Fires when the last row becomes visible. With offset 0 and 20 rows shown, the next
			// request asks for offset 20.
			if(((firstVisibleItem + visibleItemCount) == totalItemCount) && !isRefresh){
				isRefresh = true;
				// Detached until the handler sees another full page, so scrolling while loading
				// sends no duplicate requests.
				listView.setOnScrollListener(null);
				offset = offset + PAGESIZE;
				operate();
			}
			
		}
	};
	
	String pageSize = "20";
	int offset = 0;
	
	/**
	 * 初始化listview
	 */
	public void initListView(){
		
        pullDownView = (PullDownView) findViewById(R.id.feeds);
        pullDownView.init();
        pullDownView.setFooterView(R.layout.footer_item);
        pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
        	
			@Override
			public void onRefresh() {
				// Starts again from the first page; isRefresh stays false, so the handler replaces
				// the list.
				offset = 0;
				operate();
			}
		});
        listView = pullDownView.getListView();
        
        pullDownView.showFooterView(false);
        listView.setDividerHeight(0);
		laifuAdapter = new RibaoListAdapter(this, dataList);
		listView.setAdapter(laifuAdapter);
		pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RibaoListActivity.this,RibaoDetailActivity.class);
				// position indexes dataList directly.
				intent.putExtra("type", dataList.get(position).type);
				intent.putExtra("link", dataList.get(position).link);
				intent.putExtra("images", dataList.get(position).imagesList);
				startActivity(intent);

			}
		});
	}


	// 起一个线程用于访问服务器

	Thread t;

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void initTitle(){
		// The sort tabs of the shared layout belong to FoundListActivity.
		findViewById(R.id.third_choose_tab).setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);
		title.setText(titleName);
		title.setBackgroundDrawable(null);
		right = (Button) findViewById(R.id.right);
		right.setVisibility(View.GONE);
		// The button stays hidden, but it is still wired to onClickListener.
		right.setText("关闭");
		right.setPadding(10, 5, 10, 5);
		right.setBackgroundColor(0xff690206);
		right.setOnClickListener(this);
		left = (Button) findViewById(R.id.left);
		left.setText("返回");
		left.setPadding(10, 5, 10, 5);
		// This color has zero alpha, so the left button's background is fully transparent.
		left.setBackgroundColor(0xffffff);
		left.setOnClickListener(this);
		left.setTextColor(0xff087cff);
		left.setTextSize(20);
	}
	
	@Override
	protected void onClickListener(int viewId) {
		// Both buttons simply close the activity.
		switch (viewId) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			finish();
			break;
		}
	}
	
	@Override
	public int setModelId() {
		return R.layout.index;
	}
	@Override
	public int setLayoutId() {
		return R.layout.ribaolist;
	}
	@Override
	public void onResume(){
		super.onResume();
		// Umeng session tracking needs onResume and onPause called as a pair around each visible
		// period.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
