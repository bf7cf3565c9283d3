/*
 * Base class for ImageAtom, ImagesAtom, TextAtom and TypefaceAtom. It carries an alpha that
 * defaults to 1.0 and a field-by-field clone.
 */
package com.elrilia.magicwidget.diy.theme.model;

import com.evrotia.core.util.Loger;

/**
 * 主题原子
 * 
 *
 */
public class ThemeAtom implements Cloneable {
	protected float mAlpha = 1.0f;

	public float getmAlpha() {
		return mAlpha;
	}

	public void setmAlpha(float mAlpha) {
		this.mAlpha = mAlpha;
	}
	
	/**
	 * Subclasses call this first, then replace any fields that hold objects.
	 */
	public Object clone() {
		Object object = null;
		try {
			object = super.clone();
		} catch (CloneNotSupportedException e) {
			if(Loger.isD()) {
				e.printStackTrace();
			}
		}
		return object;
	}
}
