/*
 * Inline form of the date format picker. Three rows show today's date in each style, and tapping
 * one marks it and reports it through onFormatSetting at once, with no confirm step. initAttr
 * selects the row whose style matches a given attribute. show and close animate the parent view's
 * vertical scroll by the panel's layout height to reveal or hide the panel, and record whether it
 * is shown.
 */
package com.elrilia.magicwidget.diy.attr;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.util.TimeManager;

/**
 * 日期格式编辑面板
 * 
 * 
 */
public class DateFormatSettingPanel extends ViewHolder implements View.OnClickListener {
	private int mSettingIndex = 0;
	private int mSelectIndex = mSettingIndex;
	private boolean mIsShow = false;

	protected OnDateFormatSettingListener mOnDateFormatSettingListener;

	private DateFormatAttributeBean[] mDateFormatBeans;
	private TimeManager mTimeManager;
	private FormatItem[] mFormatItems;
	private View mParentView;

	/**
	 * mOpenAnim and mCloseAnim are assigned by field initializers, which run before this body, so
	 * both already exist when their duration is set below.
	 */
	public DateFormatSettingPanel(View rootView, View parent) {
		mRootView = rootView;
		mParentView = parent;
		mFormatItems = new FormatItem[3];
		mFormatItems[0] = new FormatItem(mRootView.findViewById(R.id.format_style1));
		mFormatItems[1] = new FormatItem(mRootView.findViewById(R.id.format_style2));
		mFormatItems[2] = new FormatItem(mRootView.findViewById(R.id.format_style3));
		for (int i = 0, length = mFormatItems.length; i < length; i++) {
			mFormatItems[i].getRootView().setOnClickListener(this);
		}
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

		updateDate();
		notifyDataChange();
		mOpenAnim.setDuration(400);
		mCloseAnim.setDuration(400);
		Interpolator i = new AccelerateDecelerateInterpolator();
		mOpenAnim.setInterpolator(i);
		mCloseAnim.setInterpolator(i);
	}

	/**
	 * If no row has the given style, both indices keep their earlier values; the rows are redrawn
	 * either way.
	 */
	public void initAttr(DateFormatAttributeBean dateFormatAttr) {
		for (int i = 0; i < mDateFormatBeans.length; i++) {
			// For example, style 2 matches mDateFormatBeans[1], so row 1 becomes both the
			// committed and the selected row.
			if (mDateFormatBeans[i].mFormatStyle != dateFormatAttr.mFormatStyle) {
				continue;
			}
			mSettingIndex = i;
			mSelectIndex = i;
			break;
		}
		notifyDataChange();
	}

	@Override
	public void onClick(View v) {
		// A tap updates only mSelectIndex; mSettingIndex changes only through initAttr.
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
	 * 设置日期格式监听
	 */
	public void showOnDateFormatSettingListener(OnDateFormatSettingListener l) {
		// Keeps only the most recent listener; passing null stops the callbacks.
		if (mOnDateFormatSettingListener != l) {
			mOnDateFormatSettingListener = l;
		}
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

	public void show() {
		// Clearing first stops any running animation, so an open and a close never drive the
		// parent's scroll at the same time.
		mRootView.clearAnimation();
		mRootView.startAnimation(mOpenAnim);
		mRootView.invalidate();
		// The flag changes as soon as the animation starts, not when it ends.
		mIsShow = true;
	}

	public void close() {
		mRootView.clearAnimation();
		mRootView.startAnimation(mCloseAnim);
		mRootView.invalidate();
		mIsShow = false;
	}

	public boolean ismIsShow() {
		return mIsShow;
	}

	// 打开时父视图向上滚动面板高度
	private Animation mOpenAnim = new Animation() {

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
			// The scroll grows from 0 to the panel height. A 150 px panel at interpolated time 0.5
			// scrolls the parent to 75.
			int dy = (int) ((float) layoutParams.height * interpolatedTime);
			mParentView.scrollTo(mParentView.getScrollX(), dy);
		}
	};

	// 关闭时父视图滚回原位
	private Animation mCloseAnim = new Animation() {

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
			// Runs the same path backwards. The 150 px panel at time 0.25 scrolls to 112, since
			// 112.5 is truncated.
			int dy = (int) ((float) layoutParams.height * (1 - interpolatedTime));
			mParentView.scrollTo(mParentView.getScrollX(), dy);
		}
	};

}
