package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

/**
 * Stand-in for the Sina Weibo SDK's single-sign-on handler (the SDK is not served by any registry).
 * Sign-in is a plain stand-in that needs no Weibo app and no network: authorize answers at once, on
 * the main thread through the listener, with a Weibo account of the stand-in's own making
 * ("access_token", "expires_in" in seconds, "uid"). The account is made on the first sign-in and kept
 * for this install, so signing in again gives the same token, the way one Weibo user signing in again
 * is the same user.
 */
public class SsoHandler {

	/** Seconds a sign-in of the stand-in stays valid: 30 days. */
	private static final long EXPIRES_IN = 30L * 24 * 3600;

	private static final String PREFS = "weibo_stand_in";

	private final Activity mActivity;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public SsoHandler(Activity activity) {
		mActivity = activity;
	}

	public void authorize(final WeiboAuthListener listener) {
		SharedPreferences sp = mActivity.getApplicationContext().getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		String token = sp.getString("access_token", null);
		if (uid == null) {
			uid = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
			token = "2.00" + UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("uid", uid).putString("access_token", token).commit();
		}
		final Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		values.putString("uid", uid);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * The stand-in opens no Weibo screen, so no result ever comes back for it to take; a result
	 * handed here is left alone.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
