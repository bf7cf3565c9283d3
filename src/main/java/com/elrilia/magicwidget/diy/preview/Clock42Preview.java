/*
 * Fills a single-layout clock widget preview with the current time, date and weekday text and the
 * theme's images, alpha, color and shadows. The constructor finds every view once. The setters
 * supply the theme bean, the loader and the edit flag, and updateAll refreshes the time before
 * writing the digit images, the AM/PM image and the texts. updateTime fills the shared TimeManager
 * that updateTimeBitmap and updateOtherText read, so it must run first. Image updates need both
 * bean and loader, and text styling needs only the bean. Every image goes through
 * getBitmapByImageAtom, whose source depends on the edit flag.
 */
package com.elrilia.magicwidget.diy.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.ThemeUtil;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.SettingBean;
import com.elrilia.magicwidget.diy.theme.model.TextAtom;
import com.elrilia.magicwidget.diy.theme.model.TextShadowLayer;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.util.BitmapLoader;
import com.elrilia.magicwidget.util.TimeManager;

/**
 * 负责管理时钟4*2在选择及编辑状态下的预览图片拼装功能
 */
public class Clock42Preview extends ViewHolder {
	/** 拼装图片需要用到的主题bean */
	private ClockThemeBean mThemeBean;
	/** 图片加载器 */
	private BitmapLoader mBitmapLoader;
	/** 时间管理类 */
	private TimeManager mTimeManager;

	private Activity mActivity;

	// 以下是保存一些已经定位好的ImageView,TextView实例的变量
	private ImageView mBackgroundView;
	/**
	 * Holds the four digit views, searched directly under the root view; this layout has no
	 * divider view.
	 */
	private TimeImageView mTimeImageView;
	private ImageView mTimeAmPmView;
	private TextView mDateView;
	private TextView mWeekView;
	
	/**以下是私有辅助变量*/
	/** 
	 * 布尔值用来标识当前是否为编辑状态，
	 * 编辑状态下使用原始bitmap
	 */
	private boolean mIsEdit = false;

	/**
	 * 构造器
	 * @param sourceView 主题预览界面中拼装时钟需要的view对象
	 * @param activity 宿主Activity
	 */
	public Clock42Preview(View sourceView, Activity activity) {
		mActivity = activity;
		mTimeManager = new TimeManager();

		mRootView = sourceView;
		mBackgroundView = (ImageView) mRootView.findViewById(R.id.widget_bg); // 背景

		// The digit views are found from the root itself, not from a time sub-view.
		mTimeImageView = new TimeImageView(mRootView);
		mTimeAmPmView = (ImageView) mRootView.findViewById(R.id.time_am_pm);
		mDateView = (TextView) mRootView.findViewById(R.id.date); // 日期
		mWeekView = (TextView) sourceView.findViewById(R.id.week); // 星期
	}

	public BitmapLoader getBitmapLoader() {
		return mBitmapLoader;
	}

	public void setBitmapLoader(BitmapLoader mBitmapLoader) {
		this.mBitmapLoader = mBitmapLoader;
	}

	public ClockThemeBean getThemeBean() {
		return mThemeBean;
	}

	public void setThemeBean(ClockThemeBean themeBean) {
		// No style check is made; a null bean makes the update methods skip all theme work.
		this.mThemeBean = themeBean;
	}

	public boolean ismIsEdit() {
		return mIsEdit;
	}

	/**
	 * 设置当前是否为编辑状态，标识请用布尔值
	 */
	public void setmIsEdit(boolean mIsEdit) {
		// Read on every image load, so set it before calling the updates.
		this.mIsEdit = mIsEdit;
	}

	/**
	 * 更新所有UI
	 */
	public void updateAll() {
		// Time goes first because the time bitmaps and texts read the TimeManager it refreshes.
		// The shadow update goes last, so its result, including a cleared shadow, is what stays on
		// the text.
		updateTime();
		updateBgBitmap();
		updateBgAlpha();
		updateTimeBitmap();
		updateTimeAlpha();
		updateOtherText();
		updateOtherTextAlpha();
		updateOtherTextColor();
		updateOtherTextShadow();
	}

	/** 更新时间数据，该方法要在updateTimeBitmap（）之前调用 */
	public void updateTime() {
		mTimeManager.setToNow();
	}

	/** 更新日期、星期等文本信息 */
	public void updateOtherText() {
		// Without a bean the date falls back to format 1.
		int dateFormat = 1;
		if (mThemeBean != null) {
			dateFormat = mThemeBean.getmSetting().getmDateFormat();
		}
		mDateView.setText(mTimeManager.formatDate(dateFormat)); // 更新日期
		mWeekView.setText(mTimeManager.getWeekString(mActivity)); // 更新星期几
	}

	/** 更新背景图片 */
	public void updateBgBitmap() {
		// Nothing changes without both bean and loader, since every image load uses the loader.
		if (mThemeBean == null || mBitmapLoader == null) {
			return;
		}
		ImageAtom bgAtom = mThemeBean.getmBackground();
		// 这个判断是针对原始path中末尾的 @null,表示清空该图片的设置
		if (bgAtom.getmOriginalPath().endsWith("@null")) {
			mBackgroundView.setImageBitmap(null);
		} else {
			Bitmap bitmap = getBitmapByImageAtom(bgAtom);
			if (bitmap != null) {
				mBackgroundView.setImageBitmap(bitmap);
			}
		}
	}

	/** 更新时间相关信息的bitmap，该方法要在updateTime()之后调用 */
	public void updateTimeBitmap() {
		if (mThemeBean == null || mBitmapLoader == null) {
			return;
		}
		Time time = mTimeManager.getTime();
		SettingBean settingBean = mThemeBean.getmSetting();

		int hour = time.hour;

		// 12-hour conversion: 0 becomes 12, 15 becomes 3 and 12 stays 12.
		if (!settingBean.ismIs24Hour()) {
			/* 当用户设置非24小时制时 */
			hour %= 12;
			if (hour == 0) {
				hour = 12;
			}
		}
		// Example: 23:48 in 24-hour mode gives digits 2, 3, 4, 8.
		int hour1 = hour / 10; // 时十位
		int hour2 = hour % 10; // 时个位
		int min1 = time.minute / 10; // 分十位
		int min2 = time.minute % 10; // 分个位

		TypefaceAtom timeAtom = mThemeBean.getmTime();
		// Only image fonts are drawn; other font types leave the time views unchanged.
		if (timeAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
			/* 如果字体为图片字体 */
			Bitmap hour2Bitmap = getTimeNumBitmap(hour1,timeAtom);
			// The tens digit goes to mHourView2, which is bound to time_h1, and the units digit
			// goes to mHourView1, bound to time_h2; minutes follow the same pattern.
			mTimeImageView.mHourView2.setImageBitmap(hour2Bitmap);
			
			Bitmap hour1Bitmap = getTimeNumBitmap(hour2,timeAtom);
			mTimeImageView.mHourView1.setImageBitmap(hour1Bitmap);
			
			Bitmap min2Bitmap = getTimeNumBitmap(min1,timeAtom);
			mTimeImageView.mMinuteView2.setImageBitmap(min2Bitmap);
			
			Bitmap min1Bitmap = getTimeNumBitmap(min2,timeAtom);
			mTimeImageView.mMinuteView1.setImageBitmap(min1Bitmap);

			// 更新AM/PM显示
			if (settingBean.ismIs24Hour()) {
				// INVISIBLE keeps the AM/PM view's space in the layout.
				mTimeAmPmView.setVisibility(View.INVISIBLE);
			} else {
				mTimeAmPmView.setVisibility(View.VISIBLE);
				Bitmap amPmBitmap = getAmPmBitmap(time,timeAtom);
				mTimeAmPmView.setImageBitmap(amPmBitmap);
			}
		}

	}

	/** 更新背景图片透明度 */
	public void updateBgAlpha() {
		if (mThemeBean != null) {
			ImageAtom bgAtom = mThemeBean.getmBackground();
			// Scales the 0–1 alpha fraction to 0–255 with truncation, so 0.5 gives 127.
			mBackgroundView.setAlpha((int) (bgAtom.getmAlpha() * 255));
		}
	}

	/** 更新时间图片透明度 */
	public void updateTimeAlpha() {
		if (mThemeBean != null) {
			TypefaceAtom timeAtom = mThemeBean.getmTime();
			int alpha = (int) (timeAtom.getmAlpha() * 255);
			mTimeImageView.setAlpha(alpha);
			mTimeAmPmView.setAlpha(alpha);
		}
	}

	/** 更新其他文字透明度 */
	public void updateOtherTextAlpha() {
		if (mThemeBean != null) {
			TextAtom otherText = mThemeBean.getmOtherText();
			int color = ThemeUtil.setColorAlpha(otherText.getmColor(), otherText.getmAlpha());

			// 日期
			mDateView.setTextColor(color);
			mWeekView.setTextColor(color);

			// 更新阴影
			if (otherText.ismIsShadow()) {
				TextShadowLayer shadowLayerInfo = ThemeConfiguration.getShadowLayerInfo();
				shadowLayerInfo.mColor = ThemeUtil.addAlphaToColor(shadowLayerInfo.mColor,
						otherText.getmAlpha());
				mDateView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx,
						shadowLayerInfo.mDy, shadowLayerInfo.mColor);
				mWeekView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx,
						shadowLayerInfo.mDy, shadowLayerInfo.mColor);
			}
		}
	}

	/** 更新其他文字颜色（前提：其他文本都已经通过updateOtherText（）更新到了UI） */
	public void updateOtherTextColor() {
		if (mThemeBean == null) {
			return;
		}
		TextAtom otherText = mThemeBean.getmOtherText();
		int color = ThemeUtil.setColorAlpha(otherText.getmColor(), otherText.getmAlpha());
		// 日期
		mDateView.setTextColor(color);
		mWeekView.setTextColor(color);

	}
	
	/** 更新其他文本的阴影 */
	public void updateOtherTextShadow() {
		if (mThemeBean == null) {
			return;
		}
		TextAtom otherText = mThemeBean.getmOtherText();
		TextShadowLayer shadowLayerInfo = null;
		TextShadowLayer shadowLayerCity = null;
		// 更新阴影
		if (otherText.ismIsShadow()) {

			shadowLayerCity = ThemeConfiguration.getShadowLayerCity();
			shadowLayerCity.mColor = ThemeUtil.addAlphaToColor(shadowLayerCity.mColor,
					otherText.getmAlpha());

			shadowLayerInfo = ThemeConfiguration.getShadowLayerInfo();
			shadowLayerInfo.mColor = ThemeUtil.addAlphaToColor(shadowLayerInfo.mColor,
					otherText.getmAlpha());
		} else {
			// An all-zero layer, used so that turning shadow off removes an earlier shadow.
			shadowLayerInfo = new TextShadowLayer(0, 0, 0, 0);
		}

		mDateView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx, shadowLayerInfo.mDy,
				shadowLayerInfo.mColor);
		mWeekView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx, shadowLayerInfo.mDy,
				shadowLayerInfo.mColor);
	}

	/**
	 * 获取时钟的某个数字的bitmap，图片来型为图片字体<p>
	 * integer值和图片名称对应<p>
	 * |0,number_0.png|1,number_1.png|2,number_2.png| <p>
	 * |3,number_3.png|4,number_4.png|5,number_5.png| <p>
	 * |6,number_6.png|7,number_7.png|8,number_8.png| <p>
	 * |9,number_9.png| <p>
	 * @param num 要获得bitmap的数字
	 *
	 * @param timeAtom 时钟图片字体
	 * @return 所要的字体的bitmap
	 */
	private final String[] mNumKeys = new String[] {"number_0.png","number_1.png","number_2.png",
			"number_3.png","number_4.png","number_5.png","number_6.png","number_7.png",
			"number_8.png","number_9.png"};
	/**
	 * num is always 0–9, since it comes only from the tens and units splits in updateTimeBitmap.
	 * The digit image is looked up by file name in the font's image map.
	 */
	private Bitmap getTimeNumBitmap(int num,TypefaceAtom timeAtom) {
		ImagesAtom imgsAtom = timeAtom.getmImagesAtom();
		ImageAtom numImgAtom = imgsAtom.getmImageAtoms().get(mNumKeys[num]);
		Bitmap numBitmap1 = getBitmapByImageAtom(numImgAtom);
		return numBitmap1;
	}

	/**
	 * 根据当前时间和TypefaceAtom字体获取，当前时间对应的am或者pm的bitmap
	 *
	 * @param time 当前时间
	 * @param timeAtom TypefaceAtom字体
	 * @return 当前时间对应的am或者pm的bitmap
	 */
	private Bitmap getAmPmBitmap(Time time,TypefaceAtom timeAtom) {
		// Uses the raw 0–23 hour, so 12:30 picks time_pm.png even in 12-hour display.
		boolean am = time.hour < 12;
		ImagesAtom imgsAtom = timeAtom.getmImagesAtom();
		ImageAtom amPmAtom = null;
		if (am) {
			amPmAtom = imgsAtom.getmImageAtoms().get("time_am.png");
		} else {
			amPmAtom = imgsAtom.getmImageAtoms().get("time_pm.png");
		}
		Bitmap amPmBitmap = getBitmapByImageAtom(amPmAtom);
		return amPmBitmap;
	}

	/**
	 * 根据ImageAtom获取图片，编辑状态下取原始Bitmap，否则按路径加载.
	 */
	private Bitmap getBitmapByImageAtom(ImageAtom imgAtom) {
		Bitmap bitmap;
		if (mIsEdit) {
			bitmap = ThemeUtil.getImageAtomOriginalBitmap(imgAtom, mBitmapLoader);
		} else {
			bitmap = mBitmapLoader.getBitmapFromPath(imgAtom.getmSrcPath());
		}
		return bitmap;
	}

	/**
	 * 内部类，负责管理时钟的所有图片
	 */
	private class TimeImageView extends ViewHolder {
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
		

		/**
		 * One alpha for all four digits; the AM/PM view is set separately by updateTimeAlpha.
		 */
		void setAlpha(int alpha) {
			mHourView2.setAlpha(alpha);
			mHourView1.setAlpha(alpha);
			mMinuteView2.setAlpha(alpha);
			mMinuteView1.setAlpha(alpha);
		}
	}
}
