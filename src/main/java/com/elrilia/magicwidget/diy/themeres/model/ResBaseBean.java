/*
 * Holds the attributes every theme resource bean shares: style id, layout id, alpha and a lazily
 * filled display name.
 */
package com.elrilia.magicwidget.diy.themeres.model;

public class ResBaseBean {

	/**
	 * Stays -1 until set; ThemeResBean combines style and layout into the key it files a bean
	 * under.
	 */
	protected int mStyleId = -1;
	
	protected int mLayoutId = -1;
	
	protected float mAlpha = 1.0f;
	
	protected String mName;
	
	public int getmStyleId() {
		return mStyleId;
	}
	
	public void setmStyleId(int mStyleId) {
		this.mStyleId = mStyleId;
	}
	
	public int getmLayoutId() {
		return mLayoutId;
	}
	
	public void setmLayoutId(int mLayoutId) {
		this.mLayoutId = mLayoutId;
	}
	
	public float getmAlpha() {
		return mAlpha;
	}
	
	public void setmAlpha(float mAlpha) {
		this.mAlpha = mAlpha;
	}
	
}
