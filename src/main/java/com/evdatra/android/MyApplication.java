package com.evdatra.android;

import android.app.Application;

import com.evdatra.android.database.DBManager;
import com.evdatra.android.entity.TimeTableAttribute;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The app: opens the local draft database once and sets up the image loader before any screen
 * shows an image.
 */
public class MyApplication extends Application {

	/** The calendar drafts saved on the phone. */
	public static DBManager mDBmgr;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set once, before any activity is created. getTimeTableList depends on it.
		mDBmgr = new DBManager(this);
		// Must run before any displayImage call. Application.onCreate runs before the first
		// screen.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** Every saved calendar draft. */
	public static ArrayList<TimeTableAttribute> getTimeTableList() {
		return mDBmgr.query();
	}
}
