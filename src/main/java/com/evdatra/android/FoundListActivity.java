package com.evdatra.android;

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

import com.evdatra.android.adapter.FoundListAdapter;
import com.evdatra.android.entity.CalendarsEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.FoundDetailListJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.view.ThirdChooseTab;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发现小日报列表
 * 
 */
public class FoundListActivity extends LiveBaseActivity {
	/**
	 * This is static and recreated in initPages, so every instance of this activity shares the
	 * last list built.
	 */
	public static ArrayList<CalendarsEntity> dataList; // 小日报信息集合

	public final static int PAGESIZE = 20;// 加载更多时可增加数量
	public final static int TOTALSIZE = 100;
	public static String titleName;// 标题
	FoundDetailListJsonData jsonData;
	public static String id;

	String url;
	HashMap<String, String> map;
	ArrayList<DefaultJSONData> list;

	public ListView listView;
	public PullDownView pullDownView;
	FoundListAdapter laifuAdapter;
	Thread t;

	Button left, right;
	TextView title;

	private ThirdChooseTab mThirdTab;
	/** 当前选项按钮 */
	private int mCurrentSelectBtn = 0;

	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			pullDownView.notifyRefreshComplete();
			switch (msg.what) {
			case 111: // 成功
				// isRefresh is true only for a load-more request started from onScroll. A first
				// load, tab switch or pull-to-refresh replaces the list and rebuilds the adapter,
				// while load-more appends to the existing list.
				if (!isRefresh) {
					dataList.clear();
					dataList.addAll(jsonData.calendars);
					laifuAdapter = new FoundListAdapter(FoundListActivity.this,
							dataList);
					listView.setAdapter(laifuAdapter);
					laifuAdapter.notifyDataSetChanged();
				} else {
					isRefresh = false;
					dataList.addAll(jsonData.calendars);
					laifuAdapter.notifyDataSetChanged();
				}
				Log.i("aa", "dataList.size()-->" + dataList.size());
				// A full page of PAGESIZE items means more may follow, so the scroll listener and
				// footer are re-armed. A shorter page, such as 7 of 20, ends paging until the next
				// refresh or tab change.
				if (jsonData.calendars.size() == PAGESIZE) {
					listView.setOnScrollListener(scorllListener);
					pullDownView.showFooterView(true);
				} else {
					listView.setOnScrollListener(null);
					pullDownView.showFooterView(false);
				}
				break;
			case 112: // 请求失败
				Toast.makeText(FoundListActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			case 113: // 请求失败
				alertDialog("来福提示", (String) msg.obj);
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			}
			// This is cleared on every outcome, so a failed load-more does not leave the scroll
			// trigger blocked.
			isRefresh = false;
		}
	};

	@Override
	public void initPages() {
		// Requires the launching intent to carry the "name" and "id" extras. Without any extras,
		// getExtras returns null and this line throws.
		titleName = getIntent().getExtras().getString("name");
		id = getIntent().getExtras().getString("id");
		dataList = new ArrayList<CalendarsEntity>();

		mThirdTab = (ThirdChooseTab) findViewById(R.id.third_choose_tab);
		mThirdTab.init(mCurrentSelectBtn);
		mThirdTab.setTabText(getString(R.string.hotly),
				getString(R.string.nearby), getString(R.string.time));
		mThirdTab.setTabClick(tabclick);

		initTitle();
		initListView();

		InitSelectButton();

		operate();
	}

	/** 初始化底部选择按钮 */
	private void InitSelectButton() {

	}

	/** 按钮点击监听 */
	private ThirdChooseTab.Tabcliked tabclick = new ThirdChooseTab.Tabcliked() {

		@Override
		public void firstTabclicked() {
			mCurrentSelectBtn = 0;
			// Resetting the offset together with isRefresh still false makes the handler replace
			// the list, not append to it.
			offset = 0;
			InitSelectButton();
			operate();
		}

		@Override
		public void secondTabclicked() {
			mCurrentSelectBtn = 1;
			offset = 0;
			InitSelectButton();
			operate();
		}

		@Override
		public void thirdTabclicked() {
			mCurrentSelectBtn = 2;
			offset = 0;
			InitSelectButton();
			operate();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText(titleName);
		title.setBackgroundDrawable(null);

		left = (Button) findViewById(R.id.left);
		left.setText("返回");

		left.setPadding(10, 5, 10, 5);
		left.setBackgroundColor(0x00FFFFFF);
		left.setOnClickListener(this);

		left.setTextColor(0xff087cff);
		left.setTextSize(20);
	}

	public void initListView() {
		pullDownView = (PullDownView) findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				operate();
			}
		});
		listView = pullDownView.getListView();
		pullDownView.showFooterView(false);
		listView.setDividerHeight(0);
		pullDownView
				.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});

	}

	@Override
	protected void onClickListener(int viewId) {
		switch (viewId) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			finish();
			break;
		default:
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	boolean isRefresh = false;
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
			// Fires when the last row becomes visible. The listener is detached at once and
			// isRefresh is set, so one scroll gesture starts only one request. The handler
			// re-attaches it only after a full page arrives.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& !isRefresh) {
				isRefresh = true;
				listView.setOnScrollListener(null);
				// Advances by one page, so the offsets run 0, 20, 40 and so on. Tabs and
				// pull-to-refresh reset it to 0.
				offset = offset + PAGESIZE;
				operate();
			}
		}
	};
	String pageSize = PAGESIZE + "";// 每页显示数量
	int offset = 0;// 页面偏移

	/**
	 * 执行通知服务器操作
	 */
	public void operate() {
		if (!DefaultTools.isAccessNetwork(this)) { // 判断网络是否可用
			DefaultTools.netErrorToBack(this); // 网络不可用提示
			return;
		}
		// A fresh parser object is created for each request. The worker thread then swaps in the
		// parsed result from list before it posts 111.
		jsonData = new FoundDetailListJsonData();

		final String url = Constant.URL_PREFIX + "calendar/category";
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("offset", offset + "");
		map.put("limit", pageSize);
		map.put("id", id);

		if (mCurrentSelectBtn == 0) {
			// 热门
			map.put("sort", "hot");
		} else if (mCurrentSelectBtn == 1) {
			// 附近
			map.put("sort", "distance");
		} else {
			// 时间
			map.put("sort", "");
		}

		final ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();

		showProgressDialog("正在请求数据，请稍候...");

		// The request runs off the UI thread, and all view updates go through handle on the main
		// thread. The thread keeps this call's own url, map and list, so a second operate call
		// before it finishes does not replace them.
		t = new Thread(new Runnable() {
			public void run() {
				int result = LaifuConnective.getServiceHttpData(
						FoundListActivity.this, url, map, jsonData, list,
						false, false, "get");
				Log.i("aa", "result-->" + result);
				if (result == 1) {
					jsonData = (FoundDetailListJsonData) list.get(0);
					Log.i("aa", "jsonData.result:" + jsonData.result);
					if (jsonData.result == 0) {
						// 数据格式化正常
						handle.sendEmptyMessage(111);
					} else {
						// 数据有错误，数据格式化出错，返回错误信息
						Message msg = new Message();
						msg.what = 112;
						msg.obj = jsonData.message;
						handle.sendMessage(msg);
					}
				} else {
					// 网络请求错误，返回请求错误状态
					Message msg = new Message();
					msg.what = 113;
					msg.obj = LaifuConnective.getPromptMsg(result); // 错误状态提示
					handle.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
