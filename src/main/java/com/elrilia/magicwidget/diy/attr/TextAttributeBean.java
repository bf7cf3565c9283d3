/*
 * Text attributes: inherited alpha plus a shadow flag (off) and color (black).
 */
package com.elrilia.magicwidget.diy.attr;

import android.graphics.Color;

public class TextAttributeBean extends TransparencyAttributeBean {
	
	public boolean mIsShadow = false;
	
	public int mColor = Color.BLACK;
	
}
