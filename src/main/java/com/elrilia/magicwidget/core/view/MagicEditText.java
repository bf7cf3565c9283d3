/*
 * An EditText subclass whose constructors only forward to EditText, so inflating it, with or
 * without a style, works as for EditText.
 */
package com.elrilia.magicwidget.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 魔窗内使用的EditText
 */
public class MagicEditText extends EditText {

	public MagicEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MagicEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagicEditText(Context context) {
		super(context);
	}

}
