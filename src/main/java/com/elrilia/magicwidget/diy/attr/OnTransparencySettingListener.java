/*
 * Callbacks from a transparency editor: live alpha changes, then confirmation with the bean, or
 * cancellation.
 */
package com.elrilia.magicwidget.diy.attr;

public interface OnTransparencySettingListener extends OnAttributeSettingListener {

	public void onCancelSetting();

	public void onConfirmSetting(TransparencyAttributeBean attribute);

	public void onTransparencySetting(TransparencyAttributeBean attribute);

}
