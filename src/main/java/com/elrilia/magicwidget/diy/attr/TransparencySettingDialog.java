/*
 * Bottom-anchored dialog with a single seekbar that edits the alpha percentage of a
 * TransparencyAttributeBean. intAttribute adopts the caller's bean and moves the seekbar to its
 * value, and showDialog stores the listener and shows the window. Every progress change updates
 * the bean and the label and is reported at once. OK reports confirmation and then dismisses, and
 * cancel reports cancellation. The listener is cleared on every dismissal, so each showing needs
 * showDialog again.
 */
package com.elrilia.magicwidget.diy.attr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.elrilia.magicwidget.R;

public class TransparencySettingDialog extends AttributeDialog implements OnClickListener,
		OnSeekBarChangeListener, OnCancelListener, OnDismissListener {

	protected OnTransparencySettingListener mOnTransparencySettingListener;
	private int mDialogY = 50;
	private int mDialogHeight = 172;
	private TextView mTransparencyValue, mOkView, mCancleView;
	private SeekBar mSeekBar;
	private TransparencyAttributeBean mAttributeBean;

	public TransparencySettingDialog(Activity act) {
		super(act);
		setContentView(R.layout.diy_dialog_transparency);
		mTransparencyValue = (TextView) findViewById(R.id.transparency_value);
		mSeekBar = (SeekBar) findViewById(R.id.transparency_seekbar);
		mOkView = (TextView) findViewById(R.id.ok);
		mCancleView = (TextView) findViewById(R.id.cancle);
		mCancleView.setOnClickListener(this);
		mOkView.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setMax(TransparencyAttributeBean.MAX_ALPHA);
		setOnCancelListener(this);
		setOnDismissListener(this);
		float density = mActivity.getResources().getDisplayMetrics().density;
		// int *= float truncates: at density 2.75, 50 becomes 137.
		mDialogHeight *= density;
		mDialogY *= density;
		mAttributeBean = new TransparencyAttributeBean();
	}

	@Override
	public void onClick(View v) {
		// Confirmation is reported before dismiss(), whose onDismiss clears the listener.
		if (v.equals(mOkView)) {
			if (mOnTransparencySettingListener != null) {
				mOnTransparencySettingListener.onConfirmSetting(mAttributeBean);
			}
			dismiss();
		} else if (v.equals(mCancleView)) {
			cancel();
		}
	}

	/**
	 * Null leaves the current bean. A changed progress runs onProgressChanged, which reports it if
	 * a listener is already attached.
	 */
	public void intAttribute(TransparencyAttributeBean attr) {
		if (attr != null) {
			mAttributeBean = attr;
			mSeekBar.setProgress(mAttributeBean.mAlpha);
		}
	}
	
	/**
	 * Shows the dialog full width at the bottom, horizontally centred, with the scaled vertical
	 * offset.
	 */
	public void showDialog(OnTransparencySettingListener l) {
		if (mOnTransparencySettingListener != l) {
			mOnTransparencySettingListener = l;
		}
		showDialog(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, mDialogY, 
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Unlike the text dialog, this reports programmatic changes as well as user drags.
		mAttributeBean.mAlpha = progress;
		mTransparencyValue.setText(new StringBuilder(String.valueOf(mAttributeBean.mAlpha)).append("%").toString());
		if (mOnTransparencySettingListener != null) {
			mOnTransparencySettingListener.onTransparencySetting(mAttributeBean);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancellation is reported once, then the listener is dropped so later events reach
		// nobody.
		if (mOnTransparencySettingListener != null) {
			mOnTransparencySettingListener.onCancelSetting();
			mOnTransparencySettingListener = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mOnTransparencySettingListener != null) {
			mOnTransparencySettingListener = null;
		}
	}

}
