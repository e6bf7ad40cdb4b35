/*
 * Collects an email and password, checks them with the server, and hands them on to the next
 * registration step. A TextWatcher on both fields enables the register button only for an email
 * containing "@" and a password of at least six characters. The register button posts both raw
 * values to auth/checkusernamepassword. When the server accepts them, the username goes to the
 * user_shareprefence preferences, the password goes to a static field, and
 * BoundSocialAccountActivity opens. Cancel and back both leave for FoundAndSearchActivity.
 */
package com.evdatra.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.PostNormalJsonData;
import com.evdatra.android.tool.Constant;

import java.util.ArrayList;
import java.util.HashMap;

public class EmailRegisterActivity extends LiveBaseActivity {
	Context mContext;
	Button mLeft;
	TextView mTitle;
	EditText mEmail;
	EditText mPassword;
	Button mRegBtn;
	ImageView mArrowImg;
	TextView mLoginDirectly;
	/** Kept for EditNicknameActivity's registration in memory only, never in the preferences. */
	static String password = "";

	@Override
	public int setModelId() {
		return R.layout.index;
	}

	@Override
	public int setLayoutId() {
		return R.layout.email_register;
	}

	@Override
	public void initPages() {
		this.mContext = this;
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.email_register));

		mEmail = (EditText) findViewById(R.id.email);
		mEmail.addTextChangedListener(mWatch);
		mPassword = (EditText) findViewById(R.id.password);
		mPassword.addTextChangedListener(mWatch);

		mRegBtn = (Button) findViewById(R.id.register_btn);
		mRegBtn.setOnClickListener(this);
		// The button starts disabled; only mWatch's afterTextChanged turns it on.
		mRegBtn.setClickable(false);

		left.setText(getString(R.string.cancel));
		left.setOnClickListener(this);
		arraw.setVisibility(View.GONE);

		mLoginDirectly = (TextView) findViewById(R.id.login_directly);
		// Wrapping the text in u tags makes Html.fromHtml render it underlined.
		mLoginDirectly.setText(Html.fromHtml("<u>"
				+ getString(R.string.login_directly) + "</u>"));
		mLoginDirectly.setOnClickListener(this);
	}

	/**
	 * Both values pass through checkStringIsSafe before being kept; only the username is written
	 * to the preferences, with a synchronous commit, while the password stays in the static field.
	 */
	private void saveUsernameAndPassword() {
		SharedPreferences mPre = mContext.getSharedPreferences(
				"user_shareprefence", 0);
		SharedPreferences.Editor mEditor = mPre.edit();
		mEditor.putString("username",
				GlobaleData.checkStringIsSafe(mEmail.getText().toString()));
		password = GlobaleData.checkStringIsSafe(mPassword.getText().toString());
		mEditor.commit();
	}

	@Override
	protected void onClickListener(int viewId) {
		switch (viewId) {
		// Cancel closes this screen and opens FoundAndSearchActivity, the same as onBackPressed
		// below.
		case R.id.left:
			finish();
			Intent intent=new Intent(EmailRegisterActivity.this, FoundAndSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.register_btn:
			new checkUsernameTask().execute();
			break;
		case R.id.login_directly:
			Intent login_directly = new Intent(this,
					EntryLaifuLoginActivity.class);
			startActivity(login_directly);
			break;
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		Intent intent=new Intent(EmailRegisterActivity.this, FoundAndSearchActivity.class);
		startActivity(intent);
	}

	// 设置输入两项注册需要的条件
	TextWatcher mWatch = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit of either field, since both register this watcher. Example:
			// "a@b" with "12345" stays grey and unclickable, and adding a sixth character to the
			// password turns the button blue and clickable. An empty email, or one without "@",
			// disables it again.
			if (mEmail.getText().toString().length() == 0
					|| mPassword.getText().toString().length() < 6 || !mEmail.getText().toString().contains("@")) {
				mRegBtn.setBackgroundColor(0xffbcbcbc);
				mRegBtn.setClickable(false);
			} else {
				mRegBtn.setBackgroundColor(0xff31abde);
				mRegBtn.setClickable(true);
			}
		}
	};

	/**
	 * Result codes: 111 accepted, 112 refused with the server's message, 113 connection failure
	 * with a message from getPromptMsg.
	 */
	class checkUsernameTask extends AsyncTask<String, String, Integer> {
		String message="";
		private String Url =Constant.URL_PREFIX+ "auth/checkusernamepassword";
		
		private PostNormalJsonData mJsonData = new PostNormalJsonData();
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		private HashMap<String, String> map;
		private boolean isUseCash = false;
		private boolean isuseSDcash = false;

		@Override
		protected Integer doInBackground(String... params) {
			int result = LaifuConnective.getServiceHttpData(mContext, Url, map, mJsonData, list, isUseCash, isuseSDcash, "post");
			if (result == 1) {
				mJsonData = (PostNormalJsonData) list.get(0);
				if (mJsonData.result == 0) {
					return 111;
				} else {
					message=mJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			map=new HashMap<String, String>();
			// The raw field text is sent here, while saveUsernameAndPassword later stores the
			// checkStringIsSafe result.
			map.put("username", mEmail.getText().toString());
			map.put("password", mPassword.getText().toString());

		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch (flag) {
			case 111:
				// Saved only after the server accepts the pair, so that EditNicknameActivity's
				// registration later finds the username and password in place.
				saveUsernameAndPassword();
				Intent next = new Intent(mContext, BoundSocialAccountActivity.class);
				startActivity(next);
				break;
			
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("\u6765\u798f\u63d0\u793a", message);
				break;
				
			}
		}

	}
}
