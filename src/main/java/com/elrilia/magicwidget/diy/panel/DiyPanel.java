/*
 * Base for the DIY editing panels. It holds the activity, the editor callback and the function
 * adapter shared by every subclass, and toggles its root view's visibility. The nested factory
 * maps an operation type to a concrete panel. mRootView comes from ViewHolder, so subclasses must
 * assign it before showPanel or hidePanel is called.
 */
package com.elrilia.magicwidget.diy.panel;

import android.app.Activity;
import android.view.View;

import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.diy.FunctionAdapter;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.diy.util.IDiyEditor;

public abstract class DiyPanel extends ViewHolder {
	protected Activity mActivity;
	protected IDiyEditor mIDiyEditor;
	protected FunctionAdapter mFunctionAdapter;

	public DiyPanel(Activity act, IDiyEditor editor, FunctionAdapter functionAdpter) {
		this.mActivity = act;
		this.mIDiyEditor = editor;
		this.mFunctionAdapter = functionAdpter;
	}

	public void showPanel() {
		mRootView.setVisibility(View.VISIBLE);
	}

	public void hidePanel() {
		// GONE frees the layout space, unlike the INVISIBLE that DiyOtherSettingPanel sets before
		// initAttri.
		mRootView.setVisibility(View.GONE);
	}

	/**
	 * DiyPanelGroup passes its latest WidgetResViewBean here, which is null until its own
	 * notifyDataChange has run.
	 */
	public abstract void notifyDataChange(WidgetResViewBean widget);

	static class DiyPanelFactory {
		/**
		 * Every call builds a new panel; DiyPanelGroup caches the result per type. An unlisted
		 * type throws IllegalArgumentException rather than returning null.
		 */
		public static DiyPanel createDiyPanel(Activity act, IDiyEditor editor, FunctionAdapter adpter, int type) {
			DiyPanel diyPanel = null;
			switch (type) {
				case DiyOperatItem.OPERAT_TYPE_BG:
					diyPanel = new DiyBgPanel(act, editor, adpter);
					break;
				case DiyOperatItem.OPERAT_TYPE_TEMP:
					diyPanel = new DiyTempPanel(act, editor, adpter);
					break;

				case DiyOperatItem.OPERAT_TYPE_WEATHER_ICON:
					diyPanel = new DiyWeatherIconPanel(act, editor, adpter);
					break;

				case DiyOperatItem.OPERAT_TYPE_TIME:
					diyPanel = new DiyTimePanel(act, editor, adpter);
					break;

				case DiyOperatItem.OPERAT_TYPE_REFRESH:
					diyPanel = new DiyRefreshPanel(act, editor, adpter);
					break;

				case DiyOperatItem.OPERAT_TYPE_TEXT:
					diyPanel = new DiyTextPanel(act, editor, adpter);
					break;

				case DiyOperatItem.OPERAT_TYPE_OTHER:
					diyPanel = new DiyOtherSettingPanel(act, editor, adpter);
					break;

				default:
					throw new IllegalArgumentException(
							"DiyPanelFactory.createDiyPanel(inflater, type): type is not defined");
			}

			return diyPanel;
		}
	}
}
