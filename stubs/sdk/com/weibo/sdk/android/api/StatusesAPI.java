package com.weibo.sdk.android.api;

import android.text.TextUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Sina Weibo SDK's StatusesAPI, which posts a status (the SDK is not served by any
 * registry). Share is a plain stand-in with no network: on a worker thread it checks the token and
 * the text, reads the picture file when there is one, and reports the status as sent (a JSON status
 * of its own making: "id", "text", "created_at", and "pic_size" in bytes when a picture went with it).
 * lat and lon are optional ("" for none) and go into "geo".
 */
public class StatusesAPI {

	private final Oauth2AccessToken mAccessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/** A text status. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, lat, lon, listener);
	}

	/** A status with the picture at file. */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		post(content, file, lat, lon, listener);
	}

	private void post(final String content, final String file, final String lat, final String lon,
			final RequestListener listener) {
		Thread worker = new Thread("weibo-statuses") {
			@Override
			public void run() {
				if (mAccessToken == null || !mAccessToken.isSessionValid()) {
					listener.onError(new WeiboException("授权已过期，请重新登录"));
					return;
				}
				if (TextUtils.isEmpty(content)) {
					listener.onError(new WeiboException("微博内容不能为空"));
					return;
				}
				int picSize = -1;
				if (file != null) {
					try {
						picSize = readAll(file).length;
					} catch (IOException e) {
						listener.onIOException(e);
						return;
					}
					if (picSize == 0) {
						listener.onError(new WeiboException("图片为空"));
						return;
					}
				}
				JSONObject status = new JSONObject();
				try {
					status.put("id", UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
					status.put("text", content);
					status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",
							Locale.US).format(new Date()));
					if (picSize >= 0) {
						status.put("pic_size", picSize);
					}
					if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
						status.put("geo", new JSONObject().put("lat", lat).put("lon", lon));
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(status.toString());
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	private static byte[] readAll(String file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
