/*
 * Shows one course's name, number, cover and QR code, taken from the TimeTableAttribute passed as
 * the "TimeTable" extra. The QR image loads behind a progress dialog. Tapping it opens
 * DisplayImageActivity on the same URL, and a long press asks whether to save it. The long press
 * fixes fileName first and shows it in the dialog, and the confirm listener then saves the
 * displayed drawable under that name, so the two must run in that order.
 */
package com.evdatra.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdatra.android.entity.TimeTableAttribute;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class QrcCodeActivity extends LiveBaseActivity implements
		View.OnLongClickListener {

	private TextView mTitle;
	private TextView left;
	private ImageView mCover;
	private TextView mName;
	private TextView mSerialnumber;
	private ImageView mEwmImg;
	private TimeTableAttribute mTimeTable;
	private String TAG = "QrcCodeActivity";
	/**
	 * Set on each long press to the current time in milliseconds, so each save gets a new name.
	 */
	private String fileName = "";

	void InitTitle() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setBackgroundDrawable(null);
		mTitle.setText(getString(R.string.ewm));

		left = (TextView) findViewById(R.id.left);
		left.setText(getString(R.string.go_back));
		left.setOnClickListener(this);
	}

	/**
	 * Skips null, empty and literal "null" URLs, leaving the view unchanged. The bitmap is set
	 * only when loading completes.
	 */
	void DisplayImage(String url, final ImageView view) {
		if (url != null && !url.equals("") && !url.equals("null")) {

			imageLoader.loadImage(url, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View loadingView) {
					// The dialog is closed when the load completes, fails or is cancelled.
					showProgressDialog();
				}

				@Override
				public void onLoadingFailed(String imageUri, View loadingView,
						FailReason failReason) {
					cancelProgressDialog();
				}

				@Override
				public void onLoadingComplete(String imageUri, View loadingView,
						Bitmap loadedImage) {

					cancelProgressDialog();
					view.setImageBitmap(loadedImage);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View loadingView) {
					cancelProgressDialog();
				}
			});
		}
	}

	@Override
	public void initPages() {
		InitTitle();

		mTimeTable = (TimeTableAttribute) getIntent().getSerializableExtra(
				"TimeTable");
		mName = (TextView) findViewById(R.id.name);
		mName.setText(mTimeTable.name);
		mSerialnumber = (TextView) findViewById(R.id.serial_number);
		mSerialnumber.setText(mTimeTable.number);
		mCover = (ImageView) findViewById(R.id.cover_img);
		// 显示课程图片
		if (mTimeTable.coverurl != null && !mTimeTable.coverurl.equals("")
				&& !mTimeTable.coverurl.equals("null")) {
			// Unlike the QR code, the cover loads straight into its view without a progress
			// dialog.
			imageLoader.displayImage(mTimeTable.coverurl, mCover);
		}

		mEwmImg = (ImageView) findViewById(R.id.ewm_img);
		// Full width, with a height of outMetrics.widthPixels.
		mEwmImg.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, outMetrics.widthPixels));
		mEwmImg.setOnClickListener(this);
		mEwmImg.setOnLongClickListener(this);
		DisplayImage(mTimeTable.qrcode, mEwmImg);
	}

	@Override
	protected void onClickListener(int id) {
		switch (id) {
		case R.id.left:
			finish();
			break;
		case R.id.ewm_img:
			Intent intent = new Intent(this, DisplayImageActivity.class);
			intent.putExtra("image", mTimeTable.qrcode);
			startActivity(intent);
			break;
		}
	}

	@Override
	public int setModelId() {
		return R.layout.fifth;
	}

	@Override
	public int setLayoutId() {
		return R.layout.qrc_code;
	}

	DialogInterface.OnClickListener listenerLeft = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			mEwmImg.getDrawable();
			// Saves whatever the view currently shows, so the QR code must have finished loading
			// first. The name matches the one shown in the dialog.
			Bitmap bitmap = ImageTools.drawableToBitmap(mEwmImg.getDrawable());
			ImageTools.savePhotoToSDCard(bitmap,
					Constant.PitcturPath, "" + fileName);
			toast(getString(R.string.save_success));
		}
	};
	DialogInterface.OnClickListener listenerRigth = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	@Override
	public boolean onLongClick(View v) {
		fileName = "" + System.currentTimeMillis();
		alertCustomeDialog(QrcCodeActivity.this,
				getString(R.string.save_picture),
				getString(R.string.path) + ":" + Constant.PitcturPath + "\n"
						+ getString(R.string.file_name) + ":" + fileName
						+ ".png", getString(R.string.ok), listenerLeft,
				getString(R.string.cancel), listenerRigth);
		// Returning false leaves the long press unconsumed by this listener.
		return false;

	}
}
