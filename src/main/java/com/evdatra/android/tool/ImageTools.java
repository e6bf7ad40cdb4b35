package com.evdatra.android.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap and picture-file helpers. Pictures are PNG files: a name without ".png" gets it added,
 * so "HeadPic" and "HeadPic.png" are the same file for both save and read.
 */
public class ImageTools {

	private static String pngName(String name) {
		return name.endsWith(".png") ? name : name + ".png";
	}

	/**
	 * The picture dir/name, or null when it is missing or can't be decoded.
	 */
	public static Bitmap getPhotoFromSDCard(String path, String photoName) {
		File file = new File(path, pngName(photoName));
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Writes the bitmap as a PNG at once, creating the directory when needed, and returns the
	 * file's full path (null if it could not be written).
	 */
	public static String savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File photoFile = new File(dir, pngName(photoName));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoFile);
			if (photoBitmap != null && photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				return photoFile.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		photoFile.delete();
		return null;
	}

	/**
	 * A new bitmap of exactly width x height; the source is left as it is.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Scales so that the width is 640, keeping the proportions.
	 */
	public static Bitmap zoomBitmapTo640(Bitmap bitmap) {
		int height = Math.max(1, Math.round(bitmap.getHeight() * 640f / bitmap.getWidth()));
		return zoomBitmap(bitmap, 640, height);
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * The largest centred circle of the bitmap, transparent outside it.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
				new Rect(0, 0, side, side), paint);
		return output;
	}
}
