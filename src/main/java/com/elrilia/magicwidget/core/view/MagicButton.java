/*
 * A Button subclass whose constructors only forward to Button, so inflating it, with or without a
 * default style, works as for Button.
 */
package com.elrilia.magicwidget.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 魔窗内widget使用的button
 */
public class MagicButton extends Button {

	public MagicButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MagicButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagicButton(Context context) {
		super(context);
	}

}
