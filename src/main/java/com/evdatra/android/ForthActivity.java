/*
 * Searches either calendars or users by the text in the input field and shows the results page by
 * page in a pull-down list. A tab click, the search button or onResume goes through
 * showAdapterList, which resets the list, stores the endpoint in the static url and starts operate
 * or operateUsers. Those methods run the request on a new thread and post SUCCESS, USERS_SUCCESS,
 * FAILED or ERROR to handle, which fills adapterlist on the main thread. Both adapters share that
 * one adapterlist, so its rows must match the layout of the tab in mCurrentPage. Scrolling to the
 * bottom raises offset by one page and repeats the request in append mode, marked by isRefresh.
 */
package com.evdatra.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.MyFansOrAttationListAdapter;
import com.evdatra.android.entity.MyCreatedData;
import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyFansOrAttationJsonData;
import com.evdatra.android.parser.SimpleJsonData;
import com.evdatra.android.parser.getCreatedCalendarJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForthActivity extends LiveBaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Message codes for handle; SUCCESS, FAILED and ERROR are also the result codes returned by
	 * followOrUnfollowTask.
	 */
	public static final int SUCCESS = 111;

	public static final int FAILED = 112;

	public static final int ERROR = 113;

	/**
	 * Posted by operateUsers instead of SUCCESS so the handler builds user rows rather than
	 * calendar rows.
	 */
	public static final int USERS_SUCCESS = 114;

	/**
	 * Wraps mResultList; handle ends its refresh state and shows or hides its footer.
	 */
	PullDownView pullDownView;

	private EditText mInputEdit;

	private RelativeLayout mNoResult;

	private RelativeLayout firstTab;

	private RelativeLayout secondTab;

	private TextView mSearchBtn;

	/**
	 * Selected tab: 0 for calendars, 1 for users. Starting at 1 makes the user search the first
	 * one run.
	 */
	private int mCurrentPage = 1;
	private ImageView mSjbarrow;

	private ImageView mYharrow;

	/**
	 * Both adapters are built over the same adapterlist; InitButtons switches which one the list
	 * view uses.
	 */
	private MyFansOrAttationListAdapter mCalendarAdapter;
	private MyFansOrAttationListAdapter mUserAdapter;

	/**
	 * Replaced on the worker thread by the parsed response and read afterwards on the main thread
	 * in handle.
	 */
	private getCreatedCalendarJsonData mCalendarJsonData;
	private MyFansOrAttationJsonData mUserjsonData;

	private ListView mResultList;

	private ImageView leftImg;

	private Context mContext;

	/**
	 * Row offset sent with each request. It is 0 for a new search or a pull-down refresh and grows
	 * by PAGESIZE for each further page.
	 */
	int offset = 0;
	/**
	 * Sent as the limit parameter. It has to equal PAGESIZE, because a page of exactly PAGESIZE
	 * rows is what tells handle that more may follow.
	 */
	String pageSize = "10";
	int PAGESIZE = 10;

	private String id = "";

	/**
	 * True while a next-page request is running. It tells handle to append rows instead of
	 * clearing adapterlist first, and it stops a second scroll from starting another request.
	 */
	boolean isRefresh = false;

	boolean isRoundImg=true;
	/**
	 * Row maps shown by whichever adapter is active. A new search clears them and each further
	 * page appends to them.
	 */
	List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();
	HashMap<String, String> map;
	ArrayList<DefaultJSONData> calendarlist;
	ArrayList<DefaultJSONData> userlist;

	
	Thread t;
	String TAG="ForthActivity";
	/**
	 * Endpoint of the current tab, set by showSjbResult or showYhResult; paging and pull-down
	 * refresh reuse it unchanged.
	 */
	static String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Starts a fresh search on every resume, except while the delayed SHOW_KEYPAD from initPages
	 * is still queued, so no search starts in that first 400 ms.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i(TAG, "keypad:"+handle.hasMessages(SHOW_KEYPAD));
		if(!handle.hasMessages(SHOW_KEYPAD)){
			showAdapterList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Resets paging for a new search: it empties adapterlist, removes the scroll listener, sets
	 * offset to 0 and attaches the arrow and adapter of the selected tab. It does not fetch
	 * anything; showAdapterList calls it before the request.
	 */
	private void InitButtons() {
		  adapterlist.clear();
		  mResultList.setOnScrollListener(null);
		  offset=0;		
			if (mCurrentPage == 0) {
				mSjbarrow.setVisibility(View.VISIBLE);
				mYharrow.setVisibility(View.GONE);
				mResultList.setAdapter(mCalendarAdapter);
				mCalendarAdapter.notifyDataSetChanged();
				
			} else if (mCurrentPage == 1) {
				mSjbarrow.setVisibility(View.GONE);
				mYharrow.setVisibility(View.VISIBLE);
				mResultList.setAdapter(mUserAdapter);
				mUserAdapter.notifyDataSetChanged();
				

			} 
		  
	  }
	
	/**
	 * Turns one page of user entities into row maps and appends them to adapterlist. An event name
	 * of "null" or empty hides the place row. "v_img" gets the VIP drawable only when v is set on
	 * the entity, otherwise 0.
	 */
	void TransForDataListToAdapterList(ArrayList<UserInfoEntity> list) {
		Log.i(TAG, "list.size():"+list.size());
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icon_image", list.get(i).avatar_large);
			map.put("title", list.get(i).nickname);
			if(list.get(i).mEventInfoEntity.name.equals("null")||list.get(i).mEventInfoEntity.name.equals("")){
				map.put("place", "");
				map.put("place_view", false);
			}else{
				map.put("place", list.get(i).mEventInfoEntity.name);
				map.put("place_view", true);
			}
			
			if (list.get(i).v) {
				map.put("v_img", R.drawable.vip_icon);
			} else {
				map.put("v_img", 0);
			}
			map.put("arrow_img", 0);
			map.put("id", list.get(i).id);
			map.put("top_view", false);			
			map.put("time", list.get(i).mEventInfoEntity.time);
			adapterlist.add(map);
		}

		// The no-result view appears only when the first page is empty. An empty later page, at
		// offset 10 or 20, keeps the rows already shown.
		mUserAdapter.notifyDataSetChanged();
		if (list.size() == 0 && offset == 0) {
			mNoResult.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.GONE);
		} else {
			mNoResult.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Appends one row map for each calendar in mCalendarJsonData. A place of "" or "null" gets
	 * image 0 and any other place gets the location icon. "access" is true only for the value
	 * private, and "id" is stored as a String for the item-click Intent.
	 */
	private void InitDataListAdapter() {
		for (int i = 0; i < mCalendarJsonData.mCreatedDataList.size(); i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			MyCreatedData calendar = mCalendarJsonData.mCreatedDataList.get(i);
			
			map.put("title", calendar.name);
			
			map.put("place", calendar.place);			
			if (calendar.place.equals("")||calendar.place.equals("null")) {
				map.put("place_img", 0);
			} else {
				map.put("place_img", R.drawable.wz_btn);
			}
			map.put("rount_number", calendar.eventcount + getString(R.string.number_rount));
			map.put("person_number", calendar.members + " " + getString(R.string.number_memeber));
			map.put("img", calendar.cover);
			map.put("calendar_no", getString(R.string.bianhao) + " "	+ calendar.no);		
			map.put("followed", calendar.followed);
			map.put("username", calendar.username);
			map.put("id", "" + calendar.id);
			if (calendar.access.equals("private")) {
				map.put("access", true);
			} else {
				map.put("access", false);
			}
			if (calendar.hot) {
				map.put("hot", true);
			} else {
				map.put("hot", false);
			}
			adapterlist.add(map);
		}
		mCalendarAdapter.notifyDataSetChanged();
		if (mCalendarJsonData.mCreatedDataList.size() == 0 && offset == 0) {
			mNoResult.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.GONE);
		} else {
			mNoResult.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs on the main thread and receives the results posted by the worker threads in operate and
	 * operateUsers. Every message first closes the progress dialog and ends the pull-down refresh.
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
				// A new search or pull-down refresh (isRefresh false) replaces the rows; a next
				// page (isRefresh true) appends to them.
				if (!isRefresh) {
					adapterlist.clear();
					InitDataListAdapter();
				} else {
					isRefresh = false;
					InitDataListAdapter();
				}
					Log.i(TAG, "dataList.size()-->"+ mCalendarJsonData.mCreatedDataList.size());
					// A full page means more rows may follow. With PAGESIZE 10, a page of 10 rows
					// arms the scroll listener and footer, while a page of 7 rows removes them and
					// ends paging.
					if (mCalendarJsonData.mCreatedDataList.size() == PAGESIZE) {
						mResultList.setOnScrollListener(scorllListener);
						pullDownView.showFooterView(true);
					} else {
						mResultList.setOnScrollListener(null);
						pullDownView.showFooterView(false);
					}			
				break;
			case USERS_SUCCESS:
					Log.i(TAG, "isRefresh:"+isRefresh);
					if (!isRefresh) {
						adapterlist.clear();
						TransForDataListToAdapterList(mUserjsonData.entityList);
					} else {
						isRefresh = false;
						TransForDataListToAdapterList(mUserjsonData.entityList);
					}
						Log.i(TAG, "dataList.size()-->"+ mUserjsonData.entityList.size());
						if (mUserjsonData.entityList.size() == PAGESIZE) {
							mResultList.setOnScrollListener(scorllListener);
							pullDownView.showFooterView(true);
						} else {							
							mResultList.setOnScrollListener(null);
							pullDownView.showFooterView(false);
						}				
				break;
			// Both failure cases stop paging; the rows already shown stay in adapterlist.
			case FAILED:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT)  .show();
				mResultList.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			case ERROR:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				mResultList.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
				
			// initPages posts SHOW_KEYPAD with a 400 ms delay.
			case SHOW_KEYPAD:
				// 弹出软键盘
				((InputMethodManager)mInputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			default:
				break;
			}
			// Reset after every message, SHOW_KEYPAD included, so a later request replaces the
			// rows unless a scroll sets the flag again.
			isRefresh = false;
		}

	};

	AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i(TAG, "firstVisibleItem" + firstVisibleItem
					+ "visibleItemCount" + visibleItemCount + "totalItemCount"
					+ totalItemCount);
			// Fires when the last row becomes visible. The listener is removed at once because
			// onScroll is called repeatedly while the bottom stays in view; SUCCESS or USERS_SUCCESS
			// arms it again.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (!isRefresh) {
					isRefresh = true;
					mResultList.setOnScrollListener(null);
					// Example: after the first page offset goes from 0 to 10, so the next request
					// asks for the rows starting at 10.
					offset+=PAGESIZE;
					if(mCurrentPage==0)
					 operate();
					else if(mCurrentPage==1)
						operateUsers();
				}
			}

		}
	};
	
	/**
	 * Looks up the views, wires the click handlers, builds both adapters over adapterlist and
	 * attaches the one for mCurrentPage. Pull-down refresh sets offset to 0 but leaves isRefresh
	 * false, so handle replaces the rows rather than appending them.
	 */
	@Override
	public void initPages() {
		mContext = ForthActivity.this;

		mSjbarrow = (ImageView) findViewById(R.id.first_arrow);
		mYharrow = (ImageView) findViewById(R.id.second_arrow);
		firstTab = (RelativeLayout) findViewById(R.id.first_tab);
		firstTab.setOnClickListener(this);
		secondTab = (RelativeLayout) findViewById(R.id.second_tab);
		secondTab.setOnClickListener(this);

		leftImg = (ImageView) findViewById(R.id.back_img);
		leftImg.setOnClickListener(this);

		mSearchBtn = (TextView) findViewById(R.id.search_text);
		mSearchBtn.setOnClickListener(this);
		mInputEdit = (EditText) findViewById(R.id.input_edit);
		mNoResult = (RelativeLayout) findViewById(R.id.no_result);

		pullDownView = (PullDownView) findViewById(R.id.feeds);
		mResultList = pullDownView.getListView();
		handle.sendEmptyMessageDelayed(SHOW_KEYPAD, 400);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {

			public void onRefresh() {
				Log.i(TAG, "onRefresh------>");
				offset=0;
				if(mCurrentPage==0)
				   operate();
				else if(mCurrentPage==1)
					operateUsers();

			}
		});
		mResultList = pullDownView.getListView();
		pullDownView.showFooterView(false);
		mResultList.setDividerHeight(0);
		
		//用户列表适配器
		mUserAdapter = new MyFansOrAttationListAdapter(this, adapterlist,
				R.layout.my_add_event_list_adapter, new String[] { "icon_image", "title","v_img","place","time","place_view", "arrow_img","top_view" },
				new int[] { R.id.icon_image, R.id.title,R.id.v_img, R.id.place, R.id.time,R.id.place_view,  R.id.arrow_img, R.id.top_view,},
				false);
		
		//日历列表适配器
		mCalendarAdapter = new MyFansOrAttationListAdapter(this,
				adapterlist, R.layout.search_calendar_list,
				new String[] { "title", "place_img", "place", "calendar_no","person_number", 
						"img", "hot", "access" },
				new int[] { R.id.title, R.id.place_img, R.id.place,
						R.id.bianhao, R.id.chengyuan, R.id.image, R.id.hot,
						R.id.private_img }, false);
		
		if (mCurrentPage == 0) {
			mResultList.setAdapter(mCalendarAdapter);
		} else {
			mResultList.setAdapter(mUserAdapter);
		}
		// position indexes adapterlist directly. On the calendar tab, a row that is followed or
		// owned by the saved username opens TimeTableDetailActivity and any other row opens
		// AboutUsActivity. On the user tab every row opens otherAccountActivity. Each Intent
		// carries the row's id.
		pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				if (mCurrentPage == 0) {
					String username = GlobaleData.getSavedUsername(mContext);
					if ((Boolean) adapterlist.get(position).get("followed") || adapterlist.get(position).get("username").equals(username)) {
						intent.setClass(mContext, TimeTableDetailActivity.class);
						intent.putExtra("id", (String) adapterlist.get(position).get("id"));
						startActivity(intent);
					} else {
						intent.setClass(mContext, AboutUsActivity.class);
						intent.putExtra("id", (String) adapterlist.get(position).get("id"));
						startActivity(intent);
					}
				} else if (mCurrentPage == 1) {
					intent.setClass(mContext, otherAccountActivity.class);
					intent.putExtra("id", (String) adapterlist.get(position).get("id"));
					startActivity(intent);
				} 
			}
			
		});
	}
	
	 /**
	  * Builds the search parameters and runs the calendar request on a new thread. The map holds
	  * the token when one is saved, q from the input field, offset and limit. A result other than
	  * 1 triggers one more attempt with the last boolean argument set to true. Result 1 with
	  * server result 0 posts SUCCESS, a nonzero server result posts FAILED with the server
	  * message, and any other case posts ERROR with the prompt text for the code.
	  */
	 public void operate() {
 		

       if(!DefaultTools.isAccessNetwork(mContext)){
			DefaultTools.netErrorToBack(mContext);
		}
		final HashMap<String, String> map = new HashMap<String, String>();
		String tokenInfo[] = AccessTokenKeeper.getLaifuToken(mContext);
		if(tokenInfo!=null){
			map.clear();
			map.put("token", tokenInfo[1]);
		}
		map.put("q", mInputEdit.getText().toString());
		
		map.put("offset",offset+"");
		map.put("limit",pageSize);
		// A result of 1 counts as success only if this list is not empty; element 0 then replaces
		// mCalendarJsonData.
		final ArrayList<DefaultJSONData> calendarlist= new ArrayList<DefaultJSONData>();
		showProgressDialog("正在请求数据，请稍候...");
		t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				int result = LaifuConnective.getServiceHttpData(mContext, url, map,
		        		mCalendarJsonData, calendarlist,false,false,"get");
		        if(result!=1){
		        	result = LaifuConnective.getServiceHttpData(mContext, url, map, 
		        			mCalendarJsonData, calendarlist,false,true,"get");
		        }
		        Log.i(TAG, "result-->"+result);
				if(result == 1 && calendarlist.size()>0){
					mCalendarJsonData = (getCreatedCalendarJsonData) calendarlist.get(0);
					Log.i(TAG, "jsonData.result:"+mCalendarJsonData.result);
					Log.i(TAG, "jsonData.size:"+mCalendarJsonData.mCreatedDataList.size());
					if(mCalendarJsonData.result==0){
						handle.sendEmptyMessage(SUCCESS);
					}else{
						Message msg = new Message();
						msg.what= FAILED;
						msg.obj = mCalendarJsonData.message;
						handle.sendMessage(msg);
					}
				}else{
					Message msg = new Message();
					msg.what= ERROR;
					msg.obj = LaifuConnective.getPromptMsg(result);
					handle.sendMessage(msg);
				}
			}
		}); 
		t.start(); 
		
	}
	 
	 /**
	  * Same flow as operate, but for user search; success is reported as USERS_SUCCESS.
	  */
	 public void operateUsers() {
	 		

	       if(!DefaultTools.isAccessNetwork(mContext)){
				DefaultTools.netErrorToBack(mContext);
			}
			final HashMap<String, String> map = new HashMap<String, String>();
			String tokenInfo[] = AccessTokenKeeper.getLaifuToken(mContext);
			if(tokenInfo!=null){
				map.clear();
				map.put("token", tokenInfo[1]);
			}
			map.put("q", mInputEdit.getText().toString());
			
			map.put("offset",offset+"");
			map.put("limit",pageSize);
			final ArrayList<DefaultJSONData> userlist= new ArrayList<DefaultJSONData>();
			showProgressDialog("正在请求数据，请稍候...");
			t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					int result = LaifuConnective.getServiceHttpData(mContext, url, map,
			        		mUserjsonData, userlist,false,false,"get");
			        if(result!=1){
			        	result = LaifuConnective.getServiceHttpData(mContext, url, map, 
			        			mUserjsonData, userlist,false,true,"get");
			        }
			        Log.i(TAG, "result-->"+result);
					if(result == 1 && userlist.size()>0){
						// Replaces the shared parser object from this worker thread; handle reads
						// its entityList once USERS_SUCCESS arrives.
						mUserjsonData = (MyFansOrAttationJsonData) userlist.get(0);
						Log.i("aa", "jsonData.result:"+mUserjsonData.result);
						if(mUserjsonData.result==0){
							handle.sendEmptyMessage(USERS_SUCCESS);
						}else{
							Message msg = new Message();
							msg.what= FAILED;
							msg.obj = mUserjsonData.message;
							handle.sendMessage(msg);
						}
					}else{
						Message msg = new Message();
						msg.what= ERROR;
						msg.obj = LaifuConnective.getPromptMsg(result);
						handle.sendMessage(msg);
					}
				}
			}); 
			t.start(); 
			
		}

	 

	/**
	 * Sets the calendar endpoint and a new parser before operate, because the request passes
	 * mCalendarJsonData in as the parser.
	 */
	private void showSjbResult() {
		url=Constant.URL_PREFIX + "calendar/search";
		mCalendarJsonData = new getCreatedCalendarJsonData();
		operate();
	}

	private void showYhResult() {
		
		url=Constant.URL_PREFIX + "user/search2";
		mUserjsonData = new MyFansOrAttationJsonData();
		operateUsers();
	}

	/**
	 * Single entry point for a new search: InitButtons clears the rows and offset, then the
	 * request for the selected tab starts.
	 */
	private void showAdapterList() {
		InitButtons();
		if (mCurrentPage == 0) {
			showSjbResult();
		} else if (mCurrentPage == 1) {
			showYhResult();
		} 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * Search refuses an empty input with a toast. A tab click searches again only when it changes
	 * the tab, so tapping the active tab does nothing.
	 */
	@Override
	protected void onClickListener(int id) {
		switch (id) {
		case R.id.search_text:
			if(mInputEdit.getText().toString().equals("")){
				Toast.makeText(this, getString(R.string.no_empty_input), Toast.LENGTH_SHORT).show();
			}else{
			  showAdapterList();
			}
			break;
		case R.id.back_img:
			ForthActivity.this.finish();
			break;
		case R.id.first_tab:
			if(mCurrentPage != 0){
				mCurrentPage = 0;
				showAdapterList();
			}
			break;
		case R.id.second_tab:
			if(mCurrentPage != 1){
				mCurrentPage = 1;			
				showAdapterList();
			}
			break;
		}
	}

	/**
	 * Both this method and setLayoutId return the same layout resource to the base class.
	 */
	@Override
	public int setModelId() {
		return R.layout.forth;
	}
	
	@Override
	public int setLayoutId() {
		
		return R.layout.forth;
	}
	/**
	 * Posts a follow or unfollow for one user id in the background and then updates that user's
	 * row in adapterlist. When follow is true it posts to friend/unfollow, otherwise to
	 * friend/follow.
	 */
	class followOrUnfollowTask extends AsyncTask<String, String, Integer> {

		String message = "";
		boolean follow = true;
		String  fansId = "";
		ArrayList<DefaultJSONData> followinglist = new ArrayList<DefaultJSONData>();;
		SimpleJsonData mNormalJsonData = new SimpleJsonData();
		/**
		 * Index in adapterlist of the row to update; it stays -1 until the constructor sets it.
		 */
		int position = -1;
		

		public followOrUnfollowTask(boolean follow, String fansId, int position) {
			super();
			this.follow = follow;
			this.fansId = fansId;
			this.position = position;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String url = "";
			if(follow){
				url=Constant.URL_PREFIX +"friend/unfollow";
			}else{
				url=Constant.URL_PREFIX +"friend/follow";
			}
			int result = -1;
			Integer flag = -1;;
			HashMap<String, String> map = new HashMap<String, String>();
			String tokenInfo[] = AccessTokenKeeper.getLaifuToken(mContext);
			if(tokenInfo!=null){
				map.put("token", tokenInfo[1]);
			}
			map.put("id", fansId);
			result = LaifuConnective.getServiceHttpData(mContext, url, map,
					mNormalJsonData, followinglist,false,false,"post");

			// Unlike operate, this makes no second attempt. A result of 1 reads element 0 of
			// followinglist, and the flag is SUCCESS only when the server result is 0.
			if (result == 1) {
				mNormalJsonData = (SimpleJsonData) followinglist.get(0);
				if(mNormalJsonData.result==0){
					flag = SUCCESS;
				}else{
					message = mNormalJsonData.message;
					flag = FAILED;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				flag = ERROR;
			}

			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			cancelProgressDialog();
			switch (result) {
			case ERROR:
				alertDialog("来福提示", message);
				break;
			case FAILED:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:			
				// The data flag in the response decides whether the change took effect, and only
				// then are the row's followedbyme and addicon keys changed. After a follow, the
				// icon depends on the row's followingme value.
				if (mNormalJsonData.data) {
					if (follow) {
						Toast.makeText(mContext, "取消关注", Toast.LENGTH_SHORT).show();
						adapterlist.get(position).put("followedbyme", false);
						adapterlist.get(position).put("addicon", R.drawable.fans_gz_btn);		
					} else {
						Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
						adapterlist.get(position).put("followedbyme", true);
						Boolean followingme = (Boolean) adapterlist.get(position).get("followingme");
						if(followingme)
							adapterlist.get(position).put("addicon", R.drawable.fans_hxgz_btn);
						else
							adapterlist.get(position).put("addicon", R.drawable.fans_ygz_btn);
					}
					mUserAdapter.notifyDataSetChanged();
				} else {
					if(follow){
						Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
					}					
				}
				break;

			}
		}

	}
	/**
	 * Starts the task with the values held in the follow, userid and position fields; followRigth
	 * does nothing when clicked.
	 */
	DialogInterface.OnClickListener followLeft = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			new followOrUnfollowTask(follow, userid, position).execute();
		}
	};

	DialogInterface.OnClickListener followRigth = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	private boolean follow;
	private String userid;
	private int position;
	/**
	 * Message code for opening the soft keyboard; it differs from the result codes 111 to 114.
	 */
	private final int SHOW_KEYPAD = 200;
}
