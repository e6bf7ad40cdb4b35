/*
 * Scans QR codes from the camera preview in a loop: a one-shot preview callback delivers one
 * frame, a new thread decodes its centre square with zxing, and the result returns to the main
 * thread through handler, which either asks for the next frame or acts on the text. Only one frame
 * is requested at a time, so decodes do not pile up. The camera opens once a surface exists (from
 * onResume or surfaceCreated, tracked by hasSurface) and is released in onPause, which also ends
 * the loop because requestFrame does nothing while camera is null.
 */
package com.evdatra.android.zxing;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.evdatra.android.AboutUsActivity;
import com.evdatra.android.LiveBaseActivity;
import com.evdatra.android.R;
import com.evdatra.android.otherAccountActivity;
import com.evdatra.android.tool.Constant;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * @ClassName: CaptureActivity
 * @Description: 扫描二维码. 相机的预览帧逐帧交给 zxing 解码; 扫出的是本应用的用户或日历链接
 * (服务器二维码里的 u/用户id, c/日历id) 就打开那个用户的主页或日历的介绍页.
 */
public class CaptureActivity extends LiveBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Matched against the whole text after Constant.URL_PREFIX: group 1 is u or c, group 2 the
	 * digits, so "u/42" opens user 42, while "u/42/x" or "x/42" does not match.
	 */
	private static final Pattern LINK = Pattern.compile("([uc])/(\\d+)");

	private Camera camera;
	private SurfaceView surfaceView;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;

	/**
	 * Created on the main thread, so handleMessage runs there although the decoding thread sends
	 * the messages; 111 carries the decoded text, 112 means the frame held no code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				handleDecode((String) msg.obj);
				break;
			case 112:
				requestFrame();
				break;
			}
		}
	};

	@Override
	public void initPages() {
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release so no frame arrives for a released camera;
			// setting camera to null turns any later requestFrame into a no-op.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// With no surface yet, the callback added in onResume is dropped, so a surface created
		// while paused does not open the camera.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// Only the shown preview is rotated; frames keep the sensor's orientation, which is
			// why ViewfinderView turns its points by 90 degrees.
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			camera = null;
			Toast.makeText(this, R.string.camera_open_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		requestFrame();
	}

	private void requestFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		new Thread() {
			public void run() {
				// 只解码帧中间的正方形, 即扫描框里的部分
				int side = Math.min(width, height) * 5 / 8;
				// For a 1280x720 preview, side is 720*5/8 = 450 and the crop starts at x 415, y
				// 135; the view gets the side so it can scale the points it draws.
				viewfinderView.setFrameSize(side);
				// Defaults to 112, so any exception from decoding, including finding no code,
				// still requests the next frame.
				Message msg = handler.obtainMessage(112);
				try {
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
							(width - side) / 2, (height - side) / 2, side, side, false);
					Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
					// While it decodes, the reader reports candidate finder points to
					// viewfinderView in the crop's coordinates.
					hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, viewfinderView);
					String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
					msg = handler.obtainMessage(111, text);
				} catch (Exception e) {
					// 这一帧没有二维码, 取下一帧
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 本应用的用户链接打开用户主页, 日历链接打开日历介绍页; 其他内容提示后继续扫描 */
	private void handleDecode(String text) {
		// Text without the prefix is matched against an empty string, which cannot match, so it
		// gets the notice and scanning goes on.
		Matcher m = LINK.matcher(text.startsWith(Constant.URL_PREFIX) ? text.substring(Constant.URL_PREFIX.length()) : "");
		if (!m.matches()) {
			Toast.makeText(this, getString(R.string.qrcode_scan_notice) + text, Toast.LENGTH_SHORT).show();
			requestFrame();
			return;
		}
		Intent intent = new Intent(this, m.group(1).equals("u") ? otherAccountActivity.class : AboutUsActivity.class);
		intent.putExtra("id", m.group(2));
		startActivity(intent);
		// Finishing ends the scan; the camera is released in onPause.
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated surfaceCreated from opening the camera a second time.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	protected void onClickListener(int id) {
	}

	@Override
	public int setModelId() {
		return 0;
	}

	@Override
	public int setLayoutId() {
		return R.layout.camera;
	}
}
