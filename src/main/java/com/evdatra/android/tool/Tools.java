package com.evdatra.android.tool;

import com.evdatra.android.R;

public class Tools {
	/**
	 * Coordinates in micro-degrees (x1E6), as the map picker returns them.
	 */
	public static String getStaticMapImageUrl(int latitudeE6, int longitudeE6, int width, int height) {
		return getStaticMapImageUrl(latitudeE6 / 1E6, longitudeE6 / 1E6, width, height);
	}

	/**
	 * The image loader URL of the static map at the given degrees. No map service can be reached
	 * here, so every place shows the same plain map placeholder picture.
	 */
	public static String getStaticMapImageUrl(double latitude, double longitude, int width, int height) {
		return "drawable://" + R.drawable.static_map;
	}
}
