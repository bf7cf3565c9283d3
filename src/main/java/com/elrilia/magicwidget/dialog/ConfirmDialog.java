/*
 * Builds a confirm dialog from one layout, has setters for its texts and for the cancel button's
 * visibility, and sends both button clicks through one onClick that closes the dialog before it
 * reports the choice. Callers set the texts and the listener, then call showDialog.
 */
package com.elrilia.magicwidget.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrilia.magicwidget.R;

/**
 * A title, a message and OK / Cancel buttons. Either button closes the dialog and then tells the
 * listener: true for OK, false for Cancel. Both styles (1 black, 2 white) use one layout.
 */
public class ConfirmDialog extends CustomDialog implements View.OnClickListener {

	private TextView mTitle;
	private TextView mMessage;
	private Button mOk;
	private Button mCancel;

	/**
	 * May stay null; a click then only closes the dialog.
	 */
	private OnConfirmListener mOnConfirmListener;

	public ConfirmDialog(Activity activity, int style) {
		super(activity);
		// The content must be set before the lookups below, or findViewById returns null for them.
		setContentView(R.layout.dialog_confirm);
		mTitle = (TextView) findViewById(R.id.confirm_title);
		mMessage = (TextView) findViewById(R.id.confirm_message);
		mOk = (Button) findViewById(R.id.confirm_ok);
		mCancel = (Button) findViewById(R.id.confirm_cancel);
		mOk.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	public void setTitleText(int id) {
		mTitle.setText(id);
	}

	public void setMessageText(int id) {
		mMessage.setText(id);
	}

	public void setMessageText(String message) {
		mMessage.setText(message);
	}

	public void setOkText(int id) {
		mOk.setText(id);
	}

	public void setCancelText(int id) {
		mCancel.setText(id);
	}

	public void setCancelVisibility(int visibility) {
		mCancel.setVisibility(visibility);
	}

	public void setOnConfirmListener(OnConfirmListener l) {
		mOnConfirmListener = l;
	}

	/**
	 * Centred, 80% of the screen width.
	 */
	public void showDialog() {
		// E.g. a screen 1080 pixels wide gives 864, cut to an int.
		int width = (int) (mActivity.getResources().getDisplayMetrics().widthPixels * 0.8F);
		showDialog(Gravity.CENTER, 0, 0, width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (mOnConfirmListener != null) {
			// Only the OK button gives true; the cancel button, the one other view wired to this
			// method, gives false.
			mOnConfirmListener.onConfirm(v == mOk);
		}
	}

	public interface OnConfirmListener {
		void onConfirm(boolean isConfirm);
	}
}
