/*
 * Shows two lists of calendars, the ones a user created and the ones they joined, for either the
 * signed-in account (empty Id) or another user whose id comes in through newInstance. Each
 * onResume starts a chain of AsyncTasks. For another user it fetches the profile first, then the
 * created calendars, then the joined calendars. For the own account it starts at the created
 * calendars. Only the last task builds the rows, so both lists are set before
 * InitMyTimeTableLayout reads them. Each task reports 111 for success, 112 for a server-side error
 * message and 113 for a connection failure.
 */
package com.evdatra.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.entity.MyCreatedData;
import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyInfoJsonData;
import com.evdatra.android.parser.getCreatedCalendarJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.OnDataChangeListener;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;

public class TimeTableFragment extends MyFragment implements View.OnClickListener {
	
	/**
	 * Set in onCreate from getActivity(). It is the context for inflating rows, for the network
	 * calls and for starting activities.
	 */
	private Activity mActivity;
	private RelativeLayout mCreateTable;
	
	private LinearLayout mMyCreateList;
	private LinearLayout mMyJoinedList;
	
	private TextView  mCalendarNotice;

	/**
	 * Assigned on the background thread by the two calendar tasks and read on the UI thread by
	 * InitMyTimeTableLayout and the row click listeners. Each stays null until its task succeeds.
	 */
	private ArrayList<MyCreatedData> mCreatedDataList;
	private ArrayList<MyCreatedData> mJoinedDataList;

	/**
	 * Hold the row being filled during the loops in InitMyTimeTableLayout, so they refer to the
	 * last row once a loop ends.
	 */
	private MyCreatedData mCreatedData;
	private MyCreatedData mJoinedData;
	
	/**
	 * An empty value means the signed-in account's own page, and any other value is another user's
	 * id. It picks the header texts, hides the create button and chooses the task chain. It is
	 * also sent to the server as "id" and "user_id".
	 */
	private String Id = "";
	
	private String TAG = "TimeTableFragment";
	
	/**
	 * Host callbacks used for the title gender button and for the gender check on the empty-list
	 * notice.
	 */
	private OnDataChangeListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		Bundle args = getArguments();
		// Requires arguments set through newInstance. Without them getArguments() returns null and
		// this line throws.
		Id = args.getString("id");
	}
	
	/**
	 * Stores the user id under "id", the same key onCreate reads back.
	 */
	public static TimeTableFragment newInstance(String id) {

		TimeTableFragment fragment = new TimeTableFragment();
		Bundle args = new Bundle();
		args.putString("id", id);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Rebuilds both sections from mCreatedDataList and mJoinedDataList, so both lists must be
	 * non-null when it is called. A header text is added only before row 0, so an empty list gets
	 * no header at all.
	 */
	private void InitMyTimeTableLayout() {

		// The tasks finish asynchronously, and getString on a fragment that is no longer attached
		// throws, so the build is skipped in that case.
		if (!isAdded())
			return;

		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// Clearing first keeps rows from piling up when onResume runs the chain again.
		mMyCreateList.removeAllViews();
		for (int i = 0; i < mCreatedDataList.size(); i++) {
			if (i == 0) {
				TextView text = new TextView(mActivity);
				// For another user, the gender in the header comes from the sex field of the first
				// created calendar.
				if (Id.equals(""))
					text.setText(getString(R.string.my_create_time_table));
				else {
					if (mCreatedDataList.get(0).sex.equals("male"))
						text.setText(getString(R.string.other_create_time_table));
					else
						text.setText(getString(R.string.her_create_time_table));
				}
				// The header is opaque dark gray text (0xff171717) on a light gray background
				// (0xfff8f8f8), with 26 px of left padding and 20 sp text.
				text.setTextColor(0xff171717);
				text.setPadding(26, 0, 0, 0);
				text.setTextSize(20);
				text.setBackgroundColor(0xfff8f8f8);
				mMyCreateList.addView(text);
			}
			mCreatedData = mCreatedDataList.get(i);
			View view = inflater.inflate(R.layout.found_list_adapter, null);

			TextView title = (TextView) view.findViewById(R.id.title);
			TextView place = (TextView) view.findViewById(R.id.place);
			LinearLayout placelayout = (LinearLayout) view
					.findViewById(R.id.place_layout);
			TextView calendarno = (TextView) view.findViewById(R.id.bianhao);
			TextView memberNumber = (TextView) view
					.findViewById(R.id.chengyuan);
			ImageView img = (ImageView) view.findViewById(R.id.image);
			TextView hot = (TextView) view.findViewById(R.id.hot);
			
			Log.i(TAG, "mCreateData.hot:" + mCreatedData.hot);
			if (mCreatedData.hot) {
				hot.setVisibility(View.VISIBLE);
			}
			else {
				hot.setVisibility(View.GONE);
			}
			
			TextView privateImg = (TextView) view.findViewById(R.id.private_img);
		
			// Any access value other than exactly "public" shows the private badge.
			if (mCreatedData.access.equals("public")) {
				privateImg.setVisibility(View.GONE);
			}
			else {
				privateImg.setVisibility(View.VISIBLE);
			}
			
			
			// 加入缓冲处理
			if (mCreatedData.cover != null) {
				// A null cover, an empty string or the literal text "null" shows the default
				// drawable. Any other value is handed to imageLoader as a URL.
				if (mCreatedData.cover.equals("") || mCreatedData.cover.equals("null"))
					img.setBackgroundResource(R.drawable.default_img);
				else 
					imageLoader.displayImage(mCreatedData.cover, img);
			}
			else {
				img.setBackgroundResource(R.drawable.default_img);
			}
			
			title.setText(mCreatedData.name);
			place.setText(mCreatedDataList.get(i).place);
			
			// Visibility of the place row here depends on the address field, while its text comes
			// from place.
			if (!mCreatedData .address.equals("") && !mCreatedData .address.equals("null"))
				placelayout.setVisibility(View.VISIBLE);
			else {
				placelayout.setVisibility(View.GONE);
			}
			
			calendarno.setText(getString(R.string.bianhao) + " "
					+ mCreatedData.no);
	
			memberNumber.setText(mCreatedData.members + " "
					+ getString(R.string.number_memeber));
			// The listener keeps the index and true, so a click reads mCreatedDataList at click
			// time.
			view.setOnClickListener(new myOnclickListener(true, i));
			
			TextView topline = (TextView) view.findViewById(R.id.topline);
			// Hides the divider on the last row only. With 3 rows, rows 0 and 1 show it and row 2
			// hides it.
			if (i == mCreatedDataList.size() - 1) {
				topline.setVisibility(View.GONE);
			}
			else {
				topline.setVisibility(View.VISIBLE);
			}
			
			mMyCreateList.addView(view);
		}

		mMyJoinedList.removeAllViews();
		for (int i = 0; i < mJoinedDataList.size(); i++) {
			if (i == 0) {
				TextView text = new TextView(mActivity);
				if (Id.equals(""))
					text.setText(getString(R.string.my_joined_time_table));
				else {
					// Unlike the created section, the joined header takes its gender from
					// GlobaleData.IsMale instead of a calendar entry.
					if (GlobaleData.IsMale(mActivity))
						text.setText(getString(R.string.other_joined_time_table));
					else
						text.setText(getString(R.string.her_joined_time_table));
				}
				text.setTextColor(0xff171717);
				text.setPadding(26, 0, 0, 0);
				text.setTextSize(20);
				text.setBackgroundColor(0xfff8f8f8);
				mMyJoinedList.addView(text);
			}
			mJoinedData = mJoinedDataList.get(i);
			View view = inflater.inflate(R.layout.found_list_adapter, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView place = (TextView) view.findViewById(R.id.place);
			LinearLayout placelayout = (LinearLayout) view
					.findViewById(R.id.place_layout);
			TextView calendarno = (TextView) view.findViewById(R.id.bianhao);
			TextView memberNumber = (TextView) view
					.findViewById(R.id.chengyuan);
			
			ImageView img = (ImageView) view.findViewById(R.id.image);
			
			// 加入缓冲处理
			if (mJoinedData.cover != null) {
				if (mJoinedData.cover.equals("") || mJoinedData.cover.equals("null"))
					img.setBackgroundResource(R.drawable.default_img);
				else 
					imageLoader.displayImage(mJoinedData.cover, img);
			}
			else {
				img.setBackgroundResource(R.drawable.default_img);
			}
			
			TextView hot = (TextView) view.findViewById(R.id.hot);
			if (mJoinedData.hot) {
				hot.setVisibility(View.VISIBLE);
			}
			else {
				hot.setVisibility(View.GONE);
			}
			
			TextView privateImg = (TextView) view.findViewById(R.id.private_img);
			if (mJoinedData.access.equals("public")) {
				privateImg.setVisibility(View.GONE);
			}
			else {
				privateImg.setVisibility(View.VISIBLE);
			}
			
			
			
			title.setText(mJoinedData.name);
			place.setText(mJoinedData.place);
			
			// In this section the place row is shown or hidden by the place field itself.
			if (!mJoinedData.place.equals("") && !mJoinedData.place.equals("null"))
				placelayout.setVisibility(View.VISIBLE);
			else {
				placelayout.setVisibility(View.GONE);
			}
			
			calendarno.setText(getString(R.string.bianhao) + " "
					+ mJoinedData.no);
		
			memberNumber.setText(mJoinedData.members + " "
					+ getString(R.string.number_memeber));
			view.setOnClickListener(new myOnclickListener(false, i));
			
			TextView topline = (TextView) view.findViewById(R.id.topline);
			if (i == mJoinedDataList.size() - 1) {
				topline.setVisibility(View.GONE);
			}
			else {
				topline.setVisibility(View.VISIBLE);
			}
			
			mMyJoinedList.addView(view);
		}
		
		
		// The notice appears only on another user's page when both lists are empty. Nothing here
		// hides it again.
		if (mCreatedDataList.size() == 0 && mJoinedDataList.size() == 0 && !Id.equals("")){
			mCalendarNotice.setVisibility(View.VISIBLE);
			
			if (mListener.IsMaleAccount())
				mCalendarNotice.setText(getString(R.string.he_has_no_calendar));
			else
				mCalendarNotice.setText(getString(R.string.her_has_no_calendar));
			
		}

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The host must be a SecondListActivity, otherwise this cast throws ClassCastException.
		SecondListActivity activity = (SecondListActivity)getActivity();
		activity.getYearAndMonth();
		
		// Another user's page needs the profile first, for the gender button, and that task then
		// starts the calendar chain. The own page goes straight to the calendars.
		if (!Id.equals("")) {
			// 获取用户资料，设置显示
			new GetAndSaveMyInfoJsonDataTask().execute();
		}
		else {
			new GetMyCreateCalendarDataTask().execute();
		}
	}
	
	/**
	 * Fetches the user profile for Id and, when it succeeds, starts GetMyCreateCalendarDataTask.
	 */
	class GetAndSaveMyInfoJsonDataTask extends
	AsyncTask<String, String, Integer> {

		String message = "";

		private String getUserProUrl = Constant.URL_PREFIX +  "user/profile";
		private HashMap<String, String> myInfomap = new HashMap<String, String>();
		private MyInfoJsonData myInfojsonData = new MyInfoJsonData();
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		private boolean isUseCash = false;
		private boolean isuseSDcash = false;
		private String jsonType;
		public UserInfoEntity mUserInfo;

		@Override
		protected Integer doInBackground(String... params) {
			int flag = 0;
			flag = LaifuConnective.getServiceHttpData(mActivity, getUserProUrl,
					myInfomap, myInfojsonData, list, isUseCash, isuseSDcash, jsonType);

			// If the first request does not return 1, it retries once with the sixth flag set to
			// true. The second result decides the outcome.
			if (flag != 1) {
				flag = LaifuConnective.getServiceHttpData(mActivity, getUserProUrl,
						myInfomap, myInfojsonData, list, isUseCash, true, jsonType);
			}

			if (flag == 1) {
				// The parsed response is the first list element. A result of 0 means success, and
				// anything else carries a server message.
				myInfojsonData = (MyInfoJsonData) list.get(0);
				if (myInfojsonData.result == 0) {
					// 数据加载成功
					mUserInfo = myInfojsonData.userInfoEntity;
					return 111;
				} else {
					// 数据加载失败
					message = myInfojsonData.message;
					return 112;
				}
			} else {
				// 联网错误
				message = LaifuConnective.getPromptMsg(flag);
				return 113;
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			// On no network it calls netErrorToBack, but the task still goes on to doInBackground.
			if (!DefaultTools.isAccessNetwork(mActivity))
				DefaultTools.netErrorToBack(mActivity);

			// The token is the second element of the stored array. With no stored token, no
			// "token" parameter is sent.
			String tokens[] = AccessTokenKeeper.getLaifuToken(mActivity);
			if (tokens != null) {
				myInfomap.clear();
				myInfomap.put("token", tokens[1]);
			}
			myInfomap.put("id", Id);
			jsonType = "get";
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			// Codes other than 111, 112 and 113 do nothing apart from closing the dialog.
			switch (flag) {
			case 111:
				//加载成功
				// 显示title里面的性别图标
				if (!Id.equals("") ) {
					// Sets the title button to male or female from the profile's sex, then
					// continues the chain below.
					if (mUserInfo.sex.equals("male"))
						mListener.setButtonText(true);
					else
						mListener.setButtonText(false);
				}
				else {
					GlobaleData.SaveCurrentAccountMsg(mActivity, mUserInfo);
				}
				// The created calendar task starts only after a successful profile load. A failed
				// profile load stops the chain, and no rows are built.
				new GetMyCreateCalendarDataTask().execute();
				
				
				break;
			case 112:
				//服务器返回失败提示信息
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				//因网络问题加载失败
				alertDialog("\u6765\u798f\u63d0\u793a", message);
				break;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// A view is inflated only when a container is given. Otherwise null is returned and the
		// list fields stay unset.
		if (container != null) {
			view = inflater.inflate(R.layout.time_table, null);
			mCreateTable = (RelativeLayout) view.findViewById(R.id.creat_time_table);
			mCreateTable.setOnClickListener(this);
			
			mMyCreateList = (LinearLayout) view.findViewById(R.id.my_create_list);
			mMyJoinedList = (LinearLayout) view.findViewById(R.id.my_attend_list);
			
			mCalendarNotice = (TextView) view.findViewById(R.id.no_calendar_notice);
			
			
			// Another user's page cannot create calendars, so the create entry is hidden.
			if (!Id.equals("")) {
				mCreateTable.setVisibility(View.GONE);
			}
		}
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.creat_time_table:
			Intent intent = new Intent(mActivity, CreatTimeTableActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * One listener per row. The row's list index and isCreated select which list to read when it
	 * is clicked.
	 */
	class myOnclickListener implements View.OnClickListener {
		
		int number;
		boolean isCreated;

		public myOnclickListener(boolean flag, int i) {
			number = i;
			isCreated = flag;
		}

		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent();
			boolean followed;
			String username;
			
			String myUsername = GlobaleData.getSavedUsername(mActivity);
			if (isCreated)
			{
				intent.putExtra("id", "" +mCreatedDataList.get(number).id);
				followed = mCreatedDataList.get(number).followed;
				username = mCreatedDataList.get(number).username;
			}
			else {
				intent.putExtra("id", "" + mJoinedDataList.get(number).id);
				followed = mJoinedDataList.get(number).followed;
				username = mJoinedDataList.get(number).username;
			}
			
			// Calendars the user neither follows nor owns open AboutUsActivity, and all others
			// open TimeTableDetailActivity. For example, followed false with a different username
			// goes to AboutUsActivity, while one's own calendar opens the detail even if it is not
			// followed.
			if (!followed && !myUsername.equals(username))
				intent.setClass(mActivity, AboutUsActivity.class);
			else {
				intent.setClass(mActivity, TimeTableDetailActivity.class);
			}
			
			startActivity(intent);
		}

	}
	
	/**
	 * Loads the created calendars for Id into mCreatedDataList, then starts the joined task.
	 */
	class GetMyCreateCalendarDataTask extends AsyncTask<String, String, Integer> {

		String message = "";
		private String Url = Constant.URL_PREFIX + "calendar/created";
		
		private HashMap<String, String> map;
		private getCreatedCalendarJsonData myCreatedData = new getCreatedCalendarJsonData();
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		private boolean isUseCash = false;
		private boolean isuseSDcash = false;

		@Override
		protected Integer doInBackground(String... params) {
			int flag = 0;
			flag = LaifuConnective.getServiceHttpData(mActivity, Url,
					map, myCreatedData, list, isUseCash, isuseSDcash, "get");
			// 当不使用缓存时从本地加载失败
			if (flag != 1)
				flag = LaifuConnective.getServiceHttpData(mActivity, Url,
						map, myCreatedData, list, isUseCash, true, "get");
			if (flag == 1) {
				myCreatedData = (getCreatedCalendarJsonData) list.get(0);
				if (myCreatedData.result == 0) {
					// Written on the background thread. The UI reads it only after the joined
					// task's onPostExecute.
					mCreatedDataList = myCreatedData.mCreatedDataList;
					return 111;
				} else {
					// 从服务器获取的数据有问题
					message = myCreatedData.message;
					return 112;
				}
			} else
				// 联网错误
				message = LaifuConnective.getPromptMsg(flag);
			return 113;

		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			// A fresh map is built on each run with user_id set to Id (empty for the own account),
			// offset 0 and limit 100.
			map = new HashMap<String, String>();
			String tokens[] = AccessTokenKeeper.getLaifuToken(mActivity);
			if (tokens != null) {
				map.put("token", tokens[1]);
			}
			map.put("user_id", Id);
			map.put("offset", "0");
			map.put("limit", "100");
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			cancelProgressDialog();
			switch (resultCode) {
			// 返回成功请求到的json数据并显示
			case 111:
				// Chaining keeps InitMyTimeTableLayout from running before mCreatedDataList is
				// set.
				new GetMyJoinedCalendarDataTask().execute();
				break;
			// 服务器端错误：显示message
			case 112:
				Toast.makeText(mActivity, message,
						Toast.LENGTH_SHORT).show();
				break;
			// 网络——访问错误：弹出错误信息
			case 113:
				alertDialog("\u6765\u798f\u63d0\u793a", message);
				break;
			}
		}
	}
	
	/**
	 * Same request pattern as the created task but against "calendar/joined". The same parser
	 * class is reused, and its mCreatedDataList field becomes mJoinedDataList.
	 */
	class GetMyJoinedCalendarDataTask extends AsyncTask<String, String, Integer> {

		String message = "";
		
		private String Url = Constant.URL_PREFIX + "calendar/joined";
		
		private HashMap<String, String> map;
		private getCreatedCalendarJsonData myJoinedData = new getCreatedCalendarJsonData();
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		private boolean isUseCash = false;
		private boolean isuseSDcash = false;

		@Override
		protected Integer doInBackground(String... params) {
			int flag = 0;
			flag = LaifuConnective.getServiceHttpData(mActivity, Url,
					map, myJoinedData, list, isUseCash, isuseSDcash, "get");
			// 当不使用缓存时从本地加载失败
			if (flag != 1)
				flag = LaifuConnective.getServiceHttpData(mActivity, Url,
						map, myJoinedData, list, isUseCash, true, "get");
			if (flag == 1) {
				myJoinedData = (getCreatedCalendarJsonData) list.get(0);
				if (myJoinedData.result == 0) {
					mJoinedDataList = myJoinedData.mCreatedDataList;
					return 111;
				} else {
					// 从服务器获取的数据有问题
					message = myJoinedData.message;
					return 112;
				}
			} else
				// 联网错误
				message = LaifuConnective.getPromptMsg(flag);
			return 113;

		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			map = new HashMap<String, String>();
			String tokens[] = AccessTokenKeeper.getLaifuToken(mActivity);
			if (tokens != null) {
				map.put("token", tokens[1]);
			}
			map.put("user_id", Id);
			map.put("offset", "0");
			map.put("limit", "100");
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			cancelProgressDialog();
			switch (resultCode) {
			// 返回成功请求到的json数据并显示
			case 111:
				// The only place the rows get built. A failure anywhere earlier in the chain
				// leaves the previous rows as they were.
				InitMyTimeTableLayout();
				break;
			// 服务器端错误：显示message
			case 112:
				Toast.makeText(mActivity, message,
						Toast.LENGTH_SHORT).show();
				break;
			// 网络——访问错误：弹出错误信息
			case 113:
				alertDialog("\u6765\u798f\u63d0\u793a", message);
				break;
			}
		}
	}
}
