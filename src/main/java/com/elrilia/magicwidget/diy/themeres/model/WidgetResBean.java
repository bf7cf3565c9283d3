/*
 * Holds one widget theme's resource description (style and layout ids, folder and theme ids, and
 * six resource parts), filled through plain setters, and turns it into one of three theme beans.
 * Each to...ThemeBean method requires all six parts to be set and returns null otherwise. When
 * they are set, it creates the bean, picks a style number, marks the bean hanging, takes a theme
 * id from ThemeUtil.getUUID() and the version code for the given Context, and converts every part
 * with its to...Atom method. The three conversions differ only in target type and in how the style
 * number is chosen.
 */
package com.elrilia.magicwidget.diy.themeres.model;

import android.content.Context;

import com.elrilia.magicwidget.diy.theme.ThemeUtil;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.statistics.BaseInfoCollector;

/**
 * <br>功能简述:数据类，用于承载小部件主题资源信息
 */
public class WidgetResBean {

	/**
	 * Read only by toCurrent41ThemeBean, where it must equal 2 together with mLayoutId to give
	 * style 2.
	 */
	private int mStyleId;
	/**
	 * Drives the style in all three conversions: 2 selects style 2, and any other value, including
	 * the default 0, selects style 1 (in the 4x1 current bean only when mStyleId is also 2).
	 */
	private int mLayoutId;
	/**
	 * Reached through getmThemeWidgetResId and setmThemeWidgetResId despite the field name; none
	 * of the conversions read it.
	 */
	private int mWedgetResId;
	private String mResFolderPath;							//资源所在路径
	private String mThemeResId;								//对应主题号
	/**
	 * This field and the five below are the parts every conversion checks; leaving any of them
	 * null makes each to...ThemeBean call return null.
	 */
	private ImageRes mBackgroundBean;
	private ImagesRes mWeatherIconsBean;
	private ImagesRes mRefreshIconsBean;
	private TypefaceRes mTemperatureBean;
	private TypefaceRes mTimeBean;
	private TextRes mOtherElementBean;
	
	public String getmResFolderPath() {
		return mResFolderPath;
	}
	public void setmResFolderPath(String resFolderPath) {
		this.mResFolderPath = resFolderPath;
	}
	public int getmThemeWidgetResId() {
		return mWedgetResId;
	}
	public void setmThemeWidgetResId(int themeWidgetResId) {
		this.mWedgetResId = themeWidgetResId;
	}
	public String getmThemeResId() {
		return mThemeResId;
	}
	public void setmThemeResId(String mThemeResId) {
		this.mThemeResId = mThemeResId;
	}
	public int getmStyleId() {
		return mStyleId;
	}
	public void setmStyleId(int styleId) {
		this.mStyleId = styleId;
	}
	public int getmLayoutId() {
		return mLayoutId;
	}
	public void setmLayoutId(int layoutId) {
		this.mLayoutId = layoutId;
	}
	public ImageRes getmBackgroundBean() {
		return mBackgroundBean;
	}
	public void setmBackgroundBean(ImageRes backgroundBean) {
		this.mBackgroundBean = backgroundBean;
	}
	public ImagesRes getmWeatherIconsBean() {
		return mWeatherIconsBean;
	}
	public void setmWeatherIconsBean(ImagesRes weatherIconsBean) {
		this.mWeatherIconsBean = weatherIconsBean;
	}
	public ImagesRes getmRefreshIconsBean() {
		return mRefreshIconsBean;
	}
	public void setmRefreshIconsBean(ImagesRes mRefreshIconsBean) {
		this.mRefreshIconsBean = mRefreshIconsBean;
	}
	public TypefaceRes getmTemperatureBean() {
		return mTemperatureBean;
	}
	public void setmTemperatureBean(TypefaceRes mTemperatureBean) {
		this.mTemperatureBean = mTemperatureBean;
	}
	public TypefaceRes getmTimeBean() {
		return mTimeBean;
	}
	public void setmTimeBean(TypefaceRes mTimeBean) {
		this.mTimeBean = mTimeBean;
	}
	public TextRes getmOtherElementBean() {
		return mOtherElementBean;
	}
	public void setmOtherElementBean(TextRes mOtherElementBean) {
		this.mOtherElementBean = mOtherElementBean;
	}
	
	/**
	 * <br>功能简述:将对象WidgetResBean转换为Current42ThemeBean，任一资源为空时返回null
	 */
	public Current42ThemeBean toCurrent42ThemeBean(Context context) {
		// Stays null unless every part is present, so callers must handle a null result.
		Current42ThemeBean bean = null;
		if (mBackgroundBean != null && mWeatherIconsBean != null && mRefreshIconsBean != null
				&& mTemperatureBean != null && mTimeBean != null && mOtherElementBean != null) {
			bean = new Current42ThemeBean();
			// Only the layout id picks the style here: layout 2 gives style 2, while layout 1 or 3
			// gives style 1, whatever mStyleId holds.
			if(mLayoutId == 2) {
				bean.setmStyle(2);
			} else {
				bean.setmStyle(1);
			}
			bean.setmIsHanging(true);
			// The theme id comes from ThemeUtil.getUUID() on each call, not from mThemeResId.
			bean.setmThemeId(ThemeUtil.getUUID());
			// The version code is read through the supplied Context, so a Context must be passed
			// even though nothing else here uses it.
			bean.setmMgwVersionCode(BaseInfoCollector.getVersionCode(context));
			bean.setmBackground(mBackgroundBean.toImageAtom());
			bean.setmWeatherIcons(mWeatherIconsBean.toImagesAtom());
			bean.setmRefresh(mRefreshIconsBean.toImagesAtom());
			bean.setmTime(mTimeBean.toTypefaceAtom());
			bean.setmTemp(mTemperatureBean.toTypefaceAtom());
			bean.setmOtherText(mOtherElementBean.toTextAtom());
		}
		return bean;
	}
	
	/**
	 * <br>功能简述:将当前对象转换为Current41ThemeBean，任一资源为空时返回null
	 */
	public Current41ThemeBean toCurrent41ThemeBean(Context context) {
		Current41ThemeBean bean = null;
		if (mBackgroundBean != null && mWeatherIconsBean != null && mRefreshIconsBean != null
				&& mTemperatureBean != null && mOtherElementBean != null && mTimeBean != null) {
			// Style 2 needs both ids equal to 2: style 2 with layout 2 gives 2, but style 2 with
			// layout 1, or style 1 with layout 2, gives 1.
			int style = 1;
			if (mStyleId == 2 && mLayoutId == 2) {
				style = 2;
			}
			bean = new Current41ThemeBean();
			bean.setmStyle(style);
			bean.setmIsHanging(true);
			bean.setmThemeId(ThemeUtil.getUUID());
			bean.setmMgwVersionCode(BaseInfoCollector.getVersionCode(context));
			bean.setmBackground(mBackgroundBean.toImageAtom());
			bean.setmWeatherIcons(mWeatherIconsBean.toImagesAtom());
			bean.setmRefresh(mRefreshIconsBean.toImagesAtom());
			bean.setmTime(mTimeBean.toTypefaceAtom());
			bean.setmTemp(mTemperatureBean.toTypefaceAtom());
			bean.setmOtherText(mOtherElementBean.toTextAtom());	
		}
		return bean;
	}
	
	
	/**
	 * Converts to a Days41ThemeBean under the same rules as toCurrent42ThemeBean: null unless all
	 * six parts are set, and style 2 only for layout id 2.
	 */
	public Days41ThemeBean toDays41ThemeBean(Context context) {
		Days41ThemeBean bean = null;
		if (mBackgroundBean != null && mWeatherIconsBean != null && mRefreshIconsBean != null
				&& mTemperatureBean != null && mTimeBean != null && mOtherElementBean != null) {
			bean = new Days41ThemeBean();
			if (mLayoutId == 2) {
				bean.setmStyle(2);
			} else {
				bean.setmStyle(1);
			}
			bean.setmIsHanging(true);
			bean.setmThemeId(ThemeUtil.getUUID());
			bean.setmMgwVersionCode(BaseInfoCollector.getVersionCode(context));
			bean.setmBackground(mBackgroundBean.toImageAtom());
			bean.setmWeatherIcons(mWeatherIconsBean.toImagesAtom());
			bean.setmRefresh(mRefreshIconsBean.toImagesAtom());
			bean.setmTime(mTimeBean.toTypefaceAtom());
			bean.setmTemp(mTemperatureBean.toTypefaceAtom());
			bean.setmOtherText(mOtherElementBean.toTextAtom());	
		}
		return bean;
	}
	
}
