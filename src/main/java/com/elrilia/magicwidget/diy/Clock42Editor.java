/*
 * Holds the theme being edited in a clock-widget editor and mirrors each edit onto two style
 * previews. UI edits and setting changes arrive as integer codes through onEdit and onSetting.
 * Each is written into both previews' theme beans, and then only the matching part of each preview
 * is redrawn. Callers first bind the beans with setmThemeBean, pick one with setCurrentStyle, then
 * call notifyAllDataReady. Until then, edits and saves are ignored. save hands the current bean to
 * ConfigManager, whose callback closes the progress dialog and reports the result to the activity.
 * needSave compares a cloned snapshot against the current bean.
 */
package com.elrilia.magicwidget.diy;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.dialog.PointsProgressDialog;
import com.elrilia.magicwidget.diy.preview.Clock42Preview;
import com.elrilia.magicwidget.diy.theme.ConfigManager;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.SettingBean;
import com.elrilia.magicwidget.diy.theme.model.TextAtom;
import com.elrilia.magicwidget.diy.theme.model.ThemeAtom;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.diy.util.IDiyEditor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 数字时钟42 编辑器
 * 
 */
public class Clock42Editor implements IDiyEditor, ConfigManager.OnConfigManagerListener {

	/**
	 * Holds the concrete activity type because the save callback calls its isDestory and
	 * onSaveDone.
	 */
	private AppWidgetClock42DiyActivity mActivity;
	private ConfigManager mConfigManager;
	private Clock42Preview mStyle1Preview; // 风格1预览
	private Clock42Preview mStyle2Preview; // 风格2预览
	/**
	 * Always one of mThemeBeanStyle1 or mThemeBeanStyle2, chosen by setCurrentStyle; this is the
	 * bean that save writes.
	 */
	private ClockThemeBean mThemeBean; // 当前调整的主题
	private ClockThemeBean mThemeBeanStyle1;
	private ClockThemeBean mThemeBeanStyle2;
	/**
	 * Clone taken when data becomes ready or a non-hanging theme is applied; needSave compares the
	 * current bean against it.
	 */
	private ClockThemeBean mOldThemeBean;
	private WidgetInfoBean mWidgetInfoBean;
	private PointsProgressDialog mPointsProgressDialog; // 保存中提示对话框
	/**
	 * Stays false until notifyAllDataReady, which blocks onEdit, onSetting and save before the
	 * previews have been drawn once.
	 */
	private boolean mIsAllDataReady = false;

	public Clock42Editor(AppWidgetClock42DiyActivity activity, Clock42Preview style1Preview,
			Clock42Preview style2Preview, WidgetInfoBean widgetInfoBean) {
		mActivity = activity;
		mStyle1Preview = style1Preview;
		mStyle2Preview = style2Preview;
		mWidgetInfoBean = widgetInfoBean;
		// Uses the application context, so the save manager does not keep the activity itself.
		mConfigManager = new ConfigManager(mActivity.getApplicationContext());
		// Without this registration, onSaveThemeBeanDone would never run and the progress dialog
		// shown by save would stay up.
		mConfigManager.setOnConfigManagerListener(this); // 设置主题保存回调监听
	}

	@Override
	public void onEdit(int command, ThemeAtom attr) { // 编辑响应
		// The checks run before the edit flags are set, so an ignored call leaves both previews in
		// their earlier mode.
		if (attr == null || mThemeBean == null || !mIsAllDataReady) {
			return;
		}
		// Switches both previews to edit mode before any change. An unknown command still gets
		// this switch, even though no case matches it.
		mStyle1Preview.setmIsEdit(true);
		mStyle2Preview.setmIsEdit(true);
		switch (command) {
			case 1 : { // 背景图片
				// The attr type must match the command, here an ImageAtom; a mismatched atom
				// throws ClassCastException at this cast.
				ImageAtom bgAtom = (ImageAtom) attr; // 传入确定的图片atom
				ImageAtom bg = mStyle1Preview.getThemeBean().getmBackground();
				// Only the original resource type and path are copied. Alpha and the other fields
				// of the preview's background atom are kept.
				bg.setmOriginalResType(bgAtom.getmOriginalResType());
				bg.setmOriginalPath(bgAtom.getmOriginalPath());
				mStyle1Preview.updateBgBitmap();
				// 同时调整风格2
				bg = mStyle2Preview.getThemeBean().getmBackground();
				bg.setmOriginalResType(bgAtom.getmOriginalResType());
				bg.setmOriginalPath(bgAtom.getmOriginalPath());
				mStyle2Preview.updateBgBitmap();
			}
				break;
			case 4 : { // 时间
				TypefaceAtom timeAtom = (TypefaceAtom) attr;
				TypefaceAtom time = mStyle1Preview.getThemeBean().getmTime();
				// The type is copied first because the branch below reads it to decide whether to
				// copy the image set or the text atom. The other one is left as it was.
				time.setmType(timeAtom.getmType());
				if (time.getmType() == ThemeResConfiguration.TYPE_IMAGE) { // 图片时间
					time.setmImagesAtom(timeAtom.getmImagesAtom());
				} else {
					time.setmTextAtom(timeAtom.getmTextAtom());
				}
				mStyle1Preview.updateTimeBitmap();
				// 同时调整风格2
				time = mStyle2Preview.getThemeBean().getmTime();
				time.setmType(timeAtom.getmType());
				if (time.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					time.setmImagesAtom(timeAtom.getmImagesAtom());
				} else {
					time.setmTextAtom(timeAtom.getmTextAtom());
				}
				mStyle2Preview.updateTimeBitmap();
			}
				break;
			case 8 : { // 背景透明度
				ImageAtom bgAtom = (ImageAtom) attr;
				mStyle1Preview.getThemeBean().getmBackground()
						.setmAlpha(bgAtom.getmAlpha());
				mStyle1Preview.updateBgAlpha();
				// 同时调整风格2
				mStyle2Preview.getThemeBean().getmBackground()
						.setmAlpha(bgAtom.getmAlpha());
				mStyle2Preview.updateBgAlpha();
			}
				break;
			case 17 : { // 时间透明度
				TypefaceAtom timeAtom = (TypefaceAtom) attr;
				mStyle1Preview.getThemeBean().getmTime()
						.setmAlpha(timeAtom.getmAlpha());
				mStyle1Preview.updateTimeAlpha();
				// 同时调整风格2
				mStyle2Preview.getThemeBean().getmTime()
						.setmAlpha(timeAtom.getmAlpha());
				mStyle2Preview.updateTimeAlpha();
			}
				break;
			case 19 : { // 其他文本透明度
				TextAtom textAtom = (TextAtom) attr;
				mStyle1Preview.getThemeBean().getmOtherText()
						.setmAlpha(textAtom.getmAlpha());
				mStyle1Preview.updateOtherTextAlpha();
				// 同时调整风格2
				mStyle2Preview.getThemeBean().getmOtherText()
						.setmAlpha(textAtom.getmAlpha());
				mStyle2Preview.updateOtherTextAlpha();
			}
				break;
			case 20 : { // 其他文本颜色
				TextAtom textAtom = (TextAtom) attr;
				mStyle1Preview.getThemeBean().getmOtherText()
						.setmColor(textAtom.getmColor());
				mStyle1Preview.updateOtherTextColor();
				// 同时调整风格2
				mStyle2Preview.getThemeBean().getmOtherText()
						.setmColor(textAtom.getmColor());
				mStyle2Preview.updateOtherTextColor();
			}
				break;
			case 21 : { // 其他文本阴影
				TextAtom textAtom = (TextAtom) attr;
				mStyle1Preview.getThemeBean().getmOtherText()
						.setmIsShadow(textAtom.ismIsShadow());
				mStyle1Preview.updateOtherTextShadow();
				// 同时调整风格2
				mStyle2Preview.getThemeBean().getmOtherText()
						.setmIsShadow(textAtom.ismIsShadow());
				mStyle2Preview.updateOtherTextShadow();
			}
				break;
		}
	}

	@Override
	public void save() { // 保存
		if (mThemeBean == null || mWidgetInfoBean == null || !mIsAllDataReady) {
			return;
		}
		// 显示保存中提示，并执行保存
		if (mPointsProgressDialog == null) {
			mPointsProgressDialog = new PointsProgressDialog(mActivity);
		}
		mPointsProgressDialog.showDialog();
		mConfigManager.startSaveThemeBean(mThemeBean, mWidgetInfoBean);
	}

	@Override
	public void onSetting(int setting, SettingBean data) { // 设置
		if (data == null || mThemeBean == null || !mIsAllDataReady) {
			return;
		}
		mStyle1Preview.setmIsEdit(true);
		mStyle2Preview.setmIsEdit(true);
		switch (setting) {
			case 1 :
				// 日期格式变化的时候，直接刷新公共文本
			{
				// Each setting change writes only its own field into the preview's existing
				// SettingBean; the other settings stay as they are.
				SettingBean settingBean = mStyle1Preview.getThemeBean()
						.getmSetting();
				settingBean.setmDateFormat(data.getmDateFormat());
				mStyle1Preview.updateOtherText();
				// 同时调整风格2
				settingBean = mStyle2Preview.getThemeBean().getmSetting();
				settingBean.setmDateFormat(data.getmDateFormat());
				mStyle2Preview.updateOtherText();
			}
				break;
			case 2 :
				// 时间格式变化的时候，直接刷新时间图片
			{
				SettingBean settingBean = mStyle1Preview.getThemeBean()
						.getmSetting();
				// The 24-hour flag changes both the hour value and the AM/PM image, so only the
				// time bitmaps need redrawing.
				settingBean.setmIs24Hour(data.ismIs24Hour());
				mStyle1Preview.updateTimeBitmap();
				// 同时调整风格2
				settingBean = mStyle2Preview.getThemeBean().getmSetting();
				settingBean.setmIs24Hour(data.ismIs24Hour());
				mStyle2Preview.updateTimeBitmap();
			}
				break;
			case 3 :
				// 时间同步来源变化的时候，更新数据源类型，并刷新时间和时间图片
			{
				SettingBean settingBean = mStyle1Preview.getThemeBean()
						.getmSetting();
				settingBean.setmIsLocalTime(data.ismIsLocalTime());
				// The clock source changed, so the time is re-read before the digits are drawn
				// from it.
				mStyle1Preview.updateTime();
				mStyle1Preview.updateTimeBitmap();
				// 同时调整风格2
				settingBean = mStyle2Preview.getThemeBean().getmSetting();
				settingBean.setmIsLocalTime(data.ismIsLocalTime());
				mStyle2Preview.updateTime();
				mStyle2Preview.updateTimeBitmap();
			}
				break;
		}
	}

	public ClockThemeBean getmThemeBean() {
		return mThemeBean;
	}

	public WidgetInfoBean getmWidgetInfoBean() {
		return mWidgetInfoBean;
	}

	public void setmWidgetInfoBean(WidgetInfoBean mWidgetInfoBean) {
		this.mWidgetInfoBean = mWidgetInfoBean;
	}

	public void setCurrentStyle(int style) {
		// Any value other than 1, such as 0 or 3, selects style 2.
		if (style == 1) {
			mThemeBean = mThemeBeanStyle1;

		} else {
			mThemeBean = mThemeBeanStyle2;
		}
	}

	/**
	 * Binds the two style beans to the previews. Passing true for isNew puts both previews in edit
	 * mode, which changes how they load images.
	 */
	public void setmThemeBean(ClockThemeBean themeBeanStyle1,
			ClockThemeBean themeBeanStyle2, boolean isNew) {
		mThemeBeanStyle1 = themeBeanStyle1;
		mThemeBeanStyle2 = themeBeanStyle2;
		mStyle1Preview.setThemeBean(mThemeBeanStyle1);
		mStyle1Preview.setmIsEdit(isNew);
		mStyle2Preview.setThemeBean(mThemeBeanStyle2);
		mStyle2Preview.setmIsEdit(isNew);
	}

	/**
	 * 记录原主题用于对比，并更新所有预览区域
	 */
	public void notifyAllDataReady() {
		// 更新所有用到BitmapLoader的地方
		mOldThemeBean = (ClockThemeBean) mThemeBean.clone();
		mStyle1Preview.updateAll();
		mStyle2Preview.updateAll();
		// The flag is set last, so edits are only accepted after both previews have drawn the full
		// theme.
		mIsAllDataReady = true;
	}

	@Override
	public void onSaveThemeBeanDone(HashMap<WidgetInfoBean, ThemeBean> datas,
			HashMap<WidgetInfoBean, Boolean> results) {
		// The dialog is only closed if the activity is still alive. It is assumed to exist, since
		// only save starts a save and save creates it.
		if (!mActivity.isDestory() && mPointsProgressDialog.isShowing()) {
			mPointsProgressDialog.dismiss();
		}
		// Only the first entry of datas is checked. With an empty map, the result stays false and
		// the activity is told that the save failed.
		boolean success = false;
		Iterator<Map.Entry<WidgetInfoBean, ThemeBean>> iterator = datas.entrySet()
				.iterator();
		if (iterator.hasNext()) {
			success = results.get(iterator.next().getKey());
		}
		mActivity.onSaveDone(success);
	}

	public boolean needSave() {
		boolean need = false;
		if (mOldThemeBean != null && mThemeBean != null) {
			need = DiyUtils.themeHasBeEdited(mOldThemeBean, mThemeBean);
		}
		return need;
	}

	/**
	 * 应用新的主题
	 * 
	 * @param newTheme 新主题
	 */
	public void applyNewTheme(ClockThemeBean newTheme) {
		// A hanging theme keeps the earlier snapshot, so needSave still compares against the last
		// non-hanging theme.
		if (!newTheme.ismIsHanging()) { // 如果不是挂起的主题，则赋值用于对比
			mOldThemeBean = (ClockThemeBean) newTheme.clone();
		}
		// Before cloning, the current bean's settings, such as date format and 24-hour mode, are
		// copied onto the new theme. mThemeBean must therefore be non-null.
		newTheme.setmSetting(getmThemeBean().getmSetting());
		mThemeBeanStyle1 = (ClockThemeBean) newTheme.clone();
		mThemeBeanStyle1.setmStyle(1);
		mThemeBeanStyle2 = (ClockThemeBean) newTheme.clone();
		mThemeBeanStyle2.setmStyle(2);
		// The style is read from the old current bean, so the same style stays selected among the
		// new clones.
		int style = mThemeBean.getmStyle();
		setCurrentStyle(style);
		// The screen passes its one preview as both styles, so style 2 is bound first and the
		// preview ends on style 1, the bean that is saved.
		mStyle2Preview.setThemeBean(mThemeBeanStyle2);
		// Hanging themes put the previews in edit mode, so their images load from the original
		// resources.
		mStyle2Preview.setmIsEdit(mThemeBeanStyle2.ismIsHanging());
		mStyle1Preview.setThemeBean(mThemeBeanStyle1);
		mStyle1Preview.setmIsEdit(mThemeBeanStyle1.ismIsHanging());
		mStyle1Preview.updateAll();
		mStyle2Preview.updateAll();
	}

	/**
	 * 更新两种风格的主题信息
	 * 
	 * @param themeBeanStyle1
	 * @param themeBeanStyle2
	 */
	public void setNewTheme(ClockThemeBean themeBeanStyle1,
			ClockThemeBean themeBeanStyle2) {
		// The incoming beans are copied into the existing style objects instead of replacing them.
		mThemeBeanStyle1.updateTheme(themeBeanStyle1);
		mThemeBeanStyle2.updateTheme(themeBeanStyle2);
		setmThemeBean(mThemeBeanStyle1, mThemeBeanStyle2, true);
		// Re-selects the style from the bean that is current, so mThemeBean keeps pointing at one
		// of the updated objects.
		int style = mThemeBean.getmStyle();
		setCurrentStyle(style);
		mStyle1Preview.updateAll();
		mStyle2Preview.updateAll();
	}

}
