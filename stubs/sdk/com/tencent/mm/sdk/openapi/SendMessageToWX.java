package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's SendMessageToWX (the SDK is not served by any registry): sending a
 * message to a chat (WXSceneSession) or to the friends' timeline (WXSceneTimeline).
 */
public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public boolean checkArgs() {
			return message != null && message.checkArgs()
					&& (scene == WXSceneSession || scene == WXSceneTimeline);
		}
	}
}
