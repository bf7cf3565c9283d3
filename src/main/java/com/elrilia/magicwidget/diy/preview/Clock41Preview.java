/*
 * Fills a clock widget's preview view tree with the current time and a clock theme's images,
 * alpha, text color and shadows. It supports two layouts: style 2 has separate year, month and day
 * texts, and any other style has a single date text. The constructor finds the child views once.
 * The setters then supply the theme bean, the bitmap loader and the edit flag, and updateAll
 * refreshes the time and pushes everything to the views. updateTime fills the shared TimeManager
 * that updateTimeBitmap and updateOtherText read, so it must run first. Image updates need both
 * the bean and the loader, while alpha, color and shadow updates need only the bean.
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

/***
 * 管理时钟4*1在编辑主题和选择主题页面中拼装图片工具类
 */
public class Clock41Preview extends ViewHolder {
	/** 拼装图片需要用到的主题bean */
	private ClockThemeBean mThemeBean;
	/** 图片加载器 */
	private BitmapLoader mBitmapLoader;
	/** 时间管理类 */
	private TimeManager mTimeManager;

	// 以下是保存一些已经定位好的ImageView,TextView实例的变量
	private ImageView mBackgroundView;
	/**
	 * Holds the four digit views and the divider found inside the time_imgs sub-view, so one alpha
	 * can be set on all of them.
	 */
	private TimeImageView mTimeImageView;
	private ImageView mTimeAmPmView;
	private TextView mWeekView;
	/** clock41 */
	private TextView mDateView;
	/** clock42 */
	private TextView mYearView;
	/** clock42 */
	private TextView mMonthView;
	/** clock42 */
	private TextView mDayView;
	
	/**以下是私有辅助变量*/
	/** 
	 * 布尔值用来标识当前是否为编辑状态，
	 * 编辑状态下使用原始bitmap
	 */
	private boolean mIsEdit = false;
	/**
	 * 2 selects the year/month/day views and any other value selects the single date view. Only
	 * the matching views are found and the rest stay null, so every text update branches on this
	 * value the same way.
	 */
	private int mStyle = 1;
	private Activity mActivity;

	/**
	 * 构造器
	 * @param style 表示是预览4*2还是4*1
	 * @param sourceView 主题预览界面中拼装时钟需要的view对象
	 */
	public Clock41Preview(int style,View sourceView,Activity activity) {
		this.mStyle = style;
		this.mActivity = activity;
		mTimeManager = new TimeManager();

		mRootView = sourceView;
		mBackgroundView = (ImageView) mRootView.findViewById(R.id.widget_bg);

		// The digit and divider views are searched under time_imgs, not directly under the root.
		mTimeImageView = new TimeImageView(mRootView.findViewById(R.id.time_imgs));
		mTimeAmPmView = (ImageView) mRootView.findViewById(R.id.time_am_pm);
		mWeekView = (TextView) mRootView.findViewById(R.id.week);
		
		/*判断是哪种类型*/
		if (mStyle == 2) {
			// In the style 2 layout R.id.date holds only the day number; in the other layout the
			// same id holds the whole formatted date.
			mYearView = (TextView) mRootView.findViewById(R.id.year);
			mMonthView = (TextView) mRootView.findViewById(R.id.month);
			mDayView = (TextView) mRootView.findViewById(R.id.date);
		}else
			mDateView = (TextView) mRootView.findViewById(R.id.date);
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
		this.mThemeBean = themeBean;
		// A non-null bean whose style differs from this preview's raises IllegalStateException. A
		// null bean passes, and the update methods then skip all theme work.
		if (mThemeBean != null && mThemeBean.getmStyle() != mStyle ) {
			throw new IllegalStateException("ClockThemeBean's style is not match the style of this preview");
		}
	}

	public boolean ismIsEdit() {
		return mIsEdit;
	}

	/**
	 * 设置当前是否为编辑状态，标识请用布尔值
	 */
	public void setmIsEdit(boolean mIsEdit) {
		// Read by getBitmapByImageAtom on every image load, so it must be set before the update
		// calls for them to use the intended source.
		this.mIsEdit = mIsEdit;
	}

	/**
	 * 更新所有UI
	 */
	public void updateAll() {
		// Time goes first because the time bitmaps and texts read the TimeManager it refreshes.
		// The shadow update goes last, so its result stays on the text, including a cleared shadow
		// when shadow is off.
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

	/** 更新年、月、日、日期、星期等文本信息 */
	public void updateOtherText() {
		
		if (mStyle == 2) {
			/*分开并设置年，月，日*/
			Time time = mTimeManager.getTime();
			// Year and month-day are shown as plain numbers; the month name and weekday come from
			// TimeManager using the Activity.
			mYearView.setText(String.valueOf(time.year));
			mMonthView.setText(mTimeManager.getMonthString(mActivity));
			mDayView.setText(String.valueOf(time.monthDay));
		}else{
			
			// Without a bean the date falls back to format 1.
			int dateFormat = 1;
			if (mThemeBean != null) {
				dateFormat = mThemeBean.getmSetting().getmDateFormat();
			}
			mDateView.setText(mTimeManager.formatDate(dateFormat)); // 更新日期
		}
		
		mWeekView.setText(mTimeManager.getWeekString(mActivity)); // 更新星期几
	}

	/** 更新背景图片 */
	public void updateBgBitmap() {
		// Nothing changes without both a bean and a loader, since every image load goes through
		// the loader.
		if (mThemeBean == null || mBitmapLoader == null) {
			return;
		}
		ImageAtom bgAtom = mThemeBean.getmBackground();
		// 这个判断是针对原始path中末尾的 @null,表示清空该图片的设置
		if (bgAtom.getmOriginalPath().endsWith("@null")) {
			// An original path ending in @null clears the background. Otherwise a failed load
			// (null) leaves the previous image in place.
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

		// 12-hour conversion: 0 becomes 12, 13 becomes 1 and 12 stays 12. In 24-hour mode 0 stays
		// 0 and shows as two zero digits.
		if (!settingBean.ismIs24Hour()) {
			/* 当用户设置非24小时制时 */
			hour %= 12;
			if (hour == 0) {
				hour = 12;
			}
		}
		// Splits the hour and minute into tens and units; for example 9:05 gives 0, 9, 0, 5.
		int hour1 = hour / 10;
		int hour2 = hour % 10;
		int min1 = time.minute / 10;
		int min2 = time.minute % 10;

		TypefaceAtom timeAtom = mThemeBean.getmTime();
		// Only image fonts are drawn here. For any other font type the time views keep whatever
		// they showed before.
		if (timeAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
			/*如果字体为图片字体*/
			// 更新时间分隔符
			ImagesAtom imgsAtom = timeAtom.getmImagesAtom();
			ImageAtom timesAtom = imgsAtom.getmImageAtoms().get("time_divider.png");
			Bitmap timesBitmap = getBitmapByImageAtom(timesAtom);
			// The divider keeps its old image when none loads, but the digit views below always
			// receive the returned bitmap, null included.
			if (timesBitmap != null) {
				mTimeImageView.mDividerView.setImageBitmap(timesBitmap);
			}
			
			// Tens digits go to the *View2 fields, which are bound to time_h1 and time_m1. Units
			// go to the *View1 fields, bound to time_h2 and time_m2.
			Bitmap hour2Bitmap = getTimeNumBitmap(hour1,timeAtom);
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
			// Same color computation as updateOtherTextColor: the theme text color with the text
			// alpha applied.
			int color = ThemeUtil.setColorAlpha(otherText.getmColor(), otherText.getmAlpha());

			mWeekView.setTextColor(color);
			if(mStyle == 2){
				/*如果是4*2*/
				mYearView.setTextColor(color);
				mMonthView.setTextColor(color);
				mDayView.setTextColor(color);
			}else
				mDateView.setTextColor(color);

			// 更新阴影
			if (otherText.ismIsShadow()) {
				// Shadow is applied only when enabled. Turning it off here leaves an earlier
				// shadow in place; updateOtherTextShadow is what clears it.
				TextShadowLayer shadowLayerInfo = ThemeConfiguration.getShadowLayerInfo();
				shadowLayerInfo.mColor = ThemeUtil.addAlphaToColor(shadowLayerInfo.mColor,
						otherText.getmAlpha());
				
				mWeekView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx,
						shadowLayerInfo.mDy, shadowLayerInfo.mColor);
				if(mStyle == 2){
					/*如果是4*2*/
					mYearView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx,
							shadowLayerInfo.mDy, shadowLayerInfo.mColor);
					mMonthView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx,
							shadowLayerInfo.mDy, shadowLayerInfo.mColor);
					mDayView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx,
							shadowLayerInfo.mDy, shadowLayerInfo.mColor);
				}else
					mDateView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx,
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

		mWeekView.setTextColor(color);
		if(mStyle == 2){
			/*如果是4*2*/
			mYearView.setTextColor(color);
			mMonthView.setTextColor(color);
			mDayView.setTextColor(color);
		}else
			mDateView.setTextColor(color);
	}
	
	/** 更新其他文本的阴影 */
	public void updateOtherTextShadow() {
		if (mThemeBean == null) {
			return;
		}
		TextAtom otherText = mThemeBean.getmOtherText();
		TextShadowLayer shadowLayerInfo = null;
		// 更新阴影
		if (otherText.ismIsShadow()) {
			shadowLayerInfo = ThemeConfiguration.getShadowLayerInfo();
			shadowLayerInfo.mColor = ThemeUtil.addAlphaToColor(shadowLayerInfo.mColor,
					otherText.getmAlpha());
		} else {
			// An all-zero layer, used so that turning shadow off actively removes any earlier
			// shadow.
			shadowLayerInfo = new TextShadowLayer(0, 0, 0, 0);
		}


		mWeekView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx,
				shadowLayerInfo.mDy, shadowLayerInfo.mColor);
		if(mStyle == 2){
			/*如果是4*2*/
			mYearView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx,
					shadowLayerInfo.mDy, shadowLayerInfo.mColor);
			mMonthView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx,
					shadowLayerInfo.mDy, shadowLayerInfo.mColor);
			mDayView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx,
					shadowLayerInfo.mDy, shadowLayerInfo.mColor);
		}else
			mDateView.setShadowLayer(shadowLayerInfo.mRadius, shadowLayerInfo.mDx,
					shadowLayerInfo.mDy, shadowLayerInfo.mColor);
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
	 * num comes only from the tens and units splits in updateTimeBitmap, so it is always 0–9 and a
	 * valid mNumKeys index. The digit image is looked up by that file name in the font's image
	 * map.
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
		// Uses the raw 0–23 hour, not the 12-hour value. Hours 0–11 pick time_am.png and 12–23
		// pick time_pm.png, so 12:30 shows PM.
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

	private Bitmap getBitmapByImageAtom(ImageAtom imgAtom) {
		Bitmap bitmap;
		// In edit mode the original image comes through ThemeUtil. Otherwise the loader reads the
		// atom's source path.
		if (mIsEdit) {
			bitmap = ThemeUtil.getImageAtomOriginalBitmap(imgAtom, mBitmapLoader);
		} else {
			bitmap = mBitmapLoader.getBitmapFromPath(imgAtom.getmSrcPath());
		}
		return bitmap;
	}

	/**
	 * 管理时钟4x1时钟图片的内部类
	 */
	private class TimeImageView extends ViewHolder {
		ImageView mHourView2;
		ImageView mHourView1;
		ImageView mMinuteView2;
		ImageView mMinuteView1;
		ImageView mDividerView;
		
		TimeImageView(View rootView) {
			mRootView = rootView;
			mDividerView = (ImageView) mRootView.findViewById(R.id.time_separator);
			
			mHourView2 = (ImageView) mRootView.findViewById(R.id.time_h1);
			mHourView1 = (ImageView) mRootView.findViewById(R.id.time_h2);
			mMinuteView2 = (ImageView) mRootView.findViewById(R.id.time_m1);
			mMinuteView1 = (ImageView) mRootView.findViewById(R.id.time_m2);
		}

		/**
		 * Applies one alpha to the divider and all four digits. The AM/PM view is set separately
		 * by updateTimeAlpha.
		 */
		void setAlpha(int alpha) {
			mDividerView.setAlpha(alpha);
			mHourView2.setAlpha(alpha);
			mHourView1.setAlpha(alpha);
			mMinuteView2.setAlpha(alpha);
			mMinuteView1.setAlpha(alpha);
		}
	}
}
