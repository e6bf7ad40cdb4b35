package com.evdatra.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * The network check every screen makes before a request.
 */
public class DefaultTools {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isAccessNetwork(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Only tells the user; the caller decides whether to go on.
	 */
	public static void netErrorToBack(Context ctx) {
		Toast.makeText(ctx, "网络不可用,请检查网络连接!", Toast.LENGTH_SHORT).show();
	}
}
