package com.evdatra.android.wxapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the sign-in tokens in SharedPreferences: the app's own token (user id and token from a
 * login or a registration), the QQ token and the Sina Weibo token. An expired token reads as none.
 */
public class AccessTokenKeeper {
	/**
	 * Every key below lives in this one private file, so removing the file signs out of all three
	 * accounts at once.
	 */
	private static final String PREFERENCES_NAME = "com_evdatra_android_token";

	private static final String KEY_LAIFU_USER_ID = "laifu_user_id";
	private static final String KEY_LAIFU_TOKEN = "laifu_token";
	private static final String KEY_LAIFU_EXPIRES_TIME = "laifu_expires_time";

	private static final String KEY_QQ_OPENID = "qq_openid";
	private static final String KEY_QQ_TOKEN = "qq_access_token";
	private static final String KEY_QQ_EXPIRES_TIME = "qq_expires_time";

	private static final String KEY_WEIBO_TOKEN = "weibo_token";
	private static final String KEY_WEIBO_EXPIRES_TIME = "weibo_expires_time";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/** Milliseconds since the epoch when a token valid for expiresIn seconds from now runs out. */
	private static long expiresTime(long expiresIn) {
		long now = System.currentTimeMillis();
		// Dividing before comparing keeps the check itself from overflowing. A lifetime too long
		// to add is capped at Long.MAX_VALUE rather than wrapping negative, which would read as
		// already run out. E.g. 7200 s gives now + 7,200,000 ms. A negative lifetime gives a time
		// in the past, so the token reads as run out at once.
		return expiresIn >= (Long.MAX_VALUE - now) / 1000 ? Long.MAX_VALUE : now + expiresIn * 1000;
	}

	/**
	 * Saves the app's own login: the user id, the token sent as "token" with the requests, and the
	 * seconds the token stays valid.
	 */
	public static void setLaifuToken(Context context, String userId, String token, long expires) {
		// The three values go in one synchronous edit, so they change together and are on disk
		// when this returns.
		getPreferences(context).edit().putString(KEY_LAIFU_USER_ID, userId)
				.putString(KEY_LAIFU_TOKEN, token)
				.putLong(KEY_LAIFU_EXPIRES_TIME, expiresTime(expires)).commit();
	}

	/** [0] = user id, [1] = token; null when not logged in or the token has run out. */
	public static String[] getLaifuToken(Context context) {
		SharedPreferences sp = getPreferences(context);
		String token = sp.getString(KEY_LAIFU_TOKEN, null);
		if (token == null
				|| System.currentTimeMillis() >= sp.getLong(KEY_LAIFU_EXPIRES_TIME, 0)) {
			return null;
		}
		return new String[] { sp.getString(KEY_LAIFU_USER_ID, ""), token };
	}

	/** Saves a QQ sign-in: the openid, the access token and the seconds it stays valid. */
	public static void setQQToken(Context context, String openId, String accessToken, long expiresIn) {
		getPreferences(context).edit().putString(KEY_QQ_OPENID, openId)
				.putString(KEY_QQ_TOKEN, accessToken)
				.putLong(KEY_QQ_EXPIRES_TIME, expiresTime(expiresIn)).commit();
	}

	/**
	 * [0] = openid, [1] = access token, [2] = when it runs out (milliseconds since the epoch); null
	 * when there is no QQ sign-in or it has run out.
	 */
	public static String[] getQQToken(Context context) {
		SharedPreferences sp = getPreferences(context);
		String token = sp.getString(KEY_QQ_TOKEN, null);
		long expiresTime = sp.getLong(KEY_QQ_EXPIRES_TIME, 0);
		if (token == null || System.currentTimeMillis() >= expiresTime) {
			return null;
		}
		// The expiry is handed back as the decimal string of a long.
		return new String[] { sp.getString(KEY_QQ_OPENID, ""), token, String.valueOf(expiresTime) };
	}

	/**
	 * Only the QQ keys go; the app's token and the Weibo token stay.
	 */
	public static void clearQQToken(Context context) {
		getPreferences(context).edit().remove(KEY_QQ_OPENID).remove(KEY_QQ_TOKEN)
				.remove(KEY_QQ_EXPIRES_TIME).commit();
	}

	/** Saves the Sina Weibo token. */
	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		// getExpiresTime() is stored as it is; it does not go through expiresTime().
		getPreferences(context).edit().putString(KEY_WEIBO_TOKEN, token.getToken())
				.putLong(KEY_WEIBO_EXPIRES_TIME, token.getExpiresTime()).commit();
	}

	/** The Sina Weibo token; never null, its getToken() is null when none was saved. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences sp = getPreferences(context);
		// No expiry check happens here; the saved expiry is set on the token for the caller to
		// test.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(sp.getString(KEY_WEIBO_TOKEN, null));
		token.setExpiresTime(sp.getLong(KEY_WEIBO_EXPIRES_TIME, 0));
		return token;
	}
}
