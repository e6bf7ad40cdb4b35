/*
 * Shows a list of upcoming itinerary entries for a user whose avatar and name arrive as intent
 * extras. initPages finds the views and binds the adapter to an empty list. operate then checks
 * the network, shows a progress dialog and fetches the list on a worker thread. The thread posts a
 * code to handle: 111 rebuilds adapterlist from jsonData.mEntityList and refreshes the list, 112
 * toasts the server message, and 113 shows an alert with the connection prompt. jsonData is
 * shared: the thread replaces it with the parsed result, and both the handler and onItemClick read
 * its entity list, whose order matches the rows.
 */
package com.evdatra.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.XingchengdanListAdapter;
import com.evdatra.android.entity.XingchengDanListEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.XingchengdanListJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XingchengdanListActivity extends LiveBaseActivity implements
		AdapterView.OnItemClickListener {
	
	private String TAG = "XingchengdanListActivity";
	
	ImageView mCloseBtn;
	ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
	XingchengdanListJsonData jsonData = new XingchengdanListJsonData();
	Thread t;
	String url;
	HashMap<String, String> map;
	String year;
	String date;

	ListView mlist;
	List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();
	XingchengdanListAdapter mAdapter;

	TextView mDetail;
	ImageView mAvatar;
	TextView mTitle;

	/**
	 * The handler runs on the thread that created it, and every message first closes the progress
	 * dialog opened by operate, whatever the outcome.
	 */
	Handler handle = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			cancelProgressDialog();
			switch (msg.what) {
			case 111:

				// Clearing first keeps a repeated success from appending the same rows twice.
				adapterlist.clear();
				TransForDataListToAdapterList(jsonData.mEntityList);

				mAdapter.notifyDataSetChanged();

				break;
			case 112:
				Toast.makeText(XingchengdanListActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Appends one row map per entity to adapterlist in list order, so a row's position equals its
	 * entity's index. start_time and end_time are Unix seconds held as strings; each is parsed
	 * with Long.valueOf, which throws on non-numeric text, and multiplied by 1000 to get
	 * milliseconds, e.g. "1700000000" becomes 1700000000000. The year and date fields are
	 * overwritten for each entity and keep the last row's values.
	 */
	void TransForDataListToAdapterList(ArrayList<XingchengDanListEntity> list) {

		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			
			map.put("start_time", list.get(i).start_time);
			// dateStr is only logged; the row uses the separate year and day strings built below.
			String dateStr = DateUtils.formatDateTime(this, Long.valueOf(list.get(i).start_time) * 1000, DateUtils.FORMAT_SHOW_YEAR);
			Log.i(TAG, "dateStr:"+dateStr);
			Log.i(TAG, "endtime:"+list.get(i).end_time);

			SimpleDateFormat monthFormatter = new SimpleDateFormat("yy年MM月");
			year = monthFormatter.format(new Date(Long.valueOf(list.get(i).start_time) * 1000));

			SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
			date = dayFormatter.format(new Date(Long.valueOf(list.get(i).start_time) * 1000));
			
			map.put("date", date);
			map.put("year", year);
			// A row counts as finished once the current time is past its end, with both values
			// compared in milliseconds.
			if(System.currentTimeMillis() > Long.valueOf(list.get(i).end_time) * 1000) {
				map.put("isFinish", true);
			}else {
				map.put("isFinish", false);
			}
			map.put("start_time", list.get(i).start_time);
			map.put("end_time", list.get(i).end_time);
			map.put("name", list.get(i).name);
			map.put("time", list.get(i).time);
			adapterlist.add(map);
		}
	}

	@Override
	public void initPages() {
		initView();
		operate();
	}

	public void operate() {

		// Without a network the error is shown and no request is made.
		if (!DefaultTools.isAccessNetwork(this)) {
			DefaultTools.netErrorToBack(this);
			return;
		}
		// Each call gets a fresh parser and result list, so an earlier response cannot be read as
		// this one.
		jsonData = new XingchengdanListJsonData();
		url = Constant.URL_PREFIX + "user/upcoming";
		map = new HashMap<String, String>();
		// The value sent is the second element of the token array; without a stored token, the
		// request goes out with no token at all.
		String[] laifuToken = AccessTokenKeeper.getLaifuToken(this);
		if (laifuToken != null) {
			map.clear();
			map.put("token", laifuToken[1]);
		}
		map.put("start_date", "2000-01-01");
		// The window ends ten years from today, so it keeps taking in the coming entries.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 10);
		map.put("end_date", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()));
		list = new ArrayList<DefaultJSONData>();

		showProgressDialog("正在请求数据，请稍候...");
		t = new Thread(new Runnable() {

			@Override
			public void run() {
				int result;

				result = LaifuConnective.getServiceHttpData(
						XingchengdanListActivity.this, url, map, jsonData, list,
						false, false, "get");
				// retry once on failure
				if( result != 1 ){
					// The retry differs from the first call only in its seventh argument.
					result = LaifuConnective.getServiceHttpData(
							XingchengdanListActivity.this, url, map, jsonData, list,
							false, true, "get");
				}
				Log.i("aa", "result-->"+result);
				// Success needs transport result 1 and at least one parsed object. The first
				// object is the parsed response, and its own result of 0 means the server accepted
				// the request.
				if (result == 1 && list.size() > 0) {
					jsonData = (XingchengdanListJsonData) list.get(0);
					Log.i("aa", "jsonData.result:"+jsonData.result);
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

	void initView() {
		Bundle mBundle = getIntent().getExtras();
		
		mAvatar = (ImageView) findViewById(R.id.head_portrait);
		// Expects extras with the keys avatar and name, and the avatar value is handed to the
		// image loader as an image URI.
		imageLoader.displayImage(mBundle.getString("avatar"), mAvatar);
		
		mTitle = (TextView) findViewById(R.id.xingcheng_title);
		mTitle.setText(mBundle.getString("name"));

		mlist = (ListView) findViewById(R.id.list);
		mlist.setDividerHeight(0);
		// The keys date, year, name and time bind in order to the four view ids; start_time,
		// end_time and isFinish stay in the map for the adapter.
		mAdapter = new XingchengdanListAdapter(this, adapterlist,
				R.layout.my_xingchengdan_list, new String[] { "date", "year", "name", "time"},
				new int[] { R.id.date, R.id.year, R.id.name, R.id.time });
		mlist.setAdapter(mAdapter);
		mlist.setOnItemClickListener(this);
		
		mCloseBtn = (ImageView) findViewById(R.id.close_button);
		mCloseBtn.setOnClickListener(this);

	}

	@Override
	protected void onClickListener(int viewid) {
		switch (viewid) {
		case R.id.close_button:
			finish();
			break;
		}

	}

	@Override
	public int setModelId() {
		return R.layout.third;
	}

	@Override
	public int setLayoutId() {
		return R.layout.xingchendan_list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent mainIntent = new Intent(this,
				XingchengDetailActivity.class);
		// position indexes jsonData.mEntityList directly, which holds because the rows were built
		// from that list in the same order.
		mainIntent.putExtra("id", jsonData.mEntityList.get(position).id);
		startActivity(mainIntent);

	}

}
