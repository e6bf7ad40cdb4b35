/*
 * Shows a user's profile, taken from the serialized UserInfoEntity in the launching intent, and
 * lets the user edit and save it when the "id" extra is empty. initPages fills every view and
 * attaches a text watcher that sets dataChanged. It also starts a background load of all
 * categories into mCategoryList. The category, sex and birthday rows open dialogs that rewrite
 * their labels, and saving reads those labels back rather than keeping separate state. A save
 * posts the whole profile, and only after that succeeds does it post the nickname on its own and
 * close the screen.
 */
package com.evdatra.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.MyFansOrAttationListAdapter;
import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.GetCategoryJsonData;
import com.evdatra.android.parser.MyInfoJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks from the views registered with setOnClickListener(this) arrive in onClickListener as a
 * view id, and the base class supplies back_view, toasts and the progress and alert dialogs used
 * here.
 */
public class AboutActivity extends LiveBaseActivity{
	private TextView mTitle;
	private RelativeLayout mEwmlayout,mSexlayout,mBirthdaylayout,mSummaryLayout,mCategorylayout;
	private TextView mLoaction,mSex,mBirthday,mSexLine,mCategory;
	private EditText mNickname;
	private EditText mReallyname,mPhone,mEmail,mAddress,mSummary,mIndustry,mIncome,mPosition,mCompanyName;
	private ListView mlistView;
	private Button mRight;
	private String Id;
	private LinearLayout hideLayout;
	/**
	 * Number of categories currently checked, tested against 2 in adapterlistener.
	 * InitGridViewList recounts it from the label each time the dialog opens, so the value set in
	 * initPages only matters until then.
	 */
	private int CheckCount=0;
	private MyFansOrAttationListAdapter mAdapter;
	/**
	 * Holds one map per entry of mCategoryList, in the same order, so index i in both lists is the
	 * same category; the dialog's OK handler depends on that alignment.
	 */
	List<Map<String,Object>> adapterlist=new ArrayList<Map<String,Object>>();
	public ArrayList<GetCategoryJsonData.Category> mCategoryList=new ArrayList<GetCategoryJsonData.Category>();
	private UserInfoEntity mUserInfo;
	private String TAG="AboutActivity";
	private Context mContext;
	private RelativeLayout Vlayout;
	private TextView Vtext;
	@Override
	public void initPages() {
		mContext=this;
		mTitle=(TextView)findViewById(R.id.title);
		mTitle.setText(getString(R.string.personal_information));
		mUserInfo=(UserInfoEntity)getIntent().getSerializableExtra("userinfo");
		Vlayout=(RelativeLayout)findViewById(R.id.v_account);
		Vtext=(TextView)findViewById(R.id.v_text);
		// v_reason must be non-null here, because equals is called on it. The badge row shows only
		// when the flag is set and the reason is non-empty.
		if(mUserInfo.v&&!mUserInfo.v_reason.equals(""))
		{
			Vlayout.setVisibility(View.VISIBLE);
			Vtext.setText(mUserInfo.v_reason);
		}
		else {
			Vlayout.setVisibility(View.GONE);
		}
		mCategorylayout=(RelativeLayout)findViewById(R.id.category_layout);
		mCategorylayout.setOnClickListener(this);
		mCategory=(TextView)findViewById(R.id.category);
		// An id of -1 marks an empty category slot, and the second slot is read only when the
		// first is filled. Example: slots "Music" and "Sport" give the label "Music,Sport" and a
		// CheckCount of 2. If the first slot is empty, the plain cateogry text is shown and the
		// count stays 0.
		if(mUserInfo.mCategory0.id!=-1){
			String categcontent=mUserInfo.mCategory0.name;
			// CheckCount starts from the categories already saved on the profile.
			CheckCount++;
			if(mUserInfo.mCategory1.id!=-1){
				categcontent+=","+mUserInfo.mCategory1.name;
				CheckCount++;
			}
			mCategory.setText(categcontent);
		}else {
			mCategory.setText(mUserInfo.cateogry);
		}
		// Loads mCategoryList in the background. The category dialog and getCategoryIds both read
		// it; until this task has finished with a success result it is empty, so the dialog lists
		// nothing and a save leaves the categories as they are.
		new getAllCatgoryTask().execute();
		mEwmlayout=(RelativeLayout)findViewById(R.id.ewm_layout);
		mEwmlayout.setOnClickListener(this);
		mNickname=(EditText)findViewById(R.id.nick_name);
		mNickname.setText(mUserInfo.nick);
		mNickname.addTextChangedListener(mWatchListener);
		mLoaction=(TextView)findViewById(R.id.place);
		mLoaction.setText(mUserInfo.city);
		mSexlayout=(RelativeLayout)findViewById(R.id.sex_layout);
		mSexlayout.setOnClickListener(this);
		mSex=(TextView)findViewById(R.id.sex);
		// Any value other than "female", including an empty one, is shown as male.
		mSex.setText(mUserInfo.sex.equals("female")?getString(R.string.female):getString(R.string.male));
		mBirthdaylayout=(RelativeLayout)findViewById(R.id.birthday_layout);
		mBirthdaylayout.setOnClickListener(this);
		mBirthday=(TextView)findViewById(R.id.birthday);
		String birthday=mUserInfo.birthday;
		mBirthday.setText(birthday);
		// birthday is expected as yyyy-MM-dd
		if(birthday.length()>9){
			mYear=Integer.valueOf(birthday.split("-")[0]);
			mMonth=Integer.valueOf(birthday.split("-")[1]);
			mDay=Integer.valueOf(birthday.split("-")[2]);
		}
		mSummary=(EditText)findViewById(R.id.summary);
		mSummary.setText(mUserInfo.signature);
		mSummary.addTextChangedListener(mWatchListener);
		mReallyname=(EditText)findViewById(R.id.really_name);
		mReallyname.setText(mUserInfo.real_name);
		mReallyname.addTextChangedListener(mWatchListener);
		mPhone=(EditText)findViewById(R.id.phone);
		mPhone.setText(mUserInfo.phone);
		mPhone.addTextChangedListener(mWatchListener);
		mEmail=(EditText)findViewById(R.id.email);
		mEmail.setText(mUserInfo.email);
		mEmail.addTextChangedListener(mWatchListener);
		mAddress=(EditText)findViewById(R.id.address);
		mAddress.setText(mUserInfo.addr);
		mAddress.addTextChangedListener(mWatchListener);
		mIndustry=(EditText)findViewById(R.id.industry);
		mIndustry.setText(mUserInfo.industry);
		mIndustry.addTextChangedListener(mWatchListener);
		mIncome=(EditText)findViewById(R.id.income);
		mIncome.setText(mUserInfo.income);
		mIncome.addTextChangedListener(mWatchListener);
		mPosition=(EditText)findViewById(R.id.position);
		mPosition.setText(mUserInfo.position);
		mPosition.addTextChangedListener(mWatchListener);
		mCompanyName=(EditText)findViewById(R.id.company_name);
		mCompanyName.setText(mUserInfo.company);
		mCompanyName.addTextChangedListener(mWatchListener);
		mSummaryLayout=(RelativeLayout)findViewById(R.id.summary_layout);
		hideLayout=(LinearLayout)findViewById(R.id.hide_layout);
		mSexLine=(TextView)findViewById(R.id.sex_line);
		mRight=(Button)findViewById(R.id.right);
		mRight.setText(getString(R.string.finish));
		mRight.setVisibility(View.VISIBLE);
		mRight.setOnClickListener(this);
		back_view.setOnClickListener(this);
		// The extra must be present, since equals is called on it; an empty string means the
		// profile is the user's own and stays editable.
		Id=getIntent().getStringExtra("id");
		// viewing someone else's profile: read-only
		if(!Id.equals("")){
			mBirthdaylayout.setVisibility(View.GONE);
			mSexLine.setVisibility(View.INVISIBLE);
			hideLayout.setVisibility(View.GONE);
			if(mSummary.getText().toString().equals(""))
				mSummaryLayout.setVisibility(View.GONE);
			setEditable(false);
			if(mCategory.getText().toString().equals(""))
				mCategorylayout.setVisibility(View.GONE);
			mRight.setVisibility(View.GONE);
		}
	}
	/**
	 * Enables or disables only the category and sex rows and the nickname and summary fields; the
	 * other fields are not touched here.
	 */
	private void setEditable(boolean flag){
		mCategorylayout.setEnabled(flag);
		mNickname.setEnabled(flag);
		mSexlayout.setEnabled(flag);
		mSummary.setEnabled(flag);
	}
	/**
	 * Each field gets this watcher only after its setText in initPages, so filling in the stored
	 * values does not count as a change.
	 */
	private TextWatcher mWatchListener=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			dataChanged=true;
		}
	};
	/**
	 * Rebuilds the checkmarks from the current label, not from earlier dialog state, so taps from
	 * a cancelled dialog are dropped on the next open. Example: with the label "A,C" and the list
	 * [A,B,C], A and C are on, B is off, and CheckCount becomes 2.
	 */
	private void InitGridViewList(){
		adapterlist.clear();
		CheckCount=0;
		String[] categorystr=mCategory.getText().toString().split(",");
		for(int i=0;i<mCategoryList.size();i++){
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("categoryname", mCategoryList.get(i).name);
			map.put("checkimg", R.drawable.tj_off_btn);
			if(categorystr.length>0){
				for(int j=0;j<categorystr.length;j++){
					if(mCategoryList.get(i).name.equals(categorystr[j])){
						map.put("checkimg", R.drawable.tj_on_btn);
						CheckCount ++;
					}

				}
			}
			adapterlist.add(map);
		}
	}
	private void showMultiChoiceDialog(){
		AlertDialog.Builder adb=new AlertDialog.Builder(this);
		adb.setTitle(getString(R.string.choose_category));
		// A new ListView and adapter are built on every open, both backed by the shared
		// adapterlist.
		mlistView=new ListView(mContext);
		InitGridViewList();
		mAdapter=new MyFansOrAttationListAdapter(this,adapterlist,R.layout.category_item_list,
				new String[]{"categoryname","checkimg"}, new int[]{R.id.category_name, R.id.check_img}, false);
		mlistView.setAdapter(mAdapter);
		mlistView.setOnItemClickListener(adapterlistener);
		adb.setView(mlistView);
		adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String categoryContent="";
				for(int i=0;i<mCategoryList.size();i++){
					// The Integer is unboxed before comparison, so this compares resource id
					// values. The label is rewritten on each pass, and after the last pass it
					// holds the checked names joined by commas. If mCategoryList is empty the loop
					// never runs, and the label keeps its old text.
					if((Integer)adapterlist.get(i).get("checkimg") == R.drawable.tj_on_btn){
						if(categoryContent.equals("")){
							categoryContent=mCategoryList.get(i).name;
						}
						else {
							categoryContent+=","+mCategoryList.get(i).name;
						}
					}
					mCategory.setText(categoryContent);
				}
			}
		});
		adb.setNegativeButton(getString(R.string.cancel), null);
		adb.show();
	}
	// at most two categories may be checked
	AdapterView.OnItemClickListener adapterlistener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Checking is refused once two items are on, while unchecking always succeeds and
			// frees a slot. notifyDataSetChanged then redraws the icons from the updated maps.
			if((Integer)adapterlist.get(position).get("checkimg") == R.drawable.tj_off_btn){
				if(CheckCount<2)
				{
					adapterlist.get(position).put("checkimg", Integer.valueOf(R.drawable.tj_on_btn));
					CheckCount++;
				}else{
					toast(getString(R.string.choose_category_warning));
				}
			}
			else{
				adapterlist.get(position).put("checkimg", Integer.valueOf(R.drawable.tj_off_btn));
				CheckCount--;
			}
			mAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Set by the text watcher and by opening the category, sex or birthday dialogs, even if that
	 * dialog is then cancelled; cleared only when the user confirms leaving.
	 */
	private boolean dataChanged=false;
	@Override
	public void onBackPressed() {
		// With unsaved edits, back asks for confirmation first; the back_view click is also routed
		// here.
		if(dataChanged)
			alertCustomeDialog(this, getString(R.string.quit), getString(R.string.abord_add_content), getString(R.string.ok), leftlistener, getString(R.string.cancel), rightlistener);
		else
			super.onBackPressed();
	}
	/**
	 * The confirm button clears the flag before finishing, while rightlistener does nothing, so
	 * the dialog simply closes and the screen stays open.
	 */
	DialogInterface.OnClickListener leftlistener=new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dataChanged=false;
			AboutActivity.this.finish();
		}
	};
	DialogInterface.OnClickListener rightlistener=new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};
	/**
	 * The defaults are used when the stored birthday is too short to parse; mMonth is 1-based.
	 */
	private int mYear=1980,mMonth=1,mDay=1;
	DatePickerDialog.OnDateSetListener dataSetListener=new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Log.i(TAG, "year:"+year+",monthOfYear:"+monthOfYear+",dayOfMonth:"+dayOfMonth);
			mYear=year;
			// The picker reports months from 0, so one is added. Example: choosing 5 March 1990
			// gives monthOfYear 2, then mMonth 3, and the label "1990-03-05", zero-padded to match
			// the yyyy-MM-dd form read in initPages.
			mMonth=monthOfYear+1;
			mDay=dayOfMonth;
			String m,d;
			if(mMonth<10)
				m="0"+mMonth;
			else
				m=""+mMonth;
			if(mDay<10)
				d="0"+mDay;
			else
				d=""+mDay;
			mBirthday.setText(mYear+"-"+m+"-"+d);
		}
	};
	DialogInterface.OnClickListener mItemsListener=new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The index follows the items array built in onClickListener, so index 2 (cancel)
			// leaves the label unchanged.
			if(which==0)
				mSex.setText(getString(R.string.male));
			else if(which==1)
				mSex.setText(getString(R.string.female));
		}
	};
	@Override
	protected void onClickListener(int viewId) {
		switch (viewId) {
		case R.id.right:
			PushMyInfomationToServer();
			break;
		case R.id.category_layout:
			dataChanged=true;
			showMultiChoiceDialog();
			break;
		case R.id.ewm_layout:
			Intent intent=new Intent(this, ErweimaActivity.class);
			intent.putExtra("userinfo",mUserInfo);
			startActivity(intent);
			break;
		case R.id.sex_layout:
			dataChanged=true;
			String[] items = {getString(R.string.male),getString(R.string.female), getString(R.string.cancel)};
			alertItmeListDialog(this, items, mItemsListener);
			break;
		case R.id.birthday_layout:
			dataChanged=true;
			// mMonth is converted back to the picker's 0-based month, so the dialog opens on the
			// date last parsed or picked.
			new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dataSetListener, mYear, mMonth-1, mDay).show();
			break;
		case R.id.back_view:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	/**
	 * The category label must be non-empty before a save starts.
	 */
	private void PushMyInfomationToServer(){
		// The label, not CheckCount: a cancelled category dialog leaves CheckCount at its taps.
		if(mCategory.getText().toString().equals(""))
			toast(getString(R.string.must_choose_category));
		else
			new SaveMyInfoJsonDataTask().execute();
	}
	// result codes: 111 success, 112 server error message, 113 connection error
	class SaveMyInfoJsonDataTask extends AsyncTask<String, String, Integer>{
		String message="";
		private HashMap<String, String> savemap = new HashMap<String, String>();
		/**
		 * savemap is filled on the UI thread in onPreExecute and read by doInBackground.
		 * onPreExecute runs in every case, so the request is still sent when it leaves the map
		 * unfilled because the device is offline or there is no token.
		 */
		String saveProUrl=Constant.URL_PREFIX+"user/profile2";
		MyInfoJsonData saveInfojsonData=new MyInfoJsonData();
		ArrayList<DefaultJSONData> savelist = new ArrayList<DefaultJSONData>();
		@Override
		protected Integer doInBackground(String... params) {
			// A flag of 1 means the response was parsed into savelist, and its first element is
			// read as the result; any other flag is converted into a prompt message for the
			// dialog.
			int flag = LaifuConnective.getServiceHttpData(mContext, saveProUrl, savemap,
					saveInfojsonData, savelist, false, false, "post");
			if(flag == 1){
				saveInfojsonData=(MyInfoJsonData) savelist.get(0);
				if(saveInfojsonData.result==0){
					flag=111;
				}
				else{
					message=saveInfojsonData.message;
					flag=112;
				}
			}
			else{
				message=LaifuConnective.getPromptMsg(flag);
				flag=113;
			}
			return flag;
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			if(!DefaultTools.isAccessNetwork(mContext)){
				DefaultTools.netErrorToBack(mContext);
			}
			else{
				String[] laifuToken = AccessTokenKeeper.getLaifuToken(mContext);
				if(laifuToken!=null){
					savemap.clear();
					// The second element of the stored token array is the one sent as "token".
					savemap.put("token", laifuToken[1]);
					savemap.put("nick", mNickname.getText().toString());
					// The localized sex label is mapped back to the "male" or "female" value the
					// server uses.
					savemap.put("sex", mSex.getText().toString().equals(getString(R.string.male))?"male":"female");
					savemap.put("signature", mSummary.getText().toString());
					savemap.put("birthday", mBirthday.getText().toString());
					savemap.put("real_name", mReallyname.getText().toString());
					savemap.put("addr", mAddress.getText().toString());
					savemap.put("industry", mIndustry.getText().toString());
					savemap.put("income", mIncome.getText().toString());
					savemap.put("position", mPosition.getText().toString());
					savemap.put("company", mCompanyName.getText().toString());
					savemap.put("phone", mPhone.getText().toString());
					// Sends category ids, not names, by matching each name in the label against
					// mCategoryList; without that list no ids can be matched, so none are sent.
					if(!mCategoryList.isEmpty())
						savemap.put("category",getCategoryIds(mCategory.getText().toString()));
					savemap.put("email", mEmail.getText().toString());
				}
				else
					Toast.makeText(mContext, "缺少授权", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch (flag) {
			case 111:
				// The nickname is saved in a second request only after the profile save succeeds,
				// and the screen closes only when that second request also succeeds.
				new SaveNickJsonData().execute();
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
	 * Ids come out in mCategoryList order, not label order, and names missing from the list are
	 * dropped. Example: with the list [A(id "3"), B(id "7")] and the label "B,A", the result is
	 * "3,7". If no name matches, the result is an empty string.
	 */
	private String getCategoryIds(String content){
		String[] catestrs=content.split(",");
		String Ids="";
		for(int i=0;i<mCategoryList.size();i++){
			for(int j=0;j<catestrs.length;j++){
				if(catestrs[j].equals(mCategoryList.get(i).name)){
					if(Ids.length()==0)
						Ids=mCategoryList.get(i).id;
					else {
						Ids+=","+mCategoryList.get(i).id;
					}
				}
			}
		}
		return Ids;
	}
	/**
	 * Posts only the token and the nickname, using the same result codes as
	 * SaveMyInfoJsonDataTask.
	 */
	class SaveNickJsonData extends AsyncTask<String, String, Integer>{
		String message="";
		private HashMap<String, String> savemap = new HashMap<String, String>();
		String saveProUrl=Constant.URL_PREFIX+"user/nickname";
		MyInfoJsonData saveInfojsonData=new MyInfoJsonData();
		ArrayList<DefaultJSONData> savelist = new ArrayList<DefaultJSONData>();
		@Override
		protected Integer doInBackground(String... params) {
			int flag = LaifuConnective.getServiceHttpData(mContext, saveProUrl, savemap,
					saveInfojsonData, savelist, false, false, "post");
			if(flag == 1){
				saveInfojsonData=(MyInfoJsonData) savelist.get(0);
				if(saveInfojsonData.result==0){
					flag=111;
				}
				else{
					message=saveInfojsonData.message;
					flag=112;
				}
			}
			else{
				message=LaifuConnective.getPromptMsg(flag);
				flag=113;
			}
			return flag;
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			if(!DefaultTools.isAccessNetwork(mContext)){
				DefaultTools.netErrorToBack(mContext);
			}
			else{
				String[] laifuToken = AccessTokenKeeper.getLaifuToken(mContext);
				if(laifuToken!=null){
					savemap.clear();
					savemap.put("token", laifuToken[1]);
					savemap.put("nickname", mNickname.getText().toString());
				}
				else
					Toast.makeText(mContext, "缺少授权", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch (flag) {
			case 111:
				toast(getString(R.string.save_success));
				// finish does not pass through onBackPressed, so the unsaved-changes prompt is
				// skipped after a successful save.
				AboutActivity.this.finish();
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
	 * Fetches the full category list with a GET and no parameters. It runs once from initPages,
	 * and any later dialog open or save reads whatever list it left.
	 */
	class getAllCatgoryTask extends AsyncTask<String, String, Integer>{
		String message="";
		GetCategoryJsonData mCategoryJsonData=new GetCategoryJsonData();
		ArrayList<DefaultJSONData> categorylist = new ArrayList<DefaultJSONData>();
		String Url;
		HashMap<String, String> map;
		@Override
		protected Integer doInBackground(String... params) {
			Url=Constant.URL_PREFIX+"category/all";
			map = new HashMap<String, String>();
			int flag = LaifuConnective.getServiceHttpData(mContext, Url, map,
					mCategoryJsonData, categorylist, false, false, "get");
			if(flag == 1){
				mCategoryJsonData=(GetCategoryJsonData) categorylist.get(0);
				if(mCategoryJsonData.result==0){
					// The list is replaced only on result 0. On failure it keeps its previous
					// value, which may still be empty.
					mCategoryList=mCategoryJsonData.mCategoryList;
					flag=111;
				}
				else{
					message=mCategoryJsonData.message;
					flag=112;
				}
			}
			else{
				message=LaifuConnective.getPromptMsg(flag);
				flag=113;
			}
			return flag;
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
		@Override
		protected void onPostExecute(Integer flag) {
			// Success (111) shows nothing and falls through to default; only failures are
			// reported.
			cancelProgressDialog();
			switch (flag) {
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
	@Override
	public int setModelId() {
		return R.layout.fifth;
	}
	/**
	 * initPages looks up views such as R.id.nick_name and R.id.category by id, so the layout
	 * returned here must contain them.
	 */
	@Override
	public int setLayoutId() {
		return R.layout.about;
	}
}
