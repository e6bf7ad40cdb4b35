package com.evdatra.android.time;

/**
 * Called with the wheel plus its previous and new current-item values.
 */
public interface OnWheelChangedListener {

	//wheel < the WheelView object whose state has changed
	//oldValue < the old value of current item
	//newValue < the new value of current item
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
