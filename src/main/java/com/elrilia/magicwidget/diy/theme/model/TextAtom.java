/*
 * Describes a text style: an integer type code, a shadow flag and a colour, plus the alpha from
 * ThemeAtom.
 */
package com.elrilia.magicwidget.diy.theme.model;

/**
 * 文字描述原子
 * 
 *
 */
public class TextAtom extends ThemeAtom {
	protected int mType;
	protected boolean mIsShadow = false;
	/**
	 * Defaults to opaque black as a packed ARGB int.
	 */
	protected int mColor = 0xFF000000;

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public boolean ismIsShadow() {
		return mIsShadow;
	}

	public void setmIsShadow(boolean mIsShadow) {
		this.mIsShadow = mIsShadow;
	}

	public int getmColor() {
		return mColor;
	}

	public void setmColor(int mColor) {
		this.mColor = mColor;
	}

	public Object clone() {
		return super.clone();
	}
}
