/*
 * Sets out the contract for moving theme beans to and from byte streams, with one reader and one
 * writer for each of Current41ThemeBean, Current42ThemeBean, Days41ThemeBean and ClockThemeBean.
 * Readers parse an InputStream into a bean. The overloaded beanToStream writers are picked at
 * compile time by the bean's declared type and return a boolean for success.
 */
package com.elrilia.magicwidget.diy.theme.converter;

import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 配置转换器抽象类
 * 
 *
 */
public abstract class ConfigConverter {
	public abstract Current41ThemeBean streamToCurrent41ThemeBean(
			InputStream inputStream);
	
	public abstract Current42ThemeBean streamToCurrent42ThemeBean(
			InputStream inputStream);

	public abstract Days41ThemeBean streamToDays41ThemeBean(
			InputStream inputStream);

	public abstract boolean beanToStream(Current41ThemeBean bean,
			OutputStream outputStream);
	
	public abstract boolean beanToStream(Current42ThemeBean bean,
			OutputStream outputStream);

	public abstract boolean beanToStream(Days41ThemeBean bean,
			OutputStream outputStream);

	public abstract ClockThemeBean streamToClockThemeBean(InputStream inputStream);

	public abstract boolean beanToStream(ClockThemeBean bean, OutputStream outputStream);
}
