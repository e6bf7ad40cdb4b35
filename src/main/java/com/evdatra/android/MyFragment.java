/*
 * Gives fragments the helpers LiveBaseActivity gives screens: the shared image loader with memory
 * and disc caching, a one-button alert, and a single tracked progress dialog built on the host
 * activity.
 */
package com.evdatra.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import com.evdatra.android.view.JuMeiCustomProgressDlg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's fragments: the host screen's metrics and image loader, and the same dialogs
 * as LiveBaseActivity.
 */
public class MyFragment extends Fragment {

	/** The same object as LiveBaseActivity.outMetrics, which the host screen fills. */
	public static DisplayMetrics outMetrics = LiveBaseActivity.outMetrics;

	public ImageLoader imageLoader = ImageLoader.getInstance();

	public DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory()
			.cacheOnDisc().build();

	protected JuMeiCustomProgressDlg progressDialog = null;

	/**
	 * The OK button has no action beyond closing the dialog.
	 */
	public void alertDialog(String title, String des) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setTitle(title);
		adb.setMessage(des);
		adb.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		adb.show();
	}

	public void cancelProgressDialog() {
		// getActivity() is null once the fragment is detached, so a late reply after the user has
		// left the screen skips the cancel.
		if (getActivity() != null && !getActivity().isFinishing() && progressDialog != null
				&& progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	public void showProgressDialog() {
		showProgressDialog("正在加载数据，请稍候...");
	}

	public void showProgressDialog(String message) {
		// Any earlier dialog is closed first, so at most one stays tracked and
		// cancelProgressDialog can reach it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = JuMeiCustomProgressDlg.createDialog(getActivity());

		if (progressDialog != null) {
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}
}
