/*
 * Shows a pageable month calendar above a pull-down list of one day's events, plus a sliding
 * drawer that pages through created timetables. Selecting a month page or tapping the title
 * fetches that month from user/hasforday. On success a day is marked (today in the current month,
 * else the 1st) and that day's events are fetched from user/events; cell taps and pull-to-refresh
 * fetch the same way. Each request runs on its own thread and posts a what-code to handle, which
 * updates the views. startTime and endTime are the shared bounds that the month and day requests
 * read, so they are set before each call.
 */
package com.evdatra.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.CalendarListAdapter;
import com.evdatra.android.adapter.IndexXingchengdanAdapter;
import com.evdatra.android.adapter.MyPagerAdapter;
import com.evdatra.android.entity.TimeTableAttribute;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyCreateTimetableJsonData;
import com.evdatra.android.parser.SecondDataJsonData;
import com.evdatra.android.parser.SecondListJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.Cell;
import com.evdatra.android.view.MyCalendarView;
import com.evdatra.android.view.MyListView;
import com.evdatra.android.view.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class MonthCalendarFragment extends MyFragment implements View.OnClickListener{
	
	/**
	 * What-codes sent by operate2 and operate3 on success; operate sends 111, and all three send
	 * 112 with a server message when the result field is nonzero and 113 with a prompt when the
	 * request itself fails.
	 */
	public static final int LISTSUCCESS = 114;
	public static final int MYTIMETABLESUCCESS = 115;
	Activity context;
	ViewPager vp;
	ArrayList<View> listViews;
	MyPagerAdapter adapter;
	public MyListView listView;
	public PullDownView pullDownView;
	MyCalendarView myCal;
	View headView,add_view;
	SimpleDateFormat formatter;
	String startTime;
	String endTime;
	String url;
	HashMap<String, String> map;
	ArrayList<DefaultJSONData> list;
	Thread t;
	TextView title_text;
	SecondListJsonData jsonData;
	SecondDataJsonData jsonData2;
	MyCreateTimetableJsonData jsonData3;
	ImageButton add_btn;
	public SlidingDrawer sd1;
	View silding1_black,sliding1_title_view,silding1_add_view;
	ListView silding1_listview;
	Button sliding1_title_left,btn_right;
	IndexXingchengdanAdapter xingchengdan_adapter;
	ArrayList<TimeTableAttribute> dataList;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so worker threads hand their
	 * parsed results back through it and views are touched only here.
	 */
	Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, so the progress dialog and the pull refresh end whether the
			// request succeeded or not.
			closeDialog();
			switch(msg.what){
				case 111:
					// A month response that arrives after the fragment is detached is dropped.
					if(isAdded()){
						myCal.setData(jsonData.dataList,true);
						// With the type overload, startTime becomes today in the current month and
						// the 1st in any other, and endTime becomes the next day.
						getStartEndTime(2);
						
						Calendar calendar = new GregorianCalendar();
						try {
							calendar.setTime(formatter.parse(startTime));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						// Cell.pressday and Cell.pressDate are static, so the mark is shared by
						// every page. If parsing fails, calendar still holds the current time and
						// today's day of month is marked.
						Cell.pressday = calendar.getTime().getDate();
						Cell.pressDate = startTime;
						myCal.invalidate();
						// Chains the day-events request for the marked day.
						operate2();
					}
					break;
				case 112:
					Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 113:
					alertDialog("来福提示", (String)msg.obj);
					break;
				case LISTSUCCESS:
					CalendarListAdapter adapter = new CalendarListAdapter(context, jsonData2.dataList);
					listView.setAdapter(adapter);
					pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(context,XingchengDetailActivity.class);
							// The calendar header occupies row 0, so row 1 maps to event 0.
							intent.putExtra("id", jsonData2.dataList.get(position - 1).id);
							startActivityForResult(intent, 100);
						}
						
					});
					// The add prompt appears only when the day has no events.
					if(jsonData2.dataList.size() > 0){
						add_view.setVisibility(View.GONE);
					}else{
						add_view.setVisibility(View.VISIBLE);
					}
					break;
				case MYTIMETABLESUCCESS:
					// A first page replaces dataList and gets a fresh adapter; a follow-up page
					// loaded by scrolling is appended, and isRefresh is reset so the next page can
					// be requested.
					if(!isRefresh){
						dataList.clear();
						dataList.addAll(jsonData3.dataList);
						xingchengdan_adapter = new IndexXingchengdanAdapter(context, dataList);
						silding1_listview.setAdapter(xingchengdan_adapter);
					}else{
						isRefresh = false;
						dataList.addAll(jsonData3.dataList);
						xingchengdan_adapter.notifyDataSetChanged();
					}
					Log.i("aa", "dataList.size()-->" + dataList.size());
					// A full page suggests more rows, so scroll loading stays on. For example, 10
					// rows with PAGESIZE 10 keep it, while 7 rows remove it.
					if(jsonData3.dataList.size() == PAGESIZE){
						silding1_listview.setOnScrollListener(scorllListener);
					}else{
						silding1_listview.setOnScrollListener(null);
					}
					break;
			}
		}
	};
	
	/**
	 * Builds MaxMonth*2 pages, one per month, where page i shows the current month shifted by i -
	 * MaxMonth. With 18 that gives 36 pages, page 18 being this month, page 0 eighteen months back
	 * and page 35 seventeen ahead. Requires listView from InitTitle.
	 */
	public void initCalendarView(){
		headView = LayoutInflater.from(context).inflate(R.layout.calendar_fragment_headview, null);
		listViews = new ArrayList<View>();
		vp = (ViewPager) headView.findViewById(R.id.vPager);
		Calendar cal;
		for(int i=0;i<MaxMonth*2;i++){
			MyCalendarView myCal = new MyCalendarView(context);
			myCal.setData(null);
			myCal.setOnCellTouchListener(new MyTouchListener());
			cal = Calendar.getInstance();
			MonthDisplayHelper mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
			// Each page gets its own helper, first stepped back MaxMonth months and then forward i
			// months.
			for(int k = 0 ; k<MaxMonth;k ++){
				mHelper.previousMonth();
			}
			for(int j = 0 ; j < i ; j++){
				mHelper.nextMonth();
			}
			myCal.setHelper(mHelper);
			listViews.add(myCal);
		}
		adapter = new MyPagerAdapter(listViews);
		vp.setAdapter(adapter);
		vp.setCurrentItem(MaxMonth);
		// The pager height is 6.6/7 of the screen width, e.g. 1080 px wide gives 1018 px.
		vp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (outMetrics.widthPixels * 6.6f / 7)));
		// The field myCal always tracks the page on screen; the loop variable above only shadows
		// it.
		this.myCal = (MyCalendarView) listViews.get(MaxMonth);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.i("aa", "onPageScrollStateChanged--"+state);
				// vpFlag is true only while the pager is being dragged.
				if(state == ViewPager.SCROLL_STATE_DRAGGING){
					listView.vpFlag = true;
				}else{
					listView.vpFlag = false;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// A new page clears the marked day, widens the range to the whole month and
				// refetches that month.
				Cell.pressday = -1;
				Cell.pressDate = "";
				currentItem = position;
				myCal = (MyCalendarView) listViews.get(position);
				getStartEndTime();
				operate();
			}
			
		});
		listView.addHeaderView(headView);
		listView.setAdapter(null);
	}
	
	/**
	 * Parses a yyyy-MM-dd string, adds one day with Calendar rollover (e.g. -01-31 becomes -02-01)
	 * and returns it in the same format; any parse failure returns null.
	 */
	public String getNext24Hours(String startTimes){
		String dateString = null;
		try{
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(formatter.parse(startTimes));
			calendar.add(calendar.DATE,1);
			Date date = calendar.getTime();
			dateString = formatter.format(date);
		}catch(Exception e){
			
		}
		return dateString;
	}
	
	/**
	 * Any exception, such as a null pullDownView before the views exist, is printed and swallowed.
	 */
	public void closeDialog(){
		try{
			if(progressDialog != null){
				progressDialog.cancel();
			}
			pullDownView.notifyRefreshComplete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Views and fields are set up only when a container is given; otherwise null is returned.
		if(container != null){
			view = inflater.inflate(R.layout.calendar_list, null);
			// InitTitle must run first because it sets listView and title_text, which
			// initCalendarView and getStartEndTime use.
			InitTitle(view);
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			initCalendarView();
			getStartEndTime();
			initSildingEdit(view);
		}
		return view;
	}
	
	/**
	 * Sets the range to the whole month shown by myCal and writes the year and month title both
	 * here and on the hosting activity.
	 */
	public void getStartEndTime(){
		int year = myCal.getYear();
		int month = myCal.getMonth() + 1;
		int day = myCal.getMonthDays();
		String months = "";
		if(month < 10){
			months = "0"+month;
		}else{
			months = month +"";
		}
		// Month numbers are zero-padded, so month 3 gives "-03-01" as the start and the page's day
		// count as the end day.
		startTime = year + "-"+months+"-"+"01";
		endTime = year + "-"+months+"-"+day;
		Log.i("aa", startTime+"~~"+endTime);
		title_text.setText(year +"年"+months+"月");
		// The hosting activity must be a SecondListActivity or this cast throws.
		SecondListActivity activity = (SecondListActivity) getActivity();
		activity.setTitleText(year +"年"+months+"月");
	}
	public void getStartEndTime(int type){
		Date date = new Date();
		int y = date.getYear() + 1900;
		int m = date.getMonth() + 1;
		int d = date.getDate();
		
		int year = myCal.getYear();
		int month = myCal.getMonth() + 1;
		int day = 1;
		// The current month is detected by comparing today's year and month with the shown page;
		// Date.getYear counts from 1900, hence the addition above.
		if((y == year)&&(m == month)){
			day = d;
		}
		String days = "";
		if(day < 10){
			days = "0" + day;
		}else{
			days = day+"";
		}
		String months = "";
		if(month < 10){
			months = "0"+month;
		}else{
			months = month +"";
		}
		
		startTime = year + "-"+months+"-"+days;
		endTime = getNext24Hours(startTime);
		Log.i("aa", startTime+"~~"+endTime);
		title_text.setText(year +"年"+months+"月");
	}
	// months paged on each side of the current month
	int MaxMonth = 18;
	private void InitTitle(View view) {
		title_text = (TextView) view.findViewById(R.id.title_text);
		title_text.setOnClickListener(this);
		add_btn = (ImageButton) view.findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);
		add_view = view.findViewById(R.id.add_view);
		add_view.setOnClickListener(this);
		add_view.setVisibility(View.GONE);
		pullDownView = (PullDownView) view.findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				operate2();
			}
		});
		listView = pullDownView.getListView();
		pullDownView.showFooterView(false);
	}
	
	/**
	 * Field initializers run in textual order, so MaxMonth is already 18 here and the pager starts
	 * on the middle page.
	 */
	public int currentItem = MaxMonth;
	
	/**
	 * Requests user/hasforday for startTime to endTime and reports through handle with 111, 112 or
	 * 113.
	 */
	public void operate(){
		if(!DefaultTools.isAccessNetwork(context)){
			DefaultTools.netErrorToBack(context);
		}
		Log.i("aa", "user/hasforday");
		final SecondListJsonData jsonData = new SecondListJsonData();
		final String url = Constant.URL_PREFIX + "user/hasforday";
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("start_date", startTime);
		map.put("end_date", endTime);
		final ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		showProgressDialog("正在请求数据，请稍候...");
		t = new Thread(new Runnable() {

			@Override
			public void run() {
				int result = LaifuConnective.getServiceHttpData(context, url, map, 
						jsonData, list, false, false,"get");
				Log.i("aa", "result1--"+result);
				// A call whose result is not 1 is tried once more with the last flag set to true;
				// 1 means the request and parse succeeded.
				if(result != 1){
					result = LaifuConnective.getServiceHttpData(context, url, map, 
							jsonData, list, false, true,"get");
				}
				Log.i("aa", "result2--"+result);
				if(result == 1 && list.size() > 0){
					// The parsed object is written from the worker thread into the field that case
					// 111 reads.
					MonthCalendarFragment.this.jsonData = (SecondListJsonData) list.get(0);
					Log.i("aa", "jsonData.result:"+jsonData.result);
					if(jsonData.result == 0){
						Message msg = new Message();
						msg.what = 111;
						handle.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 112;
						msg.obj = jsonData.message;
						handle.sendMessage(msg);
					}
				}else{
					Message msg = new Message();
					msg.what = 113;
					msg.obj = LaifuConnective.getPromptMsg(result);
					handle.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	/**
	 * Requests the events between startTime and endTime and answers with LISTSUCCESS, 112 or 113.
	 */
	public void operate2(){
		if(!DefaultTools.isAccessNetwork(context)){
			DefaultTools.netErrorToBack(context);
		}
		final SecondDataJsonData jsonData2 = new SecondDataJsonData();
		final String url = Constant.URL_PREFIX + "user/events";
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("start_date", startTime);
		map.put("end_date", endTime);
		final ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		showProgressDialog("正在请求数据，请稍候...");
		t = new Thread(new Runnable() {

			@Override
			public void run() {
				int result = LaifuConnective.getServiceHttpData(context, url, map, 
						jsonData2, list, false, false,"get");
				if(result != 1){
					result = LaifuConnective.getServiceHttpData(context, url, map, 
							jsonData2, list, false, true,"get");
				}
				if(result == 1){
					MonthCalendarFragment.this.jsonData2 = (SecondDataJsonData) list.get(0);
					Log.i("aa", "jsonData.result:"+jsonData2.result);
					if(jsonData2.result == 0){
						Message msg = new Message();
						msg.what = LISTSUCCESS;
						handle.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 112;
						msg.obj = jsonData2.message;
						handle.sendMessage(msg);
					}
				}else{
					Message msg = new Message();
					msg.what = 113;
					msg.obj = LaifuConnective.getPromptMsg(result);
					handle.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// The month is refetched each time the fragment resumes.
		getStartEndTime();
		operate();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
		// The drawer never stays open across a pause.
		sd1.close();
		sd1.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化滑动编辑控件
	 * @param view
	 */
	public void initSildingEdit(View view){
		silding1_black = view.findViewById(R.id.silding1_black);
		sliding1_title_view = view.findViewById(R.id.sliding_title_view);
		sliding1_title_left = (Button) view.findViewById(R.id.wdrl_cjxc_left);
		silding1_add_view = view.findViewById(R.id.cjxc_add_view);
		silding1_listview = (ListView) view.findViewById(R.id.sliding1_listview);
		sd1 = (SlidingDrawer) view.findViewById(R.id.sliding_add);
		sd1.setVisibility(View.GONE);
		silding1_black.setOnClickListener(this);
		sliding1_title_left.setOnClickListener(this);
		silding1_add_view.setOnClickListener(this);
		sd1.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener(){

			@Override
			public void onDrawerOpened() {
				// Each opening of the drawer restarts paging from the first page, also after a
				// page load that failed.
				offset = 0;
				isRefresh = false;
				operate3();
			}
			
		});
		sd1.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener(){

			@Override
			public void onDrawerClosed() {
				silding1_black.setVisibility(View.GONE);
				sd1.setVisibility(View.GONE);
			}
			
		});
		// Must exist before MYTIMETABLESUCCESS arrives; it is reused across pages.
		dataList = new ArrayList<TimeTableAttribute>();
	}
	/**
	 * offset is the row index of the next page request and PAGESIZE is its row count.
	 */
	public int offset = 0;
	public int PAGESIZE = 10;
	/**
	 * Requests one page of created timetables using offset and PAGESIZE and answers with
	 * MYTIMETABLESUCCESS, 112 or 113.
	 */
	public void operate3(){
		if(!DefaultTools.isAccessNetwork(context)){
			DefaultTools.netErrorToBack(context);
		}
		final MyCreateTimetableJsonData jsonData3 = new MyCreateTimetableJsonData();
		final String url = Constant.URL_PREFIX + "calendar/created";
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("offset", offset+"");
		map.put("limit", PAGESIZE+"");
		final ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		showProgressDialog("正在请求数据，请稍候...");
		t = new Thread(new Runnable() {

			@Override
			public void run() {
				int result = LaifuConnective.getServiceHttpData(context, url, map, 
						jsonData3, list, false, false,"get");
				if(result != 1){
					result = LaifuConnective.getServiceHttpData(context, url, map, 
							jsonData3, list, false, true,"get");
				}
				if(result == 1){
					MonthCalendarFragment.this.jsonData3 = (MyCreateTimetableJsonData) list.get(0);
					Log.i("aa", "jsonData.result:"+jsonData3.result);
					if(jsonData3.result == 0){
						Message msg = new Message();
						msg.what = MYTIMETABLESUCCESS;
						handle.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 112;
						msg.obj = jsonData3.message;
						handle.sendMessage(msg);
					}
				}else{
					Message msg = new Message();
					msg.what = 113;
					msg.obj = LaifuConnective.getPromptMsg(result);
					handle.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	/**
	 * True while a follow-up page is loading; it keeps the scroll listener from requesting the
	 * same page twice and makes the success case append instead of replace.
	 */
	boolean isRefresh = false;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Tapping the title returns to the whole-month range of the shown page.
			case R.id.title_text:
				Cell.pressday = -1;
				Cell.pressDate = "";
				getStartEndTime();
				operate();
				break;
			case R.id.add_btn:
			case R.id.add_view:
				Log.i("aa", "addview");
				// Opening the drawer is left to the hosting activity.
				SecondListActivity activity = (SecondListActivity) getActivity();
				activity.openSlidingdraw();
				break;
			case R.id.silding1_black:
				sd1.close();
				sd1.setVisibility(View.GONE);
				break;
			case R.id.cjxc_add_view:
				// Request code 101 identifies the result from the create screen; the drawer is
				// closed first.
				Intent intent = new Intent(context, CreatTimeTableActivity.class);
				startActivityForResult(intent, 101);
				sd1.close();
				sd1.setVisibility(View.GONE);
				break;
		}
	}
	
	AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i("aa","firstVisibleItem"+firstVisibleItem+"visibleItemCount"+visibleItemCount+"totalItemCount"+totalItemCount);
			// Fires when the last row is visible; offset then moves by one page, e.g. 0 to 10,
			// before the next page is requested.
			if (firstVisibleItem + visibleItemCount == totalItemCount && !isRefresh){
				isRefresh = true;
				listView.setOnScrollListener(null);
				offset += PAGESIZE;
				operate3();
			}
		}
	};
	/**
	 * Turns a tapped cell into a one-day range and fetches that day's events.
	 */
	class MyTouchListener implements MyCalendarView.OnCellTouchListener {
		@Override
		public void onTouch(Cell cell, MyCalendarView view) {
			int monthType = cell.getMonthType();
			int year = view.getYear();
			int month = view.getMonth() + 1;
			int day = cell.getDayOfMonth();
			switch (monthType) {
			// Cells from a neighbouring month wrap the year, so a previous-month cell on a January
			// page gives month 12 of the prior year.
			case 1:// 如果是前一个月的日子
				if (month == 1) {
					year--;
					month = 12;
				} else {
					month--;
				}
				break;
			case 3:// 如果是下一个月的日子
				if (month == 12) {
					year++;
					month = 1;
				} else {
					month++;
				}
				break;
			default:
				break;
			}
			// Month and day are zero-padded so the string parses as yyyy-MM-dd in getNext24Hours.
			String months = month+"";
			if(month < 10){
				months = "0" + months;
			}
			String days = day+"";
			if(cell.getDayOfMonth() < 10){
				days = "0" + days;
			}
			startTime = year+"-"+months+"-"+days;
			endTime = getNext24Hours(startTime);
			
			operate2();
		}
		@Override
		public void onTouchError(Cell cell, MyCalendarView view) {
			// Shows a short toast when the calendar reports a touch error for the cell.
			Toast.makeText(context, "暂无活动", Toast.LENGTH_SHORT).show();
		}
	}
}
