/*
 * Factory contract that returns the attribute dialog for a DIALOG_TYPE_ code.
 */
package com.elrilia.magicwidget.diy.attr;

public interface IAttributeDialogBuilder {

	/**
	 * 创建属性编辑对话框
	 * 
	 * @param attributeDialogType
	 *            属性编辑对话框类型，如日期格式编辑对话框、透明度设置对话框
	 */
	AttributeDialog createAttributeEditDialog(int attributeDialogType);
}
