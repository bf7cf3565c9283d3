/*
 * Drives a two-style theme editor for the 4x1 day widget. Each style has its own theme bean bound
 * to its own preview, and mThemeBean points at whichever style setCurrentStyle picked. onEdit
 * writes every change into both previews' beans, so switching style keeps the edits. save hands
 * mThemeBean to ConfigManager, which reports back through onSaveThemeBeanDone. Callers set the
 * beans, pick a style, then call notifyAllDataReady; until that runs, onEdit, save and city
 * changes do nothing, and needSave stays false.
 */
package com.elrilia.magicwidget.diy;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.dialog.PointsProgressDialog;
import com.elrilia.magicwidget.diy.preview.Days41Preview;
import com.elrilia.magicwidget.diy.theme.ConfigManager;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.SettingBean;
import com.elrilia.magicwidget.diy.theme.model.TextAtom;
import com.elrilia.magicwidget.diy.theme.model.ThemeAtom;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.diy.util.IDiyEditor;
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Days41Editor implements IDiyEditor,
		ConfigManager.OnConfigManagerListener {
	private AppWidgetDays41DiyActivity mDiyActivity;
	private Days41Preview mStyle1Preview;
	private Days41Preview mStyle2Preview;
	private WidgetInfoBean mWidgetInfoBean;
	private Days41ThemeBean mThemeBeanStyle1;
	private Days41ThemeBean mThemeBeanStyle2;
	/**
	 * Points at mThemeBeanStyle1 or mThemeBeanStyle2 rather than holding its own copy; it is what
	 * gets saved and compared by needSave.
	 */
	private Days41ThemeBean mThemeBean;
	/**
	 * Clone taken as the baseline for needSave: in notifyAllDataReady, and in applyNewTheme when
	 * the new theme is not hanging.
	 */
	private Days41ThemeBean mOldThemeBean;
	private ConfigManager mConfigManager;
	private PointsProgressDialog mPointsProgressDialog;
	/**
	 * Set only at the end of notifyAllDataReady, after both previews have their weather, settings
	 * and city count.
	 */
	private boolean mIsAllDataReady = false;

	public Days41Editor(AppWidgetDays41DiyActivity activity,
			Days41Preview style1Preview, Days41Preview style2Preview,
			WidgetInfoBean widgetInfoBean) {
		mDiyActivity = activity;
		mStyle1Preview = style1Preview;
		mStyle2Preview = style2Preview;
		mWidgetInfoBean = widgetInfoBean;
		mConfigManager = new ConfigManager(mDiyActivity.getApplicationContext());
		// Registering here is what routes save completion back to onSaveThemeBeanDone.
		mConfigManager.setOnConfigManagerListener(this);
	}

	@Override
	public void onEdit(int command, ThemeAtom attr) {
		if (attr == null || mThemeBean == null || !mIsAllDataReady) {
			return;
		}
		// Any edit, including an unmatched command, marks both previews as edited.
		mStyle1Preview.setmIsEdit(true);
		mStyle2Preview.setmIsEdit(true);
		// Each case casts attr to one atom type, so the caller must pass the subtype that matches
		// the command or the cast throws.
		switch (command) {
		case 1: { // 背景图片
			ImageAtom bgAtom = (ImageAtom) attr;
			// The change goes into the bean the preview itself holds, and then the matching part
			// of the preview is redrawn.
			ImageAtom bg = mStyle1Preview.getThemeBean().getmBackground();
			bg.setmOriginalResType(bgAtom.getmOriginalResType());
			bg.setmOriginalPath(bgAtom.getmOriginalPath());
			mStyle1Preview.updateBgBitmap();

			bg = mStyle2Preview.getThemeBean().getmBackground();
			bg.setmOriginalResType(bgAtom.getmOriginalResType());
			bg.setmOriginalPath(bgAtom.getmOriginalPath());
			mStyle2Preview.updateBgBitmap();
		}
			break;
		case 2: { // 温度字体
			TypefaceAtom tempAtom = (TypefaceAtom) attr;
			TypefaceAtom temp = mStyle1Preview.getThemeBean().getmTemp();
			temp.setmType(tempAtom.getmType());
			// Only the source for the current type is copied; for an image type the text atom
			// keeps its old value, and the reverse for text.
			if (temp.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
				temp.setmImagesAtom(tempAtom.getmImagesAtom());
			} else {
				temp.setmTextAtom(tempAtom.getmTextAtom());
			}
			mStyle1Preview.updateTempBitmap();

			temp = mStyle2Preview.getThemeBean().getmTemp();
			temp.setmType(tempAtom.getmType());
			if (temp.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
				temp.setmImagesAtom(tempAtom.getmImagesAtom());
			} else {
				temp.setmTextAtom(tempAtom.getmTextAtom());
			}
			mStyle2Preview.updateTempBitmap();
		}
			break;
		case 3: { // 天气图标
			ImagesAtom iconAtom = (ImagesAtom) attr;
			ImagesAtom weatherIcons = mStyle1Preview.getThemeBean()
					.getmWeatherIcons();
			weatherIcons.setmOriginalResType(iconAtom.getmOriginalResType());
			weatherIcons.setmImageAtoms(iconAtom.getmImageAtoms());
			mStyle1Preview.updateWeatherIconBitmap();

			weatherIcons = mStyle2Preview.getThemeBean()
					.getmWeatherIcons();
			weatherIcons.setmOriginalResType(iconAtom.getmOriginalResType());
			weatherIcons.setmImageAtoms(iconAtom.getmImageAtoms());
			mStyle2Preview.updateWeatherIconBitmap();
		}
			break;
		case 5: { // 刷新按钮
			ImagesAtom refreshAtom = (ImagesAtom) attr;
			ImagesAtom refresh = mStyle1Preview.getThemeBean().getmRefresh();
			refresh.setmOriginalResType(refreshAtom.getmOriginalResType());
			refresh.setmImageAtoms(refreshAtom.getmImageAtoms());
			mStyle1Preview.updateRefreshBitmap();

			refresh = mStyle2Preview.getThemeBean().getmRefresh();
			refresh.setmOriginalResType(refreshAtom.getmOriginalResType());
			refresh.setmImageAtoms(refreshAtom.getmImageAtoms());
			mStyle2Preview.updateRefreshBitmap();
		}
			break;
		case 8: { // 背景透明度
			ImageAtom bgAtom = (ImageAtom) attr;
			mStyle1Preview.getThemeBean().getmBackground()
					.setmAlpha(bgAtom.getmAlpha());
			mStyle1Preview.updateBgAlpha();

			mStyle2Preview.getThemeBean().getmBackground()
					.setmAlpha(bgAtom.getmAlpha());
			mStyle2Preview.updateBgAlpha();
		}
			break;
		case 9: { // 温度透明度
			TypefaceAtom tempAtom = (TypefaceAtom) attr;
			mStyle1Preview.getThemeBean().getmTemp()
					.setmAlpha(tempAtom.getmAlpha());
			mStyle1Preview.updateTempAlpha();

			mStyle2Preview.getThemeBean().getmTemp()
					.setmAlpha(tempAtom.getmAlpha());
			mStyle2Preview.updateTempAlpha();
		}
			break;
		case 16: { // 天气图标透明度
			ImagesAtom iconAtom = (ImagesAtom) attr;
			mStyle1Preview.getThemeBean().getmWeatherIcons()
					.setmAlpha(iconAtom.getmAlpha());
			mStyle1Preview.updateWeatherIconAlpha();

			mStyle2Preview.getThemeBean().getmWeatherIcons()
					.setmAlpha(iconAtom.getmAlpha());
			mStyle2Preview.updateWeatherIconAlpha();
		}
			break;
		case 18: { // 刷新按钮透明度
			ImagesAtom refreshAtom = (ImagesAtom) attr;
			mStyle1Preview.getThemeBean().getmRefresh()
					.setmAlpha(refreshAtom.getmAlpha());
			mStyle1Preview.updateRefreshAlpha();

			mStyle2Preview.getThemeBean().getmRefresh()
					.setmAlpha(refreshAtom.getmAlpha());
			mStyle2Preview.updateRefreshAlpha();
		}
			break;
		case 19: { // 其他文字透明度
			TextAtom textAtom = (TextAtom) attr;
			mStyle1Preview.getThemeBean().getmOtherText()
					.setmAlpha(textAtom.getmAlpha());
			mStyle1Preview.updateOtherTextAlpha();

			mStyle2Preview.getThemeBean().getmOtherText()
					.setmAlpha(textAtom.getmAlpha());
			mStyle2Preview.updateOtherTextAlpha();
		}
			break;
		case 20: { // 其他文字颜色
			TextAtom textAtom = (TextAtom) attr;
			mStyle1Preview.getThemeBean().getmOtherText()
					.setmColor(textAtom.getmColor());
			mStyle1Preview.updateOtherTextColor();

			mStyle2Preview.getThemeBean().getmOtherText()
					.setmColor(textAtom.getmColor());
			mStyle2Preview.updateOtherTextColor();
		}
			break;
		case 21: { // 其他文字阴影
			TextAtom textAtom = (TextAtom) attr;
			mStyle1Preview.getThemeBean().getmOtherText()
					.setmIsShadow(textAtom.ismIsShadow());
			mStyle1Preview.updateOtherTextShadow();

			mStyle2Preview.getThemeBean().getmOtherText()
					.setmIsShadow(textAtom.ismIsShadow());
			mStyle2Preview.updateOtherTextShadow();
		}
			break;
		}
	}

	@Override
	public void save() {
		if (mThemeBean == null || mWidgetInfoBean == null || !mIsAllDataReady) {
			return;
		}
		// Created on the first save and reused for later saves.
		if (mPointsProgressDialog == null) {
			mPointsProgressDialog = new PointsProgressDialog(mDiyActivity);
		}
		mPointsProgressDialog.showDialog();
		// The dialog stays up until onSaveThemeBeanDone dismisses it.
		mConfigManager.startSaveThemeBean(mThemeBean, mWidgetInfoBean);
	}

	@Override
	public void onSetting(int setting, SettingBean data) {
		if (data == null || mThemeBean == null || mIsAllDataReady) {
			return;
		}
	}

	@Override
	public void onSaveThemeBeanDone(HashMap<WidgetInfoBean, ThemeBean> datas,
			HashMap<WidgetInfoBean, Boolean> results) {
		// Dismissing is skipped once the activity reports it is destroyed.
		if (!mDiyActivity.isDestory() && mPointsProgressDialog.isShowing()) {
			mPointsProgressDialog.dismiss();
		}
		boolean success = false;
		Iterator<Map.Entry<WidgetInfoBean, ThemeBean>> iterator = datas
				.entrySet().iterator();
		Map.Entry<WidgetInfoBean, ThemeBean> entry;
		// Only the first entry's result is read; with an empty map, success stays false.
		if (iterator.hasNext()) {
			entry = iterator.next();
			success = results.get(entry.getKey());
		}
		mDiyActivity.onSaveDone(success);
	}
	
	/**
	 * 设置当前风格
	 * @param style 风格，1为风格1，其他为风格2
	 */
	public void setCurrentStyle(int style) {
		// For example, style 2, 0 or any other value except 1 selects the style-2 bean.
		if (style == 1) {
			mThemeBean = mThemeBeanStyle1;
		} else {
			mThemeBean = mThemeBeanStyle2;
		}
	}

	public Days41ThemeBean getmThemeBean() {
		return mThemeBean;
	}

	/**
	 * 设置主题实体
	 * 
	 * @param themeBeanStyle1
	 *            风格1主题实体
	 * @param themeBeanStyle2
	 *            风格2主题实体
	 * @param isNew
	 *            true新表示主题，false为旧主题
	 */
	public void setmThemeBean(Days41ThemeBean themeBeanStyle1,
			Days41ThemeBean themeBeanStyle2, boolean isNew) {
		// mThemeBean is left unchanged here, so callers follow with setCurrentStyle; isNew becomes
		// both previews' edit flag.
		mThemeBeanStyle1 = themeBeanStyle1;
		mThemeBeanStyle2 = themeBeanStyle2;
		mStyle1Preview.setThemeBean(mThemeBeanStyle1);
		mStyle1Preview.setmIsEdit(isNew);
		mStyle2Preview.setThemeBean(mThemeBeanStyle2);
		mStyle2Preview.setmIsEdit(isNew);
	}

	public WidgetInfoBean getmWidgetInfoBean() {
		return mWidgetInfoBean;
	}

	public void setmWidgetInfoBean(WidgetInfoBean mWidgetInfoBean) {
		this.mWidgetInfoBean = mWidgetInfoBean;
	}

	/**
	 * 所有数据已经准备好
	 */
	public void notifyAllDataReady() {
		// Requires mThemeBean, so a style must already be chosen; the clone is the unedited
		// baseline.
		mOldThemeBean = (Days41ThemeBean) mThemeBean.clone();
		SettingManager settingM = SettingManager.getSingleton();
		WeatherManger weatherM = WeatherManger.getSingleton();
		WeatherBean weatherBean = weatherM.getWeatherBean(mWidgetInfoBean
				.getmCurrentCityId());
		// If the widget's city has no weather, the first sorted bean is used; with no beans at
		// all, both previews get null.
		if (weatherBean == null) {
			ArrayList<WeatherBean> sortedWeatherBeans = weatherM
					.getSortedWeatherBeans();
			if (sortedWeatherBeans.size() > 0) {
				weatherBean = sortedWeatherBeans.get(0);
			}
		}

		mStyle1Preview.setmWeatherBean(weatherBean);
		mStyle1Preview.setmSettingBean(settingM.getSettingBean());
		mStyle1Preview.setmCityCount(weatherM.getWeaherBeanCount());
		mStyle1Preview.updateAll();

		mStyle2Preview.setmWeatherBean(weatherBean);
		mStyle2Preview.setmSettingBean(settingM.getSettingBean());
		mStyle2Preview.setmCityCount(weatherM.getWeaherBeanCount());
		mStyle2Preview.updateAll();
		mIsAllDataReady = true;
	}

	/**
	 * 当前城市发生变化
	 * 
	 * @param cityId
	 *            改变后的城市id
	 */
	public void notifyCurrentCityChange(String cityId) {
		if (mIsAllDataReady) {
			WeatherManger weatherM = WeatherManger.getSingleton();
			// The city count is refreshed even when the new city has no weather bean.
			mStyle1Preview.setmCityCount(weatherM.getWeaherBeanCount());
			mStyle2Preview.setmCityCount(weatherM.getWeaherBeanCount());
			WeatherBean weatherBean = weatherM.getWeatherBean(cityId);
			// The widget's city id and the previews change only when weather exists for cityId.
			if (weatherBean != null) {
				mWidgetInfoBean.setmCurrentCityId(cityId);
				mStyle1Preview.setmWeatherBean(weatherBean);
				mStyle1Preview.updateAll();

				mStyle2Preview.setmWeatherBean(weatherBean);
				mStyle2Preview.updateAll();
			}
		}
	}

	/**
	 * 是否需要保存
	 * 
	 * @return true：需要，false：不需要
	 */
	public boolean needSave() {
		boolean need = false;
		// Before notifyAllDataReady there is no baseline, so this reports no need to save.
		if (mOldThemeBean != null && mThemeBean != null) {
			need = DiyUtils.themeHasBeEdited(mOldThemeBean, mThemeBean);
		}
		return need;
	}

	/**
	 * 将新主题作用在编辑器中显示
	 * 
	 * @param newTheme
	 *            主题
	 */
	public void applyNewTheme(Days41ThemeBean newTheme) {
		// A hanging theme keeps the earlier baseline, so needSave still compares against the theme
		// in use before it.
		if (!newTheme.ismIsHanging()) {
			mOldThemeBean = (Days41ThemeBean) newTheme.clone();
		}
		
		// Each style gets its own clone, so edits to one style leave the other and newTheme
		// untouched.
		mThemeBeanStyle1 = (Days41ThemeBean) newTheme.clone();
		mThemeBeanStyle1.setmStyle(1);
		mThemeBeanStyle2 = (Days41ThemeBean) newTheme.clone();
		mThemeBeanStyle2.setmStyle(2);
		// Read before setCurrentStyle swaps mThemeBean, so the user's current style is kept: if
		// style 2 was shown, mThemeBean becomes the new style-2 clone.
		int style = mThemeBean.getmStyle();
		setCurrentStyle(style);
		mStyle1Preview.setThemeBean(mThemeBeanStyle1);
		mStyle1Preview.setmIsEdit(mThemeBeanStyle1.ismIsHanging());

		mStyle2Preview.setThemeBean(mThemeBeanStyle2);
		mStyle2Preview.setmIsEdit(mThemeBeanStyle2.ismIsHanging());

		mStyle1Preview.updateAll();
		mStyle2Preview.updateAll();
	}

	public void setNewTheme(Days41ThemeBean themeBeanStyle1,
			Days41ThemeBean themeBeanStyle2) {
		setmThemeBean(themeBeanStyle1, themeBeanStyle2, true);
		// mThemeBean still refers to the previously selected bean here, so the earlier style
		// choice carries over to the new pair.
		int style = mThemeBean.getmStyle();
		setCurrentStyle(style);

		mStyle1Preview.updateAll();
		mStyle2Preview.updateAll();
	}

}
