package com.evdatra.android.tool;

import android.os.Environment;

/**
 * Settings shared by every screen.
 */
public class Constant {

	/**
	 * Base address of the app's server, ending in "/"; callers append paths such as
	 * "calendar/create". It points at this machine's replacement server unless the system property
	 * laifu.url_prefix names another; tests set it to the server they start.
	 */
	public static String URL_PREFIX = System.getProperty("laifu.url_prefix", "http://localhost:8080/");

	/**
	 * Folder on the SD card for the app's pictures (camera, crop, share images), ending in "/".
	 */
	public static final String PitcturPath = Environment.getExternalStorageDirectory() + "/laifu/pictures/";
}
