/*
 * Models a widget theme from a background image, weather icon and refresh image sets, a style for
 * other text, and temperature and time typefaces. Unlike the two Current beans it has no settings
 * bean. It tags itself as widget type 3 and style 1, and clone returns a copy with every part
 * cloned.
 */
package com.elrilia.magicwidget.diy.theme.model;

public class Days41ThemeBean extends ThemeBean {
	protected ImageAtom mBackground;// 背景
	protected ImagesAtom mWeatherIcons;// 天气图片
	protected ImagesAtom mRefresh;// 同步图片
	protected TextAtom mOtherText;// 其他文本的样式
	protected TypefaceAtom mTemp;
	protected TypefaceAtom mTime;

	/**
	 * Type 3 tells this bean apart from the two Current beans.
	 */
	public Days41ThemeBean() {
		setmWidgetType(3);
		setmStyle(1);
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
	 * Each part is cloned after ThemeBean.clone copies the base fields. A part left null throws
	 * NullPointerException here.
	 */
	public Object clone() {
		Days41ThemeBean bean = (Days41ThemeBean) super.clone();
		bean.mBackground = (ImageAtom) mBackground.clone();
		bean.mOtherText = (TextAtom) mOtherText.clone();
		bean.mRefresh = (ImagesAtom) mRefresh.clone();
		bean.mTemp = (TypefaceAtom) mTemp.clone();
		bean.mTime = (TypefaceAtom) mTime.clone();
		bean.mWeatherIcons = (ImagesAtom) mWeatherIcons.clone();
		return bean;
	}

}
