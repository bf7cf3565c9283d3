/*
 * Holds a clock theme built from a background image, a time typeface, other text and settings.
 * updateTheme merges atoms from another clock theme, isIntegral checks that all four parts are
 * set, and clone copies each part.
 */
package com.elrilia.magicwidget.diy.theme.model;

public class ClockThemeBean extends ThemeBean {
	protected SettingBean mSetting;
	protected ImageAtom mBackground; // 背景
	protected TextAtom mOtherText;	 // 其它
	protected TypefaceAtom mTime;	 // 时间
	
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

	public TextAtom getmOtherText() {
		return mOtherText;
	}

	public void setmOtherText(TextAtom mOtherText) {
		this.mOtherText = mOtherText;
	}

	public TypefaceAtom getmTime() {
		return mTime;
	}

	public void setmTime(TypefaceAtom mTime) {
		this.mTime = mTime;
	}

	/**
	 * 更新主题
	 */
	@Override
	public void updateTheme(ThemeBean newTheme) {
		// A null theme or any non-clock theme is ignored, so every field stays unchanged.
		if (newTheme == null || !(newTheme instanceof ClockThemeBean)) {
			return;
		}
		ClockThemeBean theme = (ClockThemeBean) newTheme;
		setmThemeId(newTheme.getmThemeId());
		//set false by default
		setmIsHanging(false);
		setmMgwVersionCode(newTheme.getmMgwVersionCode());
		//set atom
		if (theme.getmBackground() != null) {
			mBackground = theme.getmBackground();
		}
		if (theme.getmTime() != null) {
			mTime = theme.getmTime();
		}
		if (theme.getmOtherText() != null) {
			mOtherText = theme.getmOtherText();
		}
	}
	
	@Override
	public boolean isIntegral() {
		return mBackground != null 
			&& mOtherText != null
			&& mTime != null
			&& mSetting != null;
	}
	
	@Override
	public Object clone() {
		ClockThemeBean o = (ClockThemeBean) super.clone();
		// Each non-null part is swapped for its own clone, and null parts stay null.
		if (mBackground != null) {
			o.mBackground = (ImageAtom) mBackground.clone();
		}
		if (mOtherText != null) {
			o.mOtherText = (TextAtom) mOtherText.clone();
		}
		if (mTime != null) {
			o.mTime = (TypefaceAtom) mTime.clone();
		}
		if (mSetting != null) {
			o.mSetting = (SettingBean) mSetting.clone();
		}
		return o;
	}
}
