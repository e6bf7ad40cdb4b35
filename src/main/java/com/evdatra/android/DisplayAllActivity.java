/*
 * Shows the text passed in the content extra under a summary title, with a back button that only
 * finishes the screen.
 */
package com.evdatra.android;

import android.widget.Button;
import android.widget.TextView;

/**
 * 显示完整内容
 *
 */
public class DisplayAllActivity extends LiveBaseActivity{
	private TextView mTitle;
	private Button mLeft;
	private TextView mContent;
	
	@Override
	public void initPages() {
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setBackgroundDrawable(null);
		mTitle.setText(getString(R.string.summary));
		mLeft = (Button)findViewById(R.id.left);
		mLeft.setText(getString(R.string.go_back));
		mLeft.setOnClickListener(this);
		mContent = (TextView)findViewById(R.id.content);
		String content = getIntent().getExtras().getString("content");
		// Eight leading spaces indent the first line like a paragraph.
		mContent.setText("        "+content);
	}

	@Override
	public int setModelId() {
		return R.layout.fifth;
	}

	@Override
	public int setLayoutId() {
		return R.layout.display_all;
	}

	@Override
	protected void onClickListener(int id) {
		switch(id){
		case R.id.left:
			finish();
			break;
		}
	}
}
