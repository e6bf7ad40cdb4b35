/*
 * Shows one user's profile, taken from the Intent extras, and lets it be edited and saved when the
 * "id" extra is empty. In edit mode initPages starts a background fetch of the district tree, and
 * the location dialogs later walk it from area to province to city, leaving the chosen id in
 * cityId. The finish button packs the fields into the shared map, and SaveMyInfoJsonDataTask posts
 * it to user/profile; a success locks the screen and relabels the button as edit. A new avatar
 * goes from the camera or gallery to a square crop, then PictureChangeTask uploads it and the
 * returned large avatar URL is loaded again. Location dialogs and the cursor move on focus are
 * both started through messages to mHandle.
 */
package com.evdatra.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.entity.AllAreaEntity;
import com.evdatra.android.entity.CityEntity;
import com.evdatra.android.entity.ProviceEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.CityJsonData;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyInfoJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as focus listener on the text fields so that each one gets its cursor moved to the
 * end shortly after gaining focus.
 */
public class MyInfoActivity extends LiveBaseActivity implements View.OnFocusChangeListener{
	private RelativeLayout avatarImg, birthdayLayout, sexLayout, cityLayout;
	private TextView mBirthday, sexText, mCity, mTitle;
	private EditText  mNickname, mSignature, mPhone,
	mReallyname, mIncome, mAddress, mEmail, mIndustry, mPositon, mCompany;
	private TextView mUsername;
	private Button left, right;
	private Context mContext;
	private String username,nickname, avatarUrl, sex, city, signature, Id, phone, email, real_name, addr, income,
	industry, birthday, position, company;
	private LinearLayout mHideLayout;
	/**
	 * Request parameters for the profile save; cleared and refilled by PushMyInfomationToServer
	 * before each save and read by SaveMyInfoJsonDataTask on its background thread.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	public String type = "";
	/**
	 * Parser handed to the save request; after a successful call it is replaced by the first
	 * element of list, which receives the parsed results.
	 */
	private MyInfoJsonData myInfojsonData = new MyInfoJsonData();
	private String getUserProUrl = Constant.URL_PREFIX + "user/profile";
	private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
	/**
	 * Passed to getServiceHttpData as its two cache arguments; nothing here sets either to true.
	 */
	private boolean isUseCash = false;
	private boolean isuseSDcash = false;
	/**
	 * Request method for the save, set to "post" just before the task starts.
	 */
	private String jsonType;
	private Uri uri;
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	/**
	 * Camera output file name, a millisecond timestamp plus ".png"; as a static field it is shared
	 * by all instances of this activity in the process and read back in onActivityResult.
	 */
	private static String mTempfilename = "";
	/**
	 * True for a gallery pick, false for the camera; onActivityResult needs it because both
	 * sources return with the same request code.
	 */
	private static boolean choosepicture;
	private ImageView mCameraImg;
	private String TAG = "MyInfoActivity";
	/**
	 * Start date for the picker; the month is 1-based here and converted to the picker's 0-based
	 * month when the dialog opens.
	 */
	private int mYear = 1980,  mMonth = 1, mDay = 1;
	/**
	 * Message codes for mHandle: the three dialog codes open the city, province and area lists,
	 * and MOVE_SELECT moves the cursor in mTempEditText.
	 */
	private final int SHOW_CITY_LIST_DIALOG = 300;
	private final int SHOW_PROVICE_LIST_DIALOG = 301;
	private final int SHOW_AREA_LISAT_DIALOG = 302;
	private final int MOVE_SELECT = 303;
	private ArrayList<CityEntity> mCityList; 
	private ArrayList<ProviceEntity> mProviceList; 
	private ArrayList<AllAreaEntity> mAllArea = new ArrayList<AllAreaEntity>();
	/**
	 * Location id sent as "city" on save; it stays empty until a choice is made in the location
	 * dialogs, so a save without choosing sends an empty value.
	 */
	private String cityId = "";
	private EditText mTempEditText;

	/**
	 * Copies each profile value from the extras into a field and shows it in its view; InitTitle
	 * must run before the mode switch at the end because that switch changes mTitle and right.
	 */
	@Override
	public void initPages() {
		mContext = this;
		Bundle mBundle = getIntent().getExtras();
		avatarUrl = mBundle.getString("avatar");
		username = mBundle.getString("username");
		nickname = mBundle.getString("nick");
		sex = mBundle.getString("sex");
		city = mBundle.getString("city");
		signature = mBundle.getString("signature");
		Id = mBundle.getString("id");
		phone = mBundle.getString("phone");
		email = mBundle.getString("email");
		real_name = mBundle.getString("real_name");
		addr = mBundle.getString("addr");
		industry = mBundle.getString("industry");
		income = mBundle.getString("income");
		position = mBundle.getString("position");
		company = mBundle.getString("company");
		birthday = mBundle.getString("birthday");
		InitTitle();
		 avatarImg= (RelativeLayout) findViewById(R.id.avatar);
		 avatarImg.setOnClickListener(this);
		 if(avatarUrl!=null&&!avatarUrl.equals("")){
			 InitAvatar();
			 }
		 mUsername = (TextView) findViewById(R.id.user_name);
		 setTextView(mUsername, username);
		 mNickname = (EditText) findViewById(R.id.nick_name);
		 setTextView(mNickname, nickname);
		 mNickname.addTextChangedListener(watch);
		 // Starting cap of 20 characters; afterTextChanged lowers it when wide characters are
		 // typed.
		 mNickname.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(20)});
		 mNickname.setSelection(mNickname.getText().length());
		 mNickname.setOnFocusChangeListener(this);
		 sexText = (TextView)findViewById(R.id.sex_text);
		 // Any value other than "male", including an empty one, is shown as female.
		 if (sex.equals("male")) {
			sexText.setText(getString(R.string.male));
		}else {
			sexText.setText(getString(R.string.female));
		}
		 sexLayout = (RelativeLayout) findViewById(R.id.sex_layout);
		 sexLayout.setOnClickListener(this);
		 mCity = (TextView) findViewById(R.id.city);
		 setTextView(mCity, city);
		 mCity.setOnFocusChangeListener(this);
		 mSignature = (EditText) findViewById(R.id.signature);
		 setTextView(mSignature, signature);
		 mSignature.setOnFocusChangeListener(this);
		 mPhone = (EditText) findViewById(R.id.phone);
		 setTextView(mPhone, phone);
		 mPhone.setOnFocusChangeListener(this);
		 mReallyname = (EditText) findViewById(R.id.really_name);
		 setTextView(mReallyname, real_name);
		 mReallyname.setOnFocusChangeListener(this);
		 mIncome = (EditText) findViewById(R.id.income);
		 setTextView(mIncome, income);
		 mIncome.setOnFocusChangeListener(this);
		 mAddress = (EditText) findViewById(R.id.address);
		 setTextView(mAddress, addr);
		 mAddress.setOnFocusChangeListener(this);
		 mEmail = (EditText) findViewById(R.id.email);
		 setTextView(mEmail, email);
		 mIndustry = (EditText) findViewById(R.id.industry);
		 setTextView(mIndustry, industry);
		 mIndustry.setOnFocusChangeListener(this);
		 mPositon = (EditText) findViewById(R.id.position);
		 setTextView(mPositon, position);
		 mPositon.setOnFocusChangeListener(this);
		 mCompany = (EditText) findViewById(R.id.company);
		 setTextView(mCompany, company);
		 mCompany.setOnFocusChangeListener(this);
		 mBirthday = (TextView) findViewById(R.id.birthday);
		 setTextView(mBirthday, birthday);
		 // Only a value of at least ten characters is split on "-": "1990-05-17" gives mYear 1990,
		 // mMonth 5, mDay 17; a shorter value keeps 1980-01-01 as the picker's start.
		 if(birthday.length()>9){
			 mYear = Integer.valueOf(birthday.split("-")[0]);
			 mMonth = Integer.valueOf(birthday.split("-")[1]);
			 mDay = Integer.valueOf(birthday.split("-")[2]);
		 }
		 birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_layout);
		 birthdayLayout.setOnClickListener(this);
		 cityLayout = (RelativeLayout) findViewById(R.id.city_layout);
		 cityLayout.setOnClickListener(this);
		 mHideLayout = (LinearLayout) findViewById(R.id.hide_layout);
		 mCameraImg = (ImageView) findViewById(R.id.camera_img);
		// A non-empty id shows the profile read-only, with no finish button, no camera icon and
		// every field and row disabled; an empty id keeps edit mode.
		if(!Id.equals("")){
			mHideLayout.setVisibility(View.INVISIBLE);
			mTitle.setText(getString(R.string.personal_information));
			right.setVisibility(View.GONE);
			mCameraImg.setVisibility(View.GONE);
			InitEditText(false);
		}else{
			// Fills mAllArea in the background for the location dialogs.
			new getCityListJsonData().execute();
		}
		
	}
	
	// Each wide character shortens the allowed nickname length by one
	private TextWatcher watch = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
 
        }
        // Typing "ab中文" counts two wide characters and the cap drops to 18; a count of zero leaves
        // whatever cap was last set.
        @Override
        public void afterTextChanged(Editable s) {
            int number = getChineseNum(s.toString());
            if (number > 0){
                mNickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20-number)});
            }
        }
    };
	/**
	 * Left cancels by closing the screen; right starts labelled finish because the screen opens in
	 * edit mode, and initPages hides it in read-only mode.
	 */
	private void InitTitle() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setBackgroundDrawable(null);
		mTitle.setText(getString(R.string.edit_info));

		left = (Button) findViewById(R.id.left);
		left.setText(getString(R.string.cancel));
		left.setBackgroundDrawable(null);
		left.setTextColor(getResources().getColor(R.color.bound_color));
		left.setOnClickListener(this);
		
		
		right = (Button) findViewById(R.id.right);
		right.setText(getString(R.string.finish));
		right.setBackgroundDrawable(null);
		right.setVisibility(View.VISIBLE);
		right.setTextColor(getResources().getColor(R.color.bound_color));
		right.setOnClickListener(this);
	}

	/**
	 * Loads avatarUrl asynchronously through imageLoader and, once the bitmap arrives, sets a
	 * round version of it as the avatar row's background; failure or cancel leaves the current
	 * background.
	 */
	public void InitAvatar() {
		imageLoader.loadImage(avatarUrl,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				avatarImg.setBackgroundDrawable(ImageTools.bitmapToDrawable(ImageTools.toRoundBitmap(loadedImage)));
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		
		
	}

	

	/**
	 * Turns editing on or off together for the text fields and the sex, birthday, city and avatar
	 * rows; a disabled row no longer delivers clicks to onClickListener.
	 */
	void InitEditText(boolean flag) {
		mNickname.setCursorVisible(flag);
		mNickname.setEnabled(flag);
		mSignature.setEnabled(flag);
		mReallyname.setEnabled(flag);
		mPhone.setEnabled(flag);
		mAddress.setEnabled(flag);
		mIndustry.setEnabled(flag);
		mIncome.setEnabled(flag);
		mPositon.setEnabled(flag);
		mCompany.setEnabled(flag);
		sexLayout.setEnabled(flag);
		birthdayLayout.setEnabled(flag);
		cityLayout.setEnabled(flag);
		avatarImg.setEnabled(flag);
		
	}

	/**
	 * Needs network and a stored token, of which index 1 is the value sent. Without network
	 * DefaultTools shows its network error and nothing is sent; without a token only a toast
	 * appears.
	 */
	private void PushMyInfomationToServer() {
		
    	if(!DefaultTools.isAccessNetwork(this))
    	{
    		DefaultTools.netErrorToBack(this);
    		return;
    	}else
    	{
    		String[] userToken=AccessTokenKeeper.getLaifuToken(this);
    		if(userToken!=null)
    		{
    			map.clear();
    			map.put("token", userToken[1]);
    			map.put("nick", mNickname.getText().toString());
    			// Turns the displayed label back into the "male" or "female" value that the sex
    			// extra carries.
    			map.put("sex", sexText.getText().toString().equals(getString(R.string.male)) ? "male" : "female");
    			map.put("city",""+cityId);
    			map.put("signature", mSignature.getText().toString());
    			map.put("birthday", mBirthday.getText().toString());
    			map.put("real_name", mReallyname.getText().toString());
    			map.put("addr", mAddress.getText().toString());
    			map.put("industry", mIndustry.getText().toString());
    			map.put("income", mIncome.getText().toString());
    			map.put("position", mPositon.getText().toString());
    			map.put("company", mCompany.getText().toString());
    			map.put("phone", mPhone.getText().toString());
    			map.put("email", email);
    			jsonType = "post";
    		
    			new SaveMyInfoJsonDataTask().execute();
    		}
    		else
    		{
    			Toast.makeText(this, "缺少授权", Toast.LENGTH_SHORT).show();
    		}
    	}
		
	}



	/**
	 * Run after a successful save: fields are locked and right is relabelled edit, so the next tap
	 * on it enters edit mode instead of saving.
	 */
	private void leaveEditMode() {
		InitEditText(false);
		mTitle.setText(getString(R.string.personal_information));
		right.setText(getString(R.string.edit));
		toast(getString(R.string.save_success));
	}
	
	// Counts characters that do not fit into a single byte
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// Casting to byte keeps the low 8 bits and casting back sign-extends, so only chars 0
			// to 127 survive unchanged; 'a' is kept, while 'é' (233) becomes 0xFFE9 and is
			// counted, as is every CJK character.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}
	
	/**
	 * Offers camera or album in a list dialog; the chosen index goes to mPictureCaptureListener.
	 */
	public void showPicturePicker(Context context, int requestCode) {
		CharSequence[] items = {
				getString(R.string.take_picture),
                getString(R.string.album)
        };
		alertItemCustomeDialog(this, getString(R.string.picture_originate), items, mPictureCaptureListener);
    }
	
	private DialogInterface.OnClickListener mPictureCaptureListener = 
            new DialogInterface.OnClickListener() {
        // Item 0 asks the camera to write into a new timestamped file under PitcturPath, item 1
        // opens a gallery pick; both are started with CHOOSE_PICTURE, and choosepicture records
        // which one it was.
        public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0: {
                	choosepicture = false;
    					mTempfilename = System.currentTimeMillis() + ".png";
    					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    					Uri imageUri = Uri.fromFile(new File(Constant.PitcturPath, mTempfilename));
    					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    					startActivityForResult(openCameraIntent, CHOOSE_PICTURE);
    					
    					break;
                	}
                case 1:{
                	choosepicture = true;
                	Intent intent = new Intent(Intent.ACTION_PICK, null);
    				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    				startActivityForResult(intent, CHOOSE_PICTURE);
    	            break;
                }
                default:
                	break;
                }
        }
	};
	
	/**
	 * The right button both enters edit mode and saves, depending on its current label.
	 */
	@Override
	protected void onClickListener(int viewId) {
		switch(viewId)
		{
		case R.id.left:
			finish();
			break;
		case R.id.right:
			if (right.getText().equals(getString(R.string.edit))) {
				right.setText(getString(R.string.finish));
			 	InitEditText(true);
			 	mTitle.setText(getString(R.string.edit_info));
			}else {
				PushMyInfomationToServer();
			}
			break;
		case R.id.sex_layout:
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(getString(R.string.input_sex));
			adb.setItems(new String[] { getString(R.string.male), getString(R.string.female) }, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						sexText.setText(getString(R.string.male));
					}else{
						sexText.setText(getString(R.string.female));
					}
					
				}
			});
			adb.show();
			break;
		case R.id.birthday_layout:
			// The picker's month is 0-based, so the stored 1-based month is lowered by one.
			new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dataSetListener, mYear , mMonth - 1, mDay).show();
			break;
		case R.id.avatar:
			// The picture directory must exist before the camera or the crop writes into it.
			File dir = new File(Constant.PitcturPath);
			if(!dir.exists()){
				dir.mkdirs();
			}
			showPicturePicker(mContext, CHOOSE_PICTURE);
			break;
		case R.id.city_layout:
			getLocationList();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the area dialog through mHandle instead of building it here.
	 */
	private void getLocationList() {
		mHandle.sendEmptyMessage(SHOW_AREA_LISAT_DIALOG);
	}
	

	@Override
	public int setModelId() {
		return R.layout.third;
	}

	@Override
	public int setLayoutId() {
		return R.layout.edit_info;
	}

	/**
	 * Stores the date with a 1-based month and shows it zero-padded: year 2001, monthOfYear 2, day
	 * 7 becomes "2001-03-07".
	 */
	DatePickerDialog.OnDateSetListener dataSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Log.i(TAG, "year:"+year+",monthOfYear:"+monthOfYear+",dayOfMonth:"+dayOfMonth);
			mYear = year;
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			String m = "";
			String d = "";
			if (mMonth < 10) {
				m = "0"+mMonth;
			}else {
				m = ""+mMonth;
			}
			if (mDay < 10) {
				d = "0"+mDay;
			}else {
				d = ""+mDay;
			}
			mBirthday.setText(mYear + "-" + m+ "-" + d);
		}
	};
	
	 /**
	  * Fetches district/all with GET. Background result codes: 111 success, 112 server refusal
	  * with its message, 113 transport failure with a prompt message. onPostExecute runs on the UI
	  * thread and replaces mAllArea only on 111.
	  */
	 class getCityListJsonData extends AsyncTask<String, String, Integer> {
		 String message = "";
		 String url = Constant.URL_PREFIX + "district/all";
		 HashMap<String, String> citymap = new HashMap<String, String>();
		 CityJsonData mCityJsonData = new CityJsonData();
		 ArrayList<DefaultJSONData> cityJsonlist=new ArrayList<DefaultJSONData>();
		 String cityjsonType = "get";
			@Override
			protected Integer doInBackground(String... params) {
				int mHttpPostCode = LaifuConnective.getServiceHttpData(mContext, url,citymap, mCityJsonData, cityJsonlist, false, true,cityjsonType);
				// A return of 1 means the call succeeded and the parsed object sits at index 0 of
				// cityJsonlist.
				if (mHttpPostCode == 1) {
					mCityJsonData = (CityJsonData) cityJsonlist.get(0);
					if (mCityJsonData.result == 0) {
						return 111;
					} else {
						message = mCityJsonData.message;
						return 112;
					}

				}
				message = LaifuConnective.getPromptMsg(mHttpPostCode);
				return 113;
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
					alertDialog("来福提示", message);
					break;
				default:
					break;
				}
			}
		}
	 
	 /**
	  * CHOOSE_PICTURE from either source leads to a crop request with code 5, and code 5 with
	  * extras starts the upload. A gallery pick without data, or a camera file that does not
	  * exist, ends the flow without cropping.
	  */
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Used only as the crop aspect ratio, giving a square 1:1 crop.
		int width = 150;
		int height = 150;
		Log.i(TAG, "choosepicture:"+choosepicture);
		if(requestCode == CHOOSE_PICTURE)
		{						
			if (choosepicture) {
				if (data == null) {
					Log.i(TAG, "data == null");
					return;
				} else {
					uri = data.getData();
					Log.i(TAG, "onActivityResult uri:"+uri);
				}
			}else {
				File f = new File(Constant.PitcturPath, mTempfilename);
				if (!f.exists()) {
					return;
				}
				uri = Uri.fromFile(new File(Constant.PitcturPath, mTempfilename));
			}
			Log.i(TAG, "width:"+width+",height:"+height+"uri:"+uri);
			startPhotoZoom(uri, "HeadPic",width, height, 5);
		}
		else if(requestCode == 5)
		{
			// Without extras in the crop result nothing is uploaded.
			Bundle extras = data != null ? data.getExtras() : null;
			if (extras != null) 
			{
				new PictureChangeTask("HeadPic").execute();
			}
		}
	}
	
	 /**
	  * Plain list dialog used for all three location levels.
	  */
	 private void showItemsListDialog(String title, CharSequence[] items, DialogInterface.OnClickListener itemclick) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(title);
			adb.setItems(items, itemclick);
			adb.show();
		}
	
	/**
	 * Sends the image to an activity for the com.android.camera.action.CROP action, asking for
	 * output in PitcturPath as filename plus ".png"; a null uri starts nothing.
	 */
	private void startPhotoZoom(Uri uri, String filename, int width, int height, int requestCode) {
		if (uri != null) {
			Log.i(TAG, "startPhotoZoom------------>");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", width);
			intent.putExtra("aspectY", height);
			Log.i(TAG, "Constant.PitcturPath:"+Constant.PitcturPath);
			intent.putExtra("output", Uri.fromFile(new File(Constant.PitcturPath, filename + ".png")));
			
			startActivityForResult(intent, requestCode);
			
		}
	}

	
	 /**
	  * Uploads the cropped avatar: reads the file named by mPhotoFile from PitcturPath, scales it
	  * to 150 by 150, posts it to user/avatar and parses the JSON reply.
	  */
	 class PictureChangeTask extends AsyncTask<String, Boolean, Boolean> {
			private String mPhotoFile;
			MyInfoJsonData mJsonData;
			private Bitmap mBitmap;

			public PictureChangeTask(String filename) {
				this.mPhotoFile = filename;
			}

			@Override
			protected Boolean doInBackground(String... params) {
				String url = Constant.URL_PREFIX + "user/avatar";
				HashMap<String, String> hashmap=new HashMap<String, String>();
				String[] userToken=AccessTokenKeeper.getLaifuToken(mContext);
				// Without a stored token the upload goes out with no token parameter.
				if(userToken != null)
					hashmap.put("token",userToken[1]);
				mBitmap = ImageTools.getPhotoFromSDCard(Constant.PitcturPath, mPhotoFile);
				Bitmap newBitmap = ImageTools.zoomBitmap(mBitmap, 150, 150);
				String result = LaifuConnective.requestImageRecognitionApi(hashmap, url, mContext, newBitmap );
				try {
					JSONObject json = new JSONObject(result);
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
				// flag is checked first because mJsonData is set only when parsing succeeded.
				if (!flag) {
					Toast.makeText(mContext, LaifuConnective.getPromptMsg(LaifuConnective.PARSE_ERROR), Toast.LENGTH_SHORT).show();
				} else if (mJsonData.result != 0) {
					Toast.makeText(mContext, mJsonData.error, Toast.LENGTH_SHORT).show();
				} else {
					// On success the returned large avatar URL replaces avatarUrl and is loaded
					// into the row.
					avatarUrl =mJsonData.userInfoEntity.avatar_large;
					InitAvatar();
					
				}
			}
		}
	 

	 /**
	  * Posts map to user/profile, using the shared myInfojsonData and list, with the same result
	  * codes as the district task: 111 leaves edit mode, 112 shows the server message, 113 shows a
	  * dialog.
	  */
	 class SaveMyInfoJsonDataTask extends AsyncTask<String, String, Integer> {
		 String message = "";
		 
			@Override
			protected Integer doInBackground(String... params) {
				
				int mHttpPostCode = LaifuConnective.getServiceHttpData(mContext, getUserProUrl, map,
						myInfojsonData, list, isUseCash, isuseSDcash, jsonType);
				if (mHttpPostCode == 1) {
					myInfojsonData = (MyInfoJsonData) list.get(0);
					if (myInfojsonData.result == 0) {
						return 111;
					} else {
						message = myInfojsonData.message;
						return 112;
					}

				}
				message = LaifuConnective.getPromptMsg(mHttpPostCode);
				return 113;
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
					leaveEditMode();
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
	 * Remembers the view; on gaining focus it posts MOVE_SELECT 500 ms later, which moves the
	 * cursor to the end of that view's text. Losing focus updates mTempEditText but posts nothing.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Log.i(TAG, "onFocusChange hasFocus:"+hasFocus);
		mTempEditText = (EditText)v;
		if (hasFocus) {
			mHandle.sendEmptyMessageDelayed(MOVE_SELECT, 500);
		}
		
	}
	
	 /**
	  * Item 0 ("not limit") selects the whole province, using the first city's proviceid and
	  * province name; item n selects city n-1, shown as "province city".
	  */
	 DialogInterface.OnClickListener citydialog = new DialogInterface.OnClickListener() {
		 
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				cityId = mCityList.get(0).proviceid;
				mCity.setText(mCityList.get(0).province);
			}else {
				cityId = mCityList.get(which-1).id;
				Log.i(TAG, "cityId:"+cityId);
				mCity.setText(mCityList.get(which-1).province+" "
						+ mCityList.get(which-1).name);
			}
		}
	};
	
	/**
	 * Item 0 selects the whole area, using the first province's areaid and area name; item n
	 * selects province n-1, opening its city list when it has cities and otherwise taking its own
	 * id.
	 */
	DialogInterface.OnClickListener provicedialog= new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				cityId = mProviceList.get(which).areaid;
				mCity.setText(mProviceList.get(which).area);
			}else {
				mCityList = mProviceList.get(which-1).mCityList;
				if (mCityList.size() >0) {
					mHandle.sendEmptyMessage(SHOW_CITY_LIST_DIALOG);
				}else {
					cityId = mProviceList.get(which-1).id;
					mCity.setText(mProviceList.get(which-1).name);
				}
			}
		}
	};

	
	/**
	 * The area list has no "not limit" entry, so which indexes mAllArea directly; an area with
	 * provinces opens the province dialog, others are selected at once.
	 */
	DialogInterface.OnClickListener areadialog = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mProviceList = mAllArea.get(which).mList;
			if (mProviceList.size() >0) {
				mHandle.sendEmptyMessage(SHOW_PROVICE_LIST_DIALOG);
			}else {
				cityId = mAllArea.get(which).id;
				mCity.setText(mAllArea.get(which).name);
			}
		}
	};
	
	/**
	 * City and province lists get "not limit" at index 0, which shifts real entries by one:
	 * provinces [A, B] appear as [not limit, A, B], and tapping 2 picks B in provicedialog.
	 */
	private Handler mHandle = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CharSequence[] items = null;
			switch (msg.what) {
			case SHOW_CITY_LIST_DIALOG:
				 items = new CharSequence[mCityList.size()+1];
				 items[0] = getString(R.string.not_limit);
				 
				for (int i = 0; i < mCityList.size(); i++) {
					items[i+1] = mCityList.get(i).name;
				}
				showItemsListDialog(getString(R.string.location), items, citydialog);
				break;

			case SHOW_PROVICE_LIST_DIALOG:
				items = new CharSequence[mProviceList.size()+1];
				items[0] = getString(R.string.not_limit);
				for (int i = 0; i < mProviceList.size(); i++) {
					items[i+1] = mProviceList.get(i).name;
				}
				showItemsListDialog(getString(R.string.location), items, provicedialog);
				break;
				
			case SHOW_AREA_LISAT_DIALOG:
				// mAllArea is set only after the district request succeeds; until then it is empty
				// and the dialog lists nothing. That request is started only in edit mode (empty
				// Id), and cityLayout is disabled otherwise.
				items = new CharSequence[mAllArea.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = mAllArea.get(i).name;
				}
				showItemsListDialog(getString(R.string.location), items, areadialog);
				break;
			case MOVE_SELECT:
				// Puts the cursor after the last character of the view that most recently gained
				// focus.
				mTempEditText.setSelection(mTempEditText.getText().length());
				break;

			default:
				break;
			}
		};
	};
	
}
