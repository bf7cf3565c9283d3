package com.gau.go.gostaticsdk;

// Stand-in for the maker's statistics SDK, which is proprietary and not available: the basic device
// information is not uploaded anywhere.

import android.content.Context;

public class StatisticsManager {

	private static StatisticsManager sInstance;

	public static synchronized StatisticsManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new StatisticsManager();
		}
		return sInstance;
	}

	public void setDebugMode() {
	}

	public void upLoadBasicInfoStaticData(String productId, String channel, boolean isPay, boolean option) {
	}
}
