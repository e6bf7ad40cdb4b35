/*
 * Shows one calendar's details, fetched from the server by the id passed in the intent, and lets
 * the viewer join it. Each onResume starts getCalendarPreviewTask; on success it stores mTimeTable
 * and InitUserInfomation fills the views. That method also decides whether the viewer owns the
 * calendar, which controls the edit button, the join row and where the creator's name leads. Taps
 * open other screens, and their results come back through onActivityResult under request codes 111
 * (map place), 112 (edit finished), 1 (camera or gallery) and 5 (cropped cover). Joining checks
 * the calendar's gender limit, asks for a password on private calendars, then posts the follow
 * request.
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.evdatra.android.entity.AllAreaEntity;
import com.evdatra.android.entity.CityEntity;
import com.evdatra.android.entity.ProviceEntity;
import com.evdatra.android.entity.TimeTableAttribute;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.CalendarPreviewJsonData;
import com.evdatra.android.parser.CityJsonData;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.PostNormalJsonData;
import com.evdatra.android.parser.SimpleJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.evdatra.android.tool.Tools;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members used but not declared here, such as imageLoader, outMetrics, toast, alertDialog,
 * setTextView and the progress dialog calls, are inherited from LiveBaseActivity.
 */
public class AboutUsActivity extends LiveBaseActivity {
	private Button mLeft;
	private TextView mRight,mTitle;
	private EditText mTableTitle;
	private ImageView mCover,mMapImg;
	private LinearLayout mSummarylayout;
	private TextView mGender,mCreateName,mCreateTime,mCity,mSummary,mLocationName,mAuthority,mSerialNumber,mDisplayAll,mAddressName;
	private LinearLayout mPlaceLayout,join_layout;
	private Context mContext;
	private RelativeLayout mQrcCodeLayout,mCoverArea, mJoinCalendar,mGendarlayout; 
	/**
	 * Set in InitUserInfomation when the calendar creator's username equals the username saved on
	 * this device.
	 */
	private boolean IsOwnerPage;
	/**
	 * Id comes from the intent extra "id" and is sent as "id" by both the preview request and the
	 * follow request.
	 */
	private String Id = "",TAG = "AboutUsActivity",placeName,addressName;
	/**
	 * Stays empty unless a 4-digit password is confirmed in the password dialog;
	 * JoinedCalendarTask sends it as "password" either way.
	 */
	private String password = "";
	/**
	 * picIsChoose selects the image-upload path in PushTimeTableToServerTask instead of the plain
	 * post.
	 */
	private boolean hasInitial = false,picIsChoose = false;
	private TimeTableAttribute mTimeTable;
	String Url;
	private MKMapViewListener mMapListener;
	private MapController mMapController;
	public ItemizedOverlay ItemOverLay;
	private String cityId = "";
	private Uri uri;
	/**
	 * Latitude and Longitude are -1 when no place is known; they are parsed from the calendar's
	 * strings with Integer.valueOf, so a non-integer string throws NumberFormatException.
	 */
	private int accessChoosse,sexChoose,Latitude = -1,Longitude = -1;
	private boolean choosepicture;//是否从相册选择图片
	/**
	 * mResultFiles is the crop output file in Constant.PitcturPath; mTempfilename is a new
	 * timestamped name chosen each time the picture dialog is clicked.
	 */
	private String mResultFiles = "calendar_cover.png",mTempfilename;
	/**
	 * Order matches the gender dialog indexes stored in sexChoose: 0 none, 1 male, 2 female.
	 */
	private String[] sexArray = {"none","male","female"} ;
	
	/**
	 * Handler message codes; the same numbers are also used, with unrelated meanings, as request
	 * codes and as task result codes.
	 */
	private final int SHOW_DISPLAY_ALL = 111,SHOW_KEYPAD = 112;
	/**
	 * Request parameters read together with the Url field by PushTimeTableToServerTask.
	 */
	HashMap<String,String> map;
	boolean isUseCash = false;
	boolean isuseSDcash = false;
	String jsonType = "post";
	String type = "";
	/**
	 * Created as a field on the main thread, so its messages run there and may touch views.
	 */
	private Handler mhander = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Posted rather than run inline, so the line count is read on a later pass of the
			// message loop, after the summary text set in InitUserInfomation has had a chance to
			// lay out.
			case SHOW_DISPLAY_ALL:
				Log.i(TAG, "getLineCount:"+mSummary.getLineCount());
				// More than five lines shows the underlined "show all" link and makes the summary
				// row open the full text; for example 6 lines shows it, 5 hides it.
				if(mSummary.getLineCount() > 5 ){
					mDisplayAll.setVisibility(View.VISIBLE);
					mSummarylayout.setClickable(true);
				}else{
					mDisplayAll.setVisibility(View.GONE);
					mSummarylayout.setClickable(false);
				}
				break;
			case SHOW_KEYPAD:
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				// With flag 0 this toggle opens the keypad for the password field, sent 500 ms
				// after the dialog is shown.
				inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			}
		}

	};
	private void initTitle(){
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setBackgroundDrawable(null);
		mTitle.setText(getString(R.string.about_us));
		
		mLeft = (Button) findViewById(R.id.left);
		mLeft.setText(getString(R.string.go_back));
		mLeft.setOnClickListener(this);

		mRight = (TextView) findViewById(R.id.right);
		// The edit button's visibility is set later by InitUserInfomation, only for the owner.
		mRight.setText(getString(R.string.edit));
		mRight.setOnClickListener(this);
	}
	private void InitUserInfomation(){
		// The place counts as present only when it is not null, not empty and not the literal text
		// "null"; only then are coordinates parsed and the static map loaded.
		if(mTimeTable.placename != null && !mTimeTable.placename.equals("") && !mTimeTable.placename.equals("null")){
			mLocationName.setText(mTimeTable.placename);
			Latitude = Integer.valueOf(mTimeTable.latitude);
			Longitude = Integer.valueOf(mTimeTable.longitude);
			showBaiduMap();
			mPlaceLayout.setVisibility(View.VISIBLE);
		}else{
			mPlaceLayout.setVisibility(View.GONE);
		}
		setTextView(mAddressName, mTimeTable.addressname);
		setTextView(mTableTitle, mTimeTable.name);
		setTextView(mCreateName, mTimeTable.mUserInfo.nick);
		setTextView(mCreateTime,getString(R.string.creater));
		setTextView(mCity,mTimeTable.coverarea);
		setTextView(mSerialNumber,mTimeTable.number);
		if(mTimeTable.coverurl != null){
			// Height is set to the screen width in pixels, so the cover shows as a square spanning
			// the screen.
			imageLoader.displayImage(mTimeTable.coverurl , mCover);
			mCover.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, outMetrics.widthPixels));
		}
		// Runs after the place check, so a private calendar hides the place row even when a place
		// was just shown.
		if(mTimeTable.authority != null){
			if(mTimeTable.authority.equals("private")){
				mAuthority.setText(getString(R.string.have_password));
				mQrcCodeLayout.setVisibility(View.GONE);
				mCoverArea.setVisibility(View.GONE);
				mPlaceLayout.setVisibility(View.GONE);
				mGendarlayout.setVisibility(View.GONE);
				mSummarylayout.setVisibility(View.GONE);
			}else{
				mAuthority.setText(getString(R.string.open_complete));
			}
		}
		// The line-count check is posted even for an empty summary, whose row is then hidden.
		if(mTimeTable.summary != null){
			mSummary.setText(mTimeTable.summary);
			mhander.sendEmptyMessage(SHOW_DISPLAY_ALL);
			if(mTimeTable.summary.length() == 0){
				mSummarylayout.setVisibility(View.GONE);
			}
		}
		if(mTimeTable.sexauthor != null){
			if(mTimeTable.sexauthor.equals("female")){
				mGender.setText(getString(R.string.only_for_famale));
			}else if(mTimeTable.sexauthor.equals("male")){
				mGender.setText(getString(R.string.only_for_male));
			}else{
				mGender.setText(getString(R.string.not_limit));
			}
		}
		hasInitial = true;
		// The creator's username must be non-null here, since equals is called on it.
		String username = mTimeTable.mUserInfo.username;
		Log.i(TAG, "username:"+username);
		String savedUsername = GlobaleData.getSavedUsername(mContext);
		Log.i(TAG, "username1:"+savedUsername);
		if(username.equals(savedUsername)){
			IsOwnerPage = true;
		}else{
			IsOwnerPage = false;
		}
		if(IsOwnerPage){
			mRight.setVisibility(View.VISIBLE);
		}else{
			mRight.setVisibility(View.GONE);
		}
		// The owner or an existing follower sees no join row and gets a clickable creator name.
		if(IsOwnerPage || mTimeTable.followed){
			join_layout.setVisibility(View.GONE);
			mCreateName.setClickable(true);
		}else{
			join_layout.setVisibility(View.VISIBLE);
			mCreateName.setClickable(false);
		}
	}
	@Override
	public void initPages() {
		mContext = this;
		new SimpleDateFormat("yyyy-MM-dd");
		initTitle();
		Id = getIntent().getStringExtra("id");
		Log.i(TAG, "Id:"+Id);
		mTableTitle = (EditText) findViewById(R.id.table_title);
		mCover = (ImageView) findViewById(R.id.cover);
		mCover.setOnClickListener(this);
		mCreateName = (TextView) findViewById(R.id.create_name);
		mCreateName.setOnClickListener(this);
		mCreateTime = (TextView) findViewById(R.id.create_time);
		mCity = (TextView) findViewById(R.id.city);
		mAuthority = (TextView) findViewById(R.id.authority);
		mAuthority.setOnClickListener(this);
		mSummary = (TextView) findViewById(R.id.summary);
		mDisplayAll = (TextView) findViewById(R.id.display_all);
		mDisplayAll.setText(Html.fromHtml("<u>"+getString(R.string.show_all)+"</u>"));
		mDisplayAll.setOnClickListener(this);
		mLocationName = (TextView) findViewById(R.id.place);
		mAddressName = (TextView) findViewById(R.id.address_name);
		mGender = (TextView) findViewById(R.id.gender_text);
		mGender.setOnClickListener(this);
		mSerialNumber = (TextView) findViewById(R.id.time_table_number);
		mPlaceLayout = (LinearLayout) findViewById(R.id.place_layout);
		mQrcCodeLayout = (RelativeLayout) findViewById(R.id.qrc_code_layout);
		mQrcCodeLayout.setOnClickListener(this);
		mCoverArea = (RelativeLayout) findViewById(R.id.cover_layout);
		mCoverArea.setOnClickListener(this);
		mJoinCalendar = (RelativeLayout) findViewById(R.id.join_calendar);
		mJoinCalendar.setOnClickListener(this);
		mGendarlayout = (RelativeLayout) findViewById(R.id.gender_layout);
		mSummarylayout = (LinearLayout) findViewById(R.id.summary_layout);
		mSummarylayout.setOnClickListener(this);
		join_layout = (LinearLayout) findViewById(R.id.join_layout);
		mMapImg = (ImageView) findViewById(R.id.map_img);
		mMapImg.setOnClickListener(this);
		// Starts the area, authority, gender and title fields disabled, so the page opens
		// read-only.
		setClickable(false);
	}
	void showBaiduMap(){
		Log.i(TAG, "showBaiduMap Latitude:"+Latitude+",Longitude:"+Longitude);
		// Requests a 320x100 static map image centred on the current coordinates.
		imageLoader.displayImage(Tools.getStaticMapImageUrl(Latitude, Longitude,320,100), mMapImg);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int width = 640, height = 640;
		Log.i(TAG, "choosepicture:"+choosepicture);
		if(requestCode == 111){
			if(data != null){
				Latitude = data.getIntExtra("Latitude", -1);
				Longitude = data.getIntExtra("Longitude", -1);
				placeName = data.getStringExtra("placeName");
 				// Both extras must be present: a missing placeName or addressName is null and
 				// equals would throw.
 				if(!placeName.equals("null"))
 					mLocationName.setText(placeName);
				addressName = data.getStringExtra("addressName");
				if(!addressName.equals("null"))
					mAddressName.setText(addressName);
				Log.i(TAG, "Latitude:"+Latitude);
				Log.i(TAG, "Longitude:"+Longitude);
				Log.i(TAG, "locationName:"+placeName);
			}
			return;
		}else if(requestCode == 112){
			// The edit screen was started with 112; the calendar is reloaded so the edits show.
			new getCalendarPreviewTask().execute();	
			return;
		}else if(requestCode == 1){
			// Gallery results carry the picked image's uri in data; camera results do not, because
			// the camera wrote directly to PitcturPath/mTempfilename through EXTRA_OUTPUT.
			if(choosepicture){//从相册选取
				if (data == null) {
					Log.i(TAG, "data == null");
					return;
				}else{
					uri = data.getData();
					Log.i(TAG, "onActivityResult uri:"+uri);
				
				}
			}else{//拍照时
				File f = new File(Constant.PitcturPath,mTempfilename);
				// No file means the camera produced nothing, so no crop is started.
				if(!f.exists()){
					return;
				}else{
					uri = Uri.fromFile(new File(Constant.PitcturPath,mTempfilename));
				}
			}
			Log.i(TAG, "width:" + width+",height:"+height+"uri:"+uri);
			// Width and height 640 give the crop box a 1:1 aspect and a 640x640 output, written to
			// mResultFiles and returned under request code 5.
			startPhotoZoom(uri,mResultFiles, width, height,5);
			return;
		}else if(requestCode == 5){
			if (data == null) {
				return;
			}else{  
				// The cropped image is read back from the file the crop screen wrote, not from the
				// intent data.
				Bitmap cover = ImageTools.getPhotoFromSDCard(Constant.PitcturPath,mResultFiles);
				mCover.setImageBitmap(cover);
				
			}
		}
	}
	/**
	 * Sends the image to the crop action with a width:height box, a fixed output size and an
	 * output file; a null uri starts nothing.
	 */
	private void startPhotoZoom(Uri zoomuri,String filename, int width, int height,int resultCode) {
		if(zoomuri != null){
			Log.i(TAG, "startPhotoZoom------------>");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(zoomuri, "image/*");
			intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
			intent.putExtra("aspectX", width);// 这两项为裁剪框的比例.
			intent.putExtra("aspectY", height);
			intent.putExtra("outputX", width);// 图片输出大小
			intent.putExtra("outputY", height);
			Log.i(TAG, "PitcturPath:"+Constant.PitcturPath);
			intent.putExtra("output",Uri.fromFile(new File(Constant.PitcturPath,filename)));
			startActivityForResult(intent, resultCode);
		}
	}

	/**
	 * Enables or disables the editable fields together and hides the title cursor while disabled.
	 */
	private void setClickable(boolean flag){
		mCoverArea.setEnabled(flag);
		mAuthority.setEnabled(flag);
		mGender.setEnabled(flag);
		mTableTitle.setEnabled(flag);
		mTableTitle.setCursorVisible(flag);
	}
	@Override
	protected void onClickListener(int viewId) {
		switch (viewId) {
			case R.id.left:
				this.finish();
				break;
			case R.id.right:
				{
					Intent intent = new Intent(this, CreatTimeTableActivity.class);
					// The whole calendar object is passed to the edit screen; its return under 112
					// triggers a reload.
					intent.putExtra("timeTable", mTimeTable);
					startActivityForResult(intent, 112);				
				}
	   			break;
			case R.id.display_all:
				{
					Intent intent = new Intent();
					intent.setClass(this, DisplayAllActivity.class);
					intent.putExtra("content", mSummary.getText().toString());
					startActivity(intent);
				}
				break;
			case R.id.cover_layout:
			{
				// Builds the first level of the area picker from mAllArea, which
				// getCityListJsonData fills.
				String[] areastring = new String[mAllArea.size()];
				for(int i = 0;i<areastring.length;i++){
						areastring[i]= mAllArea.get(i).name;
				}
				showItemsListDialog(getString(R.string.location),areastring,areadialog);
			}
				break;
			case R.id.cover:
			{
				// The cover, the QR code and the creator need the calendar, which a failed load
				// leaves null.
				if(mTimeTable == null)
					break;
				Intent intent = new Intent(this, DisplayImageActivity.class);
				intent.putExtra("image", mTimeTable.coverurl);
				startActivity(intent);
				break;
			}
			case R.id.authority:
			{
		    	// Item 0 marks the calendar open, item 1 asks for a password; see
		    	// setLimitLayoutListener.
		    	alertItemCustomeDialog(this, getString(R.string.set_limit), new String[]{getString(R.string.open_complete), getString(R.string.have_password)}, setLimitLayoutListener);
			}
				break;
			case R.id.map_img:
			{
				//进入地图
				Intent intent = new Intent(this,SearchInMapActivity.class);
				// The map opens at the current coordinates with no marker; the chosen place comes
				// back under request code 111.
				intent.putExtra("fromMap", true);
				intent.putExtra("Latitude", Latitude);
				intent.putExtra("Longitude", Longitude);
				intent.putExtra("needMark", false);
				startActivityForResult(intent, 111);
				break;
			}	
			case R.id.gender_text:
			{
				alertItemCustomeDialog(this, getString(R.string.wether_limit_sex), new String[]{getString(R.string.not_limit),getString(R.string.only_for_male), getString(R.string.only_for_famale)},setSexLimitLayoutListener);
			}
				break;
			case R.id.qrc_code_layout:
			{
				if(mTimeTable == null)
					break;
				Intent intent = new Intent(this, QrcCodeActivity.class);
				intent.putExtra("TimeTable", mTimeTable);
				startActivity(intent);
			}	
				break;
			case R.id.create_name:
			{
				if(mTimeTable == null)
					break;
				// The edit button's visibility stands in for ownership: the owner goes to
				// fifthActivity, anyone else to otherAccountActivity with the creator's profile
				// fields.
				if(mRight.getVisibility() == View.VISIBLE){
					Intent intent = new Intent(this, fifthActivity.class);
					startActivity(intent);
				}else{
						Intent intent = new Intent(this, otherAccountActivity.class);
						intent.putExtra("id", mTimeTable.mUserInfo.id);
						intent.putExtra("followingme", mTimeTable.mUserInfo.followingme);
						intent.putExtra("followedbyme", mTimeTable.mUserInfo.followedbyme);
						intent.putExtra("v", mTimeTable.mUserInfo.v);
						intent.putExtra("avatar_large", mTimeTable.mUserInfo.avatar_large);
						intent.putExtra("sex", mTimeTable.mUserInfo.sex);
						intent.putExtra("city", mTimeTable.mUserInfo.city);
						intent.putExtra("signature", mTimeTable.mUserInfo.signature);
						intent.putExtra("nick", mTimeTable.mUserInfo.nick);
						startActivity(intent);
				}
				break;
			}
			case R.id.summary_layout:
			{
				Intent intent = new Intent();
				intent.setClass(this, DisplayAllActivity.class);
				intent.putExtra("content", mSummary.getText().toString());
				startActivity(intent);
			}
				break;
			case R.id.join_calendar:{
				// The stored gender defaults to "male" when unset, and the Chinese values are
				// mapped to "male" or "female" before comparing.
				String gendar = getSharedPreferences("user_shareprefence",0).getString("sex","male");
				gendar = gendar.equals("男") ? "male" : gendar.equals("女") ? "female" : gendar; // the social sign-up saves 男/女
				// A "male" or "female" limit stops a viewer of the other gender with a toast; any
				// other limit lets everyone through. For example, a stored "女" against a "male"
				// calendar becomes "female" and is refused.
				if(mTimeTable.sexauthor.equals("male")){
					if(!gendar.equals("male")){
						toast(getString(R.string.calendar_for_male));
						break;
					}
				}
				else if(mTimeTable.sexauthor.equals("female")){
					if(!gendar.equals("female")){
						toast(getString(R.string.calendar_for_female));
						break;
					}
				}
				// Private calendars collect the password first, and the dialog's confirm button
				// starts the join; open calendars join at once with an empty password.
				if(mTimeTable.authority.equals("private"))
					showInputPassowrdDialog();
				else
					new JoinedCalendarTask().execute();
			}	
				break;
		}
	}

	/**
	 * The field accepts digits only and at most 4 of them; confirming with fewer than 4, for
	 * example "123", only shows a toast and sends nothing.
	 */
	private void showInputPassowrdDialog(){
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.edittext_view,null);
		final EditText passwordText = (EditText) view.findViewById(R.id.edit_text);
		passwordText.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filters = {new InputFilter.LengthFilter(4)};
		passwordText.setFilters(filters);
		adb.setTitle(getString(R.string.input_password));
		adb.setMessage(getString(R.string.input_password_notice));
		adb.setView(view);
		adb.setPositiveButton(getString(R.string.comfirm_password),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
						if(passwordText.getText().length() < 4){
							Toast.makeText(mContext, getString(R.string.password_mustbe_fourbit), Toast.LENGTH_SHORT).show();
						}else{
                    		password = passwordText.getText().toString();
							new JoinedCalendarTask().execute();						
						}
                    }
       });
		adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
		adb.show();
		// Delayed so the keypad is opened after the dialog has appeared.
		mhander.sendEmptyMessageDelayed(SHOW_KEYPAD, 500);
	}
	/**
	 * Returns true, so any view it is set on consumes every touch after logging the action.
	 */
	private View.OnTouchListener mtouchlistener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.i(TAG, "toutouch listener---------->:"+event.getAction());
			return true;
		}
	};
	/**
	 * Index 0 takes a photo into a new timestamped file, index 1 picks from the gallery; both
	 * return under request code 1, and choosepicture tells onActivityResult which one ran.
	 */
	private DialogInterface.OnClickListener mPictureCaptureListener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mTempfilename =String.valueOf(System.currentTimeMillis())+ ".png";
			switch(which){

			case 0:
				choosepicture = false;
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = Uri.fromFile(new File(Constant.PitcturPath,mTempfilename));
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, 1);
				break;
			case 1:
				choosepicture  = true;
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
				break;
			}
		}
	};
	/**
	 * Stores the chosen index in sexChoose; every index other than 0 and 1 shows the female-only
	 * label.
	 */
	private DialogInterface.OnClickListener setSexLimitLayoutListener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			sexChoose = which;
			if(which == 0){
				mGender.setText(getString(R.string.not_limit));
			}else if(which == 1){
				mGender.setText(getString(R.string.only_for_male));
			}else{
				mGender.setText(getString(R.string.only_for_famale));
			}
		}
		
	};
	
	/**
	 * accessChoosse is reset to 0 for either item; choosing the password item opens the same
	 * dialog used for joining, whose confirm button stores the password and starts
	 * JoinedCalendarTask.
	 */
	private DialogInterface.OnClickListener setLimitLayoutListener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			accessChoosse = 0;
			if(which == 0){
				mAuthority.setText(getString(R.string.open_complete));
			}else{
				showInputPassowrdDialog();
			}
		}
		
	};
	/**
	 * The location picker walks three levels: areas in mAllArea, each with a province list, each
	 * province with a city list.
	 */
	private ArrayList<CityEntity> mCityList;
	private ArrayList<ProviceEntity> mProviceList;
	private ArrayList<AllAreaEntity> mAllArea;
	/**
	 * An area with provinces opens a province list whose index 0 is "all area", so each province
	 * sits one place later: picking index 3 means province 2. An area without provinces is chosen
	 * directly, and its id becomes cityId.
	 */
	DialogInterface.OnClickListener areadialog = new DialogInterface.OnClickListener (){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mProviceList = mAllArea.get(which).mList;
			if(mProviceList.size() > 0){
				String[] provicestring= new String[mProviceList.size()+1];
				provicestring[0]= getString(R.string.all_area);
				for(int i = 0;i<mProviceList.size();i++){
					provicestring[i+1]= mProviceList.get(i).name;
				}
				showItemsListDialog(getString(R.string.location),provicestring,provicedialog);
			}else{
				cityId = mAllArea.get(which).id;
				mCity.setText(mAllArea.get(which).name);
			}
			
		}
		
	};
	/**
	 * Index 0 chooses the whole province, read from the province fields stored on the first city;
	 * any other index is a city at which-1.
	 */
	DialogInterface.OnClickListener citydialog = new DialogInterface.OnClickListener (){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == 0){
				cityId = mCityList.get(0).proviceid; 
				mCity.setText(mCityList.get(0).province);
			}else{
				cityId = mCityList.get(which -1).id;
				Log.i(TAG, "cityId:"+cityId);
				mCity.setText(mCityList.get(which-1).name);
			}
		}
		
	};
	/**
	 * Index 0 chooses the whole area, read from the area fields stored on the first province;
	 * otherwise the province at which-1 either opens its city list or, if it has no cities, is
	 * chosen directly.
	 */
	DialogInterface.OnClickListener provicedialog = new DialogInterface.OnClickListener (){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == 0){
				cityId = mProviceList.get(0).areaid; 
				mCity.setText(mProviceList.get(0).area);
			}else{
				mCityList = mProviceList.get(which -1).mCityList;
				if(mCityList.size() > 0){
					String[] citystring= new String[mCityList.size()+1];
					citystring[0]= getString(R.string.all_area);
					for(int i = 0;i<mCityList.size();i++){
						citystring[i+1]= mCityList.get(i).name;
					}
					showItemsListDialog(getString(R.string.location),citystring,citydialog);
				}else{
					cityId = mProviceList.get(which -1).id;
					mCity.setText(mProviceList.get(which-1).name);
				}
			}
		}
		
	};
	/**
	 * Loads the area, province and city tree with a GET to district/all and, on success, stores it
	 * in mAllArea.
	 */
	class getCityListJsonData extends AsyncTask<String, String, Integer>{
		String url = Constant.URL_PREFIX +"district/all";
		String message = "";
		HashMap<String, String> citymap = new HashMap<String, String>();
		CityJsonData mCityJsonData = new CityJsonData();
		ArrayList<DefaultJSONData> cityJsonlist = new ArrayList<DefaultJSONData>();
		String cityjsonType = "get";
		@Override
		protected Integer doInBackground(String... param) {
			// The code treats 1 as success and then reads the parsed object from the list's first
			// slot; 111 means the server answered with result 0, 112 means it answered with
			// another result and a message, and 113 means the request failed and carries a prompt
			// text.
			int result = LaifuConnective.getServiceHttpData(mContext, url, citymap, mCityJsonData, cityJsonlist, false,true, cityjsonType);
			if (result == 1) {
				mCityJsonData = (CityJsonData) cityJsonlist.get(0);
				if (mCityJsonData.result == 0) {
					return 111;
				}else{
					message = mCityJsonData.message;
					return 112;
				}
			}else{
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
			switch (flag) {
			case 111:
				mAllArea = mCityJsonData.mAllArea;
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
	
	/**
	 * Shows a plain list dialog; a tap passes the item's index to the given listener.
	 */
	private void showItemsListDialog(String title,CharSequence[] items,DialogInterface.OnClickListener itemclick){
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(title);
		adb.setItems(items, itemclick);
		adb.show();		
	}
	/**
	 * Fetches the calendar preview with a GET to calendar/preview for Id and, on success,
	 * refreshes the whole page from it.
	 */
	class getCalendarPreviewTask extends AsyncTask<String, String, Integer> {
		String message = "";
		private String Url = Constant.URL_PREFIX + "calendar/preview";
		private HashMap<String, String> map ;

		private CalendarPreviewJsonData mPreviewJsonData = new CalendarPreviewJsonData();
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		private boolean isUseCash = false , isuseSDcash = false;

		@Override
		protected Integer doInBackground(String... param) {
			int result = LaifuConnective.getServiceHttpData(mContext, Url, map, mPreviewJsonData, list, isUseCash, isuseSDcash,"get");
			// On failure the request is retried once with the SD cache flag turned on.
			if(result != 1){
				result = LaifuConnective.getServiceHttpData(mContext, Url, map, mPreviewJsonData, list, isUseCash, true,"get");
			}
			if (result == 1) {
				mPreviewJsonData = (CalendarPreviewJsonData) list.get(0);
				if (mPreviewJsonData.result == 0) {
					return 111;
				}else{
					message = mPreviewJsonData.message;
					return 112;
				}
			}else{
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			// The parameters are built on the main thread before the background work starts; the
			// token is the second element of the stored token array and is left out when no tokens
			// are stored.
			map = new HashMap<String, String>();
			String[] tokens = AccessTokenKeeper.getLaifuToken(mContext);
			if (tokens != null) {
				map.put("token", tokens[1]);
			}
			map.put("id", Id);
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch (flag) {
			case 111:
				// Only a successful load replaces mTimeTable; a failure keeps the earlier value,
				// which is null before the first success, and the cover, QR code and creator
				// clicks check for that.
				mTimeTable = this.mPreviewJsonData.mPreviewData;
				InitUserInfomation();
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
	/**
	 * Posts the calendar to Url with map, either as an image upload that carries the cropped cover
	 * under the field "cover" or as a plain post.
	 */
	class PushTimeTableToServerTask extends AsyncTask<String, String, Integer>{
		String message = "";
		PostNormalJsonData mJsonData = null;
		ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		@Override
		protected Integer doInBackground(String... params) {
			if(picIsChoose){
				Bitmap cover = ImageTools.getPhotoFromSDCard(Constant.PitcturPath,mResultFiles);
				Log.i(TAG, "width--"+cover.getWidth()+"hight--"+cover.getHeight());
				String result = LaifuConnective.requestImageRecognitionApi(map,Url,mContext,"cover",cover);
				try {
					JSONObject json = new JSONObject(result);
					Log.i("aa", "tupian ---"+json.toString());
					mJsonData.parse(json);
				} catch (JSONException e) {
					e.printStackTrace();
					mJsonData.result = LaifuConnective.PARSE_ERROR;
					mJsonData.message = LaifuConnective.getPromptMsg(LaifuConnective.PARSE_ERROR);
				}
				// An answer that is no JSON counts as a failure with its prompt text.
				if(mJsonData.result == 0)
					return 111;
				else{
					message = mJsonData.message;
					return 112;
				}
			}
			else{
				int result = LaifuConnective.getServiceHttpData(mContext, Url, map, mJsonData, list, false, false,"post");
				if (result == 1) {
					mJsonData = (PostNormalJsonData) list.get(0);
					Log.i(TAG, "mJsonData.result:"+mJsonData.result);
					if (mJsonData.result == 0) {
						return 111;
					}else{
						message = mJsonData.message;
						return 112;
					}
				}else{
					message = LaifuConnective.getPromptMsg(result);
					return 113;
				}
			}
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			list = new ArrayList<DefaultJSONData>();
			// A fresh result object is needed here because the upload path parses directly into
			// mJsonData.
			mJsonData = new PostNormalJsonData();
		}
		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch (flag) {
			case 111:
				// On success any map overlay is cleared, a toast is shown and the screen closes.
				if(ItemOverLay != null) ItemOverLay.removeAll();
				Toast.makeText(mContext, getString(R.string.submit_success), Toast.LENGTH_SHORT).show();
				finish();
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
	/**
	 * Posts to calendar/follow with the token, Id and password; on success it opens the calendar's
	 * detail screen with the same id.
	 */
	class JoinedCalendarTask extends AsyncTask<String, String, Integer>{
		String message = "";
		String followurl = Constant.URL_PREFIX +"calendar/follow";
		HashMap<String, String> followmap;
		SimpleJsonData followJsonData;
		ArrayList<DefaultJSONData> followJsonlist;
		@Override
		protected Integer doInBackground(String... params) {
			int result = LaifuConnective.getServiceHttpData(mContext, followurl, followmap, followJsonData, followJsonlist, false,false, "post");
			if (result == 1) {
				followJsonData = (SimpleJsonData) followJsonlist.get(0);
				if (followJsonData.result == 0) {
					return 111;
				}else{
					message = followJsonData.message;
					return 112;
				}
			}else{
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			followmap = new HashMap<String, String>();
			String[] tokens = AccessTokenKeeper.getLaifuToken(mContext);
			if (tokens != null) {
				followmap.put("token", tokens[1]);
			}
			followmap.put("id", Id);
			followmap.put("password",password);
			followJsonData = new SimpleJsonData();
			followJsonlist = new ArrayList<DefaultJSONData>();
		}
		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch (flag) {
			case 111:
				// finish does not stop this method, so the toast and the detail screen still start
				// after it.
				finish();
				toast(getString(R.string.join_success));
				Intent intent = new Intent(mContext, TimeTableDetailActivity.class);
				intent.putExtra("id", Id);
				startActivity(intent);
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
	@Override
	protected void onResume() {
		super.onResume();
		// The calendar is reloaded each time the screen returns to the foreground;
		// onActivityResult runs before onResume, so returning from the edit screen starts a
		// preview from each.
		new getCalendarPreviewTask().execute();	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public int setModelId() {
		// Returns the layout id the base activity asks for as the model; setLayoutId below
		// supplies this screen's own layout.
		return R.layout.fifth;
	}

	@Override
	public int setLayoutId() {
		return R.layout.about_us;
	}

}
