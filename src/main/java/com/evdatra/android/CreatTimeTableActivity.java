/*
 * Creates a new listing, or edits one passed in through the intent, then submits it to the server
 * with an optional cropped cover image. initPages wires the views, fills the form from a
 * TimeTableAttribute when the intent carries one, and starts two background loads, for categories
 * and for the area tree, that later dialogs depend on. User choices land in shared fields such as
 * Latitude/Longitude, cityId, sexChoose, accessChoosse, mCategorySelected, picIsChoose and
 * mResultFiles. The right title button checks them in isInputComplete, builds the shared map and
 * Url fields, and runs PushTimeTableToServerTask, which opens the detail screen on success.
 * Picture capture, cropping, map picking and summary editing return through onActivityResult by
 * request code, and QQ or Sina binding runs through login callbacks and BoundJsonDataTask.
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
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.evdatra.android.database.DBManager;
import com.evdatra.android.entity.AllAreaEntity;
import com.evdatra.android.entity.CityEntity;
import com.evdatra.android.entity.ProviceEntity;
import com.evdatra.android.entity.TimeTableAttribute;
import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.BoundjsonData;
import com.evdatra.android.parser.CityJsonData;
import com.evdatra.android.parser.CreateCalendarJsonData;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.GetCategoryJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.evdatra.android.tool.Tools;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.wxapi.ShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建趴客
 * */
public class CreatTimeTableActivity extends LiveBaseActivity{
	private String TAG = "CreatTimeTableActivity";
	/**
	 * Set to this in initPages; the background tasks and login callbacks use it for toasts and
	 * network calls.
	 */
	private Context mContext;
	/**
	 * Local draft store; SaveContentToSql updates through it when the entry came from a draft and
	 * adds a row otherwise.
	 */
	private DBManager mDbsql;
	
	/**
	 * Shown until a location is picked; showBaiduMap hides it and the remove action in
	 * AlertListener brings it back.
	 */
	private RelativeLayout mMarkArea; // 选取坐标
	/**
	 * Hidden at start and shown only for private access, either from the loaded entry or from
	 * setLimitLayoutListener.
	 */
	private RelativeLayout mPasswordLayout;
	private LinearLayout mPasswordLine;
	
	/**
	 * Visible for public access and hidden for private, toggled together with the password row.
	 */
	private LinearLayout mMore_view;
	private RelativeLayout mSetLimit; //设置权限
	private TextView mSetLimitText;
	private TextView mPassword;
	private ImageView mAddImg; //添加背景图
	/**
	 * Placeholder drawn over the cover image; it is hidden as soon as any cover is shown.
	 */
	private ImageView add_imageview; //添加背景图
	private RelativeLayout mSexLimit; //性别限制
	private TextView mSexLimitText;
	private RelativeLayout mCategoryLayout; //分类选择
	private LinearLayout mMapLayout;
	private TextView place;
	private TextView address;
	private TextView mCategory;
	private TextView mSummary;
	RelativeLayout mSummaryEditlayout;
	private EditText mTableName; //趴客名
	private ImageView mMapView; //位置地图
	private RelativeLayout mCoverLayout; //封面地区
	private TextView mCoverAreaText;
	
	private TextView mTitle;
	private TextView mLeft;
	private TextView mRight;
	private MapController mMapController;
	/**
	 * Cleared with removeAll before leaving, on back press and after a successful submit, only
	 * when it is non-null.
	 */
	public ItemizedOverlay ItemOverLay;
	public UserInfoEntity mBoundUserInfo;
	/**
	 * Labels for the map-thumbnail menu; AlertListener acts on position 0 (edit) and position 1
	 * (remove), and position 2 (cancel) does nothing.
	 */
	String[] item;
	/**
	 * Name of the raw photo, rebuilt from the current milliseconds plus .png on every picture
	 * choice; the camera writes to this file and the crop reads from it.
	 */
	private String mTempfilename;
	/**
	 * Crop output file under Constant.PitcturPath and the file that PushTimeTableToServerTask
	 * uploads; editing an entry with a local cover points it at that cover instead.
	 */
	private String mResultFiles = "calendar_cover.png";
	private String addressName;
	private String placeName;
	private Uri uri;
	/**
	 * True for a gallery pick and false for the camera; onActivityResult uses it to decide where
	 * the picked image's Uri comes from.
	 */
	private boolean choosepicture;
	/**
	 * Set once a cover is shown from a local file or from a finished crop; validation, draft
	 * saving and the upload path all branch on it.
	 */
	private boolean picIsChoose = false;
	private ImageView sinacheckbox,qqcheckbox;
	private ImageView qqimg,sinaimg;
	
	/**
	 * Coordinates kept as ints, as the map picker returns them; 0 in either one means no location,
	 * which hides the map and leaves lat/lng out of the request.
	 */
	private int Latitude = 0;
	private int Longitude = 0;
	/**
	 * Index into sexArray: 0 no limit, 1 male, 2 female, in the same order as the sex-limit dialog
	 * items.
	 */
	private int sexChoose = 0; //性别选择
	private String categoryChoose = "-1"; //分类选择
	private String[] sexArray = {"none","male","female"};
	/**
	 * 0 for public access and 1 for private; taken from the access dialog's item index, or set to
	 * 1 for a loaded private entry.
	 */
	private int accessChoosse = 0;
	private TimeTableAttribute mTimeTable = new TimeTableAttribute();
	/**
	 * Set whenever the intent carries extras; together with fromDraft it decides between update
	 * and add when a draft is saved.
	 */
	private boolean IsUpdate = false;
	private boolean fromDraft = false;
	boolean isUseCash = false;
	boolean isuseSDcash = false;
	String jsonType="post";
	private ArrayList<CityEntity> mCityList;
	private ArrayList<ProviceEntity> mProviceList;
	private ArrayList<AllAreaEntity> mAllArea;
	private ArrayList<GetCategoryJsonData.Category> mCategoryList;
	String type ="";
	/**
	 * Area id sent as the city parameter; it comes from the loaded entry, the mainland default or
	 * the area dialogs.
	 */
	private String cityId = "";
	/**
	 * Server id of the entry, -1 while it has not been created; it picks the create or update
	 * endpoint and lets existing entries skip the completeness checks.
	 */
	private int serverId = -1;
	/**
	 * Used both as the Handler message that toggles the soft keyboard and as the request code for
	 * the map picker.
	 */
	private final int SHOW_INPUT_METHOD = 111;
	/**
	 * Created on the UI thread, so handleMessage runs there as well.
	 */
	private Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_INPUT_METHOD:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state; showInputPasswordDialog sends this
				// message with a 200 ms delay so that it acts after the dialog is up.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Holds up to two chosen categories, each with id and name; submit sends their ids joined by a
	 * comma, and the multi-choice dialog restores its checks from the names.
	 */
	ArrayList<TimeTableAttribute.Category> mCategorySelected= new ArrayList<TimeTableAttribute.Category>();
/**
 * Sets up the title bar with back on the left and finish (submit) on the right; both clicks are
 * routed to onClickListener.
 */
void initTitle(){
        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setBackgroundDrawable(null);
        mTitle.setText(getString(R.string.creat_time_table));

        mLeft = (TextView)findViewById(R.id.left);
        mLeft.setText(R.string.go_back);
        mLeft.setOnClickListener(this);

        mRight = (TextView)findViewById(R.id.right);
        mRight.setText(R.string.finish);
        mRight.setOnClickListener(this);
        mRight.setVisibility(View.VISIBLE);
        
    }
/**
 * Searches the area tree top-down (area, then its provinces in mList, then their cities) for the
 * first name equal to area and returns its id, or an empty string when nothing matches. Only a
 * city-level match also stores the id in cityId. It needs mAllArea from getCityListJsonData.
 * Example: a name that is the third city of the first province of the second area returns at i=1,
 * j=0, k=2.
 */
private String getCityIdFromList(String area)
{
	for(int i=0;i<mAllArea.size();i++)
	{
		if(mAllArea.get(i).name.equals(area))
		{
			return mAllArea.get(i).id;
		}
		else
		{
			for(int j=0;j<mAllArea.get(i).mList.size();j++)
			{
				if(mAllArea.get(i).mList.get(j).name.equals(area))
				{
					return mAllArea.get(i).mList.get(j).id;
				}
				else
				{
					for (int k = 0; k < mAllArea.get(i).mList.get(j).mCityList.size(); k++) {
						if(mAllArea.get(i).mList.get(j).mCityList.get(k).name.equals(area))
						{
							cityId = mAllArea.get(i).mList.get(j).mCityList.get(k).id;
							return mAllArea.get(i).mList.get(j).mCityList.get(k).id;
						}
					}
				}
			} 
		}
	}
	return "";
}
	@Override
	public void initPages() {
		mContext=this;
		initTitle();
		item = new String[] {getString(R.string.edit_map), getString(R.string.remove_map), getString(R.string.cancel) };
		mDbsql = MyApplication.mDBmgr;
		// Starts from an empty category selection; a loaded entry replaces the list further down.
		mCategorySelected.clear();
		
		mMarkArea = (RelativeLayout) findViewById(R.id.mark_area_layout);
		mMarkArea.setOnClickListener(this);
		
		mPasswordLayout = (RelativeLayout) findViewById(R.id.password_layout);
		mPasswordLayout.setVisibility(View.GONE);
		mPasswordLayout.setOnClickListener(this);
		
		mPasswordLine = (LinearLayout) findViewById(R.id.password_line);
		mPasswordLine.setVisibility(View.GONE);
		mMore_view=(LinearLayout) this.findViewById(R.id.more_view);
		
		mSetLimit = (RelativeLayout) findViewById(R.id.set_limit_layout);
		mSetLimit.setOnClickListener(this);
		
		mSetLimitText = (TextView) findViewById(R.id.set_limit_text);
		mPassword = (TextView) findViewById(R.id.password);
		
		mAddImg = (ImageView) findViewById(R.id.add_img);
		// Makes the cover view full width and as tall as the screen is wide, a square that matches
		// the 640x640 crop.
		mAddImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, outMetrics.widthPixels));
		mAddImg.setOnClickListener(this);
		add_imageview=(ImageView) this.findViewById(R.id.add_imageview);
		
		mSexLimit = (RelativeLayout) findViewById(R.id.limit_sex_layout);
		mSexLimit.setOnClickListener(this);
		mSexLimitText = (TextView) findViewById(R.id.limit_sex_text);
		
		mCategoryLayout = (RelativeLayout) findViewById(R.id.fl_layout);
		mCategoryLayout.setOnClickListener(this);
		
		mCoverLayout = (RelativeLayout) findViewById(R.id.cover_area_layout);
		mCoverLayout.setOnClickListener(this);
		mCoverAreaText = (TextView) findViewById(R.id.cover_area_text);
		
		mMapLayout = (LinearLayout) findViewById(R.id.map_layout);
		place = (TextView) findViewById(R.id.place);
	    address = (TextView) findViewById(R.id.address_name);
	    
	    // The listener receives QQ login results; a completed login leads to BoundQQInServer.
	    mTencentLoginAndShare=new TencentLoginAndShare(this, new BaseUiListener()); 
	    
		mTableName = (EditText) findViewById(R.id.table_name);
		mCategory = (TextView) findViewById(R.id.category_text);
		mSummary = (TextView) findViewById(R.id.summary_text);
		mSummary.setOnClickListener(this);
		mSummaryEditlayout = (RelativeLayout)this.findViewById(R.id.summary_edit_layout);
		mSummaryEditlayout.setOnClickListener(this);
		
		
		mMapView = (ImageView) findViewById(R.id.map_img);
		mMapView.setOnClickListener(this);
		
		//接收趴客数据
		if (getIntent().getExtras()!=null)
		{
			// Any extras at all mean editing: the entry arrives as the serializable timeTable
			// extra, and the fromDraft extra marks a local draft.
			IsUpdate=true;
			if (getIntent().getBooleanExtra("fromDraft",false)) {
				fromDraft=true;
			}
			mTimeTable = (TimeTableAttribute) getIntent().getSerializableExtra("timeTable");
			setTextView(mTableName,mTimeTable.name);
			setTextView(mSummary,mTimeTable.summary);
			// The label shows at most two categories, joined by a comma; any other size leaves it
			// unchanged.
			if (mTimeTable.mCategory.size()==1) {
				setTextView(mCategory,mTimeTable.mCategory.get(0).name);
			}else if(mTimeTable.mCategory.size()==2){
				setTextView(mCategory,mTimeTable.mCategory.get(0).name+","+mTimeTable.mCategory.get(1).name);
			}
			setTextView(mCoverAreaText,mTimeTable.coverarea);
			// After this assignment both names refer to the same list, so later selection changes
			// also change mTimeTable.mCategory.
			mCategorySelected=mTimeTable.mCategory;
			mTitle.setText(getString(R.string.edit_calendar));
			// cityid is an int on the entry and is turned into a string here for the request map.
			cityId=""+mTimeTable.cityid;
			// A serverid other than -1 switches submit to the update endpoint and skips the
			// completeness checks.
			serverId = mTimeTable.serverid;
			placeName = mTimeTable.placename;
			addressName= mTimeTable.addressname;
			
			// An empty value, null or the literal "null" keeps the default label and sexChoose 0;
			// a value other than female or male shows "not limit" without changing sexChoose.
			if (mTimeTable.sexauthor!=null && !mTimeTable.sexauthor.equals("") &&!mTimeTable.sexauthor.equals("null")) {
				if (mTimeTable.sexauthor.equals("female")) {
					mSexLimitText.setText(getString(R.string.only_for_famale));
					sexChoose = 2;
				}else if (mTimeTable.sexauthor.equals("male")) {
					mSexLimitText.setText(getString(R.string.only_for_male));
					sexChoose = 1;
				}else{
					mSexLimitText.setText(getString(R.string.not_limit));
				}
			}
			// latitude and longitude are stored as strings; Integer.valueOf turns them back into
			// the int form the map code uses, and nonzero values make onResume show the map.
			Latitude  =  Integer.valueOf(mTimeTable.latitude); //地图纬度
			Longitude  =  Integer.valueOf(mTimeTable.longitude);//地图经度
			placeName = mTimeTable.placename;
			addressName = mTimeTable.addressname;
			// A local cover file is loaded from Constant.PitcturPath and counts as chosen, so the
			// update resends it unless a new crop replaces it.
			if (mTimeTable.coverpath != null && !mTimeTable.coverpath.equals("")) {
				Bitmap cover = ImageTools.getPhotoFromSDCard(Constant.PitcturPath, mTimeTable.coverpath);
				mAddImg.setImageBitmap(cover);
				add_imageview.setVisibility(View.GONE);
				picIsChoose = true;
				// The entry's cover is the one uploaded, until a new crop replaces it.
				mResultFiles = mTimeTable.coverpath;
			}
			// A server cover URL is displayed in the view but does not set picIsChoose, so without
			// a local file the update is sent without a cover part.
			if (mTimeTable.coverurl != null&& !mTimeTable.coverurl.equals("")&&!mTimeTable.coverurl.equals("null")) {
				imageLoader.displayImage(mTimeTable.coverurl, mAddImg);
				add_imageview.setVisibility(View.GONE);
			}
			if (mTimeTable.authority!=null&&!mTimeTable.authority.equals("")) {
				// Only "private" and everything else are told apart; private shows the stored
				// password, sets accessChoosse to 1 and hides the more view.
				mSetLimitText.setText(mTimeTable.authority.equals("private")  ? getString(R.string.have_password) : getString(R.string.open_complete));
				if (mTimeTable.authority.equals("private")) {
					mPasswordLayout.setVisibility(View.VISIBLE);
					mPassword.setText(mTimeTable.password);
					accessChoosse=1;
					mMore_view.setVisibility(View.GONE);

				}else{
					mMore_view.setVisibility(View.VISIBLE);
				}
			}
		}
		qqcheckbox = (ImageView) this.findViewById(R.id.qq_checkbox);
		qqcheckbox.setOnClickListener(this);
		sinacheckbox = (ImageView) this.findViewById(R.id.sina_checkbox);
		sinacheckbox.setOnClickListener(this);
		qqimg = (ImageView) this.findViewById(R.id.tx_img);
		sinaimg=(ImageView) this.findViewById(R.id.sina_img);
		bindlayout=(LinearLayout) this.findViewById(R.id.bind_layout);
		// Both branches hide the binding row; only a new entry also loads the bind icons and share
		// flags.
		if(!IsUpdate){

			bindlayout.setVisibility(View.GONE);
			InitBoundImage();
		}
		else
		{
			bindlayout.setVisibility(View.GONE);
		}
		// The two loads run side by side; the category and area dialogs do nothing until their
		// lists have arrived.
		new getAllCatgoryTask().execute();
		new getCityListJsonData().execute();
		
	}
	private LinearLayout bindlayout;
	/**
	 * Shows each platform's bind state from the qq_binds and sina_binds preferences, then reads
	 * the share flags and draws the checkboxes. BoundJsonDataTask calls it again after a
	 * successful bind so the screen reflects the new state.
	 */
	private void InitBoundImage(){
		
		share_qq_icon=mPre.getBoolean("qq_binds", false);
		share_sina_icon=mPre.getBoolean("sina_binds", false);
		if(share_qq_icon){
			qqimg.setBackgroundResource(R.drawable.tx_on1_btn);
		}
		else{
			qqimg.setBackgroundResource(R.drawable.tx_off1_btn);
		}
		if(share_sina_icon)
			sinaimg.setBackgroundResource(R.drawable.sina_on_setting_btn);
		else {
			sinaimg.setBackgroundResource(R.drawable.sina_off_setting_btn);
		}
		// With no stored flag, a bound platform starts checked and an unbound one starts
		// unchecked.
		share_qq_flag=mPre.getBoolean("share_qq_flag", share_qq_icon);
		share_sina_flag=mPre.getBoolean("share_sina_flag", share_sina_icon);

		
		if(share_qq_flag)
			qqcheckbox.setBackgroundResource(R.drawable.ic_checkbox_checked1);
		else
			qqcheckbox.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
	
		if(share_sina_flag)
			sinacheckbox.setBackgroundResource(R.drawable.ic_checkbox_checked1);
		else
			sinacheckbox.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
		
	}
	/** 
	*启动系统图片编辑功能 
	* 
	* @param uri 
	* @param filename 
	* @param width 
	* @param height 
	* @param RequestCode 
	*/ 
	private void startPhotoZoom(Uri uri,String filename,int width,int height,int RequestCode){
		// A null Uri returns without starting anything; otherwise the crop result is written to
		// filename under Constant.PitcturPath and comes back with RequestCode.
		if (null==uri) { return; } 
			Log.i(TAG, "startPhotoZoom------------>");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*"); 
			intent.putExtra("crop", "true"); 
			//set the aspect ratio of the crop window
			intent.putExtra("aspectX", width); 
			intent.putExtra("aspectY", height);
			Log.i(TAG, "PitcturPath:"+Constant.PitcturPath);
			// The crop screen writes its output to this file, which is why onActivityResult for
			// code 5 reads mResultFiles from disk rather than from data.
			intent.putExtra("output", Uri.fromFile(new File(Constant.PitcturPath,filename)));  
			startActivityForResult(intent, RequestCode);
		 
	}
	/**
	 * Fills the place and address texts, swaps the pick-location row for the map row, and loads a
	 * 320x100 static map image for the current coordinates; onResume calls it whenever both
	 * coordinates are nonzero.
	 */
	void showBaiduMap()
	{
		Log.i(TAG, "showBaiduMap -------->");
			setTextView(place,placeName);
			setTextView(address,addressName);
		
		mMapLayout.setVisibility(View.VISIBLE);
		mMarkArea.setVisibility(View.GONE);
		imageLoader.displayImage(Tools.getStaticMapImageUrl(Latitude,
				Longitude, 320, 100), mMapView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The crop aspect is 640:640, that is square, passed on as aspectX and aspectY.
		int width = 640;
		int height = 640;
		Log.i(TAG, "choosepicture:"+choosepicture);
		// Code 1 comes from mPictureCaptureListener for both sources: a gallery pick returns the
		// image Uri in data, while the camera wrote into mTempfilename, so nothing happens when
		// that file does not exist.
		if (requestCode == 1) {// choose picture
			if(choosepicture){
				if (data == null) {
					Log.i(TAG, "data == null");
					return;
				}
				uri = data.getData();
				Log.i(TAG, "onActivityResult uri:"+uri);
			}
			else {
				File f = new File(Constant.PitcturPath,mTempfilename);
				if (!f.exists()) {
					return ;
				} 
				uri = Uri.fromFile(new File(Constant.PitcturPath,mTempfilename));
				
			}
			Log.i(TAG, "width:"+width+",height:"+height+"uri:"+uri);
			// Either way the image goes on to the crop screen, whose result returns with code 5.
			startPhotoZoom(uri,mResultFiles,width,height,5);

		}else if (requestCode == 5) {// back from image edit activity
			// When data is present, the cropped file is read back from disk, shown as the cover,
			// and a picture counts as chosen.
			if (data != null) {
				Bitmap cover;
					cover = ImageTools.getPhotoFromSDCard(Constant.PitcturPath, mResultFiles);
				mAddImg.setImageBitmap(cover);
				add_imageview.setVisibility(View.GONE);
				picIsChoose = true;
			}
		} else if (requestCode == SHOW_INPUT_METHOD) {
			// 保存定位数据
			if(data!=null){			
				// The map picker returns coordinates and names; missing extras give 0, which
				// onResume treats as no location.
				Latitude = data.getIntExtra("Latitude", 0);
				Longitude = data.getIntExtra("Longitude", 0);
				placeName =data.getStringExtra("placeName");
				addressName =data.getStringExtra("addressName");
				Log.i(TAG, "Latitude:"+Latitude);
				Log.i(TAG, "Longitude:"+Longitude);
				Log.i(TAG, "locationName:"+placeName);
			}
		}else if(requestCode==112){
			
			if(data!=null){
				String text=data.getStringExtra("summary");
				mSummary.setText(text);
				
			}
		}
		
		// Login results are passed on by their own codes: 32973 goes to the Sina SSO handler when
		// one exists, and 5657 goes to the Tencent helper.
		if (32973 == requestCode)
        {
			if (ShareUtil.mSsoHandler != null) {
				ShareUtil.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		else if(5657 == requestCode)
		{
			mTencentLoginAndShare.onActivityResult(requestCode, resultCode,data);
		}
	}
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume --------->");
		// Redraws the map after returning from the picker, because the coordinates set in
		// onActivityResult only become visible here.
		if (Latitude!=0 && Longitude!=0) {
			showBaiduMap();
		}
		// An empty summary shows the tap-to-edit row instead of the text view.
		if (mSummary.getText().length()==0) {
			mSummaryEditlayout.setVisibility(View.VISIBLE);
			mSummary.setVisibility(View.GONE);
		}else{

			mSummaryEditlayout.setVisibility(View.GONE);
			mSummary.setVisibility(View.VISIBLE);
		}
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
	 * Copies the form into mTimeTable and stores it in the local database. Access and sex are read
	 * back from the label texts, not from accessChoosse or sexChoose, so the labels must match the
	 * string resources exactly.
	 */
	private void SaveContentToSql() {
		mTimeTable.name = mTableName.getText().toString(); //趴客名	
		// The cover path is replaced only when a picture was chosen.
		if(picIsChoose)
			mTimeTable.coverpath = mTempfilename;		//背景图路径
		mTimeTable.authority = mSetLimitText.getText().toString().equals(getString(R.string.have_password)) ? "private" : "public"; //权限
		if (mSexLimitText.getText().toString().equals(getString(R.string.only_for_famale))) { //性别
			mTimeTable.sexauthor = "female";
		}else if(mSexLimitText.getText().toString().equals(getString(R.string.only_for_male))){
			mTimeTable.sexauthor = "male";
		}else{
			mTimeTable.sexauthor = "none";
		}
		if (mTimeTable.authority.equals("private")) {
			mTimeTable.password = mPassword.getText().toString();  //趴客密码
		}
		// The whole label text goes into the first category's name, for example "A,B" when two
		// categories are chosen.
		mTimeTable.mCategory.get(0).name = mCategory.getText().toString();  //趴客分类
		mTimeTable.summary = mSummary.getText().toString();	//趴客摘要

		// The creation time is the current epoch milliseconds, stored as a string.
		mTimeTable.createtime = System.currentTimeMillis() + "";  //趴客创建时间
		mTimeTable.mUserInfo.nick = (String) GlobaleData.getCurrentAccountMsg(CreatTimeTableActivity.this).get("nick"); //手机用户昵称
		mTimeTable.latitude = Latitude+"";  //地图纬度
		mTimeTable.longitude = Longitude+"";   //地图经度
		mTimeTable.placename =placeName ; //地址名
		mTimeTable.addressname = addressName; //地址描述
		mTimeTable.serverid = serverId;
		mTimeTable.coverarea = mCoverAreaText.getText().toString();
		// cityId must hold digits here, because Integer.valueOf throws on any other text.
		mTimeTable.cityid = Integer.valueOf(cityId);
		// Only an entry opened from a draft is updated in place; a new entry or a server entry is
		// added as a new row.
		if (IsUpdate&&fromDraft) {
			mDbsql.update(mTimeTable);
		}else{
			mDbsql.add(mTimeTable);
		}
	}
	/**
	 * Existing server entries (serverId not -1) always pass. New public entries need a name, a
	 * picture and a category, while new private entries need a name and a picture. Each failure
	 * shows one toast naming what is missing; for example, a public entry with a name but with no
	 * picture and no category gets the combined category-and-picture message.
	 */
	private boolean isInputComplete() {
		boolean valid = true;
		if (serverId==-1) {
			if (accessChoosse == 0) {
				if (mTableName.getText().toString().equals("")) {
					toast(getString(R.string.please_input_calendar_name));
					valid = false;
				} else {
					if (!picIsChoose) {
						if (mCategorySelected.size() == 0) {
							toast(getString(R.string.please_choose_category_and_pic));
							valid = false;
						} else {
							toast(getString(R.string.please_choose_picture));
							valid = false;
						}
					} else if (mCategorySelected.size() == 0) {
						toast(getString(R.string.please_choose_category));
						valid = false;
					}
				}
			} else {

				// With both a name and a picture, valid stays true; the empty branch only serves
				// to skip the checks below.
				if (picIsChoose && mTableName.getText().toString().length() > 0) {
				}
				else if (mTableName.getText().toString().equals("")) {
					toast(getString(R.string.please_input_calendar_name));
					valid = false;
				} else {
					if(!picIsChoose){
						toast(getString(R.string.please_choose_picture));
						valid = false;
					}
				}

			}
			
		}
		
		return valid;
	}
	@Override
	public void onBackPressed() {
			if (ItemOverLay!=null) {
				ItemOverLay.removeAll();
			}
			finish();
	}
	/**
	 * OK saves the form as a draft and closes the screen; cancel closes it without saving.
	 */
	private void showSaveAlertDialog() {
		alertCustomeDialog(this,getString(R.string.save_in_draft),getString(R.string.save_in_draft_notice), getString(R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SaveContentToSql();
						Toast.makeText(CreatTimeTableActivity.this, getString(R.string.already_save_in_draft), Toast.LENGTH_SHORT).show();
						finish();
					}
				},getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}
	/**
	 * 输入密码的alertDialog 
	 * */
	private void showInputPasswordDialog() {
		// Queues the keyboard toggle 200 ms ahead so that it runs after the dialog below is shown.
		mhandler.sendEmptyMessageDelayed(SHOW_INPUT_METHOD, 200);
		AlertDialog.Builder adb = new AlertDialog.Builder(CreatTimeTableActivity.this);
		View view = LayoutInflater.from(CreatTimeTableActivity.this).inflate(R.layout.edittext_view, null);
		final EditText passwordText = (EditText) view.findViewById(R.id.edit_text);
		passwordText.setInputType(InputType.TYPE_CLASS_NUMBER);  //只能输入数字
		InputFilter[] filters = {new InputFilter.LengthFilter(4)};	//最多输入4个字符
		passwordText.setFilters(filters);
		adb.setTitle(getString(R.string.please_input_4password));
		adb.setMessage(getString(R.string.input_password_description));
		adb.setView(view);
		// Only the confirm button copies the digits into mPassword; setCancelable(false) keeps
		// back presses and outside touches from dismissing the dialog.
		adb.setPositiveButton(getString(R.string.comfirm_password),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPassword.setText(passwordText.getText().toString());
			}
		});
		adb.setCancelable(false);
		adb.show();
	}

	@Override
	protected void onClickListener(int viewId) {
		switch (viewId) {
		case R.id.left:
			finish();
			break;
		case R.id.right:	//提交按钮
			// The checks run in order (validation, then network, then the login token), and each
			// failure stops the submit with its own message.
			if (isInputComplete()) {
				 //没网
				if(!DefaultTools.isAccessNetwork(mContext)){
					DefaultTools.netErrorToBack(mContext);
					return;
				}
				
				//修改日历
				if(serverId!=-1){
					 Url = Constant.URL_PREFIX+"calendar/update";
				}
				//创建日历
				else{
					Url = Constant.URL_PREFIX+"calendar/create";  //新建趴客接口
				}
				// tokens[1] is the value sent as token; a null result leads only to a toast.
				String[] tokens=AccessTokenKeeper.getLaifuToken(this);
				// The request map and Url are activity fields that PushTimeTableToServerTask
				// reads, so they are rebuilt on every submit.
				map=new HashMap<String, String>();
				if(tokens!=null){
					map.clear();
					map.put("token", tokens[1]);
					map.put("name", mTableName.getText().toString()); //趴客名称:
					map.put("access", accessChoosse == 0 ? "public" : "private");
					map.put("password", mPassword.getText().toString());
					// hasPassword is set only by the access dialog; when it is true the request
					// carries just token, name, access, password and, for an existing entry, id.
					if(hasPassword){
						if(serverId!=-1){
							map.put("id", serverId+"");
						}
					}else{
						// Sends one or two category ids, comma-joined, for example "3,7"; an empty
						// selection sends no category.
						if (mCategorySelected.size()==1) {
							map.put("category", mCategorySelected.get(0).id); //选中的类型
						}else if (mCategorySelected.size()==2) {
							map.put("category", mCategorySelected.get(0).id+","+mCategorySelected.get(1).id); //选中的类型
						}
						map.put("city", cityId); //城市编号
						// Coordinates and place names are sent only when a location was picked.
						if (Latitude != 0 && Longitude != 0) {
							map.put("lat", Latitude + ""); //趴客坐标
							map.put("lng", Longitude + "");
							map.put("address", addressName); //趴客地址
							map.put("place", placeName);			//趴客位置
						}
						// sexArray turns the 0-2 choice into none, male or female.
						map.put("gender", sexArray[sexChoose]); //性别选定
						map.put("description", mSummary.getText().toString()); //趴客描述
						// An existing entry is identified by id, and a new one carries the
						// unshares list instead.
						if (serverId != -1) {
							map.put("id", serverId + "");
						} else {
							String unshare="";
							if(!share_sina_flag)
								unshare="weibo";
							if(!share_qq_flag && unshare.length()>0){
								unshare=unshare+",qq";
							}
							// all platforms are unshared
							unshare="weibo,qq";
							map.put("unshares", unshare);
						}
					}
					Log.i(TAG, "Latitude:"+Latitude+",Longitude:"+Longitude);
					// A new entry without a picture is stopped here as well; existing entries may
					// be sent without one.
					if (!picIsChoose&&serverId==-1) {
						toast(getString(R.string.please_choose_picture));
					}else {
						new PushTimeTableToServerTask().execute();
					}
				}else{
					Toast.makeText(this, "缺少授权", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.map_img:
			// Offers edit location, remove location or cancel; AlertListener handles the choice.
			new AlertDialog.Builder(CreatTimeTableActivity.this).setItems(item,new AlertListener()).show();
			break;
		case R.id.add_img:		//选择封面图片
			// The picture directory is created before the camera or the crop writes into it.
			File dir = new File(Constant.PitcturPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
			// Item 0 opens the camera and item 1 the gallery, both handled by
			// mPictureCaptureListener.
			alertItemCustomeDialog(this, getString(R.string.picture_originate),new String[] {getString(R.string.take_picture), getString(R.string.album) },
					mPictureCaptureListener);
			break;
		case R.id.set_limit_layout:	//权限设置
			alertItemCustomeDialog(
					this,
					getString(R.string.set_limit),
					new String[] { getString(R.string.open_complete),getString(R.string.have_password) },
					setLimitLayoutListener);
			break;
		case R.id.password_layout:	//密码输入
			showInputPasswordDialog();
			break;
		case R.id.fl_layout:	//分类设置
			// Needs mCategoryList from getAllCatgoryTask, so nothing opens when that load failed;
			// the dialog restores the checked state from mCategorySelected.
			if (mCategoryList == null)
				break;
			String[] categoryString=new String[mCategoryList.size()];
			// All items start unchecked; showMultiChoiceDialog then checks those whose names match
			// the current selection.
			boolean[] checked =new boolean[mCategoryList.size()];
			for (int i = 0; i < categoryString.length; i++) {
				categoryString[i]=mCategoryList.get(i).name;
				checked[i]=false;
			}
			showMultiChoiceDialog(categoryString, checked);
			break;
		case R.id.cover_area_layout:
			// Needs the area tree from getCityListJsonData; the dialog lists the top-level areas
			// and areadialog drills down from there.
			if (mAllArea == null)
				break;
			String[] areastring = new String[mAllArea.size()];
			for (int i = 0; i < areastring.length; i++) {
				areastring[i] = mAllArea.get(i).name;
			}
			showItemsListDialog(getString(R.string.location), areastring, areadialog);
			break;
		case R.id.mark_area_layout: //地图
			Intent intent = new Intent(this, SearchInMapActivity.class);
			// SHOW_INPUT_METHOD doubles as this request code, so the result arrives in that branch
			// of onActivityResult.
			startActivityForResult(intent, SHOW_INPUT_METHOD);
			break;
		case R.id.limit_sex_layout: //性别限制
			alertItemCustomeDialog(
					this,
					getString(R.string.wether_limit_sex),
					new String[] { getString(R.string.not_limit),getString(R.string.only_for_male),getString(R.string.only_for_famale) },
					setSexLimitLayoutListener);
			break;
		case R.id.summary_edit_layout:
		case R.id.summary_text: //摘要
			// The current summary is passed in so the editor starts with it; the result comes back
			// with code 112.
			intent = new Intent(this, InputEditTextActivity.class);
			intent.putExtra("summary", mSummary.getText().toString());
			startActivityForResult(intent, 112);
			break;
		case R.id.sina_checkbox: //新浪分享
			// For a bound account the checkbox only toggles the share flag and saves it; an
			// unbound account with the flag off starts Sina login instead, which binds on success
			// and then sets the flag.
			if(share_sina_icon){
				if(share_sina_flag){
					sinacheckbox.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
					
				}
				else{
				sinacheckbox.setBackgroundResource(R.drawable.ic_checkbox_checked1);
				}
				share_sina_flag=!share_sina_flag;
				mPre.edit().putBoolean("share_sina_flag", share_sina_flag).commit();
			}
			else{
				 if(!share_sina_flag)
				 {
					 // boundClicked 2 tells BoundJsonDataTask that the bind is for Sina.
					 boundClicked=2;
					LoginBySina();
				 }
				 
			}
			break;
		case R.id.qq_checkbox: //QQ分享
			if(share_qq_icon){
				if(share_qq_flag)
					qqcheckbox.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
				else
				qqcheckbox.setBackgroundResource(R.drawable.ic_checkbox_checked1);
				share_qq_flag=!share_qq_flag;
			    mPre.edit().putBoolean("share_qq_flag", share_qq_flag).commit();
			}
			else{
				 if(!share_qq_flag)
				 {boundClicked=1;
					mTencentLoginAndShare.QQLogin();
				 }
			}
		default:
			break;
		}
	}
	/**
	 * Shared request state: onClickListener builds it for submit, and getAllCatgoryTask also
	 * replaces it while loading categories.
	 */
	HashMap<String, String> map ;
	String Url;
	/**
	 * Position 0 reopens the map picker at the current point; position 1 clears the coordinates,
	 * so no location is sent, and the pick row returns.
	 */
	class AlertListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface view, int position) {
			if (position == 0) {
				//位置编辑
				Intent intent = new Intent(CreatTimeTableActivity.this, SearchInMapActivity.class);
				intent.putExtra("fromMap", true);
				intent.putExtra("Latitude", Latitude);
				intent.putExtra("Longitude", Longitude);
				startActivityForResult(intent, SHOW_INPUT_METHOD);
			} else if (position == 1) {
				Latitude = 0;
				Longitude = 0;
				mMapLayout.setVisibility(View.GONE);
				mMarkArea.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns false, so touches are never consumed and go on to the view's normal handling.
	 */
	private View.OnTouchListener mapTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
	/**
	 * 多选
	 * */
    private void showMultiChoiceDialog(String[] category,final boolean[] checked){
            // The checked array serves as both input and output: it is pre-marked from
            // mCategorySelected by name, the dialog records taps in it, and the OK handler reads
            // it back.
            AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
            adb.setTitle(getString(R.string.choose_category)+"("+getString(R.string.less_tow_category)+")");
            if (mCategorySelected.size()>0) {
            	for (int i = 0; i < checked.length; i++) {
					if (mCategorySelected.size()==1) {
						if (category[i].equals(mCategorySelected.get(0).name)) {
							checked[i]=true;
						}
					}else if (mCategorySelected.size()==2) {
						if (category[i].equals(mCategorySelected.get(0).name)
								|| category[i].equals(mCategorySelected.get(1).name)) {
							checked[i]=true;
						}
					}
				}
			}
            // The per-tap listener does nothing; the limit of two is checked only when OK is
            // pressed.
            adb.setMultiChoiceItems(category, checked,
                            new DialogInterface.OnMultiChoiceClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                    	
                                            
                                    }
                            });
            adb.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    	 ArrayList<Integer> checkedIndexes  = new ArrayList<Integer>();
                                    	
                        				   for(int i = 0; i < checked.length; i++)
                        		           {
                        		            if(checked[i])
                        		            {
                        		             checkedIndexes.add(i);
                        		            }
                        		           }
                                            // More than two checked shows the limit toast and
                                            // keeps the previous selection; none checked also
                                            // leaves the selection as it was.
                                            if (checkedIndexes.size()>2) {
                                            	toast(getString(R.string.less_tow_category));
                                            	
											}
                                            else if (checkedIndexes.size()==1) {
                                            	mCategorySelected.clear();
                                            	TimeTableAttribute.Category chosen = new TimeTableAttribute.Category();
                                            	chosen.name = mCategoryList.get(checkedIndexes.get(0)).name;
                                            	chosen.id = mCategoryList.get(checkedIndexes.get(0)).id;
                                            	mCategorySelected.add(chosen);
                                            	mCategory.setText(mCategoryList.get(checkedIndexes.get(0)).name);
											}
                                            else if (checkedIndexes.size()==2) {
                                            	// Two checked, for example indexes 2 and 5, store
                                            	// categories 2 and 5 in that order and show
                                            	// "name2,name5".
                                            	mCategorySelected.clear();
                                            	for (int i = 0; i < 2; i++) {
                                            		TimeTableAttribute.Category chosen = new TimeTableAttribute.Category();
                                                	chosen.name = mCategoryList.get(checkedIndexes.get(i)).name;
                                                	chosen.id = mCategoryList.get(checkedIndexes.get(i)).id;
                                                	mCategorySelected.add(chosen);
												}
                                            	mCategory.setText(mCategoryList.get(checkedIndexes.get(0)).name +","+mCategoryList.get(checkedIndexes.get(1)).name);
											}
										   
                                            
                                    }
                            });
            adb.setNegativeButton(getString(R.string.cancel), null);
            adb.show();
    }

	/**
	 * Plain item list; the listener receives the index of the tapped item.
	 */
	private void showItemsListDialog(String title, CharSequence[] items, DialogInterface.OnClickListener itemclick) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(title);
		adb.setItems(items, itemclick);
		adb.show();
	}

	/**
	 * The item index becomes accessChoosse. 0 hides the password row and shows the more view; 1
	 * shows the password row and asks for a 4-digit code right away. hasPassword follows the
	 * choice, so the submit map for private entries holds only the access fields.
	 */
	private DialogInterface.OnClickListener setLimitLayoutListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			accessChoosse=which;
			if (which == 0) {
				mPasswordLayout.setVisibility(View.GONE);
				mPasswordLine.setVisibility(View.GONE);
				mSetLimitText.setText(getString(R.string.open_complete));
				mMore_view.setVisibility(View.VISIBLE);
				hasPassword=false;
			} else {
				mPasswordLayout.setVisibility(View.VISIBLE);
				mSetLimitText.setText(getString(R.string.have_password));
				mMore_view.setVisibility(View.GONE);
					showInputPasswordDialog();
				hasPassword=true;
			}
		}
	};
	/**
	 * Only the access dialog changes it, so a private entry loaded for editing keeps it false
	 * until access is chosen again.
	 */
	public boolean hasPassword=false;
	/**
	 * which equals the sexArray index: 0 none, 1 male, 2 female.
	 */
	private DialogInterface.OnClickListener setSexLimitLayoutListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			sexChoose = which;
			if (which == 0) {
				mSexLimitText.setText(getString(R.string.not_limit));
			} else if (which == 1) {
				mSexLimitText.setText(getString(R.string.only_for_male));
			} else {
				mSexLimitText.setText(getString(R.string.only_for_famale));
			}
		}
	};

	/**
	 * Maps a single-choice index to the category id and label from mCategoryList.
	 */
	private DialogInterface.OnClickListener chooseCategoryListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			categoryChoose = mCategoryList.get(which).id;
			mCategory.setText(mCategoryList.get(which).name);
		}
	};
	/**
	 * The icon flags mean the account is bound according to preferences; the share flags mean
	 * share to that platform, stored as share_qq_flag and share_sina_flag.
	 */
	private boolean share_qq_icon=false,share_sina_icon=false,share_qq_flag=false,share_sina_flag=false;
	private String  boundUrl; //绑定URL
	/**
	 * 1 for QQ and 2 for Sina; set before login so that BoundJsonDataTask knows which share flag
	 * to turn on.
	 */
	int boundClicked;		//绑定与取消标识
	/**
	 * Parameters for the bind call: the app token plus the platform access_token.
	 */
	private HashMap<String, String> boundmap =new HashMap<String, String>(); //绑定用户信息
	private BoundjsonData boundjsonData = new BoundjsonData(); //绑定用户信息Entity
	private ArrayList<DefaultJSONData> boundlist = new ArrayList<DefaultJSONData>();
	private String boundjsonType="post";
	private TencentLoginAndShare mTencentLoginAndShare;

	/**
	 * Posts the app token and the saved QQ access token to the QQ bind endpoint. It is called once
	 * a QQ login has been saved; without a network it shows only the network error.
	 */
	void BoundQQInServer(){
		if (!DefaultTools.isAccessNetwork(this)) {				//  没网
				DefaultTools.netErrorToBack(this);
				return;
				}
		boundUrl = Constant.URL_PREFIX + "user/bind_qq";
		String[] tokens=AccessTokenKeeper.getLaifuToken(this); //获取登陆用户信息
		if(tokens!=null){
			boundmap.clear();
			boundmap.put("token", tokens[1]);
		}
		String[] qqTokens=AccessTokenKeeper.getQQToken(this);
		if(qqTokens!=null){
			boundmap.put("access_token",qqTokens[1]); //access_token
		}
		new BoundJsonDataTask().execute();
	}

	/**登錄时判断新浪
	 * 
	 */
	void LoginBySina(){
		// Runs the Sina OAuth flow through ShareUtil; on success it posts the app token and the
		// stored Sina token to the Weibo bind endpoint, and on error it shows the message.
		ShareUtil shareutils = new ShareUtil(this, null);
			shareutils.getSinaAccessToken(new ShareUtil.OnSinaOauthLintener() {
			
			@Override
			public void onError(String result) {
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete() {
				Log.i("aa", "size--chenggong");
				// The endpoint is set before the network check, so a missing network stops the
				// bind even though the login has already succeeded.
				boundUrl = Constant.URL_PREFIX + "user/bind_wb";
				if (!DefaultTools.isAccessNetwork(mContext)) {				//  没网
					DefaultTools.netErrorToBack(mContext);
					return;
					}
				String[] tokens=AccessTokenKeeper.getLaifuToken(mContext); //获取登陆用户信息
				if(tokens!=null){
					boundmap.clear();
					boundmap.put("token", tokens[1]);
				}
				String sinaToken=AccessTokenKeeper.readAccessToken(mContext).getToken();
				if(sinaToken!=null){
					boundmap.put("access_token",sinaToken); //access_token
				}
					new BoundJsonDataTask().execute();
			}								
		});
	}

	/**
	 * Receives QQ login results from TencentLoginAndShare: completion saves the login and binds it
	 * on the server, while error and cancel only show a toast.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
			Log.i(TAG, "QQ login complete");
		}

		protected void doComplete(JSONObject values) {
			mTencentLoginAndShare.saveQQLoginInfomation(values);
			BoundQQInServer();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(CreatTimeTableActivity.this, e.errorDetail, Toast.LENGTH_SHORT).show();
			Log.i("aa", "绑定错误"+e.errorDetail);
		}

		@Override
		public void onCancel() {
			Toast.makeText(CreatTimeTableActivity.this, "绑定取消", Toast.LENGTH_SHORT).show();
			Log.i("aa", "绑定取消");
		}
	}
	
	/**
	 * Posts boundmap to boundUrl and maps the outcome to 111 (bound and status saved), 112 (server
	 * message) or 113 (transport message).
	 */
	class BoundJsonDataTask extends AsyncTask<String, String, Integer>{
		String message = "";
		

		@Override
		protected Integer doInBackground(String... params) {
			// A flag of 1 means a response was parsed into boundlist; any other value is a
			// transport code that is turned into a prompt text.
			int flag = LaifuConnective.getServiceHttpData(mContext, boundUrl, boundmap, boundjsonData, boundlist, isUseCash, isuseSDcash, boundjsonType);
			if (flag == 1) {
				boundjsonData = (BoundjsonData) boundlist.get(0);
				if (boundjsonData.result == 0) {
					flag = 111;
					// The bound account id and name are saved for the platform in boundClicked
					// before the UI updates.
					GlobaleData.SaveBoundStatusMsg(mContext, boundjsonData.id, boundjsonData.name,boundClicked);
				}else {
					message = boundjsonData.message;
					flag = 112;
				}
			}else{
				message = LaifuConnective.getPromptMsg(flag);
				flag = 113;
			}
			return flag;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch(flag){
				// Success turns on the share flag for the platform in boundClicked (1 for QQ, any
				// other value for Sina), stores it, and redraws icons and checkboxes.
				case 111:	//成功
					//绑定
					if(boundClicked==1)
					{
						share_qq_flag=true;
						mPre.edit().putBoolean("share_qq_flag", share_qq_flag).commit();
					}
					else
					{share_sina_flag=true;
					mPre.edit().putBoolean("share_sina_flag", share_sina_flag).commit();
					}
					
					InitBoundImage();
					Toast.makeText(mContext, "绑定成功", Toast.LENGTH_SHORT).show();
					break;
				case 112:
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					break;
				case 113:
					alertDialog("来福提示",message);
				}
			
		}
}

	/**
	 * Each choice gets a new file name from the current milliseconds plus .png. Item 0 starts the
	 * camera and has it write into that file; item 1 opens the gallery. Both return with request
	 * code 1, and choosepicture tells onActivityResult which path to take.
	 */
	private DialogInterface.OnClickListener mPictureCaptureListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        	mTempfilename = System.currentTimeMillis() + ".png";
            switch (which) {
            case 0:
                choosepicture = false;
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri = Uri.fromFile(new File(Constant.PitcturPath,mTempfilename));
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, 1);
                break;

            case 1:
            	choosepicture = true;
                Intent intent = new Intent(Intent.ACTION_PICK, null);  
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
                startActivityForResult(intent, 1);
                break;
            }
        }
    };
	/**
	 * Loads all categories with a GET and keeps them in mCategoryList on success; errors show a
	 * toast or an alert. Success shows nothing, and the category dialog stays inert until this
	 * finishes.
	 */
	class getAllCatgoryTask extends AsyncTask<String, String, Integer>{
		String message = "";
		GetCategoryJsonData mCategoryJsonData = new GetCategoryJsonData();
		ArrayList<DefaultJSONData> categorylist = new ArrayList<DefaultJSONData>();

		@Override
		protected Integer doInBackground(String... params) {
			// These are the same activity fields that submit uses; onClickListener sets them again
			// before every submit.
			Url = Constant.URL_PREFIX+"category/all"; 
			map=new HashMap<String, String>();
		 int flag = LaifuConnective.getServiceHttpData(mContext, Url, map, mCategoryJsonData, categorylist, isUseCash, isuseSDcash, "get");
			if (flag == 1) {
				mCategoryJsonData = (GetCategoryJsonData) categorylist.get(0);
				if (mCategoryJsonData.result == 0) {
					// Assigned on the background thread; onPostExecute runs afterwards, so clicks
					// handled after completion see the list.
					mCategoryList = mCategoryJsonData.mCategoryList;
					flag = 111;
				}else {
					message = mCategoryJsonData.message;
					flag = 112;
				}
			}else{
				message = LaifuConnective.getPromptMsg(flag);
				flag = 113;
			}
			return flag;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch(flag){
				case 112:
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					break;
				case 113:
					alertDialog("来福提示",message);
			}
		}
}
	/**
	 * Loads the area tree (areas, provinces, cities) with a GET, with the SD-cache flag forced to
	 * true. On success it keeps the tree in mAllArea and, for a new entry, defaults cityId to the
	 * area named by R.string.mainland; when several areas match, the last one wins.
	 */
	class getCityListJsonData extends AsyncTask<String, String, Integer>{
		String message = "";
		String url = Constant.URL_PREFIX + "district/all";
		HashMap<String, String> citymap =new HashMap<String, String>();
		CityJsonData mCityJsonData = new CityJsonData();
		ArrayList<DefaultJSONData> cityJsonlist = new ArrayList<DefaultJSONData>();
		String cityjsonType="get";
		@Override
		protected Integer doInBackground(String... params) {
			 int flag = LaifuConnective.getServiceHttpData(mContext, url, citymap, mCityJsonData,cityJsonlist, isUseCash, true, cityjsonType);
			if (flag == 1) {
				mCityJsonData = (CityJsonData) cityJsonlist.get(0);
				if (mCityJsonData.result == 0) {
					flag = 111;
				}else {
					message = mCityJsonData.message;
					flag= 112;
				}
			}else{
				message = LaifuConnective.getPromptMsg(flag);
				flag = 113;
			}
			
			return flag;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch(flag){
			case 111:
				mAllArea = mCityJsonData.mAllArea;
				// Editing keeps the cityId taken from the loaded entry.
				if(!IsUpdate){
					for (int i = 0; i < mAllArea.size(); i++) {
						if (mAllArea.get(i).name.equals(getString(R.string.mainland))) {
							Log.i(TAG, "main land default");
							cityId = mAllArea.get(i).id;
						}
					}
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

	/**
	 * Sends the create or update request built in onClickListener, using the shared map and Url
	 * fields. With a chosen cover it uploads mResultFiles (the crop, or the entry's own cover)
	 * resized to 640x640 as the "cover" part; otherwise it posts the fields alone. Result codes:
	 * 111 success, 112 server-reported error, 113 transport error.
	 */
	class PushTimeTableToServerTask extends AsyncTask<String, String, Integer>{
		String message = "";
		/**
		 * Created fresh in onPreExecute, together with list, so each run parses into new objects.
		 */
		CreateCalendarJsonData mJsonData = null;
		ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();

		@Override
		protected Integer doInBackground(String... params) {
			int flag = 0;
			// With a picture, the form fields and a 640x640 copy of mResultFiles are sent in one
			// request, with the image under the name cover, and the raw response is parsed here.
			if (picIsChoose) {
				Bitmap cover = ImageTools.getPhotoFromSDCard(Constant.PitcturPath, mResultFiles);
				Bitmap newBitmap = ImageTools.zoomBitmap(cover, 640, 640);
				Log.i(TAG, "width--"+cover.getWidth()+"hight--"+cover.getHeight());
				String result = LaifuConnective.requestImageRecognitionApi(map,Url, mContext, "cover", newBitmap);
				try {
					JSONObject json = new JSONObject(result);
					Log.i("aa", "tupian ---"+json.toString());
					mJsonData.parse(json);
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparsable response is recorded as PARSE_ERROR with its prompt text,
					// which then shows up as a 112 toast.
					mJsonData.result = LaifuConnective.PARSE_ERROR;
					mJsonData.message = LaifuConnective.getPromptMsg(LaifuConnective.PARSE_ERROR);
				}
				if (mJsonData.result == 0) {
					flag = 111;
				}else {
					message = mJsonData.message;
					flag = 112;
				}
			}else{
				// Without a picture the map is posted alone; a flag of 1 with at least one parsed
				// item counts as success, and anything else as a transport error.
				flag = LaifuConnective.getServiceHttpData(mContext, Url, map, mJsonData, list, isUseCash, isuseSDcash, "post");
				if (flag == 1 && list.size()>0) {
					mJsonData = (CreateCalendarJsonData) list.get(0);
					Log.i(TAG, "mJsonData.result:"+mJsonData.result);
					if (mJsonData.result == 0) {
						flag = 111;
					}else {
						message = mJsonData.message;
						flag = 112;
					}
				}else{
					message = LaifuConnective.getPromptMsg(flag);
					flag = 113;
				}
			}
			return flag;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			list = new ArrayList<DefaultJSONData>();
			mJsonData = new CreateCalendarJsonData();
		}

		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch(flag){
			// Success shows the create or edit toast depending on serverId, opens the detail
			// screen with the id from the response, and closes this one.
			case 111:
				if (ItemOverLay!=null) {
					ItemOverLay.removeAll();
				}
				if (serverId==-1)
				  {Toast.makeText(mContext, getString(R.string.submit_success), Toast.LENGTH_SHORT).show();}
				else
				{ Toast.makeText(mContext, getString(R.string.edit_success), Toast.LENGTH_SHORT).show();}

				Intent intent = new Intent(CreatTimeTableActivity.this,TimeTableDetailActivity.class);
				intent.putExtra("id", mJsonData.mCalendarEntity.id);
				startActivity(intent);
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

	@Override
	public int setModelId() {
		return R.layout.fifth;
	}

	@Override
	public int setLayoutId() {
		return R.layout.create_time_table;
	}
	/**
	 * Tapping a top-level area lists its provinces after a leading not-limit item, handled by
	 * provicedialog; an area without provinces is chosen directly, which sets cityId and the
	 * label.
	 */
	DialogInterface.OnClickListener areadialog = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
				mProviceList = mAllArea.get(which).mList;
				if (mProviceList.size()>0) {
					String[] provicestring = new String[mProviceList.size()+1];
					provicestring[0]=getString(R.string.not_limit);
					for (int i = 0; i < mProviceList.size(); i++) {
						provicestring[i+1] = mProviceList.get(i).name;
					}
					showItemsListDialog(getString(R.string.location), provicestring, provicedialog);
				}else{
					cityId = mAllArea.get(which).id;
	        		mCoverAreaText.setText(mAllArea.get(which).name);
				}
		}
	};
	/**
	 * Index 0 (not limit) picks the province through the first city's proviceid and province name;
	 * index n picks city n-1 and shows "province city". Example: which 3 selects mCityList.get(2).
	 */
	DialogInterface.OnClickListener citydialog = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				cityId = mCityList.get(0).proviceid;
                mCoverAreaText.setText(mCityList.get(0).province);
			}else{

				cityId = mCityList.get(which-1).id;
				Log.i(TAG, "cityId:"+cityId );
	        		mCoverAreaText.setText(mCityList.get(which-1).province+" "+ mCityList.get(which-1).name);
			}
		}
	};
	/**
	 * Index 0 picks the whole area through the first province's areaid and area name; any other
	 * index takes province which-1 and opens its city list, or chooses that province directly when
	 * it has no cities.
	 */
	DialogInterface.OnClickListener provicedialog = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				cityId = mProviceList.get(0).areaid;
                mCoverAreaText.setText(mProviceList.get(0).area);
			}else{

				mCityList = mProviceList.get(which-1).mCityList;
				if (mCityList.size()>0) {
					String[] citystring = new String[mCityList.size()+1];
					citystring[0]=getString(R.string.not_limit);
					for (int i = 0; i < mCityList.size(); i++) {
						citystring[i+1] = mCityList.get(i).name;
					}
					showItemsListDialog(getString(R.string.location), citystring, citydialog);
				}else{
					cityId = mProviceList.get(which-1).id;
		        		mCoverAreaText.setText( mProviceList.get(which-1).name);
				}
			}
		}
	};
}
