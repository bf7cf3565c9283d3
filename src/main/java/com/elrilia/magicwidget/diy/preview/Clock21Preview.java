/*
 * Draws a preview of a four-digit image clock: a background, hour and minute digit images, and an
 * AM/PM image shown in 12-hour mode. A theme bean and a BitmapLoader must both be set before any
 * image is drawn; the alpha updates need only the theme bean. Digit and AM/PM images are looked up
 * by file name in the time atom's image map. In edit mode they come from the original resources
 * through ThemeUtil; otherwise they come from each atom's source path. updateAll reads the clock
 * first, then redraws the background, its alpha, the digits and the time alpha.
 */
package com.elrilia.magicwidget.diy.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.diy.theme.ThemeUtil;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.SettingBean;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.util.BitmapLoader;
import com.elrilia.magicwidget.util.TimeManager;

/**
 * 
 * 数字时钟21预览
 * 
 */
public class Clock21Preview extends ViewHolder {
	private ImageView mBackgroundView;
	private TimeImageView mTimeImageView;
	private ImageView mTimeAmPmView;
	private BitmapLoader mBitmapLoader;
	private ClockThemeBean mThemeBean;
	private boolean mIsEdit = false;
	private TimeManager mTimeManager;
	/**
	 * Indexed by digit value, so index 7 is the key for the image of digit 7.
	 */
	private final String[] mNumKeys = new String[] { "number_0.png",
			"number_1.png", "number_2.png", "number_3.png", "number_4.png",
			"number_5.png", "number_6.png", "number_7.png", "number_8.png",
			"number_9.png" };
	private Activity mActivity;

	public Clock21Preview(View rootView, Activity activity) {
		mActivity = activity;
		mTimeManager = new TimeManager();
		mRootView = rootView;
		mBackgroundView = (ImageView) mRootView.findViewById(R.id.widget_bg);
		mTimeImageView = new TimeImageView(mRootView);
		mTimeAmPmView = (ImageView) mRootView.findViewById(R.id.time_am_pm);
	}

	public BitmapLoader getBitmapLoader() {
		return mBitmapLoader;
	}

	public void setBitmapLoader(BitmapLoader bitmapLoader) {
		this.mBitmapLoader = bitmapLoader;
	}

	public ClockThemeBean getThemeBean() {
		return mThemeBean;
	}

	public void setThemeBean(ClockThemeBean themeBean) {
		this.mThemeBean = themeBean;
	}

	public boolean ismIsEdit() {
		return mIsEdit;
	}

	public void setmIsEdit(boolean mIsEdit) {
		this.mIsEdit = mIsEdit;
	}

	/**
	 * 更新预览图
	 */
	public void updateAll() {
		updateTime();
		updateBgBitmap();
		updateBgAlpha();
		updateTimeBitmap();
		updateTimeAlpha();
	}

	public void updateTime() {
		// Only stores the current time; the digit views change when updateTimeBitmap runs
		// afterwards.
		mTimeManager.setToNow();
	}

	/**
	 * 更新背景图
	 */
	public void updateBgBitmap() {
		if (mThemeBean != null && mBitmapLoader != null) {
			ImageAtom bgAtom = mThemeBean.getmBackground();
			// A path ending in "@null" clears the background. A bitmap that fails to load leaves
			// the previous image in place.
			if (bgAtom.getmOriginalPath().endsWith("@null")) {
				mBackgroundView.setImageBitmap(null);
			} else {
				Bitmap bitmap = getBitmapByImageAtom(bgAtom);
				if (bitmap != null) {
					mBackgroundView.setImageBitmap(bitmap);
				}
			}

		}
	}

	/**
	 * 更新时间数字图片
	 */
	public void updateTimeBitmap() {
		if (mThemeBean != null && mBitmapLoader != null) {
			Time time = mTimeManager.getTime();
			SettingBean setting = mThemeBean.getmSetting();
			int hour = time.hour;
			// In 12-hour mode, 0 becomes 12 and 13 becomes 1; 24-hour mode keeps 0–23.
			if (!setting.ismIs24Hour()) { // 判断小时
				hour %= 12;
				if (hour == 0) {
					hour = 12;
				}
			}
			// For 21:05 in 12-hour mode, the hour is 9, so the tens digit is 0 and the units digit
			// 9. The minute gives tens 0 and units 5.
			int hour1 = hour / 10;
			int hour2 = hour % 10;
			int minute1 = time.minute / 10;
			int minute2 = time.minute % 10;
			TypefaceAtom timeAtom = mThemeBean.getmTime();
			// Only image-type time is drawn; for other types, the digit views keep whatever they
			// showed before.
			if (timeAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) { // 判断类型：图片时间
				mTimeImageView.mHourView2
						.setImageBitmap(getTimeNumBitmap(hour1, timeAtom));
				mTimeImageView.mHourView1
						.setImageBitmap(getTimeNumBitmap(hour2, timeAtom));
				mTimeImageView.mMinuteView2
						.setImageBitmap(getTimeNumBitmap(minute1, timeAtom));
				mTimeImageView.mMinuteView1
						.setImageBitmap(getTimeNumBitmap(minute2, timeAtom));
				if (setting.ismIs24Hour()) { // 是否24小时
					// INVISIBLE hides the AM/PM image but keeps its space in the layout.
					mTimeAmPmView.setVisibility(View.INVISIBLE);
				} else {
					mTimeAmPmView.setVisibility(View.VISIBLE);
					mTimeAmPmView.setImageBitmap(getAmPmBitmap(time, timeAtom));
				}

			}
		}
	}

	/**
	 * 更新背景透明度
	 */
	public void updateBgAlpha() {
		if (mThemeBean != null) {
			ImageAtom bgAtom = mThemeBean.getmBackground();
			// The stored alpha is scaled to the 0–255 range of ImageView.setAlpha(int); 0.5
			// becomes 127.
			mBackgroundView.setAlpha((int) (bgAtom.getmAlpha() * 255));
		}

	}

	/**
	 * 更新时间透明度
	 */
	public void updateTimeAlpha() {
		if (mThemeBean != null) {
			TypefaceAtom timeAtom = mThemeBean.getmTime();
			int alpha = (int) (timeAtom.getmAlpha() * 255);
			mTimeImageView.setAlpha(alpha);
			mTimeAmPmView.setAlpha(alpha);
		}

	}

	private Bitmap getTimeNumBitmap(int num, TypefaceAtom timeAtom) {
		ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
		ImageAtom imageAtom = imagesAtom.getmImageAtoms().get(mNumKeys[num]);
		Bitmap bitmap = getBitmapByImageAtom(imageAtom);
		return bitmap;
	}

	private Bitmap getAmPmBitmap(Time time, TypefaceAtom timeAtom) {
		// Uses the raw 24-hour value, so hours 0–11 show the AM image and 12–23 the PM image,
		// whatever the display mode.
		boolean isAm = time.hour < 12 ? true : false;
		ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
		ImageAtom imageAtom = null;
		if (isAm) {
			imageAtom = imagesAtom.getmImageAtoms().get("time_am.png");
		} else {
			imageAtom = imagesAtom.getmImageAtoms().get("time_pm.png");
		}
		Bitmap bitmap = getBitmapByImageAtom(imageAtom);
		return bitmap;
	}

	private Bitmap getBitmapByImageAtom(ImageAtom imgAtom) {
		Bitmap bitmap;
		// In edit mode the image comes from the atom's original resource, otherwise from its
		// source path.
		if (mIsEdit) {
			bitmap = ThemeUtil
					.getImageAtomOriginalBitmap(imgAtom, mBitmapLoader);
		} else {
			bitmap = mBitmapLoader.getBitmapFromPath(imgAtom.getmSrcPath());
		}
		return bitmap;
	}

	/**
	 * 时间图片View包装类
	 */
	private class TimeImageView extends ViewHolder {
		/**
		 * The suffixes do not match the ids: mHourView2 is bound to time_h1 and receives the tens
		 * digit, while mHourView1 is bound to time_h2 and receives the units digit.
		 */
		ImageView mHourView2;
		ImageView mHourView1;
		ImageView mMinuteView2;
		ImageView mMinuteView1;

		TimeImageView(View rootView) {
			mRootView = rootView;
			mHourView2 = (ImageView) mRootView.findViewById(R.id.time_h1);
			mHourView1 = (ImageView) mRootView.findViewById(R.id.time_h2);
			mMinuteView2 = (ImageView) mRootView.findViewById(R.id.time_m1);
			mMinuteView1 = (ImageView) mRootView.findViewById(R.id.time_m2);
		}

		void setAlpha(int alpha) {
			mHourView2.setAlpha(alpha);
			mHourView1.setAlpha(alpha);
			mMinuteView2.setAlpha(alpha);
			mMinuteView1.setAlpha(alpha);
		}

	}
}
