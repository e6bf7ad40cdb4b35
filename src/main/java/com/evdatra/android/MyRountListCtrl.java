/*
 * Loads the entries from the user/calendars endpoint twenty at a time into a pull-down list.
 * operate sends the request on a new thread, and its reply, tagged with its offset, reaches
 * handle. handle replaces or appends rows through TransForDataListToAdapterList and turns paging
 * on or off. Entries in the news group get a header row copied from the first of them; its index,
 * newsPosition, is shared by the row builder, the adapter and the click handler. Tapping a
 * non-news row opens XingchengdanListActivity, and tapping a news row opens RibaoListActivity.
 */
package com.evdatra.android;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evdatra.android.adapter.MyRountListAdapter;
import com.evdatra.android.adapter.RibaoListAdapter;
import com.evdatra.android.entity.laifuRountlistEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyRountListJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRountListCtrl {
	String url ;
	String pageSize = "20";
	int offset = 0;
	ListView listView ;
	HashMap<String,String> map ;
	RibaoListAdapter laifuAdapter;
	MyRountListAdapter adapter;
	ThirdActivity mParent;
	RelativeLayout mRel;
	PullDownView pullDownView;
	/**
	 * True while a next-page request is in flight; the scroll listener starts no other request
	 * until the handler clears it.
	 */
	boolean isRefresh = false;
	/**
	 * Replaced by every operate call; each request thread keeps its own references to the values
	 * current when it started.
	 */
	ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
	MyRountListJsonData jsonData = new MyRountListJsonData();
	Thread t;
	public static final int SUCCESS = 111;
	public static final int FAILED = 112;
	public static final int ERROR = 113;
	public static final int PAGESIZE = 20;
	String TAG = "MyRountListCtrl";
	/**
	 * Adapter row index of the header copy of the first news entry. The value is -1 while the
	 * rows hold no news entries.
	 */
	int newsPosition = -1;
	/**
	 * One map per row with the keys entity, leftimg, title, text1 and text4. The first news
	 * entry's map is stored twice, so the row count can exceed the entity count by one.
	 */
	List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();

	AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            Log.i("aa","firstVisibleItem"+firstVisibleItem+"visibleItemCount"
                    +visibleItemCount+"totalItemCount"+totalItemCount);
            // Fires once the last item is visible, for example firstVisibleItem 12,
            // visibleItemCount 8 and totalItemCount 20. The listener removes itself and offset
            // steps from 0 to 20 before operate reads it.
            if ((firstVisibleItem + visibleItemCount == totalItemCount)   
            		&& !isRefresh){
                isRefresh =  true;
                listView.setOnScrollListener(null);
                offset += PAGESIZE;
                operate();
            }
        }
    };
	/**
	 * Delivers on the looper of the thread that constructed this controller, so rows and views
	 * change only there.
	 */
	Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 is the reply's offset: one for another offset than the current one was
			// overtaken by a pull-to-refresh and is dropped.
			if(msg.arg1 != offset)
				return;
			pullDownView.notifyRefreshComplete();
			switch(msg.what){
			case SUCCESS:
				jsonData = (MyRountListJsonData) msg.obj;
				// offset 0 (first load, pull-to-refresh) replaces the rows, a next page appends
				if(msg.arg1 == 0){
					adapterlist.clear();
					TransForDataListToAdapterList(jsonData.entityList);
					adapter.notifyDataSetChanged();
				}else{
					isRefresh = false;
					TransForDataListToAdapterList(jsonData.entityList);
					adapter.notifyDataSetChanged();
				}
				
				Log.i("aa","dataList.size()-->"+jsonData.entityList.size());
				// Compares the entity count, not the row count, with PAGESIZE, so the extra header
				// row does not affect the full-page test.
				if(jsonData.entityList.size() == PAGESIZE){
					listView.setOnScrollListener(scorllListener);
					pullDownView.showFooterView(true);	
				}else{
					listView.setOnScrollListener(null);
					pullDownView.showFooterView(false);	
				}
				
				break;
			case FAILED:
				Toast.makeText(mParent, (String)msg.obj,Toast.LENGTH_SHORT).show();
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);	
				break;
			case ERROR:
				mParent.alertDialog("\u6765\u798f\u63d0\u793a",(String)msg.obj);
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);	
				break;
			}
			// Cleared after every reply that passes the offset check, so the next scroll or
			// refresh can load.
			isRefresh = false;
		}
	};
	/**
	 * Builds the views right away; nothing is requested until InitMyRountList or a pull-to-refresh
	 * calls operate.
	 */
	public MyRountListCtrl(ThirdActivity activity,RelativeLayout rootLayout){
		this.mParent = activity;
		this.mRel = rootLayout;
		initListView();
	}
	
	/**
	 * Wires the pull-down view with id feeds: refresh reloads from offset 0, and the adapter maps
	 * leftimg, title, text1 and text4 onto left_img, title, text1 and text4.
	 */
	public void initListView() {
		pullDownView = (PullDownView)mRel.findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener()
        {
            @Override
            public void onRefresh() 
            {
            	offset = 0;
            	operate();
                // 刷新
            }

        });

		listView = pullDownView.getListView();
		
		pullDownView.showFooterView(false);		
		listView.setDividerHeight(0);
		
		adapter = new MyRountListAdapter(
				mParent, adapterlist, R.layout.my_rount_list_adapter, 
				new String[] {"leftimg", "title" , "text1", "text4" }, 
				new int[] { R.id.left_img, R.id.title , R.id.text1, R.id.text4});
		listView.setAdapter(adapter);
		pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The first news entry is listed twice (section header), so news rows are shifted by one
				Log.i(TAG,"setPullDownViewOnItemClickListener position"+position);
				// The header copy opens nothing; in the example rows [cal, cal, news0, news0,
				// news1], position 2 is ignored and position 3 opens news0.
				if(position == newsPosition){
					return;
				}
				// Each row keeps its own entry, whichever page it came with.
				laifuRountlistEntity entity = (laifuRountlistEntity) adapterlist.get(position).get("entity");
				// Rows before newsPosition, or all rows when no news entry exists, open
				// XingchengdanListActivity with the entry's name and cover as the name and avatar
				// extras. Every row after newsPosition is treated as news.
				if(newsPosition == -1 || position < newsPosition){
				Intent intent = new Intent(mParent,XingchengdanListActivity.class);
				intent.putExtra("name", entity.name);
				intent.putExtra("avatar", entity.cover);
				mParent.startActivity(intent);
				}else{
					// A news row needs network; without it, netErrorToBack is called and nothing
					// opens.
					if(!DefaultTools.isAccessNetwork(mParent)){
						DefaultTools.netErrorToBack(mParent);
						return;
					}
					Intent intent = new Intent(mParent,RibaoListActivity.class);
					// RibaoListActivity takes its input through static fields rather than extras,
					// so dataList is emptied and titleName and id are set before startActivity.
					RibaoListActivity.dataList = new ArrayList<>();
					RibaoListActivity.titleName = entity.name;
					RibaoListActivity.id = entity.id;
					mParent.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Appends rows and does not clear them; the handler clears them for a fresh load. newsPosition
	 * is a row index over all pages, and only the first news entry of all gets the header. For
	 * example, entries [cal, cal, news, news] give rows [cal, cal, news0, news0, news1], with
	 * newsPosition 2.
	 */
	private void TransForDataListToAdapterList(
			ArrayList<laifuRountlistEntity> entityList) {
		// An empty list means a fresh load, so any header index from earlier rows is forgotten.
		if(adapterlist.isEmpty())
			newsPosition = -1;
		// added is true when an earlier page already inserted the header, so later news entries
		// are each added once.
		boolean added = newsPosition != -1;
		for (int i = 0; i < entityList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("entity", entityList.get(i));
			map.put("leftimg", entityList.get(i).cover);
			map.put("title", entityList.get(i).name);
			
			if(entityList.get(i).group.equals("news")){
				if(newsPosition == -1){
					// Recorded before the map is added, so it is the index the header copy will
					// take.
					newsPosition = adapterlist.size();
				}
				map.put("text4", entityList.get(i).last_update);
				map.put("text1", entityList.get(i).title);
			}else{
				// Non-news rows show create_time and an empty text1, and they also carry members
				// and event_count.
				map.put("text4", entityList.get(i).create_time);
				map.put("text1", "");
				map.put("members", entityList.get(i).members);
				map.put("event_count", entityList.get(i).event_count);
			}
			// Adds the first news entry's map once as the header, and the line below adds it again
			// as its own row; both rows hold the same map object.
			if(newsPosition != -1 && !added){
				adapterlist.add(map);
				added = true;
			}
			adapterlist.add(map);
		}
		// The adapter is given the header index after every batch, including -1 while no news
		// entry has arrived.
		adapter.setNewPositon(newsPosition);
	}

	/**
	 * Rebuilds the URL and the parameters on each call: the token if available, offset, and a
	 * limit of "20" that must match PAGESIZE for the full-page test to work.
	 */
	public void operate(){
		if(!DefaultTools.isAccessNetwork(mParent)){
			DefaultTools.netErrorToBack(mParent);
		}
		
		jsonData = new MyRountListJsonData();
		url = Constant.URL_PREFIX+"user/calendars";
		
		map = new HashMap<String, String>();
		
		String[] laifuToken = AccessTokenKeeper.getLaifuToken(mParent);
		if(laifuToken != null){
			map.clear();
			map.put("token", laifuToken[1]);
		}
		
		map.put("offset", offset+"");
		map.put("limit", "20");
		
		list = new ArrayList<DefaultJSONData>();
		t = new Thread(new Runnable(){
			// this request's own values: a newer operate() replaces the fields, not these
			HashMap<String,String> map = MyRountListCtrl.this.map;
			ArrayList<DefaultJSONData> list = MyRountListCtrl.this.list;
			MyRountListJsonData jsonData = MyRountListCtrl.this.jsonData;
			int offset = MyRountListCtrl.this.offset;
			@Override
			public void run() {
				// A result other than 1 is retried once with the last boolean argument set to
				// true; only result 1 with a parsed object counts as a reply.
				int result = LaifuConnective.getServiceHttpData(mParent,url, map, jsonData, list, false,false, "get" );
				if(result != 1){
					result = LaifuConnective.getServiceHttpData(mParent,url, map, jsonData, list, false,true, "get");
				}
				Log.i("aa","result-->"+result);
				if(result == 1 && list.size() > 0 ){
					jsonData = (MyRountListJsonData) list.get(0);
					Log.i("aa","jsonData.result:"+jsonData.result);
					// A body result of 0 goes out as SUCCESS with this request's offset; any other
					// value sends the body's message as FAILED.
					if(jsonData.result == 0){
						handle.sendMessage(handle.obtainMessage(SUCCESS, offset, 0, jsonData));
					}else{
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = offset;
						msg.obj = jsonData.message;
						handle.sendMessage(msg);
					}
				}else{
					// A failed call or an empty parse sends the prompt for the result code, which
					// the handler shows in a dialog.
					Message msg = new Message();
					msg.what = ERROR;
					msg.arg1 = offset;
					msg.obj = LaifuConnective.getPromptMsg(result);
    				handle.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	/**
	 * Loads from the current offset, which is 0 on first use.
	 */
	void InitMyRountList() {
		this.operate();
	}
}
