/*
 * Empty marker interface for attribute setting listeners; it declares no callbacks.
 */
package com.elrilia.magicwidget.diy.attr;

public interface OnAttributeSettingListener {

}
