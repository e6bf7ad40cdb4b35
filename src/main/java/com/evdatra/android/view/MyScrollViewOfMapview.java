/*
 * A ScrollView whose interception of touch events can be switched off at run time, so its child
 * keeps the whole gesture, drags included.
 */
package com.evdatra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollViewOfMapview extends ScrollView {
	
	public MyScrollViewOfMapview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollViewOfMapview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollViewOfMapview(Context context) {
		super(context);
	}
	
	
	private float xDistance, yDistance, lastX, lastY;
	public static boolean b = false;
	public boolean isIntercept = false;//判断是否需要中断
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While isIntercept is true it never intercepts, so the touched child gets every event;
		// when false, normal ScrollView interception applies.
		if(isIntercept){
			return false;
		}else{
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	public boolean isIntercept() {
		return isIntercept;
	}

	public void setIntercept(boolean isIntercept) {
		this.isIntercept = isIntercept;
	}
	
}
