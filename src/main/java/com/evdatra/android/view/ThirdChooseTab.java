/*
 * Shows three clickable tabs, each with a label and an arrow image, and marks the chosen tab by
 * leaving only its arrow visible. init must run once child views with the tab ids sit inside this
 * layout, because it fills the fields that setTabText and onClick use. A click moves the arrow to
 * that tab, then calls the matching method of the listener passed to setTabClick.
 */
package com.evdatra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdatra.android.R;

/**
 *
 * @Description: 选项卡控件
 */
public class ThirdChooseTab extends LinearLayout implements View.OnClickListener {

	private RelativeLayout firstTab;
	private RelativeLayout secondTab;
	private RelativeLayout thirdTab;
	private ImageView firstArrow;
	private ImageView secondArrow;
	private ImageView thirdArrow;
	private TextView firstText;
	private TextView secondText;
	private TextView thirdText;
	
	private Tabcliked mTabclicked;
	
	public ThirdChooseTab(Context context) {
		super(context);
	}
	
	public ThirdChooseTab(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * Looks up children by id and registers this view as their click handler, then shows the arrow
	 * picked by choice.
	 */
	public void init(int choice){
		firstTab = (RelativeLayout) findViewById(R.id.first_tab);
		firstTab.setOnClickListener(this);
		
		secondTab = (RelativeLayout) findViewById(R.id.second_tab);
		secondTab.setOnClickListener(this);
		
		thirdTab = (RelativeLayout) findViewById(R.id.third_tab);
		thirdTab.setOnClickListener(this);
		
		firstArrow = (ImageView) findViewById(R.id.first_arrow);
		secondArrow = (ImageView) findViewById(R.id.second_arrow);
		thirdArrow = (ImageView) findViewById(R.id.third_arrow);

		firstText = (TextView) findViewById(R.id.first_text);
		secondText = (TextView) findViewById(R.id.second_text);
		thirdText = (TextView) findViewById(R.id.third_text);
		InitArrowImage(choice);
	}
	
	/**
	 * Flag 1 shows only the second arrow and 2 only the third; any other value, such as 0, 3 or
	 * -1, falls through and shows the first.
	 */
	public void InitArrowImage(int flag){
		if(flag == 1){
			firstArrow.setVisibility(View.GONE);
			secondArrow.setVisibility(View.VISIBLE);
			thirdArrow.setVisibility(View.GONE);
		}else if(flag == 2){
			firstArrow.setVisibility(View.GONE);
			secondArrow.setVisibility(View.GONE);
			thirdArrow.setVisibility(View.VISIBLE);
		}else{
			firstArrow.setVisibility(View.VISIBLE);
			secondArrow.setVisibility(View.GONE);
			thirdArrow.setVisibility(View.GONE);
		}
	}
	
	/**设置文字*/
	public void setTabText(String firstTab, String secondTab, String thirdTab){
		firstText.setText(firstTab);
		secondText.setText(secondTab);
		thirdText.setText(thirdTab);
	}
	
	/**设置点击监听*/
	public void setTabClick(Tabcliked tabclick){
		this.mTabclicked = tabclick;
	}
	
	public interface Tabcliked{
		void firstTabclicked();
		void secondTabclicked();
		void thirdTabclicked();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_tab:// 第一个选项卡
			// Uses the same 0/1/2 codes InitArrowImage expects, and updates the arrow before the
			// listener runs; mTabclicked must already be set.
			InitArrowImage(0);
			mTabclicked.firstTabclicked();
			break;
		case R.id.second_tab:// 第二个选项卡
			InitArrowImage(1);
			mTabclicked.secondTabclicked();
			break;
		case R.id.third_tab:// 第三个选项卡
			InitArrowImage(2);
			mTabclicked.thirdTabclicked();
			break;
		default:
			break;
		}
	}
}
