package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's entry class com.tencent.tauth.Tencent (the SDK is not served by any
 * registry). Sign-in and share are plain stand-ins that need no QQ app and no network:
 * <ul>
 * <li>login answers at once, on the main thread through the listener, with a QQ account of the
 * stand-in's own making ("openid", "access_token", "expires_in" in seconds). The account is made on
 * the first sign-in and kept for this install, so signing in again gives the same token, the way one
 * QQ user signing in again is the same user;</li>
 * <li>shareToQQ checks the share and reports on the main thread that it was sent;</li>
 * <li>requestAsync runs an open-API post (a picture tweet, a Qzone share) on a worker thread and
 * answers whether it was sent.</li>
 * </ul>
 */
public class Tencent {

	/** Seconds a sign-in of the stand-in stays valid: 90 days. */
	private static final long EXPIRES_IN = 90L * 24 * 3600;
	/** The open-API posts the stand-in takes, each with the parameter it cannot do without. */
	private static final String ADD_PIC_T = "t/add_pic_t";
	private static final String ADD_SHARE = "share/add_share";

	private static final String PREFS = "tencent_stand_in";

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mOpenId;
	private String mAccessToken;
	private long mExpiresTime;

	private Tencent(Context context) {
		mContext = context.getApplicationContext();
	}

	public static Tencent createInstance(Context context) {
		return new Tencent(context);
	}

	/** Takes a saved session: expiresTime in milliseconds since the epoch; a null token drops it. */
	public void setSession(String openId, String accessToken, long expiresTime) {
		mOpenId = openId;
		mAccessToken = accessToken;
		mExpiresTime = expiresTime;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mOpenId)
				&& System.currentTimeMillis() < mExpiresTime;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String openId = sp.getString("openid", null);
		String token = sp.getString("access_token", null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			sp.edit().putString("openid", openId).putString("access_token", token).commit();
		}
		setSession(openId, token, System.currentTimeMillis() + EXPIRES_IN * 1000);
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", token);
			response.put("expires_in", String.valueOf(EXPIRES_IN));
			response.put("scope", scope);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	/**
	 * The stand-in opens no QQ screen, so no result ever comes back to take; false says the result was
	 * not one of its own.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** A share to a QQ friend: it needs a "title" and a "targetUrl". */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		final String missing = TextUtils.isEmpty(params.getString("title")) ? "title"
				: TextUtils.isEmpty(params.getString("targetUrl")) ? "targetUrl" : null;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (missing != null) {
					listener.onError(new UiError(-1, "分享参数错误", "缺少 " + missing));
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(response);
			}
		});
	}

	/**
	 * An open-API post, answered on a worker thread. It needs a valid session; "t/add_pic_t" needs a
	 * "content", "share/add_share" a "title".
	 */
	public void requestAsync(final String graphPath, final Bundle params, final String httpMethod,
			final IRequestListener listener) {
		Thread worker = new Thread("tencent-request") {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					String error = null;
					if (!isSessionValid()) {
						error = "未登录或登录已过期";
					} else if (!"POST".equalsIgnoreCase(httpMethod)) {
						error = "请求方式错误";
					} else if (ADD_PIC_T.equals(graphPath)) {
						if (TextUtils.isEmpty(params.getString("content"))) {
							error = "缺少 content";
						}
					} else if (ADD_SHARE.equals(graphPath)) {
						if (TextUtils.isEmpty(params.getString("title"))) {
							error = "缺少 title";
						}
					} else {
						error = "不支持的接口 " + graphPath;
					}
					if (error != null) {
						response.put("ret", -1);
						response.put("msg", error);
					} else {
						JSONObject data = new JSONObject();
						data.put("id", UUID.randomUUID().toString().replace("-", ""));
						data.put("time", System.currentTimeMillis() / 1000);
						response.put("ret", 0);
						response.put("msg", "ok");
						response.put("data", data);
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(response);
			}
		};
		// The caller may keep this thread (a Looper on it); it must not hold the process open.
		worker.setDaemon(true);
		worker.start();
	}
}
