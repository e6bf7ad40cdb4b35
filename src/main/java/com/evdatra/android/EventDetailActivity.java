/*
 * Shows one event's detail screen and lets the user share it, open its map, sign up or cancel,
 * follow its creator, and edit or delete their own event. onResume calls operate, which fetches
 * the detail on a worker thread and posts a code to handle; on success initData copies
 * jsonData.entity into entity and fills every section of the layout from it. Clicks reach
 * onClickListener, and the sign-up and delete requests report to operationHandler, which reloads
 * the detail through onResume or closes the screen. All requests share the url, map, list and t
 * fields, so each new request overwrites them. isFromInfo stops onResume from reloading while the
 * extra sign-up form is open.
 */
package com.evdatra.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.evdatra.android.entity.EventInfoEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.EventDetailJsonData;
import com.evdatra.android.parser.RibaoReadJsonData;
import com.evdatra.android.parser.SimpleJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.evdatra.android.tool.Tools;
import com.evdatra.android.view.MyScrollViewOfMapview;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class EventDetailActivity extends LiveBaseActivity{
	/**
	 * Event id taken from the "id" intent extra and sent as the "id" request parameter; onResume
	 * only loads the detail when GlobaleData.isNumeric2 accepts it.
	 */
	String id;
	/**
	 * Labels for the settings dialog, rebuilt on each click in the order edit, delete, cancel;
	 * AlertListener depends on that order.
	 */
	String[] item;
	String url;
	/**
	 * Parser given to the detail request; the worker thread replaces it with the parsed first list
	 * element, and handle reads entity from it on code 111.
	 */
	EventDetailJsonData jsonData;
	RibaoReadJsonData operationJsonData;
	/**
	 * Event being shown. It is null until the first successful load; share and creator clicks
	 * check for that.
	 */
	public EventInfoEntity entity;
	HashMap<String, String> map;
	/**
	 * Output list that LaifuConnective fills; after a successful call its first element is read as
	 * the parsed reply.
	 */
	ArrayList<DefaultJSONData> list;
	Context context;
	/**
	 * Handles replies from deleteEvent and operateBySign (sign up / cancel). what=111 means
	 * success and obj is the text to show, 112 is a server message, and 113 is a network prompt.
	 */
	Handler operationHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (null != progressDialog) {
				progressDialog.cancel();
			}
			// Cleared on every reply so that the onResume call below is not blocked after a return
			// from the sign-up form.
			isFromInfo = false;
			switch (msg.what) {
			case 111:
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				// Only the delete reply carries the delete_success text, so a delete closes the
				// screen. A sign-up or cancel calls onResume instead, which runs operate and
				// redraws the button and member count.
				if(((String)msg.obj).equals(getResources().getString(R.string.delete_success))){
					finish();
				}else{
					onResume();
				}
				// Written after each successful delete, sign up or cancel, as a true flag under
				// the key MyAddEventListFragment in the "refresh" preferences.
				SharedPreferences sp = getSharedPreferences("refresh", MODE_PRIVATE);
				sp.edit().putBoolean("MyAddEventListFragment", true).commit();
				break;
			case 112: // 服务器提示信息
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case 113:
				alertDialog(getString(R.string.laifu_notify),(String) msg.obj);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Receives replies from operate and operateByString and closes the progress dialog first in
	 * each case. Code 111 stores the loaded event and binds it through initData, 112 shows the
	 * server's message as a toast, and 113 shows a network prompt in a dialog.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != progressDialog) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case 111:
				entity = jsonData.entity ; 
				initData();
				break;
			case 112: // 服务器提示信息
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case 113:
				alertDialog("来福提示",(String) msg.obj);
				break ;
			default:
				break;
			}
		}
	};

	private MapController mMapController;
	private ImageView mMapView;

	public ItemizedOverlay ItemOverLay;

	View back_view, add_attention_view, space_view;
	MyScrollViewOfMapview scrollView;
	// title
	ImageButton share_btn, setting_btn;
	ImageView vip_icon, creater_arrow, line_image;

	// content
	ImageView cover_image;
	TextView title_text, time_text, address_text, descript_text, fee_text,
			has_sign_num, creater_name;

	View creater_view, time_and_addressview, address_view, address_line,
			map_view, fee_view, descript_view, sign_view, image_array_view,
			other_four_image, phone_view;
	LinearLayout phone_detail_addview;
	ImageView image_result1, image_result2, image_result3, image_result4,
			image_result5, image_result6, image_result7, image_result8;
	/**
	 * Eight thumbnail slots, filled from image_result1 to image_result8 in initData.
	 */
	ImageView[] imageArray = new ImageView[8];

	/**
	 * Seven avatar slots for people who signed up, filled from sign_image1 to sign_image7 in
	 * initData.
	 */
	ImageView[] imageSignup = new ImageView[7];

	/**
	 * Set in initData from the owner id and passed to JoinEventListActivity as "ismyself".
	 */
	boolean isMySelf = false;

	ImageView sign_image1, sign_image2, sign_image3, sign_image4, sign_image5,
			sign_image6, sign_image7;

	String calendar_cover = "";
	/**
	 * An intent extra type of "urlid" makes operate use the event/loadevent endpoint; any other
	 * value, or none, uses event/detail2.
	 */
	String type = "", startTime, endTime;
	boolean openDescFlag = false;
	TextView place_text;
	/**
	 * Set in initPages only when an id was supplied.
	 */
	String edit = null, delete = null, cancel = null;
	/**
	 * Passed to followOrUnfollowTask, where true selects the unfollow endpoint and false selects
	 * follow.
	 */
	boolean follow = false;
	/**
	 * Success text chosen by operateBySign and read by its worker thread as the message for
	 * operationHandler.
	 */
	String resultString = "";
	int requestCodeSignUpMore = 100;
	// bottom
	View btn_view;
	ImageView btn_icon;
	TextView btn_text;
	/**
	 * Stay 0 until initData copies coordinates from an event whose lat is not 0.
	 */
	private double latitude = 0, longitude = 0;
	ImageView map_imageview;
	String TAG = "aa";
	/**
	 * Worker of the most recent request; each of operate, operateByString, deleteEvent and
	 * operateBySign replaces it.
	 */
	Thread t;

	/**
	 * True while SignUpMoreActivity is open, so the onResume that follows the return does not
	 * reload before the sign-up is sent.
	 */
	boolean isFromInfo = false;
	/**
	 * Both are set only when the cover image finishes loading, so a share made earlier sends an
	 * empty path and no thumbnail.
	 */
	String imagePath = "";
	Bitmap shareBitmap = null;

	/**
	 * Dispatches clicks by view id for the listeners registered with this activity in InitTitle,
	 * initView and initData.
	 */
	protected void onClickListener(int id) {
		switch (id) {
		case R.id.share_btn:
			// Before the detail has loaded there is nothing to share. A reload under way has
			// already replaced jsonData, so the shown event is read from entity.
			if (entity == null)
				break;
			Intent intent = new Intent(EventDetailActivity.this,
					ShareLaifuActivity.class);
			String weiboContent = "";
			// setting_btn is visible only for the user's own event (see initData), so this picks
			// the 发现了 wording for someone else's event and 发起了 for one's own.
			if (setting_btn.getVisibility() == View.GONE) {
				weiboContent = "我在#" + getString(R.string.app_name) + "#"
						+ "发现了" + "“" + entity.name + "”" + "！";
			} else {
				weiboContent = "我在#" + getString(R.string.app_name) + "#"
						+ "发起了" + "“" + entity.name + "”" + "！";
			}
			String productUrl = entity.share_url;
			String weixinname = entity.mOwner.nickname;
			String weixincontent = entity.name;
			String bitmapPath = imagePath;
			Bitmap thumbBitmap = null;
			// A thumbnail is made only after the cover has loaded; otherwise the shareBitmap2
			// extra is null.
			if (shareBitmap != null) {
				thumbBitmap = WXEntryActivity.imageZoom(shareBitmap);
			}
			Log.i("aa", "xingchengdetail--" + (thumbBitmap == null));
			intent.putExtra("weiboContent", weiboContent);
			intent.putExtra("productUrl", productUrl);
			intent.putExtra("weixinname", weixinname);
			intent.putExtra("weixincontent", weixincontent);
			intent.putExtra("bitmapPath", bitmapPath);
			intent.putExtra("shareBitmap2", thumbBitmap);
			intent.putExtra("httpimageurl", entity.cover);
			startActivity(intent);
			break;
		case R.id.map_imageview:
			Intent mapIntent = new Intent(EventDetailActivity.this,
					SearchInMapActivity.class);
			mapIntent.putExtra("fromMap", true);
			// Degrees are sent as whole microdegrees, cut toward zero; a latitude of 30.5 becomes
			// 30500000.
			mapIntent.putExtra("Latitude", (int) (latitude * 1E6));
			mapIntent.putExtra("Longitude", (int) (longitude * 1E6));
			Log.i("aa", "lat" + (int) (latitude * 1E6) + "lng"
					+ (int) (longitude * 1E6));
			mapIntent.putExtra("needMark", false);
			// onActivityResult only acts on requestCodeSignUpMore, so the map screen's result is
			// not used.
			startActivityForResult(mapIntent, 111);
			break;
		case R.id.back_view:
			finish();
			break;
		case R.id.setting_btn:
			item = new String[] { edit, delete, cancel };
			new AlertDialog.Builder(this).setItems(item, new AlertListener())
					.show();
			break;
		case R.id.btn_view:
			// A user who has already signed up is asked to confirm and then cancels. Otherwise, if
			// the event has require_info, the extra form opens and the sign-up is sent from
			// onActivityResult; if not, the sign-up is sent at once.
			if (entity.signed) {
				alertCustomeDialog(context, getString(R.string.laifu_notify),
						getString(R.string.sure_cancel_signup),
						getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								operateBySign("unsignup", null);
							}
						}, getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
			} else {
				if (!TextUtils.isEmpty(entity.require_info)) {
					Intent signUpIntent = new Intent(context,
							SignUpMoreActivity.class);
					signUpIntent.putExtra("require_info", entity.require_info);
					startActivityForResult(signUpIntent,
							requestCodeSignUpMore);
					// Blocks the reload that onResume would start on return; operationHandler
					// clears the flag when the sign-up reply arrives.
					isFromInfo = true;
				} else {
					operateBySign("signup", null);
				}
			}
			break;

		case R.id.creater_view:
		case R.id.creater_name:
		case R.id.creater_arrow:
			if (entity == null)
				break;
			Intent ownerIntent = new Intent(this, otherAccountActivity.class);
			ownerIntent.putExtra("id", entity.mOwner.id);
			startActivity(ownerIntent);
			break;
		case R.id.add_attention_view:
			// On success the task calls operate, which reloads the event so the follow button and
			// arrow match the new state.
			new followOrUnfollowTask(follow, entity.mOwner.id).execute();
			break;
		case R.id.sign_view:
			Intent membersIntent = new Intent(EventDetailActivity.this,
					JoinEventListActivity.class);
			// Id, limit, count and ownership go to the member list screen as extras.
			membersIntent.putExtra("eventId", entity.id + "");
			membersIntent.putExtra("members_limit", entity.members_limit);
			membersIntent.putExtra("members", entity.members);
			membersIntent.putExtra("ismyself", isMySelf);
			startActivity(membersIntent);
			break;

		case R.id.image_array_view:
			Intent imagesIntent = new Intent(EventDetailActivity.this,
					RibaoDetailActivity.class);
			imagesIntent.putExtra("type", "img");
			imagesIntent.putExtra("images", entity.imageStringlist);
			startActivity(imagesIntent);
			break;
		default:
			break;
		}
	};

	/**
	 * Opens the given address with ACTION_VIEW, in whatever app handles that Uri.
	 */
	private void openBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/**
	 * Follows or unfollows the event's creator. onPreExecute shows the progress dialog,
	 * doInBackground posts to friend/follow or friend/unfollow and returns 111, 112 or 113 like
	 * the other requests, and onPostExecute shows the result on the UI thread.
	 */
	class followOrUnfollowTask extends AsyncTask<String, String, Integer> {
		int position;
		boolean follow;
		String fansId;

		public followOrUnfollowTask(boolean follow, String fansId) {
			this.follow = follow;
			this.fansId = fansId;
		}

		String message = "";
		ArrayList<DefaultJSONData> followinglist = new ArrayList<DefaultJSONData>();
		SimpleJsonData mNormalJsonData = new SimpleJsonData();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		};

		@Override
		protected Integer doInBackground(String... params) {
			String url = "";
			if (follow) {
				url = Constant.URL_PREFIX + "friend/unfollow";
			} else {
				url = Constant.URL_PREFIX + "friend/follow";
			}
			HashMap<String, String> hashmap = new HashMap<String, String>();
			// The token is read from the second element of the stored array; with no stored token
			// the request goes out without one.
			String[] laifuToken = AccessTokenKeeper.getLaifuToken(context);
			if (laifuToken != null) {
				hashmap.put("token", laifuToken[1]);
			}
			hashmap.put("id", fansId);

			int result = LaifuConnective.getServiceHttpData(context, url,
					hashmap, mNormalJsonData, followinglist, false, false,
					"post");
			// A result of 1 means a reply was parsed into followinglist; the server's result of 0
			// then means success, and any other value carries a message.
			if (result == 1) {
				mNormalJsonData = (SimpleJsonData) followinglist.get(0);
				if (mNormalJsonData.result == 0)
					return 111;
				else {
					message = mNormalJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			cancelProgressDialog();
			switch (result) {
			case 111:
				// data tells whether the follow change took place; only then is the detail
				// reloaded and a success toast shown.
				if (mNormalJsonData.data) {
					if (follow) {
						Toast.makeText(context, "取消关注", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT)
								.show();
					}
					operate();

				} else {
					if (follow) {
						Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
					}
				}

				break;
			case 112:
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", message);
				break;
			default:
				break;
			}

		};
	}

	/**
	 * Fills the screen from jsonData.entity in sections: cover and images, title and time, place
	 * and map, creator, sign-ups, fees, description, phones, settings button and bottom button.
	 * Each section is hidden when its data is empty, so a reload that brings less data also hides
	 * what was shown before.
	 */
	public void initData() {
		entity = jsonData.entity;
		// Any access value other than "public" is treated as private, and the cover and images are
		// hidden.
		if (entity.access.equals("public")) {
			// A literal "null" string from the server counts as no cover.
			if (!TextUtils.isEmpty(entity.cover) && !entity.cover.equals("null")) {
				Log.i("aa", "entity.cover" + entity.cover);
				cover_image.setVisibility(View.VISIBLE);
				imageLoader.displayImage(entity.cover, cover_image, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							// The loaded bitmap is kept for sharing and saved under a name built
							// from the event id; the path it returns becomes the share's
							// bitmapPath.
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap photoBitmap) {
								cover_image.setImageBitmap(photoBitmap);
								shareBitmap = photoBitmap;
								imagePath = ImageTools.savePhotoToSDCard(
										photoBitmap,
										"/sdcard/laifu/xingcheng", "xingcheng"
												+ entity.id);
								Log.i("aa", "保存的imagepath" + imagePath);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			} else {
				cover_image.setVisibility(View.GONE);
			}
			// 配图
			if (entity.imagelist.size() > 0) {
				image_array_view.setVisibility(View.VISIBLE);
				imageArray[0] = image_result1;
				imageArray[1] = image_result2;
				imageArray[2] = image_result3;
				imageArray[3] = image_result4;
				imageArray[4] = image_result5;
				imageArray[5] = image_result6;
				imageArray[6] = image_result7;
				imageArray[7] = image_result8;
				// 正式添加数据
				for (int i = 0; i < entity.imagelist.size(); i++) {
					imageLoader.displayImage(entity.imagelist.get(i).small,
							imageArray[i], options);

				}
				if (entity.imagelist.size() > 4) {
					// 后图显示
					space_view.setVisibility(View.VISIBLE);
					other_four_image.setVisibility(View.VISIBLE);
				} else {
					space_view.setVisibility(View.GONE);
					other_four_image.setVisibility(View.GONE);
				}
			} else {
				image_array_view.setVisibility(View.GONE);
			}
		} else { // 私密
			cover_image.setVisibility(View.GONE);
			image_array_view.setVisibility(View.GONE);
		}

		title_text.setText(entity.name);
		time_text.setText(entity.time);
		time_and_addressview.setVisibility(View.VISIBLE);
		Log.i("aa", "detail--" + entity.address + entity.place + entity.lat
				+ entity.lng);
		Log.i("aa", "entity.place---" + entity.place);
		// With no place, the address, the second address line and the map are all hidden, whatever
		// the coordinates are.
		if (entity.place == null || entity.place.trim().length() == 0
				|| entity.place.equals("")) {// 没有地点时隐藏地址和地图
			address_line.setVisibility(View.GONE);
			address_view.setVisibility(View.GONE);
			map_view.setVisibility(View.GONE);
			place_text.setText("");
			place_text.setVisibility(View.GONE);
		} else {
			address_line.setVisibility(View.VISIBLE);
			address_view.setVisibility(View.VISIBLE);
			address_text.setText(entity.place);
			// A literal "null" address is hidden, as an empty one is.
			if (!entity.address.equals("") && !entity.address.equals("null")) {
				place_text.setText(entity.address);
				place_text.setVisibility(View.VISIBLE);
			} else {
				place_text.setText("");
				place_text.setVisibility(View.GONE);
			}
			// A latitude of exactly 0 is taken to mean no coordinates, and the map is hidden.
			if (entity.lat != 0) {
				map_view.setVisibility(View.VISIBLE);
				latitude = entity.lat;
				longitude = entity.lng;
				showBaiduMap();
				map_view.setVisibility(View.VISIBLE);
			} else {
				map_view.setVisibility(View.GONE);
			}

		}

		// The owner is compared with the saved user id. The user's own event hides the creator
		// row, and gets the settings button and no sign-up button further down.
		isMySelf = ismySelf(entity.mOwner.id);
		if (ismySelf(entity.mOwner.id)) {
			creater_view.setVisibility(View.GONE);
		} else {
			creater_view.setVisibility(View.VISIBLE);
			creater_name.setText(entity.mOwner.nickname);
			if (entity.mOwner.v) {
				vip_icon.setVisibility(View.VISIBLE);
			} else {
				vip_icon.setVisibility(View.GONE);
			}
			// A creator the user already follows shows the arrow; otherwise the follow button
			// shows and gets its click listener here.
			if (entity.mOwner.followedbyme) {
				creater_arrow.setVisibility(View.VISIBLE);
				add_attention_view.setVisibility(View.GONE);
			} else {
				creater_arrow.setVisibility(View.GONE);
				add_attention_view.setVisibility(View.VISIBLE);
				add_attention_view.setOnClickListener(this);
			}
		}
		// 报名信息
		if (entity.signup) {
			sign_view.setVisibility(View.VISIBLE);
			sign_view.setOnClickListener(this);
			// A limit of 0 means no limit, so 3 members show as "3"; with a limit of 10 they show
			// as "3/10".
			if (entity.members_limit != 0) {
				has_sign_num.setText(entity.members + "/" + entity.members_limit);
			} else {
				has_sign_num.setText(entity.members + "");
			}
			imageSignup[0] = sign_image1;
			imageSignup[1] = sign_image2;
			imageSignup[2] = sign_image3;
			imageSignup[3] = sign_image4;
			imageSignup[4] = sign_image5;
			imageSignup[5] = sign_image6;
			imageSignup[6] = sign_image7;
			int begin = 0;
			int end = 7;
			// All seven slots are cleared first, so after a reload with fewer sign-ups no old
			// avatars are left.
			for (int i = begin; i < end; i++) {
				imageSignup[i].setBackgroundDrawable(null);
				imageSignup[i].setImageBitmap(null);
			}
			int mbegin = 0;
			int mend = 7;
			// mend is the smaller of the user count and 7; 10 users fill 7 slots, and 3 users fill
			// 3.
			if (entity.signUpUser.size() > end) {
				mend = 7;
			} else {
				mend = entity.signUpUser.size();
			}
			for (int i = mbegin; i < mend; i++) {
				imageSignup[i].setBackgroundResource(R.drawable.mohuicon);
				imageLoader.displayImage(entity.signUpUser.get(i),
						imageSignup[i], options);
			}
		} else {
			sign_view.setVisibility(View.GONE);
		}
		// 费用：多项以逗号分隔，每项为“名称|价格”
		Log.i("aa", "xingchengdetail--entity.fees" + entity.fees);
		if (!TextUtils.isEmpty(entity.fees)) {

			fee_view.setVisibility(View.VISIBLE);
			String[] fees ;
			// Fee items are split on commas, and each "name|price" item is split on a literal
			// pipe; the brackets are needed because a bare | is regex alternation. fee_text is set
			// once per item, so for "A|50,B|10" it ends up showing 10.
			if(!entity.fees.contains(",")){
				fees = new String[]{entity.fees};
			}else{
				fees = entity.fees.split(",");
			}
			for (int i = 0; i < fees.length; i++) {
				if (!TextUtils.isEmpty(fees[i])) {
					Log.i("aa", "fees[i]" + fees[i]);
					String[] feeParts = fees[i].split("[|]");
					Log.i("aa", "fees2[0]" + feeParts[0]);
					Log.i("aa", "fees2[1]" + feeParts[1]);
					fee_text.setText(feeParts[1]);
				}
			}

		} else {
			fee_view.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(entity.content)) {
			descript_view.setVisibility(View.VISIBLE);
			descript_text.setText(entity.content);
		} else {
			descript_view.setVisibility(View.GONE);
		}
		// Phone numbers may be comma-separated; addPhoneView makes one row for each.
		if(!TextUtils.isEmpty(entity.consult_tel)){
			phone_view.setVisibility(View.VISIBLE);
			addPhoneView(entity.consult_tel);
		}else{
			phone_view.setVisibility(View.GONE);
		}

		if (ismySelf(entity.mOwner.id)) {
			setting_btn.setVisibility(View.VISIBLE);
			line_image.setVisibility(View.VISIBLE);
		} else {
			setting_btn.setVisibility(View.GONE);
			line_image.setVisibility(View.GONE);
		}
		// The sign-up button appears only on someone else's event that accepts sign-ups and has
		// not ended; its icon and text show whether the user is already signed up.
		if ((!ismySelf(entity.mOwner.id)) && entity.signup && !entity.ended) {
			btn_view.setVisibility(View.VISIBLE);
			if (entity.signed) {
				btn_icon.setBackgroundResource(R.drawable.s_joined_btn);
				btn_text.setText(R.string.already_apply);
			} else {
				btn_icon.setBackgroundResource(R.drawable.join_btn);
				btn_text.setText(R.string.apply);
			}
		} else {
			btn_view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Removes earlier rows first so a reload does not add them twice. "123,456" gives two rows,
	 * and only the second shows its divider line.
	 */
	public void addPhoneView(final String phoneString){
		phone_detail_addview.removeAllViews();
		if(phoneString.contains(",")){
			String[] phoneArray = phoneString.split(",");
			for (int i = 0; i < phoneArray.length; i++) {
				if(i == 0){
					phone_detail_addview.addView(getPhoneTextView(phoneArray[i], false));
				}else{
					phone_detail_addview.addView(getPhoneTextView(phoneArray[i], true));
				}
			}
		}else{
			phone_detail_addview.addView(getPhoneTextView(phoneString, false));
		}
	}
	
	/**
	 * Inflates one phone row whose divider shows when flag is true; a tap opens the dialer with
	 * the number filled in, and any exception from starting it is only printed.
	 */
	public View getPhoneTextView(final String phoneString,boolean flag){
		View v = getLayoutInflater().inflate(R.layout.event_detail_phone_item,null);
		View phone_detail_view = v.findViewById(R.id.phone_detail_view);
		View line_view = v.findViewById(R.id.line_view);
		TextView phone_text = (TextView)v.findViewById(R.id.phone_text);
		if(flag){
			line_view.setVisibility(View.VISIBLE);
		}else{
			line_view.setVisibility(View.GONE);
		}
		phone_text.setText(phoneString);
		
		phone_detail_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +phoneString));  
							startActivity(dialIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		});
		return v;
	}
	
	/**
	 * Compares createId with the "id" saved in the user_shareprefence preferences, which defaults
	 * to ""; createId must not be null, since equals is called on it.
	 */
	public boolean ismySelf(String createId) {
		String id = context.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE)
				.getString("id", "");
		if (createId.equals(id))
			return true;
		else
			return false;
	}

	/**
	 * context and isFromInfo are set before super.onCreate runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		this.isFromInfo = false;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Finds the content views and registers this activity as click listener on the clickable ones.
	 * initData writes to these fields, so they must be set first.
	 */
	public void initView() {
		btn_view = findViewById(R.id.btn_view);
		btn_view.setOnClickListener(this);
		btn_text = (TextView) findViewById(R.id.btn_text);
		btn_icon = (ImageView) findViewById(R.id.btn_icon);

		scrollView = (MyScrollViewOfMapview) findViewById(R.id.scrollview);

		cover_image = (ImageView) findViewById(R.id.cover_image);
		title_text = (TextView) findViewById(R.id.title_text);

		creater_view = findViewById(R.id.creater_view);
		creater_view.setOnClickListener(this);
		creater_name = (TextView) findViewById(R.id.creater_name);
		creater_name.setOnClickListener(this);
		vip_icon = (ImageView) findViewById(R.id.vip_icon);
		creater_arrow = (ImageView) findViewById(R.id.creater_arrow);
		creater_arrow.setOnClickListener(this);
		add_attention_view = findViewById(R.id.add_attention_view);

		time_and_addressview = findViewById(R.id.time_and_addressview);
		time_text = (TextView) findViewById(R.id.time_text);
		address_view = findViewById(R.id.address_view);
		address_line = findViewById(R.id.address_line);
		address_text = (TextView) findViewById(R.id.address_text);
		place_text = (TextView) findViewById(R.id.place_text);
		map_view = findViewById(R.id.map_view);

		map_imageview = (ImageView) findViewById(R.id.map_imageview);
		map_imageview.setOnClickListener(this);

		sign_view = findViewById(R.id.sign_view);
		has_sign_num = (TextView) findViewById(R.id.has_sign_num);
		sign_image1 = (ImageView) findViewById(R.id.sign_image1);
		sign_image2 = (ImageView) findViewById(R.id.sign_image2);
		sign_image3 = (ImageView) findViewById(R.id.sign_image3);
		sign_image4 = (ImageView) findViewById(R.id.sign_image4);
		sign_image5 = (ImageView) findViewById(R.id.sign_image5);
		sign_image6 = (ImageView) findViewById(R.id.sign_image6);
		sign_image7 = (ImageView) findViewById(R.id.sign_image7);

		fee_view = findViewById(R.id.fee_view);
		fee_text = (TextView) findViewById(R.id.fee_text);

		image_array_view = findViewById(R.id.image_array_view);
		image_array_view.setOnClickListener(this);
		image_result1 = (ImageView) findViewById(R.id.image_result1);
		image_result2 = (ImageView) findViewById(R.id.image_result2);
		image_result3 = (ImageView) findViewById(R.id.image_result3);
		image_result4 = (ImageView) findViewById(R.id.image_result4);
		image_result5 = (ImageView) findViewById(R.id.image_result5);
		image_result6 = (ImageView) findViewById(R.id.image_result6);
		image_result7 = (ImageView) findViewById(R.id.image_result7);
		image_result8 = (ImageView) findViewById(R.id.image_result8);
		space_view = findViewById(R.id.space_view);
		other_four_image = findViewById(R.id.other_four_image);

		descript_view = findViewById(R.id.descript_view);
		descript_text = (TextView) findViewById(R.id.descript_text);
		phone_view = findViewById(R.id.phone_view);
		phone_detail_addview = (LinearLayout)findViewById(R.id.phone_detail_addview);

	}

	/**
	 * Sets up the title bar and content views, then reads the id and the optional type from the
	 * intent extras. Without an id it shows a parameter error and leaves the menu labels null.
	 */
	@Override
	public void initPages() {
		InitTitle();
		initView();
		Bundle b = getIntent().getExtras();
		id = b.getString("id");
		if (getIntent().getExtras().containsKey("type")) {
			type = getIntent().getExtras().getString("type");

		}
		if (TextUtils.isEmpty(id)) {
			Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
		} else {
			edit = getString(R.string.edit_xingcheng);
			delete = getString(R.string.delete_xingcheng);
			cancel = getString(R.string.cancel);
		}
	}

	/**
	 * Loads the event detail on a new thread and reports the outcome to handle as 111 (loaded),
	 * 112 (server message) or 113 (network prompt).
	 */
	public void operate() {
		// Having no network does not stop the request here, unlike deleteEvent and operateBySign.
		if (!DefaultTools.isAccessNetwork(this)) {
			DefaultTools.netErrorToBack(this);
		}
		// A fresh parser and list are made for each load so results from earlier requests are not
		// mixed in.
		jsonData = new EventDetailJsonData();
		if (type.equals("urlid")) {
			url = Constant.URL_PREFIX + "event/loadevent";
		} else {
			url = Constant.URL_PREFIX + "event/detail2";
		}
		map = new HashMap<String, String>();
		map.put("id", id);
		list = new ArrayList<DefaultJSONData>();
		showProgressDialog("正在请求数据，请稍候...");
		t = new Thread(new Runnable() {

			@Override
			public void run() {
				int result;
				result = LaifuConnective.getServiceHttpData(context, url, map,
						jsonData, list, false, false, "get");
				// A failed first call is tried once more with the last boolean argument set to
				// true; only the second result decides the outcome.
				if (result != 1) {
					result = LaifuConnective.getServiceHttpData(context, url,
							map, jsonData, list, false, true,
							"get");
				}
				if (result == 1) {
					jsonData = (EventDetailJsonData) list.get(0);
					Log.i("aa", "jsonData.result:" + jsonData.result);
					if (jsonData.result == 0) {
						Message msg = new Message();
						msg.what = 111;
						handle.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 112;
						msg.obj = jsonData.message;
						handle.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = 113;
					msg.obj = LaifuConnective.getPromptMsg(result);
					handle.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	/**
	 * Same flow as operate, but it always asks the event/loadevent endpoint, whatever type holds.
	 */
	public void operateByString() {
		if (!DefaultTools.isAccessNetwork(this)) {
			DefaultTools.netErrorToBack(this);
		}
		jsonData = new EventDetailJsonData();
		url = Constant.URL_PREFIX + "event/loadevent";
		map = new HashMap<String, String>();
		map.put("id", id);
		list = new ArrayList<DefaultJSONData>();
		showProgressDialog("正在请求数据，请稍候...");
		t = new Thread(new Runnable() {

			@Override
			public void run() {
				int result;
				result = LaifuConnective.getServiceHttpData(context, url, map,
						jsonData, list, false, false, "get");
				if (result != 1) {
					result = LaifuConnective.getServiceHttpData(context, url,
							map, jsonData, list, false, true,
							"get");
				}
				if (result == 1) {
					jsonData = (EventDetailJsonData) list.get(0);
					Log.i("aa", "jsonData.result:" + jsonData.result);

					if (jsonData.result == 0) {
						Message msg = new Message();
						msg.what = 111;
						handle.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 112;
						msg.obj = jsonData.message;
						handle.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = 113;
					msg.obj = LaifuConnective.getPromptMsg(result);
					handle.sendMessage(msg);
				}
			}
		});
		t.start();

	}

	// 菜单响应
	class AlertListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == 0){
				Intent intent = new Intent(context,EditXingchengActivity.class);
				intent.putExtra("entity", entity);
				startActivity(intent);
			}else if(which == 1){
				deleteEvent();
			}	
		}
	}

	/**
	 * Deletes this event. The result goes to operationHandler, where a delete_success text closes the
	 * screen.
	 */
	public void deleteEvent() {
		if (!DefaultTools.isAccessNetwork(this)) {
			DefaultTools.netErrorToBack(this);
			return;
		}
		operationJsonData = new RibaoReadJsonData();
		url = Constant.URL_PREFIX + "event/delete";
		map = new HashMap<String, String>();
		// The request carries only the event id, as a string.
		map.put("id", entity.id + "");
		list = new ArrayList<DefaultJSONData>();
		showProgressDialog("正在请求数据，请稍候...");
		t = new Thread(new Runnable() {
			@Override
			public void run() {
				int result;

				result = LaifuConnective.getServiceHttpData(EventDetailActivity.this, url, map,
						operationJsonData, list, false, false,
						"post");
				Log.i("aa", "result-->" + result);
				if (result == 1) {
					operationJsonData = (RibaoReadJsonData) list.get(0);
					Log.i("aa", "jsonData.result:" + operationJsonData.result);
					if (operationJsonData.result == 0) {
						Message msg = new Message();
						msg.what = 111;
						msg.obj = getResources().getString(
								R.string.delete_success);
						operationHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 112;
						msg.obj = operationJsonData.message;
						operationHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = 113;
					msg.obj = LaifuConnective.getPromptMsg(result);
					operationHandler.sendMessage(msg);
				}
			}
		});
		t.start();

	}

	/**
	 * Sends a sign-up or cancel for this event. When maps comes from the sign-up form, that same
	 * map becomes the request parameters and gets id and num added to it. A type other than the
	 * two known ones keeps the previous url and resultString.
	 */
	public void operateBySign(String type, HashMap<String, String> maps) {
		if (!DefaultTools.isAccessNetwork(this)) {
			DefaultTools.netErrorToBack(this);
			return;
		}
		if (maps == null) {
			map = new HashMap<String, String>();
		} else {
			map = maps;
		}
		map.put("id", entity.id + "");
		if (type.equals("signup")) {
			url = Constant.URL_PREFIX + "event/signup";
			map.put("num", "1"); //人数为1
			// The success text is picked here, because operationHandler uses it as the message and to
			// decide whether to finish.
			resultString = getResources().getString(R.string.apply_success);
		} else if (type.equals("unsignup")) {
			url = Constant.URL_PREFIX + "event/unsignup";
			resultString = getResources().getString(R.string.upapply_success);
		}
		operationJsonData = new RibaoReadJsonData();
		list = new ArrayList<DefaultJSONData>();
		showProgressDialog("正在请求数据，请稍候...");
		t = new Thread(new Runnable() {
			@Override
			public void run() {
				int result;
				result = LaifuConnective.getServiceHttpData(EventDetailActivity.this, url, map,
						operationJsonData, list, false, false,
						"post");
				Log.i("aa", "result-->" + result);
				if (result == 1) {
					operationJsonData = (RibaoReadJsonData) list.get(0);
					Log.i("aa", "jsonData.result:" + operationJsonData.result);
					if (operationJsonData.result == 0) {
						Message msg = new Message();
						msg.what = 111;
						msg.obj = resultString;
						operationHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 112;
						msg.obj = operationJsonData.message;
						operationHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = 113;
					msg.obj = LaifuConnective.getPromptMsg(result);
					operationHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}

	/**
	 * Only an OK result from the extra sign-up form is used; its "info" map becomes the sign-up
	 * parameters. Other results, or a cancelled form, send nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCodeSignUpMore && resultCode == RESULT_OK) {
			HashMap<String, String> info = (HashMap<String, String>) data
					.getExtras().getSerializable("info");
			Log.i("aa", "ok" + info.size());
			operateBySign("signup", info);
		}
	}

	/**
	 * Finds the title bar views and registers this activity as click listener on back, settings
	 * and share.
	 */
	private void InitTitle() {
		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);

		setting_btn = (ImageButton) findViewById(R.id.setting_btn);
		line_image = (ImageView) findViewById(R.id.line_image);
		setting_btn.setOnClickListener(this);

		share_btn = (ImageButton) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(this);
	}

	/**
	 * Reloads the detail each time the screen comes back, including the direct calls from
	 * operationHandler, unless the sign-up form is open or the id is not accepted as numeric.
	 */
	@Override
	protected void onResume() {
		if (!isFromInfo && GlobaleData.isNumeric2(id)) {
			operate();
		}
		Log.i(TAG, "onResume --------->");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy --------->");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause --------->");
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState --------->");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "onRestoreInstanceState --------->");
		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * Loads a 320 by 100 static map image for the stored coordinates into map_imageview; tapping
	 * it opens the full map.
	 */
	void showBaiduMap() {
		Log.i(TAG, "showBaiduMap -------->");
		imageLoader.displayImage(
				Tools.getStaticMapImageUrl(latitude, longitude, 320, 100),
				map_imageview);

	}

	@Override
	public int setModelId() {
		return R.layout.index;
	}

	/**
	 * Both methods return layout resource ids: R.layout.index from setModelId and the event detail
	 * layout here.
	 */
	@Override
	public int setLayoutId() {
		return R.layout.event_detail_activity;
	}

}
