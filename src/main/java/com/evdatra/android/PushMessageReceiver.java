/*
 * Receives push-service broadcasts and dispatches on their action. For the RECEIVE action it
 * unpacks a method name, an integer error code and byte-array content. It then forwards them to
 * LiveDialyService as a bccsclient.action.RESPONSE intent. Message and notification-click actions
 * are logged.
 */
package com.evdatra.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushMessageReceiver extends BroadcastReceiver {

	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	private static int i = 0;
	AlertDialog.Builder builder;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {

			String message = intent.getExtras().getString(
					"message_string");

			Log.i(TAG, "onMessage: " + message);
			Intent ti = new Intent("com.baiud.pushdemo.action.MESSAGE");
			ti.putExtra("message", message);
			ti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			String method = intent.getStringExtra("method");
			// Read from the "error_msg" extra, defaulting to 0 when absent, and forwarded under
			// "errcode".
			int errorCode = intent.getIntExtra("error_msg", 0);
			byte[] responseContent = intent
					.getByteArrayExtra("content");
			// Decoded with the platform default charset.
			String content = new String(responseContent);

			Log.d(TAG, "onMessage: method : " + method);
			Log.d(TAG, "onMessage: result : " + errorCode);
			Log.d(TAG, "onMessage: content : " + content);

			// 将推送服务的响应转交给服务处理
			Intent responseIntent = new Intent();
			responseIntent.setAction("bccsclient.action.RESPONSE");
			responseIntent.putExtra("method", method);
			responseIntent.putExtra("errcode", errorCode);
			responseIntent.putExtra("content", content);
			responseIntent.setClass(context, LiveDialyService.class);
			context.startService(responseIntent);

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {

			Log.d(TAG, "intent=" + intent.toUri(0));
		}

	}

}
