/*
 * Reads the user passed in, fills the name, and loads the avatar and code images through the
 * shared image loader; a tap on the code hands its address to DisplayImageActivity.
 */
package com.evdatra.android;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatra.android.entity.UserInfoEntity;

/**
 * The user's own QR code (the server's "qrcode" image) under the avatar and nickname, from the
 * profile screen (extra "userinfo"); a tap on the code shows it full screen.
 */
public class ErweimaActivity extends LiveBaseActivity {
	private TextView mTitle;
	private ImageView mAccountHead;
	private TextView mName;
	private ImageView mErweimaImage;
	private UserInfoEntity mUserInfo;

	@Override
	public void initPages() {
		showleftBack();
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.ewm));
		mUserInfo = (UserInfoEntity) getIntent().getSerializableExtra("userinfo");
		mAccountHead = (ImageView) findViewById(R.id.account_head);
		mName = (TextView) findViewById(R.id.name);
		setTextView(mName, mUserInfo.nick);
		mErweimaImage = (ImageView) findViewById(R.id.erweima_image);
		mErweimaImage.setOnClickListener(this);
		// checkStringIsSafe turns null and "null" into "", so an image is requested only when the
		// server sent an address; otherwise the view is left untouched.
		if (!GlobaleData.checkStringIsSafe(mUserInfo.avatar_large).equals("")) {
			imageLoader.displayImage(mUserInfo.avatar_large, mAccountHead, options);
		}
		if (!GlobaleData.checkStringIsSafe(mUserInfo.qrcode).equals("")) {
			imageLoader.displayImage(mUserInfo.qrcode, mErweimaImage, options);
		}
	}

	@Override
	protected void onClickListener(int id) {
		if (id == R.id.erweima_image) {
			Intent intent = new Intent(this, DisplayImageActivity.class);
			// This is the same address shown on this screen, so the full-screen view loads that
			// image.
			intent.putExtra("image", mUserInfo.qrcode);
			startActivity(intent);
		}
	}

	@Override
	public int setModelId() {
		return R.layout.forth;
	}

	@Override
	public int setLayoutId() {
		return R.layout.erweima;
	}
}
