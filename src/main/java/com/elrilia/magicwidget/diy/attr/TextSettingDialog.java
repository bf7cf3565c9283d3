/*
 * Bottom-anchored dialog that edits a TextAttributeBean through an alpha seekbar, a shadow
 * checkbox, a hex color field and a circular color picker. intAttribute loads a bean into the
 * widgets and keeps a reference to it, so edits write straight into the caller's object;
 * showDialog then stores the listener and shows the window. Each widget callback updates the bean
 * and reports the change, and the hex field and the picker update each other. OK reports
 * confirmation and dismisses, and cancel reports cancellation. The listener is dropped on every
 * dismissal, so each showing needs a fresh showDialog call.
 */
package com.elrilia.magicwidget.diy.attr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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

import java.util.Locale;

public class TextSettingDialog extends AttributeDialog implements OnClickListener,
		OnSeekBarChangeListener, OnCancelListener, OnDismissListener, OnCheckedChangeListener,
		TextWatcher, OnColorChangedListener {

	protected OnTextSettingListener mOnTextSettingListener;
	/**
	 * Vertical position passed to showDialog, given in dp and scaled to pixels in the constructor.
	 */
	private int mDialogY = 50;
	private int mDialogHeight = 260;
	private TextView mTransparencyValue, mOkView, mCancleView;
	private CheckBox mShadowCheck;
	private EditText mColorEdit;
	private CircleColorPicker mColorPicker;
	private SeekBar mSeekBar;
	/**
	 * Bean being edited; intAttribute swaps in the caller's own instance, so the dialog and the
	 * caller share it.
	 */
	private TextAttributeBean mAttributeBean;

	public TextSettingDialog(Activity act) {
		super(act);
		setContentView(R.layout.diy_dialog_text);
		mTransparencyValue = (TextView) findViewById(R.id.transparency_value);
		mShadowCheck = (CheckBox) findViewById(R.id.projection);
		mColorEdit = (EditText) findViewById(R.id.color_value);
		mColorPicker = (CircleColorPicker) findViewById(R.id.color_picker);
		mSeekBar = (SeekBar) findViewById(R.id.transparency_seekbar);
		mOkView = (TextView) findViewById(R.id.ok);
		mCancleView = (TextView) findViewById(R.id.cancle);
		mShadowCheck.setOnCheckedChangeListener(this);
		mColorEdit.addTextChangedListener(this);
		mColorPicker.setOnColorChangedListener(this);
		mCancleView.setOnClickListener(this);
		mOkView.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		// Caps progress at 100, so seekbar progress reads directly as an alpha percentage.
		mSeekBar.setMax(TransparencyAttributeBean.MAX_ALPHA);
		setOnCancelListener(this);
		setOnDismissListener(this);
		float density = mActivity.getResources().getDisplayMetrics().density;
		// Compound assignment truncates back to int: at density 1.5, 260 becomes 390 and 50
		// becomes 75.
		mDialogHeight *= density;
		mDialogY *= density;
		mAttributeBean = new TextAttributeBean();
	}

	@Override
	public void onClick(View v) {
		// Confirmation is reported before dismiss(), because onDismiss clears the listener.
		if (v.equals(mOkView)) {
			if (mOnTextSettingListener != null) {
				mOnTextSettingListener.onConfirmSetting(mAttributeBean);
			}
			dismiss();
		} else if (v.equals(mCancleView)) {
			// cancel() runs onCancel, which reports the cancellation, and then dismisses the
			// dialog.
			cancel();
		}
	}

	/**
	 * Null is ignored and the previous bean stays. Listeners are attached while the widgets are
	 * set. A changed progress updates the label and the picker alpha without notifying, because it
	 * is not from the user. The checkbox callback stays silent because the bean already holds the
	 * new shadow value.
	 */
	public void intAttribute(TextAttributeBean attr) {
		if (attr != null) {
			mAttributeBean = attr;
			mSeekBar.setProgress(mAttributeBean.mAlpha);
			mShadowCheck.setChecked(mAttributeBean.mIsShadow);
			// The padded six-digit text triggers onTextChanged, which selects the parsed color in
			// the picker before the next line selects it directly.
			mColorEdit.setText(getColorHexString(mAttributeBean.mColor));
			mColorPicker.setSelectColor(mAttributeBean.mColor, true);
			// Picker alpha is a 0 to 1 fraction: alpha 40 gives 0.4f.
			mColorPicker.setColorAlpha((float) mAttributeBean.mAlpha / 100);
		}
	}
	
	/**
	 * Shows the dialog full width and wrap-content high, horizontally centred at the bottom with
	 * the scaled offset.
	 */
	public void showDialog(OnTextSettingListener l) {
		if (mOnTextSettingListener != l) {
			mOnTextSettingListener = l;
		}
		showDialog(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, mDialogY, 
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Runs for user drags and for programmatic setProgress alike. Bean, label and picker alpha
	 * always follow, but only user drags are reported through onSettingAlpha.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
	public void onCancel(DialogInterface dialog) {
		// Reports cancellation once and drops the listener, so the dismissal that follows finds it
		// already null.
		if (mOnTextSettingListener != null) {
			mOnTextSettingListener.onCancelSetting();
			mOnTextSettingListener = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mOnTextSettingListener != null) {
			mOnTextSettingListener = null;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reports only a real change, so re-applying the bean's own value stays silent.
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
		// Acts only when exactly six characters are present, and any other length is ignored. The
		// '#FF' prefix makes the color opaque, so '00FF00' parses as #FF00FF00. Non-hex text such
		// as 'GGGGGG' throws and shows a toast instead.
		if (mColorEdit.getText().toString().length() == 6) {
			String colorStr = "#FF" + mColorEdit.getText().toString();
			try {
				int parseColor = Color.parseColor(colorStr);
				mColorPicker.setSelectColor(parseColor, true);
			} catch (IllegalArgumentException e) {
				Toast.makeText(mActivity, R.string.invalid_color_value,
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
			// The text watcher is removed while the field is rewritten, so the new text cannot
			// loop back into the picker through onTextChanged.
			mColorEdit.removeTextChangedListener(this);
			mColorEdit.setText(getColorHexString(color));
			mColorEdit.addTextChangedListener(this);
		}
		// The bean takes the color and the listener is told whatever the source, including colors
		// typed into the hex field.
		mAttributeBean.mColor = color;
		if (mOnTextSettingListener != null) {
			mOnTextSettingListener.onSettingColor(mAttributeBean);
		}
	}
	
	/**
	 * Drops the alpha byte and left-pads to six uppercase hex digits: 0xFF00A0FF gives 'a0ff',
	 * padded to '00A0FF'. A fixed locale keeps the case mapping independent of device settings.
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
}
