package com.elrilia.magicwidget.diy.attr;

/**
 * 编辑属性对象基类
 */
public abstract class AttributeBean {

}
