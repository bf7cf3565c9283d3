/*
 * Extends the server theme bean with mutable download progress: a downloading flag, a displayed
 * percent and a next threshold derived from it.
 */
package com.elrilia.magicwidget.store.theme.model;

import com.elrilia.magicwidget.weather.http.model.FeaturedThemeInfoBean;

public class StoreThemeInfoBean extends FeaturedThemeInfoBean{
	public boolean mIsDownloading = false;

	public int mDisplayPercent = 0;
	public int mNextPercent = 0;
	
	public void setDownloadState(boolean downloadState) {
		mIsDownloading = downloadState;
	}
	public boolean getDownloadState() {
		return mIsDownloading;
	}
	public void setDisplayPercent(int percent) {
		mDisplayPercent = percent;
		// The next percent is always 5 above the shown one, e.g. 40 gives 45.
		mNextPercent = percent + 5;
	}
	public int getDisplayPercent() {
		return mDisplayPercent;
	}
	public int getNextPercent() {
		return mNextPercent;
	}

}
