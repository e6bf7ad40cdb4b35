package com.evdatra.android.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * Sina Weibo sign-in: authorizes through single sign-on, saves the token with
 * AccessTokenKeeper.keepAccessToken, then calls the listener back, so the caller reads the token with
 * AccessTokenKeeper.readAccessToken.
 */
public class ShareUtil {
	/**
	 * The handler of the latest authorization. The host activity hands it the result of request
	 * 32973 in onActivityResult.
	 */
	public static SsoHandler mSsoHandler;

	private Activity mActivity;
	private OnSinaOauthLintener mLintener;

	public interface OnSinaOauthLintener {
		/** message is shown to the user. */
		void onError(String message);

		void onComplete();
	}

	/** lintener: used when getSinaAccessToken is given none; may be null. */
	public ShareUtil(Activity activity, OnSinaOauthLintener lintener) {
		mActivity = activity;
		mLintener = lintener;
	}

	public void getSinaAccessToken(OnSinaOauthLintener lintener) {
		if (lintener != null) {
			// With null, the listener given to the constructor or to an earlier call is kept.
			mLintener = lintener;
		}
		// Each call replaces the static handler, so only the latest authorization receives the
		// activity result.
		mSsoHandler = new SsoHandler(mActivity);
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = new Oauth2AccessToken(
						values.getString("access_token"), values.getString("expires_in"));
				// On an invalid session nothing is saved and the earlier Weibo token stays.
				if (token.isSessionValid()) {
					AccessTokenKeeper.keepAccessToken(mActivity, token);
					mLintener.onComplete();
				} else {
					mLintener.onError("新浪微博授权失败");
				}
			}
		});
	}
}
