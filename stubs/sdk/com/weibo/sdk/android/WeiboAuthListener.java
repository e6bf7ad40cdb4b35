package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Stand-in for the Sina Weibo SDK's authorization listener (the SDK is not served by any registry):
 * receives "access_token", "expires_in" (seconds) and "uid" once the user has authorized the app.
 */
public interface WeiboAuthListener {

	void onComplete(Bundle values);
}
