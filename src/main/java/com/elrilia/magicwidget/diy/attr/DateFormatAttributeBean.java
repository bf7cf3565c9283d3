package com.elrilia.magicwidget.diy.attr;

/**
 * 日期格式属性信息对象
 * 
 * 
 */
public class DateFormatAttributeBean extends AttributeBean {

	/**
	 * 格式种类
	 */
	public int mFormatStyle = 1;

	/**
	 * 日期字串
	 */
	public String mDateString;

}
