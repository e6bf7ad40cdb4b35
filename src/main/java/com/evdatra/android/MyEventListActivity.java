/*
 * Lists events fetched from the event/byuser endpoint page by page in a pull-down list. Each
 * GetUserEventTask fetches one page of pageSize events starting at offset, and InitEventList turns
 * the result into row maps in adapterlist, which the adapter binds to list rows. A pull-down
 * resets offset to zero and replaces the rows, while scrolling to the bottom advances offset and
 * appends; isRefresh tells the task which of the two is running. Tapping a row opens the detail
 * screen with the id stored in that row's map.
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

public class MyEventListActivity extends LiveBaseActivity {
	TextView mTitle;
	PullDownView pullDownView;
	/**
	 * Index of the first event requested; it grows by pageSize for each appended page and goes
	 * back to 0 on pull-down.
	 */
	int offset = 0;
	int pageSize = 10;
	Context mContext;
	MyEventListAdapter mAdapter;
	/**
	 * True while an appended page is loading; onPostExecute keeps the existing rows only when it
	 * is set, and clears it after every outcome.
	 */
	private boolean isRefresh = false;
	ArrayList<EventInfoEntity> mEventlist;
	ListView listView;
	String Id = "";
	/**
	 * One map per row, keyed by the names passed to the adapter in initPages; list positions equal
	 * indexes here, which the click handler relies on.
	 */
	List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i("aa", "firstVisibleItem" + firstVisibleItem
					+ "visibleItemCount" + visibleItemCount + "totalItemCount"
					+ totalItemCount);
			// Fires once the last row is visible. Removing the listener first stops later onScroll
			// calls in the same scroll from starting more loads, and onPostExecute attaches it
			// again only after a full page.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& !isRefresh) {
				isRefresh = true;
				listView.setOnScrollListener(null);
				// For example, after the first page offset goes from 0 to 10, so the next request
				// asks for events 10 to 19.
				offset += pageSize;
				new GetUserEventTask().execute();
			}
		}
	};

	class GetUserEventTask extends
			AsyncTask<String, String, Integer> {
		/**
		 * Text shown to the user for the 112 and 113 outcomes.
		 */
		String message = "";
		private GetEventByUserJsonData mEventJsonData;
		private HashMap<String, String> map;
		private String url = Constant.URL_PREFIX + "event/byuser";
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		private boolean isUseCash = false;
		private boolean isuseSDcash = false;

		@Override
		protected Integer doInBackground(String... params) {

			// A result of 1 means the request succeeded and list holds the parsed response;
			// getPromptMsg turns any other value into a prompt.
			int result = 0;
			result = LaifuConnective.getServiceHttpData(mContext, url, map,
					mEventJsonData, list, isUseCash, isuseSDcash, "get");

			// retry with the SD card cache enabled
			if (result != 1) {
				result = LaifuConnective.getServiceHttpData(mContext, url, map,
						mEventJsonData, list, isUseCash, true, "get");
			}

			// Returns 111 when the server's result field is 0 and stores its events in mEventlist,
			// 112 with the server's message otherwise, and 113 when the request itself failed.
			if (result == 1) {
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
			// Runs on the UI thread before doInBackground, so each task gets a fresh parser and
			// parameters built from the offset current at that moment.
			mEventJsonData = new GetEventByUserJsonData();
			map = new HashMap<String, String>();
			String[] tokens = AccessTokenKeeper.getLaifuToken(mContext);
			// The token is the second element of the stored array and is sent only when that array
			// exists.
			if (tokens != null)
				map.put("token", tokens[1]);
			map.put("user_id", "");
			map.put("offset", "" + offset);
			map.put("limit", "" + pageSize);
		}

		@Override
		protected void onPostExecute(Integer flag) {
			// Ends the pull-down indicator for every outcome, success or failure.
			pullDownView.notifyRefreshComplete();

			switch (flag) {
			case 111:
				// A first load or pull-down replaces the rows; an appended page adds the new rows
				// after the existing ones.
				if (!isRefresh) {
					adapterlist.clear();
					InitEventList();
					mAdapter.notifyDataSetChanged();
				} else {
					isRefresh = false;
					InitEventList();
					mAdapter.notifyDataSetChanged();
				}
				// A full page means more may follow, so scrolling is armed and the footer shown; a
				// page of 4 with pageSize 10 ends paging.
				if (mEventlist.size() == pageSize) {
					listView.setOnScrollListener(scrollListener);
					pullDownView.showFooterView(true);
				} else {
					listView.setOnScrollListener(null);
					pullDownView.showFooterView(false);
				}
				break;
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog(
						"\u793a\u4f8b\u63d0\u793a",
						message);
				break;

			}
			// A failed next page must not leave append mode on for the next load.
			isRefresh = false;
		}
	}

	/**
	 * Builds one row map per event in mEventlist and appends it to adapterlist without clearing
	 * it. An empty cover falls back to a drawable, a non-private event gets 0 for private_img, and
	 * an ended event shows the ended text in place of its time.
	 */
	private void InitEventList() {
		for (int i = 0; i < mEventlist.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			if(!mEventlist.get(i).cover.equals("")){
				item.put("image", mEventlist.get(i).cover);
			}
			else{
				item.put("image", R.drawable.mohuicon);
			}
			if (mEventlist.get(i).access.equals("private")) {
				item.put("private_img", R.drawable.si_btn);
			} else {
				item.put("private_img", 0);
			}
			item.put("title", mEventlist.get(i).name);
			item.put("id", mEventlist.get(i).id);
			if (mEventlist.get(i).ended) {
				item.put("time", getString(R.string.ended));
				item.put("white_bg", false);
			} else {
				item.put("time", mEventlist.get(i).time);
				item.put("white_bg", false);
			}

			item.put("apply_text",getString(R.string.apply) );
			item.put("apply_image", R.drawable.join_btn);
			// The apply control is visible only when the event allows signup and has not ended;
			// the already-applied text and image replace the defaults only when Id is non-empty
			// and the event is signed.
			if (mEventlist.get(i).signup) {
				if (!mEventlist.get(i).ended) {
					item.put("apply_view", true);
					if (!Id.equals("")) {
						if (mEventlist.get(i).signed) {
							item.put("apply_text",getString(R.string.already_apply));
							item.put("apply_image", R.drawable.s_joined_btn);
						}
					}
				} else {
					item.put("apply_view", false);
				}
			} else {
				item.put("apply_view", false);
			}
			adapterlist.add(item);
		}

	}

	@Override
	public void initPages() {
		initTitle();
		// mContext must be set before the first task runs, since onPreExecute and doInBackground
		// use it.
		mContext = MyEventListActivity.this;
		pullDownView = (PullDownView) findViewById(R.id.feeds);

		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				new GetUserEventTask().execute();
			}
		});
		// Keys and view ids are matched by index, so each key must sit at the same position as the
		// view it fills.
		mAdapter = new MyEventListAdapter(MyEventListActivity.this,
				adapterlist, R.layout.event_list_adapter, new String[] {
						"image", "private_img", "title", "time", "white_bg",
						"apply_image", "apply_text", "apply_view" }, new int[] {
						R.id.image, R.id.private_img, R.id.title, R.id.time,
						R.id.white_bg, R.id.apply_image, R.id.apply_text,
						R.id.apply_view });
		listView = pullDownView.getListView();
		listView.setAdapter(mAdapter);

		pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, EventDetailActivity.class);
				// position indexes adapterlist directly, and the id is turned into a String for
				// the extra.
				intent.putExtra("id", "" + adapterlist.get(position).get("id"));
				startActivity(intent);
			}
		});
		// First load, with offset 0 and isRefresh false, so the list is filled from scratch.
		new GetUserEventTask().execute();

	}

	private void initTitle() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.my_event);
	}

	@Override
	protected void onClickListener(int id) {
	}

	@Override
	public int setModelId() {
		return R.layout.fifth;
	}

	@Override
	public int setLayoutId() {
		return R.layout.my_event_list;
	}

}
