/*
 * Shows a list of users fetched from the endpoint given to the constructor, loading twenty entries
 * per request. InitMyFansOrAttationList stores the user id and calls operate, which sends the
 * request on a new thread. That thread posts one SUCCESS, FAILED or ERROR message to handle,
 * tagged with its offset, and handle then fills adapterlist and turns paging on or off.
 * Pull-to-refresh resets offset to 0, and reaching the last row adds PAGESIZE to it; both then
 * call operate. Tapping a row closes the current screen and opens ThirdActivity for that user.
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

import com.evdatra.android.adapter.MyFansOrAttationListAdapter;
import com.evdatra.android.adapter.MyRountListAdapter;
import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyFansOrAttationJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements MyRountListAdapter.CallBacks with an empty onViewClicked, so clicks on views inside a
 * row trigger nothing here.
 */
public class MyFansOrAttationListCtrl implements MyRountListAdapter.CallBacks{
	String url ;
	/**
	 * Sent as the limit parameter. It must stay equal to PAGESIZE, because the handler treats a
	 * reply of exactly PAGESIZE entries as a full page and the scroll listener steps offset by
	 * PAGESIZE.
	 */
	String pageSize = "20";
	/**
	 * Row offset of the page being requested: 0 for the first load or a refresh, then 20, 40 and
	 * so on as the list reaches its end.
	 */
	int offset = 0;
	private ThirdActivity mParent;
	private RelativeLayout mRel;
	public PullDownView pullDownView;
	public ListView listView;
	/**
	 * True while a next-page request is in flight; the scroll listener starts no other request
	 * until the handler clears it.
	 */
	boolean isRefresh = false;
	HashMap<String,String> map ;
	private MyFansOrAttationListAdapter mAdapter;
	public String TAG = "MyFansListCtrl";
	/**
	 * Rows bound to the adapter, one map per user with the keys img, name, signature, addicon and
	 * user. The adapter holds this same list, so it is changed in place and never replaced.
	 */
	List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();
	
	ArrayList<DefaultJSONData> list ;
	MyFansOrAttationJsonData jsonData;
	Thread t;

	public static final int SUCCESS = 111;
	public static final int FAILED = 112;
	public static final int ERROR = 113;
	boolean isRoundImg;
	/**
	 * The full request URL is Constant.URL_PREFIX followed by mUrl. initView runs last because it
	 * reads mRel and passes isRoundImg to the adapter. No request is sent until
	 * InitMyFansOrAttationList or a pull-to-refresh calls operate.
	 */
	public MyFansOrAttationListCtrl(ThirdActivity activity,RelativeLayout rootLayout,String mUrl,boolean roundimg){
		this.mParent = activity;
		this.mRel = rootLayout;
		this.url = Constant.URL_PREFIX+mUrl;
		this.isRoundImg = roundimg;
		initView();
	}
	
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
            // visibleItemCount 8 and totalItemCount 20, since 12 + 8 = 20; offset then goes from 0
            // to 20. The listener removes itself first, so scroll events during the request cannot
            // add PAGESIZE again.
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
	 * A Handler built with no arguments delivers on the looper of the thread that constructed this
	 * controller, so views and adapterlist are touched only there, while operate's thread only
	 * sends messages.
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
				jsonData = (MyFansOrAttationJsonData) msg.obj;
				// Offset 0 means a first load or pull-to-refresh, so rows are replaced. Any
				// other offset means a next page, so rows are appended.
				if(msg.arg1 == 0){
					adapterlist.clear();
					TransForDataListToAdapterList(jsonData.entityList);
					mAdapter.notifyDataSetChanged();
				}else{
					isRefresh = false;
					TransForDataListToAdapterList(jsonData.entityList);
					mAdapter.notifyDataSetChanged();
				}
				
				Log.i("aa","dataList.size()-->"+jsonData.entityList.size());
				// A full page of PAGESIZE entries means more may follow, so the scroll listener
				// and footer come back. A shorter page, for example 7 entries at offset 40, ends
				// paging and hides the footer.
				if(jsonData.entityList.size() == PAGESIZE){
					listView.setOnScrollListener(scorllListener);
					pullDownView.showFooterView(true);	
				}else{
					listView.setOnScrollListener(null);
					pullDownView.showFooterView(false);	
				}
				
				break;
			// FAILED carries the server's message text and ERROR the prompt for the network result
			// code; both stop paging.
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
			// Cleared on every reply that passes the offset check, errors included, so a later
			// scroll or refresh can load again.
			isRefresh = false;
		}
	};
	
	/**
	 * Appends one row per entity; for offset 0 the handler clears adapterlist first. The literal
	 * text "null" in nick or signature is shown as empty, addicon picks one of two drawables by
	 * followedbyme, and the entity itself is stored under user for the click handler.
	 */
	void TransForDataListToAdapterList(ArrayList<UserInfoEntity> list){
		Log.i(TAG,"list.size():"+list.size());
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", list.get(i).avatar_large);
			
			if(list.get(i).nick.equals("null")){
				map.put("name", "");
			}else{
				map.put("name", list.get(i).nick);
			}
			
			if(list.get(i).signature.equals("null")){
				map.put("signature", "");
			}else{
				map.put("signature", list.get(i).signature);
			}
			
			if(list.get(i).followedbyme){
				map.put("addicon", R.drawable.jr_b_btn);
			}else{
				map.put("addicon", R.drawable.gz_btn);
			}
			map.put("user", list.get(i));
			
			adapterlist.add(map);
		}
	}
	
	/**
	 * User id sent with every request; InitMyFansOrAttationList sets it before the first operate.
	 */
	private String id ;
	
	/**
	 * Each call replaces jsonData and the parameter map; the thread keeps its own, and its reply
	 * carries its offset, so the handler drops a reply that a newer request overtook.
	 */
	public void operate(){
		if(!DefaultTools.isAccessNetwork(mParent)){
			DefaultTools.netErrorToBack(mParent);
		}
		
		jsonData = new MyFansOrAttationJsonData();
		map = new HashMap<String, String>();
		
		// When a token array is present, its second element is sent as token; without one, the
		// request carries no token.
		String[] laifuToken = AccessTokenKeeper.getLaifuToken(mParent);
		if(laifuToken != null){
			map.clear();
			map.put("token", laifuToken[1]);
		}
		
		map.put("id", id);
		map.put("offset", offset+"");
		map.put("limit", pageSize);
		
		list = new ArrayList<DefaultJSONData>();
		t = new Thread(new Runnable(){
			// this request's own values: a newer operate() replaces the fields, not these
			HashMap<String,String> map = MyFansOrAttationListCtrl.this.map;
			ArrayList<DefaultJSONData> list = MyFansOrAttationListCtrl.this.list;
			MyFansOrAttationJsonData jsonData = MyFansOrAttationListCtrl.this.jsonData;
			int offset = MyFansOrAttationListCtrl.this.offset;
			@Override
			public void run() {
				// A result other than 1 is retried once with the last boolean argument set to
				// true. Only result 1 with at least one parsed object counts as a reply.
				int result = LaifuConnective.getServiceHttpData(mParent,url, map, jsonData, list, false, false, "get");
				if(result != 1){
					result = LaifuConnective.getServiceHttpData(mParent,url, map, jsonData, list, false, true, "get");
				}
				Log.i("aa","result-->"+result);
				if(result == 1 && list.size() > 0 ){
					// Reassigns the thread's own jsonData to the parsed object; the controller's
					// field is set only later, in the handler.
					jsonData = (MyFansOrAttationJsonData) list.get(0);
					Log.i("aa","jsonData.result:"+jsonData.result);
					
					// A body result of 0 goes out as SUCCESS with offset in arg1; any other value
					// sends the body's message as FAILED.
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
					// A failed call or an empty parse sends ERROR with the text getPromptMsg gives
					// for the result code, which the handler shows in a dialog.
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
	 * Looks up the PullDownView with id feeds inside the root layout; the footer stays hidden
	 * until a full page arrives. The adapter maps the keys img, name, signature and addicon, in
	 * that order, onto the views img, name, signature and add_icon.
	 */
	void initView(){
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
		
		mAdapter = new MyFansOrAttationListAdapter(
				mParent, adapterlist, R.layout.my_fans_list, 
				new String[] { "img", "name", "signature","addicon" }, 
				new int[] { R.id.img, R.id.name,R.id.signature,R.id.add_icon},
				isRoundImg);
		listView.setAdapter(mAdapter);
		pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i(TAG,"pullDownView onItemClick------------>");
				// The current activity is finished before ThirdActivity is started for the tapped
				// user, with type others and both follow flags as extras.
				mParent.finish();
				// Each row keeps its own entry, so rows of earlier pages open their own user.
				UserInfoEntity mUserInfo = (UserInfoEntity) adapterlist.get(position).get("user");
				Intent intent = new Intent(mParent,ThirdActivity.class);
				intent.putExtra("id", mUserInfo.id);
				intent.putExtra("followedbyme", mUserInfo.followedbyme);
				intent.putExtra("followingme", mUserInfo.followingme);
				intent.putExtra("type", "others");
				mParent.startActivity(intent);
			}
		});
	}

	/**
	 * Page size used both for the offset step and for the full-page test.
	 */
	public static final int PAGESIZE = 20;

	/**
	 * Does not reset offset, so it loads offset 0 on first use but continues from the current
	 * offset on any later call.
	 */
	public void InitMyFansOrAttationList(String mId) {
		this.id = mId;
		operate();
	}

	@Override
	public void onViewClicked(int positon, int viewId) {
		
	}
}
