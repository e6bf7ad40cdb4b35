/*
 * Receives callbacks when a wheel starts and finishes scrolling.
 */
package com.evdatra.android.time;

public interface OnWheelScrollListener {
	
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
