/*
 * Abstract bridge through which DIY editing code reaches its host. Subclasses supply the activity,
 * widget type, post office, download manager and new bitmap loaders, while the edited style
 * defaults to 1.
 */
package com.elrilia.magicwidget.diy;

import com.elrilia.magicwidget.core.utils.PostOffice;
import com.elrilia.magicwidget.store.download.StoreDownloadManager;
import com.elrilia.magicwidget.util.BitmapLoader;

/**
 * 功能接口适配器
 */
public abstract class FunctionAdapter {

	public abstract DiyActivity getDiyActivity();

	public abstract int getEditWidgetType();
	
	public abstract PostOffice getPostOffice();
	
	public abstract StoreDownloadManager getStoreDownloadManager();
	
	public abstract BitmapLoader createBitmapLoader();

	/**
	 * Style being edited; 1 unless the screen offers more than one.
	 */
	public int getEditWidgetStyle() {
		return 1;
	}

}
