/*
 * Holds the fixed file and folder names that a theme's resources use, and builds ThemeBean
 * objects. makeThemeBeanFormThemeResBean picks a widget resource for a style and layout and
 * converts it to the matching bean type. Style 1 gives a 4x2 current-weather bean, 2 a 4x1 one, 3
 * a 4x1 days bean, and 4 to 6 a clock. Where a default setting is attached, it comes from
 * makeDefaultSetting. The makeDefault methods build beans marked hanging, each with a fresh UUID
 * theme id and the app's version code.
 */
package com.elrilia.magicwidget.diy.theme;

import android.content.Context;

import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.SettingBean;
import com.elrilia.magicwidget.diy.theme.model.TextAtom;
import com.elrilia.magicwidget.diy.theme.model.TextShadowLayer;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResBean;
import com.elrilia.magicwidget.statistics.BaseInfoCollector;

/**
 * Declared abstract and holding only static members, so it is never instantiated and is used only
 * through the class name.
 */
public abstract class ThemeConfiguration {

	public static final String CONFIG_FILE_NAME = "magic.cfg";
	public static final String FOLDER_NAME_BG = "bg";
	public static final String FOLDER_NAME_TIME = "time";
	public static final String FOLDER_NAME_TEMP = "temp";
	public static final String FOLDER_NAME_REFRESH = "refresh";
	public static final String FOLDER_NAME_WEATHER_ICONS = "weathericons";
	/**
	 * The separator is kept as a shared constant next to the folder names; how it joins names is
	 * decided by its callers.
	 */
	public static final String SEPARATOR = "_";
	
	//time
	public static final String FILE_NAME_NUM0 = "num0";
	public static final String FILE_NAME_NUM1 = "num1";
	public static final String FILE_NAME_NUM2 = "num2";
	public static final String FILE_NAME_NUM3 = "num3";
	public static final String FILE_NAME_NUM4 = "num4";
	public static final String FILE_NAME_NUM5 = "num5";
	public static final String FILE_NAME_NUM6 = "num6";
	public static final String FILE_NAME_NUM7 = "num7";
	public static final String FILE_NAME_NUM8 = "num8";
	public static final String FILE_NAME_NUM9 = "num9";
	public static final String FILE_NAME_DIVIDER = "divider";
	public static final String FILE_NAME_AM = "am";
	public static final String FILE_NAME_PM = "pm";
	
	//temp
	public static final String FILE_NAME_MINUS = "minus";
	public static final String FILE_NAME_TEMP_C = "temp_c";
	public static final String FILE_NAME_TEMP_F = "temp_f";
	
	//refresh
	public static final String FILE_NAME_REFRESH_NORMAL = "refresh_normal";
	public static final String FILE_NAME_REFRESH_PRESS = "refresh_press";
	
	//weather icons
	public static final String FILE_NAME_SUNNY_DAY = "sunny_day";
	public static final String FILE_NAME_SUNNY_NIGHT = "sunny_night";
	public static final String FILE_NAME_CLOUDY_DAY = "cloudy_day";
	public static final String FILE_NAME_CLOUDY_NIGHT = "cloudy_night";
	public static final String FILE_NAME_OVERCAST = "overcast";
	public static final String FILE_NAME_RAINY = "rainy";
	public static final String FILE_NAME_THUNDERSTORM = "thunderstorm";
	public static final String FILE_NAME_SNOWY = "snowy";
	public static final String FILE_NAME_FOGGY = "foggy";
	public static final String FILE_NAME_UNKNOW = "unknow";
	
	//bg
	public static final String FILE_NAME_BG = "bg";
	
	
	/**
	 * Both shadow getters return a new TextShadowLayer on each call with identical arguments, so a
	 * caller may change its copy without affecting others.
	 */
	public static TextShadowLayer getShadowLayerCity() {
		return new TextShadowLayer(1, 1, 1, 0x82000000);
	}
	
	public static TextShadowLayer getShadowLayerInfo() {
		return new TextShadowLayer(1, 1, 1, 0x82000000);
	}
	
	/**
	 * <br>功能简述:构造主题bean
	 */
	public static ThemeBean makeThemeBeanFormThemeResBean(Context context, ThemeResBean themeResBean, int style, int layout) {
		// Result stays null when the style matches no case or no usable resource is found.
		ThemeBean result = null;
		if (themeResBean == null) {
			return null;
		}
		// Style 1 builds a Current42ThemeBean, 2 a Current41ThemeBean, 3 a Days41ThemeBean, 4, 5 and
		// 6 (the clock widget types) a ClockThemeBean; any other style returns null.
		switch (style) {
			case 1:	
				// Falls back to the resource at style 0, layout 0 when this style and layout have
				// none; if that is also missing, null is returned.
				WidgetResBean currentWidgetRes = themeResBean.getWidgetResBean(style, layout);
				if (currentWidgetRes == null) {
					// 使用默认主题
					currentWidgetRes = themeResBean.getWidgetResBean(0, 0);
				}
				if (currentWidgetRes != null) {
					Current42ThemeBean currentThemeBean = currentWidgetRes.toCurrent42ThemeBean(context);
					currentThemeBean.setmSetting(makeDefaultSetting());
					// Layout 2 maps to style 2, and any other layout, such as 3, maps to style 1.
					if (layout == 2) {
						currentThemeBean.setmStyle(2);
					} else {
						currentThemeBean.setmStyle(1);
					}
					result = currentThemeBean;
				}
				break;
			case 2:
				WidgetResBean current41WidgetRes = themeResBean.getWidgetResBean(style, layout);
				if (current41WidgetRes == null) {
					// 使用默认主题
					current41WidgetRes = themeResBean.getWidgetResBean(0, 0);
				}
				if (current41WidgetRes != null) {
					Current41ThemeBean currentThemeBean = current41WidgetRes.toCurrent41ThemeBean(context);
					currentThemeBean.setmSetting(makeDefaultSetting());
					if (layout == 2) {
						currentThemeBean.setmStyle(2);
					} else {
						currentThemeBean.setmStyle(1);
					}
					result = currentThemeBean;
				}
				break;
			case 3:
				WidgetResBean days41WidgetRes = themeResBean.getWidgetResBean(style, layout);
				if (days41WidgetRes == null) {
					// 使用默认主题
					days41WidgetRes = themeResBean.getWidgetResBean(0, 0);
				}
				if (days41WidgetRes != null) {
					Days41ThemeBean days41ThemeBean = days41WidgetRes.toDays41ThemeBean(context);
					if (layout == 2) {
						days41ThemeBean.setmStyle(2);
					} else {
						days41ThemeBean.setmStyle(1);
					}
					result = days41ThemeBean;
				}
				break;
			case 4:
			case 5:
			case 6:
				// A clock needs only the background, time and other-text resources.
				WidgetResBean clockWidgetRes = themeResBean.getWidgetResBean(style, layout);
				// All three clock sub-resources must be present; if any is missing, no bean is
				// built and null is returned.
				if (clockWidgetRes.getmBackgroundBean() != null && clockWidgetRes.getmTimeBean() != null
						&& clockWidgetRes.getmOtherElementBean() != null) {
					ClockThemeBean clockThemeBean = new ClockThemeBean();
					clockThemeBean.setmWidgetType(style);
					clockThemeBean.setmStyle(layout == 2 ? 2 : 1);
					// Marked hanging with a fresh UUID, so ConfigManager.saveWidgetTheme writes
					// the config file but skips the database and reports false until the flag is
					// cleared.
					clockThemeBean.setmIsHanging(true);
					clockThemeBean.setmThemeId(ThemeUtil.getUUID());
					clockThemeBean.setmMgwVersionCode(BaseInfoCollector.getVersionCode(context));
					clockThemeBean.setmBackground(clockWidgetRes.getmBackgroundBean().toImageAtom());
					clockThemeBean.setmTime(clockWidgetRes.getmTimeBean().toTypefaceAtom());
					clockThemeBean.setmOtherText(clockWidgetRes.getmOtherElementBean().toTextAtom());
					clockThemeBean.setmSetting(makeDefaultSetting());
					result = clockThemeBean;
				}
				break;
			default:
				break;
		}
		
		return result;
	}
	
	/**
	 * <br>功能简述:构造默认42当前天气主题
	 */
	public static Current42ThemeBean makeDefaultCurrent42ThemeBean(Context context) {
		// Only the other-text style and the settings are filled in; no other theme fields are set
		// here.
		Current42ThemeBean mCurrentThemeBean = new Current42ThemeBean();
		mCurrentThemeBean.setmIsHanging(true);
		mCurrentThemeBean.setmThemeId(ThemeUtil.getUUID());
		mCurrentThemeBean.setmMgwVersionCode(BaseInfoCollector.getVersionCode(context));
		mCurrentThemeBean.setmOtherText(makeDefaultOtherText());
		mCurrentThemeBean.setmSetting(makeDefaultSetting());
		return mCurrentThemeBean;
	}
	
	/**
	 * <br>功能简述:构造默认41当前天气主题
	 */
	public static Current41ThemeBean makeDefaultCurrent41ThemeBean(Context context) {
		Current41ThemeBean mCurrentThemeBean = new Current41ThemeBean();
		mCurrentThemeBean.setmIsHanging(true);
		mCurrentThemeBean.setmThemeId(ThemeUtil.getUUID());
		mCurrentThemeBean.setmMgwVersionCode(BaseInfoCollector.getVersionCode(context));
		mCurrentThemeBean.setmOtherText(makeDefaultOtherText());
		mCurrentThemeBean.setmSetting(makeDefaultSetting());
		return mCurrentThemeBean;
	}
	
	public static TextAtom makeDefaultOtherText() {
		// Alpha 1.0 with colour 0xff000000 gives fully opaque black text with no shadow.
		TextAtom otherText = new TextAtom();
		otherText.setmAlpha(1.0f);
		otherText.setmType(1);
		otherText.setmColor(0xff000000);
		otherText.setmIsShadow(false);
		return otherText;
	}
	
	public static SettingBean makeDefaultSetting() {
		// Defaults to a 24-hour clock in local time with date format 1.
		SettingBean defSetting = new SettingBean();
		defSetting.setmIs24Hour(true);
		defSetting.setmIsLocalTime(true);
		defSetting.setmDateFormat(1);
		return defSetting;
	}
	
	
}
