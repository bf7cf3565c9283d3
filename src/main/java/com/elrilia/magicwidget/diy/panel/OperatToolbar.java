/*
 * Builds a row of operation tabs inside a ScrollTab, one DiyOperatItem per type in the given
 * array, and shows the DiyPanelGroup panel for whichever tab is tapped. The selected type is held
 * in mCurrentOperat. Items are looked up by type in a SparseArray, while the array order gives
 * each tab's position for hiding dividers.
 */
package com.elrilia.magicwidget.diy.panel;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.elrilia.magicwidget.core.view.ScrollTab;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;

/**
 * Diy 操作面板控制类
 */
public class OperatToolbar extends ViewHolder implements DiyOperatItem.OperatCommandListener {

	/**
	 * setSelectOperatIiem uses the lookup for this starting type without a null check, so
	 * OPERAT_TYPE_BG needs to be in operatTypes.
	 */
	private int mCurrentOperat = DiyOperatItem.OPERAT_TYPE_BG;
	private DiyPanelGroup mDiyPanelGroup;
	private SparseArray<DiyOperatItem> mDiyOperatItems;
	private int[] mOperatTpyes;

	public OperatToolbar(int[] operatTypes, ScrollTab scrollTab, LayoutInflater inflate, DiyPanelGroup diyPanelGroup) {
		mRootView = scrollTab;
		mDiyPanelGroup = diyPanelGroup;
		mOperatTpyes = operatTypes;
		mDiyOperatItems = new SparseArray<DiyOperatItem>();
		initToolBar(mOperatTpyes, scrollTab, inflate);
		mDiyPanelGroup.showDiyPanel(mCurrentOperat);

	}

	private void initToolBar(int[] operatTpyes, ScrollTab scrollTab, LayoutInflater inflate) {
		DiyOperatItem operatItem = null;
		View rootView = null;
		int itemsCount = operatTpyes.length;
		for (int i = 0; i < itemsCount; i++) {
			operatItem = new DiyOperatItem(inflate, operatTpyes[i]);
			operatItem.setOperatCommandListener(this);
			rootView = operatItem.getRootView();
			scrollTab.addView(rootView);
			// The last tab never shows a divider.
			if (i == itemsCount - 1) {
				// 如果为最后一个，则不需要分割线
				operatItem.setDividingViewVisibility(false);
			}
			if (mCurrentOperat == operatTpyes[i]) {
				operatItem.setSelect(true);
			}
			mDiyOperatItems.append(operatTpyes[i], operatItem);
		}
	}

	/**
	 * Returns -1 when the type is not in the array.
	 */
	private int indexOfType(int type) {
		int index = -1;
		int length = mOperatTpyes.length;
		for (int i = 0; i < length; i++) {
			if (type == mOperatTpyes[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	private int typeOfIndex(int index) {
		int type = -1;
		int length = mOperatTpyes.length;
		// For the first tab the previous index is -1, so this gives -1. The lookup for -1 then
		// yields null, and no earlier item is touched.
		if (index < length && index > -1 && length > 0) {
			type = mOperatTpyes[index];
		}
		return type;
	}

	public void setSelectOperatIiem(int operatItem) {
		// 取消上一个选中的状态
		DiyOperatItem diyOperatItem = mDiyOperatItems.get(mCurrentOperat);
		diyOperatItem.setSelect(false);
		mCurrentOperat = operatItem;
		// 显示当前选中的状态
		diyOperatItem = mDiyOperatItems.get(mCurrentOperat);
		diyOperatItem.setSelect(true);
		// 当前选中项及其前一项不显示分隔线
		int length = mDiyOperatItems.size();
		DiyOperatItem tItem;
		for (int i = 0; i < length; i++) {
			tItem = mDiyOperatItems.valueAt(i);
			// All dividers are reset before two are hidden: with types {A, B, C}, selecting C
			// hides the dividers of C and B.
			tItem.setDividingViewVisibility(true);
		}
		diyOperatItem = mDiyOperatItems.get(mCurrentOperat);
		diyOperatItem.setDividingViewVisibility(false);
		int currentIndex = indexOfType(mCurrentOperat);
		int index = currentIndex - 1;
		int preOperatType = typeOfIndex(index);
		diyOperatItem = mDiyOperatItems.get(preOperatType);
		if (diyOperatItem != null) {
			diyOperatItem.setDividingViewVisibility(false);
		}
	}

	/**
	 * A disabled toolbar ignores taps on its items, e.g. until the editor's data is ready.
	 */
	public void setEnabled(boolean enabled) {
		for (int i = 0; i < mDiyOperatItems.size(); i++) {
			mDiyOperatItems.valueAt(i).getRootView().setEnabled(enabled);
		}
	}

	@Override
	public void onOperatCommand(int operatItem) {
		// Tapping the tab that is already selected does nothing.
		if (mCurrentOperat != operatItem) {
			setSelectOperatIiem(operatItem);
			mDiyPanelGroup.showDiyPanel(operatItem);
		}
	}

}
