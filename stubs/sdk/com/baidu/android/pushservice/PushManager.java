package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Baidu push SDK's PushManager (the SDK is not served by any registry). Push is a
 * plain stand-in: startWork binds at once, without any network, to a channel of the stand-in's own
 * making (kept for this install), and answers the way the app's PushMessageReceiver listens for: a
 * broadcast "com.baidu.android.pushservice.action.RECEIVE" to the app's own package with the extras
 * "method" = "method_bind", "error_msg" (0 = bound) and "content" (the JSON answer, as bytes). No
 * message is ever pushed.
 */
public class PushManager {

	/** The broadcast the app's receiver takes the bind answer from. */
	private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	/** The only login type the stand-in knows: sign in with the app's api key. */
	private static final int LOGIN_TYPE_API_KEY = 0;
	/** error_msg when the bind is refused (no api key, or an unknown login type). */
	private static final int ERROR_BIND_REFUSED = 1;

	private static final String PREFS = "baidu_push_stand_in";

	private PushManager() {
	}

	/** True once startWork has bound this install. */
	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean("enabled", false);
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		JSONObject content = new JSONObject();
		int error = 0;
		try {
			if (loginType != LOGIN_TYPE_API_KEY || TextUtils.isEmpty(apiKey)) {
				error = ERROR_BIND_REFUSED;
				content.put("error_msg", "api_key 无效，绑定失败");
			} else {
				SharedPreferences sp = prefs(context);
				String channelId = sp.getString("channel_id", null);
				String userId = sp.getString("user_id", null);
				if (channelId == null) {
					channelId = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
					userId = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
				}
				sp.edit().putString("channel_id", channelId).putString("user_id", userId)
						.putBoolean("enabled", true).commit();
				JSONObject params = new JSONObject();
				params.put("appid", Integer.toString(apiKey.hashCode() & Integer.MAX_VALUE));
				params.put("channel_id", channelId);
				params.put("user_id", userId);
				content.put("response_params", params);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", error);
		intent.putExtra("content", content.toString().getBytes());
		context.sendBroadcast(intent);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
