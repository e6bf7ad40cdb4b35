/*
 * Shows a paged, pull-to-refresh list of users loaded from a followings or followers endpoint, and
 * lets the viewer follow, unfollow or invite the users shown. operate() builds the request from
 * the current offset, and a background thread posts SUCCESS, FAILED or ERROR to handle, with the
 * offset the request used stored in arg1. The handler drops replies whose offset is no longer
 * current, turns entities into row maps in adapterlist and decides whether scroll paging stays on.
 * onResume and pull-to-refresh reset offset to 0, while scrolling to the bottom moves it forward
 * by PAGESIZE. Clicks on the add icon start AsyncTasks that call the follow, unfollow or invite
 * endpoints and then change the affected row in place.
 */
package com.evdatra.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evdatra.android.adapter.MyFansOrAttationListAdapter;
import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyFansOrAttationJsonData;
import com.evdatra.android.parser.SimpleJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFansOrAttationFragment extends MyFragment
{
	/**
	 * Index of the first row requested; it is also the key that matches a reply to the latest
	 * request in handle.
	 */
	int offset = 0;
	/**
	 * Sent as the "limit" parameter, while PAGESIZE is the offset step and the full-page test;
	 * both must stay 20 together or paging skips or repeats rows.
	 */
	String pageSize = "20";
	int PAGESIZE = 20;
	PullDownView pullDownView;
	ListView listView;
	List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();
	/**
	 * Index given to newInstance; follow and unfollow clicks are handled only when it is 1.
	 */
	private int mCurrentPage;
	private String userid;
	/**
	 * follow, userid and position hold the row captured by an add-icon click, so listenerLeft can
	 * still start the unfollow task after the dialog is confirmed.
	 */
	private boolean follow;
	private int position;
	String url;
	/**
	 * Sent as "id" in every list request; when it is non-empty, rows of the Weibo kind are left
	 * out of adapterlist.
	 */
	private String Id = "";
	private Activity mActivity;
	/**
	 * Saved name of the logged-in user, loaded in onCreate; rows with this username get no follow
	 * button and open the user's own page when tapped.
	 */
	private String username;
	private String rowUsername;
	public static final int SUCCESS = 111;
	public static final int FAILED = 112;
	public static final int ERROR = 113;
	MyFansOrAttationListAdapter mAdapter;
	public String TAG = "MyFansOrAttationFragment";
	MyFansOrAttationJsonData jsonData;
	ArrayList<DefaultJSONData> list;
	HashMap<String, String> map;
	Thread t;
	/**
	 * Set when a scroll-triggered page load starts, so repeated onScroll calls cannot start a
	 * second load before handle clears it.
	 */
	boolean isRefresh = false;
	boolean isRoundImg = false;
	/**
	 * All list and UI updates from operate() happen here, because the worker thread only sends
	 * messages and never touches views.
	 */
	Handler handle = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// arg1 is the reply's offset: one for another offset than the current one was
			// overtaken by a pull-to-refresh or a resume and is dropped.
			if (msg.arg1 != offset)
				return;
			cancelProgressDialog();
			pullDownView.notifyRefreshComplete();
			switch (msg.what)
			{
			case SUCCESS:
				jsonData = (MyFansOrAttationJsonData) msg.obj;
				// A scroll-triggered page load (offset above 0) is appended; a first load,
				// pull-to-refresh or resume (offset 0) replaces the whole list.
				if (msg.arg1 == 0)
				{
					adapterlist.clear();
					TransForDataListToAdapterList(jsonData.entityList);
					mAdapter.notifyDataSetChanged();
				} else
				{
					isRefresh = false;
					TransForDataListToAdapterList(jsonData.entityList);
					mAdapter.notifyDataSetChanged();
				}
				Log.i("aa", "dataList.size()-->" + jsonData.entityList.size());
				// A full page means more rows may follow: 20 rows turns the scroll listener and
				// footer back on, while 13 rows marks the end, so paging stops until the next
				// offset-0 load.
				if (jsonData.entityList.size() == PAGESIZE)
				{
					listView.setOnScrollListener(scorllListener);
					pullDownView.showFooterView(true);
				} else
				{
					listView.setOnScrollListener(null);
					pullDownView.showFooterView(false);
				}
				break;
			case FAILED:
				String message = (String) msg.obj;
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			case ERROR:
				String promp_msg = (String) msg.obj;
				Toast.makeText(getActivity(), promp_msg, Toast.LENGTH_SHORT).show();
				listView.setOnScrollListener(null);
				pullDownView.showFooterView(false);
				break;
			}
			// Cleared on every outcome, including FAILED and ERROR, so a failed page load does not
			// leave scroll loading locked.
			isRefresh = false;
		};
	};

	/**
	 * Appends one map per entity to adapterlist, never clearing it, so the caller decides between
	 * replace and append. The keys match the adapter's from-array in onCreateView, plus keys that
	 * the click handlers read. A nick stored as the text "null" is shown blank, and a non-empty
	 * v_reason is shown in place of the signature. Weibo rows get fixed placeholder values.
	 */
	void TransForDataListToAdapterList(ArrayList<UserInfoEntity> list)
	{
		Log.i(TAG, "list.size():" + list.size());
		for (int i = 0; i < list.size(); i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("avatar_large", list.get(i).avatar_large);
			if (list.get(i).nick.equals("null"))
			{
				map.put("name", "");
			} else
			{
				map.put("name", list.get(i).nick);
			}
			if (!list.get(i).isweibouser)
			{
				map.put("isweibouser", false);
				map.put("avatar_cover", "");
				map.put("username", list.get(i).username);
				// rowUsername is a field, so after the loop it holds the last non-Weibo row's
				// username.
				rowUsername = list.get(i).username;
				// The user's own row and rows already followed get addicon 0 and an empty
				// add_line, which leaves that row without a follow button.
				if (list.get(i).followedbyme || username.equals(rowUsername))// 已被关注
				{
					map.put("addicon", 0);
					map.put("add_line", "");
				} else
				{
					map.put("addicon", R.drawable.attention1_btn);
					map.put("add_line", " ");
				}
				if (list.get(i).v)
				{
					map.put("v", R.drawable.v);
				} else
				{
					map.put("v", 0);
				}
				if (!list.get(i).v_reason.equals(""))
				{
					map.put("signature", list.get(i).v_reason);
				} else
				{
					map.put("signature", list.get(i).signature);
				}
				map.put("followedbyme", list.get(i).followedbyme);
				map.put("followingme", list.get(i).followingme);
				map.put("sex", list.get(i).sex);
				map.put("id", list.get(i).id);
				adapterlist.add(map);
			} else
			{
				map.put("isweibouser", true);
				map.put("social_id", list.get(i).social_id);
				map.put("avatar_cover", "  ");
				map.put("addicon", 0);
				map.put("add_line", "");
				map.put("signature", "");
				map.put("v", 0);
				map.put("followedbyme", false);
				map.put("followingme", false);
				map.put("sex", "male");
				// Weibo rows are shown only when Id is empty; for any other Id they are built but
				// never added.
				if (Id.equals(""))
				{
					adapterlist.add(map);
				}
			}

		}

	}

	/**
	 * Attached only by handle after a full page, so it can fire only when a next page may exist.
	 */
	AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			Log.i("aa", "firstVisibleItem" + firstVisibleItem + "visibleItemCount" + visibleItemCount + "totalItemCount" + totalItemCount);
			// Fires when the last row is visible; with first 10, visible 10 and total 20 the sum
			// equals 20, so offset becomes 20. Removing the listener and setting isRefresh keeps
			// it from firing again while that page is loading.
			if (firstVisibleItem + visibleItemCount == totalItemCount && isRefresh == false)
			{
				isRefresh = true;
				listView.setOnScrollListener(null);
				offset += PAGESIZE;
				operate();
			}
		}
	};

	/**
	 * mCurrentPage, url and Id belong to the instance, so each list keeps what it was made for.
	 */
	public static MyFansOrAttationFragment newInstance(int index, String id)
	{
		// mCurrentPage is set from the index as given, while url has only two cases, so an index
		// of 2 still loads followers but ignores follow clicks.
		MyFansOrAttationFragment details = new MyFansOrAttationFragment();
		details.mCurrentPage = index;
		// index 0 lists followings, any other index lists followers
		if (index == 0)
			details.url = Constant.URL_PREFIX + "friend/followings2";
		else
			details.url = Constant.URL_PREFIX + "friend/followers2";
		details.Id = id;

		return details;
	}

	/**
	 * Builds the query from the current fields, shows the progress dialog and starts one worker
	 * thread per call; the dialog is closed by handle only when the reply's offset is still
	 * current. The token, when present, is the second element of the array from AccessTokenKeeper.
	 */
	public void operate()
	{
		if (!DefaultTools.isAccessNetwork(getActivity()))
		{
			DefaultTools.netErrorToBack(getActivity());
		}
		jsonData = new MyFansOrAttationJsonData();
		map = new HashMap<String, String>();
		String[] laifuToken = AccessTokenKeeper.getLaifuToken(getActivity());
		if (laifuToken != null)
		{
			map.clear();
			map.put("token", laifuToken[1]);
		}
		map.put("id", Id);
		map.put("offset", offset + "");
		map.put("limit", pageSize);

		list = new ArrayList<DefaultJSONData>();
		showProgressDialog("正在请求数据，请稍候...");
		t = new Thread(new Runnable()
		{
			// this request's own values: a newer operate() replaces the fields, not these
			HashMap<String, String> map = MyFansOrAttationFragment.this.map;
			ArrayList<DefaultJSONData> list = MyFansOrAttationFragment.this.list;
			MyFansOrAttationJsonData jsonData = MyFansOrAttationFragment.this.jsonData;
			int offset = MyFansOrAttationFragment.this.offset;

			@Override
			public void run()
			{
				// A result of 1 is the only one treated as a usable reply; any other result leads
				// to exactly one retry, the same call but with its second-to-last flag set to
				// true.
				int result = LaifuConnective.getServiceHttpData(getActivity(), url, map, jsonData, list, false, false, "get");
				if (result != 1)
					result = LaifuConnective.getServiceHttpData(getActivity(), url, map, jsonData, list, false, true, "get");
				Log.i("aa", "result-->" + result);
				// The parsed reply is the first element of the list; its result field 0 means
				// success, and any other value carries a message for FAILED.
				if (result == 1 && list.size() > 0)
				{
					jsonData = (MyFansOrAttationJsonData) list.get(0);
					Log.i("aa", "jsonData.result:" + jsonData.result);
					if (jsonData.result == 0) // 请求成功
					{
						// obtainMessage fills what, arg1 with this request's offset, arg2 with 0
						// and obj with the reply, the same fields the FAILED and ERROR branches
						// set by hand.
						handle.sendMessage(handle.obtainMessage(SUCCESS, offset, 0, jsonData));
					} else
					// 处理逻辑错误
					{
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = offset;
						msg.obj = jsonData.message;
						handle.sendMessage(msg);
					}
				} else
				{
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

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept for the AsyncTasks and for the cast to MyFansOrAttationActivity in the click
		// handler.
		this.mActivity = getActivity();
		username = GlobaleData.getSavedUsername(this.mActivity);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Back to offset 0 on every resume, so the reply replaces the list instead of adding a
		// duplicate first page.
		offset = 0;
		operate();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Without a container no view is built, and the fields set up below stay null.
		if (container == null)
		{
			return null;
		}
		View view = inflater.inflate(R.layout.pulldown_list, container, false);

		pullDownView = (PullDownView) view.findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pull-to-refresh goes back to offset 0, so the reply replaces the list instead of
				// appending to it.
				offset = 0;
				operate();
			}
		});

		listView = pullDownView.getListView();
		pullDownView.showFooterView(false);
		listView.setDividerHeight(0);
		// The from-keys and view ids pair by position: avatar_large goes to img, name to name, and
		// so on through add_line to add_line; the list itself is shared, so changes to adapterlist
		// show after notifyDataSetChanged.
		mAdapter = new MyFansOrAttationListAdapter(getActivity(), adapterlist, R.layout.my_fans_list, new String[] { "avatar_large", "name", "signature", "addicon", "v", "avatar_cover", "add_line" }, new int[] { R.id.img,
				R.id.name, R.id.signature, R.id.add_icon, R.id.v, R.id.avatar_cover, R.id.add_line }, isRoundImg);
		mAdapter.setOnClickViewLisener(R.id.add_icon, new MyFansOrAttationListAdapter.CallBacks()
		{
			@Override
			public void onViewClicked(int pos, int viewId)
			{
				Log.i(TAG, "on click listener.......");
				// A Weibo row's add icon sends an invite; on other rows it acts only when
				// mCurrentPage is 1.
				if ((boolean) (adapterlist.get(pos).get("isweibouser")))
				{
					Log.i(TAG, "on click listener 0.......");
					new InvateWeiboUserTask(pos).execute();
				} else
				{
					if (mCurrentPage == 1)
					{
						Log.i(TAG, "on click listener 1.......");
						follow = (Boolean) adapterlist.get(pos).get("followedbyme");
						userid = (String) adapterlist.get(pos).get("id");
						position = pos;
						// Unfollowing needs confirmation: the OK button runs listenerLeft, which
						// starts the task with the captured fields, and Cancel runs listenerRigth,
						// which does nothing; following starts at once.
						if (follow)
						{
							((MyFansOrAttationActivity) mActivity).alertCustomeDialog(getActivity(), getString(R.string.follow_cancel), getString(R.string.confirm_cancel_follow), getString(R.string.ok),listenerLeft, getString(R.string.cancel), listenerRigth);
						}else{
							new followOrUnfollowTask(follow, userid, pos).execute();
						}
						
					}
				}
			}
		});

		listView.setAdapter(mAdapter);
		pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Taps on Weibo rows do nothing; the user's own row opens fifthActivity, and any
				// other row opens otherAccountActivity with its id and both follow flags.
				if (!(boolean) (adapterlist.get(position).get("isweibouser")))
				{
					if (username.equals(adapterlist.get(position).get("username")))
					{
						Intent i = new Intent(getActivity(), fifthActivity.class);
						startActivity(i);
					} else
					{
						Intent i = new Intent(getActivity(), otherAccountActivity.class);
						i.putExtra("id", (String) adapterlist.get(position).get("id"));
						i.putExtra("followedbyme", (Boolean) adapterlist.get(position).get("followedbyme"));
						i.putExtra("followingme", (Boolean) adapterlist.get(position).get("followingme"));
						startActivity(i);
					}
				}
			}
		});

		return view;

	}
	DialogInterface.OnClickListener  listenerLeft = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			new followOrUnfollowTask(follow, userid, position).execute();
		}
	};

	DialogInterface.OnClickListener  listenerRigth = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			
		}
	};

	/**
	 * Posts the row's social_id and name as wb_id and wb_name to the invite endpoint; it reuses
	 * the fragment's SUCCESS, FAILED and ERROR codes, and message carries the text that
	 * onPostExecute shows on failure.
	 */
	class InvateWeiboUserTask extends AsyncTask<String, String, Integer>
	{
		String message = "";

		ArrayList<DefaultJSONData> invatelist = new ArrayList<DefaultJSONData>();
		SimpleJsonData mNormalJsonData = new SimpleJsonData();
		int position;

		public InvateWeiboUserTask(int pos)
		{
			position = pos;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			String url = Constant.URL_PREFIX + "user/weiboinvite";
			HashMap<String, String> hashmap = new HashMap<String, String>();
			hashmap.clear();
			String[] laifuToken = AccessTokenKeeper.getLaifuToken(mActivity);
			if (laifuToken != null)
				hashmap.put("token", laifuToken[1]);

			// The row is read by position from adapterlist as it is when the background step runs.
			hashmap.put("wb_id", (String) adapterlist.get(position).get("social_id"));
			hashmap.put("wb_name", (String) adapterlist.get(position).get("name"));
			int result = LaifuConnective.getServiceHttpData(mActivity, url, hashmap, mNormalJsonData, invatelist, false, false, "post");
			if (result == 1)
			{
				mNormalJsonData = (SimpleJsonData) invatelist.get(0);
				if (mNormalJsonData.result == 0)
				{
					return SUCCESS;
				} else
				{
					message = mNormalJsonData.message;
					return FAILED;
				}
			} else
			{
				message = LaifuConnective.getPromptMsg(result);
				return ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer flag)
		{
			super.onPostExecute(flag);
			cancelProgressDialog();
			switch (flag)
			{
			case SUCCESS:
				Toast.makeText(mActivity, getString(R.string.invate_success), Toast.LENGTH_SHORT).show();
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
	 * The follow flag passed in is the row's current state: true calls the unfollow endpoint and
	 * false calls the follow endpoint, and position says which row to change on success.
	 */
	class followOrUnfollowTask extends AsyncTask<String, String, Integer>
	{
		String message = "";

		ArrayList<DefaultJSONData> followinglist = new ArrayList<DefaultJSONData>();
		SimpleJsonData mNormalJsonData = new SimpleJsonData();
		boolean follow;
		String fansId;
		int position;

		public followOrUnfollowTask(boolean follow, String id, int position)
		{
			this.follow = follow;
			this.fansId = id;
			this.position = position;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			String url = "";
			if (follow)
			{
				url = Constant.URL_PREFIX + "friend/unfollow";
			} else
			{
				url = Constant.URL_PREFIX + "friend/follow";
			}
			HashMap<String, String> hashmap = new HashMap<String, String>();

			String[] laifuToken = AccessTokenKeeper.getLaifuToken(mActivity);
			if (laifuToken != null)
				hashmap.put("token", laifuToken[1]);
			hashmap.put("id", fansId);
			int result = LaifuConnective.getServiceHttpData(mActivity, url, hashmap, mNormalJsonData, followinglist, false, false, "post");
			if (result == 1)
			{
				mNormalJsonData = (SimpleJsonData) followinglist.get(0);
				if (mNormalJsonData.result == 0)
				{
					return SUCCESS;
				} else
				{
					message = mNormalJsonData.message;
					return FAILED;
				}
			} else
			{
				message = LaifuConnective.getPromptMsg(result);
				return ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer flag)
		{
			super.onPostExecute(flag);
			cancelProgressDialog();
			switch (flag)
			{
			case SUCCESS:
				// A SUCCESS reply still needs its data flag true before the row changes.
				// Unfollowing shows the fans_gz_btn icon again, and following sets addicon to 0
				// and add_line to empty, which hides the button.
				if (mNormalJsonData.data)
				{
					if (follow)
					{
						Toast.makeText(mActivity, "取消关注", Toast.LENGTH_SHORT).show();
						adapterlist.get(position).put("followedbyme", false);
						adapterlist.get(position).put("addicon", R.drawable.fans_gz_btn);
					} else
					{
						Toast.makeText(mActivity, "关注成功", Toast.LENGTH_SHORT).show();
						adapterlist.get(position).put("followedbyme", true);
						adapterlist.get(position).put("addicon", 0);
						adapterlist.get(position).put("add_line", "");
					}
					mAdapter.notifyDataSetChanged();

				} else
				{
					if (follow)
						Toast.makeText(mActivity, "取消关注失败", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(mActivity, "关注失败", Toast.LENGTH_SHORT).show();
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
}
