/*
 * Keeps two widget previews, one per style, in step while the user edits a theme. Each edit or
 * setting command is copied onto the theme bean of both previews, and only the affected part of
 * each preview is redrawn. mThemeBean points at whichever style bean is current; save passes it to
 * ConfigManager, which reports back through onSaveThemeBeanDone. Commands are ignored until
 * notifyAllDataReady has run. It needs setmThemeBean and setCurrentStyle called first, because it
 * clones mThemeBean as the baseline that needSave compares against.
 */
package com.elrilia.magicwidget.diy;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.dialog.PointsProgressDialog;
import com.elrilia.magicwidget.diy.preview.Current42Preview;
import com.elrilia.magicwidget.diy.theme.ConfigManager;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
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
import java.util.Map;

public class Current42Editor implements IDiyEditor, ConfigManager.OnConfigManagerListener {
	
	private Current42Preview mStyle1Preview;
	private Current42Preview mStyle2Preview;
	private WidgetInfoBean mWidgetInfoBean;
	private ConfigManager mConfigManager;
	/**
	 * Not its own bean: setCurrentStyle points it at mThemeBeanStyle1 or mThemeBeanStyle2, so it
	 * is what save writes and what needSave compares.
	 */
	private Current42ThemeBean mThemeBean;
	private Current42ThemeBean mThemeBeanStyle1;
	private Current42ThemeBean mThemeBeanStyle2;
	/**
	 * Baseline snapshot taken in notifyAllDataReady or by applyNewTheme for a non-hanging theme;
	 * needSave diffs mThemeBean against it.
	 */
	private Current42ThemeBean mOldThemeBean;
	/**
	 * Gate for onEdit, onSetting, save and notifyCurrentCityChange; set only at the end of
	 * notifyAllDataReady.
	 */
	private boolean mIsAllDataReady = false;
	private AppWidgetCurrent42DiyActivity mAppWidgetCurrent42DiyActivity;
	private PointsProgressDialog mPointsProgressDialog;
	
	public Current42Editor(AppWidgetCurrent42DiyActivity appWidgetCurrent42DiyActivity, Current42Preview style1Preview, Current42Preview style2Preview, WidgetInfoBean widgetInfoBean) {
		mAppWidgetCurrent42DiyActivity = appWidgetCurrent42DiyActivity;
		mStyle1Preview = style1Preview;
		mStyle2Preview = style2Preview;
		mWidgetInfoBean = widgetInfoBean;
		// Registering this object as listener is what routes the save outcome back into
		// onSaveThemeBeanDone.
		mConfigManager = new ConfigManager(mAppWidgetCurrent42DiyActivity.getApplicationContext());
		mConfigManager.setOnConfigManagerListener(this);
	}
	
	/**
	 * Commands 1 to 5 replace the source or type of a part (background, temperature, weather
	 * icons, time, refresh); commands 8 to 21 copy a single attribute such as alpha, color or
	 * shadow. Each change goes to the bean returned by each preview's getThemeBean, then the
	 * matching update method redraws only that part.
	 */
	@Override
	public void onEdit(int command, ThemeAtom themeAtom) {
		
		if (themeAtom == null || mThemeBean == null || !mIsAllDataReady) {
			return;
		}
		
		// Both previews are flagged as edited even when the command number matches no case, such
		// as 6, 7 or 10 to 15, which change nothing.
		mStyle1Preview.setmIsEdit(true);
		mStyle2Preview.setmIsEdit(true);
		switch (command) {
			case 1: {
				
				// The caller must pass the atom subclass that matches the command; a mismatched
				// atom fails this cast with ClassCastException.
				ImageAtom backgroundAtom = (ImageAtom)themeAtom;
				ImageAtom currentBackgroundAtom = mStyle1Preview.getThemeBean().getmBackground();
				currentBackgroundAtom.setmOriginalResType(backgroundAtom.getmOriginalResType());
				currentBackgroundAtom.setmOriginalPath(backgroundAtom.getmOriginalPath());
				mStyle1Preview.updateBgBitmap();
				
				currentBackgroundAtom = mStyle2Preview.getThemeBean().getmBackground();
				currentBackgroundAtom.setmOriginalResType(backgroundAtom.getmOriginalResType());
				currentBackgroundAtom.setmOriginalPath(backgroundAtom.getmOriginalPath());
				mStyle2Preview.updateBgBitmap();
				
				break;
			}
			case 2: {

				TypefaceAtom temperatureAtom = (TypefaceAtom)themeAtom;
				
				TypefaceAtom currentTemperatureAtom = mStyle1Preview.getThemeBean().getmTemp();
				// The type is copied first so the check below reads the new type; only the image
				// atom or the text atom is then replaced, and the other one keeps its old value.
				currentTemperatureAtom.setmType(temperatureAtom.getmType());
				if (currentTemperatureAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					currentTemperatureAtom.setmImagesAtom(temperatureAtom.getmImagesAtom());
				} else {
					currentTemperatureAtom.setmTextAtom(temperatureAtom.getmTextAtom());
				}
				mStyle1Preview.updateTempBitmap();
				
				currentTemperatureAtom = mStyle2Preview.getThemeBean().getmTemp();
				currentTemperatureAtom.setmType(temperatureAtom.getmType());
				if (currentTemperatureAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					currentTemperatureAtom.setmImagesAtom(temperatureAtom.getmImagesAtom());
				} else {
					currentTemperatureAtom.setmTextAtom(temperatureAtom.getmTextAtom());
				}
				mStyle2Preview.updateTempBitmap();

				break;
			}
			case 3: {

				// Both the resource type and the list of icon images are copied, so the new icon
				// set and where it comes from change together.
				ImagesAtom weatherIconAtom = (ImagesAtom)themeAtom;
				
				ImagesAtom currentWeatherIconAtom = mStyle1Preview.getThemeBean().getmWeatherIcons();
				currentWeatherIconAtom.setmOriginalResType(weatherIconAtom.getmOriginalResType());
				currentWeatherIconAtom.setmImageAtoms(weatherIconAtom.getmImageAtoms());
				mStyle1Preview.updateWeatherIconBitmap();
				
				currentWeatherIconAtom = mStyle2Preview.getThemeBean().getmWeatherIcons();
				currentWeatherIconAtom.setmOriginalResType(weatherIconAtom.getmOriginalResType());
				currentWeatherIconAtom.setmImageAtoms(weatherIconAtom.getmImageAtoms());
				mStyle2Preview.updateWeatherIconBitmap();
				
				break;
			}
			case 4: {
				
				TypefaceAtom timeAtom = (TypefaceAtom)themeAtom;
				
				TypefaceAtom currentTimeAtom = mStyle1Preview.getThemeBean().getmTime();
				currentTimeAtom.setmType(timeAtom.getmType());
				if (currentTimeAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					currentTimeAtom.setmImagesAtom(timeAtom.getmImagesAtom());
				} else {
					currentTimeAtom.setmTextAtom(timeAtom.getmTextAtom());
				}
				mStyle1Preview.updateTimeBitmap();
				
				currentTimeAtom = mStyle2Preview.getThemeBean().getmTime();
				currentTimeAtom.setmType(timeAtom.getmType());
				if (currentTimeAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					currentTimeAtom.setmImagesAtom(timeAtom.getmImagesAtom());
				} else {
					currentTimeAtom.setmTextAtom(timeAtom.getmTextAtom());
				}
				mStyle2Preview.updateTimeBitmap();
				
				break;
			}
			case 5: {
				
				ImagesAtom refreshAtom = (ImagesAtom)themeAtom;
				
				ImagesAtom currentRefreshAtom = mStyle1Preview.getThemeBean().getmRefresh();
				currentRefreshAtom.setmOriginalResType(refreshAtom.getmOriginalResType());
				currentRefreshAtom.setmImageAtoms(refreshAtom.getmImageAtoms());
				mStyle1Preview.updateRefreshBitmap();
				
				
				currentRefreshAtom = mStyle2Preview.getThemeBean().getmRefresh();
				currentRefreshAtom.setmOriginalResType(refreshAtom.getmOriginalResType());
				currentRefreshAtom.setmImageAtoms(refreshAtom.getmImageAtoms());
				mStyle2Preview.updateRefreshBitmap();

				break;
			}
			// From here on only one attribute is copied, and the part's source and type stay as
			// they are.
			case 8: {
				
				ImageAtom backgroundAtom = (ImageAtom)themeAtom;
				
				mStyle1Preview.getThemeBean().getmBackground().setmAlpha(backgroundAtom.getmAlpha());
				mStyle1Preview.updateBgAlpha();
				
				mStyle2Preview.getThemeBean().getmBackground().setmAlpha(backgroundAtom.getmAlpha());
				mStyle2Preview.updateBgAlpha();
				
				break;
			}
			case 9: {

				TypefaceAtom temperatureAtom = (TypefaceAtom)themeAtom;
				
				mStyle1Preview.getThemeBean().getmTemp().setmAlpha(temperatureAtom.getmAlpha());
				mStyle1Preview.updateTempAlpha();
				
				mStyle2Preview.getThemeBean().getmTemp().setmAlpha(temperatureAtom.getmAlpha());
				mStyle2Preview.updateTempAlpha();
				
				break;
			}
			case 16: {
				
				ImagesAtom weatherIconAtom = (ImagesAtom)themeAtom;
				
				mStyle1Preview.getThemeBean().getmWeatherIcons().setmAlpha(weatherIconAtom.getmAlpha());
				mStyle1Preview.updateWeatherIconAlpha();
				
				mStyle2Preview.getThemeBean().getmWeatherIcons().setmAlpha(weatherIconAtom.getmAlpha());
				mStyle2Preview.updateWeatherIconAlpha();
				
				break;
			}
			case 17: {
				
				TypefaceAtom timeAtom = (TypefaceAtom)themeAtom;
				
				mStyle1Preview.getThemeBean().getmTime().setmAlpha(timeAtom.getmAlpha());
				mStyle1Preview.updateTimeAlpha();
				
				mStyle2Preview.getThemeBean().getmTime().setmAlpha(timeAtom.getmAlpha());
				mStyle2Preview.updateTimeAlpha();
				
				break;
			}
			case 18: {
				
				ImagesAtom refreshAtom = (ImagesAtom)themeAtom;
				
				mStyle1Preview.getThemeBean().getmRefresh().setmAlpha(refreshAtom.getmAlpha());
				mStyle1Preview.updateRefreshAlpha();
				
				mStyle2Preview.getThemeBean().getmRefresh().setmAlpha(refreshAtom.getmAlpha());
				mStyle2Preview.updateRefreshAlpha();

				break;
			}
			case 19: {

				// Commands 19 to 21 all act on the shared other-text atom: 19 sets alpha, 20 sets
				// color and 21 sets the shadow flag.
				TextAtom otherAtom = (TextAtom)themeAtom;
				
				mStyle1Preview.getThemeBean().getmOtherText().setmAlpha(otherAtom.getmAlpha());
				mStyle1Preview.updateOtherTextAlpha();
				
				mStyle2Preview.getThemeBean().getmOtherText().setmAlpha(otherAtom.getmAlpha());
				mStyle2Preview.updateOtherTextAlpha();
				
				break;
			}
			case 20: {
				
				TextAtom otherAtom = (TextAtom)themeAtom;
				
				mStyle1Preview.getThemeBean().getmOtherText().setmColor(otherAtom.getmColor());
				mStyle1Preview.updateOtherTextColor();
				
				mStyle2Preview.getThemeBean().getmOtherText().setmColor(otherAtom.getmColor());
				mStyle2Preview.updateOtherTextColor();
				
				break;
			}
			case 21: {
				
				TextAtom otherAtom = (TextAtom)themeAtom;
				
				mStyle1Preview.getThemeBean().getmOtherText().setmIsShadow(otherAtom.ismIsShadow());
				mStyle1Preview.updateOtherTextShadow();
				
				mStyle2Preview.getThemeBean().getmOtherText().setmIsShadow(otherAtom.ismIsShadow());
				mStyle2Preview.updateOtherTextShadow();
				
				break;
			}
		}
		
	}

	/**
	 * Does nothing, and shows no dialog, until data is ready and a widget is set.
	 */
	@Override
	public void save() {
		
		if (mThemeBean == null || mWidgetInfoBean == null || !mIsAllDataReady) {
			return;
		}
		
		// The progress dialog is created on the first save and then reused; onSaveThemeBeanDone
		// dismisses it.
		if(mPointsProgressDialog == null) {
			mPointsProgressDialog = new PointsProgressDialog(mAppWidgetCurrent42DiyActivity);
		}
		mPointsProgressDialog.showDialog();
		mConfigManager.startSaveThemeBean(mThemeBean, mWidgetInfoBean);
	}
	
	/**
	 * Settings commands: 1 changes the date format, so the other text is redrawn; 2 switches 12 or
	 * 24 hour time; 3 switches local time. Any other number only flags the previews as edited.
	 */
	@Override
	public void onSetting(int command, SettingBean settingBean) {
		
		if (settingBean == null || mThemeBean == null || !mIsAllDataReady) {
			return;
		}
		
		mStyle1Preview.setmIsEdit(true);
		mStyle2Preview.setmIsEdit(true);
		switch (command) {
			case 1: {
				
				SettingBean currentSettingBean = mStyle1Preview.getThemeBean().getmSetting();
				currentSettingBean.setmDateFormat(settingBean.getmDateFormat());
				mStyle1Preview.updateOtherText();
				
				currentSettingBean = mStyle2Preview.getThemeBean().getmSetting();
				currentSettingBean.setmDateFormat(settingBean.getmDateFormat());
				mStyle2Preview.updateOtherText();
				
				break;
			}
			case 2: {
				
				SettingBean currentSettingBean = mStyle1Preview.getThemeBean().getmSetting();
				currentSettingBean.setmIs24Hour(settingBean.ismIs24Hour());
				mStyle1Preview.updateTimeBitmap();
				
				currentSettingBean = mStyle2Preview.getThemeBean().getmSetting();
				currentSettingBean.setmIs24Hour(settingBean.ismIs24Hour());
				mStyle2Preview.updateTimeBitmap();
				
				break;
			}
			case 3: {
				
				SettingBean currentSettingBean = mStyle1Preview.getThemeBean().getmSetting();
				currentSettingBean.setmIsLocalTime(settingBean.ismIsLocalTime());
				// The time value is recomputed before the time bitmap is redrawn, so the bitmap
				// shows the newly chosen clock.
				mStyle1Preview.updateTime();
				mStyle1Preview.updateTimeBitmap();
				
				currentSettingBean = mStyle2Preview.getThemeBean().getmSetting();
				currentSettingBean.setmIsLocalTime(settingBean.ismIsLocalTime());
				mStyle2Preview.updateTime();
				mStyle2Preview.updateTimeBitmap();
				
				break;
			}
		}
		
	}
	
	public Current42ThemeBean getmThemeBean() {
		return mThemeBean;
	}
	
	public WidgetInfoBean getmWidgetInfoBean() {
		return mWidgetInfoBean;
	}
	
	public void setmWidgetInfoBean(WidgetInfoBean widgetInfoBean) {
		mWidgetInfoBean = widgetInfoBean;
	}
	
	/**
	 * Only 1 selects style 1; any other value, such as 0 or 3, selects style 2. The field is set
	 * by reference, so edits made to that style bean are seen through mThemeBean.
	 */
	public void setCurrentStyle(int style) {
		if (style == 1) {
			mThemeBean = mThemeBeanStyle1;
		} else {
			mThemeBean = mThemeBeanStyle2;
		}
	}
	
	/**
	 * Leaves mThemeBean unchanged; callers follow with setCurrentStyle, as setNewTheme does.
	 */
	public void setmThemeBean(Current42ThemeBean themeBeanStyle1, Current42ThemeBean themeBeanStyle2, boolean isEdit) {
		mThemeBeanStyle1 = themeBeanStyle1;
		mThemeBeanStyle2 = themeBeanStyle2;
		mStyle1Preview.setThemeBean(mThemeBeanStyle1);
		mStyle1Preview.setmIsEdit(isEdit);
		mStyle2Preview.setThemeBean(mThemeBeanStyle2);
		mStyle2Preview.setmIsEdit(isEdit);
	}
	
	/**
	 * mThemeBean must already be set. The snapshot is taken before the previews are filled, so
	 * needSave starts out false.
	 */
	public void notifyAllDataReady() {
		
		mOldThemeBean = (Current42ThemeBean) mThemeBean.clone();
		
		WeatherManger weatherManger = WeatherManger.getSingleton();
		SettingManager settingManager = SettingManager.getSingleton();
		
		WeatherBean weatherBean = weatherManger.getWeatherBean(mWidgetInfoBean.getmCurrentCityId());
		// If the widget's city has no weather data, the first bean of the sorted list is used
		// instead; with an empty list both previews receive null.
		if (weatherBean == null) {
			ArrayList<WeatherBean> weatherBeans = weatherManger.getSortedWeatherBeans();
			if (weatherBeans.size() > 0) {
				weatherBean = weatherBeans.get(0);
			}
		}
		
		mStyle1Preview.setmWeatherBean(weatherBean);
		mStyle1Preview.setmSettingBean(settingManager.getSettingBean());
		mStyle1Preview.setmCityCount(weatherManger.getWeaherBeanCount());
		mStyle1Preview.updateAll();
		
		mStyle2Preview.setmWeatherBean(weatherBean);
		mStyle2Preview.setmSettingBean(settingManager.getSettingBean());
		mStyle2Preview.setmCityCount(weatherManger.getWeaherBeanCount());
		mStyle2Preview.updateAll();
		
		// Set last, so commands that arrive while the previews are still being filled are dropped.
		mIsAllDataReady = true;
	}

	/**
	 * The city count is refreshed even for an unknown city. The widget's city id is switched only
	 * when weather data exists for it, so an unknown id leaves the city unchanged.
	 */
	public void notifyCurrentCityChange(String cityId) {
		
		if (!mIsAllDataReady) {
			return;
		}
		
		WeatherManger weatherManger = WeatherManger.getSingleton();
		mStyle1Preview.setmCityCount(weatherManger.getWeaherBeanCount());
		mStyle2Preview.setmCityCount(weatherManger.getWeaherBeanCount());
		WeatherBean weatherBean = weatherManger.getWeatherBean(cityId);
		if (weatherBean != null) {
			mWidgetInfoBean.setmCurrentCityId(cityId);
			mStyle1Preview.setmWeatherBean(weatherBean);
			mStyle1Preview.updateAll();
			
			mStyle2Preview.setmWeatherBean(weatherBean);
			mStyle2Preview.updateAll();
		}
	}

	@Override
	public void onSaveThemeBeanDone(
			HashMap<WidgetInfoBean, ThemeBean> savedThemeBeanMaps,
			HashMap<WidgetInfoBean, Boolean> resultMaps) {
		
		// The dialog is dismissed only while the activity is alive and the dialog is showing, so
		// the dialog is not touched after the activity is gone.
		if (!mAppWidgetCurrent42DiyActivity.isDestory() && mPointsProgressDialog.isShowing()) {
			mPointsProgressDialog.dismiss();
		}
		
		boolean result = false;

		// only the result of the first saved widget is reported
		for(Map.Entry<WidgetInfoBean, ThemeBean> entry : savedThemeBeanMaps.entrySet()) {
			result = resultMaps.get(entry.getKey());
			break;
		}
		
		mAppWidgetCurrent42DiyActivity.onSaveDone(result);
	}

	/**
	 * Returns false before notifyAllDataReady, because no baseline exists yet.
	 */
	public boolean needSave() {
		
		boolean needSave = false;
		if (mOldThemeBean != null && mThemeBean != null) {
			needSave = DiyUtils.themeHasBeEdited(mOldThemeBean, mThemeBean);
		}
		
		return needSave;
	}

	/**
	 * A hanging theme keeps the earlier baseline, so needSave still reports the change; a
	 * non-hanging theme becomes the new baseline. Each style gets its own clone, so edits to one
	 * style do not reach the other or the snapshot.
	 */
	public void applyNewTheme(Current42ThemeBean newThemeBean) {
		
		if (!newThemeBean.ismIsHanging()) {
			mOldThemeBean = (Current42ThemeBean) newThemeBean.clone();
		}
		
		mThemeBeanStyle1 = (Current42ThemeBean) newThemeBean.clone();
		mThemeBeanStyle1.setmStyle(1);
		mThemeBeanStyle2 = (Current42ThemeBean) newThemeBean.clone();
		mThemeBeanStyle2.setmStyle(2);
		// The style is read from the old mThemeBean before it is replaced, so the current style
		// survives the switch. For example, if style 2 was showing, mThemeBean becomes the new
		// style-2 clone.
		int style = mThemeBean.getmStyle();
		setCurrentStyle(style);
		
		mStyle1Preview.setThemeBean(mThemeBeanStyle1);
		// A preview is flagged as edited only for a hanging theme, which still has to be saved.
		mStyle1Preview.setmIsEdit(mThemeBeanStyle1.ismIsHanging());
		mStyle2Preview.setThemeBean(mThemeBeanStyle2);
		mStyle2Preview.setmIsEdit(mThemeBeanStyle2.ismIsHanging());
		
		mStyle1Preview.updateAll();
		mStyle2Preview.updateAll();
		
	}

	/**
	 * The previews are always flagged as edited, and the baseline is left unchanged. mThemeBean
	 * still holds the previous bean when its style is read, so the previously selected style stays
	 * current.
	 */
	public void setNewTheme(Current42ThemeBean themeBeanStyle1, Current42ThemeBean themeBeanStyle2) {
		setmThemeBean(themeBeanStyle1, themeBeanStyle2, true);
		int style = mThemeBean.getmStyle();
		setCurrentStyle(style);
		
		mStyle1Preview.updateAll();
		mStyle2Preview.updateAll();
	}
	
}
