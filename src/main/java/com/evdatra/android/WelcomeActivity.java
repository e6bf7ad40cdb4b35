package com.evdatra.android;

import android.content.Intent;
import android.os.Handler;

/**
 * The opening screen (the launcher, the home-screen shortcut and the push notification start it).
 * It shows the welcome page for a moment and hands the start on to IndexActivity as a MAIN start,
 * so that IndexActivity's own launcher check runs: on first use it opens the login screen.
 */
public class WelcomeActivity extends LiveBaseActivity {

	/**
	 * Milliseconds the welcome page stays up: 2000 ms is 2 seconds.
	 */
	public static final int DELAY = 2000;

	Handler handle = new Handler();

	@Override
	public void initPages() {
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(WelcomeActivity.this, IndexActivity.class);
				// The MAIN action is what makes IndexActivity run its launcher check.
				intent.setAction(Intent.ACTION_MAIN);
				startActivity(intent);
				// Finished so that Back from IndexActivity does not land on the welcome page
				// again.
				finish();
			}
		}, DELAY);
	}

	@Override
	protected void onClickListener(int id) {
	}

	@Override
	public int setModelId() {
		return R.layout.welcome_activity;
	}

	@Override
	public int setLayoutId() {
		return R.layout.welcome_activity;
	}
}
