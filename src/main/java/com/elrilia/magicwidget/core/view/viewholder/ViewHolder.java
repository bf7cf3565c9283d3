package com.elrilia.magicwidget.core.view.viewholder;

import android.view.View;

/**
 * Base of the classes that hold an inflated view; subclasses set mRootView.
 */
public class ViewHolder {

	protected View mRootView;

	public View getRootView() {
		return mRootView;
	}
}
