/*
 * Signs in with an account name and password: a tap on the login button checks both fields,
 * operate() posts them to auth/laifu on a worker thread, and the handler back on the main thread
 * acts on the outcome. Success stores the user, the token and the first-login flag before the
 * calendar list opens; a nonzero server result shows its message as a toast, and a failed request
 * shows a dialog.
 */
package com.evdatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.LaifuLoginJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Log in with the app's own account (e-mail and password, auth/laifu). The account is saved the way
 * LoginTestActivity saves it, then the calendar list opens.
 */
public class EntryLaifuLoginActivity extends LiveBaseActivity {
	String TAG = "EntryLaifuLoginActivity";
	Context mContext;
	TextView mTitle;
	EditText mAccount, mPassword;
	Button mLoggin;
	TextView mRegisterNow;
	LaifuLoginJsonData jsonData = new LaifuLoginJsonData();
	ArrayList<DefaultJSONData> list;
	HashMap<String, String> map;

	/**
	 * Runs on the thread that created the activity, so the worker thread hands its outcome here:
	 * 111 is success, 112 a nonzero result from the server, 113 a failed request.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every outcome closes the dialog that operate() opened.
			cancelProgressDialog();
			switch (msg.what) {
			case 111:
				GlobaleData.SaveCurrentAccountMsg(mContext, jsonData.userInfoEntity);
				// The expiry arrives as text and is parsed to a long here, so it must hold digits
				// only.
				AccessTokenKeeper.setLaifuToken(mContext, jsonData.laifuTokenEntity.user_id,
						jsonData.laifuTokenEntity.token, Long.parseLong(jsonData.laifuTokenEntity.expires));
				// Cleared so IndexActivity no longer opens the login screen; the finish() below
				// keeps back from returning here.
				GlobaleData.setFirstLogin(mContext, false);
				startActivity(new Intent(mContext, SecondListActivity.class));
				finish();
				break;
			case 112:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", (String) msg.obj);
				break;
			}
		}
	};

	@Override
	public void initPages() {
		mContext = this;
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.login_laifu));
		mAccount = (EditText) findViewById(R.id.account_edit);
		mPassword = (EditText) findViewById(R.id.mPassword_edit);
		mLoggin = (Button) findViewById(R.id.loggin);
		mLoggin.setOnClickListener(this);
		mRegisterNow = (TextView) findViewById(R.id.register_now);
		mRegisterNow.setOnClickListener(this);
	}

	@Override
	protected void onClickListener(int viewId) {
		switch (viewId) {
		case R.id.loggin:
			// The account is checked before the password, so with both empty only the account
			// prompt shows.
			if (mAccount.getText().toString().length() == 0) {
				toast(getString(R.string.input_email_here));
			} else if (mPassword.getText().toString().length() == 0) {
				toast(getString(R.string.input_password_here));
			} else {
				operate();
			}
			break;
		case R.id.register_now:
			startActivity(new Intent(mContext, EmailRegisterActivity.class));
			break;
		}
	}

	void operate() {
		// Without a network nothing is sent and no progress dialog opens.
		if (!DefaultTools.isAccessNetwork(this)) {
			DefaultTools.netErrorToBack(this);
			return;
		}
		map = new HashMap<String, String>();
		map.put("username", mAccount.getText().toString());
		map.put("password", mPassword.getText().toString());
		// A fresh list for each request; when the call returns 1, the parsed reply is read back
		// from its first element.
		list = new ArrayList<DefaultJSONData>();
		showProgressDialog("正在请求数据，请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = LaifuConnective.getServiceHttpData(mContext, Constant.URL_PREFIX + "auth/laifu",
						map, jsonData, list, false, false, "post");
				Message msg = new Message();
				if (result == 1) {
					jsonData = (LaifuLoginJsonData) list.get(0);
					// A zero result from the server means success; any other value shows the
					// server's message.
					msg.what = jsonData.result == 0 ? 111 : 112;
					msg.obj = jsonData.message;
				} else {
					msg.what = 113;
					// Any code other than 1 is turned into a prompt text for the dialog.
					msg.obj = LaifuConnective.getPromptMsg(result);
				}
				handle.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public int setModelId() {
		return R.layout.index;
	}

	@Override
	public int setLayoutId() {
		return R.layout.laifu_login;
	}
}
