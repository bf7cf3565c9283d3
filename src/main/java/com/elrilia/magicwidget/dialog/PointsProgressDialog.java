package com.elrilia.magicwidget.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.PointsLoadingView;

/**
 * A "working" dialog with running points, shown while a theme is saved; the user cannot cancel
 * it, the saver dismisses it.
 */
public class PointsProgressDialog extends CustomDialog {

	private PointsLoadingView mLoadingView;

	public PointsProgressDialog(Activity activity) {
		super(activity);
		setContentView(R.layout.dialog_points_progress);
		mLoadingView = (PointsLoadingView) findViewById(R.id.points_progress_loading);
		setCancelable(false);
	}

	public void showDialog() {
		mLoadingView.startLoading();
		showDialog(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void dismiss() {
		mLoadingView.stopLoading();
		super.dismiss();
	}
}
