/*
 * A TextView that, when built with XML attributes, reads a TypefaceName string and applies the
 * Typeface that TypefaceManager returns for it.
 */
package com.elrilia.magicwidget.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.util.TypefaceManager;

/**
 * 魔窗内widget使用的TextView
 */
public class MagicTextView extends TextView {

	public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public MagicTextView(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		Context ctx = getContext();
		if (attrs != null) {
			TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.MagicTextView);
			if (typedArray != null) {
				String fontName = typedArray.getString(R.styleable.MagicTextView_TypefaceName);
				// An empty name, or a null lookup result for an unknown name, leaves the default
				// typeface in place without error.
				if (!TextUtils.isEmpty(fontName)) {
					TypefaceManager typefaceManager = TypefaceManager.getInstance(ctx);
					Typeface typeface = typefaceManager.getTypeface(fontName);
					if (typeface != null) {
						setTypeface(typeface);
					}
				}
				typedArray.recycle();
			}
		}
	}
}
