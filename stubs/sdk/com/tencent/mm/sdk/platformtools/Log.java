package com.tencent.mm.sdk.platformtools;

/**
 * Stand-in for the WeChat SDK's logging class com.tencent.mm.sdk.platformtools.Log (the SDK is not
 * served by any registry). Writes to android.util.Log.
 */
public class Log {

	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
