/*
 * Login screen that trades a QQ or Sina Weibo access token for the app's own session, with email
 * sign-in handed off to another screen. A provider callback sets type, url and accesstoken;
 * operate() then posts the token on a worker thread through LaifuConnective and reports back to
 * the handler by message code. On success the handler stores the profile and the server token and
 * then routes the user. Those three fields are shared state and must be set before operate() runs.
 */
package com.evdatra.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginTestActivity extends LiveBaseActivity{
	String TAG ="LoginTestActivity";
	
	private TencentLoginAndShare mTencentLoginAndShare;
	
	LinearLayout mSinaLogin, mQQLogin, mEmailLogin;
	
	/**
	 * Request parameters for the current login call; operate() rebuilds the map each time, so only
	 * access_token is sent.
	 */
	HashMap<String ,String>map ;
	Thread t;
	/**
	 * Provider token sent to the server, set by LoginBySina or PostQQMessageToServer just before
	 * operate().
	 */
	String accesstoken;
    /**
     * The handler is built on the activity's thread, so messages posted by the worker in operate()
     * run on the UI thread. Every message first dismisses the progress dialog that operate()
     * shows. Code 111 means success, 112 means the server refused with its own message, and 113
     * means the request failed with prompt text.
     */
    Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelProgressDialog();
			switch(msg.what){
			case 111:
				Log.i(TAG, "success");
				
				saveUserInfo();
				
				// The server sends expires as text that must parse as a long. The token is stored
				// before navigating, so the next screen can use it.
				AccessTokenKeeper.setLaifuToken(LoginTestActivity.this, jsonData.laifuTokenEntity.user_id, jsonData.laifuTokenEntity.token, Long.parseLong(jsonData.laifuTokenEntity.expires));
				GlobaleData.setFirstLogin(mContext, false);
				// A username that is empty or the literal text null means the account has none
				// yet. Such a user goes to registration, carrying the login type (qq or sina),
				// instead of to the list.
				if(!jsonData.userInfoEntity.username.equals("null")&&!jsonData.userInfoEntity.username.equals("")){
					Log.i(TAG, "return success ------>");
					Intent intent = new Intent (LoginTestActivity.this,SecondListActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(LoginTestActivity.this,EmailRegisterActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}
				break;
			case 112:
				Toast.makeText(LoginTestActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", (String)msg.obj);
				break;
			// This path goes straight to the list and marks first login done without saving a
			// profile.
			case Regesiter_SUCCESS:
				GlobaleData.setFirstLogin(mContext, false);
				Intent intent = new Intent(LoginTestActivity.this, SecondListActivity.class);
				startActivity(intent);
				Toast.makeText(LoginTestActivity.this,"注册成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
    /**
     * Receives the parsed reply; operate() reads its first element as the login result.
     */
    ArrayList<DefaultJSONData>list;
    Context mContext;
	private TextView mRegisterEmail;
	private ImageView mCloseBtn;
	private RelativeLayout mLoggin;
	SpannableString msp;
	private String type;
	/**
	 * Passed to the request as the parser, then replaced by the parsed result, so the handler
	 * always reads the latest response through this field.
	 */
	LaifuLoginJsonData jsonData = new LaifuLoginJsonData();
	/**
	 * Default endpoint; both provider paths overwrite it with their own endpoint before calling
	 * operate().
	 */
	String url = Constant.URL_PREFIX + "auth/laifu";
	  public static final int  Regesiter_SUCCESS = 200;
	/**
	 * Colors the whole notice grey, then colors and underlines the four characters starting where
	 * the email-register text begins; for index 10, characters 10 to 13 are styled. The whole
	 * TextView, not just the styled part, opens email registration on click.
	 */
	private void InitTextdes() {
		mRegisterEmail = (TextView) findViewById(R.id.register_email_text);
		String content = getString(R.string.login_notice);
		msp = new SpannableString(content);
		int index = content.indexOf(getString(R.string.email_register));
		msp.setSpan(new ForegroundColorSpan(0xff949494), 0, content.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(0xff015DAB), index,
				index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new UnderlineSpan(), index,
				index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mRegisterEmail.setText(msp);
		mRegisterEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginTestActivity.this,
						EmailRegisterActivity.class);
				i.putExtra("type", "email");
				startActivity(i);
			}
		});
	}
	@Override
	public void initPages() {
		// mContext is set first because the handler and operate() rely on it.
		mContext = this;
		InitTextdes();
		mSinaLogin = (LinearLayout) findViewById(R.id.sina_login_layout);
		mSinaLogin.setOnClickListener(this);
		mQQLogin = (LinearLayout) findViewById(R.id.qq_login_layout);
		mQQLogin.setOnClickListener(this);
		mEmailLogin = (LinearLayout) findViewById(R.id.email_login_layout);
		mEmailLogin.setOnClickListener(this);
		mCloseBtn = (ImageView) findViewById(R.id.close_btn);
		mCloseBtn.setOnClickListener(this);
		// BaseUiListener is handed over here so that completed QQ authorizations reach doComplete.
		mTencentLoginAndShare = new TencentLoginAndShare(this, new BaseUiListener());
	}
	
	private void onClickLogin() {
		// A kept QQ sign-in goes to the server at once; otherwise BaseUiListener.doComplete posts it.
		if (mTencentLoginAndShare.CheckQQLogin()) {
			PostQQMessageToServer();
		}
	}
	/**
	 * Bridges QQ UI callbacks to the login flow: only a completed authorization continues, while
	 * errors and cancels are just logged.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			Log.i(TAG, "response received");
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {
			Toast.makeText(LoginTestActivity.this, "认证成功", Toast.LENGTH_SHORT)
					.show();
			// The response is stored before posting, since PostQQMessageToServer takes its token
			// from AccessTokenKeeper rather than from values.
			mTencentLoginAndShare.saveQQLoginInfomation(values);
			PostQQMessageToServer();
		}

		@Override
		public void onError(UiError e) {
			Log.i(TAG, "认证错误" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Log.i(TAG, "认证取消");
		}
	}

	
    
	
	@Override
	protected void onClickListener(int viewId) {
		Intent i;
		switch (viewId) {
		case R.id.qq_login_layout:
			onClickLogin();
			break;
		case R.id.sina_login_layout:
			LoginBySina();
			break;
		case R.id.email_login_layout:
			// Email login runs entirely in EntryLaifuLoginActivity and never reaches operate().
			i = new Intent(mContext, EntryLaifuLoginActivity.class);
			startActivity(i);
			break;
		case R.id.close_btn:
			onBackPressed();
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
		return R.layout.login;
	}

	/**
	 * After a successful authorization, switches the shared state to the weibo endpoint, reads the
	 * token kept by AccessTokenKeeper and posts it. Errors are only shown as a toast.
	 */
	public void LoginBySina() {
		ShareUtil share = new ShareUtil(this, null);
		share.getSinaAccessToken(new ShareUtil.OnSinaOauthLintener() {

			@Override
			public void onError(String result) {

				Toast.makeText(LoginTestActivity.this, result, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete() {
				Log.i(TAG,
						"size--chenggong");
				type="sina";
				url = Constant.URL_PREFIX + "auth/weibo";
				
				accesstoken =  AccessTokenKeeper.readAccessToken(LoginTestActivity.this).getToken();
				operate();
			}
		});
	}
	
	/**
	 * 保存当前登录用户的信息
	 */
	public void saveUserInfo(){
		// Each profile field goes into the user_shareprefence file; commit() writes synchronously,
		// here on the UI thread, since the handler calls this method.
		SharedPreferences sp = getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit;
		edit = sp.edit();
		UserInfoEntity entity = jsonData.userInfoEntity;
		edit.putString("id",  entity.id);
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
		edit.putString("avatar_large", entity.avatar_large);
		edit.commit();
		
		GlobaleData.SaveCurrentAccountMsg(this, entity);
	}
	
	/**
	 * Without network it only calls netErrorToBack and sends nothing. Otherwise it shows a
	 * progress dialog and a new thread makes a blocking post. A result of 1 means the reply was
	 * parsed into list, and a jsonData.result of 0 inside it means the login was accepted. Every
	 * other outcome becomes message 112 or 113 for the handler.
	 */
	public void operate(){
		if(!DefaultTools.isAccessNetwork(this)){
			DefaultTools.netErrorToBack(this);
		}else{
			
			// A fresh map and list are built on each call, so values from an earlier attempt are
			// not reused.
			map = new HashMap<String, String>();
			map.put("access_token", accesstoken);
			list = new ArrayList<DefaultJSONData>();
		    
			showProgressDialog("正在请求数据，请稍候...");
        	t=  new Thread(new Runnable() {
		  		int result;
				@Override
				public void run() {
					result = LaifuConnective.getServiceHttpData(LoginTestActivity.this,url , map, jsonData, list,false, false, "post");
					Log.i(TAG,"result-->"+result);
					if(result==1){
						jsonData = (LaifuLoginJsonData) list.get(0);
						Log.i(TAG, "jsonData.result:"+jsonData.result);
						if(jsonData.result==0){
							//登陆成功
							handle.sendEmptyMessage(111);
						}else{
							// A rejected QQ login clears the stored QQ token so the same token is
							// not sent again.
							if(type.equals("qq")){
								AccessTokenKeeper.clearQQToken(mContext);
							}
							Message msg = new Message();
							msg.what=112;
							msg.obj = jsonData.message;
							handle.sendMessage(msg);
						}
						
					}else{
						Message msg = new Message();
						msg.what = 113;
						// getPromptMsg turns the failed result code into user-facing text, which
						// case 113 shows as a dialog.
						msg.obj = LaifuConnective.getPromptMsg(result);
						handle.sendMessage(msg);
					}
				}
        	});
			t.start();
			
		}
		
	}
	/**
	 * Takes the second element of the stored QQ token array as the access token. It calls
	 * operate() only when the resulting token is non-empty.
	 */
	private void PostQQMessageToServer() {
		type="qq";
		 url = Constant.URL_PREFIX + "auth/qq";
		
		String [] qqToken = AccessTokenKeeper.getQQToken(this);
		if(qqToken != null){
			accesstoken = qqToken[1];
		}
		if (!TextUtils.isEmpty(accesstoken)) {
			operate();
		}
	}
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  
	  Log.i(TAG, "requestCode:"+requestCode+",resultCode"+resultCode);
	  
	  if(32973==requestCode){
	   if (null != ShareUtil.mSsoHandler) {
	    ShareUtil.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	   }
	  } else if(5657 == requestCode){
		  mTencentLoginAndShare.onActivityResult(requestCode,resultCode, data);
	  } else if(100 == resultCode){
		  Log.i(TAG, "finish()-------------->");
		  finish();
	  } else {
		  mTencentLoginAndShare.onActivityResult(requestCode,resultCode, data);
	  }
	  
	 }
	
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The analytics session must be paired: each onResume call here matches the onPause call
		// below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Opens email registration with type email, the same as the TextView click listener in
	 * InitTextdes.
	 */
	private ClickableSpan mClickSpan = new ClickableSpan() {
		
		@Override
		public void onClick(View widget) {
			Intent i = new Intent(LoginTestActivity.this,
					EmailRegisterActivity.class);
			i.putExtra("type", "email");
			startActivity(i);
		}
	};
}
