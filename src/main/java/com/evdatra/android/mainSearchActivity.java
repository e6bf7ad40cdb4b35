/*
 * Shows a search screen with two tappable rows, dispatched by view id in onClickListener. The
 * search row opens ForthActivity and the QR-code row opens CaptureActivity. The QR row also has a
 * touch listener that switches it to a highlighted look while pressed and back on release.
 */
package com.evdatra.android;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdatra.android.zxing.CaptureActivity;

public class mainSearchActivity extends LiveBaseActivity implements View.OnTouchListener{
	
	private RelativeLayout mSearchText;
	private RelativeLayout mErcode;
	private TextView mErcodeText;
	private ImageView mErcodeArrow;
	
	@Override
	public void initPages() {
		mSearchText = (RelativeLayout)findViewById(R.id.search_layout);
		mSearchText.setOnClickListener(this);
		
		mErcode = (RelativeLayout)findViewById(R.id.ercode_layout);
		mErcode.setOnClickListener(this);
		mErcode.setOnTouchListener(this);
		
		
		mErcodeText = (TextView)findViewById(R.id.ercode_text);
		mErcodeArrow = (ImageView)findViewById(R.id.ercode_arrow);
		
	}

	@Override
	protected void onClickListener(int viewId) {
		Intent intent = new Intent();
		switch(viewId){
		case R.id.search_layout:
			intent.setClass(this, ForthActivity.class);
			startActivity(intent);
			break;
			
		case R.id.ercode_layout:
			intent.setClass(this, CaptureActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public int setModelId() {
		return R.layout.third;
	}

	@Override
	public int setLayoutId() {
		return R.layout.main_search;
	}

	/**
	 * On press the row gets the on-state background, white text and a visible arrow. On release it
	 * gets back the off-state background, black text and a hidden arrow. Returning false leaves
	 * the event unconsumed, so the row's click listener still fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			mErcode.setBackgroundResource(R.drawable.tjxc_on_btn);
			mErcodeText.setTextColor(Color.WHITE);
			mErcodeArrow.setVisibility(View.VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
			mErcode.setBackgroundResource(R.drawable.tjxc_off_btn);
			mErcodeText.setTextColor(Color.BLACK);
			mErcodeArrow.setVisibility(View.GONE);
			break;
		}
		return false;
	}
}
