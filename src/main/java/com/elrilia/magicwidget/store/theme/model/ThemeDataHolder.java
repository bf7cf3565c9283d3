package com.elrilia.magicwidget.store.theme.model;

import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;

/** 
 * 暂时先用一个类持有对象，跳转传递
 */
public class ThemeDataHolder {
	/**
	 * 主题详情界面 当前传递的storethemeinfobean
	 */
	public static StoreThemeInfoBean sStoreThemeInfoBean = null;
	/**
	 * 主题详情界面 当前传递的themeresbean
	 */
	public static ThemeResBean sThemeResBean = null;
}
