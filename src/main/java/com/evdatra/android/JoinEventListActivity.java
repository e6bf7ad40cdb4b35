/*
 * Shows the users signed up for one event as a paged list. A worker thread fetches each page from
 * "event/users2" and posts a result code to a Handler, which turns the entities into row maps for
 * JoinedEventListAdapter. onResume and pull-to-refresh reset offset to 0 and replace the list,
 * while scrolling to the bottom after a full page raises offset by PAGESIZE and appends. The
 * isRefresh flag, shared by the scroll listener and the Handler, picks append over replace and
 * blocks a second page load while one is running. Row taps open a profile, the add icon follows or
 * unfollows, a long press removes a signup, and the owner can export signups by email.
 */
package com.evdatra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.JoinedEventListAdapter;
import com.evdatra.android.entity.EventUserEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.EventUserJsonData;
import com.evdatra.android.parser.SimpleJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinEventListActivity extends LiveBaseActivity {

	/**
	 * Result codes shared by the Handler and all three AsyncTasks: success means the server's
	 * result field was 0, failure carries the server's message, and error carries a connection
	 * prompt.
	 */
	public static final int ERROR = 113;
	public static final int FAILED = 112;
	public static final int SUCCESS = 111;

	/**
	 * Long-press dialog items: index 0 deletes the user and index 1 cancels, so delUserListener
	 * acts only when which is 0.
	 */
	String[] delItems;

	/**
	 * Replaced on every operate call; the worker thread assigns the parsed page here and the
	 * Handler later reads its mEventUEntitylist.
	 */
	EventUserJsonData jsonData;
	ArrayList<DefaultJSONData> list;

	ListView listView;

	JoinedEventListAdapter mAdapter;

	HashMap<String, String> map;

	Thread t;

	int offset = 0;

	/**
	 * Built as a field initializer with no Looper argument, so it binds to the thread that creates
	 * the activity and its handleMessage runs there, where views may be touched.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelProgressDialog();
			pullDownView.notifyRefreshComplete();
			switch (msg.what) {
			case SUCCESS:

				// isRefresh false means a first-page load (resume, pull or reload after delete),
				// so the old rows are cleared; true means the scroll listener asked for the next
				// page, so rows are appended.
				if (!isRefresh) {
					adapterlist.clear();
					TransForDataListToAdapterList(jsonData.mEventUEntitylist);
					mAdapter.notifyDataSetChanged();
				} else {
					isRefresh = false;
					TransForDataListToAdapterList(jsonData.mEventUEntitylist);
					mAdapter.notifyDataSetChanged();
				}
				Log.i(TAG, "dataList.size()-->" + jsonData.mEventUEntitylist.size());
				// A page exactly PAGESIZE long may have more after it, so the listener is
				// reattached and the footer shown; for example 20 rows keep paging, while 13 rows
				// mark the last page.
				if (jsonData.mEventUEntitylist.size() == PAGESIZE) {
					listView.setOnScrollListener(scrollListener);
					pullDownView.showFooterView(true);
				} else {
					listView.setOnScrollListener(null);
					pullDownView.showFooterView(false);
				}
				break;
			// On a server failure the listener is detached, so no more pages load until offset is
			// reset by a refresh or resume.
			case FAILED:
				Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();

				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			case ERROR:
				Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();

				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			default:
				break;
			}
			// Cleared in every case, so the next load replaces rows unless the scroll listener
			// sets the flag again.
			isRefresh = false;
		}
	};

PullDownView pullDownView;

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
		// 滑到底部时加载下一页
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& !isRefresh) {
			// Setting isRefresh and detaching the listener stop onScroll from firing more requests
			// while this one runs; with PAGESIZE 20, offset goes from 0 to 20 and the request asks
			// for rows 20 to 39.
			isRefresh = true;
			listView.setOnScrollListener(null);
			offset = offset + PAGESIZE;
			operate();
		}
	}

};

/*
 * list长按回调
 */
private ViewCallBack onLongClickCallBack = new ViewCallBack() {

	@Override
	public void onViewClicked(int position, int viewId) {
		// Stored because EventRemoveSignUpTask reads the row's id from adapterlist at this index
		// when the user picks the delete item.
		mLongClickPosition = position;
		alertItmeListDialog(mActivity, delItems, delUserListener);
	}
};

DialogInterface.OnClickListener delUserListener = new DialogInterface.OnClickListener() {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			new EventRemoveSignUpTask().execute();
		}
	}
};

/*
 * list回调
 */
private ViewCallBack onClickCallBack = new ViewCallBack() {

	@Override
	public void onViewClicked(int position, int viewId) {
		// Every row built in TransForDataListToAdapterList sets isweibouser to false, so this
		// branch runs for all of them.
		if(!(Boolean)adapterlist.get(position).get("isweibouser")){
			// A row for the saved username opens fifthActivity; any other row opens
			// otherAccountActivity with its id and both follow flags.
			if(username.equals(adapterlist.get(position).get("username"))){
				Intent i=new Intent(mActivity,fifthActivity.class);
				startActivity(i);
			}
			else{
				Intent i = new Intent(mActivity, otherAccountActivity.class);
				i.putExtra("id", (String) adapterlist.get(position).get("id"));
				i.putExtra("followedbyme", (Boolean) adapterlist.get(position).get("followedbyme"));
				i.putExtra("followingme", (Boolean) adapterlist.get(position).get("followingme"));
				startActivity(i);
			}
		}
	}
};

private ViewCallBack followClickCallBack = new ViewCallBack() {
	@Override
	public void onViewClicked(int position, int viewId) {
		Log.i(TAG, "on click listener.......");
		if((Boolean)adapterlist.get(position).get("isweibouser")){
			Log.i(TAG, "on click listener 0.......");
		}
		else{
		if(mCurrentPage == 1){
		Log.i(TAG, "on click listener 1.......");
		// follow, userid and position are kept in activity fields because listenerLeft starts the
		// task later, after the confirm dialog closes.
		follow=(Boolean)adapterlist.get(position).get("followedbyme");
		userid=(String) adapterlist.get(position).get("id");
		JoinEventListActivity.this.position = position;
		// True means the current user already follows this row, so an unfollow needs confirming;
		// otherwise the follow request starts at once.
		if(follow){
			alertCustomeDialog(mActivity, getString(R.string.follow_cancel), getString(R.string.confirm_cancel_follow), getString(R.string.ok), listenerLeft, getString(R.string.cancel), listenerRight);			
		}
		else{
			new followOrUnfollowTask(follow,userid,position).execute();
		}
		}
	}
	}
};

/**
 * Follows or unfollows one user: follow true posts to "friend/unfollow" and false to
 * "friend/follow", and on success the row at position is updated in place.
 */
class followOrUnfollowTask extends AsyncTask<String, String, Integer> {
	boolean follow;
	String fansId;
	int position;
	String message = "";
	ArrayList<DefaultJSONData> followinglist = new ArrayList<DefaultJSONData>();
	SimpleJsonData mNormalJsonData = new SimpleJsonData();

	public followOrUnfollowTask(boolean isfollow,String id,int position) {
		super();
		this.follow = isfollow;
		this.fansId=id;
		this.position=position;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgressDialog();
	}

	@Override
	protected Integer doInBackground(String... params) {

		String url;
		if (follow) {
			url = Constant.URL_PREFIX + "friend/unfollow";
		} else {
			url = Constant.URL_PREFIX + "friend/follow";
		}

		HashMap<String, String> hashmap = new HashMap<String, String>();
		String[] laifuToken = AccessTokenKeeper.getLaifuToken(mActivity);
		if (laifuToken != null) {
			hashmap.put("token", laifuToken[1]);
		}
		hashmap.put("id", fansId);
		int result = LaifuConnective.getServiceHttpData(mActivity, url,
				hashmap, mNormalJsonData, followinglist, false, false, "post");
		if (result == 1) {
			// The parsed reply replaces the empty instance, so onPostExecute reads the server's
			// data flag from it.
			mNormalJsonData = (SimpleJsonData) followinglist.get(0);
			if (mNormalJsonData.result == 0) {
				return SUCCESS;
			} else {
				message = mNormalJsonData.message;
				return FAILED;
			}
		} else {
			message = LaifuConnective.getPromptMsg(result);
			return ERROR;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		cancelProgressDialog();

		switch (result) {
		case SUCCESS:
			// data true means the change took effect: an unfollow puts back the follow icon, and a
			// follow hides the icon and clears add_line.
			if(mNormalJsonData.data){
				if (follow) {
					Toast.makeText(mActivity, "取消关注", Toast.LENGTH_SHORT).show();
					adapterlist.get(position).put("followedbyme",false);
					adapterlist.get(position).put("addicon", R.drawable.fans_gz_btn);
				}else{
					Toast.makeText(mActivity, "关注成功", Toast.LENGTH_SHORT).show();
					adapterlist.get(position).put("followedbyme",true);
					adapterlist.get(position).put("addicon", 0);
					adapterlist.get(position).put("add_line","");
				}
				mAdapter.notifyDataSetChanged();
			}else{
				if (follow) {
					Toast.makeText(mActivity, "取消关注失败", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mActivity, "关注失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case FAILED:
			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			break;
		case ERROR:
			alertDialog("来福提示", message);
			break;
		}
	}
}

/**
 * Confirm button of the unfollow dialog; it uses the follow, userid and position stored by
 * followClickCallBack.
 */
DialogInterface.OnClickListener listenerLeft = new DialogInterface.OnClickListener() {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new followOrUnfollowTask(follow, userid, position).execute();
	}
};

DialogInterface.OnClickListener listenerRight = new DialogInterface.OnClickListener() {
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
};

/**
 * Compared against each page's size in the Handler and added to offset by the scroll listener; it
 * matches the "20" sent as limit through pageSize.
 */
int PAGESIZE = 20;
boolean isRefresh = false;
boolean isRoundImg = false;
/**
 * Backing rows owned by mAdapter; code changes these maps and then calls notifyDataSetChanged
 * instead of making a new adapter.
 */
List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();

private static int mCurrentPage = 1;

public String TAG = "JoinEventListActivity";

static String url;

String pageSize = "20";

/**
 * Set from the "eventId" extra in initPages, one per screen. Every request in this class sends it
 * as id.
 */
private String eventId = "";
private String username;
private String userid;
private String rowUsername;
private boolean follow;

boolean ismyself = false;

// list每条items的信息
private String[] keymaps = { "avatar_large", "name", "signature", "addicon",
		"v", "avatar_cover", "add_line" };

private int[] keyIds = { R.id.img, R.id.name, R.id.signature, R.id.add_icon,
		R.id.v, R.id.avatar_cover, R.id.add_line };

private Button mRight;
private TextView mTitle;

private Activity mActivity;

private int position;

private int mLongClickPosition;

private String emailAddress;

/**
 * 获取活动报名用户列表
 */
public void operate() {
	if (!DefaultTools.isAccessNetwork(mActivity)) {
		DefaultTools.netErrorToBack(mActivity);
	}

	Log.i(TAG, "operate ------------->>>>>>>>>>>>>>>>");
	final String url = Constant.URL_PREFIX + "event/users2";
	// A new parser object per call, so a page being fetched never writes into the object the
	// Handler is reading for an earlier page.
	jsonData = new EventUserJsonData();
	final HashMap<String, String> map = new HashMap<String, String>();
	String[] laifuToken = AccessTokenKeeper.getLaifuToken(mActivity);
	if (laifuToken != null) {
		map.clear();
		map.put("token", laifuToken[1]);
	}
	// offset and limit give the page window; for example offset 40 with limit "20" asks for rows
	// 40 to 59.
	map.put("id", eventId);
	map.put("offset", offset + "");
	map.put("limit", pageSize);
	final ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();

	showProgressDialog("正在请求数据，请稍候...");

	t = new Thread(new Runnable() {

		@Override
		public void run() {

			// A failed first attempt is retried once with the sixth argument set to true; only the
			// second result is then checked.
			int result = LaifuConnective.getServiceHttpData(mActivity,
					url, map, jsonData, list, false, false, "get");
			if (result != 1) {
				result = LaifuConnective.getServiceHttpData(mActivity,
						url, map, jsonData, list, false, true, "get");
			}

			Log.i(TAG, "result-->" + result);

			// An empty parse list counts as a connection error, which also keeps list.get(0) from
			// failing.
			if (result == 1 && list.size() > 0) {
				jsonData = (EventUserJsonData) list.get(0);
				Log.i(TAG, "jsonData.result:" + jsonData.result);

				if (jsonData.result == 0) {
					handle.sendEmptyMessage(SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = FAILED;
					msg.obj = jsonData.message;
					handle.sendMessage(msg);
				}
			} else { // 联网错误
				Message msg = new Message();
				msg.what = ERROR;
				msg.obj = LaifuConnective.getPromptMsg(result);
				handle.sendMessage(msg);
			}

		}
	});
	t.start();
}

/**
 * Sets all eight info groups, three flags each, 24 keys in all, to false on the same map and
 * returns it.
 */
private Map<String, Object> initInfomaps(Map<String, Object> map) {
	map.put("info1_layout", false);
	map.put("info1_text_name", false);
	map.put("info1_text_content", false);
	map.put("info2_layout", false);
	map.put("info2_text_name", false);
	map.put("info2_text_content", false);
	map.put("info3_layout", false);
	map.put("info3_text_name", false);
	map.put("info3_text_content", false);
	map.put("info4_layout", false);
	map.put("info4_text_name", false);
	map.put("info4_text_content", false);
	map.put("info5_layout", false);
	map.put("info5_text_name", false);
	map.put("info5_text_content", false);
	map.put("info6_layout", false);
	map.put("info6_text_name", false);
	map.put("info6_text_content", false);
	map.put("info7_layout", false);
	map.put("info7_text_name", false);
	map.put("info7_text_content", false);
	map.put("info8_layout", false);
	map.put("info8_text_name", false);
	map.put("info8_text_content", false);
	return map;
}

/*
 * 数据展示到adapter
 */
void TransForDataListToAdapterList(ArrayList<EventUserEntity> list) {
	// Builds one row map per entity and appends it to adapterlist; clearing for a replace is done
	// by the Handler before this call.
	Log.i(TAG, "list.size():" + list.size());
	for (int i = 0; i < list.size(); i++) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("avatar_large", list.get(i).userInfo.avatar_large);
		map.put("name", list.get(i).userInfo.nickname);
		map.put("isweibouser",false);
		map.put("avatar_cover", "");
		map.put("username", list.get(i).userInfo.username);
		rowUsername = list.get(i).userInfo.username;
		// The follow icon shows only for users not yet followed who are not the current user; all
		// others get icon 0 and an empty add_line.
		if (!list.get(i).userInfo.followedbyme && !username.equals(rowUsername)) {
			map.put("addicon", R.drawable.attention1_btn);
			map.put("add_line", " ");
		} else {
			map.put("addicon", 0);
			map.put("add_line", "");
		}
		if (list.get(i).userInfo.v) {
			map.put("v", R.drawable.v);
		} else {
			map.put("v", 0);
		}
		// A non-empty v_reason is shown in place of the user's own signature.
		if(!list.get(i).userInfo.v_reason.equals(""))
        {
           map.put("signature", list.get(i).userInfo.v_reason);
        }
        else
        {
           map.put("signature", list.get(i).userInfo.signature);
        }
		map.put("followedbyme", list.get(i).userInfo.followedbyme);
		map.put("followingme", list.get(i).userInfo.followingme);		
		map.put("sex", list.get(i).userInfo.sex);
		map.put("id", list.get(i).userInfo.id);
		map = initInfomaps(map);
		
		// Sign-up details reach the row only when the viewer owns the event; other viewers get an
		// empty string.
		if(list.get(i).signInfolist.length() > 0 && ismyself){
			map.put("signinfo",list.get(i).signInfolist);
			Log.i(TAG, "signInfolist:"+list.get(i).signInfolist);
			
		}else{
			map.put("signinfo","");
		}
		adapterlist.add(map);
	}
}

@Override
protected void onResume() {
	super.onResume();
	// Each return to this screen, such as back from a profile, reloads the first page and replaces
	// the list.
	offset = 0;
	operate();
}

@Override
public void initPages() {
	mActivity = this;

	delItems = new String[2];
	delItems[0] = getString(R.string.delete_this_user);
	delItems[1] = getString(R.string.cancel);

	mTitle = (TextView) findViewById(R.id.title);
	int members_limit = getIntent().getIntExtra("members_limit", 0);
	int members = getIntent().getIntExtra("members", 0);
	// With 12 members and a limit of 50 the title ends in "12/50"; with limit 0, meaning no limit
	// extra, it ends in "12".
	if(members_limit !=0){
		mTitle.setText(getString(R.string.member_list) + " " + members + "/" +members_limit);	
	}else{
		mTitle.setText(getString(R.string.member_list) + " " + members);		
	}

	username = GlobaleData.getSavedUsername(mActivity);
	// Set before any request, since onResume runs after this setup and operate sends eventId as
	// id.
	eventId = getIntent().getStringExtra("eventId");
	pullDownView = (PullDownView) findViewById(R.id.feeds);

	pullDownView.init();
	pullDownView.setFooterView(R.layout.footer_item);
	pullDownView
			.setOnRefreshListener(new PullDownView.OnRefreshListener() {

				public void onRefresh() {
					// 网络操作 ，刷新列表
					offset = 0;
					operate();
				}
			});

	listView = pullDownView.getListView();
	// Hidden until the Handler sees a full page.
	pullDownView.showFooterView(false);

	// Decides both the export button and whether sign-up details appear in rows.
	ismyself = getIntent().getExtras().getBoolean("ismyself");

	mRight = (Button) findViewById(R.id.right);
	if (ismyself) {
		mRight.setVisibility(View.VISIBLE);
		mRight.setText(getString(R.string.export));
		mRight.setOnClickListener(this);
	} else {
		mRight.setVisibility(View.GONE);
	}

	listView.setDividerHeight(0);

	mAdapter = new JoinedEventListAdapter(this, adapterlist,
			R.layout.my_fans_list, keymaps, keyIds, isRoundImg);
	
	// Handlers are tied to view ids in each row: a tap on content_view opens a profile, a long
	// press offers delete, and add_icon follows.
	mAdapter.setOnClickViewLisener(R.id.content_view, onClickCallBack);
	mAdapter.setOnLongClickViewLisener(R.id.content_view, onLongClickCallBack);
	mAdapter.setOnClickViewLisener(R.id.add_icon, followClickCallBack);
	listView.setAdapter(mAdapter);
}

private void showInputEmailDialog() {
	AlertDialog.Builder adb = new AlertDialog.Builder(this);
	View view = LayoutInflater.from(this).inflate(R.layout.edittext_view,
			null);
	final EditText mEditText = (EditText) view.findViewById(R.id.edit_text);
	mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	adb.setTitle(getString(R.string.export) + "email");
	adb.setMessage(getString(R.string.export_email_notice));
	adb.setView(view);
	adb.setPositiveButton(getString(R.string.ok),
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					emailAddress = mEditText.getText().toString();
					// The only check is for an "@": "a@b" passes, while "ab" shows a toast and no
					// request is made.
					if (!emailAddress.contains("@")) {
						toast(getString(R.string.please_input_corrent_email));
					} else {
						// The notice dialog appears at once, not after the export request returns;
						// later failures arrive as a toast or alert.
						new EventExportTask().execute();
						String notice= "报名信息将发送至"+emailAddress+"，根据网络环境会有几分钟的延时，请稍后查收";
						alertDialog(getString(R.string.export), notice);
					}
				}
			});

	adb.setNegativeButton(getString(R.string.cancel),
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
	adb.show();
}

/**
 * Asks the server to email the event's signup data; the request map is built in onPreExecute on
 * the UI thread from eventId and emailAddress, and only failure or error is shown afterwards.
 */
class EventExportTask extends AsyncTask<String, String, Integer> {
	String message = "";
	String url;
	HashMap<String, String> usermap = new HashMap<String, String>();
	SimpleJsonData mJsonData = new SimpleJsonData();
	ArrayList<DefaultJSONData> mlist = new ArrayList<DefaultJSONData>();

	@Override
	protected Integer doInBackground(String... params) {
		int result = LaifuConnective.getServiceHttpData(context, url,
				usermap, mJsonData, mlist, false, false, "post");
		if (result == 1) {
			// Takes the first parsed object as the reply, which assumes a result of 1 yields at
			// least one entry.
			mJsonData = (SimpleJsonData) mlist.get(0);
			if (mJsonData.result == 0) {
				return SUCCESS;
			} else {
				message = mJsonData.message;
				return FAILED;
			}
		} else {
			message = LaifuConnective.getPromptMsg(result);
			return ERROR;
		}
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog();
		if (!DefaultTools.isAccessNetwork(context)) {
			DefaultTools.netErrorToBack(context);
		}
		String[] laifuToken = AccessTokenKeeper.getLaifuToken(context);
		if (laifuToken != null) {
			usermap.clear();
			usermap.put("token", laifuToken[1]);
		}
		usermap.put("id", eventId);
		usermap.put("email", emailAddress);
		url = Constant.URL_PREFIX + "event/export";
	}

	@Override
	protected void onPostExecute(Integer result) {
		cancelProgressDialog();
		
		switch (result) {
		case FAILED:
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			break;
		case ERROR:
			alertDialog("来福提示", message);
			break;
		}
	}
}

/**
 * Starts an export with whatever emailAddress holds when clicked.
 */
private DialogInterface.OnClickListener emaillistenerleft = new DialogInterface.OnClickListener() {
	@Override
	public void onClick(DialogInterface dialog, int which) {

		new EventExportTask().execute();

	}
};
DialogInterface.OnClickListener emaillistenerright = new DialogInterface.OnClickListener() {
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
};

/**
 * Only the right title button is handled; it is made visible and clickable only for the event
 * owner.
 */
@Override
protected void onClickListener(int viewId) {
	switch (viewId) {
	case R.id.right:
		showInputEmailDialog();
		break;
	default:
		break;
	}
}

@Override
public int setModelId() {
	return R.layout.second;
}

@Override
public int setLayoutId() {
	return R.layout.join_event_list;
}

/**
 * Removes one user's signup: onPreExecute reads the user id from adapterlist at
 * mLongClickPosition, and success reloads the list from the first page.
 */
class EventRemoveSignUpTask extends AsyncTask<String, String, Integer> {
	String message = "";
	String url;
	HashMap<String, String> usermap = new HashMap<String, String>();
	SimpleJsonData mJsonData = new SimpleJsonData();
	ArrayList<DefaultJSONData> mlist = new ArrayList<DefaultJSONData>();

	@Override
	protected Integer doInBackground(String... params) {
		int result = LaifuConnective.getServiceHttpData(context, url,
				usermap, mJsonData, mlist, false, false, "post");
		if (result == 1) {
			mJsonData = (SimpleJsonData) mlist.get(0);
			if (mJsonData.result == 0) {
				return SUCCESS;
			} else {
				message = mJsonData.message;
				return FAILED;
			}
		} else {
			message = LaifuConnective.getPromptMsg(result);
			return ERROR;
		}
	}

	@Override
	protected void onPreExecute() {
		showProgressDialog();
		if (!DefaultTools.isAccessNetwork(context)) {
			DefaultTools.netErrorToBack(context);
		}
		String[] laifuToken = AccessTokenKeeper.getLaifuToken(context);
		if (laifuToken != null) {
			usermap.clear();
			usermap.put("token", laifuToken[1]);
		}
		usermap.put("id", eventId);
		usermap.put("user_id", (String) adapterlist.get(mLongClickPosition).get("id"));
		url = Constant.URL_PREFIX + "event/removesignup";
	}

	@Override
	protected void onPostExecute(Integer result) {
		cancelProgressDialog();
		
		switch (result) {
		case SUCCESS:
			toast(getString(R.string.delete_success));
			// Resetting offset before operate makes the Handler replace the rows, so the removed
			// user drops out of the shown list.
			offset = 0;
			operate();
			break;
		case FAILED:
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			break;
		case ERROR:
			alertDialog("来福提示", message);
			break;
		}
	}
}
}
