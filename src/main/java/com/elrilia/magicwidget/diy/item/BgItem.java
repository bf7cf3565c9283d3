/*
 * Background list cell; reuses ThemeItem's layout and loading toggle unchanged.
 */
package com.elrilia.magicwidget.diy.item;

import android.view.LayoutInflater;

public class BgItem extends ThemeItem {

	public BgItem(LayoutInflater inflater) {
		super(inflater);
	}
}
