/*
 * Lets the user edit a message and post it, with an optional image, to one of two microblog
 * services chosen by the "type" extra (1 Sina Weibo, 2 Tencent Weibo). The send button starts the
 * chosen path. For Sina, a stored OAuth2 token is checked, a login through ShareUtil is run if it
 * is invalid, and then StatusesAPI posts text only or uploads the image. For Tencent, a
 * TencentLoginAndShare helper posts at once if already logged in, or after its login listener
 * completes. Sina results come back on a worker callback that writes the shared result string and
 * posts to a Handler for the toast, while onActivityResult routes login results by request code.
 */
package com.evdatra.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.wxapi.ShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class shareWeiboActivity extends LiveBaseActivity {
	private String TAG = "shareWeiboActivity";
	
	private TextView mTitle;
	private Button mLeftBtn;
	private Button mRightBtn;
	private ImageView mImg;
	private Bundle mBundle;
	private TencentLoginAndShare mTencentLogAndShare;
	/**
	 * Only 1 and 2 are acted on; any other value leaves the title unchanged and makes the send
	 * button do nothing.
	 */
	private int type; //1新浪，2腾讯
	private String message ;
	private String path ;
	/**
	 * onCreate replaces this default with the "url" extra; both posting paths append it straight
	 * after the user's text.
	 */
	private String url =  "http://laifu.fm";
	private EditText mEditText;
	/**
	 * Written by the Sina callbacks and read by handle to choose the toast text.
	 */
	private String result = "";
	/**
	 * Completion callback for the Tencent post: shows a success toast and closes the screen.
	 */
	private TencentLoginAndShare.IRequestListenerRequest mRequestListener = new TencentLoginAndShare.IRequestListenerRequest() {

		@Override
		public void onComplete(JSONObject response) {
			Log.i("aa", "mRequestListener onComplete");
			// A thread needs a Looper before a Toast can be made on it, so one is prepared here
			// for the calling thread.
			Looper.prepare();
			Toast.makeText(shareWeiboActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			shareWeiboActivity.this.finish();
			Looper.loop();
			finish();
		}
	};
	/**
	 * Login listener handed to TencentLoginAndShare; on success it posts the pending tweet first
	 * and then stores the login details.
	 */
	private IUiListener mBaseUiListener = new IUiListener(){
		@Override
		public void onComplete(JSONObject response) {
			Log.i("aa", "mBaseUiListener onComplet");
			doComplete(response);
			mTencentLogAndShare.saveQQLoginInfomation(response);			
		}

		protected void doComplete(JSONObject values) {	
			Log.i("aa", "doComplete");
			onClickAddPicUrlTweet();
		}

		@Override
		public void onError(UiError e) {

			Log.e("aa", "onError:code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
			// Only reports the error; the screen stays open so the user can press send again.
			Toast.makeText(shareWeiboActivity.this, e.errorMessage, Toast.LENGTH_SHORT).show();
				
		}

		@Override
		public void onCancel() {
			Log.e("aa", "onCancel");
			finish();
		}        
	};
	
	
	@Override
	public void initPages() {
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setBackgroundDrawable(null);
		mRightBtn = (Button)findViewById(R.id.right);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setText("发送");
		mRightBtn.setVisibility(View.VISIBLE);
		mLeftBtn = (Button)findViewById(R.id.left);
		mEditText = (EditText) findViewById(R.id.edit_message);
		mEditText.setText(message);
		// The title depends on the service chosen in onCreate.
		if (type == 1) 
			mTitle.setText("分享到新浪微博");
		else if (type ==2) 
			mTitle.setText("分享到腾讯微博");
	}
	
	
	/**
	 * Does nothing unless the Tencent session reports ready. The image at path, if any, is decoded
	 * and sent as JPEG at quality 100, and the link is appended to the user's text with no separator.
	 */
	private void onClickAddPicUrlTweet() {
		if(mTencentLogAndShare.ready()){
			Bundle params = new Bundle();
			params.putString("format", "json");		
	        params.putString("content", mEditText.getText().toString()+url);        
	        // If the file can't be decoded the bitmap is null, nothing is compressed, and "pic" is
	        // sent as an empty byte array.
	        Bitmap bitmap = BitmapFactory.decodeFile(path);
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	        if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
	        byte[] buff = baos.toByteArray(); 
	        params.putByteArray("pic", buff);
	        mTencentLogAndShare.setRequestResult(mRequestListener);
			mTencentLogAndShare.AddShareToQQWeiBo(params);	
			// Recycling is safe here because the JPEG bytes were already copied into buff.
			if (bitmap != null) bitmap.recycle();
		}										
	}
	/**
	 * A new helper is made on each send; if no login is in place, posting waits for
	 * mBaseUiListener.onComplete, which calls onClickAddPicUrlTweet.
	 */
	private void shareToTxWeibo() {
		mTencentLogAndShare = new TencentLoginAndShare(this, mBaseUiListener);
		if (mTencentLogAndShare.CheckQQLogin()) {
			Toast.makeText(this, "已发送", Toast.LENGTH_SHORT).show();
			onClickAddPicUrlTweet();
		}				
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so type, message, path and url are already
		// set when the base class's creation runs.
		mBundle = this.getIntent().getExtras();
		type = mBundle.getInt("type");
		message = mBundle.getString("message");
		path = mBundle.getString("path");
		url = mBundle.getString("url");
		super.onCreate(savedInstanceState);
	}
	



	/**
	 * Holds the Sina callback so it stays reachable while the request is in flight.
	 */
	listener finishListener;  
	/**
	 * Does nothing if the token is invalid; a null or empty path sends a text-only update,
	 * otherwise the file at path is uploaded with the text.
	 */
	public void startSinaShare(){
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
		if (accessToken.isSessionValid()) {
			finishListener = new listener();
			StatusesAPI statusesAPI = new StatusesAPI(accessToken);
			if (path == null || path.equals("")) {
				 
				statusesAPI.update(mEditText.getText().toString() + url, "",
							"", finishListener);
				Log.i("aa", "sina  meitu");
			}else {
				
				statusesAPI.upload(mEditText.getText().toString() + url, path, "", "", finishListener);
			 Log.i("aa", "sina  youtu" );
			}
		}
	}
    /**
     * After a successful login the share runs at once; on failure the error text is only shown.
     */
    public void LoginBySina() {
		final ShareUtil loginHelper = new ShareUtil(this, null);
		loginHelper.getSinaAccessToken(new ShareUtil.OnSinaOauthLintener() {

			@Override
			public void onError(String value) {
				Toast.makeText(shareWeiboActivity.this, value, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete() {
				// 完成 Oauth2.0 认证，拿到token后即可调用API
				startSinaShare();
			}
		});
	}
    /**
     * A valid stored token posts at once; otherwise posting is deferred until LoginBySina
     * completes.
     */
    private void shareToSinaWeibo() {
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(this);
		if (!accessToken.isSessionValid()) {
			LoginBySina();
		}else {
			Toast.makeText(this, "已发送", Toast.LENGTH_SHORT).show();
			startSinaShare();
		}
	}
	@Override
	protected void onClickListener(int id) {
		if (id == mLeftBtn.getId()) {
			finish();
		}else if (id == mRightBtn.getId()) {
			if (type == 1)
				shareToSinaWeibo();
			else if (type == 2)
				shareToTxWeibo();
		}
	}

	@Override
	public int setModelId() {
		return R.layout.index;
	}

	@Override
	public int setLayoutId() {
		return R.layout.share_weibo;
	}
	
	/**
	 * Code 32973 goes to the Sina login handler held statically in ShareUtil, 12 closes the
	 * screen, and 5657 or any other code goes to the Tencent helper.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		Log.i("aa", "requestCode:" + requestCode + ",resultCode" + resultCode);
		if ( 32973 == requestCode) {
			if (ShareUtil.mSsoHandler != null) {
				ShareUtil.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}else if ( 5657 == requestCode) {
			mTencentLogAndShare.onActivityResult(requestCode, resultCode, data);
		}else if ( 12 == requestCode) {
			finish();
		}else {
			mTencentLogAndShare.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Runs on the thread that created it, so the Sina callbacks post here rather than showing the
	 * toast themselves.
	 */
	Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(shareWeiboActivity.this, result, Toast.LENGTH_SHORT).show();
			if (result.equals("发送成功")) {
				finish();
			}
		}
	};
	
	/**
	 * Sina request callbacks: each sets result and posts an empty message to handle.
	 */
	class listener implements RequestListener {

		@Override
		public void onComplete(String response) {
			result = "分享成功";
			handle.sendEmptyMessage(0);
			// The success path closes the screen itself right after posting the toast message.
			shareWeiboActivity.this.finish();
		}

		@Override
		public void onError(WeiboException e) {
			e.printStackTrace();
			result = "分享失败";
			handle.sendEmptyMessage(0);
		}

		@Override
		public void onIOException(IOException e) {
			e.printStackTrace();
			result = "分享失败";
			handle.sendEmptyMessage(0);
		}
	};
}
