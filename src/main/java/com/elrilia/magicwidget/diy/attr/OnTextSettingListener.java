/*
 * Callbacks from a text-attribute editor: live alpha, shadow and color edits pass the current
 * bean, and confirm or cancel ends editing.
 */
package com.elrilia.magicwidget.diy.attr;

public interface OnTextSettingListener extends OnAttributeSettingListener {

	public void onCancelSetting();

	public void onConfirmSetting(TextAttributeBean attribute);

	public void onSettingAlpha(TextAttributeBean attribute);

	public void onSettingShadow(TextAttributeBean attribute);

	public void onSettingColor(TextAttributeBean attribute);

}
