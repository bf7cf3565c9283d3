/*
 * Keeps two copies of a current-weather widget theme, one per style. Each recognised edit or
 * setting from the DIY screen is applied to both copies, and the matching previews are redrawn.
 * mThemeBean points at whichever copy setCurrentStyle picks, and mOldThemeBean is a clone kept to
 * tell whether anything has changed. The expected order is setmThemeBean, then setCurrentStyle,
 * then notifyAllDataReady; the last loads weather and settings into the previews and opens the
 * gate that onEdit, onSetting and save all check. save shows a progress dialog and hands the
 * current theme to ConfigManager, whose callback onSaveThemeBeanDone closes the dialog and reports
 * the result to the activity.
 */
package com.elrilia.magicwidget.diy;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.dialog.PointsProgressDialog;
import com.elrilia.magicwidget.diy.preview.Current41Style1Preview;
import com.elrilia.magicwidget.diy.preview.Current41Style2Preview;
import com.elrilia.magicwidget.diy.theme.ConfigManager;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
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

/**
 * 实时天气41桌面DIY主题编辑类
 * 
 *
 */
public class Current41Editor implements IDiyEditor, ConfigManager.OnConfigManagerListener {

	/**
	 * The owning activity supplies the application context, hosts the progress dialog and receives
	 * the save result.
	 */
	private AppWidgetCurrent41DiyActivity mAppWidgetCurrent41DiyActivity;

	/**经典样式主题*/
	private Current41ThemeBean mThemeBeanStyle1;
	/**进化样式主题*/
	private Current41ThemeBean mThemeBeanStyle2;

	/**原始主题*/
	private Current41ThemeBean mOldThemeBean;
	/**当前主题*/
	private Current41ThemeBean mThemeBean;
	
	/**经典样式预览*/
	private Current41Style1Preview mStyle1Preview;
	/**进化样式预览*/
	private Current41Style2Preview mStyle2Preview;
	
	/**当前编辑的widgetInfoBean*/
	private WidgetInfoBean mWidgetInfoBean;

	/**主题配置管理器*/
    private ConfigManager mConfigManager;
    
    /**
     * Created on the first save and reused after that. onSaveThemeBeanDone reads it, so that
     * callback relies on save having run first.
     */
    private PointsProgressDialog mPointsProgressDialog;
    
    /**weahter和setting信息是否已经准备好了*/
    private boolean mIsAllDataReady = false;

	/**
	 * The constructor registers this editor with the new ConfigManager so the save result comes
	 * back to onSaveThemeBeanDone. No theme beans are set here, so setmThemeBean must follow.
	 */
	public Current41Editor(AppWidgetCurrent41DiyActivity appWidgetCurrent41DiyActivity,
			Current41Style1Preview style1, Current41Style2Preview style2, WidgetInfoBean widgetInfoBean) {
		this.mAppWidgetCurrent41DiyActivity = appWidgetCurrent41DiyActivity;
		this.mStyle1Preview = style1;
		this.mStyle2Preview = style2;

		this.mWidgetInfoBean = widgetInfoBean;

		// 配置管理
		mConfigManager = new ConfigManager(
				mAppWidgetCurrent41DiyActivity.getApplicationContext());
		mConfigManager.setOnConfigManagerListener(this);
	}

	/**
	 * 编辑界面相应属性变化
	 * @param command 哪个atom值发生了变化
	 * @param attr 具体的atom值
	 */
	@Override
	public void onEdit(int command, ThemeAtom attr) {
		// 主题数据非空
		if (attr != null && mThemeBean != null && mIsAllDataReady) {
			// Edits are ignored until notifyAllDataReady has run and a current style has been
			// chosen. Any accepted edit marks both previews as edited, even when no case handles
			// the command number.
			mStyle1Preview.setmIsEdit(true);
			mStyle2Preview.setmIsEdit(true);
			// Each case casts attr to the atom type its command carries and copies the changed
			// fields into both style beans, so switching style keeps the edit. It then refreshes
			// only the affected part of the previews.
			switch (command) {
			case 1:
				// 背景图
				ImageAtom bgAtom = (ImageAtom) attr;
				// Only the resource type and path are copied here; the background's alpha is
				// handled by command 8.
				ImageAtom bg = mThemeBeanStyle1.getmBackground();
				bg.setmOriginalResType(bgAtom.getmOriginalResType());
				bg.setmOriginalPath(bgAtom.getmOriginalPath());
				bg = mThemeBeanStyle2.getmBackground();
				bg.setmOriginalResType(bgAtom.getmOriginalResType());
				bg.setmOriginalPath(bgAtom.getmOriginalPath());
				mStyle1Preview.updateBgBitmap();
				mStyle2Preview.updateBgBitmap();
				break;
			case 2:
				// 温度字体，类型0为图片数字
				TypefaceAtom tempAtom = (TypefaceAtom) attr;
				TypefaceAtom temp = mThemeBeanStyle1.getmTemp();
				temp.setmType(tempAtom.getmType());
				// TYPE_IMAGE takes the digit images, and any other type takes the text atom. The
				// atom that is not used is left as it was.
				if(temp.getmType() == ThemeResConfiguration.TYPE_IMAGE){
					temp.setmImagesAtom(tempAtom.getmImagesAtom());
				}else{
					temp.setmTextAtom(tempAtom.getmTextAtom());
				}
				
				temp = mThemeBeanStyle2.getmTemp();
				temp.setmType(tempAtom.getmType());
				if(temp.getmType() == ThemeResConfiguration.TYPE_IMAGE){
					temp.setmImagesAtom(tempAtom.getmImagesAtom());
				}else{
					temp.setmTextAtom(tempAtom.getmTextAtom());
				}
				mStyle1Preview.updateTempBitmap();
				mStyle2Preview.updateTempBitmap();
				break;
			case 3:
				// 天气图标
				ImagesAtom iconAtom = (ImagesAtom) attr;
				ImagesAtom weatherIcons = mThemeBeanStyle1.getmWeatherIcons();
				weatherIcons.setmOriginalResType(iconAtom.getmOriginalResType());
				// The resource type and the list of per-weather images are copied together so they
				// stay matched.
				weatherIcons.setmImageAtoms(iconAtom.getmImageAtoms());
				weatherIcons = mThemeBeanStyle2.getmWeatherIcons();
				weatherIcons.setmOriginalResType(iconAtom.getmOriginalResType());
				weatherIcons.setmImageAtoms(iconAtom.getmImageAtoms());
				mStyle1Preview.updateWeatherIconBitmap();
				mStyle2Preview.updateWeatherIconBitmap();
				break;
			case 4:
				// 时间字体，类型0为图片数字
				TypefaceAtom timeAtom = (TypefaceAtom) attr;
				TypefaceAtom time = mThemeBeanStyle1.getmTime();
				time.setmType(timeAtom.getmType());
				if(time.getmType() == ThemeResConfiguration.TYPE_IMAGE){
					time.setmImagesAtom(timeAtom.getmImagesAtom());
				}else{
					time.setmTextAtom(timeAtom.getmTextAtom());
				}
				time = mThemeBeanStyle2.getmTime();
				time.setmType(timeAtom.getmType());
				if(time.getmType() == ThemeResConfiguration.TYPE_IMAGE){
					time.setmImagesAtom(timeAtom.getmImagesAtom());
				}else{
					time.setmTextAtom(timeAtom.getmTextAtom());
				}
				mStyle1Preview.updateTimeBitmap();
				break;
			case 5:
				// 刷新按钮
				ImagesAtom refreshAtom = (ImagesAtom) attr;
				ImagesAtom refresh = mThemeBeanStyle1.getmRefresh();
				refresh.setmOriginalResType(refreshAtom.getmOriginalResType());
				refresh.setmImageAtoms(refreshAtom.getmImageAtoms());
				refresh = mThemeBeanStyle2.getmRefresh();
				refresh.setmOriginalResType(refreshAtom.getmOriginalResType());
				refresh.setmImageAtoms(refreshAtom.getmImageAtoms());
				mStyle1Preview.updateRefreshBitmap();
				mStyle2Preview.updateRefreshBitmap();
				break;
			// Commands 8 to 21 each copy a single property (alpha, colour or shadow) and call the
			// matching narrower preview update instead of rebuilding the whole element.
			case 8:
				bgAtom = (ImageAtom) attr;
				mThemeBeanStyle1.getmBackground().setmAlpha(bgAtom.getmAlpha());
				mThemeBeanStyle2.getmBackground().setmAlpha(bgAtom.getmAlpha());
				mStyle1Preview.updateBgAlpha();
				mStyle2Preview.updateBgAlpha();
				break;
			case 9:
				tempAtom = (TypefaceAtom) attr;
				mThemeBeanStyle1.getmTemp().setmAlpha(tempAtom.getmAlpha());
				mThemeBeanStyle2.getmTemp().setmAlpha(tempAtom.getmAlpha());
				mStyle1Preview.updateTempAlpha();
				mStyle2Preview.updateTempAlpha();
				break;
			case 16:
				iconAtom = (ImagesAtom) attr;
				mThemeBeanStyle1.getmWeatherIcons().setmAlpha(iconAtom.getmAlpha());
				mThemeBeanStyle2.getmWeatherIcons().setmAlpha(iconAtom.getmAlpha());
				mStyle1Preview.updateWeatherIconAlpha();
				mStyle2Preview.updateWeatherIconAlpha();
				break;
			case 17:
				timeAtom = (TypefaceAtom) attr;
				mThemeBeanStyle1.getmTime().setmAlpha(timeAtom.getmAlpha());
				mThemeBeanStyle2.getmTime().setmAlpha(timeAtom.getmAlpha());
				mStyle1Preview.updateTimeAlpha();
				break;
			case 18:
				refreshAtom = (ImagesAtom) attr;
				mThemeBeanStyle1.getmRefresh().setmAlpha(refreshAtom.getmAlpha());
				mThemeBeanStyle2.getmRefresh().setmAlpha(refreshAtom.getmAlpha());
				mStyle1Preview.updateRefreshAlpha();
				mStyle2Preview.updateRefreshAlpha();
				break;
			case 19:
				TextAtom textAtom = (TextAtom) attr;
				mThemeBeanStyle1.getmOtherText().setmAlpha(textAtom.getmAlpha());
				mThemeBeanStyle2.getmOtherText().setmAlpha(textAtom.getmAlpha());
				mStyle1Preview.updateOtherTextAlpha();
				mStyle2Preview.updateOtherTextAlpha();
				break;
			case 20:
				textAtom = (TextAtom) attr;
				mThemeBeanStyle1.getmOtherText().setmColor(textAtom.getmColor());
				mThemeBeanStyle2.getmOtherText().setmColor(textAtom.getmColor());
				mStyle1Preview.updateOtherTextColor();
				mStyle2Preview.updateOtherTextColor();
				break;
			case 21:
				textAtom = (TextAtom) attr;
				mThemeBeanStyle1.getmOtherText().setmIsShadow(textAtom.ismIsShadow());
				mThemeBeanStyle2.getmOtherText().setmIsShadow(textAtom.ismIsShadow());
				mStyle1Preview.updateOtherTextShadow();
				mStyle2Preview.updateOtherTextShadow();
				break;
			// Unknown commands change nothing beyond the edited flag set above.
			default:
				break;
			}
		}
	}

	/**
	 * 保存主题
	 */
	@Override
	public void save() {
        // Saving needs a current theme, a widget to save it for and loaded data; if any is
        // missing, the call does nothing.
        if (mThemeBean != null && mWidgetInfoBean != null && mIsAllDataReady) {
            if (mPointsProgressDialog == null) {
                mPointsProgressDialog = new PointsProgressDialog(mAppWidgetCurrent41DiyActivity);
            }
            mPointsProgressDialog.showDialog();
            // The outcome is delivered to onSaveThemeBeanDone, which closes the dialog shown
            // above.
            mConfigManager.startSaveThemeBean(mThemeBean, mWidgetInfoBean);
        }
	}

	@Override
	public void onSetting(int setting, SettingBean data) {
		// This uses the same gate as onEdit, and each setting is copied into both styles'
		// SettingBean.
		if (data != null && mThemeBean != null && mIsAllDataReady) {
			mStyle1Preview.setmIsEdit(true);
			mStyle2Preview.setmIsEdit(true);
			SettingBean settingBean;
			switch (setting) {
			case 1:
				// 日期格式
				settingBean = mThemeBeanStyle1.getmSetting();
				settingBean.setmDateFormat(data.getmDateFormat());
				settingBean = mThemeBeanStyle2.getmSetting();
				settingBean.setmDateFormat(data.getmDateFormat());
				// The date is drawn as part of the other-text area, so only that area is redrawn.
				mStyle1Preview.updateOtherText();
				mStyle2Preview.updateOtherText();
				break;
			case 2:
				// 12/24小时制
				settingBean = mThemeBeanStyle1.getmSetting();
				settingBean.setmIs24Hour(data.ismIs24Hour());
				settingBean = mThemeBeanStyle2.getmSetting();
				settingBean.setmIs24Hour(data.ismIs24Hour());
				mStyle1Preview.updateTimeBitmap();
				break;
			case 3:
				// 本地时间或城市时间
				settingBean = mThemeBeanStyle1.getmSetting();
				// Switching between local time and city time recomputes the time before the time
				// bitmap is redrawn.
				settingBean.setmIsLocalTime(data.ismIsLocalTime());
				settingBean = mThemeBeanStyle2.getmSetting();
				settingBean.setmIsLocalTime(data.ismIsLocalTime());
				mStyle1Preview.updateTime();
				mStyle1Preview.updateTimeBitmap();
				mStyle2Preview.updateTime();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Any value other than 1 selects the evolved style; for example, both 0 and 2 pick
	 * mThemeBeanStyle2. mThemeBean is an alias, not a copy, so edits through either name reach the
	 * same bean.
	 */
	public void setCurrentStyle(int style){
		// 1为经典样式，其余为进化样式
		if(style == 1) {
			mThemeBean = mThemeBeanStyle1;
		}else {
			mThemeBean = mThemeBeanStyle2;
		}
	}

	public Current41ThemeBean getmThemeBean() {
		return mThemeBean;
	}

	public WidgetInfoBean getmWidgetInfoBean() {
		return mWidgetInfoBean;
	}

	public void setmWidgetInfoBean(WidgetInfoBean mWidgetInfoBean) {
		this.mWidgetInfoBean = mWidgetInfoBean;
	}


	/**
	 * Stores both style beans and hands them to the previews but leaves mThemeBean untouched, so
	 * setCurrentStyle must be called before editing or calling notifyAllDataReady. isNew marks the
	 * previews as already edited.
	 */
	public void setmThemeBean(Current41ThemeBean themeBeanStyle1, Current41ThemeBean themeBeanStyle2, boolean isNew) {
		this.mThemeBeanStyle1 = themeBeanStyle1;
		this.mThemeBeanStyle2 = themeBeanStyle2;
		mStyle1Preview.setThemeBean(themeBeanStyle1);
		mStyle1Preview.setmIsEdit(isNew);
		mStyle2Preview.setThemeBean(themeBeanStyle2);
		mStyle2Preview.setmIsEdit(isNew);
	}
	
	public void notifyAllDataReady(){
		// mThemeBean must already be set. Its clone becomes the baseline that needSave compares
		// against.
		this.mOldThemeBean = (Current41ThemeBean) mThemeBean.clone();
		WeatherManger weatherM = WeatherManger.getSingleton();
		WeatherBean weatherBean = weatherM.getWeatherBean(mWidgetInfoBean.getmCurrentCityId());
		// If the widget's city has no weather data, the first of the sorted cities is used
		// instead. With no cities at all, the previews receive null.
		if(weatherBean == null){
			ArrayList<WeatherBean> sortedWeatherBeans = weatherM.getSortedWeatherBeans();
			if(sortedWeatherBeans.size() > 0){
				weatherBean = sortedWeatherBeans.get(0);
			}
		}
		SettingManager settingM = SettingManager.getSingleton();
		
		mStyle1Preview.setmWeatherBean(weatherBean);
		mStyle1Preview.setmSettingBean(settingM.getSettingBean());
		mStyle1Preview.setmCityCount(weatherM.getWeaherBeanCount());
		mStyle1Preview.updateAll();
		
		mStyle2Preview.setmWeatherBean(weatherBean);
		mStyle2Preview.setmSettingBean(settingM.getSettingBean());
		mStyle2Preview.setmCityCount(weatherM.getWeaherBeanCount());
		mStyle2Preview.updateAll();
		
		// The flag is set last, so edits, settings and saves made while the previews are being
		// filled are ignored.
		mIsAllDataReady = true;
	}

	public void notifyCurrentCityChange(String cityid) {
		// City changes that arrive before the data is ready are dropped.
		if(mIsAllDataReady){
			WeatherManger weatherM = WeatherManger.getSingleton();
			mStyle1Preview.setmCityCount(weatherM.getWeaherBeanCount());
			mStyle2Preview.setmCityCount(weatherM.getWeaherBeanCount());
	
			WeatherBean weatherBean = weatherM.getWeatherBean(cityid);
			// An unknown city id still refreshes the city count but keeps the widget's current
			// city and weather.
			if(weatherBean != null){
				mWidgetInfoBean.setmCurrentCityId(cityid);
				mStyle1Preview.setmWeatherBean(weatherBean);
				mStyle1Preview.updateAll();
				mStyle2Preview.setmWeatherBean(weatherBean);
				mStyle2Preview.updateAll();
			}
		}
	}
	
	@Override
    public void onSaveThemeBeanDone(HashMap<WidgetInfoBean, ThemeBean> datas,
            HashMap<WidgetInfoBean, Boolean> results) {
        
        /*工具提示对话框*/
        if(!mAppWidgetCurrent41DiyActivity.isDestory()) {
            // The dialog is closed only while the activity is still alive, but the result is
            // reported to it either way.
            if(mPointsProgressDialog.isShowing()){
                mPointsProgressDialog.dismiss();
            }
        }
        
        boolean success = false;

        // Only the first entry's result is read, and an empty map reports failure.
        for (Map.Entry<WidgetInfoBean, ThemeBean> entry : datas.entrySet()) {
            success = results.get(entry.getKey());
            break;
        }
        
        mAppWidgetCurrent41DiyActivity.onSaveDone(success);
    }
	
	/**
	 * 判断主题是否有改变
	 * @return 主题是否已被编辑
	 */
	public boolean needSave(){
		boolean need = false;
        // Until notifyAllDataReady or applyNewTheme sets a baseline, there is nothing to compare,
        // so this returns false.
        if (mOldThemeBean != null && mThemeBean != null) {
        	need = DiyUtils.themeHasBeEdited(mOldThemeBean, mThemeBean);
        }

		return need;
	}

	/**
	 * 应用一套新的Current41ThemeBean, 会覆盖掉mThemeBeanStyle1和mThemeBeanStyle2中的原数据
	 * @param newTheme 新主题
	 */
	public void applyNewTheme(Current41ThemeBean newTheme) {
		// A non-hanging theme becomes the new baseline, so needSave stays false until it is
		// edited. A hanging theme keeps the old baseline, and its previews are flagged as edited.
		if(!newTheme.ismIsHanging()){
			mOldThemeBean = (Current41ThemeBean) newTheme.clone();
		}
		// Each style gets its own clone of newTheme, stamped with style 1 or 2.
		mThemeBeanStyle1 = (Current41ThemeBean) newTheme.clone();
		mThemeBeanStyle1.setmStyle(1);
		mThemeBeanStyle2 = (Current41ThemeBean) newTheme.clone();
		mThemeBeanStyle2.setmStyle(2);
		// This reads the style of the bean that was current before the swap, so the user stays on
		// the same style. mThemeBean must not be null here.
		int style = mThemeBean.getmStyle();
		setCurrentStyle(style);
		
		mStyle1Preview.setThemeBean(mThemeBeanStyle1);
		mStyle1Preview.setmIsEdit(mThemeBeanStyle1.ismIsHanging());
		mStyle2Preview.setThemeBean(mThemeBeanStyle2);
		mStyle2Preview.setmIsEdit(mThemeBeanStyle2.ismIsHanging());
		
		mStyle1Preview.updateAll();
		mStyle2Preview.updateAll();
	}

	/**
	 * 在主题库中选择一套主题后调用
	 * @param themeBeanStyle1 经典样式主题
	 * @param themeBeanStyle2 进化样式主题
	 */
	public void setNewTheme(Current41ThemeBean themeBeanStyle1, Current41ThemeBean themeBeanStyle2) {
		// setmThemeBean leaves mThemeBean pointing at the previous bean, so that bean's style
		// decides which new bean becomes current. Passing true for isNew marks both previews as
		// edited.
		setmThemeBean(themeBeanStyle1, themeBeanStyle2, true);
		int style = mThemeBean.getmStyle();
		setCurrentStyle(style);
		
		mStyle1Preview.updateAll();
		mStyle2Preview.updateAll();
	}
}
