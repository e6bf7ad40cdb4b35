/*
 * Shows another user's profile by reusing fifthActivity's screen, hiding the own-profile controls
 * and adding follow and share actions. onCreate reads the user id extra and calls setOtherMessage
 * with mInit, whose callback stores the follow flags and sets the follow button's visibility.
 * Following and unfollowing run through followOrUnfollowTask, whose flag picks the endpoint; a
 * successful change flips followedbyme and refreshes the button. Sharing first loads the user's
 * avatar, keeping its bitmap and saved file path, then opens ShareLaifuActivity with texts and
 * images built from mUserInfo.
 */
package com.evdatra.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.SimpleJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class otherAccountActivity extends fifthActivity {

	RelativeLayout mButtomlayout;
	ImageView mRight;
	boolean followedbyme, followingme;
	Context mContext;
	ImageView mCameraImg;
	ImageView mShareBtn;
	RelativeLayout mButtomView;
	RelativeLayout mHeadview;
	RelativeLayout mFollowBtn;
	/**
	 * Backs the two-entry settings menu: index 0 is the follow action, and index 1 is a cancel
	 * entry that does nothing.
	 */
	String[] item = new String[2];
	String imagePath = "";
	Bitmap shareBitmap = null;

	View.OnClickListener mFollowListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Passing false means follow. The button is only made visible while the user is not
			// followed.
			new followOrUnfollowTask(false).execute();
		}

	};
	
	View.OnClickListener mAvatarlistener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (mUserInfo == null) // the profile has not loaded: no avatar to show yet
				return;
			// 点击查看大图
			Intent intent = new Intent(mContext,DisplayImageActivity.class);
			intent.putExtra("image", mUserInfo.avatar_large);
			startActivity(intent);
		}
		
	};

	fifthActivity.AlertListener mFollowMenuListener = new fifthActivity.AlertListener() {

		@Override
		public void onClick(DialogInterface view, int position) {
			// Only the first entry acts. If the user is already followed, a confirm dialog comes
			// first and its OK button unfollows. Otherwise followedbyme is false here, so the task
			// follows.
			if (position == 0) {
				if (followedbyme) {
					alertCustomeDialog(
							mContext,
							getString(R.string.follow_cancel),
							getString(R.string.confirm_cancel_follow),
							getString(R.string.ok),
							followLeft,
							getString(R.string.cancel),
							followRigth);
				} else {
					new followOrUnfollowTask(followedbyme).execute();
				}
			}
		}
	};

	View.OnClickListener mSettinglistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			item[1] = getString(R.string.cancel);
			if (followedbyme) {
				item[0] = getString(R.string.follow_cancel);
			} else {
				item[0] = getString(R.string.attation);
			}
			new AlertDialog.Builder(mContext).setItems(item, mFollowMenuListener)
					.show();

		}
	};

	/**
	 * The confirm dialog's OK button runs the task with true, which is an unfollow.
	 */
	DialogInterface.OnClickListener followLeft = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			new followOrUnfollowTask(true).execute();
		}

	};

	DialogInterface.OnClickListener followRigth = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}

	};
	View.OnClickListener sharelistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mUserInfo == null) // the profile has not loaded: nothing to share yet
				return;
			// 分享到社交网络
			setOtheruser();
			shareLaifu();
		}
	};

	/**
	 * Sends a follow or unfollow request for the current profile Id and reports the outcome on the
	 * main thread. A true flag selects the unfollow endpoint and false the follow one.
	 * doInBackground maps the response to the same codes the other screens use: 111 accepted, 112
	 * server message, 113 connection prompt.
	 */
	class followOrUnfollowTask extends AsyncTask<String, String, Integer> {
		String message = "";
		private ArrayList<DefaultJSONData> followinglist = new ArrayList<DefaultJSONData>();
		private SimpleJsonData mNormalJsonData = new SimpleJsonData();
		boolean follow;

		public followOrUnfollowTask(boolean flag) {
			follow = flag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String url;
			if (follow) {
				url = Constant.URL_PREFIX + "friend/unfollow";
			} else {
				url = Constant.URL_PREFIX + "friend/follow";
			}
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String[] laifuToken = AccessTokenKeeper.getLaifuToken(mContext);
			if (laifuToken != null) {
				hashmap.put("token", laifuToken[1]);
			}
			hashmap.put("id", Id);

			int result = LaifuConnective.getServiceHttpData(mContext, url,
					hashmap, mNormalJsonData, followinglist, false, false,
					"post");

			int resultFlag;
			if (result == 1) {
				// The parsed response replaces the empty parser object, so onPostExecute reads the
				// server's values.
				mNormalJsonData = (SimpleJsonData) followinglist.get(0);
				if (mNormalJsonData.result == 0) {
					resultFlag = 111;
				} else {
					message = mNormalJsonData.message;
					resultFlag = 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				resultFlag = 113;

			}

			return Integer.valueOf(resultFlag);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			cancelProgressDialog();

			switch (result) {

			case 111:
				// A data flag of true means the change took effect; only then is followedbyme
				// flipped and the button refreshed, while false just toasts a failure for the
				// action tried.
				if (mNormalJsonData.data) {
					if (follow) {
						followedbyme = false;
						
						Toast.makeText(mContext, "取消关注", Toast.LENGTH_SHORT)
								.show();
					} else {
						followedbyme = true;
						
						Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT)
								.show();
					}
					InitFollowingImg();
				} else {
					if (follow) {
						Toast.makeText(mContext, "取消关注失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;

			case 112:
				Toast.makeText(mContext, message,
						Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", message);
				break;
			}
		}

	}

	/**
	 * Called back from setOtherMessage with the viewer's follow relation to this user. followingme
	 * is stored, but only followedbyme drives what this class shows.
	 */
	OtherAccountInit mInit = new OtherAccountInit() {

		@Override
		public void Init(boolean Followbyme, boolean Followingme) {

			followedbyme = Followbyme;
			followingme = Followingme;
			Log.i(TAG, "followedbyme:" + followedbyme);
			InitFollowingImg();
		}
	};

	String shareimagepath = "";

	/**
	 * Loads the large avatar into mAvatarImg. When loading completes, it keeps the bitmap for
	 * sharing and saves it under /sdcard/laifu/user as "othertouxiang" plus the user id. imagePath
	 * takes the path that the save returns.
	 */
	public void setOtheruser(){
		imageLoader.displayImage(mUserInfo.avatar_large, mAvatarImg,
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap photoBitmap) {
						shareBitmap = photoBitmap;
						imagePath = ImageTools.savePhotoToSDCard(
								photoBitmap, "/sdcard/laifu/user",
								"othertouxiang" + mUserInfo.id);
						Log.i("aa", "保存的imagepath" + imagePath);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}
	/**
	 * Packs the Weibo text, WeChat title and content, share link, saved image path and avatar URL
	 * into extras. shareBitmap2 is a resized copy of shareBitmap and stays null while no avatar
	 * bitmap has been received.
	 */
	private void shareLaifu() {
		Intent intent = new Intent(this, ShareLaifuActivity.class);

		// 新浪
		String weiboContent = "我正在用"
				+ "#" + getString(R.string.app_name) + "#" + "推荐" + "“" + mUserInfo.nick + "”"
				+"给你！";
		String productUrl = mUserInfo.share_url;

		// 微信
		String weixinname = "我在用" + "「" + getString(R.string.app_name) + "」"
				+ "！";
		String weixincontent = mUserInfo.nick;
		
		Bitmap shareBitmap2 = null;
		if (shareBitmap != null) {
			shareBitmap2 = WXEntryActivity.imageZoom(shareBitmap);
		}

		intent.putExtra("weiboContent", weiboContent);// 微博内容
		intent.putExtra("productUrl", productUrl);// 分享链接
		intent.putExtra("weixinname", weixinname);// 微信标题
		intent.putExtra("weixincontent", weixincontent);// 微信内容
		intent.putExtra("bitmapPath", imagePath);// 图片路径
		intent.putExtra("shareBitmap2", shareBitmap2);// 压缩后的图标
		intent.putExtra("httpimageurl",mUserInfo.avatar_large);// 另一种图标的形式
		startActivity(intent);
	}

	/**
	 * The bottom layout is shown only while the user is not followed; the click listener is set
	 * again on each call.
	 */
	public void InitFollowingImg() {

		mFollowBtn.setOnClickListener(mFollowListener);
		if (!followedbyme) {
			mButtomlayout.setVisibility(View.VISIBLE);
			mFollowBtn.setVisibility(View.VISIBLE);
		} else {
			mButtomlayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs on every resume, so the image button row stays visible and the invite-friends view
	 * stays hidden after the parent's own resume work.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mImgButtonView.setVisibility(View.VISIBLE);
		mInvateFriends.setVisibility(View.GONE);

	}

	/**
	 * Runs after super.onCreate, so the views the parent provides, such as mAvatarImg and mTitle,
	 * already exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mButtomView = (RelativeLayout) findViewById(R.id.buttom_view);
		mButtomView.setVisibility(View.GONE);
		mButtomlayout = (RelativeLayout) findViewById(R.id.buttom_layout);

		mRight = (ImageView) findViewById(R.id.right2);
		mRight.setOnClickListener(mSettinglistener);

		mShareBtn = (ImageView) findViewById(R.id.right);
		mShareBtn.setOnClickListener(sharelistener);

		mCameraImg = (ImageView) findViewById(R.id.camera_img);
		mCameraImg.setVisibility(View.GONE);
		
		mAvatarImg.setOnClickListener(mAvatarlistener);

		// Id must be read before any follow request, since followOrUnfollowTask sends it as the id
		// parameter.
		Id = getIntent().getStringExtra("id");
		// mFollowBtn is found before setOtherMessage, so InitFollowingImg has it when mInit runs.
		mFollowBtn = (RelativeLayout) findViewById(R.id.attation_btn);
		showleftBack();

		setOtherMessage(mInit);
		mTitle.setVisibility(View.GONE);
	}
}
