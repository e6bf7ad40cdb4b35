package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo SDK's WeiboException (the SDK is not served by any registry): a Weibo
 * request the service refused.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
