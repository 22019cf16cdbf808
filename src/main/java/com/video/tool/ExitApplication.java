package com.video.tool;

import android.app.Activity;
import android.content.Context;

import com.video.utils.SharedPreferenceManager;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the app's screens so that "close app" can finish them all.
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Clears the play history first when the "clear history on exit" setting is on.
	 */
	public void exit(Context context) {
		if (SharedPreferenceManager.getPlayHistoryState(context)) {
			SharedPreferenceManager.removeArray(context);
		}
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
