/*
 * An empty screen shell that only supplies its two layouts, with no page setup or click handling.
 */
package com.evdatra.android;

public class modifyNicknameActivity extends LiveBaseActivity {

	@Override
	public void initPages() {
		
	}

	@Override
	protected void onClickListener(int viewId) {
		
	}

	@Override
	public int setModelId() {
		return R.layout.index ;
	}

	@Override
	public int setLayoutId() {
		return R.layout.modify_nickname;
	}

}
