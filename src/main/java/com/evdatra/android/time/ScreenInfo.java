package com.evdatra.android.time;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
	private DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	/** Screen height in pixels. */
	public int getHeight() {
		return metrics.heightPixels;
	}
}
