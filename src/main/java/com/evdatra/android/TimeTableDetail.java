/*
 * Shows the details of a TimeTableAttribute read from the extra timeTable: its cover image, its
 * name and its place. Two tab buttons switch which of them is highlighted through
 * InitFragmentButton, and the about-us button opens AboutUsActivity with the same object. The base
 * activity is given the layouts through setModelId and setLayoutId, and initPages wires the views.
 */
package com.evdatra.android;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatra.android.entity.TimeTableAttribute;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;

public class TimeTableDetail extends LiveBaseActivity {

	private TextView mLeft;
	private ImageView mCover;
	private TextView XcbTitle;
	private TextView mLocation;
	private TimeTableAttribute mTimeTable;
	private Button mMember;
	/**
	 * 0 selects the time table tab and 1 the member tab.
	 */
	private int mCurCheckPosition = 0;
	private Button mTimeTableBtn ;
	private ImageView mAboutUs;
	private ImageView mSettingBtn;

	
	@Override
	public int setModelId() {
        return R.layout.fifth;
    }

	@Override
	public int setLayoutId() {
		return R.layout.time_table_detail;
	}

	/**
	 * Dispatches on the clicked view's id; ids without a case, such as setting_btn, fall to
	 * default and do nothing.
	 */
	@Override
	protected void onClickListener(int viewId) {
		switch (viewId) {
		case R.id.left_btn:
			this.finish();
			break;
		case R.id.time_table:
			mCurCheckPosition = 0;
			InitFragmentButton(mCurCheckPosition);
			break;
		case R.id.memeber_btn:
			mCurCheckPosition = 1;
			InitFragmentButton(mCurCheckPosition);
			break;
		case R.id.abount_us_btn:
			Intent intent = new Intent(this,AboutUsActivity.class);
			// The object is passed under TimeTable with a capital T, unlike the timeTable key this
			// screen reads.
			intent.putExtra("TimeTable", mTimeTable);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void initTitle() {
		mLeft = (TextView)findViewById(R.id.left_btn);
		
		mLeft.setText(getString(R.string.go_back));
		
		mLeft.setOnClickListener(this);
	}

	@Override
	public void initPages() {
		initTitle();
		
		mCover = (ImageView)findViewById(R.id.cover_img);
		mTimeTable = (TimeTableAttribute)getIntent().getSerializableExtra("timeTable");
		// The cover is read from the Constant.PitcturPath folder only for a non-empty path;
		// otherwise the layout's own image stays.
		if(mTimeTable.coverpath != null && !mTimeTable.coverpath.equals("")){
			mCover.setImageBitmap(ImageTools.getPhotoFromSDCard(Constant.PitcturPath, mTimeTable.coverpath));
		}
		
		XcbTitle = (TextView)findViewById(R.id.xcb_title);
		// A null name or place leaves the layout's text unchanged.
		if(mTimeTable.name != null){
			XcbTitle.setText(mTimeTable.name);
		}
		mLocation = (TextView)findViewById(R.id.location);
		if(mTimeTable.placename != null){
			mLocation.setText(mTimeTable.placename);
		}
		
		mTimeTableBtn = (Button)findViewById(R.id.time_table);
		mTimeTableBtn.setOnClickListener(this);
		mMember = (Button)findViewById(R.id.memeber_btn);
		mMember.setOnClickListener(this);
		// this version has its own two tabs in the shared layout, in place of the third_choose_tab row
		findViewById(R.id.time_table_tabs).setVisibility(View.VISIBLE);
		findViewById(R.id.third_choose_tab).setVisibility(View.GONE);
		
		mAboutUs = (ImageView)findViewById(R.id.abount_us_btn);
		mAboutUs.setOnClickListener(this);
		mSettingBtn = (ImageView)findViewById(R.id.setting_btn);
		mSettingBtn.setOnClickListener(this);
	}
	
	/**
	 * posi 1 highlights the member tab; any other value highlights the time table tab.
	 */
	private void InitFragmentButton(int posi) {
		if(posi ==1){
			mTimeTableBtn.setBackgroundResource(R.drawable.sjb_off_btn);
			// ARGB ints: -8421505 is 0xFF7F7F7F, an opaque grey, used for the inactive tab; the
			// active one is white.
			mTimeTableBtn.setTextColor(-8421505);
			mMember.setBackgroundResource(R.drawable.cy_on_btn);
			mMember.setTextColor(Color.WHITE);
		} else {
			mTimeTableBtn.setBackgroundResource(R.drawable.sjb_on_btn);
			mTimeTableBtn.setTextColor(Color.WHITE);
			mMember.setBackgroundResource(R.drawable.cy_off_btn);
			mMember.setTextColor(-8421505);
		}
	}

}
