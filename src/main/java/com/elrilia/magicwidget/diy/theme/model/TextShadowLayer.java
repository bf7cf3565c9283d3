/*
 * Holds a shadow's radius, x and y offsets and colour as public fields filled by the constructor.
 */
package com.elrilia.magicwidget.diy.theme.model;

public class TextShadowLayer{
	public float mRadius;
	public float mDx;
	public float mDy;
	public int mColor;
	
	public TextShadowLayer(float radius, float dx, float dy, int color) {
		this.mRadius = radius;
		this.mDx = dx;
		this.mDy = dy;
		this.mColor = color;
	}
}
