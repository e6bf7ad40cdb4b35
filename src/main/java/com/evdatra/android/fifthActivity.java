/*
 * Shows a user profile page: the signed-in account's own panel with links to orders, events, fans,
 * follows, info and settings, or a user's header with a paged, pull-to-refresh list of the events
 * that user started. onResume picks the path from Id. Either GetAndSaveMyInfoJsonDataTask loads
 * the profile, or LoadUserTask resolves the user, stores the returned id in Id and then starts
 * GetUserEventTask. The async tasks share mUserInfo, mEventlist, adapterlist, offset and isRefresh
 * with the UI, and the scroll listener uses isRefresh to avoid firing a second next-page load. An
 * avatar change runs pick or capture (request 1), then crop (request 5), then the
 * PictureChangeTask upload.
 */
package com.evdatra.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.MyEventListAdapter;
import com.evdatra.android.entity.EventInfoEntity;
import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.GetEventByUserJsonData;
import com.evdatra.android.parser.MyInfoJsonData;
import com.evdatra.android.parser.SimpleJsonData;
import com.evdatra.android.parser.loadUserJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.view.ThirdChooseTab;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class fifthActivity extends LiveBaseActivity {
	
	Context mContext;
	ThirdChooseTab mThirdTab;
	TextView mInvateFriends;

	LinearLayout mImgButtonView;
	RelativeLayout mMyOrder,mMyEvent,mMyFans,mMyAttation,mMyInfo,mMySetting;
	ImageView mAvatarImg,mVimg,mVerifyImg,mNewFansPoint;
	TextView mNickname,mButtomText,mAttationNumber,mFansNumber,newFansText;
	UserInfoEntity mUserInfo;
	/**
	 * Tab index passed to mThirdTab.init on every onResume; only the first-tab callback changes
	 * it, and it sets 0.
	 */
	int currentTab=0;
	ScrollView mMyAccout;
	/**用户发起的活动*/
	ArrayList<EventInfoEntity> mEventlist;
	MyEventListAdapter mAdapter;
	PullDownView pullDownView;
	TextView mTitle;
	ListView listView;
	/**
	 * offset is the first row index asked of event/byuser and pageSize the row count. onResume and
	 * pull-to-refresh reset offset to 0, and each next-page load adds 10.
	 */
	int offset=0,pageSize=10;
	/**
	 * Row maps shown by the list; this same object is handed to mAdapter, so it is changed in
	 * place and followed by notifyDataSetChanged.
	 */
	List<Map<String, Object>> adapterlist=new ArrayList<Map<String,Object>>();
	String TAG="fifthActivity";
	/**
	 * True when the avatar source is the album, false for the camera; onActivityResult uses it to
	 * choose between the returned data URI and the camera file.
	 */
	boolean choosepicture;
	String []item;
	/**
	 * Camera file name under Constant.PitcturPath, built from the current time in milliseconds
	 * plus ".png".
	 */
	String mTempfilename;
	private OtherAccountInit mOtherinit;
	/**
	 * True while a next-page load is pending; it makes GetUserEventTask append rows instead of
	 * replacing them.
	 */
	private boolean isRefresh=false;
	/**
	 * Records whether mNewFans was registered, so onDestroy unregisters it only then.
	 */
	private boolean mNewFansRegistered=false;
	Uri uri;
	/**
	 * Empty selects the own-account behaviour (new-fans point, saving the account, the account
	 * panel); otherwise it is sent as the id of the user to show. LoadUserTask overwrites it with
	 * the loaded user's id.
	 */
	public String Id="";	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Fills the header from mUserInfo, which must be non-null here. An avatar URL of "" or the
	 * text "null" falls back to the default drawable. A verified user gets the vip icon and the
	 * bottom text shows v_reason if set, else the signature; an unverified user shows only the
	 * signature. If the chosen text is empty, the bottom text and icon keep what they had.
	 */
	private void initUserInfomation(){
	
		if(!mUserInfo.avatar_large.equals("") && !mUserInfo.avatar_large.equals("null"))
			imageLoader.displayImage(mUserInfo.avatar_large, mAvatarImg);
		else
			mAvatarImg.setBackgroundResource(R.drawable.default_avatar);			
		mNickname.setText(GlobaleData.checkStringIsSafe(mUserInfo.nick));
		mAttationNumber.setText(mUserInfo.following_count);
		mFansNumber.setText(mUserInfo.follower_count);
		
		if (mUserInfo.v) {
			mVimg.setVisibility(View.VISIBLE);
			mVimg.setBackgroundResource(R.drawable.vip_icon);

			if (!mUserInfo.v_reason.equals("")) {
				mVerifyImg.setBackgroundResource(R.drawable.renzheng);
				mButtomText.setText("        "+mUserInfo.v_reason);
			}else if(!mUserInfo.signature.equals("")){
				mVerifyImg.setBackgroundResource(R.drawable.jianjie);
				mButtomText.setText("        "+mUserInfo.signature);
			}
		} else {
			mVimg.setVisibility(View.GONE);
			if(!mUserInfo.signature.equals("")){
				mVerifyImg.setBackgroundResource(R.drawable.jianjie);
				mButtomText.setText("        "+mUserInfo.signature);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The invite button is shown only when the "sina_binds" preference is true; a missing
		// preference counts as false.
		boolean boundweibo = mPre.getBoolean("sina_binds", false);
		Log.i(TAG, "boundweibo:"+boundweibo);
		if(!boundweibo){
			mInvateFriends.setVisibility(View.GONE);
		}else {
			mInvateFriends.setVisibility(View.VISIBLE);
		}
		// The tabs are rebuilt on every resume with the last recorded tab index.
		mThirdTab.init(currentTab);
		mThirdTab.setTabText(getString(R.string.route),getString(R.string.fans), getString(R.string.about));
		mThirdTab.setTabClick(tabclick);
		// Each resume reloads the event list from its first page.
		offset=0;
		// When isNumeric2 accepts Id, the profile comes from user/profile2. An empty Id then shows
		// only the account panel, while any other Id also loads that user's events. Otherwise
		// LoadUserTask looks the user up through user/loaduser.
		if(GlobaleData.isNumeric2(Id)){
			new GetAndSaveMyInfoJsonDataTask().execute();
			if(Id.equals("")){
				mThirdTab.setVisibility(View.GONE);
				pullDownView.setVisibility(View.GONE);
				mMyAccout.setVisibility(View.VISIBLE);
			}else {
				new GetUserEventTask().execute();
			}
		}else {
			new LoadUserTask().execute();
		}

		InitNewFansRedPoint();
	}
	/**
	 * Shows or hides the new-fans text and dot from the "new_fans_count" preference; on a page
	 * with a non-empty Id it does nothing, so those views stay as laid out.
	 */
	private void InitNewFansRedPoint(){
		if(Id.equals("")){
			boolean newFans=mPre.getBoolean("new_fans_count",false);
			if(newFans){
				newFansText.setVisibility(View.VISIBLE);
				mNewFansPoint.setVisibility(View.VISIBLE);
			}else {
				newFansText.setVisibility(View.GONE);
				mNewFansPoint.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hides the back button and the image-button row, and routes invite-button clicks to this
	 * activity's click handling.
	 */
	private void initTitle(){
		mTitle=(TextView) findViewById(R.id.title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.my_account);
		unshowleftBack();
		mImgButtonView=(LinearLayout) findViewById(R.id.imgbutton_view);

		mImgButtonView.setVisibility(View.GONE);
		
	
		mInvateFriends=(TextView) findViewById(R.id.invate_friends);
		mInvateFriends.setOnClickListener(this);
		
	}

	@Override
	public void initPages() {
		mContext=this;
		initTitle();
		
		// The position of each label is what AlertListener switches on: 0 views the avatar, 1
		// opens the album, 2 the camera. Position 3 (cancel) has no case, so the dialog just
		// closes.
		item = new String[4];
		item[0] = getString(R.string.review_avatar);
		item[1] = getString(R.string.choose_from_album);
		item[2] = getString(R.string.take_picture);	
		item[3] = getString(R.string.cancel);
		
		mAvatarImg=(ImageView) findViewById(R.id.avatar_img);
		mAvatarImg.setOnClickListener(this);
		mNickname=(TextView) findViewById(R.id.nickname);
		mVimg=(ImageView) findViewById(R.id.vimg);
		mButtomText=(TextView) findViewById(R.id.bottom_text);
		mVerifyImg=(ImageView) findViewById(R.id.verify_img);
		mAttationNumber=(TextView) findViewById(R.id.attation_number);
		mFansNumber=(TextView) findViewById(R.id.fans_number);
		mThirdTab=(ThirdChooseTab) findViewById(R.id.three_tab);
		
		pullDownView=(PullDownView) findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		// Pulling down reloads from offset 0; with isRefresh false the result replaces the rows.
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				offset=0;
				new GetUserEventTask().execute();
			}
		});
		// The key and id arrays pair up by position, so "image" fills R.id.image, "apply_view"
		// fills R.id.apply_view, and so on. InitEventList puts each of these keys in every row.
		mAdapter = new MyEventListAdapter(this, adapterlist, R.layout.event_list_adapter, new String[] { "image", "private_img", "title", "time", "white_bg", "apply_image", "apply_text", "apply_view" }, new int[] {
				R.id.image, R.id.private_img, R.id.title, R.id.time, R.id.white_bg, R.id.apply_image, R.id.apply_text, R.id.apply_view });
		listView = pullDownView.getListView();
		listView.setAdapter(mAdapter);
		pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(mContext,EventDetailActivity.class);
				// The "id" value is cast back to Integer here, so rows must store the event id as
				// an Integer; the extra carries it as a string.
				intent.putExtra("id", ""+(Integer) adapterlist.get(position).get("id"));
				startActivity(intent);
			}
		});
		newFansText=(TextView) findViewById(R.id.new_fans);
		mMyAccout=(ScrollView) findViewById(R.id.my_account_layout);
		mMyEvent=(RelativeLayout) findViewById(R.id.my_event);
		mMyEvent.setOnClickListener(this);
		mMyOrder=(RelativeLayout) findViewById(R.id.my_order);
		mMyOrder.setOnClickListener(this);
		mMyAttation=(RelativeLayout) findViewById(R.id.my_attation);
		mMyAttation.setOnClickListener(this);
		mMyFans=(RelativeLayout) findViewById(R.id.my_fans);
		mMyFans.setOnClickListener(this);
		mMyInfo=(RelativeLayout) findViewById(R.id.my_info);
		mMyInfo.setOnClickListener(this);
		mMySetting=(RelativeLayout) findViewById(R.id.my_setting);
		mMySetting.setOnClickListener(this);
		mNewFansPoint=(ImageView) findViewById(R.id.new_fan_point);
		// The new-fans receiver is registered only when Id is empty at this point; the flag lets
		// onDestroy unregister it exactly once.
		if(Id.equals("")){
			IntentFilter filter=new IntentFilter("com.android.evdatra.NEWFANS");
			registerReceiver(mNewFans, filter);
			mNewFansRegistered=true;
		}
	}
	/**
	 * Appends one row map per entry of mEventlist to adapterlist without clearing it; callers
	 * clear first when a page should replace the list.
	 */
	private void InitEventList(){
		/**private：私密*/
		for(int i=0;i<mEventlist.size();i++){
			Map<String, Object> map=new HashMap<String,Object>();
			// An empty cover falls back to a drawable id, so "image" holds either a URL string or
			// an int resource.
			if(!mEventlist.get(i).cover.equals(""))
				map.put("image", mEventlist.get(i).cover);
			else 
				map.put("image", R.drawable.mohuicon);
			// Only access "private" gets the badge; 0 means no badge drawable.
			if(mEventlist.get(i).access.equals("private"))
				map.put("private_img", R.drawable.si_btn);
			else 
				map.put("private_img",0);
			map.put("title",mEventlist.get(i).name);
			map.put("id",mEventlist.get(i).id);
			// An ended event shows the "ended" text in place of its time; white_bg is false in
			// both cases.
			if(mEventlist.get(i).ended){
				map.put("time",getString(R.string.ended));
				map.put("white_bg",false);
			}else {
				map.put("time",mEventlist.get(i).time);
				map.put("white_bg",false);
			}
			map.put("apply_text",getString(R.string.apply));
			map.put("apply_image",R.drawable.join_btn);
			// The apply control appears only for events with sign-up that have not ended. With a
			// non-empty Id, an event already signed for shows the joined label and image instead
			// of the join ones.
			if(mEventlist.get(i).signup&&!mEventlist.get(i).ended){
				map.put("apply_view", true);
				//如果是别人的页面
				if(!Id.equals(""))
					if(mEventlist.get(i).signed){
						map.put("apply_text",getString(R.string.already_apply));
						map.put("apply_image",R.drawable.s_joined_btn);
					}
				
			}else {
				map.put("apply_view", false);
			}
			adapterlist.add(map);
		}
	}
	/**
	 * Request 1 returns from the album or camera and leads to a square crop; request 5 returns
	 * from the crop and starts the upload. The album result carries the URI in data. For the
	 * camera, the file named mTempfilename is used, and if the camera wrote no file nothing
	 * happens. 150 by 150 gives the crop a 1:1 aspect.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int width = 150;
		int height = 150;
		Log.i(TAG, "choosepicture:"+choosepicture);
		if (requestCode == 1) {
			if (choosepicture) {
				if (data == null) {
					Log.i(TAG, "data == null");
					return;
				}
				uri = data.getData();
				Log.i(TAG, "onActivityResult uri:" + uri);
			}else{
				File f = new File(Constant.PitcturPath, mTempfilename);  
				if (!f.exists()) {  
					return;  
				}else{
					uri = Uri.fromFile(new File(Constant.PitcturPath, mTempfilename));  
				}
			}
			Log.i(TAG, "width:"+width+",height:"+height+"uri:"+uri);
			// The crop writes HeadPic.png under Constant.PitcturPath and answers with request code
			// 5.
			startPhotoZoom(uri, "HeadPic", width, height, 5);
		} else if (requestCode == 5) {  
			// The upload runs only when the crop result carries extras; a result with no data does
			// nothing.
			if (data != null) {
				Bundle extras = data.getExtras();  
				if (extras != null) {  
					new PictureChangeTask("HeadPic").execute();

				}
			}
		}
	}
	/**
	 * Uploads the cropped avatar. It reads the picture named by mPhotoFile from
	 * Constant.PitcturPath, scales it to 150 by 150 and posts it to user/avatar2 with the token,
	 * showing a progress dialog meanwhile. On success, the returned profile replaces mUserInfo and
	 * the new avatar is shown.
	 */
	class  PictureChangeTask extends AsyncTask<String, Boolean, Boolean> {
		
		private String mPhotoFile ;
		MyInfoJsonData mJsonData ;
		private Bitmap mBitmap;
		public PictureChangeTask(String filename){
			   mPhotoFile = filename;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			String url = Constant.URL_PREFIX + "user/avatar2";
			HashMap<String, String> hashmap = new HashMap<String, String>();
			
			String[] token = AccessTokenKeeper.getLaifuToken(mContext);
			if(token != null){
				// The second element of the stored token array is what the server receives; with
				// no stored token, the request goes without one.
				hashmap.put("token", token[1]);
			}
			
			mBitmap = ImageTools.getPhotoFromSDCard(Constant.PitcturPath, mPhotoFile);
			
			Bitmap imgNewBitmap = ImageTools.zoomBitmap(mBitmap, 150, 150);
		
			String result = LaifuConnective.requestImageRecognitionApi(hashmap, url, mContext, imgNewBitmap);

			JSONObject json ;
			try {
				json = new JSONObject(result);
				Log.i("aa", "tupian ---"+json.toString());
				mJsonData = new MyInfoJsonData();
				mJsonData.parse(json);
			} catch (JSONException e) {
				e.printStackTrace();
				// a reply that is not JSON leaves mJsonData null
				return false;
			}
		return true;
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
		
		@Override
		protected void onPostExecute(Boolean flag) {
			cancelProgressDialog();
			// false means the reply did not parse; a nonzero result shows the server's error text
			// instead.
			if(!flag)
				Toast.makeText(mContext, LaifuConnective.getPromptMsg(LaifuConnective.PARSE_ERROR), Toast.LENGTH_SHORT).show();
			else if(mJsonData.result != 0)
				Toast.makeText(mContext, mJsonData.error, Toast.LENGTH_SHORT).show();
			else {
				mUserInfo=mJsonData.userInfoEntity;
				imageLoader.displayImage(mUserInfo.avatar_large, mAvatarImg);
			}
		}
	}
	
	/**
	 * Opens the system crop activity on zoomuri with aspect width:height and output file
	 * filename+".png". A null URI starts nothing, so no request-code-5 result follows.
	 */
	private void startPhotoZoom(Uri zoomuri, String filename, int width, int height, int requestCode) {
		if(zoomuri != null){
			Log.i(TAG, "startPhotoZoom------------>");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(zoomuri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", width);
			intent.putExtra("aspectY", height);

			Log.i(TAG, "Constant.PitcturPath:"+ Constant.PitcturPath);
			intent.putExtra("output", Uri.fromFile(new File(Constant.PitcturPath, filename+".png")));


			startActivityForResult(intent, requestCode);
		}
	}
	@Override
	protected void onClickListener(int viewId) {
		// right2 and my_order both open the applied-events list. Follows and fans open the same
		// activity, told apart by mCurCheckPosition 0 or 1, and pass Id so it lists the shown
		// user.
		switch (viewId) {
		case R.id.right2:
		case R.id.my_order:{
			Intent intent=new Intent(this,MyApplyedActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.invate_friends:
			new InvateWbUserTask().execute();
			break;
		case R.id.avatar_img:
			new AlertDialog.Builder(this).setItems(item, new AlertListener()).show();
			break;
		case R.id.my_event:{
			Intent intent=new Intent(this,MyEventListActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.my_attation:{
			Intent intent=new Intent(mContext,MyFansOrAttationActivity.class);
			intent.putExtra("id", Id);
			intent.putExtra("mCurCheckPosition",0);
			startActivity(intent);
			break;
		}
		case R.id.my_fans:{
			// Opening the fans list with an empty Id clears the new-fans flag, so
			// InitNewFansRedPoint hides the point on the next resume.
			if(Id.equals(""))
				mPre.edit().putBoolean("new_fans_count",false).commit();
			Intent intent=new Intent(mContext,MyFansOrAttationActivity.class);
			intent.putExtra("id", Id);
			intent.putExtra("mCurCheckPosition", 1);
			startActivity(intent);
			break;
		}
		case R.id.my_info:{
			if(mUserInfo==null)// the profile has not loaded: there is nothing to show yet
				break;
			Intent intent=new Intent(this,AboutActivity.class);
			intent.putExtra("userinfo", mUserInfo);
			intent.putExtra("id", Id);
			startActivity(intent);
			break;
		}
		case R.id.my_setting:{
			Intent intent=new Intent(this,SettingActivity.class);
			startActivity(intent);
			break;
		}
		}
	}
	/**
	 * Cases 1 and 2 both use request code 1, so choosepicture is set before each start to tell
	 * onActivityResult which one answered.
	 */
	class AlertListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int position) {
				switch (position){
				case 0:
				{
					if(mUserInfo==null)// the profile has not loaded: no avatar to show yet
						break;
					Intent i = new Intent(mContext,DisplayImageActivity.class);
					i.putExtra("image", mUserInfo.avatar_large);
					startActivity(i);
				}
					break;
				case 1:{
					choosepicture = true;
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, 1);
					break;
				}
				case 2:{
					choosepicture = false;

					// The millisecond timestamp gives each capture a new file name, and
					// onActivityResult reads the same name back.
					mTempfilename = System.currentTimeMillis() +".png";
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri imageUri = Uri.fromFile(new File(Constant.PitcturPath, mTempfilename));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, 1);
					break;
				}
				}
			}
	}
	/**
	 * The first tab only records its index. The second opens the fans list like my_fans, clearing
	 * the new-fans flag when Id is empty. The third opens the profile details like my_info.
	 */
	private ThirdChooseTab.Tabcliked tabclick=new ThirdChooseTab.Tabcliked(){
		Intent intent;
		@Override
		public void firstTabclicked() {
			currentTab=0;
		}

		@Override
		public void secondTabclicked() {
			if(Id.equals("")){
				mPre.edit().putBoolean("new_fans_count",false).commit();
			}
			intent=new Intent(mContext,MyFansOrAttationActivity.class);
			intent.putExtra("id", Id);
			intent.putExtra("mCurCheckPosition", 1);
			startActivity(intent);
		}
		@Override
		public void thirdTabclicked(){
			if(mUserInfo==null)// the profile has not loaded: there is nothing to show yet
				return;
			intent=new Intent(mContext,AboutActivity.class);
			intent.putExtra("userinfo", mUserInfo);
			intent.putExtra("id", Id);
			startActivity(intent);
		}
	};
	/** 获取用户信息*/
	class GetAndSaveMyInfoJsonDataTask extends AsyncTask<String, String, Integer> {
		String getUserProUrl, message = "";
		HashMap<String, String> map = new HashMap<String, String>();
		MyInfoJsonData myInfojsonData = new MyInfoJsonData();
		ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();

		/**
		 * Loads the profile for Id. The first call passes false in the sixth argument, and a
		 * failed call is repeated with it true, the slot GetUserEventTask fills from isuseSDcash.
		 * Flag 1 means the request succeeded, and the parsed reply is then list[0]. With an empty
		 * Id, the loaded account is also saved through GlobaleData.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			int flag = LaifuConnective.getServiceHttpData(mContext, getUserProUrl, map, myInfojsonData, list, false, false,"get");
			if (flag != 1)
				flag = LaifuConnective.getServiceHttpData(mContext, getUserProUrl, map, myInfojsonData, list, false, true,"get");
			if (flag == 1) {
				myInfojsonData = (MyInfoJsonData) list.get(0);
				if (myInfojsonData.result == 0) {
					mUserInfo=myInfojsonData.userInfoEntity;
					if(Id.equals(""))
						GlobaleData.SaveCurrentAccountMsg(mContext,mUserInfo);
					return 111;//成功
				} else {
					message = myInfojsonData.message;
					return 112;//返回失败
				}
			} else {
				message = LaifuConnective.getPromptMsg(flag);
				return 113;//请求错误
			}

		}

		@Override
		protected void onPreExecute() {
	
			// Without network, netErrorToBack is called, but the task still goes on and the
			// request runs.
			if (!DefaultTools.isAccessNetwork(mContext)) {
				DefaultTools.netErrorToBack(mContext);
			}
			String[] token = AccessTokenKeeper.getLaifuToken(mContext);
			if (token != null){
				map.clear();
				map.put("token", token[1]);
			}
			map.put("id", Id);
			getUserProUrl = Constant.URL_PREFIX + "user/profile2";
		}

		@Override
		protected void onPostExecute(Integer flag) {
			switch (flag) {
			case 111:
				initUserInfomation();
				// The registered OtherAccountInit receives the follow flags after each successful
				// load.
				if(mOtherinit!=null){
					Log.i(TAG, "mUserInfo.followedbyme:"+mUserInfo.followedbyme);
					mOtherinit.Init(mUserInfo.followedbyme,mUserInfo.followingme);
				}
				break;
			case 112:
			   Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示",message);
				break;
			}
		}
	}
	/** 获取用户发起的活动*/
    class GetUserEventTask extends AsyncTask<String, String, Integer> {
		private GetEventByUserJsonData mEventJsonData;
		private HashMap<String, String> map;
		private String Url = Constant.URL_PREFIX + "event/byuser";
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		String message="";
		/**
		 * Both false on the first call; a failed call is repeated with isuseSDcash forced to true.
		 */
		private boolean isUseCash = false,isuseSDcash=false;
		@Override
		protected Integer doInBackground(String... params) {
			int flag = LaifuConnective.getServiceHttpData(mContext, Url, map, mEventJsonData, list, isUseCash,
					isuseSDcash,"get");
			if (flag != 1) {
				flag = LaifuConnective.getServiceHttpData(mContext, Url, map, mEventJsonData, list, isUseCash,true,"get");
			}
			if (flag == 1) {
				mEventJsonData = (GetEventByUserJsonData) list.get(0);
				if (mEventJsonData.result == 0) {
					mEventlist=mEventJsonData.mEventlist;
					return 111;//成功
				} else {
					message=mEventJsonData.message;
					return 112;//返回失败
				}
			} else {
				message=LaifuConnective.getPromptMsg(flag);
				return 113;//请求错误
			}

		}

		@Override
		protected void onPreExecute() {
			// Parameters are built on the main thread from the current Id, offset and pageSize, so
			// the values at execute time decide which page is asked for.
			mEventJsonData = new GetEventByUserJsonData();
			map = new HashMap<String, String>();

			String[] token = AccessTokenKeeper.getLaifuToken(mContext);
			if (token != null){
				map.put("token", token[1]);
			}
			map.put("user_id",Id);
			map.put("offset", ""+offset);
			map.put("limit", ""+pageSize);
		}
		@Override
		protected void onPostExecute(Integer flag) {
			// The pull-down spinner is stopped for every outcome.
			pullDownView.notifyRefreshComplete();
			switch (flag) {
			case 111:
				// A first page replaces the rows; a next page (isRefresh true) is appended.
				if(!isRefresh){
					adapterlist.clear();
					InitEventList();
					mAdapter.notifyDataSetChanged();
				}else {
					isRefresh=false;
					InitEventList();
					mAdapter.notifyDataSetChanged();
				}
				// A full page means more may follow. With pageSize 10, 10 rows re-arm the scroll
				// listener and show the footer, while 7 rows detach it and hide the footer. The
				// listener was removed when the next-page load started, so it comes back only
				// here.
				if(mEventlist.size()==pageSize){
					listView.setOnScrollListener(scorllListener);
					pullDownView.showFooterView(true);
				}else{
					listView.setOnScrollListener(null);
					pullDownView.showFooterView(false);
				}
				break;
			case 112:
			   Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示",message);
				break;
			}
			// a failed next page ends its load too, so the next first page replaces the rows
			isRefresh=false;
		}
	}
	/**
	 * Fires a next-page load once the last item is visible. With firstVisibleItem 5 and
	 * visibleItemCount 5 out of 10 rows, 5+5 equals 10, so offset goes from 0 to 10 and
	 * GetUserEventTask asks for rows 10 to 19.
	 */
	AbsListView.OnScrollListener scorllListener=new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			Log.i("aa", "firstVisibleItem"+firstVisibleItem+"visibleItemCount"+visibleItemCount+"totalItemCount"+totalItemCount);
			if(firstVisibleItem+visibleItemCount==totalItemCount){
				if(!isRefresh){
					isRefresh=true;//锁定 在请求完成前不让其再次发送请求（下拉请求两次或多次）
					listView.setOnScrollListener(null);
					offset+=pageSize;
					new GetUserEventTask().execute();
				}
			}
		}
	};


    /** 获取他人信息*/
	class LoadUserTask extends AsyncTask<String, String, Integer> {
		/**
		 * Looks the user up through user/loaduser with the same retry and result codes as the
		 * profile task.
		 */
		String loadProUrl,message="";
		HashMap<String, String> loadusermap = new HashMap<String, String>();
		loadUserJsonData mloadjsondata = new loadUserJsonData();
		ArrayList<DefaultJSONData> mloadlist = new ArrayList<DefaultJSONData>();
		@Override
		protected Integer doInBackground(String... params) {
			int flag = LaifuConnective.getServiceHttpData(mContext, loadProUrl, loadusermap, mloadjsondata, mloadlist,false,false,"get");
			if (flag != 1)
				flag = LaifuConnective.getServiceHttpData(mContext, loadProUrl, loadusermap, mloadjsondata, mloadlist,false,true,"get");
			if (flag == 1) {
				mloadjsondata = (loadUserJsonData) mloadlist.get(0);
				if (mloadjsondata.result == 0) {
					mUserInfo=mloadjsondata.userInfoEntity;
					if(Id.equals(""))
						GlobaleData.SaveCurrentAccountMsg(mContext,mUserInfo);
					return 111;//成功
				} else {
					message = mloadjsondata.message;
					return 112;//返回失败
				}
			} else {
				message = LaifuConnective.getPromptMsg(flag);
				return 113;//请求错误
			}
		}
		@Override
		protected void onPreExecute() {

			if (!DefaultTools.isAccessNetwork(mContext)) {
				DefaultTools.netErrorToBack(mContext);
			}
			String[] token = AccessTokenKeeper.getLaifuToken(mContext);
			if (token != null){
				loadusermap.clear();
				loadusermap.put("token", token[1]);
			}
			loadusermap.put("id",Id);
			loadProUrl = Constant.URL_PREFIX + "user/loaduser";
		}

		@Override
		protected void onPostExecute(Integer flag) {
			switch (flag) {
			case 111:
				// Id is replaced before GetUserEventTask starts, because that task reads Id as
				// user_id in onPreExecute; later resumes take the profile path if isNumeric2
				// accepts the new id.
				Id=mUserInfo.id;
				initUserInfomation();
				if(mOtherinit!=null){
					mOtherinit.Init(mUserInfo.followedbyme,mUserInfo.followingme);
				}
				new GetUserEventTask().execute();
				break;
			case 112:
			   Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示",message);
				break;
			}
		}
	}

	private View.OnClickListener avatarListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};


	/**
	 * A new-fans broadcast reloads the profile, which redraws the counts, and re-reads the
	 * red-point preference.
	 */
	BroadcastReceiver mNewFans=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new GetAndSaveMyInfoJsonDataTask().execute();
			InitNewFansRedPoint();
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mNewFansRegistered){
			unregisterReceiver(mNewFans);
			mNewFansRegistered=false;
		}
	}
	
	@Override
	public int setModelId() {
		return R.layout.forth;
	}

	@Override
	public int setLayoutId() {
		return R.layout.fifth;
	}

	/**
	 * Keeps a single callback; a later call replaces the earlier one, and null stops the calls.
	 */
	public void setOtherMessage(OtherAccountInit init){
		mOtherinit=init;
	}
	/**
	 * Receives the followedbyme and followingme flags of each profile loaded by either task.
	 */
	public interface OtherAccountInit{
		public void Init(boolean followedbyme,boolean followingme);
	}
/*邀请微博好友*/
	class InvateWbUserTask extends AsyncTask<String, String, Integer> {
		/**
		 * Posts a single user/wbinvite request with no retry, sending an empty token when none is
		 * stored. Success stores the "wb_invited" preference and shows a confirmation; both
		 * failure codes show message as a toast.
		 */
		String url, message = "";
		private HashMap<String, String> hashmap;
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		private SimpleJsonData mNormalJsonData = new SimpleJsonData();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			url = Constant.URL_PREFIX + "user/wbinvite";
			hashmap = new HashMap<String, String>();
			String token = "";
			String[] token_array = AccessTokenKeeper.getLaifuToken(context);
			if (token_array != null) {
				token = token_array[1];
			}
			hashmap.put("token", token);
		}

		@Override
		protected Integer doInBackground(String... params) {
			int flag = LaifuConnective.getServiceHttpData(context, url, hashmap, mNormalJsonData, list, false ,false,"post");
			if (flag == 1) {
				mNormalJsonData = (SimpleJsonData) list.get(0);
				if (mNormalJsonData.result == 0) {

					return 111;
				} else {
					message = mNormalJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(flag);
				return 113;
			}
		}

		@Override
		protected void onPostExecute(Integer flag) {
			super.onPostExecute(flag);
			switch (flag) {
			case 111: {
				mPre.edit().putBoolean("wb_invited",true).commit();
				Toast.makeText(context,
						R.string.send_introduce_success, Toast.LENGTH_SHORT)
						.show();
			}
				break;
			case 112:
			case 113:
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
