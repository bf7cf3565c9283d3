package com.elrilia.magicwidget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs: no title, placed and sized by showDialog.
 */
public class CustomDialog extends Dialog {

	protected Activity mActivity;

	public CustomDialog(Activity activity) {
		super(activity);
		mActivity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Shows the dialog at x, y from the gravity edge; width and height in pixels, or -1 / -2 for
	 * match / wrap.
	 */
	public void showDialog(int gravity, int x, int y, int width, int height) {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(gravity);
		lp.x = x;
		lp.y = y;
		lp.width = width;
		lp.height = height;
		dialogWindow.setAttributes(lp);
		show();
	}
}
