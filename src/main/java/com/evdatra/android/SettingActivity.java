package com.evdatra.android;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.Timer;

/**
 * Settings from the user's page: change the password, clear the cache (ClearCacheTask), turn the push notifications on or off (the
 * "open_notification" preference IndexActivity reads), switch account, log out.
 */
public class SettingActivity extends LiveBaseActivity implements ClearCacheTask.SetClearResult {
	private TextView mTitle;
	private TextView mClearCacheText;
	private CheckBox mNotificationSwitch;

	@Override
	public void initPages() {
		showleftBack();
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.setting));
		findViewById(R.id.change_password).setOnClickListener(this);
		mClearCacheText = (TextView) findViewById(R.id.clear_cache_text);
		findViewById(R.id.clear_cache).setOnClickListener(this);
		mNotificationSwitch = (CheckBox) findViewById(R.id.notification_switch);
		// Notifications count as on until the user switches them off.
		mNotificationSwitch.setChecked(mPre.getBoolean("open_notification", true));
		mNotificationSwitch.setOnClickListener(this);
		findViewById(R.id.switch_account_button).setOnClickListener(this);
		findViewById(R.id.quit).setOnClickListener(this);
	}

	@Override
	protected void onClickListener(int id) {
		Intent intent;
		switch (id) {
		case R.id.change_password:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		case R.id.clear_cache:
			// The task runs on the Timer's own thread, which is why setClearText posts to the UI
			// thread.
			new Timer().schedule(new ClearCacheTask(this, this), 0);
			break;
		case R.id.notification_switch:
			// The CheckBox has already toggled before onClick, so isChecked() is the new state.
			mPre.edit().putBoolean("open_notification", mNotificationSwitch.isChecked()).commit();
			break;
		case R.id.switch_account_button:
			logout();
			// IndexActivity opens the login screen for a MAIN start while IsFirstLogin is set.
			GlobaleData.setFirstLogin(this, true);
			intent = new Intent(this, IndexActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("switch_account", true);
			// Clearing the task removes every signed-in screen, so Back cannot return to them.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			break;
		case R.id.quit:
			logout();
			// After logging out, the app opens on the discover screen.
			intent = new Intent(this, FoundAndSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void setClearText(final String freedMemory, final int processCount) {
		// Called from the Timer thread, and views may only change on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mClearCacheText.setText(getString(R.string.clear_cache_result, processCount, freedMemory));
			}
		});
	}

	/** Forgets the app's token (saved as already run out), the QQ sign-in and the signed-in user. */
	private void logout() {
		AccessTokenKeeper.setLaifuToken(this, "", "", 0);
		AccessTokenKeeper.clearQQToken(this);
		// Only these four keys are blanked, and the other profile keys stay. IsUsernameEmpty turns
		// true from the blank username.
		mPre.edit().putString("id", "").putString("username", "").putString("password", "")
				.putString("nick", "").commit();
	}

	@Override
	public int setModelId() {
		return R.layout.forth;
	}

	@Override
	public int setLayoutId() {
		return R.layout.setting;
	}
}
