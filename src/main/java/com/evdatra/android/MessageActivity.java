/*
 * Shows the user's messages as a paged pull-down list loaded from the server's message/list
 * endpoint, and marks single messages read through message/read. initPages sets up the list,
 * registers a receiver for new-message broadcasts and starts the first load. A pull refresh, the
 * receiver and scrolling to the list end all start getMessageListTask. That task shares offset,
 * pageSize, isRefresh and messagelist with the activity, and its results are turned into
 * adapterlist row maps. Clicking an unread row posts a read mark first and opens its target once
 * the server accepts it, while read rows open straight away.
 */
package com.evdatra.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.MyFansOrAttationListAdapter;
import com.evdatra.android.entity.MessageEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MessageJsonData;
import com.evdatra.android.parser.SimpleJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends LiveBaseActivity {
	Context context;
	public ListView listView;
	public PullDownView pullDownView;
	TextView titleText;
	/**
	 * Sent as the request limit and added to offset for each next page. onPostExecute compares the
	 * page size with a literal 10, so changing pageSize alone changes when the footer and scroll
	 * loading appear.
	 */
	int pageSize = 10;
	int offset = 0;
	ArrayList<MessageEntity> messagelist;
	MyFansOrAttationListAdapter mAdapter;
	String TAG = "MessageActivity";
	List<Map<String,Object>> adapterlist = new ArrayList<Map<String,Object>>();
	/**
	 * True means the next successful load is a following page to append rather than a replacement,
	 * and it also keeps onScroll from starting a second load while one is in flight.
	 */
	boolean isRefresh = false;
	String link = "http://www.app.example/static/help/index.html";
	/**
	 * Reloads from the first page when the unread-message broadcast arrives. isRefresh is left
	 * untouched, so the result replaces the list.
	 */
	BroadcastReceiver mNewMessage = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "mNewMessage recevie .........");
			offset= 0;
			new getMessageListTask().execute();
		}
	};
	
	@Override
	public int setModelId() {
		return R.layout.third;
	}

	@Override
	public int setLayoutId() {
		return R.layout.message_activity;
	}

	@Override
	public void initPages() {
		this.context = this;
		titleText = (TextView)findViewById(R.id.title);
		titleText.setText(R.string.my_message);
		unshowleftBack();
		initListView();
		// The receiver is unregistered in onDestroy, and these calls must stay paired because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter("com.android.evdatra.UNREADMSG");
		registerReceiver(mNewMessage, filter);
		Log.i(TAG, "initPages  .........");
		offset =0;
		new getMessageListTask().execute();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onClickListener(int viewId) {

	}
	
	/**
	 * Appends one row map per entry of the latest page to adapterlist without clearing it, so the
	 * caller decides between replace and append. An empty image string gets a placeholder
	 * drawable. An unread message gets the arrow drawable and a read one gets 0, which the click
	 * handler uses as its read flag.
	 */
	private void TransForDataListToAdapterList()
	{
		for(int i=0;i<messagelist.size();i++)
		{
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("title", messagelist.get(i).title);
			map.put("time", messagelist.get(i).time);
			map.put("id", messagelist.get(i).id);
			map.put("detail", messagelist.get(i).detail);
			if(messagelist.get(i).image.equals(""))
			{
				map.put("image", R.drawable.mohuicon);
			}
			else
			{
				map.put("image", messagelist.get(i).image);
			}
			if(messagelist.get(i).unread)
			{
				map.put("arrow_img", R.drawable.zt_btn);
			}
			else
			{
				map.put("arrow_img", 0);
			}
			map.put("white_bg", false);
			map.put("apply_view", false);
			map.put("target", messagelist.get(i).target);
			map.put("action", messagelist.get(i).action);
			adapterlist.add(map);
		}
	}
	public void initListView() {

		pullDownView = (PullDownView) findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		pullDownView
				.setOnRefreshListener(new PullDownView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						offset = 0;
						new getMessageListTask().execute();
					}
				});
		listView = pullDownView.getListView();
		pullDownView.showFooterView(false);
		
		pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String target = (String) adapterlist.get(position).get("target");
				String action = (String) adapterlist.get(position).get("action");
				int messageId = (Integer) adapterlist.get(position).get("id");
				// arrow_img is 0 once the message has been read
				if((Integer)adapterlist.get(position).get("arrow_img")==0)
				{
					// Read rows open their target directly with no server call.
					startActivityForaction(action,messageId,target);
				}
				else
				{
					// A "none" message has nothing to open, so its dot is cleared at once. Other
					// actions keep the dot until MarkMessageToReadedTask succeeds.
					if(action.equals("none"))
					{
						adapterlist.get(position).put("arrow_img", 0);
						mAdapter.notifyDataSetChanged();
					}
					new MarkMessageToReadedTask(messageId,action,target).execute();
				}
				
			}
			
		});
		
		// "detail" is bound to the R.id.time view. The id, target and action keys are not bound to
		// any view and are only read by the click handler.
		mAdapter = new MyFansOrAttationListAdapter(this, adapterlist, R.layout.event_list_adapter,
				new String[] {"title","detail", "image","arrow_img","white_bg","apply_view" }, new int[] {  R.id.title,R.id.time, R.id.image,R.id.arrow_img ,R.id.white_bg,R.id.apply_view},false);
		
		listView.setAdapter(mAdapter);

	}
	
	
	
	/**
	 * This is called for every click that leads to an action, including "none"; the unread count
	 * goes down only when the server accepts a read mark (MarkMessageToReadedTask).
	 */
	private void startActivityForaction(String action,int id,String target)
	{
		// Event and user targets go through Integer.valueOf, so they must be numeric strings.
		// "none" returns before startActivity.
		Intent intent = new Intent();
		if(action.equals("event"))
		{
			intent.setClass(context, EventDetailActivity.class);
			intent.putExtra("id", ""+Integer.valueOf(target));
		}
		else if(action.equals("user"))
		{
			intent.setClass(context, otherAccountActivity.class);
			intent.putExtra("id", ""+Integer.valueOf(target));
		}
		else if(action.equals("url"))
		{
			intent.setClass(context, AdviseDetailActivity.class);
			intent.putExtra("link", target);
		}
		else if(action.equals("none"))
		{
			return;
		}
		startActivity(intent);
	}
	
	
	
	/**
	 * Loads one page of messages. Result codes are 111 for success, 112 for a server-side error
	 * with its message, and 113 for a transport failure with a prompt text.
	 */
	class getMessageListTask extends AsyncTask<String, String, Integer> {

		String Url;
		HashMap<String, String> usermap = new HashMap<String, String>();
		MessageJsonData mJsonData = new MessageJsonData();
		ArrayList<DefaultJSONData> mlist = new ArrayList<DefaultJSONData>();
		String message = "";

		@Override
		protected Integer doInBackground(String... params) {

			// Tries once with the last boolean false, then, for any flag other than 1, retries
			// once with it true.
			int flag = LaifuConnective.getServiceHttpData(context, Url, usermap,
					mJsonData, mlist, false, false,"get");
			if (flag != 1) {
				flag = LaifuConnective.getServiceHttpData(context, Url, usermap,
						mJsonData, mlist, false, true,"get");
			}
			int code = 0;
			if(flag == 1)
			{
				// The parsed response is read back from the first element of mlist. A result of 0
				// means success.
				mJsonData = (MessageJsonData)mlist.get(0);
					if(mJsonData.result == 0)
					{
						// Replaces the shared field with just this page.
						// TransForDataListToAdapterList and onPostExecute both read it from here.
						messagelist = mJsonData.mMessageList;
						code=111;
					}
					else
					{
						message = mJsonData.message;
						code=112;
					}
				
			}
			else
			{
				message = LaifuConnective.getPromptMsg(flag);
				code = 113;
			}
			return code;
		}

		@Override
		protected void onPreExecute() {
			// No network triggers netErrorToBack, but the task is not cancelled, so the request
			// still runs.
			if(!DefaultTools.isAccessNetwork(context))
			{
				DefaultTools.netErrorToBack(context);
			}
			String[] token = AccessTokenKeeper.getLaifuToken(context);
			if(token!=null)
			{
				// With no token, no token key is sent.
				usermap.clear();
				usermap.put("token", token[1]);
			}
			// Offset is read here on the UI thread, so whatever the caller set before execute() is
			// the value used.
			usermap.put("offset",""+offset);
			usermap.put("limit",""+pageSize);
			Url = Constant.URL_PREFIX + "message/list";
		}

		@Override
		protected void onPostExecute(Integer flag) {
			pullDownView.notifyRefreshComplete();
			// On either error, paging stops because the scroll listener is removed and the footer
			// hidden, until a later successful load of a full page.
			switch (flag) {
			case 113:
				alertDialog("来福提示", message);
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			case 112:
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			case 111:
				// First load at offset 0 with 10 items replaces the list and enables scroll
				// paging. Scrolling to the end sets isRefresh with offset 10. A next page of 4
				// items is then appended, giving 14 rows, and paging turns off.
				if(!isRefresh)
				{
				adapterlist.clear();
				TransForDataListToAdapterList();
				mAdapter.notifyDataSetChanged();
				}
				else
				{
					isRefresh = false;
					TransForDataListToAdapterList();
					mAdapter.notifyDataSetChanged();
				}
				
				Log.i(TAG, "dataList.size()-->" + messagelist.size());
				if (messagelist.size() == 10) {
					listView.setOnScrollListener(scorllListener);
					pullDownView.showFooterView(true);
				}
				else
				{
					listView.setOnScrollListener(null);
					pullDownView.showFooterView(false);
				}
				break;
			}
			// Reset after every outcome so a failed page load does not block later scroll loads.
			isRefresh = false;
		}
	}
	/**
	 * Fires the next-page load when the last item becomes visible. The listener removes itself
	 * first, so repeated scroll events during the fetch start no extra requests. onPostExecute
	 * attaches it again only after a full page.
	 */
	AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i(TAG,
            		"firstVisibleItem"+firstVisibleItem+
            		"visibleItemCount"+visibleItemCount+
            		"totalItemCount"+totalItemCount);
            if ( firstVisibleItem + visibleItemCount == totalItemCount
                        && isRefresh == false ) {
                	Log.i(TAG, "isRefresh  .........");
                    isRefresh = true;
                    listView.setOnScrollListener(null);
                    offset += pageSize;
                    new getMessageListTask().execute();
            }
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			
		}
	};
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNewMessage);
    }
    
    /**
     * Posts a read mark for one message id. Only on success are the inherited unReadCount
     * decremented and stored, the row arrows cleared and the target opened. On failure the message
     * stays unread and nothing opens.
     */
    class MarkMessageToReadedTask extends AsyncTask<String, String, Integer> {

		String Url;
		HashMap<String, String> usermap = new HashMap<String, String>();
		SimpleJsonData mJsonData = new SimpleJsonData();
		ArrayList<DefaultJSONData> mlist = new ArrayList<DefaultJSONData>();
		String message = "";
		int id;
		String action;
		String target;

		MarkMessageToReadedTask(int messageId,String messageAction,String messageTarget)
		{
			id = messageId;
			action = messageAction;
			target = messageTarget;
		}
		@Override
		protected Integer doInBackground(String... params) {

			// A single attempt, without the retry used by the list task.
			int flag = LaifuConnective.getServiceHttpData(context, Url, usermap,
					mJsonData, mlist, false, false,"post");
			int code = 0;
			if(flag == 1)
			{
					mJsonData = (SimpleJsonData)mlist.get(0);
					if(mJsonData.result == 0)
					{
						code=111;
					}
					else
					{
						message = mJsonData.message;
						code=112;
					}
				
			}
			else
			{
				message = LaifuConnective.getPromptMsg(flag);
				code = 113;
			}
			return code;
		}

		@Override
		protected void onPreExecute() {
			if(!DefaultTools.isAccessNetwork(context))
			{
				DefaultTools.netErrorToBack(context);
			}
			String[] token = AccessTokenKeeper.getLaifuToken(context);
			if(token!=null)
			{
				usermap.clear();
				usermap.put("token", token[1]);
			}
			usermap.put("id", ""+id);
			Url = Constant.URL_PREFIX + "message/read";
		}

		@Override
		protected void onPostExecute(Integer flag) {
			switch (flag) {
			case 113:
				alertDialog("来福提示", message);
				break;
			case 112:
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				break;
			case 111:
				unReadCount--;
				mPre.edit().putString("unread_message_count", ""+unReadCount).commit();
				// Rows are matched by id rather than by click position, because a reload during
				// the request can rebuild adapterlist.
				for(Map<String,Object> row : adapterlist)
					if((Integer)row.get("id")==id) row.put("arrow_img", 0);
				mAdapter.notifyDataSetChanged();
				startActivityForaction(action,id,target);
				break;
			}
		}
	}
	   
}
