/*
 * Lets the user pick a cover picture. onCreate starts getSystemDefaultCoverTask, which fetches the
 * cover list from "user/covers" into mCoverArray; ItemAdapter then shows each cover and hides the
 * choose_point overlay on the one whose name equals covername. Tapping a row updates covername and
 * mCurrentChoose, and the right title button posts that cover's name to "user/cover" and finishes
 * with it as the result. The set_cover area instead opens a camera or gallery picker and sends the
 * image through a crop activity (request codes 2, then 3) into CoverPic.png. PictureChangeTask
 * then uploads a 640x260 copy and finishes with the user_define string as the name.
 */
package com.evdatra.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyInfoJsonData;
import com.evdatra.android.parser.PostNormalJsonData;
import com.evdatra.android.parser.getDefaultCoverJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCoverActivity extends LiveBaseActivity {
	private TextView mTitle, mLeft, mRight;
	private RelativeLayout mSetcover;
	private String TAG = "SetCoverActivity";
	private Context mContext;
	private ListView mCoverList;
	/**
	 * Empty parser handed to the fetch request; on success it is replaced by the first parsed
	 * entry in list, whose coverArray becomes mCoverArray.
	 */
	private getDefaultCoverJsonData mSetCoverJsonData = new getDefaultCoverJsonData();
	private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
	/**
	 * Stays empty until the fetch succeeds; the adapter's row count, the OK button and
	 * setSystemCoverTask all index into it.
	 */
	private ArrayList<getDefaultCoverJsonData.Cover> mCoverArray = new ArrayList<getDefaultCoverJsonData.Cover>();
	private ItemAdapter mItemAdapter;
	/**
	 * Name of the cover currently marked as chosen; it starts from the "coverName" extra and
	 * changes on each row tap.
	 */
	private String covername;
	private TextView mPictureName;
	/**
	 * Overlays built by DisplayDefaultCover, in the same order as mCoverArray, so MyClickListener
	 * can toggle them by index.
	 */
	private ArrayList<LinearLayout> mMarkList;
	/**
	 * Index sent by setSystemCoverTask; as an int field it starts at 0, so pressing OK without
	 * tapping a row posts the first cover.
	 */
	private int mCurrentChoose;
	/**
	 * These match the positions of the two items in the picker dialog, not the request codes
	 * passed to startActivityForResult.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	/**
	 * Set just before the camera starts and read again in onActivityResult to find the photo it
	 * wrote.
	 */
	private String mTempfilename;
	private Uri uri;
	/**
	 * True means the image Uri comes from the returned Intent (gallery); false means it comes from
	 * the temporary camera file.
	 */
	private static boolean choosepicture;//选择系统图片和相机图片的区分
	
	/**
	 * Registers this activity for the left, right and set_cover views; their ids are the cases
	 * handled in onClickListener.
	 */
	private void InitTitle() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setBackgroundDrawable(null);
		mTitle.setText(getString(R.string.set_cover));

		mLeft = (TextView) findViewById(R.id.left);
		mLeft.setBackgroundDrawable(null);
		mLeft.setText(getString(R.string.go_back));
		mLeft.setOnClickListener(this);

		mRight = (TextView) findViewById(R.id.right);
		mRight.setVisibility(View.VISIBLE);
		mRight.setText(R.string.ok);
		mRight.setBackgroundDrawable(null);
		mRight.setOnClickListener(this);

		mSetcover = (RelativeLayout) findViewById(R.id.set_cover);
		mSetcover.setOnClickListener(this);
	}

	/**
	 * Builds each row by hand. The row matching covername gets the "on" mark, its overlay hidden
	 * and no click listener; every other row gets a MyClickListener with its index.
	 */
	private void DisplayDefaultCover() {
		mCoverList.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		mMarkList = new ArrayList<LinearLayout>();
		for (int i = 0; i < mCoverArray.size(); i++) {
			View view = inflater.inflate(R.layout.cover_view, null);
			TextView name = (TextView) view.findViewById(R.id.picture_name);
			name.setText(mCoverArray.get(i).name);
			ImageView img = (ImageView) view.findViewById(R.id.bg_img);
			imageLoader.displayImage(mCoverArray.get(i).url, img);
			ImageView markImg = (ImageView) view.findViewById(R.id.mark_img);
			LinearLayout choosePoint = (LinearLayout) view
					.findViewById(R.id.choose_point);
			mMarkList.add(choosePoint);
			if (mCoverArray.get(i).name.equals(covername)) {
				markImg.setBackgroundResource(R.drawable.choose_on_btn);
				choosePoint.setVisibility(View.GONE);
			} else {
				markImg.setBackgroundResource(R.drawable.choose_off_btn);
				img.setOnClickListener(new MyClickListener(i));
				choosePoint.setVisibility(View.VISIBLE);
			}
			mCoverList.addView(view);
		}
	}
	


	/**
	 * On a row tap, notifyDataSetChanged redraws the rows so that only the row whose name equals
	 * the new covername hides its overlay.
	 */
	private void DisplayImageList() {
		mItemAdapter = new ItemAdapter();
		mCoverList.setAdapter(mItemAdapter);
		mCoverList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: tapping row 2 sets covername to mCoverArray.get(2).name and
				// mCurrentChoose to 2.
				covername = mCoverArray.get(position).name;
				mItemAdapter.notifyDataSetChanged();
				mCurrentChoose = position;
			}
			
		});
	    // The flags false, true keep images loading during a normal scroll and pause them only
	    // while the list flings.
	    mCoverList.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
	}
	@Override
	public void initPages() {
		mContext = this;
		InitTitle();
		mCoverList = (ListView) findViewById(R.id.cover_list);
		mCoverList.setDividerHeight(0);
		mPictureName = (TextView) findViewById(R.id.picture_name);
		covername = getIntent().getStringExtra("coverName");
		// The label shows the incoming name only when it equals the user_define string; any other
		// name shows the generic system-picture label.
		if (covername.equals(getString(R.string.user_define))) {
			mPictureName.setText(covername);
		} else {
			mPictureName.setText(getString(R.string.system_picture));

		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fetch starts at creation; the list is filled only when the task's onPostExecute runs
		// on the UI thread.
		new getSystemDefaultCoverTask().execute();
	}

	/**
	 * Both branches start their activity with the same request code; onActivityResult handles only
	 * 2, which is the value set_cover passes.
	 */
	public void showPicturePicker(Context context, final int request) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("图片来源");
		dialog.setNegativeButton("取消", null);
		dialog.setItems(new String[] { "拍照", "相册" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						switch (position) {
						case TAKE_PICTURE:
							choosepicture = false;
							// A millisecond timestamp gives each photo a new file name inside
							// Constant.PitcturPath.
							mTempfilename = System.currentTimeMillis()+".png";
							Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							Uri imageUri = Uri.fromFile(new File(Constant.PitcturPath,mTempfilename));
							// With EXTRA_OUTPUT the camera writes the image to this file, so the
							// camera path in onActivityResult reads the file rather than the
							// returned Intent.
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(openCameraIntent, request);
							break;
						case CHOOSE_PICTURE:
							choosepicture = true;
							// ACTION_PICK on external images returns the chosen image's content
							// Uri in the result Intent's data.
							Intent i = new Intent(Intent.ACTION_PICK, null);
							i.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(i, request);
							break;						
						}
					}
				});
		dialog.create().show();
	}

	@Override
	protected void onClickListener(int id) {
		switch (id) {
		case R.id.right:
			// With no covers loaded there is nothing to set.
			if (mCoverArray.isEmpty())
				break;
			new setSystemCoverTask(mCurrentChoose).execute();
			break;
		case R.id.left:
			finish();
			break;
		case R.id.set_cover:
			// The folder is created before the picker opens so the camera and the crop activity
			// can write their files into it.
			File destDir = new File(Constant.PitcturPath);// 创建路径
	        if (!destDir.exists()) {  
	            destDir.mkdirs();  
	        } 
            showPicturePicker(this,2);
            break;
		default:
			break;
		}

	}
	/*********启动裁剪，结果存入SD卡中*************/
	private void startPhotoZoom(Uri zoomuri,String filename,int outputX,int outputY,int flag) {
		if (zoomuri != null) {
			Log.i(TAG, "startPhotoZoom------------>");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(zoomuri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", outputX);
			intent.putExtra("aspectY", outputY);
			Log.i(TAG, "Constant.PitcturPath:"+Constant.PitcturPath);
			intent.putExtra("output", Uri.fromFile(new File(Constant.PitcturPath,(filename+".png"))));
			startActivityForResult(intent, flag);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// These numbers give the crop ratio here and are the same size PictureChangeTask scales to
		// before upload.
		int outputX = 640;
	    int outputY = 260;
	    Log.i(TAG, "choosepicture:"+choosepicture);
		// Request code 2 is the picker result and leads to the crop; request code 3 is the crop
		// result and leads to the upload.
		if (requestCode == 2) {
			if(choosepicture == true){
				if (data == null) {
					Log.i(TAG, "data == null");
					return;
				}
				uri = data.getData();
				Log.i(TAG, "onActivityResult uri:"+uri);
			}else{
				File f = new File(Constant.PitcturPath, mTempfilename);
				// If the camera was cancelled no file exists, and the flow stops before cropping.
				if (!f.exists()) {
					return;
				}		
				uri = Uri.fromFile(new File(Constant.PitcturPath, mTempfilename));
			}
			Log.i(TAG, "width:"+outputX+",height:"+outputY+"uri:"+uri);
			startPhotoZoom(uri, "CoverPic", outputX, outputY,3);
		} else if (requestCode == 3) {
			// The upload starts only when the crop returns an Intent with extras; the image itself
			// is read back from CoverPic.png, not from those extras.
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					new PictureChangeTask("CoverPic").execute();
				}
			}
		}
	}

	@Override
	public int setModelId() {
		return R.layout.fifth;
	}
	
	@Override
	public int setLayoutId() {

		return R.layout.set_cover;
	}
	
	/**
	 * Moves the selection in hand-built rows: the tapped index hides its overlay and every other
	 * index shows it. covername is left unchanged.
	 */
	class MyClickListener implements View.OnClickListener {
		int index;
		public MyClickListener(int n) {
			index = n;
		}
		@Override
		public void onClick(View v) {
			mCurrentChoose = index;
			for (int i = 0; i < mMarkList.size(); i++) {
				if (index == i) {
					mMarkList.get(i).setVisibility(View.GONE);
				} else {
					mMarkList.get(i).setVisibility(View.VISIBLE);
				}
			}

		}

	}


	/**
	 * Fetches the cover list. 111 means the server accepted, 112 means it refused with its own
	 * message, and 113 means the request failed (getServiceHttpData did not return 1) with a
	 * prompt text.
	 */
	class getSystemDefaultCoverTask extends AsyncTask<String, String, Integer> {

		String message;
		@Override
		protected Integer doInBackground(String... params) {
			String url = Constant.URL_PREFIX + "user/covers";
			HashMap<String,String> hashmap = new HashMap<String, String>();
			String[] token = AccessTokenKeeper.getLaifuToken(SetCoverActivity.this);
			if(token != null){
				// The second element of the stored token is the value sent; with no token the
				// request goes out without one.
				hashmap.put("token", token[1]);
			}
			int result = LaifuConnective.getServiceHttpData(mContext, url, hashmap, mSetCoverJsonData,list,false,false,"get");
			if (result == 1) {
				mSetCoverJsonData = (getDefaultCoverJsonData) list.get(0);
				if (mSetCoverJsonData.result == 0) {
					return 111;
				} else {
					message = mSetCoverJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			super.onPostExecute(flag);
			switch (flag) {
			case 111:
				// The parsed list replaces mCoverArray before the adapter is built, so getCount
				// sees the new size.
				mCoverArray = mSetCoverJsonData.coverArray;
				DisplayImageList();
				break;
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", message);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts the cover at the index captured when OK was pressed, using the same 111/112/113
	 * outcome scheme as the fetch.
	 */
	class setSystemCoverTask extends AsyncTask<String, String, Integer> {
		int index;
		PostNormalJsonData mNormalData = new PostNormalJsonData();
		ArrayList<DefaultJSONData> mNormallist = new ArrayList<DefaultJSONData>();
		String message;

		public setSystemCoverTask(int n) {
			index = n;
		}

		@Override
		protected Integer doInBackground(String... params) {
			String url = Constant.URL_PREFIX + "user/cover";
			HashMap<String,String> hashmap = new HashMap<String, String>();
			String[] token = AccessTokenKeeper.getLaifuToken(SetCoverActivity.this);
			if(token != null){
				hashmap.put("token", token[1]);
			}
			// The cover name is read from mCoverArray on the background thread.
			hashmap.put("cover", mCoverArray.get(index).name);
			int result = LaifuConnective.getServiceHttpData(mContext, url, hashmap, mNormalData,mNormallist,false,false,"post");
			if (result == 1) {
				mNormalData = (PostNormalJsonData) mNormallist.get(0);
				if (mNormalData.result == 0) {
					return 111;
				} else {
					message = mNormalData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			super.onPostExecute(flag);
			switch (flag) {
			case 111:
				Intent data = new Intent();
				data.putExtra("name", mCoverArray.get(index).name);
				// Returns result code 0 with the chosen name under "name", then closes the screen.
				setResult(0, data);
				finish();
				break;
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", message);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the cropped file named by mPhotoFile, scales it to 640x260 and uploads it together
	 * with the token.
	 */
	class PictureChangeTask extends AsyncTask<String, Boolean, Boolean> {
		private Bitmap mBitmap;
		private String mPhotoFile;
		MyInfoJsonData mJsonData;
		public PictureChangeTask(String photoFile) {
			mPhotoFile = photoFile;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String url = Constant.URL_PREFIX + "user/cover";
			HashMap<String,String> hashmap = new HashMap<String, String>();
			String[] token = AccessTokenKeeper.getLaifuToken(mContext);
			if(token != null){
				hashmap.put("token", token[1]);
			}
			mBitmap = ImageTools.getPhotoFromSDCard(Constant.PitcturPath, mPhotoFile);
			Bitmap newBitmap = ImageTools.zoomBitmap(mBitmap, 640, 260);
			String result = LaifuConnective.requestImageRecognitionApi(hashmap,url,mContext,newBitmap);
			try {
				JSONObject json = new JSONObject(result);
				Log.i("aa","tupian ---"+json.toString());
				mJsonData = new MyInfoJsonData();
				mJsonData.parse(json);
			} catch (JSONException e) {
				e.printStackTrace();
				mJsonData = new MyInfoJsonData();
				mJsonData.result = LaifuConnective.PARSE_ERROR;
				mJsonData.message = LaifuConnective.getPromptMsg(LaifuConnective.PARSE_ERROR);
			}
			// This always returns true; the outcome is read from mJsonData in onPostExecute. An
			// answer that is no JSON reads there as a failure with its prompt text.
			return true;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Boolean flag) {
			cancelProgressDialog();
			// A result of 0 counts as success and returns the user_define string as the name; any
			// other value only shows the server's message.
			if (mJsonData.result != 0) {
				Toast.makeText(mContext, mJsonData.message, Toast.LENGTH_SHORT).show();
			} else {
				Intent data = new Intent();
				data.putExtra("name", getString(R.string.user_define));
				setResult(0, data);
				finish();
			}
		}
	}
	
	/**
	 * Backs the list with mCoverArray; getItem returns the position itself, not the cover.
	 */
	class ItemAdapter extends BaseAdapter{
		
		private class ViewHolder {
			public ImageView image;
			public LinearLayout mbg;
		}
		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		@Override
		public int getCount() {
			return mCoverArray.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled through the ViewHolder tag, so overlay visibility is set on every
			// bind; otherwise a reused row would keep the previous row's state.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.cover_view,parent, false);
				holder = new ViewHolder();
				holder.mbg = (LinearLayout) convertView.findViewById(R.id.choose_point);
				holder.image = (ImageView) convertView.findViewById(R.id.bg_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(mCoverArray.get(position).url, holder.image, options, animateFirstListener);

			if(mCoverArray.get(position).name.equals(covername)){
				holder.mbg.setVisibility(View.GONE);
			}else{
				holder.mbg.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Fades an image in over 1000 ms only the first time its URI finishes loading; later loads of
	 * the same URI set the bitmap directly.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is shared by every adapter instance; it is wrapped
		 * in a synchronized list.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				} else{
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}

}
