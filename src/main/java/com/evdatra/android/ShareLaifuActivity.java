/*
 * Shows a share panel for one product link, with one button per share target, and reads the link,
 * the text, the image path, the bitmap and the remote image URL from the launching intent in
 * initPages. Clicks arrive in onClickListener. The two microblog buttons open shareWeiboActivity
 * with type 1 or 2, the two WeChat buttons forward everything to WXEntryActivity with way 0 or 1,
 * the copy button puts the URL on the clipboard, and cancel or the backdrop closes the panel. QQ
 * sharing goes through TencentLoginAndShare: when a login exists, the share bundle is sent from a
 * background thread; otherwise mUiListener records QQ_LOGIN_UI so that the login listener's
 * completion starts the share. onActivityResult routes each result by request code to the Weibo
 * SSO handler or the Tencent helper, or closes the panel.
 */
package com.evdatra.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.wxapi.ShareUtil;
import com.evdatra.android.wxapi.WXEntryActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 分享--产品信息 Activity
 * 
 */
@SuppressLint("NewApi")
public class ShareLaifuActivity extends LiveBaseActivity {
	/**
	 * Static, so it outlives any one instance; each initPages overwrites it with the intent's
	 * shareBitmap2 extra, and shareByWchart passes it on as a Parcelable.
	 */
	public static Bitmap bitmap;
	public String url;
	public String content;

	Context mContext;

	View above_view;
	Button cancelButton;
	ImageView sinaShare;
	ImageView wxShare;
	ImageView wxFriendShare;
	ImageView qqShare;
	ImageView txWeiboShare;
	ImageView copyShare;

	private ProgressDialog mProgressDialog;

	public String path;
	private TencentLoginAndShare mTencentLogAndShare;

	public String weixincontent;
	public String weixinname;
	public String httpimageurl;
	String result = "";
	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper;
	 * background callbacks write result first and then send an empty message, and this shows that
	 * text as a toast on the UI thread.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(ShareLaifuActivity.this, result, Toast.LENGTH_SHORT)
					.show();
			if (result.equals("发送成功")) {
				finish();
			}
		};
	};

	/**
	 * Records which QQ request is in flight so that mBaseUiListener.doComplete can tell whether a
	 * finished login should go on to share; it stays null until the QQ button is first clicked.
	 */
	private UiListener mUiListener;

	/**
	 * QQ登录和分享区分不同请求监听器
	 * 
	 */
	private enum UiListener {
		QQ_LOGIN_UI, QQ_WEIBO_LOGIN_UI, SHARE_TO_QQ_UI, SHARE_TO_QQ_WEIBO
	}

	/** sina分享 分享文案 */
	private String sinaContent = "#来福日报# 史上最节（meí） 操（cāo ）的日报APP！我和我的小伙伴们真的惊呆了。。。";

	/** 微信分享文案 */
	private String wxContent = "来福日报，史上最节（meí） 操（cāo ）的日报APP！";
	private Drawable shareDrawable;

	/** 分享默认图片存放地址 */
	private String ShareImagePath = Constant.PitcturPath;

	/** sina分享图片名字 */
	private String shareImgname = "share_to_weibo.png";

	/**
	 * 检查图片是否存在
	 */
	private void checkShareFileIsExists() {
		File f = new File(ShareImagePath + shareImgname);
		if (!f.exists()) {
			shareDrawable = getResources().getDrawable(R.drawable.share_to_weibo);
			Thread t = new Thread() {
				@Override
				public void run() {
					super.run();
					Bitmap shareBitmap = ImageTools.drawableToBitmap(shareDrawable);
					ImageTools.savePhotoToSDCard(shareBitmap, ShareImagePath,
							"share_to_weibo");
				}
			};
			t.start();
		}
	}

	@Override
	public void initPages() {
		mContext = this;
		getResources().getDrawable(R.drawable.android_share);

		// getExtras() is dereferenced on every line, so the activity must be started with an
		// extras Bundle or initPages throws; missing keys just leave the fields null.
		bitmap = getIntent().getExtras().getParcelable("shareBitmap2");
		url = getIntent().getExtras().getString("productUrl");
		content = getIntent().getExtras().getString("weiboContent");
		path = getIntent().getExtras().getString("bitmapPath");
		weixinname = getIntent().getExtras().getString("weixinname");
		weixincontent = getIntent().getExtras().getString("weixincontent");
		httpimageurl = getIntent().getExtras().getString("httpimageurl");
		initView();
		// Built after the views and before any click can arrive, because the QQ branch of
		// onClickListener dereferences it; login callbacks come back through mBaseUiListener.
		mTencentLogAndShare = new TencentLoginAndShare(this, mBaseUiListener);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("正在分享");
	}

	public void initView() {
		sinaShare = (ImageView) findViewById(R.id.sina_share);
		wxShare = (ImageView) findViewById(R.id.wx_share);
		wxFriendShare = (ImageView) findViewById(R.id.wx_friend_share);
		qqShare = (ImageView) findViewById(R.id.qq_share);
		txWeiboShare = (ImageView) findViewById(R.id.txweibo_share);
		copyShare = (ImageView) findViewById(R.id.copy_share);
		cancelButton = (Button) findViewById(R.id.share_cancel);
		above_view = findViewById(R.id.above_view);

		sinaShare.setOnClickListener(this);
		wxShare.setOnClickListener(this);
		wxFriendShare.setOnClickListener(this);
		qqShare.setOnClickListener(this);
		txWeiboShare.setOnClickListener(this);
		copyShare.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		above_view.setOnClickListener(this);
	}

	@Override
	protected void onClickListener(int viewId) {
		switch (viewId) {
		// Cancel and the transparent area above the panel fall through to the same finish().
		case R.id.share_cancel:
		case R.id.above_view:
			finish();
			break;
		case R.id.sina_share:
			Intent intent = new Intent(ShareLaifuActivity.this,
					shareWeiboActivity.class);
			Bundle sbundle = new Bundle();
			sbundle.putString("message", content);
			sbundle.putString("path", path);
			// The type value tells shareWeiboActivity which microblog to post to (1 here, 2 for
			// the second button); request code 12 makes onActivityResult close this panel when
			// that screen returns.
			sbundle.putInt("type", 1);
			sbundle.putString("url", url);
			intent.putExtras(sbundle);

			startActivityForResult(intent, 12);
			break;
		case R.id.wx_share:
			shareByWchart(0);
			break;
		case R.id.wx_friend_share:
			shareByWchart(1);
			break;
		case R.id.qq_share:
			// With a stored login the share starts at once; otherwise only the pending request
			// kind is recorded, and the share starts from doComplete once a login completes.
			if (mTencentLogAndShare.CheckQQLogin()) {
				mUiListener = UiListener.SHARE_TO_QQ_UI;
				onClickAddShareToQQ();
			} else {
				mUiListener = UiListener.QQ_LOGIN_UI;
			}
			break;
		case R.id.txweibo_share:
			Intent i = new Intent(ShareLaifuActivity.this,
					shareWeiboActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			bundle.putString("message", content);
			bundle.putString("path", path);
			bundle.putString("url", url);
			i.putExtras(bundle);
			startActivityForResult(i, 12);
			break;
		case R.id.copy_share:
			setClipBoard(url);
		}
	}

	/**
	 * 登录QQ应用的监听器
	 */
	private IUiListener mBaseUiListener = new IUiListener() {
		@Override
		public void onComplete(org.json.JSONObject response) {
			Log.i("aa", "mBaseUiListener onComplete---------->");
			// doComplete runs before the login response is saved, so the share is started before
			// saveQQLoginInfomation is called.
			doComplete(response);
			mTencentLogAndShare.saveQQLoginInfomation(response);
		}

		protected void doComplete(org.json.JSONObject values) {
			// 登陆成功之后进行分享
			Log.i("aa", "response:" + values);
			if (mUiListener == UiListener.QQ_LOGIN_UI) {
				onClickAddShareToQQ();
			} else if (mUiListener == UiListener.QQ_WEIBO_LOGIN_UI) {
			}
		}

		@Override
		public void onError(UiError e) {
			Log.e("aa", "onError:" + "code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Log.e("aa", "onCancel");
			// A cancelled login closes the whole panel instead of returning to the buttons.
			finish();

		}
	};

	Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Log.v("aa", "handleMessage:" + message.arg1);
		}
	};

	/**
	 * Runs doShareToQQ off the UI thread and then posts a message to shareHandler, which only logs
	 * arg1; obtainMessage() leaves arg1 at 0.
	 */
	Runnable shareThread = new Runnable() {
		public void run() {
			Log.v("aa", "Begin Thread");
			doShareToQQ();
			Message message = shareHandler.obtainMessage();
			shareHandler.sendMessage(message);
		}
	};

	/**
	 * QQ分享
	 */
	private void doShareToQQ() {
		// 第一个参数，标题；第二个参数，分享的图片url；第三个title连接的url；第四个参数，描述
		Bundle bundle = new Bundle();
		// The title is built from the app name resource, and the target URL and image come from
		// the intent extras.
		bundle.putString("title", "我在用「" + getString(R.string.app_name) + "」！");
		bundle.putString("imageUrl", httpimageurl);
		bundle.putString("targetUrl", url);
		// The QQ summary reuses weixincontent, so QQ and WeChat show the same description text.
		bundle.putString("summary", weixincontent);
		bundle.putString("appName", getResources().getString(R.string.app_name));
		mTencentLogAndShare.AddShareToQQ(bundle);
	}

	private void onClickAddShareToQQ() {
		// Each QQ click that reaches here starts a new thread; nothing stops two shares running
		// together on a double tap.
		Thread thread = new Thread(shareThread);
		thread.start();
	}

	/**
	 * 新建图文微博
	 */
	private void onClickAddPicUrlTweet() {
		if (mTencentLogAndShare.ready()) {
			Bundle params = new Bundle();
			params.putString("format", "json");
			params.putString("content", sinaContent);
			Bitmap uploadBitmap = BitmapFactory.decodeFile(path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] buff = baos.toByteArray();
			params.putByteArray("pic", buff);
			mTencentLogAndShare.setRequestResult(mRequestListener);
			mTencentLogAndShare.AddShareToQQWeiBo(params);
			uploadBitmap.recycle();
			mProgressDialog.show();
		}
	}

	private TencentLoginAndShare.IRequestListenerRequest mRequestListener = new TencentLoginAndShare.IRequestListenerRequest() {
		@Override
		public void onComplete(org.json.JSONObject response) {
			Log.i("aa", "mRequestListener onComplete");
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			Looper.prepare();
			Toast.makeText(ShareLaifuActivity.this, "分享成功", Toast.LENGTH_SHORT)
					.show();
			finish();
			Looper.loop();
		}
	};

	/**
	 * 新建分享链接
	 */
	private void onClickAddShare() {
		if (mTencentLogAndShare.ready()) {
			Bundle bundle = new Bundle();
			bundle.putString("title", "AndroidSdk_1_3:UiStory title");
			bundle.putString("description", "AndroidSdk_1_3: UiStory comment");
			bundle.putString("pics",
					"http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
			bundle.putString("summary", "AndroidSdk_1_3: UiStory summary");
			bundle.putString("playurl",
					"http://player.youku.com/player.php/Type/Folder/Fid/15442464/Ob/1/Pt/0/sid/XMzA0NDM2NTUy/v.swf");
			mTencentLogAndShare.setRequestResult(mRequestListener);
			mTencentLogAndShare.AddShareToQzone(bundle);
			mProgressDialog.show();
		}
	}

	/***
	 * 对剪贴板进行赋值
	 * 
	 * @param content
	 */

	@SuppressLint("NewApi")
	public void setClipBoard(String content) {
		// android.content.ClipboardManager and ClipData exist only from API 11, so older devices
		// fall back to the text-only android.text.ClipboardManager; both store the same plain
		// string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", content);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);
		}
		// The toast and finish() run after either branch, so copying always closes the panel.
		Toast.makeText(ShareLaifuActivity.this, "复制成功", Toast.LENGTH_SHORT)
				.show();
		finish();
	}

	/**
	 * 登录新浪微博
	 */
	public void LoginBySina() {
		final ShareUtil share = new ShareUtil(ShareLaifuActivity.this, null);
		share.getSinaAccessToken(new ShareUtil.OnSinaOauthLintener() {

			@Override
			public void onError(String result) {
				Toast.makeText(ShareLaifuActivity.this, result,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete() {
				startSinaShare();
			}
		});
	}

	/**
	 * sina分享
	 */
	public void startSinaShare() {
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(ShareLaifuActivity.this);
		if (accessToken.isSessionValid()) {
			StatusesAPI statusesAPI = new StatusesAPI(accessToken);
			statusesAPI.upload( sinaContent+url,path, "", "" , new com.weibo.sdk.android.net.RequestListener() {

						@Override
						public void onIOException(IOException e) {
							e.printStackTrace();
							result = "分享失败";
							handle.sendEmptyMessage(0);
						}

						@Override
						public void onError(WeiboException e) {
							e.printStackTrace();
							result = "分享失败";
							handle.sendEmptyMessage(0);
						}

						@Override
						public void onComplete(String response) {
							result = "分享成功";
							handle.sendEmptyMessage(0);
							finish();
						}
					});
		}
	}


	/**
	 * 微信分享
	 */
	public void shareByWchart(int way) {
		Log.i("aa", "weixin share click");
		// Logs whether the static bitmap is null; putParcelable accepts a null value, so
		// WXEntryActivity may receive no bitmap and must rely on path or bitmapurl.
		Log.i("aa", "ShareLaifuActivity--" + (bitmap == null));
		Intent in = new Intent(ShareLaifuActivity.this, WXEntryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("message", weixincontent);
		bundle.putString("producturl", url);
		bundle.putString("bitmapurl", httpimageurl);
		bundle.putString("path", path);
		// way is 0 from the wx_share button and 1 from wx_friend_share; WXEntryActivity receives
		// it unchanged.
		bundle.putInt("way", way);
		bundle.putParcelable("bitmap", bitmap);
		in.putExtras(bundle);
		startActivity(in);
		// The panel closes as soon as WXEntryActivity is started, so its result is never delivered
		// here.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("aa", "requestCode:" + requestCode + ",resultCode" + resultCode);
		// Results are routed by request code: 32973 goes to the Weibo SSO handler only if
		// ShareUtil has created one, and 12 is the code this class uses for shareWeiboActivity.
		if (32973 == requestCode) {
			if (ShareUtil.mSsoHandler != null) {
				ShareUtil.mSsoHandler.authorizeCallBack(requestCode,
						resultCode, data);
			}
		} else if (5657 == requestCode) {
			mTencentLogAndShare.onActivityResult(requestCode, resultCode, data);
		} else if (12 == requestCode) {
			// Any result from shareWeiboActivity, successful or cancelled, closes the panel.
			finish();
		} else {
			// Every other request code is also handed to the Tencent helper, so the 5657 branch
			// and this fallback behave the same.
			mTencentLogAndShare.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public int setModelId() {
		return R.layout.index;
	}

	@Override
	public int setLayoutId() {
		// initView looks up eight view ids and sets a click listener on each, so the layout that
		// is shown must contain all of them, or a null view is dereferenced.
		return R.layout.share_laifu;
	}

}
