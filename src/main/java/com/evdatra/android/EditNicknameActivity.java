/*
 * Lets a user confirm a nickname, then finishes account registration through a chain of three
 * background tasks. Tapping the right button with a non-empty nickname posts it to
 * auth/checknickname. On success the nickname is saved to the user_shareprefence preferences, and
 * RegisterAccountTask posts the username, the in-memory password, the nickname and any social
 * token to auth/register2. A successful registration stores the returned user data and token, then
 * either opens SecondListActivity at once or, when a clientid is stored, first posts it with the
 * token to user/pushtoken. The token field and the preferences carry data between tasks, so the
 * tasks must run in this order.
 */
package com.evdatra.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.LaifuLoginJsonData;
import com.evdatra.android.parser.PostNormalJsonData;
import com.evdatra.android.parser.SimpleJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;

public class EditNicknameActivity extends LiveBaseActivity {
	
	String TAG="EditNicknameActivity";
	Context mContext;
	TextView mTitle;
	Button mRight;
	EditText mNickname;
	/**
	 * Empty until RegisterAccountTask succeeds; it then holds the returned token, which
	 * pushGexinToServer sends as its token parameter.
	 */
	String token="";
	@Override
	public void initPages() {
		mContext=this;
		mTitle=(TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.confirm_nickname));
		mRight = (Button) findViewById(R.id.right);
		mRight.setVisibility(View.VISIBLE);
		mRight.setBackgroundResource(R.drawable.finish);
		mRight.setOnClickListener(this);
		mNickname = (EditText) findViewById(R.id.nickname);
		SharedPreferences mPre=getSharedPreferences("user_shareprefence", 0);
		mNickname.setText(mPre.getString("nick", ""));
		left.setText(getString(R.string.cancel));
		arraw.setVisibility(View.GONE);
		back_view.setOnClickListener(this);
	}
	private void saveNickname() {
		SharedPreferences mPre=getSharedPreferences("user_shareprefence", 0);
		// commit writes synchronously, so the nick is in the preferences before
		// RegisterAccountTask reads it back in its onPreExecute.
		mPre.edit().putString("nick", mNickname.getText().toString()).commit();;
	}
	@Override
	protected void onClickListener(int viewId) {
		switch (viewId) {
		case R.id.right:
			// Only an empty string is refused here; a nickname made of spaces goes on to the
			// server check.
			if(mNickname.getText().toString().length()==0){
				toast(getString(R.string.nickname_no_empty));
				return;
			}
			new checkNicknameTask().execute();
			break;
		// Closes this screen and opens FoundAndSearchActivity; with no break the case falls into
		// the empty default.
		case R.id.back_view:
			finish();
			Intent intent=new Intent(EditNicknameActivity.this, FoundAndSearchActivity.class);
			startActivity(intent);
			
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
		return R.layout.edit_nickname;
	}
	/**
	 * The three tasks share one result code scheme: 111 when the server answers with result 0, 112
	 * when it answers with another result and its message is kept, and 113 when getServiceHttpData
	 * returns anything but 1 and the message comes from getPromptMsg.
	 */
	class checkNicknameTask extends AsyncTask<String, String, Integer> {
		String message="";
		private String Url =Constant.URL_PREFIX+ "auth/checknickname";
		
		private PostNormalJsonData mJsonData = new PostNormalJsonData();
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		private HashMap<String, String> map;
		private boolean isUseCash = false;
		private boolean isuseSDcash = false;

		@Override
		protected Integer doInBackground(String... params) {
			int result = LaifuConnective.getServiceHttpData(mContext, Url, map, mJsonData, list, isUseCash, isuseSDcash, "post");
			if (result == 1) {
				// The parsed reply is the first entry of list, which replaces the empty object
				// handed to the request.
				mJsonData = (PostNormalJsonData) list.get(0);
				if (mJsonData.result == 0) {
					return 111;
				} else {
					message=mJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			// The map is built here, on the UI thread, so the EditText is read before
			// doInBackground sends it.
			map=new HashMap<String, String>();
			map.put("nickname", mNickname.getText().toString());

		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch (flag) {
			case 111:
				// Must come before RegisterAccountTask starts, since that task takes the nickname
				// from the preferences, not from the field.
				saveNickname();
				new RegisterAccountTask().execute();
				break;
			
			case 112:
				// A server refusal shows its message as a short toast, while a connection problem
				// at 113 gets an alert dialog.
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("\u6765\u798f\u63d0\u793a", message);
				break;
				
			}
		}
	}
	
	/**
	 * Registers the account with data gathered on earlier screens and, on success, stores the
	 * login state.
	 */
	class RegisterAccountTask extends AsyncTask<String, String, Integer> {
		LaifuLoginJsonData mJsonData=new LaifuLoginJsonData();
		ArrayList<DefaultJSONData> mlist=new ArrayList<DefaultJSONData>();
		HashMap<String, String> map;
		String Url;
		String message="";
		
		@Override
		protected Integer doInBackground(String... params) {
			int result=LaifuConnective.getServiceHttpData(mContext, Url, map, mJsonData, mlist, false, false, "post");
			if (result==1) {
				mJsonData=(LaifuLoginJsonData) mlist.get(0);
				if(mJsonData.result==0){
					return 111;
				}
				else{
					message=mJsonData.message;
					return 112;
				}
				
			} else {
				message=LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			SharedPreferences mPre = mContext.getSharedPreferences("user_shareprefence", 0);
			Url = Constant.URL_PREFIX +"auth/register2";
			map = new HashMap<String, String>();
			map.put("username", mPre.getString("username", ""));// 用户邮箱或者第三方唯一标识符
			// Comes from EmailRegisterActivity's static field, which stays the empty string unless
			// that screen's saveUsernameAndPassword ran in this process.
			map.put("password", EmailRegisterActivity.password);// 用户密码
			map.put("nickname", mPre.getString("nick", ""));// 昵称
			map.put("category", "");
			// social_type picks which token is filled: "sina" fills wb_access_token from
			// readAccessToken, "qq" fills qq_access_token from element 1 of getQQToken, and any
			// other value leaves both empty; both keys are always sent.
			if (mPre.getString("social_type", "").equals("sina")){
				map.put("qq_access_token", "");// 腾讯OpenAPI
				map.put("wb_access_token", AccessTokenKeeper.readAccessToken(mContext).getToken());// 新浪微博OpenAPI
			} else if(mPre.getString("social_type", "").equals("qq")){
				map.put("qq_access_token", AccessTokenKeeper.getQQToken(mContext)[1]);// 腾讯OpenAPI
				map.put("wb_access_token", "");// 新浪微博OpenAPI
			}else{
				map.put("qq_access_token", "");// 腾讯OpenAPI
				map.put("wb_access_token", "");// 新浪微博OpenAPI
			}
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch (flag) {
			case 111:
				// An empty clientid means there is no push id to send, so SecondListActivity opens
				// directly.
				String clientid = mPre.getString("clientid", "");
				// Set before pushGexinToServer is created, because that task reads the field in
				// its onPreExecute.
				token = mJsonData.laifuTokenEntity.token;
				// 保存用户资料和令牌
				GlobaleData.SaveCurrentAccountMsg(mContext, mJsonData.userInfoEntity);
				// expires arrives as a string and is parsed to a long; a non-numeric value throws
				// NumberFormatException here on the UI thread.
				AccessTokenKeeper.setLaifuToken(mContext, mJsonData.laifuTokenEntity.user_id, mJsonData.laifuTokenEntity.token,Long.parseLong(mJsonData.laifuTokenEntity.expires));
				GlobaleData.setFirstLogin(mContext, false);
				if(clientid.equals("")){
					Intent intent = new Intent(mContext, SecondListActivity.class);				
					startActivity(intent);			
					
				}else{
					new pushGexinToServer().execute();
				}
				break;
			
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("\u6765\u798f\u63d0\u793a", message);
				break;
			}
		}
	}
	/**
	 * Posts the stored clientid with the new token; every outcome ends in SecondListActivity.
	 */
	class pushGexinToServer extends AsyncTask<String, String, Integer> {
		private HashMap<String, String> hashmap;
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		String url;
		private SimpleJsonData mNormalJsonData = new SimpleJsonData();
		String message="";
		protected void onPreExecute() {
			super.onPreExecute();
			url = Constant.URL_PREFIX+"user/pushtoken";
			hashmap = new HashMap<String, String>();
			hashmap.put("token", token);
			hashmap.put("push_token", mPre.getString("clientid", ""));	
			
		}
		@Override
		protected Integer doInBackground(String... params) {
			int result = LaifuConnective.getServiceHttpData(mContext, url, hashmap,
					mNormalJsonData, list, false, false, "post");
			if (result == 1) {
				// 返回值为成功
				mNormalJsonData = (SimpleJsonData) list.get(0);
				if (mNormalJsonData.result == 0)//验证是否成功
					return 111;
				else{	 // 返回值 为失败
					message=mNormalJsonData.message;
					return 112;
				}
			} else {
				// 返回数据有问题
				message= LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}
		@Override
		protected void onPostExecute(Integer flag) {
			super.onPostExecute(flag);
			switch (flag) {
			
			// 推送个推clientid，登陆成功
			case 111:
				Intent intent = new Intent(mContext, SecondListActivity.class);				
				startActivity(intent);			
	
				break;
		
			case 112://推个推clientID失败
			case 113:// 返回数据错误
				// the account is made and signed in: a push token the server did not take holds
				// nothing up
				Log.i(TAG, "message:"+message);
				startActivity(new Intent(mContext, SecondListActivity.class));
				break;
			}
		}
	}

}
