/*
 * Shows either the attation view or the fans view, chosen by the mCurCheckPosition extra, with a
 * back button and one button per view. When the layout has a visible details frame, showDetails
 * places a MyFansOrAttationFragment built from the chosen index and the id extra into it. Without
 * that frame, switching only records the new index.
 */
package com.evdatra.android;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MyFansOrAttationActivity extends LiveBaseActivity {
	private TextView mTitle;
	private Button mAttationBtn;
	private TextView mLeft;

	/**
	 * 0 selects the attation view and any other value the fans view; the start extra and the two
	 * buttons set it.
	 */
	private int mCurCheckPosition;
	private boolean mDualPane;
	private String Id = "";

	private void InitFragmentButton(int position) {
	}

	@Override
	public void initPages() {

		mLeft = (TextView) findViewById(R.id.left);
		mLeft.setText(getString(R.string.go_back));
		mLeft.setOnClickListener(this);
		mAttationBtn = (Button) findViewById(R.id.attation);
		mAttationBtn.setOnClickListener(this);
		findViewById(R.id.fans).setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.title);

		// The activity must be started with extras holding mCurCheckPosition and id, since
		// getExtras() is used without a null check.
		mCurCheckPosition = getIntent().getExtras().getInt("mCurCheckPosition");
		if (mCurCheckPosition == 0) {
			mTitle.setText(getString(R.string.attation));
		} else {
			mTitle.setText(getString(R.string.fans));
		}
		Id= getIntent().getExtras().getString("id");
		InitFragmentButton(mCurCheckPosition);

	}

	@Override
	protected void onClickListener(int id) {
		switch (id) {
		case R.id.left:
			finish();
			break;
		case R.id.attation:
			// Nothing happens when the tapped view is already the current one, so the fragment is
			// not rebuilt for it.
			if (mCurCheckPosition != 0) {
				InitFragmentButton(0);
				showDetails(0);
			}
			break;
		case R.id.fans:
			if (mCurCheckPosition != 1) {
				InitFragmentButton(1);
				showDetails(1);
			}
			break;

		default:
			break;

		}
	}

	void showDetails(int index) {
		mCurCheckPosition = index;
		// The index is recorded even when no fragment is placed.
		if (mDualPane) {
			MyFansOrAttationFragment details = MyFansOrAttationFragment
					.newInstance(index, Id);

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.details, details);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		View detailsFrame = findViewById(R.id.details);
		// Dual-pane mode needs the details view to exist and be visible once super.onCreate has
		// returned.
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;
		if (mDualPane) {
			showDetails(mCurCheckPosition);
		}
	}

	@Override
	public int setModelId() {
		return R.layout.fifth;
	}

	@Override
	public int setLayoutId() {
		return R.layout.my_fans_or_attation;
	}

}
