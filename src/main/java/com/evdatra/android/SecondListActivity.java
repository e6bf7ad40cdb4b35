/*
 * Shows either an added-event list or a month/week calendar fragment in R.id.details, switching
 * between them from three title-bar buttons. initPages starts a profile download, and the details
 * are shown only once the profile has been saved. Weibo binding and Weibo invites each run an
 * AsyncTask that posts to the server, records success in mPre and redraws the details. Binding
 * needs LoginBySina's callback to fill boundUrl and boundmap before BoundJsonDataTask reads them
 * in the background. A receiver registered in initPages and unregistered in onDestroy redraws the
 * details whenever the new-message broadcast arrives.
 */
package com.evdatra.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.BoundjsonData;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyInfoJsonData;
import com.evdatra.android.parser.SimpleJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.wxapi.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SecondListActivity extends LiveBaseActivity {
	TextView title_text;

	TextView list;
	TextView monthview;
	TextView weekview;
	/**
	 * Selects the calendar fragment: 1 means month and anything else means week. It is read only
	 * while currentType is currentWeek.
	 */
	int currentTab = 0;
	final int currentList = 1;
	final int currentWeek = 2;

	/**
	 * Starts in list mode; the R.id.list button flips it between currentList and currentWeek.
	 */
	int currentType = currentList;
	Context context;
	
	public UserInfoEntity mBoundUserInfo;
	private UserInfoEntity mUserInfo ;
	String TAG="SecondListActivity";
	private HashMap<String, String> boundmap = new HashMap<String, String>();
	private BoundjsonData boundjsonData = new BoundjsonData();
	private ArrayList<DefaultJSONData> boundlist = new ArrayList<DefaultJSONData>();
	private String boundUrl;
	private String boundjsonType = "post";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; the tasks, toasts and callbacks below use this field as their
		// Context.
		context = SecondListActivity.this;
		super.onCreate(savedInstanceState);

	}
		@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * In list mode the title shows the logo and the button offers the calendar model. In calendar
	 * mode the title shows the current year and month, its background is removed, and the button
	 * offers the list model.
	 */
	private void initTitleText() {
		if (currentType == currentList) {
			title_text.setText("");
			title_text.setBackgroundResource(R.drawable.wel_logo);
			list.setText(R.string.calendar_model);
		} else if (currentType == currentWeek) {
			title_text.setText(getYearAndMonth());
			title_text.setBackgroundDrawable(null);
			list.setText(R.string.list_model);
		}
	}

	/**
	 * Replaces whatever sits in R.id.details with a new fragment for the current mode, so repeat
	 * calls never stack fragments. Broadcasts and tasks may call it after the state was saved, so
	 * the replacement is committed allowing that state to be lost.
	 */
	private void showDetails() {
		initTitleText();

		if (currentType == currentList) {
			MyAddEventListFragment details = MyAddEventListFragment
					.newInstance("");
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.details, details);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commitAllowingStateLoss();
		} else if (currentType == currentWeek) {
			// currentTab 1 gives the month calendar and 0 gives the week calendar.
			Fragment details = currentTab == 1 ? new MonthCalendarFragment() : new WeekCalendarFragment();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.details, details);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commitAllowingStateLoss();
		}
	}
	public void invateWbUser() {
		new InvateWbUserTask().execute();
	}
	/**
	 * Gets a Weibo access token through ShareUtil, then binds it to the app account on the server.
	 * With no network only the error handler runs and no task starts.
	 */
	public void LoginBySina() {
		ShareUtil share = new ShareUtil(this, null);
		share.getSinaAccessToken(new ShareUtil.OnSinaOauthLintener() {
			
			@Override
			public void onError(String result) {
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete() {
				Log.i(TAG, "size--chenggong");
				
				 // Assigned here, before the task starts, because BoundJsonDataTask reads boundUrl
				 // from its background thread.
				 boundUrl = Constant.URL_PREFIX + "user/bind_wb";
				if (!DefaultTools.isAccessNetwork(context)) {
					DefaultTools.netErrorToBack(context);
				} else {

					String[] laifusig = AccessTokenKeeper
							.getLaifuToken(context);
					if (laifusig != null) {
						boundmap.clear();
						// Element 1 of the stored token pair is the value sent as the account
						// token.
						boundmap.put("token", laifusig[1]);
					}
					String token = AccessTokenKeeper
							.readAccessToken(context).getToken();
					if(token !=null){
						boundmap.put("access_token", token);
					}
					
					new BoundJsonDataTask().execute();
				}					
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// request code of the Weibo SSO authorization
		if (32973 == requestCode) {
			if (ShareUtil.mSsoHandler != null) {
				ShareUtil.mSsoHandler.authorizeCallBack(requestCode,
						resultCode, data);
			}
			
		}
	}

	@Override
	public void initPages() {
		list = (TextView) findViewById(R.id.list);
		// Every click listener is this activity, and clicks are routed by view id in
		// onClickListener.
		list.setOnClickListener(this);
		monthview = (TextView) findViewById(R.id.month_view);
		monthview.setOnClickListener(this);
		weekview = (TextView) findViewById(R.id.week_view);
		weekview.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		// The details fragment is not shown here; the task's success branch calls showDetails.
		new GetAndSaveMyInfoJsonDataTask().execute();

		IntentFilter intentFilter = new IntentFilter(
				"com.android.evdatra.NEWMESSAGE");
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mNewMessage, intentFilter);
	}

	// 获取个人详细信息Task
	// Result codes: 111 success, 112 server error, 113 network error
	class GetAndSaveMyInfoJsonDataTask extends AsyncTask<String, String, Integer> {
		String getUserProUrl;
		String message = "";
		HashMap<String, String> map = new HashMap<String, String>();
		MyInfoJsonData myInfojsonData = new MyInfoJsonData();
		ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();

		@Override
		protected void onPreExecute() {
			if (!DefaultTools.isAccessNetwork(context)) {
				DefaultTools.netErrorToBack(context);
			}
			String[] laifusig = AccessTokenKeeper.getLaifuToken(context);
			if (laifusig != null) {
				map.clear();
				map.put("token", laifusig[1]);
			}

			// The request always carries an empty id, plus the token when one is stored.
			map.put("id", "");
			getUserProUrl = Constant.URL_PREFIX + "user/profile2";
		}

		@Override
		protected Integer doInBackground(String... params) {
			int result = LaifuConnective.getServiceHttpData(context,
					getUserProUrl, map, myInfojsonData, list, false, false,
					"get");

			// One retry with the last flag set to true when the first call does not return 1.
			if (result != 1) {
				result = LaifuConnective.getServiceHttpData(context,
						getUserProUrl, map, myInfojsonData, list, false, true,
						"get");

			}
			if (result == 1) {
				// The parsed response is placed at index 0 of list and replaces the empty template
				// parser.
				myInfojsonData = (MyInfoJsonData) list.get(0);
				if (myInfojsonData.result == 0) {
					mUserInfo = myInfojsonData.userInfoEntity;
					// The profile is stored both in mUserInfo and through GlobaleData, so other
					// screens can read it.
					GlobaleData.SaveCurrentAccountMsg(context, mUserInfo);
					return 111;
				} else {
					message = myInfojsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}

		}

		@Override
		protected void onPostExecute(Integer flag) {
			switch (flag) {
			case 111:

				showDetails();
				break;
			case 112:
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				break;

			case 113:
				alertDialog("来福提示", message);
				break;
			default:
				break;
			}
		}

	}
	//绑定微博
	class BoundJsonDataTask extends AsyncTask<String, String, Integer> {
		String message = "";

		@Override
		protected void onPreExecute() {

			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(String... params) {

			int result = LaifuConnective.getServiceHttpData(context, boundUrl,
					boundmap, boundjsonData, boundlist, false, false,
					boundjsonType);
			if (result == 1) {

				boundjsonData = (BoundjsonData) boundlist.get(0);
				if (boundjsonData.result == 0) {
					// Saves the returned Weibo id and name with status 2.
					GlobaleData.SaveBoundStatusMsg(context, boundjsonData.id,
							boundjsonData.name, 2);
					return 111;
				} else {
					message = boundjsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}

		@Override
		protected void onPostExecute(Integer flag) {
			// Closed before the switch, so the progress dialog goes away on every outcome.
			cancelProgressDialog();
			switch (flag) {
			case 111:
				// The sina_binds flag is written with commit, so it is on disk before the details
				// are redrawn.
				mPre.edit().putBoolean("sina_binds", true).commit();
				showDetails();
				Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
				break;
			case 112:
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				break;

			case 113:
				alertDialog("来福提示", message);
				break;
			default:
				break;
			}

		}
	}

	class InvateWbUserTask extends AsyncTask<String, String, Integer> {
		String message = "";
		String url;
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		private SimpleJsonData mNormalJsonData = new SimpleJsonData();
		private HashMap<String, String> hashmap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			url = Constant.URL_PREFIX + "user/wbinvite";
			hashmap = new HashMap<String, String>();
			// Falls back to an empty token when none is stored, so the key is always present in
			// the request.
			String token = "";
			String[] laifusig = AccessTokenKeeper.getLaifuToken(context);
			if (laifusig != null) {
				token = laifusig[1];
			}
			hashmap.put("token", token);
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			int result = LaifuConnective.getServiceHttpData(context, url,
					hashmap, mNormalJsonData, list, false, false,
					"post");

			if (result == 1) {
				mNormalJsonData = (SimpleJsonData) list.get(0);
				if (mNormalJsonData.result == 0) {
					return 111;
				} else {
					message = mNormalJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}

		@Override
		protected void onPostExecute(Integer flag) {
			super.onPostExecute(flag);
			switch (flag) {
			case 111:
				mPre.edit().putBoolean("wb_invited", true).commit();
				Toast.makeText(context, R.string.send_introduce_success,
						Toast.LENGTH_SHORT).show();
				showDetails();
				break;
			case 112:
			// Unlike the other two tasks, a network failure (113) here shows a toast, not a
			// dialog.
			case 113:
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onClickListener(int viewId) {
		switch (viewId) {
		// Toggles between list and calendar modes, keeping currentTab so the last calendar choice
		// returns.
		case R.id.list:
			if (currentType == currentList) {
				currentType = currentWeek;
			} else if (currentType == currentWeek) {
				currentType = currentList;
			}
			showDetails();
			break;
		case R.id.month_view:
			// Sets the tab even in list mode; showDetails then rebuilds the list, and the tab
			// applies on the next switch to calendar mode.
			currentTab = 1;
			showDetails();
			break;
		case R.id.week_view:
			currentTab = 0;
			showDetails();
			break;
		default:
			break;
		}

	}

	@Override
	public int setModelId() {
		return R.layout.index;
	}

	@Override
	public int setLayoutId() {
		return R.layout.calendar_view;
	}

	/**
	 * Builds the calendar-mode title from today's date. Calendar.MONTH counts from 0, so March
	 * gives 2 + 1 = 3, which is padded to "03"; months 10 to 12 are left as they are.
	 */
	public String getYearAndMonth() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		String monthText;
		if (month > 9) {
			monthText = month + "";
		} else {
			monthText = "0" + month;
		}

		return year + "年" + monthText + "月";
	}

	public void setTitleText(String title) {
		Log.i("aa", "shezhi titletext--" + title);
		// title_text stays null until initPages binds it, so calls made before then are ignored.
		if (title_text != null) {
			title_text.setText(title);
		}
	}

	BroadcastReceiver mNewMessage = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each new-message broadcast rebuilds the current fragment, which reloads its
			// contents.
			showDetails();
		}

	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mNewMessage);
	}

}
