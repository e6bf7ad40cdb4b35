package com.evdatra.android.tools;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the activities that are alive, so that exit() can close the whole app. LiveBaseActivity
 * adds each screen in onCreate and removes it in onDestroy.
 */
public class ActivityManagerTool {
	private static ActivityManagerTool manager;

	private ArrayList<Activity> activities = new ArrayList<Activity>();

	public static ActivityManagerTool getActivityManager() {
		if (manager == null) {
			manager = new ActivityManagerTool();
		}
		return manager;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every tracked screen, newest first.
	 */
	public void exit() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			activities.get(i).finish();
		}
		activities.clear();
	}
}
