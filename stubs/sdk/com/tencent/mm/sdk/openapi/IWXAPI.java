package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's IWXAPI (the SDK is not served by any registry): the app's handle for
 * sending a request to WeChat. Made by WXAPIFactory.
 */
public interface IWXAPI {

	/** True when the request was checked and sent. */
	boolean sendReq(BaseReq req);
}
