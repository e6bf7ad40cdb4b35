/*
 * Lets the user pick a point on a static map image. The intent sets the centre and whether marking
 * is allowed, markAt converts a tap's pixel offset to coordinates, and showMark keeps the pin and
 * caption in step with hasMark. Confirming returns the point only when both a place name and a
 * mark exist.
 */
package com.evdatra.android;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatra.android.tool.Tools;

/**
 * 地图选点：输入地点名称和地址，点击地图标出位置。
 * 返回 Latitude/Longitude（微度，即度 x1E6）、placeName、addressName，结果码 1。
 * 带 fromMap 时以传入的 Latitude/Longitude 为中心；needMark 为 false 时只查看位置，不可选点。
 */
public class SearchInMapActivity extends LiveBaseActivity {

	/** 地图缩放级别（墨卡托投影，每级放大一倍）。 */
	private static final int ZOOM = 15;
	/** 没有传入位置时地图的中心（北京）。 */
	private static final int DEFAULT_LAT = 39915000, DEFAULT_LNG = 116404000;

	private EditText mPlaceEdit;
	private EditText mAddressEdit;
	private ImageView mMapImage;
	private ImageView mMark;
	private TextView mMapText;
	private Button mRight;

	/** 地图中心与所标的点，单位微度。 */
	private int centerLat, centerLng;
	private int latitude, longitude;
	private boolean hasMark = false;
	private boolean needMark = true;

	@Override
	public void initPages() {
		((TextView) findViewById(R.id.title)).setText(getString(R.string.choose_place));
		mRight = (Button) findViewById(R.id.right);
		mRight.setOnClickListener(this);
		mPlaceEdit = (EditText) findViewById(R.id.search_edit);
		mAddressEdit = (EditText) findViewById(R.id.textaddress);
		mMapImage = (ImageView) findViewById(R.id.map_image);
		mMark = (ImageView) findViewById(R.id.place_icon);
		mMapText = (TextView) findViewById(R.id.map_text);

		Intent intent = getIntent();
		needMark = intent.getBooleanExtra("needMark", true);
		centerLat = DEFAULT_LAT;
		centerLng = DEFAULT_LNG;
		if (intent.getBooleanExtra("fromMap", false)) {
			centerLat = intent.getIntExtra("Latitude", DEFAULT_LAT);
			centerLng = intent.getIntExtra("Longitude", DEFAULT_LNG);
			// The passed point counts as already marked, so confirming without a tap returns it
			// unchanged.
			latitude = centerLat;
			longitude = centerLng;
			hasMark = true;
		}
		// The map image is always fetched for the centre, so markAt measures its offsets from this
		// point.
		imageLoader.displayImage(Tools.getStaticMapImageUrl(centerLat, centerLng, 320, 320), mMapImage);
		if (needMark) {
			mMapImage.setOnTouchListener(mapTouchListener);
		} else {
			mRight.setVisibility(View.GONE);
			mPlaceEdit.setVisibility(View.GONE);
			mAddressEdit.setVisibility(View.GONE);
		}
		showMark();
	}

	private View.OnTouchListener mapTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				markAt(event.getX() - v.getWidth() / 2f, event.getY() - v.getHeight() / 2f);
			}
			// Returning true for every event, including the first touch, is what lets the lift
			// arrive here.
			return true;
		}
	};

	/** 以地图中心为原点的像素偏移换算成经纬度（墨卡托投影，ZOOM 级，每 dp 一个地图像素）。 */
	private void markAt(float dx, float dy) {
		float density = getResources().getDisplayMetrics().density;
		// At zoom 15 the world is 256 << 15 = 8388608 pixels wide, so one pixel is about 0.0000429
		// degrees.
		double degreePerPixel = 360.0 / (256 << ZOOM);
		double lat = centerLat / 1E6;
		// Example: a tap 100 px right of centre at density 2 is 50 dp; 50 × 0.0000429 ≈ 0.00215
		// degrees, so the longitude grows by about 2146 micro-degrees.
		longitude = (int) ((centerLng / 1E6 + dx / density * degreePerPixel) * 1E6);
		// Screen y grows downward, so a positive dy moves the point south; cos(lat) shrinks the
		// step, to about 0.77 at the default latitude of 39.915°.
		latitude = (int) ((lat - dy / density * degreePerPixel * Math.cos(Math.toRadians(lat))) * 1E6);
		// The pin moves by the raw pixel offset rather than dp, because view translation is
		// measured in pixels.
		mMark.setTranslationX(dx);
		mMark.setTranslationY(dy);
		hasMark = true;
		showMark();
	}

	private void showMark() {
		mMark.setVisibility(hasMark ? View.VISIBLE : View.GONE);
		mMapText.setText(hasMark ? getString(R.string.map_point, latitude / 1E6, longitude / 1E6)
				: getString(R.string.tap_map_to_mark));
	}

	@Override
	protected void onClickListener(int id) {
		switch (id) {
		case R.id.right:
			String place = mPlaceEdit.getText().toString().trim();
			if (TextUtils.isEmpty(place)) {
				toast(getString(R.string.input_location_text));
				return;
			}
			if (!hasMark) {
				toast(getString(R.string.tap_map_to_mark));
				return;
			}
			Intent data = new Intent();
			data.putExtra("Latitude", latitude);
			data.putExtra("Longitude", longitude);
			data.putExtra("placeName", place);
			data.putExtra("addressName", mAddressEdit.getText().toString().trim());
			// Result code 1 goes back to the caller; the address may be empty, since only the
			// place name is required.
			setResult(1, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public int setModelId() {
		return R.layout.fifth;
	}

	@Override
	public int setLayoutId() {
		return R.layout.search_map;
	}
}
