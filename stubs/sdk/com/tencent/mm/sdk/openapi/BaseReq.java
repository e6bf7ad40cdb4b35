package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's BaseReq (the SDK is not served by any registry): a request to WeChat,
 * named by its transaction.
 */
public abstract class BaseReq {

	public String transaction;

	/** True when the request holds everything WeChat needs. */
	public abstract boolean checkArgs();
}
