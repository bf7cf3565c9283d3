package com.elrilia.magicwidget.diy.themeres.parser;

import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;

import java.io.InputStream;

/**
 * 各个桌面特殊元素皮肤包资源解析器基类
 */
public abstract class ThemeResParser {

	/**
	 * 解析皮肤资源信息
	 * 
	 * @param resFolderPath
	 *            : 皮肤资源包文件夹所在路径
	 * @param resType
	 *            : 资源类型
	 */
	abstract public ThemeResBean parse(InputStream inStream, String resFolderPath, int resType);

	/**
	 * 解析皮肤包资源id
	 */
	public abstract String parseThemeResId(InputStream inStream);

}
