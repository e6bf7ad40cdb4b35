package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

/**
 * Stand-in for the Sina Weibo SDK's RequestListener (the SDK is not served by any registry): the
 * answer of a Weibo API request, delivered on a worker thread.
 */
public interface RequestListener {

	void onComplete(String response);

	void onError(WeiboException e);

	void onIOException(IOException e);
}
