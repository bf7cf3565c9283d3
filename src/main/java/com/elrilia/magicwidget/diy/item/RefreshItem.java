/*
 * Refresh list cell; reuses ThemeItem's layout and loading toggle unchanged.
 */
package com.elrilia.magicwidget.diy.item;

import android.view.LayoutInflater;

public class RefreshItem extends ThemeItem{
	
	public RefreshItem(LayoutInflater inflater) {
		super(inflater);
	}
}
