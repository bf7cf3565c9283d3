/*
 * Keeps a clock widget's theme in two style variants, applies each user edit or setting to both
 * together, and saves the variant that is current. Setup runs in order: setmThemeBean attaches the
 * two beans to their previews, setCurrentStyle chooses the current bean, and notifyAllDataReady
 * takes the baseline snapshot for needSave and unlocks onEdit, onSetting and save. Beyond
 * background and time, edits also cover the color, alpha and shadow of the other text, and
 * settings cover the date format. A save goes through ConfigManager, and its outcome returns via
 * onSaveThemeBeanDone to the activity. applyNewTheme and setNewTheme swap in new theme data and
 * keep the current style.
 */
package com.elrilia.magicwidget.diy;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.dialog.PointsProgressDialog;
import com.elrilia.magicwidget.diy.preview.Clock41Preview;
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
 * <br>类描述: Clock41控件的逻辑编辑器(实现模块化编辑功能)
 * <br>功能详细描述: 保存、设置、编辑
 */
public class Clock41Editor implements IDiyEditor, ConfigManager.OnConfigManagerListener {
	/**
	 * widget 信息
	 */
	private WidgetInfoBean mWidgetInfoBean;
	/**
	 * widget 主题信息
	 */
	private ClockThemeBean mThemeBean;
	/**
	 * widget 风格一的主题信息
	 */
	private ClockThemeBean mThemeBeanStyle1;
	/**
	 * widget 风格二的主题信息
	 */
	private ClockThemeBean mThemeBeanStyle2;
	/**
	 * 用于保存时 主题信息是否被修改的判断
	 */
	private ClockThemeBean mOldThemeBean;
	/**
	 * 风格一的预览图
	 */
	private Clock41Preview mStyle1Preview;
	/**
	 *风格二的预览图
	 */
	private Clock41Preview mStyle2Preview;
	/**
	 * 配置文件管理类
	 */
	private ConfigManager mConfigManager;
	/**
	 * 保存时的进度显示
	 */
	private PointsProgressDialog mPointsProgressDialog;

	/**
	 * 所有数据是否就绪（主题数据与设置数据）
	 */
	private boolean mIsAllDataReady = false;
	
	/**
	 * Host screen: source of the application context, owner of the progress dialog, and receiver
	 * of the save result.
	 */
	private AppWidgetClock41DiyActivity mActivity;

	/**
	 * The editor listens to its own ConfigManager, which is how a save reports completion; all
	 * gates stay closed until notifyAllDataReady runs.
	 */
	public Clock41Editor(final AppWidgetClock41DiyActivity activity, Clock41Preview preview1, Clock41Preview preview2, WidgetInfoBean infoBean) {
		mActivity = activity;
		mStyle1Preview = preview1;
		mStyle2Preview = preview2;
		mWidgetInfoBean = infoBean;
		mConfigManager = new ConfigManager(mActivity.getApplicationContext());
		mConfigManager.setOnConfigManagerListener(this);
	}

	/**
	 *  编辑时调用该方法
	 *  command表示编辑项，valueToBeSet表示编辑的值
	 *  注意：该方法会对两种风格同时编辑
	 */
	@Override
	public void onEdit(int command, ThemeAtom valueToBeSet) {
		// Nothing happens before the data is ready, without a current bean, or for a null value.
		if (valueToBeSet != null && mThemeBean != null && mIsAllDataReady) {
			// The edit flag is raised on both previews ahead of the switch, so an unmatched
			// command still sets it.
			mStyle1Preview.setmIsEdit(true);
			mStyle2Preview.setmIsEdit(true);
			switch (command) {
			case 1:// 背景
				// Commands 1 and 8 expect an ImageAtom, 4 and 17 a TypefaceAtom, and 19, 20 and 21
				// a TextAtom; a mismatched type fails at the cast.
				ImageAtom imageAtom  = (ImageAtom)valueToBeSet;
				ImageAtom backgroundAtom = mStyle1Preview.getThemeBean().getmBackground();
				// Only where the image comes from is copied; the background's alpha is kept.
				backgroundAtom.setmOriginalResType(imageAtom.getmOriginalResType());
				backgroundAtom.setmOriginalPath(imageAtom.getmOriginalPath());
				mStyle1Preview.updateBgBitmap();
				
				backgroundAtom = mStyle2Preview.getThemeBean().getmBackground();
				backgroundAtom.setmOriginalResType(imageAtom.getmOriginalResType());
				backgroundAtom.setmOriginalPath(imageAtom.getmOriginalPath());
				mStyle2Preview.updateBgBitmap();
				
				break;
			case 4:// 时间
				TypefaceAtom typefaceAtom = (TypefaceAtom)valueToBeSet;
				TypefaceAtom timeAtom = mStyle1Preview.getThemeBean().getmTime();
				// Setting the type first matters because the check below reads it: TYPE_IMAGE
				// copies the image set, anything else copies the text settings, and the unused
				// part stays as it was.
				timeAtom.setmType(typefaceAtom.getmType());
				if (timeAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {// 图片类型
					timeAtom.setmImagesAtom(typefaceAtom.getmImagesAtom());
				} else {// 文字类型
					timeAtom.setmTextAtom(typefaceAtom.getmTextAtom());
				}
				mStyle1Preview.updateTimeBitmap();
				
				timeAtom = mStyle2Preview.getThemeBean().getmTime();
				timeAtom.setmType(typefaceAtom.getmType());
				if (timeAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {// 图片类型
					timeAtom.setmImagesAtom(typefaceAtom.getmImagesAtom());
				} else {// 文字类型
					timeAtom.setmTextAtom(typefaceAtom.getmTextAtom());
				}
				mStyle2Preview.updateTimeBitmap();
				
				break;
			case 8:// 背景透明度
				imageAtom = (ImageAtom)valueToBeSet;
				mStyle1Preview.getThemeBean().getmBackground().setmAlpha(imageAtom.getmAlpha());
				mStyle1Preview.updateBgAlpha();
				mStyle2Preview.getThemeBean().getmBackground().setmAlpha(imageAtom.getmAlpha());
				mStyle2Preview.updateBgAlpha();
				
				break;
			case 17:// 时间透明度
				timeAtom = (TypefaceAtom)valueToBeSet;
				mStyle1Preview.getThemeBean().getmTime().setmAlpha(timeAtom.getmAlpha());
				mStyle1Preview.updateTimeAlpha();
				mStyle2Preview.getThemeBean().getmTime().setmAlpha(timeAtom.getmAlpha());
				mStyle2Preview.updateTimeAlpha();
				
				break;
			case 20:// 其他文字颜色
				// Color, alpha and shadow of the other text are each copied on their own, and each
				// has its own preview refresh.
				TextAtom textAtom = (TextAtom)valueToBeSet;
				mStyle1Preview.getThemeBean().getmOtherText().setmColor(textAtom.getmColor());
				mStyle1Preview.updateOtherTextColor();
				mStyle2Preview.getThemeBean().getmOtherText().setmColor(textAtom.getmColor());
				mStyle2Preview.updateOtherTextColor();
				break;
			case 19:// 其他文字透明度
				textAtom = (TextAtom)valueToBeSet;
				mStyle1Preview.getThemeBean().getmOtherText().setmAlpha(textAtom.getmAlpha());
				mStyle1Preview.updateOtherTextAlpha();
				mStyle2Preview.getThemeBean().getmOtherText().setmAlpha(textAtom.getmAlpha());
				mStyle2Preview.updateOtherTextAlpha();
				break;
			case 21:// 其他文字阴影
				textAtom = (TextAtom)valueToBeSet;
				mStyle1Preview.getThemeBean().getmOtherText().setmIsShadow(textAtom.ismIsShadow());
				mStyle1Preview.updateOtherTextShadow();
				mStyle2Preview.getThemeBean().getmOtherText().setmIsShadow(textAtom.ismIsShadow());
				mStyle2Preview.updateOtherTextShadow();
				break;
			default:
				break;
			}
		}
	}

	/**
	 *  保存时调用该方法
	 */
	@Override
	public void save() {
		// Only the current variant is saved, and only when data is ready and widget info exists.
		if (mThemeBean != null && mWidgetInfoBean != null && mIsAllDataReady) {
			// The dialog is built lazily on the first save and reused afterwards.
			if (mPointsProgressDialog == null) {
				mPointsProgressDialog = new PointsProgressDialog(mActivity);
			}
			mPointsProgressDialog.showDialog();
			// Completion arrives later through onSaveThemeBeanDone, which dismisses this dialog.
			mConfigManager.startSaveThemeBean(mThemeBean, mWidgetInfoBean);
		}
	}

	/**
	 *  设置时调用该方法
	 *  注意：该方法会设置两种风格
	 */
	@Override
	public void onSetting(int command, SettingBean valueToBeSet) {
		if (valueToBeSet != null && mThemeBean != null && mIsAllDataReady) {
			mStyle1Preview.setmIsEdit(true);
			mStyle2Preview.setmIsEdit(true);
			SettingBean settingBean;
			switch (command) {
            // A new date format affects only the other text, so only that text is redrawn.
            case 1:// 当日期格式选择时
                settingBean = mStyle1Preview.getThemeBean().getmSetting();
                settingBean.setmDateFormat(valueToBeSet.getmDateFormat());
                mStyle1Preview.updateOtherText();
                
                settingBean = mStyle2Preview.getThemeBean().getmSetting();
                settingBean.setmDateFormat(valueToBeSet.getmDateFormat());
                mStyle2Preview.updateOtherText();
                
                break;
			case 3:// 是否使用本地时间
				settingBean = mStyle1Preview.getThemeBean().getmSetting();
				settingBean.setmIsLocalTime(valueToBeSet.ismIsLocalTime());
				// updateTime has to run before the redraw so that the digits reflect the newly
				// chosen time source.
				mStyle1Preview.updateTime();
				mStyle1Preview.updateTimeBitmap();
				
				settingBean = mStyle2Preview.getThemeBean().getmSetting();
				settingBean.setmIsLocalTime(valueToBeSet.ismIsLocalTime());
				mStyle2Preview.updateTime();
				mStyle2Preview.updateTimeBitmap();
				break;
			// 12 or 24
			case 2:// 当选择12小时制或24小时制
				settingBean = mStyle1Preview.getThemeBean().getmSetting();
				// Switching between 12- and 24-hour format changes only the drawn digits, so only
				// the time bitmap is rebuilt.
				settingBean.setmIs24Hour(valueToBeSet.ismIs24Hour());
				mStyle1Preview.updateTimeBitmap();
				settingBean = mStyle2Preview.getThemeBean().getmSetting();
				settingBean.setmIs24Hour(valueToBeSet.ismIs24Hour());
				mStyle2Preview.updateTimeBitmap();
				break;
			default:
				break;
			}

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
	
	/**
	 * <br>功能简述: 设置当前风格
	 */
	public void setCurrentStyle(int mCurrentStyle) {
		// Only 1 maps to the first bean; every other value, for example 0 or 2, maps to the
		// second.
		if (mCurrentStyle == 1) {
			mThemeBean = mThemeBeanStyle1;
		} else {
			mThemeBean = mThemeBeanStyle2;
		}
	}
	
	/**
	 * <br>功能简述: 通知editor设置主题数据
	 */
	public void setmThemeBean(ClockThemeBean mThemeBeanStyle1, ClockThemeBean mThemeBeanStyle2, boolean isNew) {
		// Attaches the beans to the previews with isNew as the edit flag; because mThemeBean stays
		// unchanged, setCurrentStyle has to be called afterwards.
		this.mThemeBeanStyle1 = mThemeBeanStyle1;
		this.mThemeBeanStyle2 = mThemeBeanStyle2;
		mStyle1Preview.setThemeBean(this.mThemeBeanStyle1);
		mStyle1Preview.setmIsEdit(isNew);
		
		mStyle2Preview.setThemeBean(this.mThemeBeanStyle2);
		mStyle2Preview.setmIsEdit(isNew);
	}
	
	/**
	 * <br>功能简述: 通知editor所有数据已经就绪（setting、theme）
	 */
	public void notifyAllDataReady() {
		// mThemeBean must already be selected; this clone is the baseline used by needSave.
		mOldThemeBean = (ClockThemeBean) mThemeBean.clone();
		mStyle1Preview.updateAll();// 数据就绪刷新预览图
		mStyle2Preview.updateAll();
		// Setting the flag after both previews are redrawn keeps edits out until drawing is done.
		mIsAllDataReady = true;
	}
	
	@Override
	public void onSaveThemeBeanDone(
			final HashMap<WidgetInfoBean, ThemeBean> datas,
			final HashMap<WidgetInfoBean, Boolean> saveResult) {
		// The dialog is closed only if the activity has not been destroyed.
		if (!mActivity.isDestory()) {
			if (mPointsProgressDialog.isShowing()) {
				mPointsProgressDialog.dismiss();
			}
		}
		
		boolean success = false;
		// Reads just the first entry the iteration returns; a single saved widget gives its own
		// result, and an empty map leaves success false.
		Iterator<Map.Entry<WidgetInfoBean, ThemeBean>> iter = datas.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<WidgetInfoBean, ThemeBean>  entry = iter.next();
			WidgetInfoBean info = entry.getKey();
			success = saveResult.get(info);
			break;
		}

		mActivity.onSaveDone(success);
	}

	/**
	 * <br>功能简述: 判断主题是否被用户编辑过
	 * @return
	 */
	public boolean needSave() {
		// Returns false while no baseline exists; otherwise DiyUtils.themeHasBeEdited compares the
		// baseline to the current bean.
		boolean needSave = false;
		if (mOldThemeBean != null && mThemeBean != null) {
			needSave = DiyUtils.themeHasBeEdited(mOldThemeBean, mThemeBean);
		}
		return needSave;
	}
	
	/**
	 * <br>功能简述: 应用新主题，也就是通知editor设置新的主题数据
	 * @param theme
	 */
	public void applyNewTheme(ClockThemeBean theme) {
		// A theme that is not hanging replaces the baseline; a hanging one leaves the old
		// baseline, so needSave keeps comparing against it.
		if (!theme.ismIsHanging()) {
			mOldThemeBean = (ClockThemeBean) theme.clone();
		}
		// The current setting is copied into the incoming theme before the clones are made, so
		// both variants inherit it; this needs mThemeBean to be set.
		theme.setmSetting(getmThemeBean().getmSetting());
		mThemeBeanStyle1 = (ClockThemeBean) theme.clone();
		mThemeBeanStyle1.setmStyle(1);
		mThemeBeanStyle2 = (ClockThemeBean) theme.clone();
		mThemeBeanStyle2.setmStyle(2);
		// mThemeBean still references the previous bean, so its style number, for instance 1,
		// selects the matching new variant.
		int curInterface = mThemeBean.getmStyle();
		setCurrentStyle(curInterface);
		
		// Each preview's edit flag follows the new theme's hanging state.
		mStyle1Preview.setThemeBean(mThemeBeanStyle1);
		mStyle1Preview.setmIsEdit(mThemeBeanStyle1.ismIsHanging());
		mStyle2Preview.setThemeBean(mThemeBeanStyle2);
		mStyle2Preview.setmIsEdit(mThemeBeanStyle2.ismIsHanging());
		
		mStyle1Preview.updateAll();
		mStyle2Preview.updateAll();
	}
	
	/**
	 * <br>功能简述: 用新的主题数据更新两种风格并刷新预览图
	 */
	public void setNewTheme(ClockThemeBean style1, ClockThemeBean style2) {
		// updateTheme runs on the beans already held, so the field references do not change.
		mThemeBeanStyle1.updateTheme(style1);
		mThemeBeanStyle2.updateTheme(style2);
		// Rebinds both beans to the previews with the edit flag set to true.
		setmThemeBean(mThemeBeanStyle1, mThemeBeanStyle2, true);
		
		// The current bean is reselected from the style number it now carries.
		int curInterface = mThemeBean.getmStyle();
		setCurrentStyle(curInterface);
		// 更新预览图
		mStyle1Preview.updateAll();
		mStyle2Preview.updateAll();
	}
}
