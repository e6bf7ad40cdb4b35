/*
 * Creates a new event or edits an existing one. When the launching intent carries an "entity"
 * extra, the form is prefilled from it and saved through the edit endpoint; otherwise it starts
 * empty and is saved through the create endpoint. Clicks open helper screens (map search,
 * description input, more-info, camera, album, crop), and onActivityResult writes their answers
 * into fields such as latitude, feeInfo, limitNum and the photo lists. createEvent or editEvent
 * later read those fields into one string map. That map, the cropped cover bitmap and a list of
 * local photo paths are uploaded in an AsyncTask, and success finishes the screen. New events that
 * are not private also get QQ and Weibo share checkboxes. Checking one whose account is not bound
 * starts that service's login and then a server bind request.
 */
package com.evdatra.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.entity.EventInfoEntity;
import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.entity.XingchengMoreEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.BoundjsonData;
import com.evdatra.android.parser.CreateXingchengJsonData;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.XingchengDetailJsonData;
import com.evdatra.android.time.JudgeDate;
import com.evdatra.android.time.ScreenInfo;
import com.evdatra.android.time.WheelMain;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.DensityUtil;
import com.evdatra.android.tool.ImageTools;
import com.evdatra.android.tool.Tools;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.wxapi.ShareUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class EditXingchengActivity extends LiveBaseActivity {

	View back_view, choose_cover_view, cover_layout_view, choose_address_view, add_image_view, add_descript_image, hasDescript, noDescript, more_view;
	View startTime_view, endTime_view;
	EditText place_edit, url_edit, titleEdit;
	TextView start_time_text, end_time_text, detail_edit, more_show_text;
	/**
	 * The eight photo slots, in order; each TextView shows its photo's thumbnail as its
	 * background, and slot i holds bitmapList element i.
	 */
	TextView[] image_result_array;
	ImageView cover_image_view;

	TextView currentTextView;

	/**
	 * Side length of the square slot thumbnails, computed once in inituploadImageView from the
	 * screen width.
	 */
	int imageWidth, imageHeight;

	Button choose_all_day;

	WheelMain wheelMain;

	EventInfoEntity entity;

	XingchengDetailJsonData jsonData;

	ArrayList<DefaultJSONData> list;

	public XingchengMoreEntity moreEntity;

	HashMap<String, String> map;

	private static final int TAKE_PICTURE = 0;
	/**
	 * Request code used for both the camera and the album, so onActivityResult tells them apart by
	 * choosepicture, not by the code.
	 */
	private static final int CHOOSE_PICTURE = 1;

	/**
	 * Name of the file the camera is told to write into under Constant.PitcturPath;
	 * onActivityResult reads the shot back from this same name.
	 */
	private static String mTempfilename = "";
	/**
	 * True after the album was chosen and false after the camera; it decides whether the result
	 * comes from the returned Uri or from the mTempfilename file.
	 */
	private static boolean choosepicture = false;

	private LinearLayout bindlayout;
	private ImageView qqimg, sinaimg;
	private ImageView qqcheckbox, sinacheckbox;
	/**
	 * Endpoint for the next BoundJsonDataTask; LoginBySina and BoundQQInServer set it just before
	 * executing the task, which reads it on its worker thread.
	 */
	private String boundUrl;
	public UserInfoEntity mBoundUserInfo;
	/**
	 * Which service a bind is for: 1 for QQ and 2 for Weibo. It is set by the checkbox clicks and
	 * read when the bind succeeds.
	 */
	int boundClicked;
	private TextView mTextTitle;
	private Button mRightBtn;
	/**
	 * Request parameters for binding: the app token and the third-party access_token, refilled
	 * before each bind.
	 */
	private HashMap<String, String> boundmap = new HashMap<String, String>();
	private BoundjsonData boundjsonData = new BoundjsonData();
	private ArrayList<DefaultJSONData> boundlist = new ArrayList<DefaultJSONData>();
	/**
	 * Request method string passed to getServiceHttpData for the bind request.
	 */
	private String boundjsonType = "post";
	/**
	 * The _icon flags mean the account is bound (read from preferences); the _flag flags mean the
	 * share checkbox is ticked and are sent as "qq" or "weibo" when an event is created.
	 */
	boolean share_qq_icon = false;
	boolean share_sina_icon = false;
	boolean share_qq_flag = false;
	boolean share_sina_flag = false;
	/**
	 * Lets InitBoundImage apply the private-event default only on its first call, so later
	 * refreshes after a bind keep the user's choice.
	 */
	boolean isFirst = true;

	// 是否私密
	boolean isprivate = false;

	private TencentLoginAndShare mTencentLoginAndShare;

	/**
	 * Runs the Weibo OAuth flow. On success it posts the app token and the Weibo access token to
	 * user/bind_wb through BoundJsonDataTask. Without network it only shows the network error.
	 */
	void LoginBySina() {
		ShareUtil share = new ShareUtil(EditXingchengActivity.this, null);
		share.getSinaAccessToken(new ShareUtil.OnSinaOauthLintener() {

			@Override
			public void onError(String result) {
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onComplete() {

				Log.i("aa", "size--chenggong");
				// boundUrl is set before the task starts because the task reads the field, not a
				// parameter.
				boundUrl = Constant.URL_PREFIX + "user/bind_wb";
				// 网络
				if (!DefaultTools.isAccessNetwork(mContext)) {
					DefaultTools.netErrorToBack(mContext);
				} else {
					// 绑定操作
					String[] laifuToken = AccessTokenKeeper.getLaifuToken(mContext);
					// getLaifuToken returns a pair whose second element is the token itself; with
					// no stored pair, no token parameter is added.
					if (laifuToken != null) {
						boundmap.clear();
						boundmap.put("token", laifuToken[1]);
					}

					// 新浪登录token
					String accesstoken = AccessTokenKeeper.readAccessToken(
							mContext).getToken();
					if (accesstoken != null) {
						boundmap.put("access_token", accesstoken);
					}

					// The bind outcome, ticking the Weibo box and refreshing the icons, is handled
					// in BoundJsonDataTask.onPostExecute.
					new BoundJsonDataTask().execute();
				}

			}
		});
	}

	/**
	 * Paints the QQ and Weibo icons and checkboxes from SharedPreferences. Bound status picks the
	 * on or off icon, and each checkbox flag falls back to the bound status when no choice was
	 * stored. Example: sina_binds true with no share_sina_flag stored leaves the Weibo box ticked.
	 */
	private void InitBoundImage() {
		share_qq_icon = mPre.getBoolean("qq_binds", false);
		share_sina_icon = mPre.getBoolean("sina_binds", false);
		if (share_qq_icon) {
			qqimg.setBackgroundResource(R.drawable.tx_on1_btn);
		} else {
			qqimg.setBackgroundResource(R.drawable.tx_off1_btn);
		}
		if (share_sina_icon) {
			sinaimg.setBackgroundResource(R.drawable.sina_on_setting_btn);
		} else {
			sinaimg.setBackgroundResource(R.drawable.sina_off_setting_btn);
		}

		// 选择框
		share_qq_flag = mPre.getBoolean("share_qq_flag", share_qq_icon);
		share_sina_flag = mPre.getBoolean("share_sina_flag", share_sina_icon);

		// On the first call only, a private event starts with both boxes unticked whatever is
		// stored; later calls, after a bind, use the stored flags.
		if (isFirst) {
			isFirst = false;

			// 默认隐藏分享
			if (isprivate) {
				share_qq_flag = false;
				share_sina_flag = false;
			}
		}

		if (share_qq_flag) {
			qqcheckbox.setBackgroundResource(R.drawable.ic_checkbox_checked1);
		} else {
			qqcheckbox
					.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
		}
		if (share_sina_flag) {
			sinacheckbox.setBackgroundResource(R.drawable.ic_checkbox_checked1);
		} else {
			sinacheckbox
					.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
		}
	}

	/**
	 * QQ counterpart of the Weibo bind: after QQ login saves its token, this posts the app token
	 * and the QQ access token to user/bind_qq. It does nothing but report the error when there is
	 * no network.
	 */
	void BoundQQInServer() {
		// 网络
		if (!DefaultTools.isAccessNetwork(this)) {
			DefaultTools.netErrorToBack(this);
		} else {
			boundUrl = Constant.URL_PREFIX + "user/bind_qq";
			// Token
			String[] laifuToken = AccessTokenKeeper.getLaifuToken(this);
			if (laifuToken != null) {
				boundmap.clear();
				boundmap.put("token", laifuToken[1]);
			}

			// qq登录token
			String[] accessToken = AccessTokenKeeper.getQQToken(this);
			if (accessToken != null) {
				boundmap.put("access_token", accessToken[1]);
			}

			new BoundJsonDataTask().execute();
		}
	}

	// 绑定
	class BoundJsonDataTask extends AsyncTask<String, String, Integer> {
		/**
		 * Posts boundmap to boundUrl off the UI thread and maps the outcome to 111 (bound), 112
		 * (server refused, with its message) or 113 (request failed, with a prompt for the error
		 * code). A progress dialog covers the call.
		 */
		String message = "";

		@Override
		protected Integer doInBackground(String... params) {
			// A return of 1 means boundlist was filled with parsed replies; any other code is
			// passed to getPromptMsg for a readable message.
			int result = LaifuConnective.getServiceHttpData(mContext,
					boundUrl, boundmap, boundjsonData, boundlist, false,
					false, boundjsonType);
			if (result == 1) {
				// The first parsed item replaces the boundjsonData template. Its result 0 means
				// the server accepted the bind, and the returned id and name are saved together
				// with boundClicked so the right service is recorded.
				boundjsonData = (BoundjsonData) boundlist.get(0);
				if (boundjsonData.result == 0) {
					// 保存第三方绑定用户名
					GlobaleData.SaveBoundStatusMsg(mContext, boundjsonData.id,
							boundjsonData.name, boundClicked);
					return 111;
				} else {
					message = boundjsonData.message;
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
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			// 113 shows a dialog, 112 a short-lived toast with the server text, and 111 ticks the
			// matching share box.
			switch (flag) {
			case 113:
				alertDialog("来福提示", message);
				break;
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			case 111:
				// A successful bind also ticks that service's share checkbox and persists the
				// choice. InitBoundImage then repaints the icons, which read the bound status from
				// preferences again.
				if (boundClicked == 1) {
					share_qq_flag = true;
					mPre.edit().putBoolean("share_qq_flag", share_qq_flag)
							.commit();
				} else {
					share_sina_flag = true;
					mPre.edit().putBoolean("share_sina_flag", share_sina_flag)
							.commit();

					// Only the Weibo branch also raises the MyAddEventListFragment flag in the
					// "refresh" preferences.
					SharedPreferences sp = getSharedPreferences("refresh", Context.MODE_PRIVATE);
					sp.edit().putBoolean("MyAddEventListFragment", true)
							.commit();
				}
				InitBoundImage();
				Toast.makeText(mContext, "绑定成功", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Sets up the screen in a fixed order. The title is set first, views are found next, and the
	 * entity data is loaded last. Visibility is then adjusted for public or private, the QQ login
	 * helper is made, and the share row is shown or hidden.
	 */
	@Override
	public void initPages() {
		// InitTitle runs before initData so that edit mode can replace the "add" title with the
		// edit one.
		InitTitle();

		initView();
		initData();

		// isEditXingcheng is only known after initData, so this block and the share-row block
		// below must follow it.
		if (!isEditXingcheng) {
			if ("public".equals(access)) {
				choose_cover_view.setVisibility(View.VISIBLE);
				add_descript_image.setVisibility(View.VISIBLE);
			} else if ("private".equals(access)) {
				choose_cover_view.setVisibility(View.GONE);
				add_descript_image.setVisibility(View.GONE);
			}
		}

		refreshDescriptView();

		// BaseUiListener receives the QQ login result and continues with the server bind.
		mTencentLoginAndShare = new TencentLoginAndShare(this,
				new BaseUiListener());

		qqcheckbox = (ImageView) findViewById(R.id.qq_checkbox);
		qqcheckbox.setOnClickListener(this);
		sinacheckbox = (ImageView) findViewById(R.id.sina_checkbox);
		sinacheckbox.setOnClickListener(this);
		qqimg = (ImageView) findViewById(R.id.tx_img);
		sinaimg = (ImageView) findViewById(R.id.sina_img);

		// The share row appears only when creating a non-private event. InitBoundImage needs the
		// checkbox and icon views found just above, so it cannot run earlier.
		if (!isEditXingcheng) {
			// 获取私密状态
			Bundle mBundle = getIntent().getExtras();
			// This local shadows the access field and is read straight from the launch extras
			// again.
			String access = mBundle.getString("access");

			if ("private".equals(access)) {
				isprivate = true;
				bindlayout.setVisibility(View.GONE);
			} else {
				isprivate = false;
				bindlayout.setVisibility(View.VISIBLE);
				InitBoundImage();
			}
		} else {
			bindlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the "has description" view when the description text is non-empty and the "no
	 * description" view otherwise; call it after every change to detail_edit.
	 */
	public void refreshDescriptView() {
		if (TextUtils.isEmpty(detail_edit.getText().toString())) {
			noDescript.setVisibility(View.VISIBLE);
			hasDescript.setVisibility(View.GONE);
		} else {
			noDescript.setVisibility(View.GONE);
			hasDescript.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Edit mode only: copies the entity passed in the extras into the form, the time texts, the
	 * location fields, the sign-up and fee fields, and the photo slots. Launch extras are required
	 * here and in initView, so both create and edit launches must supply a Bundle.
	 */
	public void initData() {
		if (getIntent().getExtras().containsKey("entity")) {
			mTextTitle.setText(R.string.edit_xingcheng);

			isEditXingcheng = true;

			entity = (EventInfoEntity) getIntent().getExtras().getSerializable(
					"entity");
			titleEdit.setText(entity.name);
			place_edit.setText(entity.place);
			detail_edit.setText(entity.content);

			// The entity's access replaces the one from the launch extras, and createEvent and
			// editEvent later send it unchanged.
			access = entity.access;

			if (access.equals("public")) {
				choose_cover_view.setVisibility(View.VISIBLE);
				add_descript_image.setVisibility(View.VISIBLE);
			} else if (access.equals("private")) {
				choose_cover_view.setVisibility(View.GONE);
				add_descript_image.setVisibility(View.GONE);
			}

			imageLoader.displayImage(entity.cover, cover_image_view, options);

			String format;
			// The text format follows wholeday, and selectTime and the save methods parse the
			// texts with the same rule.
			if (entity.wholeday) {
				choose_all_day.setBackgroundResource(R.drawable.ic_checkbox_checked1);
				isAllDay = true;
				format = "yyyy-MM-dd";
			} else {
				format = "yyyy-MM-dd HH:mm";
			}
			// Times arrive in seconds and are multiplied as long; for example, 1,700,000,000
			// seconds times 1000 already exceeds the int range.
			Date dateStart = new Date(entity.start_time * 1000L);
			Date dateEnd = new Date(entity.end_time * 1000L);
			SimpleDateFormat sdf = new SimpleDateFormat(format);

			start_time_text.setText(sdf.format(dateStart));
			end_time_text.setText(sdf.format(dateEnd));

			url_edit.setText(entity.url);
			phone_num = entity.consult_tel;
			feeInfo = entity.fees;

			// Coordinates are kept as strings; a latitude of 0 means the event has no map point,
			// so no preview is shown.
			latitude = entity.lat + "";
			longitude = entity.lng + "";
			placeName = entity.place;
			addressName = entity.address;

			if (Double.parseDouble(latitude) != 0) {
				map_addressview.setVisibility(View.VISIBLE);
				map_place_text.setText(addressName);
				showBaiduMap();
			}

			require_info = entity.require_info;
			isNeedSign = entity.signup;
			// members_limit becomes a string; "0" is shown as no limit by setmoreView.
			limitNum = entity.members_limit + "";

			setmoreView();

			initHasData();
		}
	}

	/**
	 * Builds the summary under "more": a people limit when sign-up is on, then the first fee's
	 * amount. Example: sign-up on, limitNum "30" and feeInfo "adult|50,child|20" give "30" plus
	 * the people string, then ",", then "50" plus the yuan string.
	 */
	public void setmoreView() {
		String numString = "";
		if (isNeedSign) {
			// An empty limit or "0" is shown as "no people limit".
			if (TextUtils.isEmpty(limitNum) || limitNum.equals("0")) {
				numString = getString(R.string.no_people_limit);
			} else {
				numString = limitNum + getString(R.string.people);
			}
		}

		if (!TextUtils.isEmpty(feeInfo)) {
			if (!TextUtils.isEmpty(numString)) {
				numString = numString + ",";
			}

			// Only the first comma-separated fee is shown, and it must contain "|", because index
			// 1 of the split is the amount.
			String[] fees = feeInfo.split(",");

			numString = numString
					+ fees[0].split("[|]")[1]
					+ getString(R.string.yuan);
		}

		more_show_text.setText(numString);
	}

	/**
	 * Dispatches clicks for the title button, the form rows and the share checkboxes. Almost every
	 * branch sets hasChange, so leaving the screen afterwards asks for confirmation.
	 */
	@Override
	protected void onClickListener(int viewId) {
		switch (viewId) {
		case R.id.right:
			// The same "finish" button saves through a different endpoint depending on the mode
			// set by initData.
			if (!isEditXingcheng) {
				createEvent();
			} else {
				editEvent();
			}
			break;

		case R.id.more_view:
			// Passes the current fee, time, phone and sign-up values; the more-info screen answers
			// with request code 102.
			Intent intent = new Intent(this, EditXingchengMoreActivity.class);
			if (!TextUtils.isEmpty(feeInfo)) {
				intent.putExtra("fees", feeInfo);
			}
			intent.putExtra("start_time", start_time_text.getText().toString());
			intent.putExtra("end_time", end_time_text.getText().toString());
			intent.putExtra("phone", phone_num);
			intent.putExtra("isedit", isEditXingcheng);
			intent.putExtra("isNeedSign", isNeedSign);
			intent.putExtra("limitNum", limitNum);
			intent.putExtra("require_info", require_info);

			startActivityForResult(intent, 102);
			hasChange = true;
			break;
		case R.id.sina_checkbox:
			// When Weibo is already bound, a click only toggles and persists the tick. Otherwise
			// an unticked box starts the Weibo login, and a successful bind ticks it.
			if (share_sina_icon) {
				if (share_sina_flag) {
					sinacheckbox
							.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
				} else {
					sinacheckbox
							.setBackgroundResource(R.drawable.ic_checkbox_checked1);
				}
				share_sina_flag = share_sina_flag ? false : true;
				mPre.edit().putBoolean("share_sina_flag", share_sina_flag)
						.commit();

			} else {
				if (!share_sina_flag) {
					// 用户尚未绑定微博
					boundClicked = 2;
					LoginBySina();
				}
			}

			hasChange = true;
			break;
		case R.id.qq_checkbox:

			// Same rule as the Weibo box: toggle when bound; otherwise start the QQ login, whose
			// result arrives in BaseUiListener.
			if (share_qq_icon) {
				if (share_qq_flag) {
					qqcheckbox
							.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
				} else {
					qqcheckbox
							.setBackgroundResource(R.drawable.ic_checkbox_checked1);
				}
				share_qq_flag = share_qq_flag ? false : true;
				mPre.edit().putBoolean("share_qq_flag", share_qq_flag).commit();
			} else {
				if (!share_qq_flag) {
					boundClicked = 1;
					mTencentLoginAndShare.QQLogin();
				}
			}
			hasChange = true;
			break;
		case R.id.cover_layout_view:
			// isChooseCover routes the picked picture to the square crop for the cover rather than
			// into a photo slot.
			isChooseCover = true;
			showPicturePicker(mContext);
			hasChange = true;
			break;
		case R.id.choose_all_day:
			// Turning all-day off clears both times, because they were written in the date-only
			// format. Turning it on opens the start picker at once in that format.
			if (isAllDay) {
				choose_all_day
						.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
				start_time_text.setText("");
				end_time_text.setText("");
				isAllDay = isAllDay ? false : true;
			} else {
				choose_all_day
						.setBackgroundResource(R.drawable.ic_checkbox_checked1);
				isAllDay = isAllDay ? false : true;

				selectTime(R.id.start_time_view);
			}

			hasChange = true;

			break;
		case R.id.start_time_view:
		case R.id.end_time_view:
			selectTime(viewId);
			hasChange = true;
			break;
		case R.id.choose_address_view:
		case R.id.map_addressview:
			Intent intent3 = new Intent(this, SearchInMapActivity.class);
			// With no coordinates the map search opens directly (request 100); otherwise a menu
			// offers edit, remove or cancel, handled by AlertListener.
			if (TextUtils.isEmpty(latitude) || latitude.equals("0")) {
				startActivityForResult(intent3, 100);
			} else {
				mapOptions = new String[] { getString(R.string.edit_map),
						getString(R.string.remove_map),
						getString(R.string.cancel) };
				new android.app.AlertDialog.Builder(EditXingchengActivity.this)
						.setItems(mapOptions, new AlertListener()).show();
			}
			hasChange = true;
			break;
		case R.id.has_descript_view:
		case R.id.no_descript_view:
			// The description is edited on its own screen and comes back under request code 112.
			Intent intent4 = new Intent(this, InputEditTextActivity.class);
			intent4.putExtra("summary", detail_edit.getText().toString());
			intent4.putExtra("type", "xingcheng");
			startActivityForResult(intent4, 112);
			hasChange = true;
			break;
		case R.id.back_view:
			alertBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		alertBack();
	}

	/**
	 * Back and the back view both land here: unsaved changes get a confirm dialog whose OK
	 * finishes the screen, and with no changes it finishes at once.
	 */
	public void alertBack() {
		if (hasChange) {
			alertCustomeDialog(EditXingchengActivity.this,
					getString(R.string.quit),
					getString(R.string.abord_add_content),
					getString(R.string.ok), leftlistener,
					getString(R.string.cancel), rightlistener);
		} else {
			finish();
		}
	}

	/**
	 * Handles the map menu: item 0 reopens the map search centred on the current point, item 1
	 * removes the point, and item 2 (cancel) does nothing.
	 */
	class AlertListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				Intent intent = new Intent(EditXingchengActivity.this,
						SearchInMapActivity.class);
				intent.putExtra("fromMap", true);
				Double dLat = Double.parseDouble(latitude);
				Double dLng = Double.parseDouble(longitude);

				// The map screen takes integer microdegrees, so degrees are multiplied by a
				// million and truncated; 39.915 becomes about 39915000.
				int Ilat = (int) (dLat * 1E6);
				int Ilng = (int) (dLng * 1E6);

				intent.putExtra("Latitude", Ilat);
				intent.putExtra("Longitude", Ilng);

				startActivityForResult(intent, 100);
			} else if (which == 1) {

				// Clearing the fields and hiding the preview leaves the event with no place;
				// latitude becomes empty rather than "0".
				latitude = "";
				longitude = "";
				placeName = "";
				addressName = "";

				place_edit.setText(placeName);

				map_addressview.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * OK on the quit dialog discards the form by finishing.
	 */
	DialogInterface.OnClickListener leftlistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}

	};

	/**
	 * Cancel on the quit dialog only closes it and keeps the form.
	 */
	DialogInterface.OnClickListener rightlistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}

	};

	/**
	 * "public" or "private", from the launch extras or the edited entity; it hides the cover,
	 * description image and more rows for private events and is sent with the event.
	 */
	String access = "";

	@Override
	public int setModelId() {
		return R.layout.index;
	}

	@Override
	public int setLayoutId() {
		return R.layout.edit_xingcheng;
	}

	/**
	 * Finds the form views and wires their clicks. It also takes an optional place from the
	 * extras, sizes the cover square to the screen width, applies the access-based visibility,
	 * prepares the photo slots, and marks the form changed on title or place edits.
	 */
	public void initView() {

		choose_cover_view = findViewById(R.id.choose_cover_view);
		cover_layout_view = findViewById(R.id.cover_layout_view);
		cover_image_view = (ImageView) findViewById(R.id.cover_image);// 封面
		titleEdit = (EditText) findViewById(R.id.title_edit);

		place_edit = (EditText) findViewById(R.id.map_address_text);

		choose_map_image = (ImageView) findViewById(R.id.choose_map_image);

		choose_all_day = (Button) findViewById(R.id.choose_all_day);
		choose_address_view = findViewById(R.id.choose_address_view);
		map_addressview = findViewById(R.id.map_addressview);
		map_place_text = (TextView) findViewById(R.id.map_place_text);
		map_imageview = (ImageView) findViewById(R.id.map_imageview);
		map_addressview.setVisibility(View.GONE);
		map_addressview.setOnClickListener(this);

		startTime_view = findViewById(R.id.start_time_view);
		endTime_view = findViewById(R.id.end_time_view);
		start_time_text = (TextView) findViewById(R.id.start_time_text);
		end_time_text = (TextView) findViewById(R.id.end_time_text);

		detail_edit = (TextView) findViewById(R.id.descript_text);
		hasDescript = findViewById(R.id.has_descript_view);
		noDescript = findViewById(R.id.no_descript_view);
		hasDescript.setOnClickListener(this);
		noDescript.setOnClickListener(this);
		url_edit = (EditText) findViewById(R.id.descript_url);

		more_view = findViewById(R.id.more_view);
		more_show_text = (TextView) findViewById(R.id.more_show_text);

		choose_address_view.setOnClickListener(this);
		choose_all_day.setOnClickListener(this);
		startTime_view.setOnClickListener(this);
		endTime_view.setOnClickListener(this);
		more_view.setOnClickListener(this);

		cover_layout_view.setOnClickListener(this);
		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);

		Bundle mBundle = getIntent().getExtras();

		// A "place" extra must come with numeric "latitude" and "longitude" strings. For example,
		// "39915000" becomes 39.915000 after moving the point six places, then "39.915" once the
		// trailing zeros are stripped.
		if (mBundle.containsKey("place")) {
			placeName = mBundle.getString("place");

			place_edit.setText(placeName);

			addressName = mBundle.getString("address");
			if (addressName == null) {
				addressName = "";
			}

			// The calendar keeps integer microdegrees; the event is sent in degrees.
			latitude = new java.math.BigDecimal(mBundle.getString("latitude")).movePointLeft(6)
					.stripTrailingZeros().toPlainString();
			longitude = new java.math.BigDecimal(mBundle.getString("longitude")).movePointLeft(6)
					.stripTrailingZeros().toPlainString();
		}

		// 封面为正方形
		cover_layout_view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, outMetrics.widthPixels));

		// Read here as well as in initPages, so the first visibility pass happens before initData
		// may override access.
		access = mBundle.getString("access");
		add_descript_image = findViewById(R.id.add_descript_image);

		bindlayout = (LinearLayout)findViewById(R.id.bind_layout);

		if (!TextUtils.isEmpty(access)) {
			if (access.equals("public")) {
				choose_cover_view.setVisibility(View.VISIBLE);
				add_descript_image.setVisibility(View.VISIBLE);
				more_view.setVisibility(View.VISIBLE);
			} else if (access.equals("private")) {
				choose_cover_view.setVisibility(View.GONE);
				add_descript_image.setVisibility(View.GONE);
				more_view.setVisibility(View.GONE);
			}
		}

		// The photo slots must exist before initData, because edit mode fills them in initHasData.
		inituploadImageView();

		// Any edit of the title or the place text marks the form as changed for alertBack.
		titleEdit.addTextChangedListener(new TextWatcher() {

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
				hasChange = true;
			}
		});

		place_edit.addTextChangedListener(new TextWatcher() {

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

				hasChange = true;
			}
		});
	}

	/**
	 * Sets the "add" title with its background removed and shows the right-hand button as the save
	 * button, padded by 10dp horizontally and 5dp vertically.
	 */
	private void InitTitle() {
		mTextTitle = (TextView) findViewById(R.id.title);
		mTextTitle.setText(R.string.add_xingcheng);
		// 去掉背景
		mTextTitle.setBackgroundDrawable(null);

		// dip2px turns density-independent sizes into pixels for this screen.
		int dp5 = DensityUtil.dip2px(this, 5);
		int dp10 = DensityUtil.dip2px(this, 10);

		// 完成按钮
		mRightBtn = (Button) findViewById(R.id.right);
		mRightBtn.setText(R.string.finish);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setPadding(dp10, dp5, dp10, dp5);
	}

	/**
	 * Opens a wheel date picker for the start or the end field. The picker starts from the field's
	 * current value, or from a default: tomorrow for the start, and the start plus three hours for
	 * the end. The start must be set before the end can be picked.
	 */
	public void selectTime(int id) {
		TextView time1Text = null;
		String title = "";
		if (id == R.id.start_time_view) {
			title = getResources().getString(R.string.choose_start_time);
			time1Text = (TextView) findViewById(R.id.start_time_text);
		} else if (id == R.id.end_time_view) {
			title = getResources().getString(R.string.choose_end_time);
			time1Text = (TextView) findViewById(R.id.end_time_text);

			// The end picker needs a start time, both for its default and for the order check.
			if (TextUtils.isEmpty(start_time_text.getText().toString())) {
				toast(getString(R.string.please_input_xingcheng_starttime));
				return;
			}
		}
		final TextView timeText = time1Text;

		// dateFormat is a field shared with the dialog's OK handler, so it must match isAllDay
		// when the handler parses the texts.
		if (isAllDay) {
			dataTimeFormat = "yyyy-MM-dd";
		} else {
			dataTimeFormat = "yyyy-MM-dd HH:mm";
		}
		dateFormat = new SimpleDateFormat(dataTimeFormat);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(EditXingchengActivity.this);

		// The picker is built for dates only when all-day, matching the three-argument init call
		// below, and with time otherwise.
		if (isAllDay) {
			wheelMain = new WheelMain(timepickerview, false);
		} else {
			wheelMain = new WheelMain(timepickerview, true);
		}
		// The picker is given the screen height from ScreenInfo.
		wheelMain.screenheight = screenInfo.getHeight();
		String time = timeText.getText().toString();
		// The default start is now plus 86,400,000 ms, one day ahead.
		Calendar calendar = Calendar.getInstance();
		// 默认明天
		calendar.setTimeInMillis(calendar.getTimeInMillis() + 3600 * 1000 * 24);

		// A field that already holds a valid time in the current format becomes the picker's
		// starting value.
		if (JudgeDate.isDate(time, dataTimeFormat)) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		} else {
			// An empty or unparsable end defaults to the start plus 10,800,000 ms (1000 × 60 × 30
			// × 6), three hours later.
			if (id == R.id.end_time_view) {
				try {
					calendar.setTimeInMillis(dateFormat.parse(
							start_time_text.getText().toString()).getTime()
							+ 1000 * 60 * 30 * 6);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		// A fresh start time snaps to the whole hour, so the default is tomorrow at the current
		// hour and zero minutes.
		if (id == R.id.start_time_view) {
			if (time.equals("")) {
				min = 0;
			}
		}

		Log.i("aa", "hour" + hour + "min" + min);

		if (isAllDay) {
			wheelMain.initDateTimePicker(year, month, day);
		} else {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		}
		// OK checks the order of the times before writing; Cancel clears both the start and the
		// end.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(timepickerview)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The target field is found by comparing references with the two
								// time texts.
								try {
									// 开始时间
									if (timeText == start_time_text) {
										String endTime = end_time_text.getText()
												.toString();
										if (!TextUtils.isEmpty(endTime)) {
											if (dateFormat.parse(
													wheelMain.getTime())
													.getTime() > dateFormat
													.parse(endTime).getTime()) {
												toast(getString(R.string.start_time_cannot_after_end_time));
												return;
											}
										} else {
											// Picking a start with no end fills the end with the
											// start plus 7,200,000 ms, two hours later.
											Long time = dateFormat.parse(
													wheelMain.getTime())
													.getTime();
											end_time_text
													.setText(dateFormat
															.format(new Date(
																	time.longValue()
																			+ 1000 * 60 * 30
																			* 4)));
											Log.i(TAG,
													"end_time_text:"
															+ end_time_text
																	.getText());
										}

									} else {
										// 结束时间
										if (timeText == end_time_text) {
											// An end earlier than the start is refused with a
											// toast and is not written; an equal time is allowed.
											if (dateFormat.parse(
													wheelMain.getTime())
													.getTime() < dateFormat
													.parse(start_time_text
															.getText()
															.toString())
													.getTime()) {
												toast(getString(R.string.end_time_cannot_before_start_time));
												return;
											}
										}
									}
								} catch (Exception e) {
								}

								// Reached when the checks pass, and also when a parse throws,
								// because the catch above is empty.
								timeText.setText(wheelMain.getTime());
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel clears both fields rather than only the one being picked.
								start_time_text.setText("");
								end_time_text.setText("");
							}
						}).show();
	}

	/**
	 * Offers the camera or the album; mPictureCaptureListener handles the choice.
	 */
	public void showPicturePicker(Context context) {
		alertItemCustomeDialog(EditXingchengActivity.this,
				getString(R.string.picture_originate),
				new String[] { getString(R.string.take_picture),
						getString(R.string.album) }, mPictureCaptureListener);
	}

	/**
	 * Item 0 starts the camera, writing to a new file named after the current milliseconds; item 1
	 * opens the album. Both answer with CHOOSE_PICTURE.
	 */
	private DialogInterface.OnClickListener mPictureCaptureListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				choosepicture = false;
				mTempfilename = System.currentTimeMillis() + ".png";
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(Constant.PitcturPath, mTempfilename));
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, CHOOSE_PICTURE);
				break;
			case 1:
				choosepicture = true;
				// ACTION_PICK over the external images collection returns the chosen image's Uri
				// in the result data.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, CHOOSE_PICTURE);
				break;
			}
		}
	};

	/**
	 * True while the cover is being chosen; photo-slot clicks reset it, so the same picker result
	 * feeds either the crop or a slot.
	 */
	boolean isChooseCover = false;

	String TAG = "EditXingchengActivity";

	Uri uri;

	/**
	 * Collects the helper screens' answers by request code. 100 gives a map point, 102 the
	 * more-info entity, CHOOSE_PICTURE a camera or album picture, 5 the cropped cover, and 112 the
	 * description; the two large codes go to the third-party login handlers.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The map search reports success with result code 1, not RESULT_OK.
		if (requestCode == 100 && resultCode == 1) {
			Bundle b = data.getExtras();

			// Microdegrees are divided as float, so 39915000 turns into roughly 39.915 degrees and
			// is kept as a string.
			latitude = (b.getInt("Latitude") / 1E6f) + "";
			longitude = (b.getInt("Longitude") / 1E6f) + "";
			addressName = b.getString("addressName");

			Log.i("aa", latitude + "~~" + longitude);

			// The place name prefers "locationName" and falls back to "placeName".
			if (b.containsKey("locationName")) {
				placeName = b.getString("locationName");
			} else {
				placeName = b.getString("placeName");
			}

			place_edit.setText(placeName);
			map_addressview.setVisibility(View.VISIBLE);
			map_place_text.setText(addressName);
			showBaiduMap();
		}

		Log.i("aa", "requestCode" + requestCode + "resultCode" + resultCode);

		// RESULT_OK means the more-info screen was confirmed rather than backed out of.
		if (requestCode == 102 && resultCode == RESULT_OK) {
			// The more-info entity is kept, because createEvent and editEvent read fees and
			// require_info from it directly.
			moreEntity = (XingchengMoreEntity) data.getExtras().getSerializable(
					"entity");

			// 费用
			feeInfo = moreEntity.fees;
			phone_num = moreEntity.phone1number;

			limitNum = moreEntity.sign_num_content;
			require_info = moreEntity.require_info;

			feeInfo = moreEntity.fees;

			if (moreEntity.signup.equals("yes")) {
				isNeedSign = true;
			} else {
				isNeedSign = false;
			}

			setmoreView();

		}

		// The cover is cropped to a 640 by 640 square.
		int width = 640, height = 640;

		Log.i(TAG, "choosepicture:" + choosepicture);

		if (requestCode == CHOOSE_PICTURE) {
			// A cancelled album pick comes back without data and is ignored here.
			if (choosepicture) {
				if (data == null) {
					Log.i(TAG, "data == null");
					return;
				}
				uri = data.getData();
				Log.i(TAG, "onActivityResult uri:" + uri);
			} else {
				uri = null;

				Log.i(TAG, "isChooseCover" + isChooseCover);

				// A camera shot is read back from the file it was written to (EXTRA_OUTPUT), for the
				// cover and for the images alike; the camera's result carries no picture.
				File f = new File(Constant.PitcturPath, mTempfilename);
				// A cancelled camera shot leaves no file, and the method returns without touching
				// anything.
				if (!f.exists())
					return;

				uri = Uri.fromFile(new File(Constant.PitcturPath,
						mTempfilename));
			}

			Log.i(TAG, "width:" + width + ",height:" + height + "uri:" + uri);

			// Cover pictures go through the crop screen (request 5); slot pictures go straight
			// into chooseImageResult.
			if (isChooseCover) {
				startPhotoZoom(uri, "HeadPic", width, height, 5);
			} else {
				chooseImageResult(uri, data);
			}

		} else if (requestCode == 5) {
			Log.i("aa", "getbitmap");
			// The crop screen wrote HeadPic.png, which is read back from storage here. The bitmap
			// becomes coverBitmap, the upload's cover part, only while isChooseCover is set.
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap mBitmap = ImageTools.getPhotoFromSDCard(
							Constant.PitcturPath, "HeadPic");
					Log.i("aa", "getbitmap" + mBitmap.getWidth());
					changeBitmap = true;
					if (isChooseCover) {
						coverBitmap = mBitmap;
						cover_image_view.setImageBitmap(mBitmap);
					}
				}
			}
		}

		// The description screen returns its text under "summary"; the views are then switched to
		// match it.
		if (requestCode == 112 && data != null) {
			String text = data.getStringExtra("summary");
			detail_edit.setText(text);
			refreshDescriptView();
		}

		// This code is forwarded to the Weibo single-sign-on handler when one exists; the existing
		// comment names the QQ one.
		if (32973 == requestCode) {
			if (ShareUtil.mSsoHandler != null) {
				ShareUtil.mSsoHandler.authorizeCallBack(requestCode,
						resultCode, data);
			}

		} else if (5657 == requestCode) // 5657---Tencnet callback
		{
			mTencentLoginAndShare.onActivityResult(requestCode, resultCode,
					data);
		}
	}

	/**
	 * Loads a 320 by 100 static map picture for the current point into the preview; latitude and
	 * longitude must parse as doubles.
	 */
	void showBaiduMap() {
		Log.i(TAG, "showBaiduMap -------->");
		imageLoader.displayImage(Tools.getStaticMapImageUrl(
				Double.parseDouble(latitude), Double.parseDouble(longitude),
				320, 100), map_imageview);
	}

	/**
	 * Asks a crop activity to cut zoomuri to width by height at that aspect ratio and to write
	 * filename + ".png" under Constant.PitcturPath. resultCode is used as the request code; a null
	 * Uri starts nothing.
	 */
	private void startPhotoZoom(Uri zoomuri, String filename, int width,
			int height, int resultCode) {
		if (zoomuri != null) {
			Log.i(TAG, "startPhotoZoom------------>");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(zoomuri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", width);
			intent.putExtra("aspectY", height);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", height);
			Log.i(TAG, "Constant.PitcturPath:" + Constant.PitcturPath);
			intent.putExtra("output", Uri.fromFile(new File(
					Constant.PitcturPath, filename + ".png")));
			startActivityForResult(intent, resultCode);
		}
	}

	/**
	 * Cropped cover to upload; null when no cover was chosen in this session.
	 */
	Bitmap coverBitmap;

	/**
	 * Checks the form and builds the create request. The title must be 2 to 64 characters and both
	 * times must be set. The map then gets the share flags, token, text fields, times, place,
	 * fees, phone and sign-up data, and CreateXingchengToServerTask uploads it with the cover and
	 * bitmapPath.
	 */
	public void createEvent() {
		String name = titleEdit.getText().toString();

		if (TextUtils.isEmpty(name)) {
			toast(getString(R.string.please_input_xingcheng_title));
			return;
		}

		// Lengths 2 and 64 both pass; 1 or 65 characters is refused.
		if (name.length() < 2 || name.length() > 64) {
			toast(getString(R.string.xingcheng_title_between_2_64));
			return;
		}

		String content = detail_edit.getText().toString();

		String wholeday;
		if (isAllDay) {
			wholeday = "yes";
		} else {
			wholeday = "no";
		}

		String start_time = start_time_text.getText().toString();

		if (TextUtils.isEmpty(start_time)) {
			toast(getString(R.string.please_input_xingcheng_starttime));
			return;
		}

		// Timed events gain zero seconds, so "HH:mm" becomes "HH:mm:ss"; all-day dates are sent as
		// they are.
		if (!isAllDay) {
			start_time = start_time + ":00";
		}

		String end_time = end_time_text.getText().toString();
		if (TextUtils.isEmpty(end_time)) {
			toast(getString(R.string.please_input_xingcheng_endtime));
			return;
		}

		if (!isAllDay) {
			end_time = end_time + ":00";
		}

		placeName = place_edit.getText().toString();

		Log.i(TAG, "placeName:" + placeName);

		// A fresh map each save, so keys from an earlier attempt are not carried over.
		map = new HashMap<String, String>();

		// Only ticked share boxes add a key; an unticked box sends nothing for that service.
		if (share_sina_flag) {
			map.put("weibo", "yes");
		}

		if (share_qq_flag) {
			map.put("qq", "yes");
		}

		String[] laifuToken = AccessTokenKeeper.getLaifuToken(EditXingchengActivity.this);
		if (laifuToken != null) {
			map.put("token", laifuToken[1]);
		}

		map.put("name", name);

		if (!TextUtils.isEmpty(content)) {
			map.put("content", content);
		}

		// A "calendar_id" extra, of any type, is sent as its string form.
		map.put("access", access);
		// The calendar page names the calendar the event goes to.
		if (getIntent().hasExtra("calendar_id")) {
			map.put("calendar_id", "" + getIntent().getExtras().get("calendar_id"));
		}

		map.put("wholeday", wholeday);
		map.put("start_time", start_time);
		map.put("end_time", end_time);

		Log.i(TAG, "Latitude:" + latitude);

		// An empty place or a latitude of "0" sends zero coordinates and an empty address but
		// still sends the place text.
		if (TextUtils.isEmpty(placeName) || latitude.equals("0")) {
			Log.i(TAG, "22222");

			map.put("place", placeName);
			map.put("address", "");
			map.put("lat", "0");
			map.put("lng", "0");
		} else {
			Log.i(TAG, "11111");
			map.put("place", placeName);
			map.put("address", addressName);
			map.put("lat", latitude);
			map.put("lng", longitude);
		}

		// Fees are sent only after the more-info screen returned an entity.
		if (moreEntity != null) {
			map.put("fees", moreEntity.fees);
		}

		// phone_num is "" unless the entity or the more-info screen supplied one.
		String phone = getPhoneNumber();
		map.put("consult_tel", phone);

		String signup;
		if (isNeedSign) {
			signup = "yes";
		} else {
			signup = "no";
		}

		// With sign-up on, the limit and the required info are sent when present; either way
		// "signup" is always sent.
		if (isNeedSign) {
			map.put("signup", signup);
			if (!TextUtils.isEmpty(limitNum)) {
				map.put("members_limit", limitNum);
			}

			if (moreEntity != null
					&& !TextUtils.isEmpty(moreEntity.require_info)) {
				map.put("require_info", moreEntity.require_info);
			}
		} else {
			map.put("signup", signup);
		}

		// The task reads the map, coverBitmap and bitmapPath fields when it runs.
		new CreateXingchengToServerTask().execute("");
	}

	/**
	 * Edit counterpart of createEvent, with the same checks. It adds the event id, falls back to
	 * the entity's own fees, and sends which server images were removed. getDeleteAndAdd must run
	 * before the task, since it also rebuilds bitmapPath.
	 */
	public void editEvent() {
		String name = titleEdit.getText().toString();

		if (TextUtils.isEmpty(name)) {
			toast(getString(R.string.please_input_xingcheng_title));
			return;
		}

		if (name.length() < 2 || name.length() > 64) {
			toast(getString(R.string.xingcheng_title_between_2_64));
			return;
		}

		String content = detail_edit.getText().toString();

		String wholeday;
		if (isAllDay) {
			wholeday = "yes";
		} else {
			wholeday = "no";
		}

		String start_time = start_time_text.getText().toString();

		if (TextUtils.isEmpty(start_time)) {
			toast(getString(R.string.please_input_xingcheng_starttime));
			return;
		}

		if (!isAllDay) {
			start_time = start_time + ":00";
		}

		String end_time = end_time_text.getText().toString();
		if (TextUtils.isEmpty(end_time)) {
			toast(getString(R.string.please_input_xingcheng_endtime));
			return;
		}

		if (!isAllDay) {
			end_time = end_time + ":00";
		}

		placeName = place_edit.getText().toString();

		Log.i(TAG, "placeName:" + placeName);

		map = new HashMap<String, String>();

		map.put("access", access);

		// entity is non-null here because edit mode is only entered by initData when the extras
		// hold it.
		map.put("id", entity.id + "");

		String[] laifuToken = AccessTokenKeeper.getLaifuToken(EditXingchengActivity.this);
		if (laifuToken != null) {
			map.put("token", laifuToken[1]);
		}

		map.put("name", name);

		if (!TextUtils.isEmpty(content)) {
			map.put("content", content);
		}

		map.put("wholeday", wholeday);
		map.put("start_time", start_time);
		map.put("end_time", end_time);

		Log.i(TAG, "Latitude:" + latitude);

		if (TextUtils.isEmpty(placeName) || latitude.equals("0")) {
			Log.i(TAG, "22222");

			map.put("place", placeName);
			map.put("address", "");
			map.put("lat", "0");
			map.put("lng", "0");
		} else {
			Log.i(TAG, "11111");
			map.put("place", placeName);
			map.put("address", addressName);
			map.put("lat", latitude);
			map.put("lng", longitude);
		}

		String fees = "";
		if (moreEntity != null) {
			map.put("fees", moreEntity.fees);
		} else {
			// The entity stores fees with "@" and "#"; these become "|" and ",", so
			// "adult@50#child@20" is sent as "adult|50,child|20".
			fees = entity.fees;
			fees = fees.replaceAll("@", "|");
			fees = fees.replaceAll("#", ",");
			map.put("fees", fees);
		}

		String phone = getPhoneNumber();
		map.put("consult_tel", phone);

		String signup;
		if (isNeedSign) {
			signup = "yes";
		} else {
			signup = "no";
		}

		// Unlike createEvent, the limit and the required info go out only when limitNum is also
		// non-empty.
		if (isNeedSign && !TextUtils.isEmpty(limitNum)) {
			map.put("signup", signup);
			map.put("members_limit", limitNum);

			if (moreEntity != null
					&& !TextUtils.isEmpty(moreEntity.require_info)) {
				map.put("require_info", moreEntity.require_info);
			}
		} else {
			map.put("signup", signup);
		}

		// null (no server images) or "" (nothing removed) both skip the deleted_images key.
		String delete = getDeleteAndAdd();

		if (!TextUtils.isEmpty(delete)) {
			map.put("deleted_images", delete);
		}

		new EditXingchengToServerTask().execute("");
	}

	/**
	 * Resets the photo lists and finds the eight slots. Every slot is sized as a square of
	 * imageWidth and given the empty "add" background and the shared click listener.
	 */
	public void inituploadImageView() {
		bitmapList = new ArrayList<Bitmap>();
		bitmapPath = new ArrayList<String>();

		add_image_view = findViewById(R.id.add_image_view);

		image_result_array = new TextView[8];
		image_result_array[0] = (TextView) findViewById(R.id.image_result1);
		image_result_array[1] = (TextView) findViewById(R.id.image_result2);
		image_result_array[2] = (TextView) findViewById(R.id.image_result3);
		image_result_array[3] = (TextView) findViewById(R.id.image_result4);
		image_result_array[4] = (TextView) findViewById(R.id.image_result5);
		image_result_array[5] = (TextView) findViewById(R.id.image_result6);
		image_result_array[6] = (TextView) findViewById(R.id.image_result7);
		image_result_array[7] = (TextView) findViewById(R.id.image_result8);

		// Screen width minus 50dp, split four ways. On a 1080-pixel screen at density 3, that is
		// (1080 − 150) / 4 = 232 pixels.
		imageWidth = (outMetrics.widthPixels - (int) (50 * outMetrics.density)) / 4;
		imageHeight = imageWidth;

		imageListener = new MyOnclickListener();

		for (TextView tv : image_result_array) {
			tv.setOnClickListener(imageListener);
			tv.setTextColor(0xffffff);
			tv.setText("");
			tv.setBackgroundResource(R.drawable.scpt_btn);
			tv.setLayoutParams(new LinearLayout.LayoutParams(imageWidth,
					imageHeight));
		}
	}

	/**
	 * Slot clicks: a click on the first empty slot (index equal to bitmapNum) adds a photo; a
	 * click on a filled slot offers replace or delete.
	 */
	class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			hasChange = true;

			switch (v.getId()) {
			case R.id.add_image_view:
				// With all eight slots full, the index is left as it was.
				if (bitmapNum != 8) {
					currentImageIndex = bitmapNum;
				}
				break;
			case R.id.image_result1:
				currentImageIndex = 0;
				break;
			case R.id.image_result2:
				currentImageIndex = 1;
				break;
			case R.id.image_result3:
				currentImageIndex = 2;
				break;
			case R.id.image_result4:
				currentImageIndex = 3;
				break;
			case R.id.image_result5:
				currentImageIndex = 4;
				break;
			case R.id.image_result6:
				currentImageIndex = 5;
				break;
			case R.id.image_result7:
				currentImageIndex = 6;
				break;
			case R.id.image_result8:
				currentImageIndex = 7;
				break;
			}

			currentTextView = image_result_array[currentImageIndex];

			// Slot index equal to the count means the next free slot; currentType tells
			// chooseImageResult to append rather than replace.
			if (bitmapNum == currentImageIndex) {
				currentType = type_add;

				isChooseCover = false;
				showPicturePicker(mContext);
			} else {
				showChooseDelete();
			}
		}
	}

	/**
	 * Turns a picked picture into a slot photo. The picture is scaled to 640, a square thumbnail
	 * of imageWidth is made and the 640 version is saved to a new file. The slot's list entries
	 * are then appended or replaced according to currentType.
	 */
	public void chooseImageResult(Uri mImageCaptureUri, Intent data) {
		Bitmap image = null;
		// The picture comes from the Uri, or else from the "data" bitmap in the result extras.
		if (mImageCaptureUri != null) {
			try {
				image = MediaStore.Images.Media.getBitmap(getContentResolver(),
						mImageCaptureUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Bundle extras = data.getExtras();
			if (extras != null) {
				image = extras.getParcelable("data");
			}
		}

		if (image != null) {
			image = ImageTools.zoomBitmapTo640(image);
			Bitmap smallBitmap = ImageTools.zoomBitmap(image, imageWidth,
					imageWidth);
			String path = ImageTools.savePhotoToSDCard(image,
					Constant.PitcturPath, System.currentTimeMillis() + ".png");

			// The 640 version is recycled after the thumbnail and the file have been made from it.
			image.recycle();

			// Adding fills the slot, counts it, and reveals the next slot unless this was the
			// eighth (index 7).
			if (currentType == type_add) {
				currentTextView = image_result_array[currentImageIndex];
				currentTextView
						.setBackgroundDrawable(new BitmapDrawable(smallBitmap));

				bitmapList.add(smallBitmap);
				bitmapNum++;
				image_result_array[currentImageIndex]
						.setTextColor(0xbcbcbc);

				if (currentImageIndex < 7) {
					image_result_array[currentImageIndex + 1]
							.setVisibility(View.VISIBLE);
				}

				// New events collect paths in bitmapPath. Edits add them to lastToUpdata, where
				// getDeleteAndAdd later tells them apart from server URLs.
				if (!isEditXingcheng) {
					bitmapPath.add(path);
				} else {
					if (lastToUpdata != null) {
						lastToUpdata.add(path);
					}
				}

			} else if (currentType == type_choose) {
				// Replacing keeps the index, so the list order still matches the slot order.
				currentTextView = image_result_array[currentImageIndex];
				currentTextView
						.setBackgroundDrawable(new BitmapDrawable(smallBitmap));

				bitmapList.remove(currentImageIndex);
				bitmapList.add(currentImageIndex, smallBitmap);

				if (!isEditXingcheng) {
					bitmapPath.remove(currentImageIndex);
					bitmapPath.add(currentImageIndex, path);
				} else {
					// In edit mode the replaced entry may have been a server URL; dropping it
					// makes getDeleteAndAdd report that image as deleted.
					if (lastToUpdata != null && lastToUpdata.size() != 0) {
						lastToUpdata.remove(currentImageIndex);
						lastToUpdata.add(currentImageIndex, path);
					}
				}
			}
		}
	}

	/**
	 * Offers "choose another photo" or "delete photo" for the current slot;
	 * mPictureOperateListener acts on the choice.
	 */
	public void showChooseDelete() {
		alertItemCustomeDialog(EditXingchengActivity.this, null,
				new String[] { getString(R.string.choose_another_photo),
						getString(R.string.delete_photo) },
				mPictureOperateListener);
	}

	/**
	 * Item 0 reopens the picker to replace the current slot. Item 1 removes the photo and shifts
	 * the later thumbnails down one slot.
	 */
	private DialogInterface.OnClickListener mPictureOperateListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				currentType = type_choose;
				isChooseCover = false;

				showPicturePicker(mContext);
				break;
			case 1:
				currentType = type_del;

				Log.i("aa", "deleteIndex" + currentImageIndex);
				// Removing from the list shifts later photos down. For example, with three photos,
				// deleting index 1 leaves two, repaints slots 0 and 1, empties slot 2 and hides
				// slot 3.
				bitmapList.remove(currentImageIndex);
				bitmapNum--;

				// Repaints every remaining slot from the list, because the indexes after the
				// removed photo have moved.
				for (int i = 0; i < bitmapNum; i++) {
					image_result_array[i].setBackgroundDrawable(new BitmapDrawable(bitmapList.get(i)));
				}

				// The slot just past the last photo becomes the empty "add" slot again.
				image_result_array[bitmapNum].setBackgroundResource(R.drawable.scpt_btn);
				image_result_array[bitmapNum].setTextColor(0xffbcbcbc);

				// The slot after the new empty one is hidden, so only one empty slot shows.
				if (bitmapNum < 7) {
					image_result_array[bitmapNum + 1].setVisibility(View.INVISIBLE);
				}

				// The same index is dropped from the path list that matches the mode, keeping it
				// aligned with the slots.
				if (!isEditXingcheng) {
					bitmapPath.remove(currentImageIndex);
				} else {
					if (lastToUpdata != null && lastToUpdata.size() != 0) {
						lastToUpdata.remove(currentImageIndex);
					}
				}

				break;
			}
		}
	};
	/**
	 * currentType is one of type_add (1), type_choose (2) or type_del (3) and tells
	 * chooseImageResult what a new picture does.
	 */
	public int currentType = 1, type_add = 1, type_choose = 2, type_del = 3;
	/**
	 * Slot currently being added, replaced or deleted.
	 */
	int currentImageIndex = 0;

	/**
	 * Thumbnails per slot, in slot order; in edit mode an entry stays null until its server image
	 * loads.
	 */
	ArrayList<Bitmap> bitmapList;
	/**
	 * Local paths to upload; getDeleteAndAdd rebuilds it in edit mode.
	 */
	ArrayList<String> bitmapPath;
	Bitmap bitmap;
	/**
	 * Count of filled slots, from 0 to 8; it is also the index of the next free slot.
	 */
	int bitmapNum = 0;
	MyOnclickListener imageListener;

	/**
	 * Edit mode: fills the slots from the entity's server images. Each image reserves its index in
	 * bitmapList (as null) and in lastToUpdata (as its URL) before loading, and the thumbnails
	 * arrive later through the loader's callbacks.
	 */
	public void initHasData() {
		// 图片
		serverImages = entity.imagelist;
		lastToUpdata = new ArrayList<String>();

		if (serverImages != null && serverImages.size() != 0) {

			// The server images take the first slots, so the next free slot is their count.
			bitmapNum = serverImages.size();

			// When fewer than eight images exist, the slot after them is shown for adding.
			if (bitmapNum < 8) {
				image_result_array[bitmapNum].setVisibility(View.VISIBLE);
			}

			for (int i = 0; i < serverImages.size(); i++) {
				// Each server image holds its slot in both lists from the start, loaded or not, so
				// a save or an added photo before the loads end (or after one fails) keeps it.
				bitmapList.add(null);
				lastToUpdata.add(serverImages.get(i).large);

				// A detached ImageView serves as the load target, and its tag carries the slot
				// index into the callback.
				final ImageView image = new ImageView(this);
				image.setLayoutParams(new LinearLayout.LayoutParams(imageWidth,
						imageHeight));
				image.setTag(i);

				imageLoader.displayImage(serverImages.get(i).large, image, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							// A failed load leaves the slot's null placeholder and the URL in
							// lastToUpdata, so the image still counts as kept.
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								// The position comes from the view's tag, not from the loop
								// variable, because the callback runs after the loop has ended.
								// The view is read here, not from the argument, so this listener holds it:
								// the loader keeps views only weakly, and this one is in no layout.
								int position = (Integer) image.getTag();

								// Loaded images get the same 640 scaling and square thumbnail as
								// picked ones.
								Bitmap smallBitmap = ImageTools.zoomBitmap(
										ImageTools.zoomBitmapTo640(bitmap),
										imageWidth, imageWidth);

								image_result_array[position]
										.setBackgroundDrawable(new BitmapDrawable(
												smallBitmap));
								image_result_array[position]
										.setVisibility(View.VISIBLE);

								// Loads finish in any order; each fills its own slot.
								bitmapList.set(position, smallBitmap);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			}
		}
	}

	/**
	 * Compares the server's image list (serverImages) with what the user kept (lastToUpdata). It
	 * returns the ids of removed images, comma-joined, and fills bitmapPath with new local paths
	 * to upload. For example, if images with ids 3 and 7 were removed, the result is "3,7".
	 */
	public String getDeleteAndAdd() {
		// Removed ids are collected as "id," and the last comma is cut below.
		String deleteId = "";

		// bitmapPath is rebuilt on every call, holding only paths not found on the server.
		bitmapPath = new ArrayList<String>();

		if (serverImages != null && serverImages.size() != 0) {
			// 比较删除
			for (int i = 0; i < serverImages.size(); i++) {
				EventInfoEntity.Images image = serverImages.get(i);

				boolean kept = false;
				// A server image counts as kept when its URL is still among lastToUpdata.
				for (int j = 0; j < lastToUpdata.size(); j++) {
					if (lastToUpdata.get(j).equals(image.large)) {
						kept = true;
						break;
					}
				}

				if (!kept) {
					deleteId = deleteId + image.id + ",";
				}

				Log.i("aa", "entity" + i + "~~~" + image.large);
			}

			// Cuts the trailing comma, so "3,7," becomes "3,7"; with nothing removed the string
			// stays "".
			if (deleteId.length() > 1) {
				deleteId = deleteId.substring(0, deleteId.length() - 1);
			}

			// 比较上传
			for (int j = 0; j < lastToUpdata.size(); j++) {
				// Any kept entry that matches no server URL is a new local path to upload.
				boolean onServer = false;
				for (int i = 0; i < serverImages.size(); i++) {
					if (lastToUpdata.get(j).equals(serverImages.get(i).large)) {
						onServer = true;
					}
				}

				if (!onServer) {
					bitmapPath.add(lastToUpdata.get(j));
				}

				Log.i("aa", "lastToUpdata~~~" + lastToUpdata.get(j));
			}

			for (int i = 0; i < bitmapPath.size(); i++) {
				Log.i("aa", "bitmapPath~~~" + bitmapPath.get(i));
			}

			Log.i("aa", "deleteId" + deleteId);

			return deleteId;
		} else {
			// 更新所有
			bitmapPath = lastToUpdata;

			// With no server images there is nothing to delete; bitmapPath now refers to the same
			// list as lastToUpdata.
			return null;
		}
	}

	/**
	 * The entity's server images in edit mode; null for a new event.
	 */
	ArrayList<EventInfoEntity.Images> serverImages;

	// 是否是编辑状况下
	boolean isEditXingcheng = false;

	// 是否有需要更改的地方
	boolean hasChange = false;

	// 待上传的图片路径
	ArrayList<String> lastToUpdata;

	/**
	 * Create endpoint; the edit endpoint is editUrl.
	 */
	String createUrl = Constant.URL_PREFIX + "event/create2";

	/**
	 * Uploads the create map, the cover and the photo paths in one call. The JSON reply is read
	 * into mJsonData, and the outcome becomes 111 (saved), 112 (server message) or 113 (failed or
	 * unreadable reply).
	 */
	class CreateXingchengToServerTask extends AsyncTask<String, String, Integer> {
		String message = "";
		CreateXingchengJsonData mJsonData = null;
		ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();

		@Override
		protected Integer doInBackground(String... params) {
			// The call returns the reply as a string, which is parsed below; a null or non-JSON
			// reply lands in the catch.
			String result = LaifuConnective.xingchengCoverUpLoad(map, createUrl,
					mContext, "cover", coverBitmap, "image[]", bitmapPath);

			try {
				JSONObject json = new JSONObject(result);
				Log.i("aa", "tupian ---" + json.toString());
				mJsonData.parse(json);
			} catch (Exception e) {
				e.printStackTrace();
				// An answer that is missing or not JSON is a failure, not an unparsed success.
				message = LaifuConnective.getPromptMsg(LaifuConnective.PARSE_ERROR);
				return 113;
			}

			// The upload call's result is parsed as JSON; the status decides the outcome.
			if (mJsonData.result == 0) {
				return 111;
			} else {
				message = mJsonData.message;
				return 112;
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();

			list = new ArrayList<DefaultJSONData>();
			// mJsonData is created on the UI thread before doInBackground runs, because
			// doInBackground parses into it.
			mJsonData = new CreateXingchengJsonData();
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			// 113 shows a dialog, 112 a toast with the server text, and 111 a success toast, then
			// the screen finishes.
			switch (flag) {
			case 113:
				alertDialog(getString(R.string.laifu_notify), message);
				break;
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 111:
				Toast.makeText(mContext, getString(R.string.submit_success),
						Toast.LENGTH_SHORT).show();
				finish();

				// After success the MyAddEventListFragment flag is raised in the "refresh"
				// preferences.
				SharedPreferences sp = getSharedPreferences("refresh", Context.MODE_PRIVATE);
				sp.edit().putBoolean("MyAddEventListFragment", true)
						.commit();

				break;
			}
		}
	}

	String editUrl = Constant.URL_PREFIX + "event/edit2";

	boolean deleteCover = false;

	/**
	 * Same flow as the create task, posting the edit map (with the id and deleted_images) to
	 * editUrl.
	 */
	class EditXingchengToServerTask extends AsyncTask<String, String, Integer> {
		String message = "";
		CreateXingchengJsonData mJsonData = null;

		@Override
		protected Integer doInBackground(String... params) {
			// Here the reply holder is made on the worker thread itself, just before use.
			mJsonData = new CreateXingchengJsonData();
			Log.i("aa", "coverBitmap" + (coverBitmap == null));

			String result = LaifuConnective.xingchengCoverUpLoad(map, editUrl,
					mContext, "cover", coverBitmap, "image[]", bitmapPath);

			try {
				JSONObject json = new JSONObject(result);
				Log.i("aa", "tupian edit---" + json.toString());
				mJsonData.parse(json);
			} catch (Exception e) {
				e.printStackTrace();
				message = LaifuConnective.getPromptMsg(LaifuConnective.PARSE_ERROR);
				return 113;
			}

			if (mJsonData.result == 0) {
				return 111;
			} else {
				message = mJsonData.message;
				return 112;
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch (flag) {
			case 113:
				alertDialog(getString(R.string.laifu_notify), message);
				break;
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 111:
				Toast.makeText(mContext, getString(R.string.edit_success),
						Toast.LENGTH_SHORT).show();
				finish();

				SharedPreferences sp = getSharedPreferences("refresh", Context.MODE_PRIVATE);
				sp.edit().putBoolean("MyAddEventListFragment", true)
						.commit();

				break;
			}
		}
	}

	/**
	 * Returns phone_num, which starts as "".
	 */
	public String getPhoneNumber() {
		return phone_num;
	}

	String phone_num = "";

	/**
	 * Chooses between date-only and date-with-time texts for the picker, the entity times and the
	 * saved values.
	 */
	boolean isAllDay = false;

	boolean changeBitmap = false;

	/**
	 * Set in onCreate and used by the tasks, dialogs and toasts.
	 */
	Context mContext;

	/**
	 * isNeedSign and limitNum come from the entity or the more-info screen and decide the signup
	 * and members_limit keys.
	 */
	boolean isNeedSign;
	String limitNum;

	/**
	 * Pattern of the time texts, switched by selectTime between date only and date with minutes.
	 */
	String dataTimeFormat = "yyyy-MM-dd HH:mm";
	String[] mapOptions;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Coordinates in degrees as strings, with "" for none; the place and address names go with
	 * them.
	 */
	String latitude = "", longitude = "", addressName = "", placeName = "";

	ImageView map_imageview;

	View map_addressview;
	ImageView choose_map_image;

	TextView map_place_text;

	String require_info = "";

	/**
	 * Fees as "name|amount" items joined by commas, as setmoreView reads them.
	 */
	String feeInfo = "";

	/**
	 * mContext is set before super.onCreate, so it is already non-null for anything the base class
	 * runs during creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Resume and pause are reported to the analytics agent in pairs.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// QQListener
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);

			// 响应中含有登录凭证，不写入日志
			Log.i(TAG, "response received");
		}

		/**
		 * A successful QQ login stores its token first, because BoundQQInServer reads it back
		 * through AccessTokenKeeper.getQQToken.
		 */
		protected void doComplete(JSONObject values) {
			// 保存QQ登陆信息
			mTencentLoginAndShare.saveQQLoginInfomation(values);
			BoundQQInServer();
		}

		/**
		 * Login errors and cancels only toast; the QQ box stays unticked and unbound.
		 */
		@Override
		public void onError(UiError e) {
			Toast.makeText(EditXingchengActivity.this, e.errorDetail,
					Toast.LENGTH_SHORT).show();
			Log.i("aa", "绑定错误" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Toast.makeText(EditXingchengActivity.this, "绑定取消",
					Toast.LENGTH_SHORT).show();
			Log.i("aa", "绑定取消");
		}
	}
}
