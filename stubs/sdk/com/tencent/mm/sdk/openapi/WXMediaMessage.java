package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage (the SDK is not served by any registry): the message
 * shown in WeChat, a title, a description, a thumbnail (JPEG bytes, at most 32 KB) and its content.
 */
public class WXMediaMessage {

	/** The largest thumbnail WeChat takes. */
	public static final int THUMB_MAX_BYTES = 32 * 1024;
	private static final int TITLE_MAX = 512;
	private static final int DESCRIPTION_MAX = 1024;

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	boolean checkArgs() {
		return mediaObject != null && mediaObject.checkArgs()
				&& (thumbData == null || thumbData.length <= THUMB_MAX_BYTES)
				&& (title == null || title.length() <= TITLE_MAX)
				&& (description == null || description.length() <= DESCRIPTION_MAX);
	}

	/** The content of a message. */
	public interface IMediaObject {

		boolean checkArgs();
	}
}
