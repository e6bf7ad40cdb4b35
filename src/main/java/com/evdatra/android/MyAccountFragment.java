/*
 * Shows a user profile screen and reloads it from the server on every resume. onAttach stores the
 * host activity as an OnDataChangeListener, onCreate reads the id argument, onCreateView binds the
 * views, and onResume starts GetAndSaveMyInfoJsonDataTask. That task fetches and parses the
 * profile off the main thread, then hands a result code to onPostExecute, which fills the views
 * through initUserInfomation. An empty id shows the extra rows (messages, sign-ups, drafts,
 * settings) and saves the profile locally. A non-empty id hides those rows and reports the
 * profile's sex to the listener instead.
 */
package com.evdatra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.entity.TimeTableAttribute;
import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyInfoJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.evdatra.android.tool.OnDataChangeListener;
import com.evdatra.android.view.JuMeiCustomProgressDlg;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAccountFragment extends Fragment implements View.OnClickListener {

	private Activity mActivity;
	private ImageView mAvatar;
	private RelativeLayout mAccountBg;
	private RelativeLayout mFansLayout, mAttationLayout, mDraftLayout;
	private RelativeLayout mPersonalInfo;
	private TextView mNickName;
	private TextView mSignature;
	private TextView mLocation;
	private TextView mAttation;
	private TextView mFans;
	private TextView mDraftText;
	private RelativeLayout mLocationLayout;
	/**
	 * Stays null until the first successful fetch; onClick checks for null before reading it.
	 */
	public UserInfoEntity mUserInfo;
	private ImageView mVimg;
	private String getUserProUrl = Constant.URL_PREFIX + "user/profile";
	/**
	 * Request parameters, rebuilt by getMyInfoJsonData before each fetch and read by the
	 * background task.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private MyInfoJsonData myInfojsonData = new MyInfoJsonData();
	/**
	 * Filled by LaifuConnective with parsed results; element 0 is read after a successful call.
	 */
	private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
	private boolean isUseCash = false;
	/**
	 * False for the first attempt; the retry in doInBackground passes true directly instead of
	 * changing this field.
	 */
	private boolean isuseSDcash = false;
	/**
	 * Result codes returned by doInBackground and switched on in onPostExecute.
	 */
	public static final int SUCCESS = 111;
	public static final int FAILED = 112;
	public static final int ERROR = 113;
	public String currentId = "";
	public String type = "";
	public boolean choosepicture;
	/**
	 * Refreshed from MyApplication in onResume; only its size is shown, as the draft count.
	 */
	private ArrayList<TimeTableAttribute> mDraftlist;
	private RelativeLayout mMessage;//消息
	private RelativeLayout mMyApply;//我的报名
	private LinearLayout mMyApplyLine;//报名线条
	/**
	 * Empty or non-empty decides which rows are shown, whether the profile is saved, and whether
	 * the listener is called.
	 */
	private String Id = "";
	private RelativeLayout mSetting;//设置

	/**
	 * Set in onAttach; initUserInfomation calls it when Id is non-empty.
	 */
	private OnDataChangeListener mListener;

	private String jsonType;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();

		// Arguments must carry an "id" string, as newInstance provides; a null Id would make the
		// later Id.equals calls throw.
		Id = getArguments().getString("id");
		Log.i(TAG, "onCreate------------>");
	}

	private String TAG = "MyAccountFragment";

	/**
	 * The single confirm button only closes the dialog.
	 */
	protected void alertDialog(String title, String des) {
		AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		adb.show();
	}

	protected JuMeiCustomProgressDlg progressDialog = null;

	public void cancelProgressDialog() {
		// Cancels only while the activity is not finishing. Clearing the field makes the next
		// showProgressDialog build a new dialog.
		if (!mActivity.isFinishing() && progressDialog != null
				&& progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	public void showProgressDialog() {
		showProgressDialog("正在加载数据，请稍候...");
	}

	public void showProgressDialog(String message) {
		// Dismisses any earlier dialog first, so at most one is held in progressDialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = JuMeiCustomProgressDlg.createDialog(mActivity);

		if (progressDialog != null) {
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	/**
	 * Storing the id in the arguments Bundle lets the framework restore it when the fragment is
	 * recreated.
	 */
	public static MyAccountFragment newInstance(String id) {  
		MyAccountFragment details = new MyAccountFragment();  
	  
		// Supply index input as an argument.  
		Bundle mBundle = new Bundle();  
		mBundle.putString("id", id);  
		details.setArguments(mBundle);  
	  
		return details;  
	}  

	void getMyInfoJsonData() {
		if (!DefaultTools.isAccessNetwork(mActivity)) {
			DefaultTools.netErrorToBack(mActivity);
		}

		// When a token array is stored, its second element is sent as the "token" parameter.
		String token[] = AccessTokenKeeper.getLaifuToken(mActivity);
		// The token is added only when one is stored. map is cleared first, so no token from an
		// earlier call stays in it.
		map.clear();
		if (token != null) {
			map.put("token", token[1]);
		}
		map.put("id", Id);
		// Passed unchanged to every getServiceHttpData call in the task.
		jsonType = "get";
		new GetAndSaveMyInfoJsonDataTask().execute();

	}

	/**
	 * 
	 * 功能描述:用户信息保存
	 */
	public void saveUserInfo() {
		// Writes each profile string under its own key in private preferences; commit() writes
		// synchronously on the calling thread.
		SharedPreferences sp = getActivity().getSharedPreferences(
				"user_shareprefence", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		UserInfoEntity entity = mUserInfo;
		edit.putString("id", entity.id);
		edit.putString("birthday", entity.birthday);
		edit.putString("sex", entity.sex);
		edit.putString("username", entity.username);
		edit.putString("regesiter_time", entity.regesiter_time);
		edit.putString("cover_large", entity.cover_large);
		edit.putString("nick", entity.nick);
		edit.putString("age", entity.age);
		edit.putString("signature", entity.signature);
		edit.putString("avatar_large", entity.avatar_large);
		edit.putString("city", entity.city);
		edit.putString("avatar_small", entity.avatar_small);
		edit.commit();
	}

	public void initUserInfomation() {
		// Skipped while detached, because getString and the listener need an attached fragment.
		if(isAdded()){
			
			if (Id.equals("")) {
				saveUserInfo();

			}
			// The literal string "null" counts as missing; for example, a nick of "null" shows an
			// empty name.
			mNickName.setText(mUserInfo.nick.equals("null") ? "" : mUserInfo.nick);
			mSignature.setText(mUserInfo.signature.equals("null") ? "" : mUserInfo.signature);
			// The location row hides for "null" or "". The text below falls back to unknow_place
			// only for "null", which leaves the row hidden.
			if (mUserInfo.city.equals("null")
					|| mUserInfo.city.equals(""))
				mLocationLayout.setVisibility(View.GONE);
			else
				mLocationLayout.setVisibility(View.VISIBLE);
	
			mLocation.setText(mUserInfo.city.equals("null") ? getString(R.string.unknow_place) : mUserInfo.city);
			// With following_count 12 this shows the attation resource text followed by " (12)".
			mAttation.setText(getString(R.string.attation) + " ("
					+ mUserInfo.following_count + ")");
			mFans.setText(getString(R.string.fans) + " ("
					+ mUserInfo.follower_count + ")");
	
			// Uses the list loaded in onResume, so it must run after onResume has set mDraftlist.
			mDraftText.setText(getString(R.string.draft)
					+ " (" + mDraftlist.size() + ")");
			Log.i(TAG, "mUserInfo.v:" + mUserInfo.v);
			if (mUserInfo.v) {
				mVimg.setBackgroundResource(R.drawable.v);
				mVimg.setVisibility(View.VISIBLE);
			} else {
				mVimg.setVisibility(View.GONE);
			}
	
			if (!Id.equals("")) {
				// Any sex other than "male", including an empty one, sends false.
				if (mUserInfo.sex.equals("male"))
		
					mListener.setButtonText(true);
				else
					mListener.setButtonText(false);
			}
	
			if (!mUserInfo.cover_large.equals("null")) {
					// The loader fetches the image asynchronously and only the completion callback
					// sets the background. On failure the layout's own background stays.
					imageLoader.loadImage(mUserInfo.cover_large,new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							mAccountBg.setBackgroundDrawable(ImageTools.bitmapToDrawable(loadedImage));
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
			}
			// Same pattern for the avatar: a successful load replaces the default round avatar set
			// in onCreateView.
			if (!mUserInfo.avatar_large.equals("null")) {
					imageLoader.loadImage(mUserInfo.avatar_large,new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							mAvatar.setImageBitmap(ImageTools.toRoundBitmap(loadedImage));
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
			}
		
		}

	}

	/**
	 * doInBackground runs off the main thread and only sets fields; all view work waits for
	 * onPostExecute on the main thread.
	 */
	class GetAndSaveMyInfoJsonDataTask extends
			AsyncTask<String, String, Integer> {
		String message = "";
		@Override
		protected Integer doInBackground(String... params) {
			int result = LaifuConnective
					.getServiceHttpData(mActivity, getUserProUrl, map,
							myInfojsonData, list, isUseCash, isuseSDcash,
							jsonType);
			// 1 is the success code. Any other value triggers one retry with the SD-card cache
			// flag set to true.
			if (result != 1) {
				// fall back to the SD card cache
				result = LaifuConnective
						.getServiceHttpData(mActivity, getUserProUrl, map,
								myInfojsonData, list, isUseCash, true, jsonType);

			}
			if (result == 1) {
				// Replaces the parser field with the parsed entry; its result of 0 means the
				// server accepted the request.
				myInfojsonData = (MyInfoJsonData) list.get(0);
				if (0 == myInfojsonData.result) {
					mUserInfo = myInfojsonData.userInfoEntity;
					// Only when Id is empty is the profile also stored through GlobaleData.
					if (Id.equals("")) {
						GlobaleData.SaveCurrentAccountMsg(mActivity,mUserInfo);
					}
					return SUCCESS;
				} else {
					message = myInfojsonData.message;
					return FAILED;
				}
			} else {
				// Converts the connection status code into a user-facing message for the alert.
				message = LaifuConnective.getPromptMsg(result);
				return ERROR;
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();

		}

		@Override
		protected void onPostExecute(Integer flag) {
			// The dialog closes before any outcome is shown, so it never stays open behind the
			// toast or alert.
			cancelProgressDialog();
			switch (flag) {
			case SUCCESS:
				initUserInfomation();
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

	@Override
	public void onResume() {
		super.onResume();
		// Loaded before the fetch so the draft count is current when initUserInfomation runs.
		// Because this runs on every resume, returning to the screen reloads the profile.
		mDraftlist = MyApplication.getTimeTableList();
		
		getMyInfoJsonData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// With no container no view is built, so none of the view fields are assigned.
		if (container == null) {
			return null;
		}
		view = inflater.inflate(R.layout.my_account, null);
		mVimg = (ImageView) view.findViewById(R.id.v);
		mAccountBg = (RelativeLayout) view.findViewById(R.id.account_bg);
		mAvatar = (ImageView) view.findViewById(R.id.head_portrait);
		// Shows a rounded default avatar until the remote avatar finishes loading.
		mAvatar.setImageBitmap(ImageTools.toRoundBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_avatar)));
		mNickName = (TextView) view.findViewById(R.id.nick_name_disp);
		mSignature = (TextView) view.findViewById(R.id.brief_intro_disp);
		mLocation = (TextView) view.findViewById(R.id.location);
		mAttation = (TextView) view.findViewById(R.id.attation_text);
		mFans = (TextView) view.findViewById(R.id.fans_text);
		mLocationLayout = (RelativeLayout) view.findViewById(R.id.location_layout);
		mPersonalInfo = (RelativeLayout) view
				.findViewById(R.id.personal_info_layout);
		mPersonalInfo.setOnClickListener(this);
		
		mSetting = (RelativeLayout) view.findViewById(R.id.setting);
		mSetting.setOnClickListener(this);

		mFansLayout = (RelativeLayout) view.findViewById(R.id.fans);
		mFansLayout.setOnClickListener(this);
		mAttationLayout = (RelativeLayout) view.findViewById(R.id.attation);
		mAttationLayout.setOnClickListener(this);
		mMessage = (RelativeLayout) view.findViewById(R.id.message);
		
		mMyApply = (RelativeLayout) view.findViewById(R.id.my_apply);
		mMyApply.setOnClickListener(this);
		mMyApplyLine = (LinearLayout) view.findViewById(R.id.my_apply_line);
		mDraftLayout = (RelativeLayout) view.findViewById(R.id.draft);
		mDraftLayout.setOnClickListener(this);
		
		mDraftText = (TextView) view.findViewById(R.id.draft_text);		
		// A non-empty Id hides the messages, sign-up, draft and settings rows, along with the
		// sign-up divider line.
		if(!Id.equals("")){
			
			mMessage.setVisibility(View.GONE);
			mMyApply.setVisibility(View.GONE);
			mMyApplyLine.setVisibility(View.GONE);
			mDraftLayout.setVisibility(View.GONE);
			mSetting.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Turns null into "" so that every extra passed to MyInfoActivity is a non-null string.
	 */
	private String saveExtraString(String content) {
		if (content == null) {
			return "";
		}
		return content;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnDataChangeListener; otherwise this cast throws
		// ClassCastException.
		mListener = (OnDataChangeListener) activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_info_layout:
			Intent intent = new Intent(getActivity(), MyInfoActivity.class);
			// Before any successful load, only the basic keys are sent, as empty strings, together
			// with the id.
			if (mUserInfo != null) {
				intent.putExtra("avatar",
						saveExtraString(mUserInfo.avatar_large));
				intent.putExtra("nick", saveExtraString(mUserInfo.nick));
				intent.putExtra("username",
						saveExtraString(mUserInfo.username));
				intent.putExtra("sex", saveExtraString(mUserInfo.sex));
				intent.putExtra("city", saveExtraString(mUserInfo.city));
				intent.putExtra("signature",
						saveExtraString(mUserInfo.signature));
				intent.putExtra("id", Id);
				intent.putExtra("real_name",
						saveExtraString(mUserInfo.real_name));
				intent.putExtra("phone", saveExtraString(mUserInfo.phone));
				intent.putExtra("email", saveExtraString(mUserInfo.email));
				intent.putExtra("addr", saveExtraString(mUserInfo.addr));
				intent.putExtra("industry",
						saveExtraString(mUserInfo.industry));
				intent.putExtra("income", saveExtraString(mUserInfo.income));
				intent.putExtra("position",
						saveExtraString(mUserInfo.position));
				intent.putExtra("company",
						saveExtraString(mUserInfo.company));
				intent.putExtra("birthday",
						saveExtraString(mUserInfo.birthday));
			} else {
				intent.putExtra("avatar", "");
				intent.putExtra("nick", "");
				intent.putExtra("username", "");
				intent.putExtra("sex", "");
				intent.putExtra("city", "");
				intent.putExtra("signature", "");
				intent.putExtra("id", Id);
			}
			startActivity(intent);
			break;
		case R.id.attation:
			Intent intent2 = new Intent(getActivity(),
					MyFansOrAttationActivity.class);
			// Position 0 opens the attention list; the fans case below uses 1 for the same
			// activity.
			intent2.putExtra("mCurCheckPosition", 0);
			intent2.putExtra("id", Id);
			startActivity(intent2);
			break;
		case R.id.fans:
			Intent intent3 = new Intent(getActivity(),
					MyFansOrAttationActivity.class);
			intent3.putExtra("mCurCheckPosition", 1);
			intent3.putExtra("id", Id);
			startActivity(intent3);
			break;
		case R.id.my_apply:// 我的报名
			Intent intent4 = new Intent(getActivity(),
					MyJoinedCalendarActivity.class);
			startActivity(intent4);
			break;
		case R.id.draft:// 草稿
			Intent intent5 = new Intent(getActivity(), showDraftActivity.class);
			startActivity(intent5);
			break;
		case R.id.setting:// 设置界面
			Intent intent6 = new Intent();
			intent6.setClass(getActivity(), SettingActivity.class);
			// Passes null for coverName when no profile has loaded yet.
			intent6.putExtra("coverName", mUserInfo != null ? mUserInfo.cover_name : null);
			startActivity(intent6);
			break;
		}
	}

}
