/*
 * Container that creates each editing panel on first request, caches it in a SparseArray keyed by
 * operation type, and keeps only the current one visible. A theme from initThemeBean is spread to
 * the panels by initPanelAttr, which picks atoms according to the theme's concrete class. A widget
 * bean from notifyDataChange goes to every created panel, and to each new panel when it is
 * created.
 */
package com.elrilia.magicwidget.diy.panel;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.elrilia.magicwidget.diy.FunctionAdapter;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.SettingBean;
import com.elrilia.magicwidget.diy.theme.model.TextAtom;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.diy.util.IDiyEditor;

public class DiyPanelGroup extends DiyPanel {
	/**
	 * Starts at the background type, so initThemeBean before any showDiyPanel call shows the
	 * background panel.
	 */
	private int mCurrentOperat = DiyOperatItem.OPERAT_TYPE_BG;
	private SparseArray<DiyPanel> mDiyPanels;
	private ThemeBean mInitThemeBean;
	private WidgetResViewBean mWidgetResViewBean;

	/**
	 * The given ViewGroup is the container that receives the child panels' root views; no layout
	 * of its own is inflated.
	 */
	public DiyPanelGroup(Activity act, IDiyEditor editor, FunctionAdapter functionAdpter, ViewGroup rootview) {
		super(act, editor, functionAdpter);
		mRootView = rootview;
		mDiyPanels = new SparseArray<DiyPanel>();
	}

	/**
	 * The previous panel is hidden first. If the same type is requested twice, the same panel is
	 * hidden and then shown again.
	 */
	public void showDiyPanel(int operat) {
		DiyPanel panel = mDiyPanels.get(mCurrentOperat);
		if (panel != null) {
			panel.hidePanel();
		}

		mCurrentOperat = operat;
		panel = mDiyPanels.get(mCurrentOperat);
		if (panel != null) {
			panel.showPanel();
		} else {
			// First use of a type: the panel is created, attached, cached, shown, given theme
			// attributes and then the widget bean. With no theme yet, initPanelAttr does nothing,
			// and initThemeBean fills the panel later.
			panel = DiyPanelFactory.createDiyPanel(mActivity, mIDiyEditor, mFunctionAdapter, mCurrentOperat);
			ViewGroup root = (ViewGroup) mRootView;

			root.addView(panel.getRootView());
			mDiyPanels.append(mCurrentOperat, panel);
			panel.showPanel();
			initPanelAttr(panel, mCurrentOperat);
			panel.notifyDataChange(mWidgetResViewBean);
		}
	}

	private void notifyChildrenDataChange() {
		// Only panels already created are notified; types never shown get the bean when they are
		// created.
		final SparseArray<DiyPanel> diyPanels = mDiyPanels;
		DiyPanel panel;
		final int count = diyPanels.size();
		for (int i = 0; i < count; i++) {
			panel = diyPanels.valueAt(i);
			panel.notifyDataChange(mWidgetResViewBean);
		}
	}

	@Override
	public void notifyDataChange(WidgetResViewBean widget) {
		mWidgetResViewBean = widget;
		notifyChildrenDataChange();
	}

	/**
	 * Each cached panel is re-initialised and hidden, because DiyOtherSettingPanel.initAttri makes
	 * itself visible. The showDiyPanel call then shows only the current type, creating it if
	 * needed.
	 */
	public void initThemeBean(ThemeBean themeBean) {
		mInitThemeBean = themeBean;

		DiyPanel panel;
		final int count = mDiyPanels.size();
		for (int i = 0; i < count; i++) {
			panel = mDiyPanels.valueAt(i);
			initPanelAttr(panel, mDiyPanels.keyAt(i));
			panel.hidePanel();
		}

		showDiyPanel(mCurrentOperat);
	}

	/**
	 * Atoms missing from a theme class stay null, and their cases are skipped: Days41 provides no
	 * setting bean, Clock no weather, refresh or temperature atom, and an unlisted theme class
	 * leaves all of them null.
	 */
	private void initPanelAttr(DiyPanel panel, int panelOperat) {
		if (mInitThemeBean != null) {
			ImageAtom bgAtom = null;
			ImagesAtom weatherAtom = null;
			ImagesAtom refreshAtom = null;
			TypefaceAtom timeAtom = null;
			TypefaceAtom tempAtom = null;
			TextAtom textAtom = null;
			SettingBean settingBean = null;

			if (mInitThemeBean instanceof Current42ThemeBean) {
				final Current42ThemeBean bean = (Current42ThemeBean) mInitThemeBean;
				bgAtom = bean.getmBackground();
				weatherAtom = bean.getmWeatherIcons();
				refreshAtom = bean.getmRefresh();
				timeAtom = bean.getmTime();
				tempAtom = bean.getmTemp();
				textAtom = bean.getmOtherText();
				settingBean = bean.getmSetting();
			} else if (mInitThemeBean instanceof Current41ThemeBean) {
				final Current41ThemeBean bean = (Current41ThemeBean) mInitThemeBean;
				bgAtom = bean.getmBackground();
				weatherAtom = bean.getmWeatherIcons();
				refreshAtom = bean.getmRefresh();
				timeAtom = bean.getmTime();
				tempAtom = bean.getmTemp();
				textAtom = bean.getmOtherText();
				settingBean = bean.getmSetting();
			} else if (mInitThemeBean instanceof Days41ThemeBean) {
				final Days41ThemeBean bean = (Days41ThemeBean) mInitThemeBean;
				bgAtom = bean.getmBackground();
				weatherAtom = bean.getmWeatherIcons();
				refreshAtom = bean.getmRefresh();
				timeAtom = bean.getmTime();
				tempAtom = bean.getmTemp();
				textAtom = bean.getmOtherText();
			} else if (mInitThemeBean instanceof ClockThemeBean) {
				final ClockThemeBean bean = (ClockThemeBean) mInitThemeBean;
				bgAtom = bean.getmBackground();
				timeAtom = bean.getmTime();
				textAtom = bean.getmOtherText();
				settingBean = bean.getmSetting();
			}

			// The casts rely on the factory mapping each type to its class; the panel was created
			// by the factory for the same key.
			switch (panelOperat) {
				case DiyOperatItem.OPERAT_TYPE_BG:
					if (bgAtom != null) {
						DiyBgPanel bgPanel = (DiyBgPanel) panel;
						bgPanel.initAttri(bgAtom);
					}
					break;
				case DiyOperatItem.OPERAT_TYPE_TEMP:
					if (tempAtom != null) {
						DiyTempPanel tempPanel = (DiyTempPanel) panel;
						tempPanel.initAttri(tempAtom);
					}
					break;

				case DiyOperatItem.OPERAT_TYPE_WEATHER_ICON:
					if (weatherAtom != null) {
						DiyWeatherIconPanel weatherIconPanel = (DiyWeatherIconPanel) panel;
						weatherIconPanel.initAttri(weatherAtom);
					}
					break;

				case DiyOperatItem.OPERAT_TYPE_TIME:
					if (timeAtom != null) {
						DiyTimePanel timePanel = (DiyTimePanel) panel;
						timePanel.initAttri(timeAtom);
					}
					break;

				case DiyOperatItem.OPERAT_TYPE_REFRESH:
					if (refreshAtom != null) {
						DiyRefreshPanel refreshPanel = (DiyRefreshPanel) panel;
						refreshPanel.initAttri(refreshAtom);
					}
					break;

				case DiyOperatItem.OPERAT_TYPE_TEXT:
					if (textAtom != null) {
						DiyTextPanel textPanel = (DiyTextPanel) panel;
						textPanel.initAttri(textAtom);
					}
					break;

				// The theme's own SettingBean is handed over, so edits in that panel change this
				// theme object.
				case DiyOperatItem.OPERAT_TYPE_OTHER:
					if (settingBean != null) {
						DiyOtherSettingPanel settingPanel = (DiyOtherSettingPanel) panel;
						settingPanel.initAttri(settingBean);
					}
					break;
			}
		}
	}
}
