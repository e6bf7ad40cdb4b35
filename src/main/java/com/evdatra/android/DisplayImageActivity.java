/*
 * Shows one image full screen from the URI in the image extra, zoomable through PhotoView. The
 * loader callback keeps the decoded bitmap in mBitmap. A single tap closes the screen, and a long
 * press offers to save that bitmap under Constant.PitcturPath with a timestamp name. The dialog's
 * OK listener then saves under the name chosen at long-press time.
 */
package com.evdatra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DisplayImageActivity extends Activity{

	PhotoView img;
	RelativeLayout imgLayout;
	String imgPath;
	private Bitmap mBitmap;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	private String TAG ="DisplayImageActivity";
	private String filename;
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.display_image);
		img = (PhotoView)findViewById(R.id.img);
		img.setOnViewTapListener(mViewTapListener);
		img.setOnLongClickListener(mOnLongClickListener);
		imgPath = getIntent().getStringExtra("image");
		// Only the completion callback acts. On failure or cancel the view stays empty and mBitmap
		// stays null.
		imageLoader.loadImage(imgPath, 
				new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mBitmap = loadedImage;
				img.setImageBitmap(mBitmap);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	 
	}
	View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Milliseconds since the epoch form the name. It is kept in a field so the dialog text
			// and the later save use the same value.
			filename = System.currentTimeMillis()+"";
			alertCustomeDialog(DisplayImageActivity.this, getString(R.string.save_picture), 
					getString(R.string.path)+":"+Constant.PitcturPath+"\n"+getString(R.string.file_name)+":"+filename+".png", 
					getString(R.string.ok), listenerLeft, getString(R.string.cancel), listenerRigth);
			// Returning false leaves the long press unconsumed.
			return false;
		}
	}; 
	
    DialogInterface.OnClickListener listenerLeft = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Saves the currently loaded bitmap under the name that was shown in the dialog. With no
			// bitmap yet, or a failed write, nothing is saved and the toast says so.
			String saved = ImageTools.savePhotoToSDCard(mBitmap, Constant.PitcturPath, filename+"");
			Toast.makeText(DisplayImageActivity.this, saved != null ? getString(R.string.save_success) : "保存失败", Toast.LENGTH_SHORT).show();
		}
	};

	 /**
	  * The Cancel button needs no action, since the dialog closes on its own.
	  */
	 DialogInterface.OnClickListener listenerRigth = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	
	 /**
	  * Builds and shows the dialog, skipping the title, message or any button whose text is null.
	  * The positive button gets listenerLeft and the negative one gets listenerRigth.
	  */
	 public AlertDialog alertCustomeDialog(Context context , String title , String des ,
				String leftBtnStr , DialogInterface.OnClickListener listenerLeft , String rightStr ,
				DialogInterface.OnClickListener listenerRigth){
			AlertDialog.Builder adb = new AlertDialog.Builder(context);
			if(title != null)
				adb.setTitle(title);
			if(des != null)
				adb.setMessage(des);
			if(leftBtnStr != null)
				adb.setPositiveButton(leftBtnStr, listenerLeft);
			if(rightStr != null)
				adb.setNegativeButton(rightStr, listenerRigth);
			return  adb.show();
		}
	 
	   /**
	    * Any tap on the image closes the activity.
	    */
	   PhotoViewAttacher.OnViewTapListener mViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				Log.i(TAG, "onViewTap--------->");
				finish();
			}
		};
}
