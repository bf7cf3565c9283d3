/*
 * Inline panel form of the text-attribute editor. It binds the alpha seekbar, shadow checkbox, hex
 * color field and color picker found in a given root view, and writes every edit into a
 * TextAttributeBean. Widget listeners are attached only inside intAttribute, so the panel ignores
 * input until that has run once. Edits change the bean handed to intAttribute and are reported
 * live to the listener set through setOnTextSettingListener, with no confirm or cancel step.
 */
package com.elrilia.magicwidget.diy.attr;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.CircleColorPicker;
import com.elrilia.magicwidget.core.view.CircleColorPicker.OnColorChangedListener;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;

import java.util.Locale;

public class TextSettingPanel extends ViewHolder implements
		OnSeekBarChangeListener, OnCheckedChangeListener, TextWatcher,
		OnColorChangedListener {

	protected OnTextSettingListener mOnTextSettingListener;
	private TextView mTransparencyValue;
	private CheckBox mShadowCheck;
	private EditText mColorEdit;
	private CircleColorPicker mColorPicker;
	private SeekBar mSeekBar;
	private TextAttributeBean mAttributeBean;
	private Context mContext;

	public TextSettingPanel(View rootView, Context context) {
		// Used only for the invalid-color toast.
		mContext = context.getApplicationContext();
		mRootView = rootView;
		mTransparencyValue = (TextView) rootView
				.findViewById(R.id.transparency_value);
		mShadowCheck = (CheckBox) rootView.findViewById(R.id.projection);
		mColorEdit = (EditText) rootView.findViewById(R.id.color_value);
		mColorPicker = (CircleColorPicker) rootView
				.findViewById(R.id.color_picker);
		mSeekBar = (SeekBar) rootView.findViewById(R.id.transparency_seekbar);
		// Same 0 to 100 alpha scale as the dialog.
		mSeekBar.setMax(TransparencyAttributeBean.MAX_ALPHA);
		mAttributeBean = new TextAttributeBean();
	}

	/**
	 * All four listeners are detached first, so loading values fires no callbacks and reports
	 * nothing. For the same reason the percent label and picker alpha are set by hand here instead
	 * of through onProgressChanged. Listeners are re-attached even when attr is null.
	 */
	public void intAttribute(TextAttributeBean attr) {
		mShadowCheck.setOnCheckedChangeListener(null);
		mColorEdit.removeTextChangedListener(this);
		mColorPicker.setOnColorChangedListener(null);
		mSeekBar.setOnSeekBarChangeListener(null);
		if (attr != null) {
			mAttributeBean = attr;
			mSeekBar.setProgress(mAttributeBean.mAlpha);
			mShadowCheck.setChecked(mAttributeBean.mIsShadow);
			mTransparencyValue.setText(new StringBuilder(String.valueOf(mAttributeBean.mAlpha)).append("%").toString());
			mColorEdit.setText(getColorHexString(mAttributeBean.mColor));
			// With the text watcher off, the hex text no longer reaches the picker, so the picker
			// is set directly.
			mColorPicker.setSelectColor(mAttributeBean.mColor, true);
			mColorPicker.setColorAlpha((float) mAttributeBean.mAlpha / 100);
		}
		mShadowCheck.setOnCheckedChangeListener(this);
		mColorEdit.addTextChangedListener(this);
		mColorPicker.setOnColorChangedListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Passing null stops reporting, since every callback checks for a listener.
	 */
	public void setOnTextSettingListener(OnTextSettingListener l) {
		if (mOnTextSettingListener != l) {
			mOnTextSettingListener = l;
		}
	}

	/**
	 * intAttribute detaches this listener, so this runs only for drags or outside setProgress
	 * calls, and only fromUser changes are reported.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		mAttributeBean.mAlpha = progress;
		mTransparencyValue.setText(new StringBuilder(String.valueOf(mAttributeBean.mAlpha)).append("%").toString());
		mColorPicker.setColorAlpha(((float) mAttributeBean.mAlpha) / 100);
		if (mOnTextSettingListener != null && fromUser) {
			mOnTextSettingListener.onSettingAlpha(mAttributeBean);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reports only real changes of the shadow flag.
		if (mAttributeBean.mIsShadow != isChecked) {
			mAttributeBean.mIsShadow = isChecked;
			if (mOnTextSettingListener != null) {
				mOnTextSettingListener.onSettingShadow(mAttributeBean);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only exactly six characters are parsed, as opaque '#FF' plus the text, and a non-hex
		// digit shows a toast.
		if (mColorEdit.getText().toString().length() == 6) {
			String colorStr = "#FF" + mColorEdit.getText().toString();
			try {
				int parseColor = Color.parseColor(colorStr);
				mColorPicker.setSelectColor(parseColor, true);
			} catch (IllegalArgumentException e) {
				Toast.makeText(mContext, R.string.invalid_color_value,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onColorChanged(boolean isFromUser, int color) {
		if (isFromUser) {
			// Rewrites the field with the watcher off, so the text does not round-trip back into
			// the picker.
			mColorEdit.removeTextChangedListener(this);
			mColorEdit.setText(getColorHexString(color));
			mColorEdit.addTextChangedListener(this);
		}
		// The bean follows the picker whatever the source of the change.
		mAttributeBean.mColor = color;
		if (mOnTextSettingListener != null) {
			mOnTextSettingListener.onSettingColor(mAttributeBean);
		}
	}

	/**
	 * Same masking and zero padding as the dialog: 0x000000FF becomes 'ff', then '0000FF'.
	 */
	private String getColorHexString(int color) {
		String s = Integer.toHexString(color & 0x00ffffff);
		StringBuffer hexString = new StringBuffer(s);
		int len = 6 - hexString.length();
		for (int i = 0; i < len; i++) {
			hexString.insert(0, "0");
		}
		return hexString.toString().toUpperCase(Locale.US);
	}

	public void invalidateColorPicker() {
		mColorEdit.clearFocus();
		mColorPicker.invalidate();
	}
}
