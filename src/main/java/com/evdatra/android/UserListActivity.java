/*
 * Shows a paged list of accounts for the "id" and "title" extras of the launching intent. Each
 * onResume and each pull-down refresh set offset to 0 and run GetMyDataTask, which builds the
 * query on the UI thread, fetches and parses in the background, and hands one of three result
 * codes to onPostExecute. The isRefresh flag decides whether setListView replaces the rows or
 * appends a page to them. The scroll listener is attached only after a full page of PAGESIZE rows.
 * Reaching the bottom sets isRefresh, advances offset and detaches the listener until the next
 * page arrives.
 */
package com.evdatra.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.MyAddEventListAdapter;
import com.evdatra.android.entity.AddAccountEventEntity;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyAddEventListJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListActivity extends LiveBaseActivity {

    public PullDownView pullDownView ;
    public ListView listView;
    /**
     * Context for the task's HTTP calls, the token lookup, toasts and the adapter; it is set in
     * onCreate before super.onCreate runs.
     */
    Context mActivity;
    /**
     * Rows of the most recent page, written by doInBackground and read afterwards in onPostExecute
     * on the UI thread.
     */
    ArrayList<AddAccountEventEntity> accountEntityList;
    /**
     * Rows owned by the adapter: a first page replaces its content, and each next page is appended
     * to it.
     */
    ArrayList<AddAccountEventEntity> accountEntityListAdapter;
    MyAddEventListAdapter mAdapter ;
    /**
     * Start row sent as "offset": 0 for the first page, then 20, 40 and so on as pages are
     * appended.
     */
    private int offset =0;
    private int PAGESIZE = 20;
    /**
     * True only while a next page is loading, so that its rows are appended instead of replacing
     * the list.
     */
    boolean isRefresh = false;
    TextView title;
    String Id,titleString;

    @Override
    public void initPages() {
        // Expects both "title" and "id" as string extras on the launching intent.
        titleString = getIntent().getExtras().getString("title");
        Id= getIntent().getExtras().getString("id");
        accountEntityListAdapter = new ArrayList<AddAccountEventEntity>();
        initTitle();
        initListView();
    }
    public void initTitle() {
        title = (TextView) findViewById(R.id.title);
        title.setText(titleString);
        title.setBackgroundDrawable(null);
    }
    public void initListView()
    {
        pullDownView = (PullDownView) findViewById(R.id.feeds);
        pullDownView.init();
        pullDownView.setFooterView(R.layout.footer_item);
        pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
            public void onRefresh() {

                // Offset goes back to 0 while isRefresh stays false, so the result replaces the
                // rows.
                offset = 0;
                new GetMyDataTask().execute();
            }
        });
        listView = pullDownView.getListView();
        pullDownView.showFooterView(false);
    }

    /**
     * A first page builds a new adapter over the cleared list. A next page appends to the same
     * list and notifies the existing adapter, so it relies on mAdapter from an earlier first page.
     */
    public void setListView(){
        if(!isRefresh)
        {
            accountEntityListAdapter.clear();
            accountEntityListAdapter.addAll(accountEntityList);
            mAdapter = new MyAddEventListAdapter(mActivity, accountEntityListAdapter, false);
            listView.setAdapter(mAdapter);
        }
        else
        {
            isRefresh = false;
            accountEntityListAdapter.addAll(accountEntityList);
            mAdapter.notifyDataSetChanged();
        }
        Log.i("aa", "dataList.size()-->" + accountEntityListAdapter.size());
        // Example: a first page of 20 rows attaches the listener. A second page of 7 rows brings
        // the list to 27 and detaches it, which ends paging. A page of exactly 20 keeps paging,
        // and a following empty page falls into the empty branch of onPostExecute.
        if(accountEntityList.size()==PAGESIZE)
        {
            listView.setOnScrollListener(scorllListener);
        }
        else
        {
            listView.setOnScrollListener(null);
        }
    }
    @Override
    public int setModelId() {
        return R.layout.index;
    }

    @Override
    public int setLayoutId() {
        return R.layout.user_list_activity;
    }

    @Override
    protected void onClickListener(int viewId) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity=this;
            super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Every return to the foreground reloads from the first page and replaces the rows shown.
        offset = 0;
        new GetMyDataTask().execute();

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Result codes: 111 when rows are returned, 112 for a server-side error message, and 113 for a
     * failed request, whose prompt text comes from getPromptMsg.
     */
    class GetMyDataTask extends AsyncTask<String, String, Integer> {
        String message = "";
        private String Url = Constant.URL_PREFIX + "category/hotuser";
        private MyAddEventListJsonData userListData = new MyAddEventListJsonData();
        private HashMap<String, String> map;                 //定义请求参数列表
        private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
        /**
         * The first attempt uses neither cache flag; the retry passes true for the SD-card flag.
         */
        private boolean isUseCash = false;
        private boolean isuseSDcash = false;                   //是否使用SD卡缓存
        @Override
        protected Integer doInBackground(String... params) {
            //请求链接返回值，=1链接请求返回正确
            int result = LaifuConnective.getServiceHttpData(mActivity, Url, map, userListData, list, isUseCash, isuseSDcash, "get");
            if (result != 1) {
                result = LaifuConnective.getServiceHttpData(mActivity, Url, map, userListData, list, isUseCash, true, "get");//请求失败再使用缓存重新请求
            }
            Log.i("aa", "result--" + result);
            // On 1, the first element of list is taken as the parsed response.
            if (result == 1) {

                userListData = (MyAddEventListJsonData) list.get(0);
                // A server result of 0 means success; any other value has its message shown as a
                // toast.
                if(userListData.result==0)
                {
                    accountEntityList = userListData.accountEntityList;
                    result=111;
                }
                else
                {
                    message = userListData.message;
                    result = 112;
                }
            } else {
                message = LaifuConnective.getPromptMsg(result);
                result = 113;
            }
            return result;

        }

        /**
         * Runs on the UI thread at execute time, so the request carries the offset of that moment,
         * e.g. offset=20 and limit=20 after the first scroll to the bottom.
         */
        @Override
        protected void onPreExecute() {
            showProgressDialog();
            map = new HashMap<String, String>();
            String[] laifuToken = AccessTokenKeeper.getLaifuToken(mActivity);
            // The token is the second element of the stored array and is sent only when an array
            // exists.
            if (laifuToken != null) {
                map.put("token", laifuToken[1]);                       //设置token参数
            }
            map.put("offset", offset + "");
            map.put("limit", PAGESIZE + "");
            map.put("id", Id + "");
        }

        protected void onPostExecute(Integer flag) {
            cancelProgressDialog();
            pullDownView.notifyRefreshComplete();
            switch (flag) {
                case 111:
                    // An empty or missing first page clears the adapter; an empty next page keeps
                    // the rows shown.
                    if(accountEntityList==null||accountEntityList.size()<1)
                    {
                        if (!isRefresh) listView.setAdapter(null);
                        isRefresh = false;
                    } else {
                        setListView();
                    }
                    break;
                case 112:
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    break;
                case 113:
                    alertDialog("来福提示", message);
                    break;

            }
            // a failed next page ends its load too, so the next first page replaces the rows
            isRefresh = false;
        }
    }

    private AbsListView.OnScrollListener scorllListener =new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Log.i("aa", "firstVisibleItem" + firstVisibleItem + "visibleItemCount" + visibleItemCount + "totalItemCount" + totalItemCount);
            // The bottom is reached when the last visible position equals the item count, e.g.
            // first 12 + visible 8 = total 20. The isRefresh check stops a second load while one
            // is pending.
            if ((firstVisibleItem + visibleItemCount == totalItemCount)&&!isRefresh) {
                isRefresh=true;
                // Detaching stops further onScroll calls from starting more tasks; setListView
                // attaches the listener again only if the new page is full.
                listView.setOnScrollListener(null);
                offset += PAGESIZE;
                new GetMyDataTask().execute();
            }
        }
    };
}
