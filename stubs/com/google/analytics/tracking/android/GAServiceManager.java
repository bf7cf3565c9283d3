package com.google.analytics.tracking.android;

// Stand-in for the Google Analytics v2 SDK, which has no Maven artifact and whose service is retired:
// nothing is queued, so a dispatch sends nothing.

public class GAServiceManager {

	private static final GAServiceManager sInstance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return sInstance;
	}

	public void dispatch() {
	}
}
