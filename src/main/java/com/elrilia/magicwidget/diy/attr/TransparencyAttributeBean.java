/*
 * Holds an alpha percentage; MAX_ALPHA of 100 is both the seekbars' upper bound and the default.
 */
package com.elrilia.magicwidget.diy.attr;

public class TransparencyAttributeBean extends AttributeBean {

	public static final int MAX_ALPHA = 100;

	public int mAlpha = MAX_ALPHA;
}
