/*
 * Dialog that offers three date formats, each row showing today's date in that style next to a
 * radio button. Tapping a row moves the pending selection and reports it through onFormatSetting
 * as a preview. OK commits the selection and reports onConfirmSetting. Cancel, back or an outside
 * touch revert to the last committed choice and report onCancelSetting. Row texts are filled once
 * at construction; calling updateDate and then notifyDataChange refreshes them.
 */
package com.elrilia.magicwidget.diy.attr;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.util.TimeManager;

/**
 * 日期格式编辑Dialog
 * 
 * 
 */
public class DateFormatSettingDialog extends AttributeDialog implements View.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * mSettingIndex is the committed choice and mSelectIndex the one shown while the dialog is
	 * open. Both index mFormatItems and mDateFormatBeans in the same way.
	 */
	private int mSettingIndex = 0;
	private int mSelectIndex = mSettingIndex;

	/**
	 * Bottom offset in dp until the constructor scales it to pixels.
	 */
	private int mDialogY = 36;

	protected OnDateFormatSettingListener mOnDateFormatSettingListener;

	private DateFormatAttributeBean[] mDateFormatBeans;
	private TimeManager mTimeManager;
	private FormatItem[] mFormatItems;

	private TextView mOkView;
	private TextView mCancleView;

	// 高度需要根据密度做转化
	private int mDialogHeight = 190;

	public DateFormatSettingDialog(Activity act) {
		super(act);
		setContentView(R.layout.diy_dialog_date_format);
		mOkView = (TextView) findViewById(R.id.ok);
		mCancleView = (TextView) findViewById(R.id.cancle);
		mFormatItems = new FormatItem[3];
		mFormatItems[0] = new FormatItem(findViewById(R.id.format_style1));
		mFormatItems[1] = new FormatItem(findViewById(R.id.format_style2));
		mFormatItems[2] = new FormatItem(findViewById(R.id.format_style3));
		mCancleView.setOnClickListener(this);
		mOkView.setOnClickListener(this);
		setOnCancelListener(this);
		for (int i = 0, length = mFormatItems.length; i < length; i++) {
			mFormatItems[i].getRootView().setOnClickListener(this);
		}
		float density = mActivity.getResources().getDisplayMetrics().density;

		// The int *= float assignment truncates. With density 1.5, 36 dp becomes 54 px and 190
		// becomes 285.
		mDialogHeight *= density;
		mDialogY *= density;
		mSettingIndex = 0;
		mSelectIndex = mSettingIndex;
		mTimeManager = new TimeManager();
		mDateFormatBeans = new DateFormatAttributeBean[3];
		mDateFormatBeans[0] = new DateFormatAttributeBean();
		mDateFormatBeans[0].mFormatStyle = 1;
		mDateFormatBeans[1] = new DateFormatAttributeBean();
		mDateFormatBeans[1].mFormatStyle = 2;
		mDateFormatBeans[2] = new DateFormatAttributeBean();
		mDateFormatBeans[2].mFormatStyle = 3;

		// Dates must be formatted before notifyDataChange copies them into the rows.
		updateDate();
		notifyDataChange();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mOkView)) {
			mSettingIndex = mSelectIndex;
			if (mOnDateFormatSettingListener != null) {
				mOnDateFormatSettingListener.onConfirmSetting(mDateFormatBeans[mSettingIndex]);
			}
			dismiss();
		} else if (v.equals(mCancleView)) {
			// cancel() goes through onCancel, which reverts the selection. dismiss() after OK does
			// not, so the commit stands.
			cancel();
		} else {
			for (int i = 0, length = mFormatItems.length; i < length; i++) {
				if (v.equals(mFormatItems[i].getRootView())) {
					mSelectIndex = i;
					notifyDataChange();
					if (mOnDateFormatSettingListener != null) {
						mOnDateFormatSettingListener.onFormatSetting(mDateFormatBeans[mSelectIndex]);
					}
					break;
				}
			}
		}

	}

	/**
	 * 更新日期
	 */
	public void updateDate() {
		mTimeManager.getTime().setToNow();
		for (int i = 0, length = mDateFormatBeans.length; i < length; i++) {
			mDateFormatBeans[i].mDateString = mTimeManager.formatDate(mDateFormatBeans[i].mFormatStyle);
		}
	}

	public void notifyDataChange() {
		for (int i = 0, length = mDateFormatBeans.length; i < length; i++) {
			mFormatItems[i].mFormatTv.setText(mDateFormatBeans[i].mDateString);
			if (i == mSelectIndex) {
				mFormatItems[i].setCheck(true);
			} else {
				mFormatItems[i].setCheck(false);
			}
		}
	}

	/**
	 * 显示dialog
	 */
	public void showDialog(OnDateFormatSettingListener l) {
		if (mOnDateFormatSettingListener != l) {
			mOnDateFormatSettingListener = l;
		}
		// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout sizes, so the dialog spans the
		// full width at the bottom and sits mDialogY pixels above the bottom edge.
		showDialog(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mDialogY, -1, -2);
	}

	private class FormatItem extends ViewHolder {
		TextView mFormatTv;
		RadioButton mRadioButton;

		public FormatItem(View rootView) {
			mRootView = rootView;
			mFormatTv = (TextView) mRootView.findViewById(R.id.date_format);
			mRadioButton = (RadioButton) mRootView.findViewById(R.id.radioButton);
		}

		public void setCheck(boolean isCheck) {
			mFormatTv.setSelected(isCheck);
			mRadioButton.setChecked(isCheck);
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Restores the checked row to the committed choice, so the next opening shows that choice
		// rather than the abandoned preview.
		mSelectIndex = mSettingIndex;
		notifyDataChange();
		if (mOnDateFormatSettingListener != null) {
			mOnDateFormatSettingListener.onCancelSetting();
		}
	}

}
