package com.evdatra.android.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享. Started by ShareLaifuActivity with the extras "message" (the text), "producturl" (the
 * page shared), "bitmap" (the thumbnail, may be null), "path" (the cover file, used when there is no
 * bitmap) and "way" (0 = a WeChat chat, 1 = the friends' timeline). It sends the page to WeChat, says
 * whether it went, and closes; it shows no screen of its own.
 */
public class WXEntryActivity extends Activity {
	private static final String TAG = "WXEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		boolean sent = false;
		if (bundle != null) {
			IWXAPI api = WXAPIFactory.createWXAPI(this);
			// Without extras nothing is sent, and the toast says the share failed.
			sent = api.sendReq(buildReq(bundle));
		}
		Toast.makeText(getApplicationContext(), sent ? "分享成功" : "分享失败",
				Toast.LENGTH_SHORT).show();
		// The activity closes at once, whatever sendReq answered.
		finish();
	}

	private SendMessageToWX.Req buildReq(Bundle bundle) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = bundle.getString("producturl");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = bundle.getString("message");
		// The one "message" text serves as both title and description.
		msg.description = bundle.getString("message");
		Bitmap thumb = bundle.getParcelable("bitmap");
		String path = bundle.getString("path");
		// A "bitmap" extra wins, and "path" is decoded only when there is none.
		if (thumb == null && !TextUtils.isEmpty(path)) {
			thumb = BitmapFactory.decodeFile(path);
		}
		if (thumb != null) {
			// The thumbnail is scaled before encoding, so it fits THUMB_MAX_BYTES as JPEG.
			msg.thumbData = toJpeg(imageZoom(thumb));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp keeps transactions apart between requests.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Any "way" other than 1, including a missing one (read as 0), goes to a chat.
		req.scene = bundle.getInt("way") == 1 ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		Log.i(TAG, "way:" + bundle.getInt("way") + ", url:" + webpage.webpageUrl);
		return req;
	}

	private static byte[] toJpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality stays at 100, so only the scaling in imageZoom brings the size down.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 分享缩略图: the bitmap scaled down until its JPEG fits WeChat's thumbnail limit (32 KB); null
	 * for null.
	 */
	public static Bitmap imageZoom(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// A bitmap that already fits is returned itself, not a copy.
		Bitmap zoomed = bitmap;
		int size = toJpeg(zoomed).length;
		// The loop also stops at 1x1, so it always ends, even if a 1x1 JPEG were still over the
		// limit.
		while (size > WXMediaMessage.THUMB_MAX_BYTES
				&& (zoomed.getWidth() > 1 || zoomed.getHeight() > 1)) {
			// JPEG size follows the pixel count, so each side shrinks by the square root, with a
			// margin.
			double scale = Math.sqrt((double) WXMediaMessage.THUMB_MAX_BYTES / size) * 0.9;
			// E.g. a 128 KB JPEG against the 32 KB limit: sqrt(0.25) * 0.9 = 0.45, so 400x400
			// becomes 180x180.
			int width = Math.max(1, (int) (zoomed.getWidth() * scale));
			int height = Math.max(1, (int) (zoomed.getHeight() * scale));
			zoomed = Bitmap.createScaledBitmap(zoomed, width, height, true);
			size = toJpeg(zoomed).length;
		}
		return zoomed;
	}
}
