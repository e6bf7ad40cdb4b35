package com.evdatra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The list inside PullDownView. While vpFlag is set (a ViewPager in a list header is being
 * dragged) the list steals no touches, so the pager keeps the gesture.
 */
public class MyListView extends ListView {

	public boolean vpFlag = false;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (vpFlag) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
