/*
 * Holds one list cell inflated from diy_theme_item, with a preview image, a name label and a
 * PointsLoadingView. setLoadingState swaps between showing the loading view alone and showing the
 * preview with its name.
 */
package com.elrilia.magicwidget.diy.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.PointsLoadingView;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;

public class ThemeItem extends ViewHolder{
	
	public ImageView mPreview;
	public TextView mName;
	public PointsLoadingView mLoading;
	
	public ThemeItem(LayoutInflater inflater) {
		super();
		mRootView = inflater.inflate(R.layout.diy_theme_item, null);
		mPreview = (ImageView) mRootView.findViewById(R.id.preview);
		mName = (TextView) mRootView.findViewById(R.id.name);
		mLoading = (PointsLoadingView) mRootView.findViewById(R.id.loading);
		// Each new cell starts showing the preview and name, with the loading view hidden.
		setLoadingState(false);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the cell's size the same when it switches between loading
	 * and content.
	 */
	public void setLoadingState(boolean isLoading) {
		if (isLoading) {
			mLoading.setVisibility(View.VISIBLE);
			mPreview.setVisibility(View.INVISIBLE);
			mName.setVisibility(View.INVISIBLE);
		} else {
			mLoading.setVisibility(View.INVISIBLE);
			mPreview.setVisibility(View.VISIBLE);
			mName.setVisibility(View.VISIBLE);
		}
	}
}
