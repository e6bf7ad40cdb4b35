package com.baidu.android.common.logging;

/**
 * Stand-in for the logging class shipped in the Baidu push SDK, com.baidu.android.common.logging.Log
 * (the SDK is not served by any registry). Writes to android.util.Log.
 */
public class Log {

	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
