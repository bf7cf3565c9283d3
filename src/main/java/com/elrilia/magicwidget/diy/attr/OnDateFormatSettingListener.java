/*
 * Callback contract for a date-format setting UI: live format changes, final confirmation with the
 * chosen bean, or cancellation.
 */
package com.elrilia.magicwidget.diy.attr;

/**
 * 
 * <br>类描述:日期样式设置监听器
 * <br>功能详细描述:
 * 
 */
public interface OnDateFormatSettingListener extends
		OnAttributeSettingListener {

	public void onConfirmSetting(DateFormatAttributeBean bean);

	/**
	 * 
	 * <br>功能简述:日期样式改变
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param bean
	 */
	public void onFormatSetting(DateFormatAttributeBean bean);

	public void onCancelSetting();

}
