/*
 * Used for the time and temperature parts of the theme beans. It pairs an image set with a text
 * style under a type code that starts at -1, and alpha set here flows to both children and on to
 * each image.
 */
package com.elrilia.magicwidget.diy.theme.model;

/**
 * 时间温度描述原子
 * 
 *
 */
public class TypefaceAtom extends ThemeAtom {
	protected int mType = -1;
	protected ImagesAtom mImagesAtom = new ImagesAtom();
	protected TextAtom mTextAtom = new TextAtom();

	@Override
	public void setmAlpha(float mAlpha) {
		super.setmAlpha(mAlpha);
		mImagesAtom.setmAlpha(mAlpha);
		mTextAtom.setmAlpha(mAlpha);
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public ImagesAtom getmImagesAtom() {
		return mImagesAtom;
	}

	/**
	 * A new image set takes this atom's alpha at once, while a new text atom from setmTextAtom
	 * keeps its own alpha.
	 */
	public void setmImagesAtom(ImagesAtom mImagesAtom) {
		this.mImagesAtom = mImagesAtom;
		mImagesAtom.setmAlpha(mAlpha); // 如果父原子变动，子原子也随着变动
	}

	public TextAtom getmTextAtom() {
		return mTextAtom;
	}

	public void setmTextAtom(TextAtom mTextAtom) {
		this.mTextAtom = mTextAtom;
	}

	public Object clone() {
		final TypefaceAtom typefaceAtom = (TypefaceAtom) super.clone();
		typefaceAtom.mImagesAtom = (ImagesAtom) mImagesAtom.clone();
		typefaceAtom.mTextAtom = (TextAtom) mTextAtom.clone();
		return typefaceAtom;
	}
}
