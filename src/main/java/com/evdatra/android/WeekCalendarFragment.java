/*
 * Shows a one-week calendar strip in a ViewPager as the header of a pull-down list of events for a
 * selected day. Opening builds the pages, sets startTime and endTime to the current week and calls
 * operate. Its worker thread fetches data for that range and posts a code to handle. Code 111
 * gives the data to the week view, selects a day and calls operate2, which fetches that day's
 * events and posts LISTSUCCESS to fill the list. Paging to another week repeats that chain; a cell
 * touch, a pull-down refresh or a later resume runs only operate2. startTime, endTime, jsonData
 * and jsonData2 are shared between the threads and the handler, and the selected day lives in
 * CellWeek's static pressday and pressDate.
 */
package com.evdatra.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.CalendarListAdapter;
import com.evdatra.android.adapter.MyPagerAdapter;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.SecondDataJsonData;
import com.evdatra.android.parser.SecondListJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.CellWeek;
import com.evdatra.android.view.MyCalendarWeekView;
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

public class WeekCalendarFragment extends MyFragment implements android.view.View.OnClickListener {
    TextView title_text;

    ViewPager vp;
    Activity context;
    View headView;
    MyCalendarWeekView myCal;
    ArrayList<View> listViews;
    MyPagerAdapter adapter;
    public MyListView listView;
    public PullDownView pullDownView;

    //添加日程按鈕
    View add_view;
    ImageButton add_btn;
    HashMap<String, String> map;
    String url, startTime, endTime;
    ArrayList<DefaultJSONData> list;

    SimpleDateFormat formatter;
    /**
     * Latest parsed responses, written by the worker threads and read by handle after the matching
     * message arrives.
     */
    SecondListJsonData jsonData;
    SecondDataJsonData jsonData2;
    /**
     * Holds only the most recently started worker thread; each call to operate or operate2
     * replaces it.
     */
    Thread t;

    private Fragment mfragment;

    /**
     * Sent by operate2 on success. operate uses 111 for success, and both use 112 for a server
     * message and 113 for a request failure.
     */
    public static final int LISTSUCCESS = 114;
    public static final int MYTIMETABLESUCCESS = 115;

    /**
     * Worker threads post here, so all view updates run on the Looper of the thread that created
     * the fragment. Every message first closes the progress dialog and ends the pull refresh.
     */
    Handler handle = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            closeDialog();

            switch (msg.what) {
                case 111:
                    myCal.setData(jsonData.dataList,true);
                    getStartEndTime(2);
                    Calendar calendar = new GregorianCalendar();
                    try {
                        // startTime was just set by getStartEndTime(2): to today on first open,
                        // otherwise to the page's first day. Its day of month, e.g. 7 for the 7th,
                        // becomes the pressed cell.
                        calendar.setTime(formatter.parse(startTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    //设置选中日期
                    CellWeek.pressday = calendar.getTime().getDate();
                    CellWeek.pressDate = startTime;
                    myCal.invalidate();
                    setTitleText();
                    // Once the week's data is shown, the list is loaded for the selected day.
                    operate2();
                    break;
                case 112:
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 113:
                    alertDialog("来福提示", (String) msg.obj);
                    break;
                case LISTSUCCESS:
                    // Skips the update when the reply arrives after the fragment has been detached
                    // from its activity.
                    if(mfragment.isAdded()) {
                        CalendarListAdapter listAdapter = new CalendarListAdapter(context,jsonData2.dataList);
                        listAdapter.setFlag(true);
                        listView.setAdapter(listAdapter);
                        pullDownView.setPullDownViewOnItemClickListener(new PullDownViewItemOnClickListeren());
                    }
                    break;
                default:
                    break;
            }

        }

    };

    class PullDownViewItemOnClickListeren implements PullDownView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context,EventDetailActivity.class);
                // The calendar header occupies row 0, so data row i sits at list position i + 1,
                // hence position - 1.
                intent.putExtra("id", jsonData2.dataList.get(position-1).id);
                startActivityForResult(intent, 100);
        }
    }
    class MyTouchListener implements MyCalendarWeekView.OnCellTouchListener {

        @Override
        public void onTouch(CellWeek cell,MyCalendarWeekView view) {
            // The title comes from CellWeek.pressDate, not from startTime, so it can be set before
            // startTime changes. operate2 sends startTime as both dates, so the endTime computed
            // here, one day later, is not part of that request.
            setTitleText ();
            startTime = cell.getDate();
            endTime = getNext24Hours(startTime);
            operate2();
        }

        @Override
        public void onTouchError(CellWeek cell, MyCalendarWeekView view) {
            Toast.makeText(context,"暂无活动", Toast.LENGTH_SHORT).show();
        }
    }
    /**初始化日历Pager*/
    int MaxWeek = 100;
    /**
     * Index preWeek - 1, which is 9, is the current week's page. The 100 pages run from 9 weeks
     * before it to 90 weeks after it.
     */
    int preWeek = 10;
    /**
     * Index of the selected page, updated in onPageSelected.
     */
    public int currentItem =0;
    public void initCalendarView(){
        headView = LayoutInflater.from(context).inflate(R.layout.calendar_fragment_headview, null);
        listViews =new ArrayList<View>();
        //2 设置viewpager的高度与控件对应
        vp =(ViewPager)headView.findViewById(R.id.vPager);
        Calendar cal1 = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        // Date.getDay returns 0 for Sunday, so subtracting it moves cal to this week's Sunday,
        // e.g. back 3 days from a Wednesday.
        int day=cal.getTime().getDay();
        cal.add(Calendar.DAY_OF_YEAR, 0-day);
        // A week is subtracted only for i > 0, so 9 steps leave cal on the Sunday 9 weeks back.
        for (int i = 0; i < preWeek; i++) {

            if(i>0)
            {
                cal.add(Calendar.DATE, -7);
            }

        }

        for(int i =0;i < MaxWeek;i++){
            MyCalendarWeekView myCal = new MyCalendarWeekView(context);
            myCal.setData(null);
            myCal.setOnCellTouchListener(new MyTouchListener());
            // Built from the current year and month for every page, not from the page's own week.
            MonthDisplayHelper mHelper = new MonthDisplayHelper(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH));
            if(i>0)
            {
                // Each page after the first starts 7 days after the previous one, so page 9 starts
                // on this week's Sunday.
                cal.add(Calendar.DATE, 7);
            }
            myCal.setStartTime(formatter.format(cal.getTime()));
            myCal.setHelper(mHelper);

            listViews.add(myCal);
        }
        adapter =new MyPagerAdapter(listViews);
        vp.setAdapter(adapter);
        // The item is set before the page listener is installed, so onPageSelected does not run
        // for it; onCreateView loads this week directly.
        vp.setCurrentItem(preWeek -1);
        // Makes a single row of seven cells, each as tall as it is wide, e.g. 1080 px / 7 gives
        // 154 px after the int cast.
        vp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (outMetrics.widthPixels / 7F)));
        // myCal must point at the visible page, because both getStartEndTime methods read its
        // start time.
        myCal = (MyCalendarWeekView) listViews.get(preWeek -1);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.i("aa", "onpageselect");
                // Clears the previous week's selection; code 111 selects a day on the new page
                // once its data arrives.
                CellWeek.pressday = -1;
                CellWeek.pressDate = "";
                currentItem =position;
                myCal = (MyCalendarWeekView) listViews.get(position);
                // Sets the seven-day range for the new week before operate sends it.
                getStartEndTime();
                operate();
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("aa","onPageScrollStateChanged--"+state);
                // vpFlag is true only while the pager is being dragged, and false for the settling
                // and idle states.
                if(state==ViewPager.SCROLL_STATE_DRAGGING)
                {
                    WeekCalendarFragment.this.listView.vpFlag=true;
                }
                else
                {
                    WeekCalendarFragment.this.listView.vpFlag=false;
                }
            }
        });
        // The header is added before any adapter is set, which ListView requires on older Android
        // versions.
        listView.addHeaderView(headView);
        listView.setAdapter(null);
    }


    /**
     * Sets the host activity's title to the year and month of pressDate, only while this fragment
     * is visible. A host activity of another type also ends in the catch.
     */
    public void setTitleText (){

        try {
            if(isVisible()) {
                // Needs pressDate as "yyyy-MM-dd"; an empty or malformed value ends in the catch.
                String dateParts[] = CellWeek.pressDate.split("-");
                SecondListActivity activity = (SecondListActivity) getActivity();
                activity.setTitleText(dateParts[0] + "年" + dateParts[1] + "月");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    //获取下一天
    public String getNext24Hours (String startTimes){
        String time = null;
        try {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(formatter.parse(startTimes));
            calendar.add(Calendar.DATE, 1);
            java.util.Date date = calendar.getTime();
            time=formatter.format(date);
        }catch (Exception e)
        {

        }
        return time;
    }

    /**
     * Called first for every handler message; any exception is only printed.
     */
    public void closeDialog(){
		try {
			if(progressDialog != null)
				progressDialog.cancel();
			pullDownView.notifyRefreshComplete();
		}catch (Exception e){
			e.printStackTrace();
		}
    }
    /**
     * Builds the view only when there is a container, and returns null otherwise. InitTitle runs
     * first because initCalendarView adds its header to the list that InitTitle finds. formatter
     * must exist before the pages get their start dates. isFirstOpen set to true makes the first
     * code 111 select today.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        if (container != null) {
            view = inflater.inflate(R.layout.calendar_list, null);
            isFirstOpen=true;
            InitTitle(view);

            formatter = new SimpleDateFormat("yyyy-MM-dd");

            initCalendarView();//初始化日历
            getStartEndTime();
            SecondListActivity activity = (SecondListActivity) getActivity();
            activity.getYearAndMonth();
            operate();
        }
        return view;
    }
    /**
     * Range of the current page: startTime is its first day and endTime is six days later, seven
     * days inclusive, e.g. a week starting on the 1st ends on the 7th.
     */
    public void getStartEndTime() {
        Calendar c = Calendar.getInstance();
        java.util.Date date = null;
        String time=myCal.getStartTime();
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        startTime = time;
        cal .add(Calendar.DAY_OF_YEAR, 6);
        c=cal;
        endTime = formatter.format(c.getTime());
    }
    /**
     * Lets only the first getStartEndTime(int) call after onCreateView select today.
     */
    boolean isFirstOpen = true;
    /**
     * Turns false at the first operate2 call that finds a network, which enables the reload in
     * onResume.
     */
    boolean isFirst = true;
    /**
     * Selects one day: today on first open, otherwise the page's first day. endTime is one day
     * later, and the title shows the year and a zero-padded month, e.g. month 3 as "03".
     */
    public void getStartEndTime(int type) {
        Calendar c = Calendar.getInstance();
        String time;
        if(isFirstOpen) {
            time = formatter.format(c.getTime());
            isFirstOpen = false;
        }
        else
        {
            time = myCal.getStartTime();
        }
        java.util.Date date=null;
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Date counts years from 1900 and months from 0, hence the +1900 and +1.
        int y=date.getYear()+1900;
        int m=date.getMonth()+1;
        String mm = m+"";
        if(m<10)
            mm = "0"+m;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        startTime = time;
        cal.add(Calendar.DATE, 1);
        c=cal;
        endTime = formatter.format(c.getTime());
        Log.i("aa", startTime+"~22~"+endTime);
        title_text.setText(y+"年"+mm+"月");
    }

    /**
     * 初始化控件
     */
    private void InitTitle(View view) {
        // add_view starts hidden but shares onClick with add_btn. A pull refresh reloads only the
        // day's event list, not the week data.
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
        pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                operate2();
            }
        });
        listView = pullDownView.getListView();
        pullDownView.showFooterView(false);
    }

    /**
     * Requests the range from startTime to endTime, and the result reaches the week view through
     * code 111. The progress dialog shown here is closed by whichever message handle receives.
     */
    public void operate() {
        if (!DefaultTools.isAccessNetwork(context)) {
            DefaultTools.netErrorToBack(context);
        }

        Log.i("aa", "user/hasforday");
        final SecondListJsonData jsonData = new SecondListJsonData();
        final String url = Constant.URL_PREFIX + "user/hasforday2";
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("start_date",startTime);
        map.put("end_date",endTime);
        final ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
        showProgressDialog("正在请求数据，请稍候...");
        t = new Thread(new Runnable() {
            public void run() {
                int result = LaifuConnective.getServiceHttpData(context, url, map, jsonData, list, false, false, "get");
                Log.i("aa", "result1--" + result);
                // A failed first attempt is repeated with the SD-card cache flag set to true.
                if (result != 1) {
                    result = LaifuConnective.getServiceHttpData(context, url, map, jsonData, list, false, true, "get");//请求失败再使用缓存重新请求
                }
                Log.i("aa", "result2--" + result);
                if (result == 1)// 请求链接成功
                {
                    // Stored in the field so handle can read it when code 111 arrives.
                    WeekCalendarFragment.this.jsonData = (SecondListJsonData) list.get(0);
                    Log.i("aa", "jsonData.result:" + jsonData.result);
                    if (jsonData.result == 0)// 返回数据无错误
                    {
                        Message msg = new Message();
                        msg.what = 111;
                        handle.sendMessage(msg);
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

    /**
     * Loads events for the single day in startTime, sent as both start_date and end_date. Nothing
     * is requested when there is no network.
     */
    public void operate2() {
        if (!DefaultTools.isAccessNetwork(context)) {
            DefaultTools.netErrorToBack(context);
        }else {
            isFirst=false;
            final SecondDataJsonData jsonData2 = new SecondDataJsonData();
            final String url = Constant.URL_PREFIX + "user/events2";
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("start_date", startTime);
            map.put("end_date", startTime);
            final ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
            t = new Thread(new Runnable() {
                public void run() {
                    int result = LaifuConnective.getServiceHttpData(context, url, map, jsonData2, list, false, false, "get");
                    if (result != 1) {
                        result = LaifuConnective.getServiceHttpData(context, url, map, jsonData2, list, false, true, "get");//请求失败再使用缓存重新请求
                    }
                    if (result == 1)// 请求链接成功
                    {
                        WeekCalendarFragment.this.jsonData2 = (SecondDataJsonData) list.get(0);
                        Log.i("aa", "jsonData.result:" + jsonData2.result);
                        if (jsonData2.result == 0)// 返回数据无错误
                        {
                            Message msg = new Message();
                            msg.what = LISTSUCCESS;
                            handle.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 112;
                            msg.obj = jsonData2.message;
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
     * Keeps the activity as context, and keeps this fragment for the isAdded check in handle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        mfragment = this;
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        // After opening, the first operate2 runs from code 111; later resumes reload the day's
        // events here.
        if(!isFirst)
            operate2();

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    /**
     * Both the button and add_view open the host activity's sliding drawer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
            case R.id.add_view:
            {
                Log.i("aa","addview");
                SecondListActivity activity = (SecondListActivity) getActivity();
                activity.openSlidingdraw();
                break;
            }
        }
    }
}
