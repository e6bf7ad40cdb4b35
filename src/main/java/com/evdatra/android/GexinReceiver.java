package com.evdatra.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.SimpleJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;

public class GexinReceiver extends BroadcastReceiver {

	Context mContext;
	private SharedPreferences mPre;

	String clientid = "", usertoken;
	String TAG = "GexinReceiver";

	public void send(String content) { // 构建通知到状态栏信息
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.ic_launcher, "通知", System.currentTimeMillis()); // 创建新的notification
		Intent intent = new Intent(mContext, WelcomeActivity.class);
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, 0);
		n.setLatestEventInfo(mContext, mContext.getString(R.string.app_name), content, pi);
		n.defaults = Notification.DEFAULT_SOUND;
		// The fixed id 1 means each new notification replaces the previous one instead of
		// stacking.
		nm.notify(1, n); // 申请状态栏信息
	}

	/**
	 * Parses a payload shaped like {"type": "x", "value": 1} by splitting on commas and colons,
	 * not with a JSON parser. The type must be the first pair and the value the second. A comma or
	 * colon inside the type text would break the split.
	 */
	private void transForMessage(String data) {
		// data: {"type": "unread_feeds_count", "value": 1}
		if (data.contains("type") && data.contains("value")) {
			String[] typeAndvalues = data.split(",");
			String typeall = typeAndvalues[0].split(":")[1];
			int startIndex = typeall.indexOf("\""); // 第一个位置
			int lastIndex = typeall.lastIndexOf("\""); // 最后一个位置
			String type = typeall.substring(startIndex + 1, lastIndex).trim();
			String valueall = typeAndvalues[1].split(":")[1];
			String value = "";

			boolean seenDigit = false;
			// Keeps only the first run of digits. With " 12}" the value becomes "12". With no
			// digits at all, the value stays an empty string, and that empty string is still
			// stored.
			BREAK: for (int i = 0; i < valueall.length(); i++) {
				char ch = valueall.charAt(i);
				if (ch >= '0' && ch <= '9') {
					seenDigit = true;
					value += ch;
				} else if (seenDigit) {
					// 数字代码结束
					break BREAK;
				}
			}

			Log.i(TAG, "type:" + type + ",value:" + value);

			mPre = mContext.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);

			// 判断type类型，然后对应不同的过程
			Intent intent = null;
			// new_fans_count stores only a true flag and ignores value, while the two count types
			// store the digits as a String.
			if (type.equals("unread_message_count")) {
				// 保存并更新未读信息数目
				mPre.edit().putString("unread_message_count", value).commit();
				intent = new Intent("com.android.evdatra.UNREADMSG");
				mContext.sendBroadcast(intent);
			} else if (type.equals("new_fans_count")) {
				// 保存新粉丝标记
				mPre.edit().putBoolean("new_fans_count", true).commit();
				// 发送广播通知已接收到推送
				intent = new Intent("com.android.evdatra.NEWFANS");
				mContext.sendBroadcast(intent);
			} else if (type.equals("unread_feeds_count")) {
				// 保存并更新未读新鲜事数目
				mPre.edit().putString("unread_feeds_count", value).commit();
				intent = new Intent("com.android.evdatra.UNREADFEEDS");
				mContext.sendBroadcast(intent);
			}

		} else if (!data.contains("type")) {
			send(data);
			// 接收得到一个信息
			Intent intent = new Intent("com.android.evdatra.NEWMESSAGE");
			mContext.sendBroadcast(intent);
		}
	}

	public static final int SUCCESS = 111;
	public static final int FAILED = 112;
	public static final int ERROR = 113;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));

		// Action 10001 carries the pass-through payload bytes, and 10002 carries the client id.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// Decodes using the platform default charset.
				String data = new String(payload);

				Log.d(TAG, "Got Payload:" + data);

				transForMessage(data);// 获取消息种类，根据种类作出不同的操作
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			clientid = bundle.getString("clientid");

			Log.d(TAG, "Got ClientID:" + clientid);

			// 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
			// 服务器上传之后将该令牌值保存
			if (!clientid.equals("")) {

				mPre = context.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);
				mPre.edit().putString("clientid", clientid).commit();
				
				String[] token = AccessTokenKeeper.getLaifuToken(mContext);
				if (token != null) {
					usertoken = token[1];
					// 判断该用户是否已经完成登陆，进行上传
					//将clientid上传到服务器
					new pushGexinToServer().execute();
				}
			}
			break;
		default:
			break;
		}
	}
	// 开启多任务上传推送令牌
	class pushGexinToServer extends AsyncTask<String, String, Integer> {
		private HashMap<String, String> hashmap; // hashMap集合
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>(); // 集合
		private SimpleJsonData mNormalJsonData = new SimpleJsonData();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 定义接口地址
			url = Constant.URL_PREFIX + "user/pushtoken"; // 推送令牌

			// 定义网络请求
			hashmap = new HashMap<String, String>();
			hashmap.put("token", usertoken); // 保存接口所需参数和值
			hashmap.put("push_token", clientid);

		}

		String message = "";
		String url;

		@Override
		protected Integer doInBackground(String... params) {
			int result = LaifuConnective.getServiceHttpData(mContext, url, hashmap, mNormalJsonData, list, false, false, "post");
			// 开始网络请求
			if (result == 1) {
				// 请求网络数据，得到推送令牌状态，网络请求正常
				mNormalJsonData = (SimpleJsonData) list.get(0);
				if (mNormalJsonData.result == 0) {
					// 数据格式化正常
					return SUCCESS;
				} else {
					// 数据有错误，数据格式化出错，返回错误信息
					message = mNormalJsonData.message;
					return FAILED;
				}
			} else {
				// 错误状态提示
				message = LaifuConnective.getPromptMsg(result);
				return ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer flag) {
			super.onPostExecute(flag);
			// A successful upload needs no follow-up. Failures are only logged, and nothing
			// retries them.
			switch (flag) {
			case SUCCESS:

				break;
			case FAILED:
			case ERROR:
				Log.i(TAG, "message:" + message);
				break;
			}
		}
	}
}
