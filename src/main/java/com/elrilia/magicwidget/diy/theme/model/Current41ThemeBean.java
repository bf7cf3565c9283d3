/*
 * Holds a widget theme as parts: a background image, weather icon and refresh image sets, a style
 * for other text, temperature and time typefaces, and time and date settings. The constructor
 * stamps the base bean with widget type 2 and style 1, and clone deep-copies every part.
 */
package com.elrilia.magicwidget.diy.theme.model;

public class Current41ThemeBean extends ThemeBean {

	protected ImageAtom mBackground;// 背景
	protected ImagesAtom mWeatherIcons;// 天气图片
	protected ImagesAtom mRefresh;// 同步图片
	protected TextAtom mOtherText;// 其他文本的样式
	protected TypefaceAtom mTemp;
	protected TypefaceAtom mTime;
	protected SettingBean mSetting;

	/**
	 * Type 2 sets this bean apart from Current42ThemeBean (1) and Days41ThemeBean (3).
	 */
	public Current41ThemeBean() {
		setmWidgetType(2);
		setmStyle(1);
	}

	public SettingBean getmSetting() {
		return mSetting;
	}

	public void setmSetting(SettingBean mSetting) {
		this.mSetting = mSetting;
	}

	public ImageAtom getmBackground() {
		return mBackground;
	}

	public void setmBackground(ImageAtom mBackground) {
		this.mBackground = mBackground;
	}

	public ImagesAtom getmWeatherIcons() {
		return mWeatherIcons;
	}

	public void setmWeatherIcons(ImagesAtom mWeatherIcons) {
		this.mWeatherIcons = mWeatherIcons;
	}

	public ImagesAtom getmRefresh() {
		return mRefresh;
	}

	public void setmRefresh(ImagesAtom mRefresh) {
		this.mRefresh = mRefresh;
	}

	public TextAtom getmOtherText() {
		return mOtherText;
	}

	public void setmOtherText(TextAtom mOtherText) {
		this.mOtherText = mOtherText;
	}

	public TypefaceAtom getmTemp() {
		return mTemp;
	}

	public void setmTemp(TypefaceAtom mTemp) {
		this.mTemp = mTemp;
	}

	public TypefaceAtom getmTime() {
		return mTime;
	}

	public void setmTime(TypefaceAtom mTime) {
		this.mTime = mTime;
	}

	/**
	 * The base fields come from ThemeBean.clone, then each part is replaced by its own clone so
	 * edits to the copy leave this bean alone. Every part must be set first, because a null part
	 * throws NullPointerException here.
	 */
	public Object clone() {
		Current41ThemeBean bean = (Current41ThemeBean) super.clone();
		bean.mBackground = (ImageAtom) mBackground.clone();
		bean.mOtherText = (TextAtom) mOtherText.clone();
		bean.mRefresh = (ImagesAtom) mRefresh.clone();
		bean.mTemp = (TypefaceAtom) mTemp.clone();
		bean.mTime = (TypefaceAtom) mTime.clone();
		bean.mWeatherIcons = (ImagesAtom) mWeatherIcons.clone();
		bean.mSetting = (SettingBean) mSetting.clone();
		return bean;
	}
}
