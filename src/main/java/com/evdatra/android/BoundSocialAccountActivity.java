/*
 * Links a QQ or Sina Weibo account to the app's account service. A tap on either row starts that
 * platform's login. QQ results arrive through BaseUiListener and PostQQMessageToServer, and Weibo
 * results through the LoginBySina callback. Both paths set the shared type, url and accesstoken
 * fields before ThirdAccountOperate posts the token on a worker thread. The worker reports to the
 * handle Handler with code 111, 112 or 113, which the main thread turns into a saved profile and
 * the nickname screen, a toast, or a dialog.
 */
package com.evdatra.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.LaifuLoginJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.wxapi.ShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BoundSocialAccountActivity extends LiveBaseActivity {
	
	String TAG = "BoundSocialAccountActivity";
	
	Context mContext;
	TextView mTitle;
	Button mRight;
	RelativeLayout mQQImport, mWeiboImport;
	TencentLoginAndShare mTencentLoginAndShare;
	/**
	 * The QQ and Weibo paths share these fields, and the worker thread and the handler read them,
	 * so each login must set all three before ThirdAccountOperate runs.
	 */
	String type, url, accesstoken;
	LaifuLoginJsonData laifuloginjsondata;
	ArrayList<DefaultJSONData> list;
	HashMap<String, String> map;
	Thread t;
    @Override
    public int setModelId() {
        return R.layout.index;
    }

    @Override
    public int setLayoutId() {
        return R.layout.bound_social_account;
    }
    
    @Override
	public void initPages() {
    	mContext = this;
    	mTitle = (TextView) findViewById(R.id.title);
    	mTitle.setText(R.string.import_social_relationship);
    	
    	mRight = (Button) findViewById(R.id.right);
    	mRight.setVisibility(View.VISIBLE);
    	mRight.setText(Html.fromHtml("<u>" + getString(R.string.skip) + "</u>"));
    	mRight.setTextColor(0xFF6A6A6A);
    	mRight.setOnClickListener(this);
    	
    	mQQImport = (RelativeLayout) findViewById(R.id.qq_dl);
    	mQQImport.setOnClickListener(this);
    	
    	mWeiboImport = (RelativeLayout) findViewById(R.id.wb_dl);
    	mWeiboImport.setOnClickListener(this);
		
		// The QQ login outcome from this helper is delivered to BaseUiListener.
		mTencentLoginAndShare = new TencentLoginAndShare(this, new BaseUiListener());
		
		left.setText(getString(R.string.cancel));
		arraw.setVisibility(View.GONE);
	    back_view.setOnClickListener(this);
    }
	
	private void PostQQMessageToServer() {
		type = "qq";
		url = Constant.URL_PREFIX + "auth/qq3";
		// The token array's second element holds the access token; when no token is stored,
		// accesstoken keeps whatever an earlier login left in it.
		String[] qqToken = AccessTokenKeeper.getQQToken(this);
		if (qqToken != null)
			accesstoken = qqToken[1];

		// With an empty token nothing is posted and no progress dialog appears.
		if (!TextUtils.isEmpty(accesstoken)) {
			ThirdAccountOperate();
		}		
	}

	private void onClickLogin() {
		AccessTokenKeeper.clearQQToken(mContext);
		mTencentLoginAndShare.CheckQQLogin();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.i(TAG, "requestCode:"+requestCode+",resultCode"+resultCode);
    	// Requests are routed by request code: one code goes to the Weibo SSO handler when it
    	// exists and another to the QQ helper. A result code of 100 from any other request closes
    	// this screen, and every remaining result is also handed to the QQ helper.
    	if (32973 == requestCode){
    		if (ShareUtil.mSsoHandler != null) 
    			ShareUtil.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    	}else if(5657 == requestCode){
    		mTencentLoginAndShare.onActivityResult(requestCode, resultCode, data);
    	}else if (100 == resultCode) {
    		Log.i(TAG, "finish()-------------->");
    		finish();
    	} else {
    		mTencentLoginAndShare.onActivityResult(requestCode, resultCode, data);
    	}
    }
	
	@Override
	protected void onClickListener(int viewId) {
		switch (viewId) {
		case R.id.right:
			// Skipping blanks the stored nickname, avatars, birthday and social type but leaves
			// the id and sex entries as they were.
			clearSocialAccountInfomation();
			
			Intent intent2 = new Intent(mContext, EditNicknameActivity.class);
			startActivity(intent2);
			break;
		case R.id.wb_dl:
			LoginBySina();
			break;
		case R.id.qq_dl:
			onClickLogin();
			break;
		case R.id.back_view:
			// Cancelling closes this screen and opens FoundAndSearchActivity in its place.
			this.finish();
			
			Intent intent = new Intent(this, FoundAndSearchActivity.class);
			startActivity(intent);
		default:
			break;
		}		
	}
	
	public void LoginBySina() {
		ShareUtil share = new ShareUtil(this, null);
		share.getSinaAccessToken(new ShareUtil.OnSinaOauthLintener() {			
			@Override
			public void onError(String result) {
				Toast.makeText(BoundSocialAccountActivity.this, result, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete() {
				Log.i(TAG, "size--chenggong");
				url = Constant.URL_PREFIX + "auth/weibo3";
				type = "sina";
				
				// The Weibo token is read back from storage once the flow completes, because the
				// callback itself carries no token.
				BoundSocialAccountActivity.this.accesstoken = AccessTokenKeeper.readAccessToken(BoundSocialAccountActivity.this).getToken();
				ThirdAccountOperate();			
			}
		});
	}

	/**
	 * Without network it only reports the error. Otherwise it builds a fresh map holding
	 * access_token and a fresh result list, shows a progress dialog and posts to url on a new
	 * thread. A result of 1 from getServiceHttpData means the parsed response sits at list index
	 * 0, and that response's own result of 0 means the server accepted the token.
	 */
	void ThirdAccountOperate() {
		if(!DefaultTools.isAccessNetwork(this)){
			DefaultTools.netErrorToBack(this);
		}else{
			laifuloginjsondata = new LaifuLoginJsonData();
			map = new HashMap<String, String>();
			map.put("access_token", accesstoken);
			list = new ArrayList<DefaultJSONData>();
			
			showProgressDialog("正在请求数据，请稍候...");
			t = new Thread(new Runnable() {
				public void run() {					
					int result = LaifuConnective.getServiceHttpData(
							BoundSocialAccountActivity.this, url, map,
							laifuloginjsondata, list, false, false, "post");
					Log.i(TAG, "result-->" + result);
					if (result == 1) {
						laifuloginjsondata = (LaifuLoginJsonData) list.get(0);
						Log.i(TAG, "jsonData.result:"
								+ laifuloginjsondata.result);
						if (laifuloginjsondata.result == 0) {
							handle.sendEmptyMessage(111);
						} else {
							// A token the server rejects is removed from storage only for QQ; a
							// Weibo token stays stored.
							if (type.equals("qq")){
								AccessTokenKeeper.clearQQToken(mContext);
							}
							
							Message msg = new Message();
							msg.what = 112;
							msg.obj = laifuloginjsondata.message;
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
	 * Messages are handled on the thread that created the activity, and the progress dialog is
	 * cancelled for every message before its code is acted on.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(progressDialog!=null)
				progressDialog.cancel();
			switch (msg.what) {
			case 111:
				// An id of "0" in the response leads to saving the profile and opening the
				// nickname editor; any other id shows the platform's already-bound string and
				// stays on this screen.
				if (laifuloginjsondata.userInfoEntity.id.equals("0")) {
					saveSocialAccountInfomation(laifuloginjsondata.userInfoEntity);
					
					Intent intent = new Intent(mContext, EditNicknameActivity.class);
					startActivity(intent);
				} else {
					if(type.equals("qq")){
						toast(getString(R.string.qq_account_already_binded));
					} else {
						toast(getString(R.string.weibo_account_already_binded));
					}
				}
				
				break;
			case 112:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Writes to the same "user_shareprefence" file that clearSocialAccountInfomation blanks,
	 * passing every profile value through GlobaleData.checkStringIsSafe first.
	 */
	private void saveSocialAccountInfomation(UserInfoEntity mUserInfo) {
		SharedPreferences mPre = mContext.getSharedPreferences("user_shareprefence", 0);
	    SharedPreferences.Editor mEditor = mPre.edit();
	    
	    mEditor.putString("id", GlobaleData.checkStringIsSafe(mUserInfo.id));
	    mEditor.putString("nick", GlobaleData.checkStringIsSafe(mUserInfo.nick));
	    mEditor.putString("avatar_large", GlobaleData.checkStringIsSafe(mUserInfo.avatar_large));
	    mEditor.putString("avatar_small", GlobaleData.checkStringIsSafe(mUserInfo.avatar_small));
	    // Only the exact string "male" maps to the first label; any other value, including an
	    // empty one, is stored as the second.
	    mEditor.putString("sex", GlobaleData.checkStringIsSafe(mUserInfo.sex).equals("male")?"男":"女");
	    mEditor.putString("birthday", GlobaleData.checkStringIsSafe(mUserInfo.birthday));
	    // Records "qq" or "sina", whichever the login path put in type.
	    mEditor.putString("social_type", type);

	    // commit writes synchronously, so the profile is stored before EditNicknameActivity is
	    // started.
	    mEditor.commit();	    
	}
	
	private void clearSocialAccountInfomation() {
		SharedPreferences mPre = mContext.getSharedPreferences("user_shareprefence", 0);
		SharedPreferences.Editor mEditor = mPre.edit();

		mEditor.putString("nick", "");
		mEditor.putString("avatar_large", "");
		mEditor.putString("avatar_small", "");
		mEditor.putString("birthday", "");
		mEditor.putString("social_type", "");
		
		mEditor.commit();
	}
	
	/**
	 * On success the QQ login data is stored through the helper and the token is then posted to
	 * the server; errors and cancellations are only logged.
	 */
	private class BaseUiListener implements IUiListener {

		public void onComplete(JSONObject response) {
			// The login response carries the access token, so its content is not logged
			Log.i(TAG, "response received");
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {
			Toast.makeText(mContext, "认证成功", Toast.LENGTH_SHORT).show();
			
			// The login data is saved before PostQQMessageToServer reads the QQ token from
			// AccessTokenKeeper.
			mTencentLoginAndShare.saveQQLoginInfomation(values);
			
			PostQQMessageToServer();
		}

		public void onError(UiError e) {
			Log.i(TAG, "认证错误" + e.errorDetail);
		}

		public void onCancel() {
			Log.i(TAG, "认证取消");
		}
	}
}
