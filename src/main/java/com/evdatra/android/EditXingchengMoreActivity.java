/*
 * An Android screen for editing the extra options of an item. It covers fee rows, sign-up settings
 * with a set of requested attendee fields, phone-number rows, reminder, repeat and gender pickers,
 * and date-time pickers. initPages builds the widgets and restores earlier choices from the
 * launching intent's extras. onClickListener sends each tap, by view id, to a toggle, a dialog or
 * a picker. The finish button runs setResultMoney, which reads the rows back into a static
 * XingchengMoreEntity, returns it in the result intent and closes the screen. hasChange records
 * user edits, so going back asks for confirmation only after something changed.
 */
package com.evdatra.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.evdatra.android.entity.XingchengMoreEntity;
import com.evdatra.android.time.JudgeDate;
import com.evdatra.android.time.ScreenInfo;
import com.evdatra.android.time.WheelMain;
import com.evdatra.android.tool.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Hooks into LiveBaseActivity through the overridden initPages, onClickListener(int), setModelId
 * and setLayoutId. toast, mPre and the alert helpers used below are not declared in this class, so
 * they come from the class hierarchy.
 */
public class EditXingchengMoreActivity extends LiveBaseActivity {
	private static final int ITEM0 = 0;
	private static final int ITEM1 = 1;
	private static final int ITEM2 = 2;
	Button set_money, set_sign;
	Button qq_btn;
	Button sina_btn;
	View back_view;
	View set_sex_view, set_notify_view,repeat_show_view;
	TextView every_baoming_limit_text;//每人报名限制
	View every_baoming_limit_view;
	EditText most_baoming_limit_text;//接收人数限制
	RadioGroup radio_group;
	TextView notify_text, repeat_text,start_baoming_time_text,end_baoming_time_text;
	TextView sex_text;
	CheckBox check1,check2,check3,check4,check5,check6,check7;
	
	View repeat_view, repeat_time_view, notify_time_view;
	/**
	 * notifyString holds labels and notifyTime holds the values to upload; both are filled in
	 * initPages and line up by index, so one dialog position reads both arrays.
	 */
	String[] notifyString;
	String[] notifyTime;
	/**
	 * Parallel arrays in the same way: peopleNumber holds the labels shown in the dialog, and
	 * peopleUpload holds the matching values, "1" through "10".
	 */
	String[] peopleNumber;
	String[] peopleUpload;
	/**
	 * Stays empty until a reminder is picked in the notify dialog; setResult copies it into
	 * entity.reminder.
	 */
	String current_notify_time = "";
	/**
	 * Starts at "1", which matches the first peopleUpload entry; mLimitListener replaces it with
	 * the value at the picked position.
	 */
	String current_limit_number="1";
	EditText notify_time_edit;
	TextView repeat_time_text;
	private Button mLeftBtn, mRightBtn;
	private TextView mTextTitle;
	/**
	 * Static and rebuilt by each call to setResult or setResultMoney; the same object is also
	 * placed in the result intent under "entity".
	 */
	public static XingchengMoreEntity entity;
	/**
	 * Fee and sign-up switches; each click flips them, and the result builders read them to decide
	 * which sections are collected.
	 */
	boolean isNeedMoney = false;
	boolean isNeedSign = false;
	View add_btn;
	LinearLayout add_money_view,people_info_view;//收费信息
	LinearLayout add_phone_view,click_add_phone_view;
	String start_time,end_time;
	View baoming_view;
	ImageView sina_icon, qq_icon;
	LinearLayout sex_money_view;
	boolean isSina = false;
	boolean isQQ = false;
	boolean isRepeat = false;
	/**
	 * Set by fee, sign-up, phone and info edits and by the sign_num_content watcher; alertBack
	 * reads it to choose between a confirmation dialog and an immediate finish.
	 */
	boolean hasChange = false;
	View info_name_view,info_phone_view,info_email_view,info_industry_view,
	info_income_view,info_position_view,info_company_name_view,info_deliver_address_view;
	ImageView info_name_image,info_phone_image,info_email_image,info_industry_image,
	info_income_image,info_position_image,info_company_name_image,info_deliver_address_image;
	View click_add_peopleinfo_view;
	/**
	 * Holds the selected standard info labels as localized strings; infoMoreList below holds the
	 * custom labels, and getPeopleInfo joins the two lists.
	 */
	ArrayList<String> infoList;
	InfoClickListener infoListener;
	ArrayList<String> infoMoreList;
	EditText sign_num_content;
	String feeInfo;
	View start_baoming_time_view,end_baoming_time_view;
	public String limitNum;
	//退出确认：确定
	DialogInterface.OnClickListener leftlistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
	//退出确认：取消
	DialogInterface.OnClickListener rightlistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	@Override
	public void initPages() {
		// The order matters: initView binds the widgets that initFeeView, initPeopleInfoView,
		// setNeedSignView and setPhoneData all touch, and InitTitle reads start_time and end_time,
		// which selectTime needs later.
		InitTitle();
		initView();
		initFeeView();
		initPeopleInfoView();
		//通知
		notifyString = new String[] { getString(R.string.have_none),
				getString(R.string.xingcheng_start_time), getString(R.string.five_minute),
				getString(R.string.fifteen_minute), getString(R.string.thirty_minute),
				getString(R.string.one_hour), getString(R.string.two_hour),
				getString(R.string.one_day) };
		// Index 0 is empty to match the have_none label; index 2, for example, pairs the
		// five_minute label with "300". Keep the two arrays the same length and order.
		notifyTime = new String[] {"", "0", "300",
				"900", "1800", "3600", "7200", "86400" };
		//每人报名限制
		peopleNumber=new String[]{getString(R.string.one_people),
				getString(R.string.two_people),getString(R.string.three_people),
				getString(R.string.four_people),getString(R.string.five_people),
				getString(R.string.six_people),getString(R.string.seven_people),
				getString(R.string.eight_people),getString(R.string.nine_people),
				getString(R.string.ten_people)};
		//每人报名限制上传
		peopleUpload=new String[]{"1","2",
				"3","4","5","6","7","8","9","10"};	
		// These run last because both rely on widgets that initView has already bound.
		setNeedSignView();
		setPhoneData();

	}
	/**
	 * Rebuilds one phone row for each comma-separated entry of the "phone" extra, so "111,222"
	 * gives two rows. An empty or absent extra adds none.
	 */
	public void setPhoneData(){
		if(getIntent().getExtras().containsKey("phone")&&
				!TextUtils.isEmpty(getIntent().getExtras().getString("phone"))){
			String[]phones=getIntent().getExtras().getString("phone").split(",");
			for(int i=0;i<phones.length;i++){
				addPhoneView(phones[i]);
			}
		}
	}
	/**
	 * Restores the sign-up switch and the sign-up count from the extras "isNeedSign" and
	 * "limitNum". It toggles only baoming_view; the info section is shown by initHasPeopleInfo
	 * when require_info is present.
	 */
	public void setNeedSignView(){
		isNeedSign=getIntent().getBooleanExtra("isNeedSign",false);
		limitNum=getIntent().getStringExtra("limitNum");
		if(isNeedSign){
			set_sign.setBackgroundResource(R.drawable.ic_checkbox_checked1);
			baoming_view.setVisibility(View.VISIBLE);
		}else{
			set_sign.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
			baoming_view.setVisibility(View.GONE);
		}
		sign_num_content.setText(limitNum);
		// The watcher is attached after setText, so restoring limitNum does not mark the screen as
		// changed; only later typing sets hasChange.
		sign_num_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				hasChange=true;
			}
		});
	}
	/**
	 * Receives the id of each view whose listener is this activity; the ids match those registered
	 * in initView and InitTitle.
	 */
	@Override
	protected void onClickListener(int viewId) {
		switch(viewId){
		case R.id.right:
				// setResultMoney may return without finishing when a fee row is incomplete, and
				// the screen then stays open.
				setResultMoney();
			break;
		case R.id.add_btn:
			addMoneyView();
			hasChange=true;
			break;
			//设置收费
		case R.id.set_money:
			// The rows are hidden, not removed, when fees are turned off. Turning fees on calls
			// initMoneyView, which adds a blank row only when there are no rows, so earlier rows
			// come back as they were.
			if(isNeedMoney){
				set_money.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
				sex_money_view.setVisibility(View.GONE);
			}else{
				set_money.setBackgroundResource(R.drawable.ic_checkbox_checked1);
				sex_money_view.setVisibility(View.VISIBLE);
				initMoneyView();
			}
			// The flag is flipped after the drawables are set from its old value, so the branch
			// above must test the value from before the tap.
			isNeedMoney=isNeedMoney?false:true;
			hasChange=true;
			break;
			//报名设置
		case R.id.set_need_sign:
			// Turning sign-up off also hides the info list and its add button, but infoList and
			// infoMoreList are kept; getPeopleInfo ignores them while isNeedSign is false.
			if(isNeedSign){
				set_sign.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
				baoming_view.setVisibility(View.GONE);
				people_info_view.setVisibility(View.GONE);
				click_add_peopleinfo_view.setVisibility(View.GONE);
			}else{
				set_sign.setBackgroundResource(R.drawable.ic_checkbox_checked1);
				baoming_view.setVisibility(View.VISIBLE);
				people_info_view.setVisibility(View.VISIBLE);
				click_add_peopleinfo_view.setVisibility(View.VISIBLE);
			}
			isNeedSign=isNeedSign?false:true;
			hasChange=true;
			break;
			//添加手机号
		case R.id.click_add_phone_view:
			addPhoneView();
			hasChange=true;
			break;
			//通知设置
		case R.id.notify_view:
			showNotify();
			break;
			//重复设置
		case R.id.repeat_view:
			showRepeatNotify();
			break;
		// All three time rows share one picker; selectTime picks the title, the target text and
		// the date pattern from the id.
		case R.id.repeat_time_view:
		case R.id.start_baoming_time_view:
		case R.id.end_baoming_time_view:
			selectTime(viewId);
			break;
			//每人报名限制
		case R.id.every_baoming_limit_view:
			showLimitNumber();
			break;
			//性别设置
		case R.id.sex_view:
			showSex();
			break;
		case R.id.set_sina:
			/*转发微博设置*/
			if(isSina){
				sina_icon.setBackgroundResource(R.drawable.sina_on_setting_btn);
				sina_btn.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
			}else{
				sina_icon.setBackgroundResource(R.drawable.sina_off_setting_btn);
				sina_btn.setBackgroundResource(R.drawable.ic_checkbox_checked1);
			}
			isSina=isSina?false:true;
			break;
		case R.id.set_qq:
			/*转发qq空间设置*/
			if(isQQ){
				qq_icon.setBackgroundResource(R.drawable.qq_on_setting_btn);
				qq_btn.setBackgroundResource(R.drawable.ic_checkbox_unchecked1);
			}else{
				qq_icon.setBackgroundResource(R.drawable.qq_off_setting_btn);
				qq_btn.setBackgroundResource(R.drawable.ic_checkbox_checked1);
			}
			isQQ=isQQ?false:true;
			break;
		// The title back view and the hardware back key both go through alertBack, so leaving the
		// screen either way follows the same unsaved-edits rule.
		case R.id.back_view:
			alertBack();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		alertBack();
	}
	/**
	 * With edits pending, it shows a quit dialog where leftlistener finishes and rightlistener
	 * does nothing, keeping the screen open; with no edits it finishes at once.
	 */
	public void alertBack(){
		if(hasChange){
			alertCustomeDialog(this, getString(R.string.quit), 
					getString(R.string.abord_add_content), 
					getString(R.string.ok), leftlistener, 
					getString(R.string.cancel),rightlistener);
		}else{
			finish();
		}
	}
	/**
	 * Adds a first blank fee row only when the container is empty, so toggling fees on again does
	 * not add duplicate rows.
	 */
	public void initMoneyView(){
		if(add_money_view.getChildCount()==0){
			addMoneyView();
		}
	}
	//初始化收集信息选着框
	public void initPeopleInfoView(){
		people_info_view=(LinearLayout) findViewById(R.id.people_info_view);
		click_add_peopleinfo_view=findViewById(R.id.click_add_peopleinfo_view);
		infoList=new ArrayList<String>();
		info_name_view=findViewById(R.id.info_name_view);
		info_phone_view=findViewById(R.id.info_phone_view);
		info_email_view=findViewById(R.id.info_email_view);
		info_industry_view=findViewById(R.id.info_industry_view);
		info_income_view=findViewById(R.id.info_income_view);
		info_position_view=findViewById(R.id.info_position_view);
		info_company_name_view=findViewById(R.id.info_company_name_view);
		info_deliver_address_view=findViewById(R.id.info_deliver_address_view);
		info_name_image=(ImageView) findViewById(R.id.info_name_image);
		info_phone_image=(ImageView) findViewById(R.id.info_phone_image);
		info_email_image=(ImageView) findViewById(R.id.info_email_image);
		info_industry_image=(ImageView) findViewById(R.id.info_industry_image);
		info_income_image=(ImageView) findViewById(R.id.info_income_image);
		info_position_image=(ImageView) findViewById(R.id.info_position_image);
		info_company_name_image=(ImageView) findViewById(R.id.info_company_name_image);
		info_deliver_address_image=(ImageView) findViewById(R.id.info_deliver_address_image);
		infoListener=new InfoClickListener();
		infoMoreList=new ArrayList<String>();
		click_add_peopleinfo_view.setOnClickListener(infoListener);
		info_name_view.setOnClickListener(infoListener);
		info_phone_view.setOnClickListener(infoListener);
		info_email_view.setOnClickListener(infoListener);
		info_industry_view.setOnClickListener(infoListener);
		info_income_view.setOnClickListener(infoListener);
		info_position_view.setOnClickListener(infoListener);
		info_company_name_view.setOnClickListener(infoListener);
		info_deliver_address_view.setOnClickListener(infoListener);
		initHasPeopleInfo();
	}
	//根据intent中添加xuanzhong的收集信息
	public void initHasPeopleInfo(){
		if(getIntent().getExtras().containsKey("require_info")&&
				!TextUtils.isEmpty(getIntent().getExtras().getString("require_info"))){
			String[]strings=getIntent().getExtras().getString("require_info").split(",");
			people_info_view.setVisibility(View.VISIBLE);
			click_add_peopleinfo_view.setVisibility(View.VISIBLE);
			for(int i=0;i<strings.length;i++){
				// Each entry is added to infoList first; the else branch takes it back out, so
				// only the recognized labels stay there.
				infoList.add(strings[i]);
				// The matching compares against getString, so saved labels are recognized only
				// when they equal the current locale's strings.
				if(strings[i].equals(getString(R.string.really_name))){
					info_name_image.setBackgroundResource(R.drawable.tj_on_btn);
				}else if(strings[i].equals(getString(R.string.phone))){
					info_phone_image.setBackgroundResource(R.drawable.tj_on_btn);
				}else if(strings[i].equals(getString(R.string.email))){
					info_email_image.setBackgroundResource(R.drawable.tj_on_btn);
				}else if(strings[i].equals(getString(R.string.industry))){
					info_industry_image.setBackgroundResource(R.drawable.tj_on_btn);
				}else if(strings[i].equals(getString(R.string.income))){
					info_income_image.setBackgroundResource(R.drawable.tj_on_btn);
				}else if(strings[i].equals(getString(R.string.position))){
					info_position_image.setBackgroundResource(R.drawable.tj_on_btn);
				}else if(strings[i].equals(getString(R.string.company_name))){
					info_company_name_image.setBackgroundResource(R.drawable.tj_on_btn);
				}else if(strings[i].equals(getString(R.string.deliver_address))){
					info_deliver_address_image.setBackgroundResource(R.drawable.tj_on_btn);
				}else{
					infoList.remove(strings[i]);
					infoMoreList.add(strings[i]);
					addInfoView(strings[i]);
				}
			}
		}
	}
	/**
	 * Each standard row toggles its label in infoList and switches its image between tj_on_btn and
	 * tj_off_btn. hasChange is set for every click, including the add view, which only opens a
	 * dialog.
	 */
	class InfoClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			hasChange=true;
			switch(v.getId()){
			case R.id.info_name_view:
				if(infoList.contains(getString(R.string.really_name))){
					info_name_image.setBackgroundResource(R.drawable.tj_off_btn);
					infoList.remove(getString(R.string.really_name));
				}else{
					info_name_image.setBackgroundResource(R.drawable.tj_on_btn);
					infoList.add(getString(R.string.really_name));
				}
				break;
			case R.id.info_phone_view:
				if(infoList.contains(getString(R.string.phone))){
					info_phone_image.setBackgroundResource(R.drawable.tj_off_btn);
					infoList.remove(getString(R.string.phone));
				}else{
					info_phone_image.setBackgroundResource(R.drawable.tj_on_btn);
					infoList.add(getString(R.string.phone));
				}
				break;
			case R.id.info_email_view:
				if(infoList.contains(getString(R.string.email))){
					info_email_image.setBackgroundResource(R.drawable.tj_off_btn);
					infoList.remove(getString(R.string.email));
				}else{
					info_email_image.setBackgroundResource(R.drawable.tj_on_btn);
					infoList.add(getString(R.string.email));
				}
				break;
			case R.id.info_industry_view:
				if(infoList.contains(getString(R.string.industry))){
					info_industry_image.setBackgroundResource(R.drawable.tj_off_btn);
					infoList.remove(getString(R.string.industry));
				}else{
					info_industry_image.setBackgroundResource(R.drawable.tj_on_btn);
					infoList.add(getString(R.string.industry));
				}
				break;
			case R.id.info_income_view:
				if(infoList.contains(getString(R.string.income))){
					info_income_image.setBackgroundResource(R.drawable.tj_off_btn);
					infoList.remove(getString(R.string.income));
				}else{
					info_income_image.setBackgroundResource(R.drawable.tj_on_btn);
					infoList.add(getString(R.string.income));
				}
				break;
			case R.id.info_position_view:
				if(infoList.contains(getString(R.string.position))){
					info_position_image.setBackgroundResource(R.drawable.tj_off_btn);
					infoList.remove(getString(R.string.position));
				}else{
					info_position_image.setBackgroundResource(R.drawable.tj_on_btn);
					infoList.add(getString(R.string.position));
				}
				break;
			case R.id.info_company_name_view:
				if(infoList.contains(getString(R.string.company_name))){
					info_company_name_image.setBackgroundResource(R.drawable.tj_off_btn);
					infoList.remove(getString(R.string.company_name));
				}else{
					info_company_name_image.setBackgroundResource(R.drawable.tj_on_btn);
					infoList.add(getString(R.string.company_name));
				}
				break;
			case R.id.info_deliver_address_view:
				if(infoList.contains(getString(R.string.deliver_address))){
					info_deliver_address_image.setBackgroundResource(R.drawable.tj_off_btn);
					infoList.remove(getString(R.string.deliver_address));
				}else{
					info_deliver_address_image.setBackgroundResource(R.drawable.tj_on_btn);
					infoList.add(getString(R.string.deliver_address));
				}
				break;
			case R.id.click_add_peopleinfo_view:
				alertAddInfoView();
				break;
			}
		}
		
	}
	/**
	 * Opens a dialog with one text field; on OK the typed text is added unchanged to infoMoreList
	 * and shown as a new row that starts selected.
	 */
	public void alertAddInfoView(){
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		LinearLayout layout=(LinearLayout) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.add_peopleinfo_dialog, null);
		dialog.setView(layout);
		final EditText info_name=(EditText) layout.findViewById(R.id.info_name);
		dialog.setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name=info_name.getText().toString();
						Log.i("aa", "ss"+name);
						infoMoreList.add(name);
						addInfoView(name);
					}
				});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}
	/**
	 * Appends a custom label row after the standard rows. Its click handler reads the label back
	 * from the row's own TextView, so one listener works for every row.
	 */
	public void addInfoView(String name){
		final View layout=((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.edit_event_peopleinfo_item, null);
		TextView info_add_text=(TextView) layout.findViewById(R.id.info_add_text);
		ImageView info_add_image=(ImageView) layout.findViewById(R.id.info_add_image);
		info_add_text.setText(name);
		info_add_image.setBackgroundResource(R.drawable.tj_on_btn);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView info_add_text=(TextView) v.findViewById(R.id.info_add_text);
				ImageView info_add_image=(ImageView) v.findViewById(R.id.info_add_image);
				// Makes sure the toggle has a list to work on, even if the list was not yet
				// created.
				if(infoMoreList==null){
					infoMoreList=new ArrayList<String>();
				}
				String name=info_add_text.getText().toString();
				// Deselecting removes the label from infoMoreList but keeps the row visible, so
				// the same label can be selected again.
				if(infoMoreList.contains(name)){
					infoMoreList.remove(name);
					info_add_image.setBackgroundResource(R.drawable.tj_off_btn);
				}else{
					infoMoreList.add(name);
					info_add_image.setBackgroundResource(R.drawable.tj_on_btn);
				}
			}
		});
		people_info_view.addView(layout);
	}
	/**
	 * With saved numbers it shows a pick list whose first item is the add_byself label. For saved
	 * "111,222" the items are [add_byself, "111", "222"], and choosing position 2 adds a row with
	 * "222". Without saved numbers it adds an empty row at once.
	 */
	public void addPhoneView(){
		if(!TextUtils.isEmpty(getPhoneNumFromSP())){
			final String phoneArray[]=(getString(R.string.add_byself)+","+getPhoneNumFromSP()).split(",");
			alertItmeListDialog(this, phoneArray, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					addPhoneView(phoneArray[which]);
				}
			});
		}else{
			addPhoneView("");
		}
	}
	public void addPhoneView(String value){
		View phoneView=LayoutInflater.from(this).inflate(R.layout.edit_phone_view, null);
		EditText editText=(EditText) phoneView.findViewById(R.id.phone_edit);
		// Picking the add_byself item yields an empty field for typing, instead of a field that
		// holds the label text.
		if(value.equals(getString(R.string.add_byself))){
			editText.setText("");
		}else{
			editText.setText(value);
		}
		ImageView delete_btn=(ImageView) phoneView.findViewById(R.id.delete_btn);
		// The row is stored in the delete button's tag, so the shared click handler can find and
		// remove its own row.
		delete_btn.setTag(phoneView);
		delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view=(View) v.getTag();
				add_phone_view.removeView(view);
			}
		});
		add_phone_view.addView(phoneView);
	}
	/**
	 * Returns an empty string when sign-up is off. Otherwise it joins the standard labels and then
	 * the custom labels with commas; infoList [A, B] and infoMoreList [C] give "A,B,C".
	 */
	public String getPeopleInfo(){
		StringBuffer result=new StringBuffer();
		if(isNeedSign){
			for(int i=0;i<infoList.size();i++){
				result=result.append(infoList.get(i));
				if(i!=infoList.size()-1){
					result.append(",");
				}
			}
			// Adds a separator between the two groups only when standard labels were written, so a
			// list made only of custom labels starts without a comma.
			if(result.length()>0){
				result.append(",");
			}
			for(int i=0;i<infoMoreList.size();i++){
				result=result.append(infoMoreList.get(i));
				if(i!=infoMoreList.size()-1){
					result.append(",");
				}
			}
		}
		return result.toString();
	}
	/**
	 * The "fees" extra uses the format that getMoneyValue produces. Any non-empty value turns fees
	 * on, and "A|30,,B|5" rebuilds two rows because empty pieces are skipped.
	 */
	public void initFeeView(){
		if(!TextUtils.isEmpty(getIntent().getExtras().getString("fees"))){
			String fees=getIntent().getExtras().getString("fees");
			isNeedMoney=true;
			set_money.setBackgroundResource(R.drawable.ic_checkbox_checked1);
			sex_money_view.setVisibility(View.VISIBLE);
			// fees is already known to be non-empty here, so this check always passes.
			if(!TextUtils.isEmpty(fees)){
				String[]feeEntries=fees.split(",");
				for(int i=0;i<feeEntries.length;i++){
					if(!TextUtils.isEmpty(feeEntries[i])){
						addMoneyView(feeEntries[i]);
					}
				}
			}
		}
	}
	/**
	 * Rebuilds one fee row from a saved entry of the form "name|amount", split at the first '|'.
	 * For "A|30" the name field gets "A" and the amount field "30". An entry without '|' makes
	 * indexOf return -1, and substring(0, -1) then throws StringIndexOutOfBoundsException.
	 */
	public void addMoneyView(String fees){
		Log.d("aa", "fees"+fees);
		String []feeParts=new String[2];
		int index=fees.indexOf("|");
		feeParts[0]=fees.substring(0, index);
		feeParts[1]=fees.substring(index+1);
		final View childView=getLayoutInflater().inflate(R.layout.edit_money_view, null);
		ImageButton delete = (ImageButton) childView.findViewById(R.id.delete_btn);
		final EditText money_content=(EditText) childView.findViewById(R.id.money_content);
		final EditText money_name=(EditText) childView.findViewById(R.id.money_name);
		Log.i("aa", "money_name--"+(money_name==null));
		money_name.setText(feeParts[0]);
		money_content.setText(feeParts[1]);
		money_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					money_content.setTextColor(Color.DKGRAY);
				}
				
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				add_money_view.removeView(childView);
			}
		});
		add_money_view.addView(childView);
	}
	/**
	 * Adds a blank fee row. Unlike the restoring overload, it also watches the amount field, so
	 * typing a new amount sets hasChange.
	 */
	public void addMoneyView(){
		final View childView=getLayoutInflater().inflate(R.layout.edit_money_view, null);
		ImageButton delete = (ImageButton) childView.findViewById(R.id.delete_btn);
		final EditText money_content=(EditText) childView.findViewById(R.id.money_content);
		// The amount text turns dark gray when the field gains focus; nothing resets it on blur.
		money_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					money_content.setTextColor(Color.DKGRAY);
				}
				
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				add_money_view.removeView(childView);
			}
		});
		add_money_view.addView(childView);
		money_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				hasChange=true;
			}
		});
	}
	/**
	 * Reads every fee row in order. If any name or amount is empty it shows a toast and returns
	 * null, which setResultMoney treats as "stay on screen". Rows (A, 30) and (B, 5) give
	 * "A|30,B|5"; an empty container gives "".
	 */
	public String getMoneyValue(){
		String fee = "";
		if (add_money_view.getChildCount() > 0) {
			for (int i = 0; i < add_money_view.getChildCount(); i++) {
				View childView=add_money_view.getChildAt(i);
				EditText editName=(EditText) childView.findViewById(R.id.money_name);
				EditText money_content=(EditText) childView.findViewById(R.id.money_content);
				String name=editName.getText().toString();
				String money=money_content.getText().toString();
				if(TextUtils.isEmpty(name)){
					toast(getResources().getString(R.string.please_input_money_name));
					return null;
				}
				if(TextUtils.isEmpty(money)){
					toast(getResources().getString(R.string.please_input_money_jine));
					return null;
				}
				fee=fee+name+"|"+money+",";
			}
			// Removes the trailing comma added after the last row; this runs only when at least
			// one row was written.
			fee=fee.substring(0,fee.length()-1);
			Log.i("aa", "fee-->"+fee);
		}
		return fee;
	}
	/**
	 * The base class uses these two ids: setModelId returns the outer layout and setLayoutId
	 * returns this screen's content layout.
	 */
	@Override
	public int setModelId() {
		return R.layout.index;
	}

	@Override
	public int setLayoutId() {
		return R.layout.edit_xingcheng_more;
	}

	/**
	 * Binds every widget that later methods use, so it must run before any of them. Views
	 * registered with this send their ids to onClickListener.
	 */
	public void initView() {
		sina_icon = (ImageView) findViewById(R.id.sina_icon);
		sina_btn = (Button) findViewById(R.id.set_sina);
		qq_icon=(ImageView) findViewById(R.id.qq_icon);
		qq_btn=(Button) findViewById(R.id.set_qq);
		set_notify_view = findViewById(R.id.notify_view);
		notify_text = (TextView) findViewById(R.id.notify_text);
		set_money = (Button)findViewById(R.id.set_money);
		set_sign = (Button)findViewById(R.id.set_need_sign);
		set_sex_view = findViewById(R.id.sex_view);
		sex_text=(TextView) findViewById(R.id.sex_text);
		
		notify_time_view = findViewById(R.id.notify_time_view);
		notify_time_edit = (EditText) findViewById(R.id.notify_time_text);
		repeat_view = findViewById(R.id.repeat_view);
		repeat_text = (TextView) findViewById(R.id.repeat_text);
		
		repeat_show_view=findViewById(R.id.repeat_show_view);
		repeat_time_view = findViewById(R.id.repeat_time_view);
		repeat_time_text = (TextView) findViewById(R.id.repeat_time_text);
		radio_group = (RadioGroup)findViewById(R.id.radio_group);
		sex_money_view=(LinearLayout) findViewById(R.id.sex_money_view);
		add_money_view= (LinearLayout) findViewById(R.id.add_money_view);
		add_btn=findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);
		
		baoming_view=findViewById(R.id.baoming_view);
		sign_num_content=(EditText) findViewById(R.id.sign_num_content);
		start_baoming_time_view=findViewById(R.id.start_baoming_time_view);
		end_baoming_time_view=findViewById(R.id.end_baoming_time_view);
		every_baoming_limit_view=findViewById(R.id.every_baoming_limit_view);
		
		most_baoming_limit_text = (EditText) findViewById(R.id.most_baoming_limit_text);
		every_baoming_limit_text = (TextView) findViewById(R.id.every_baoming_limit_text);
		start_baoming_time_text = (TextView) findViewById(R.id.start_baoming_time_text);
		end_baoming_time_text = (TextView) findViewById(R.id.end_baoming_time_text);
		add_phone_view=(LinearLayout) findViewById(R.id.add_phone_view);
		click_add_phone_view=(LinearLayout) findViewById(R.id.click_add_phone_view);

		check1=(CheckBox) findViewById(R.id.check_1);
		check2=(CheckBox) findViewById(R.id.check_2);
		check3=(CheckBox) findViewById(R.id.check_3);
		check4=(CheckBox) findViewById(R.id.check_4);
		check5=(CheckBox) findViewById(R.id.check_5);
		check6=(CheckBox) findViewById(R.id.check_6);
		check7=(CheckBox) findViewById(R.id.check_7);
		
		set_notify_view.setOnClickListener(this);
		repeat_view.setOnClickListener(this);
		set_money.setOnClickListener(this);
		set_sign.setOnClickListener(this);
		set_sex_view.setOnClickListener(this);
		sina_btn.setOnClickListener(this);
		qq_btn.setOnClickListener(this);
		repeat_time_view.setOnClickListener(this);
		start_baoming_time_view.setOnClickListener(this);
		end_baoming_time_view.setOnClickListener(this);
		every_baoming_limit_view.setOnClickListener(this);
		click_add_phone_view.setOnClickListener(this);
	}

	/**
	 * Besides the title bar, it reads start_time and end_time from the extras; selectTime uses
	 * end_time as the default and the lower bound for the repeat end date.
	 */
	private void InitTitle() {
		mTextTitle = (TextView) findViewById(R.id.title);
		mTextTitle.setText(R.string.more_choose);
		mTextTitle.setBackgroundDrawable(null);

		// Converts 5 dp and 10 dp to pixels for the finish button's vertical and horizontal
		// padding.
		int dp5 = DensityUtil.dip2px(this, 5);
		int dp10 = DensityUtil.dip2px(this, 10);

		mRightBtn = (Button) findViewById(R.id.right);
		mRightBtn.setText(R.string.finish);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setPadding(dp10, dp5, dp10, dp5);
		start_time = getIntent().getExtras().getString("start_time");
		end_time = getIntent().getExtras().getString("end_time");
		back_view=findViewById(R.id.back_view);
		back_view.setOnClickListener(this);
	}
	/**
	 * wheelMain, dateFormat and formatString are shared fields that each selectTime call replaces;
	 * the OK handler of the open dialog reads them when it runs.
	 */
	WheelMain wheelMain;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	String formatString="yyyy-MM-dd HH:mm";
	/**
	 * The end-of-sign-up picker refuses to open until a start time is set, because both its
	 * default value and its check rely on the start text.
	 */
	public void selectTime(int id){
		String title="";
		TextView timeText=null;
		boolean needHour=false;
		if(id==R.id.start_baoming_time_view){
			title=getResources().getString(R.string.start_baoming_time);
			timeText=(TextView) findViewById(R.id.start_baoming_time_text);
			formatString = "yyyy-MM-dd HH:mm";
			needHour=true;
		}else if(id==R.id.end_baoming_time_view){
			title=getResources().getString(R.string.end_baoming_time);
			timeText=(TextView) findViewById(R.id.end_baoming_time_text);
			formatString = "yyyy-MM-dd HH:mm";
			needHour=true;
			if(TextUtils.isEmpty(start_baoming_time_text.getText().toString())){
				toast(getString(R.string.please_input_xingcheng_starttime));
				return;
			}
		}else if(id==R.id.repeat_time_view){
			title=getResources().getString(R.string.repeat_end_time);
			timeText=(TextView) findViewById(R.id.repeat_time_text);
			formatString = "yyyy-MM-dd";
			needHour=false;
		}
		// dateFormat is rebuilt after the pattern is chosen, so the repeat row parses "yyyy-MM-dd"
		// while the sign-up rows also parse the hour and minute.
		dateFormat =new SimpleDateFormat(formatString);
 		final TextView intimeText = timeText;
 		
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview,needHour);
		wheelMain.screenheight = screenInfo.getHeight();
		String time =intimeText.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// The picker starts from the row's current text when it parses. Otherwise the repeat row
		// starts from end_time and the end row from the start text, and any other case falls back
		// to now. DateFormat.parse(String) need not consume the whole text, so an end_time that
		// begins with a matching date still parses.
		if (JudgeDate.isDate(time,formatString)) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			if(id==R.id.repeat_time_view){
				try {
					calendar.setTime(dateFormat.parse(end_time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if(id==R.id.end_baoming_time_view){
				try {
					calendar.setTime(dateFormat.parse(start_baoming_time_text.getText().toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		// Calendar.MONTH is zero-based and goes to the picker unchanged.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		wheelMain.initDateTimePicker(year, month, day, hour, min);
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(timepickerview)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							// The checks compare epoch milliseconds and reject only strict
							// violations, so equal times pass. With a start of 09:00 on some day,
							// an end of 08:30 that day is refused and 09:00 is accepted. A failed
							// check shows a toast and returns, leaving the text unchanged.
							public void onClick(DialogInterface dialog, int which) {
								try {
									if(intimeText==repeat_time_text){
										// The repeat date is parsed with the date-only pattern, so
										// both sides fall on midnight; a repeat end on the same
										// day as end_time is accepted.
										if(dateFormat.parse(wheelMain.getTime()).getTime()<dateFormat.parse(end_time).getTime()){
											toast(getString(R.string.repeat_time_cannot_before_end_time));
											return ;
										}
									}
									if(intimeText==start_baoming_time_text){
										if(dateFormat.parse(wheelMain.getTime()).getTime()<Calendar.getInstance().getTimeInMillis()){
											toast(getString(R.string.start_time_cannot_before_now));
											return ;
										}
										String endTime=end_baoming_time_text.getText().toString();
										if(!TextUtils.isEmpty(endTime)){
											if(dateFormat.parse(wheelMain.getTime()).getTime()>dateFormat.parse(endTime).getTime()){
												toast(getString(R.string.start_time_cannot_after_end_time));
												return ;
											}
										}
									}else if(intimeText==end_baoming_time_text){
										if(dateFormat.parse(wheelMain.getTime()).getTime()<dateFormat.parse(start_baoming_time_text.getText().toString()).getTime()){
											toast(getString(R.string.end_time_cannot_before_start_time));
											return ;
										}
									}
									
								} catch (Exception e) {
									
								}
								// Reached when every check passes, and also when a parse inside
								// the try throws, because the catch block is empty.
								intimeText.setText(wheelMain.getTime());
							}
						})
				.setNegativeButton(R.string.cancel, 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
	}
	
	// 提醒设置
	public void showNotify() {
		alertItemCustomeDialog(this, null,
				notifyString, mNotifyListener);
	}
	// 每人报名限制
		public void showLimitNumber(){
			alertItemCustomeDialog(this, null,
					peopleNumber, mLimitListener);
		}
	//重复提醒
	public void showRepeatNotify() {
		alertItemCustomeDialog(this, null, new String[]{
				getString(R.string.no_repeat),getString(R.string.repeat)}, mRepeatListener);
	}
	//性别设置
	public void showSex(){
		alertItemCustomeDialog(this, null, new String[]{
			getString(R.string.no_set),getString(R.string.sex_man),getString(R.string.sex_woman)}, mSexListener);
	}
	/**
	 * position indexes both parallel arrays: the label is shown and the matching value is kept for
	 * setResult.
	 */
	private DialogInterface.OnClickListener mNotifyListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int position) {
			notify_text.setText(notifyString[position]);
			current_notify_time = notifyTime[position];
		}
	};
	private DialogInterface.OnClickListener mLimitListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int position) {
			every_baoming_limit_text.setText(peopleNumber[position]);
			current_limit_number = peopleUpload[position];
		}
	};
	/**
	 * Position 1 shows repeat_show_view; setResult checks that visibility to decide whether the
	 * repeat fields are read.
	 */
	private DialogInterface.OnClickListener mRepeatListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int position) {
			switch(position){
			case 0:
				repeat_text.setText(R.string.no_repeat);
				repeat_show_view.setVisibility(View.GONE);
				break;
			case 1:
				repeat_text.setText(R.string.repeat);
				repeat_show_view.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	/**
	 * Only the displayed text is stored; setResult maps that text back to "none", "male" or
	 * "female".
	 */
	private DialogInterface.OnClickListener mSexListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int position) {
			switch(position){
			case 0:
				sex_text.setText(R.string.no_set);
				break;
			case 1:
				sex_text.setText(R.string.sex_man);
				break;
			case 2:
				sex_text.setText(R.string.sex_woman);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// These Umeng analytics calls are paired with the lifecycle: onResume starts a session and
		// onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds an entity holding reminder, repeat, sign-up, gender and share flags. If repeat is
	 * shown but has no end date, it shows a toast and returns without finishing.
	 */
	public void setResult() {
		entity = new XingchengMoreEntity();
		entity.reminder = current_notify_time;
		if(repeat_show_view.getVisibility()==View.VISIBLE){
			String time=repeat_time_text.getText().toString();
			String repeatString="daily";
			if(TextUtils.isEmpty(time)){
				toast(getResources().getString(R.string.please_choose_time));
				return ;
			}
			entity.repeat_until=time;
			 // When no radio id matches, repeatString keeps its initial value "daily".
			 switch(radio_group.getCheckedRadioButtonId()){
			 case R.id.radio_1:
				 repeatString="daily";
				 break;
			 case R.id.radio_2:
				 repeatString="weekly";
				 break;
			 case R.id.radio_3:
				 repeatString="tweekly";
				 break;
			 case R.id.radio_4:
				 repeatString="montly";
				 break;
			 case R.id.radio_5:
				 repeatString="annually";
				 break;
			 }
			 entity.repeat=repeatString;
		}
		String signup;
		if(isNeedSign){
			signup="yes";
		}else{
			signup="no";
		}
		entity.signup=signup;
		if(signup.equals("yes")){
			entity.sign_num_content=sign_num_content.getText().toString();
		}else{
			entity.sign_num_content="";
		}
		// The signup variable is reused to hold the gender: the displayed text is compared with
		// the localized labels, and anything unknown maps to "none".
		signup=sex_text.getText().toString();
		if(signup.equals(getString(R.string.no_set))){
			signup="none";
		}else if(signup.equals(getString(R.string.sex_man))){
			signup="male";
		}else if(signup.equals(getString(R.string.sex_woman))){
			signup="female";
		}else{
			signup="none";
		}
		entity.gender=signup;
		entity.shareSina=isSina;
		entity.shareQQ=isQQ;
		Intent intent = new Intent();
		intent.putExtra("entity", entity);
		// This calls the framework's two-argument Activity.setResult, not this class's method with
		// no arguments.
		setResult(RESULT_OK, intent);
		finish();
	}
	private void SavePhoneNumberTolocal(String phone){
		// Stores the comma-joined numbers under "phone_number"; getPhoneNumFromSP reads the same
		// key to offer them again in addPhoneView.
		mPre.edit().putString("phone_number", phone).commit();
	}
	public String getPhoneNumFromSP(){
		return mPre.getString("phone_number","");
	}
	/**
	 * Joins the non-empty phone rows with commas, so rows "111", "" and "222" give "111,222". A
	 * non-empty result also replaces the saved list, while an all-empty result leaves the saved
	 * value as it was.
	 */
	public String getPhoneNum(){
		String phone="";
		for(int i=0;i<add_phone_view.getChildCount();i++){
			View phoneRow=add_phone_view.getChildAt(i);
			EditText edit=(EditText) phoneRow.findViewById(R.id.phone_edit);
			if(!TextUtils.isEmpty(edit.getText().toString())){
				phone=phone+edit.getText().toString()+",";
			}
			
		}
		if(!TextUtils.isEmpty(phone)){
			phone=phone.substring(0, phone.length()-1);
			SavePhoneNumberTolocal(phone);
		}
		return phone;
	}
	public void setResultMoney() {
		entity = new XingchengMoreEntity();
		// Phone numbers are gathered and saved before fee validation, so they are stored even when
		// an incomplete fee row then keeps the screen open.
		entity.phone1number=getPhoneNum();
		//收费信息。
		String fee="";
		if(isNeedMoney){
			fee=getMoneyValue();
			//收费项未填完整时留在本页
			if(fee==null){
				return;
			}
			if(!TextUtils.isEmpty(fee)){
				entity.fees=fee;
			}
		}
		String signup;
		if(isNeedSign){
			signup="yes";
		}else{
			signup="no";
		}
		entity.signup=signup;
		// require_info and sign_num_content are filled only when sign-up is on; with sign-up off,
		// sign_num_content is cleared.
		if(signup.equals("yes")){
			entity.sign_num_content=sign_num_content.getText().toString();
			entity.require_info=getPeopleInfo();
		}else{
			entity.sign_num_content="";
		}
		// The entity is returned under the "entity" extra with RESULT_OK and the screen closes;
		// the static field keeps a reference to the same object.
		Intent intent = new Intent();
		intent.putExtra("entity", entity);
		setResult(RESULT_OK, intent);
		finish();
	}
}
