/*
 * Draws the scanning overlay and animates it by redrawing the frame area every 80 ms: a mask
 * around a centred square, its border, a moving laser line, and the candidate points that the
 * decoding thread reports through foundPossibleResultPoint. That thread and the UI thread share
 * the points list, so both lock it; each draw shows the points gathered since the last draw, then
 * clears them.
 */
package com.evdatra.android.zxing;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evdatra.android.R;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 扫描框: 框外遮罩, 框线, 扫描线, 以及解码时找到的可能的定位点.
 */
public class ViewfinderView extends View implements ResultPointCallback {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
	private int laserY;
	/** 解码区 (预览帧中间的正方形) 的边长, 定位点的坐标以它为准 */
	private int frameSize = 1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 屏幕中间的正方形, 边长为短边的 5/8 */
	public Rect getFramingRect() {
		// Uses the same 5/8 ratio as the decoded crop, so the box covers the decoded square; on a
		// 1080x1920 view the size is 675, with left 202 and top 622.
		int size = Math.min(getWidth(), getHeight()) * 5 / 8;
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = getFramingRect();
		int width = getWidth();
		int height = getHeight();

		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawRect(frame, paint);
		paint.setStyle(Paint.Style.FILL);

		paint.setColor(getResources().getColor(R.color.viewfinder_laser));
		// Starts at the top on the first draw, since 0 lies above the frame, then steps 8 pixels
		// per draw until it passes bottom - 4 and starts again at the top.
		laserY = laserY < frame.top || laserY > frame.bottom - 4 ? frame.top : laserY + 8;
		canvas.drawRect(frame.left + 4, laserY, frame.right - 4, laserY + 4, paint);

		paint.setColor(getResources().getColor(R.color.possible_result_points));
		synchronized (possibleResultPoints) {
			// 预览旋转了 90 度显示: 帧里的 (x, y) 在框里是 (size - y, x)
			for (ResultPoint point : possibleResultPoints) {
				// Scales crop coordinates by frame.width()/frameSize: with frameSize 450 and a 675
				// box, point (100, 50) lands at left + 600, top + 150. Because frameSize starts at
				// 1, the division has a divisor before the first frame arrives.
				canvas.drawCircle(frame.left + (frameSize - point.getY()) * frame.width() / frameSize,
						frame.top + point.getX() * frame.height() / frameSize, 6, paint);
			}
			possibleResultPoints.clear();
		}
		postInvalidateDelayed(80, frame.left, frame.top, frame.right, frame.bottom);
	}

	public void setFrameSize(int size) {
		frameSize = size;
	}

	/** 解码线程找到定位点时调用 */
	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
		}
	}
}
