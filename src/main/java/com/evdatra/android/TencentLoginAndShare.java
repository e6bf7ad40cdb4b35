package com.evdatra.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in and sharing through the QQ open SDK. The sign-in answer goes to the IUiListener given
 * to the constructor; the QQ token is kept with AccessTokenKeeper. A picture tweet or a Qzone share
 * answers on a worker thread through the IRequestListenerRequest set with setRequestResult.
 */
public class TencentLoginAndShare {
	/**
	 * Tag for the error logs of the sign-in answer and of failed shares.
	 */
	private static final String TAG = "TencentLoginAndShare";
	/** 登录时申请的权限 */
	private static final String SCOPE = "get_user_info,add_share,add_pic_t";
	/** 腾讯微博发图文 */
	private static final String ADD_PIC_T = "t/add_pic_t";
	/** 分享到QQ空间 */
	private static final String ADD_SHARE = "share/add_share";

	private Activity mActivity;
	private IUiListener mLoginListener;
	private Tencent mTencent;
	private IRequestListenerRequest mRequestListener;
	/**
	 * Bound to the main looper, so the failure toasts of worker-thread answers can be posted here
	 * whichever thread built this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/** The answer of a picture tweet or a Qzone share that was sent; called on a worker thread. */
	public interface IRequestListenerRequest {
		void onComplete(JSONObject response);
	}

	/**
	 * The SDK instance is made once per object, and any kept sign-in is handed to it at once, so
	 * ready() can be true without a new login.
	 */
	public TencentLoginAndShare(Activity activity, IUiListener loginListener) {
		mActivity = activity;
		mLoginListener = loginListener;
		mTencent = Tencent.createInstance(activity);
		restoreSession();
	}

	/** Hands the QQ sign-in kept by AccessTokenKeeper to the SDK; false when there is none. */
	private boolean restoreSession() {
		// Read back on every call, so a token saved by saveQQLoginInfomation after construction is
		// picked up too.
		String[] token = AccessTokenKeeper.getQQToken(mActivity);
		if (token == null) {
			return false;
		}
		// token[2] is parsed as the absolute expiry in milliseconds; the SDK then decides validity
		// from it.
		mTencent.setSession(token[0], token[1], Long.parseLong(token[2]));
		return mTencent.isSessionValid();
	}

	/**
	 * True when a QQ sign-in is kept. Otherwise starts the sign-in, whose answer goes to the login
	 * listener, and returns false.
	 */
	public boolean CheckQQLogin() {
		// Nothing is cached here; each check re-reads the kept token.
		if (restoreSession()) {
			return true;
		}
		QQLogin();
		return false;
	}

	/** Starts the QQ sign-in; the answer goes to the login listener. */
	public void QQLogin() {
		mTencent.login(mActivity, SCOPE, mLoginListener);
	}

	/** Keeps the sign-in answered to the login listener ("openid", "access_token", "expires_in"). */
	public void saveQQLoginInfomation(JSONObject response) {
		try {
			String openId = response.getString("openid");
			String accessToken = response.getString("access_token");
			// expires_in is in seconds and is turned into an absolute time in milliseconds for the
			// SDK: 7776000 s gives now + 7776000000 ms.
			long expiresIn = response.getLong("expires_in");
			AccessTokenKeeper.setQQToken(mActivity, openId, accessToken, expiresIn);
			// Set straight away so that ready() is true without rereading the keeper.
			mTencent.setSession(openId, accessToken, System.currentTimeMillis() + expiresIn * 1000);
		} catch (JSONException e) {
			Log.e(TAG, "QQ登录信息不完整", e);
		}
	}

	/**
	 * The hosting activity has to forward its results here; the SDK reads the sign-in and QQ share
	 * answers from them.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/** True when the SDK holds a valid QQ sign-in for API calls. */
	public boolean ready() {
		return mTencent.isSessionValid();
	}

	public void setRequestResult(IRequestListenerRequest listener) {
		mRequestListener = listener;
	}

	/** Shares to a QQ friend: "title", "imageUrl", "targetUrl", "summary", "appName". */
	public void AddShareToQQ(Bundle params) {
		mTencent.shareToQQ(mActivity, params, mShareListener);
	}

	/** Posts a picture tweet to Tencent Weibo: "format", "content", "pic" (JPEG bytes). */
	public void AddShareToQQWeiBo(Bundle params) {
		mTencent.requestAsync(ADD_PIC_T, params, "POST", mRequestCallback);
	}

	/** Shares to Qzone: "title", "description", "pics", "summary", "playurl". */
	public void AddShareToQzone(Bundle params) {
		mTencent.requestAsync(ADD_SHARE, params, "POST", mRequestCallback);
	}

	private IUiListener mShareListener = new IUiListener() {
		@Override
		public void onComplete(JSONObject response) {
			Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Log.e(TAG, "share error:" + e.errorCode + "," + e.errorDetail);
			Toast.makeText(mActivity, "分享失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(mActivity, "分享已取消", Toast.LENGTH_SHORT).show();
		}
	};

	private IRequestListener mRequestCallback = new IRequestListener() {
		@Override
		public void onComplete(JSONObject response) {
			// A missing "ret" reads as -1 and counts as a failure; only 0 is a success.
			if (response.optInt("ret", -1) == 0) {
				if (mRequestListener != null) {
					// Still on the worker thread; the listener must post to the UI itself.
					mRequestListener.onComplete(response);
				}
				return;
			}
			final String msg = response.optString("msg");
			Log.e(TAG, "request error:" + msg);
			// A toast needs the main thread, and this callback runs on a worker thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, "分享失败：" + msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
}
