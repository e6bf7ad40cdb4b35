/*
 * Callback reporting a clicked position together with an int view type.
 */
package com.evdatra.android;

public interface ViewCallBack {
    public void onViewClicked(int position,int viewType);
}
