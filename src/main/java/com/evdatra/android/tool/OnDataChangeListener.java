/*
 * Callbacks to set a button's text by a male flag and query it.
 */
package com.evdatra.android.tool;

/**
 * 数据变接口
 * 
 */

public interface OnDataChangeListener {
	
	public void setButtonText(boolean bMale);
	
	public boolean IsMaleAccount();
	
}
