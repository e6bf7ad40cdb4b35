package com.weibo.sdk.android;

import android.text.TextUtils;

/**
 * Stand-in for the Sina Weibo SDK's Oauth2AccessToken (the SDK is not served by any registry): an
 * access token and the moment it expires.
 */
public class Oauth2AccessToken {

	private String mToken;
	/** Milliseconds since the epoch. */
	private long mExpiresTime;

	public Oauth2AccessToken() {
	}

	/** expiresIn: the seconds the token stays valid from now. */
	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}
}
