/*
 * Inline transparency panel bound to views in a given root view. A seekbar edits an alpha
 * percentage in a TransparencyAttributeBean, and each change is reported straight away as a
 * confirmation, with no separate confirm step. A cover view in the layout can be shown or removed.
 */
package com.elrilia.magicwidget.diy.attr;

import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;

public class TransparencySettingPanel extends ViewHolder implements
		OnSeekBarChangeListener {

	protected OnTransparencySettingListener mOnTransparencySettingListener;
	private TextView mTransparencyValue;
	private SeekBar mSeekBar;
	private TransparencyAttributeBean mAttributeBean;
	private View mCoverView;

	public TransparencySettingPanel(View rootView) {
		mRootView = rootView;
		mTransparencyValue = (TextView) mRootView
				.findViewById(R.id.transparency_value);
		mSeekBar = (SeekBar) mRootView.findViewById(R.id.transparency_seekbar);
		mCoverView = mRootView.findViewById(R.id.view_cover);
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setMax(TransparencyAttributeBean.MAX_ALPHA);
		mAttributeBean = new TransparencyAttributeBean();
	}

	public void setCoverVisible(boolean visible) {
		if (visible) {
			mCoverView.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden cover takes no layout space.
			mCoverView.setVisibility(View.GONE);
		}
	}

	public void intAttribute(TransparencyAttributeBean attr) {
		if (attr != null) {
			mAttributeBean = attr;
			// The seekbar listener is already attached, so a changed value here is also reported
			// as a confirmation.
			mSeekBar.setProgress(mAttributeBean.mAlpha);
		}
	}

	public void setOnTransparencySettingListener(
			OnTransparencySettingListener l) {
		if (mOnTransparencySettingListener != l) {
			mOnTransparencySettingListener = l;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Every change, from the user or from setProgress, is sent through onConfirmSetting.
		mAttributeBean.mAlpha = progress;
		mTransparencyValue.setText(new StringBuilder(String.valueOf(mAttributeBean.mAlpha)).append("%").toString());
		if (mOnTransparencySettingListener != null) {
			mOnTransparencySettingListener.onConfirmSetting(mAttributeBean);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
