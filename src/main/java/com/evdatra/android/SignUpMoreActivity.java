/*
 * Shows a sign-up extras form whose rows are chosen by the comma-separated "require_info" intent
 * extra, fills known rows from the "user_shareprefence" preferences, and returns the entered
 * values to the caller. initPages builds the title bar and then the form, and initHasPeopleInfo
 * fills infoList, the one list that getPeopleInfo and setResult later read. Each EditText carries
 * its field label as its tag. That tag becomes the key in the result map and also selects the
 * preference key in saveLocalInfo. Pressing the right title button validates every row, stores
 * first-time values locally and finishes with RESULT_OK.
 */
package com.evdatra.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.evdatra.android.tool.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SignUpMoreActivity extends LiveBaseActivity  {

	private TextView mTextTitle;
	private Button mLeftBtn, mRightBtn;
	String start_time,end_time;
	/**
	 * Filled in the order the labels appear in require_info, with each entry tagged with its label
	 * string.
	 */
	ArrayList<EditText> infoList;//传过来的必简信息列表
	
	LinearLayout people_info_view;
	
	View info_name_view,info_phone_view,info_email_view,info_industry_view,
	info_income_view,info_position_view,info_company_name_view,info_deliver_address_view;
	EditText info_name_edit,info_phone_edit,info_email_edit,info_industry_edit,
	info_income_edit,info_position_edit,info_company_name_edit,info_deliver_address_edit;
	@Override
	public int setModelId() {
		return R.layout.index;
	}
	
	@Override
	public int setLayoutId() {
		return R.layout.signup_more;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
			
	
	/**
	 * Makes the right title button the submit button; its padding of 10dp horizontal and 5dp
	 * vertical is converted to pixels so it scales with screen density.
	 */
	private void InitTitle() {
		mTextTitle = (TextView) findViewById(R.id.title);
		mTextTitle.setText(R.string.add_signup_info);
		mTextTitle.setBackgroundDrawable(null);
		int dp5 = DensityUtil.dip2px(this,5);
		int dp10 = DensityUtil.dip2px(this,10);
		mRightBtn = (Button) findViewById(R.id.right);
		mRightBtn.setText(R.string.baoming);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setPadding(dp10, dp5, dp10, dp5);
	}
	
	@Override
	public void initPages() {
		// The form is built after the title; initPeopleInfoView looks up all eight fixed rows
		// before initHasPeopleInfo decides which of them to show.
		InitTitle();
		
		initPeopleInfoView();
	}

	
	@Override
	protected void onClickListener(int id) {
		// The left title button closes without setting a result; the right one runs validation and
		// submission in setResult.
		switch (id) {
		case R.id.left:
			this.finish();
			break;
		case R.id.right:
			setResult();
			break;
		}
	}
	/**
	 * 初始化报名人信息页面
	 */
	public void initPeopleInfoView(){
		people_info_view = (LinearLayout) findViewById(R.id.people_info_view);
		// A fresh list is made on each call, so calling this again drops the earlier row
		// references.
		infoList = new ArrayList<EditText>();
		
		info_name_view = findViewById(R.id.info_name_view);
		info_phone_view = findViewById(R.id.info_phone_view);
		info_email_view = findViewById(R.id.info_email_view);
		info_industry_view = findViewById(R.id.info_industry_view);
		info_income_view = findViewById(R.id.info_income_view);
		info_position_view = findViewById(R.id.info_position_view);
		info_company_name_view = findViewById(R.id.info_company_name_view);
		info_deliver_address_view = findViewById(R.id.info_deliver_address_view);
		
		info_name_edit = (EditText) findViewById(R.id.info_name_edit);
		info_phone_edit = (EditText) findViewById(R.id.info_phone_edit);
		info_email_edit = (EditText) findViewById(R.id.info_email_edit);
		info_industry_edit = (EditText) findViewById(R.id.info_industry_edit);
		info_income_edit = (EditText) findViewById(R.id.info_income_edit);
		info_position_edit = (EditText) findViewById(R.id.info_position_edit);
		info_company_name_edit = (EditText) findViewById(R.id.info_company_name_edit);
		info_deliver_address_edit = (EditText) findViewById(R.id.info_deliver_address_edit);
	
		
		initHasPeopleInfo();
	}
	
	/**
	 * 根据传过来必填信息生成view
	 */
	public void initHasPeopleInfo()
	{
		// This is the same preferences file that saveLocalInfo writes, so values saved by an
		// earlier submission fill the matching rows here.
		SharedPreferences mPre =  this.getSharedPreferences("user_shareprefence", MODE_PRIVATE);

		// An absent or empty require_info leaves infoList empty, so setResult then returns an
		// empty map straight away.
		if(getIntent().getExtras().containsKey("require_info") && !TextUtils.isEmpty(getIntent().getExtras().getString("require_info")))
		{
			// Labels are matched exactly against localized strings, so a label with a space after
			// its comma does not match a fixed field and falls through to the custom-row branch.
			String[] requiredFields = getIntent().getExtras().getString("require_info").split(",");
			people_info_view.setVisibility(View.VISIBLE);
			if(requiredFields!=null){
				// The eight fixed rows own divider tags 1 to 8, and custom rows are numbered from
				// 9 upward, after all fixed rows.
				int lineIndex = 8;//当前报名人信息线数量
				ArrayList<TextView> textList = new ArrayList<TextView>();
				for(int i=0;i<requiredFields.length;i++){
					// A label listed twice shows the same row again and adds the same EditText to
					// infoList twice.
					if(requiredFields[i].equals(this.getString(R.string.really_name))){
						//姓名/手机增加一层
						info_name_view.setVisibility(View.VISIBLE);
						info_name_edit.setTag(getString(R.string.really_name));
						info_name_edit.setText(mPre.getString("real_name",""));
						infoList.add(info_name_edit);
						
						TextView line_text = (TextView)findViewById(R.id.line_text1);
						line_text.setTag(1);
						textList.add(line_text);
					}
					else if(requiredFields[i].equals(this.getString(R.string.phone))){
						//姓名/手机增加一层
						info_phone_view.setVisibility(View.VISIBLE);
						info_phone_edit.setTag(getString(R.string.phone));
						info_phone_edit.setText(mPre.getString("phone",""));
						infoList.add(info_phone_edit);
						
						TextView line_text = (TextView)findViewById(R.id.line_text2);
						line_text.setTag(2);
						textList.add(line_text);
					}
					else if(requiredFields[i].equals(this.getString(R.string.email))){
						info_email_view.setVisibility(View.VISIBLE);
						info_email_edit.setTag(getString(R.string.email));
						info_email_edit.setText(mPre.getString("email",""));
						infoList.add(info_email_edit);
						
						TextView line_text = (TextView)findViewById(R.id.line_text3);
						line_text.setTag(3);
						textList.add(line_text);
					}
					else if(requiredFields[i].equals(this.getString(R.string.industry))){
						info_industry_view.setVisibility(View.VISIBLE);
						info_industry_edit.setTag(getString(R.string.industry));
						info_industry_edit.setText(mPre.getString("industry",""));
						infoList.add(info_industry_edit);
						
						TextView line_text = (TextView)findViewById(R.id.line_text4);
						line_text.setTag(4);
						textList.add(line_text);
					}
					else if(requiredFields[i].equals(this.getString(R.string.income))){
						info_income_view.setVisibility(View.VISIBLE);
						info_income_edit.setTag(getString(R.string.income));
						info_income_edit.setText(mPre.getString("income",""));
						infoList.add(info_income_edit);
						
						TextView line_text = (TextView)findViewById(R.id.line_text5);
						line_text.setTag(5);
						textList.add(line_text);
					}
					else if(requiredFields[i].equals(this.getString(R.string.position))){
						info_position_view.setVisibility(View.VISIBLE);
						info_position_edit.setTag(getString(R.string.position));
						info_position_edit.setText(mPre.getString("position",""));
						infoList.add(info_position_edit);
						
						TextView line_text = (TextView)findViewById(R.id.line_text6);
						line_text.setTag(6);
						textList.add(line_text);
					}
					else if(requiredFields[i].equals(this.getString(R.string.company_name))){
						info_company_name_view.setVisibility(View.VISIBLE);
						info_company_name_edit.setTag(getString(R.string.company_name));
						info_company_name_edit.setText(mPre.getString("company",""));
						infoList.add(info_company_name_edit);
						
						TextView line_text = (TextView)findViewById(R.id.line_text7);
						line_text.setTag(7);
						textList.add(line_text);
					}
					else if(requiredFields[i].equals(this.getString(R.string.deliver_address))){
						info_deliver_address_view.setVisibility(View.VISIBLE);
						info_deliver_address_edit.setTag(getString(R.string.deliver_address));
						info_deliver_address_edit.setText(mPre.getString("addr",""));
						infoList.add(info_deliver_address_edit);
						
						TextView line_text = (TextView)findViewById(R.id.line_text8);
						line_text.setTag(8);
						textList.add(line_text);
					}
					else{
						// Any label that matches no fixed field gets an inflated row that uses the
						// label as hint and tag. Its value is never stored locally, because
						// saveLocalInfo recognizes only the eight fixed labels.
						View more_item = this.getLayoutInflater().inflate(R.layout.signup_more_item, null);
						EditText edit = (EditText) more_item.findViewById(R.id.more_item_edit);
						edit.setHint(requiredFields[i]);
						edit.setTag(requiredFields[i]);
						infoList.add(edit);
						
						people_info_view.addView(more_item);
						lineIndex++;
						TextView line_text = (TextView) more_item.findViewById(R.id.line_text);
						line_text.setTag(lineIndex);
						textList.add(line_text);
					}
				}
				// Finds the divider with the largest tag and hides it. Example: the phone and
				// email labels give tags 2 and 3, so line_text3 is hidden; adding one custom label
				// gives tag 9, so that custom row's line is hidden instead.
				int maxIndex = (Integer) textList.get(0).getTag();
				TextView maxTextView = textList.get(0);
				for(int i=1;i<textList.size();i++){
					int index = (Integer) textList.get(i).getTag();
					if(index>maxIndex){
						maxIndex = index;
						maxTextView = textList.get(i);
					}
				}
				if(maxTextView!=null)
					maxTextView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Joins the current text of infoList in list order with commas and no trailing comma. For the
	 * values A and B it returns "A,B", and an empty list gives an empty string.
	 */
	public String getPeopleInfo(){
		StringBuffer peopleInfo = new StringBuffer();
		for(int i=0;i<infoList.size();i++){
			peopleInfo.append(infoList.get(i).getText().toString());
			if(i!=infoList.size()-1){
				peopleInfo.append(",");
			}
		}
		return peopleInfo.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**添加必简信息结果并返回至报名页面
	 */
	public void setResult(){
		// Validation runs over every row before anything is stored. One empty field shows a toast
		// and returns, with no preferences written and the activity still open.
		HashMap<String,String> map = new HashMap<String,String>();
		for(int i=0;i<infoList.size();i++){
			EditText edittext = infoList.get(i);
			if(TextUtils.isEmpty(edittext.getText().toString()))
			{
				toast(getString(R.string.please_input_correct_msg));
				return;
			}else{
				// Keys are the label tags, so a label given twice ends up as a single map entry.
				map.put((String) edittext.getTag(), edittext.getText().toString());
				Log.i("aa","key=="+edittext.getTag());
			}
		}
		
		//存在本地
		for(int i=0;i<infoList.size();i++){
			EditText edittext = infoList.get(i);
			saveLocalInfo((String) edittext.getTag(), edittext.getText().toString());
		}
		
		Intent intent = new Intent();
		// HashMap is Serializable, so the map travels as a Serializable extra under "info".
		intent.putExtra("info", map);
		this.setResult(RESULT_OK,intent);
		finish();
	}
	
	/**
	 * Maps each fixed label to its preference key (really_name to real_name, company_name to
	 * company, deliver_address to addr, and the others to the same word). It writes only while
	 * that key is still empty, so a value saved once is not replaced here. commit writes
	 * synchronously, once per call.
	 */
	public void saveLocalInfo(String key,String value){
		SharedPreferences mPre =  this.getSharedPreferences("user_shareprefence", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPre.edit();
		if(key.equals(this.getString(R.string.really_name))&&TextUtils.isEmpty(mPre.getString("real_name", ""))){
			mEditor.putString("real_name", value);
		}
		if(key.equals(this.getString(R.string.phone))&&TextUtils.isEmpty(mPre.getString("phone", ""))){
			mEditor.putString("phone", value);
		}
		if(key.equals(this.getString(R.string.email))&&TextUtils.isEmpty(mPre.getString("email", ""))){
			mEditor.putString("email", value);
		}
		if(key.equals(this.getString(R.string.industry))&&TextUtils.isEmpty(mPre.getString("industry", ""))){
			mEditor.putString("industry", value);
		}
		if(key.equals(this.getString(R.string.income))&&TextUtils.isEmpty(mPre.getString("income", ""))){
			mEditor.putString("income", value);
		}
		if(key.equals(this.getString(R.string.position))&&TextUtils.isEmpty(mPre.getString("position", ""))){
			mEditor.putString("position", value);
		}
		if(key.equals(this.getString(R.string.company_name))&&TextUtils.isEmpty(mPre.getString("company", ""))){
			mEditor.putString("company", value);
		}
		if(key.equals(this.getString(R.string.deliver_address))&&TextUtils.isEmpty(mPre.getString("addr", ""))){
			mEditor.putString("addr", value);
		}
		mEditor.commit();
	}

}
