package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXWebpageObject (the SDK is not served by any registry): a message
 * content that opens a web page.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	private static final int URL_MAX = 10 * 1024;

	public String webpageUrl;

	@Override
	public boolean checkArgs() {
		return webpageUrl != null && webpageUrl.length() > 0 && webpageUrl.length() <= URL_MAX;
	}
}
