package com.google.analytics.tracking.android;

// Stand-in for the Google Analytics v2 SDK, which has no Maven artifact and whose service is retired:
// activity starts and stops are not recorded or sent.

import android.app.Activity;

public class EasyTracker {

	private static final EasyTracker sInstance = new EasyTracker();

	public static EasyTracker getInstance() {
		return sInstance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
