/*
 * Shows a screen for choosing a password recovery method, with a header whose right-hand button
 * closes the activity. Both layout hooks return the same resource, initPages sets up the header,
 * and the resume and pause hooks report visible time to Umeng analytics.
 */
package com.evdatra.android;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdatra.android.tool.DensityUtil;
import com.umeng.analytics.MobclickAgent;

public class FetchPasswordPathActivity extends LiveBaseActivity {
	private TextView mTitle;
	private Button mRightBtn;

	private void initTitle() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setBackgroundDrawable(null);
		mTitle.setTextColor(getResources()
				.getColor(R.color.title_text_color));
		mTitle.setText("选择找回方式");

		mRightBtn = (Button) findViewById(R.id.right);
		mRightBtn.setVisibility(View.VISIBLE);
		// Converts dp to pixels so the button keeps the same physical padding on any screen
		// density: 10dp horizontally and 5dp vertically.
		int padding5 = DensityUtil.dip2px(this, 5.0f);
		int padding10 = DensityUtil.dip2px(this, 10.0f);
		mRightBtn.setBackgroundResource(R.drawable.wdrl_cjxc_left);
		mRightBtn.setText("关闭");
		mRightBtn.setTextColor(getResources().getColor(
				R.color.title_text_color));
		mRightBtn.setPadding(padding10, padding5, padding10, padding5);
		mRightBtn.setOnClickListener(this);
	}

	@Override
	public void initPages() {
		initTitle();
	}

	@Override
	protected void onClickListener(int id) {
		// Only the close button is handled here; clicks with any other id do nothing.
		if (id == mRightBtn.getId()) {
			finish();
		}
	}

	@Override
	public int setModelId() {
		return R.layout.fetch_password_path;
	}

	@Override
	public int setLayoutId() {
		return R.layout.fetch_password_path;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so each visible period is timed as one session.
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
