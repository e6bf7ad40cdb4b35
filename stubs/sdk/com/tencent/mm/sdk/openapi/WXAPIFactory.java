package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (the SDK is not served by any registry). Share is a plain
 * stand-in that needs no WeChat app: sendReq checks the request and reports that it was sent.
 */
public class WXAPIFactory {

	private static final String TAG = "WXAPI";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context) {
		final String sender = context.getPackageName();
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				if (req == null || !req.checkArgs()) {
					Log.i(TAG, sender + ": request refused");
					return false;
				}
				Log.i(TAG, sender + ": request " + req.transaction + " sent");
				return true;
			}
		};
	}
}
