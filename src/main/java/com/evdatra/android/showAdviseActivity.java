/*
 * Shows a prompt with two buttons. "Share now" closes this screen and opens ShareLaifuActivity
 * with empty link, content and path extras under request code 123. "Close" just closes the screen.
 */
package com.evdatra.android;

import android.content.Intent;
import android.widget.Button;

public class showAdviseActivity extends LiveBaseActivity {
	/**
	 * Set to the most recent instance when its page is set up, so other code can reach it.
	 */
	public static showAdviseActivity activity;
	private Button shareNow;
	private Button close;
	@Override
	public void initPages() {
		shareNow = (Button)findViewById(R.id.share_now);
		shareNow.setOnClickListener(this);
		close = (Button)findViewById(R.id.close);
		close.setOnClickListener(this);
		
		activity = this;
	}

	@Override
	protected void onClickListener(int id) {
		switch (id) {
		case R.id.share_now:
			// finish runs before the new activity starts, so this screen won't be waiting for the
			// result of request 123.
			finish();
			Intent intent = new Intent(this, ShareLaifuActivity.class);
			intent.putExtra("link", "");
            intent.putExtra("content", "");
            intent.putExtra("path", "" );
			startActivityForResult(intent,123);
			break;
		case R.id.close:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public int setModelId() {
		return R.layout.index;
	}

	@Override
	public int setLayoutId() {
		return R.layout.show_advise;
	}

}
