package com.elrilia.magicwidget.store.theme.util;

import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.weather.http.model.FeaturedThemeTab;

import java.util.ArrayList;

/** 
 * 数据监听
 */
public interface OnThemeDataListener {
	/**
	 * 查询本地数据完成
	 * 
	 * @param responseData				本地主题数据
	 */
	void onThemeDataQueryCompleteLocal(ArrayList<ThemeResBean> responseData);
	
	/**
	 * 查询所有数据完成
	 * 
	 * @param responseData				所有数据
	 */
	void onThemeDataQueryCompleteAll(ArrayList<FeaturedThemeTab> responseData);
}
