package com.elrilia.magicwidget.diy.panel;

import android.app.Activity;
import android.view.View;

import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.diy.FunctionAdapter;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.diy.util.IDiyEditor;

/**
 * Base for the editor's panels. Subclasses must set mRootView before showPanel or hidePanel is
 * called.
 */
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
		// GONE instead of INVISIBLE, so hidden panels take no space in the shared container.
		mRootView.setVisibility(View.GONE);
	}

	public abstract void notifyDataChange(WidgetResViewBean widget);

	static class DiyPanelFactory {
		/**
		 * Each type key maps to one panel class. DiyPanelGroup.initPanelAttr casts by the same
		 * keys. Any other type throws IllegalArgumentException.
		 */
		public static DiyPanel createDiyPanel(Activity act, IDiyEditor editor, FunctionAdapter adpter, int type) {
			DiyPanel diyPanel = null;
			switch (type) {
				case 1:
					diyPanel = new DiyBgPanel(act, editor, adpter);
					break;
				case 2:
					diyPanel = new DiyTempPanel(act, editor, adpter);
					break;

				case 3:
					diyPanel = new DiyWeatherIconPanel(act, editor, adpter);
					break;

				case 4:
					diyPanel = new DiyTimePanel(act, editor, adpter);
					break;

				case 5:
					diyPanel = new DiyRefreshPanel(act, editor, adpter);
					break;

				case 6:
					diyPanel = new DiyTextPanel(act, editor, adpter);
					break;

				case 7:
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
