/*
 * Describes a text element of a theme by type, color, alpha and shadow flag, and turns it into a
 * TextAtom.
 */
package com.elrilia.magicwidget.diy.themeres.model;

import com.elrilia.magicwidget.diy.theme.model.TextAtom;

public class TextRes extends ResBaseBean {

	protected int mType;
	protected int mColor;
	protected boolean mShadowEnable;
	
	public int getmType() {
		return mType;
	}
	public void setmType(int mType) {
		this.mType = mType;
	}
	public int getmColor() {
		return mColor;
	}
	public void setmColor(int mColor) {
		this.mColor = mColor;
	}
	public boolean ismShadowEnable() {
		return mShadowEnable;
	}
	public void setmShadowEnable(boolean mShadowEnable) {
		this.mShadowEnable = mShadowEnable;
	}
	
	/**
	 * Copies alpha, color, type and shadow flag; style id, layout id and name are not carried
	 * over.
	 */
	public TextAtom toTextAtom() {
		TextAtom textAtom = new TextAtom();
		textAtom.setmAlpha(mAlpha);
		textAtom.setmColor(mColor);
		textAtom.setmType(mType);
		textAtom.setmIsShadow(mShadowEnable);
		return textAtom;
	}
	
}
