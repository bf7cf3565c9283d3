/*
 * Base class for attribute editing dialogs. It uses the attribute_dialog style and cancels on a
 * touch outside the dialog. showDialog positions the window by gravity, offset and size before
 * showing it.
 */
package com.elrilia.magicwidget.diy.attr;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import com.elrilia.magicwidget.R;

/**
 * 属性编辑对话框基类
 * 
 */
public abstract class AttributeDialog extends Dialog {

	/**
	 * Dialog kinds, passed to IAttributeDialogBuilder to choose which editor to create.
	 */
	public static final int DIALOG_TYPE_TRANSPARENCY = 1;
	public static final int DIALOG_TYPE_DATE_FORMAT = 2;
	public static final int DIALOG_TYPE_TEXT = 3;

	protected Activity mActivity;

	public AttributeDialog(Activity act) {
		super(act, R.style.attribute_dialog);
		mActivity = act;
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 显示dialog
	 */
	public void showDialog(int gravity, int x, int y, int w, int h) {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(gravity);
		lp.x = x;
		lp.y = y;
		lp.width = w;
		lp.height = h;
		dialogWindow.setAttributes(lp);
		show();
	}
}
