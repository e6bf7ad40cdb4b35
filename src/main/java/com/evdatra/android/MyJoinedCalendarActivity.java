/*
 * Shows a user's joined calendar entries as a paged list with pull-to-refresh. initPages wires the
 * PullDownView, its ListView and an adapter over adapterlist. onResume and pull-down reset offset
 * to 0 and call operate, which fetches one page of calendar/joined on a background thread. That
 * thread posts SUCCESS, FAILED or ERROR to handle, which runs on the main thread, rebuilds or
 * extends adapterlist and decides whether to arm the scroll listener for the next page. offset,
 * isRefresh and jsonData are shared between these paths.
 */
package com.evdatra.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.MyFansOrAttationListAdapter;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyJoinedJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyJoinedCalendarActivity extends LiveBaseActivity {

	public static final int SUCCESS = 111;
	public static final int FAILED = 112;
	public static final int ERROR = 113;

	private Button mLeft;
	private TextView mTitle;

	/**
	 * 下拉刷新自定义容器
	 */
	PullDownView pullDownView;

	ListView listView;

	/**
	 * Row index sent as "offset". It grows by PAGESIZE per page and goes back to 0 on pull-down
	 * refresh and on resume.
	 */
	int offset = 0;
	/**
	 * pageSize is the limit sent to the server, and PAGESIZE is what the handler compares against
	 * and the scroll listener steps by. Both must hold the same number, or a full page would never
	 * be recognised.
	 */
	String pageSize = "10";
	int PAGESIZE = 10;
	MyFansOrAttationListAdapter mAdapter = null;
	private Context mContext = null;
	private String id = "";// 用户ID

	/**
	 * Set by the scroll listener while a next-page load runs. It blocks a second load and tells
	 * the handler to append rather than replace the list.
	 */
	boolean isRefresh = false;
	Thread loadThread;
	MyJoinedJsonData jsonData;
	ArrayList<DefaultJSONData> list;
	static String url;
	HashMap<String, String> map;
	boolean isRoundImg = true;

	/**
	 * 创建适配器的List
	 */
	List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();

	/**
	 * 初始化Title
	 */
	private void InitTitle() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.my_apply));
		mTitle.setBackgroundDrawable(null);

		mLeft = (Button) findViewById(R.id.left);
		mLeft.setText(getString(R.string.go_back));
		mLeft.setOnClickListener(this);
	}

	// 把从服务器传来的数据转变为适配器可以装载的数据格式
	void TransForDataListToAdapterList(
			ArrayList<MyJoinedJsonData.MyJoinedEntity> jsonlist) {

		// Each entity becomes one row map whose keys match the from-array given to the adapter in
		// initPages. The literal string "null" from the server is shown as empty text, and
		// register_time fills the signature view.
		for (int i = 0; i < jsonlist.size(); i++) {
			Map<String, Object> adapterMap = new HashMap<String, Object>();
			adapterMap.put("img", jsonlist.get(i).cover);
			if (jsonlist.get(i).name.equals("null")) {
				adapterMap.put("name", "");
			} else {
				adapterMap.put("name", jsonlist.get(i).name);
			}

			if (jsonlist.get(i).register_time.equals("null")) {
				adapterMap.put("signature", "");
			} else {
				adapterMap.put("signature", jsonlist.get(i).register_time);

			}

			adapterMap.put("addicon", R.drawable.arraw);
			adapterMap.put("v", 0);

			adapterlist.add(adapterMap);
		}
	}

	/**
	 * Created without a Looper, so it binds to the thread that constructs the activity, the main
	 * thread, and view updates posted by the loader thread run there.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			pullDownView.notifyRefreshComplete();
			switch (msg.what) {
			case SUCCESS:
				// Not a next-page load, as after resume or pull-down, so the list is rebuilt from
				// this page alone; otherwise the page is appended below the rows already shown.
				if (!isRefresh) {
					adapterlist.clear();
					TransForDataListToAdapterList(jsonData.mJoinedList);
					mAdapter.notifyDataSetChanged();
				} else {
					isRefresh = false;
					TransForDataListToAdapterList(jsonData.mJoinedList);
					mAdapter.notifyDataSetChanged();
				}
				// A full page, e.g. 10 rows for PAGESIZE 10, may have more after it, so the footer
				// is shown and scrolling can fetch the next one. A short page such as 7 rows ends
				// paging.
				if (jsonData.mJoinedList.size() == PAGESIZE) {
					listView.setOnScrollListener(scorllListener);
					pullDownView.showFooterView(true);
				} else {
					listView.setOnScrollListener(null);
					pullDownView.showFooterView(false);
				}
				break;
			case FAILED:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			case ERROR:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			}
			// Cleared on a failure, so a failed page does not block later loads. SUCCESS has
			// cleared it already, and keeps it set for a next page its scroll listener starts at
			// once.
			if (msg.what != SUCCESS)
				isRefresh = false;// 将flag改为false，代表刷新已完毕

		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume from the first page, as a pull-down refresh does, and shows a
		// progress dialog each time.
		offset = 0;
		operate();// 调用加载数据的线程方法
	}

	AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			Log.i("aa", "firstVisibleItem" + firstVisibleItem
					+ "visibleItemCount" + visibleItemCount + "totalItemCount"
					+ totalItemCount);
			// True when the last row is visible, e.g. firstVisibleItem 3 plus 7 visible equals 10
			// in total. The listener is detached before loading so further scroll events cannot
			// start a second request, and offset moves from 0 to 10.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& !isRefresh) {
				isRefresh = true;
				listView.setOnScrollListener(null);
				offset += PAGESIZE;
				operate();

			}
		}
	};

	// 线程数据装载方法
	public void operate() {
		if (!DefaultTools.isAccessNetwork(mContext)) {
			DefaultTools.netErrorToBack(mContext);
		}

		// 请求接口
		jsonData = new MyJoinedJsonData();
		final String url = Constant.URL_PREFIX + "calendar/joined";
		final HashMap<String, String> map = new HashMap<String, String>();
		String[] tokens = AccessTokenKeeper.getLaifuToken(mContext);
		if (tokens != null) {
			map.clear();
			map.put("token", tokens[1]);
		}
		map.put("user_id", id);
		map.put("offset", offset + "");
		map.put("limit", pageSize);
		final ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();

		showProgressDialog("正在请求数据，请稍候...");
		loadThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// A return of 1 counts as success. Any other value becomes a toast text through
				// getPromptMsg. The retry differs from the first attempt only in its sixth
				// argument.
				int result = LaifuConnective.getServiceHttpData(mContext, url,
						map, jsonData, list, false, false, "get");

				// 第一次请求失败时重试一次
				if (result != 1) {
					result = LaifuConnective.getServiceHttpData(mContext, url,
							map, jsonData, list, false, true, "get");
				}
				Log.i("aa", "result-->" + result);
				if (result == 1
						&& list.size() > 0) {
					jsonData = (MyJoinedJsonData) list.get(0);
					Log.i("aa", "jsonData.result:" + jsonData.result);
					// result 0 in the parsed body means success; any other value carries the
					// server's own message for the toast.
					if (jsonData.result == 0) {
						handle.sendEmptyMessage(SUCCESS);
					} else {
						Message msg = new Message();
						msg.what = FAILED;
						msg.obj = jsonData.message;
						handle.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = ERROR;
					msg.obj = LaifuConnective.getPromptMsg(result);
					handle.sendMessage(msg);
				}
			}
		});

		loadThread.start();
	}

	@Override
	public void initPages() {
		mContext = this;
		InitTitle();

		/**
		 * 下拉刷新
		 */
		pullDownView = (PullDownView) findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		// Pull-down starts over from the first page, so the SUCCESS branch replaces the list
		// rather than appending to it.
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				offset = 0;
				operate();
			}
		});

		listView = pullDownView.getListView();
		// Hidden until a full first page arrives.
		pullDownView.showFooterView(false);
		listView.setDividerHeight(0);
		mAdapter = new MyFansOrAttationListAdapter(this, adapterlist,
				R.layout.my_fans_list, new String[] { "img", "name",
						"signature", "addicon", "v" }, new int[] {
						R.id.img, R.id.name, R.id.signature, R.id.add_icon,
						R.id.v },false);
		listView.setAdapter(mAdapter);
		pullDownView
				.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});

	}

	@Override
	protected void onClickListener(int id) {
		switch (id) {
		case R.id.left:
			finish();
			break;
		}
	}

	@Override
	public int setModelId() {
		return R.layout.fifth;
	}

	@Override
	public int setLayoutId() {
		return R.layout.my_joined;
	}

}
