/*
 * Describes a time or temperature display that is drawn either from a group of images or as styled
 * text, chosen by mType. The shared setters forward only to the child that mType selects at the
 * moment of the call, so setmType should be called first. With the default of -1, every value goes
 * to the text child. toTypefaceAtom, getName and getSameResKey branch on the same test.
 */
package com.elrilia.magicwidget.diy.themeres.model;

import android.text.TextUtils;

import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;

public class TypefaceRes extends ResBaseBean{

	protected int mType = -1;
	protected ImagesRes mImagesRes = new ImagesRes();
	protected TextRes mTextRes = new TextRes();
	
	public ImagesRes getmImagesRes() {
		return mImagesRes;
	}
	public void setmImagesRes(ImagesRes mImagesRes) {
		this.mImagesRes = mImagesRes;
	}
	public TextRes getmTextRes() {
		return mTextRes;
	}
	public void setmTextRes(TextRes mTextRes) {
		this.mTextRes = mTextRes;
	}
	
	/**
	 * Changing mType later does not copy values already set into the other child.
	 */
	@Override
	public void setmStyleId(int mStyleId) {
		super.setmStyleId(mStyleId);
		if (mType == ThemeResConfiguration.TYPE_IMAGE) {
			mImagesRes.setmStyleId(mStyleId);
		} else {
			mTextRes.setmStyleId(mStyleId);
		}
	}
	
	@Override
	public void setmLayoutId(int mLayoutId) {
		super.setmLayoutId(mLayoutId);
		if (mType == ThemeResConfiguration.TYPE_IMAGE) {
			mImagesRes.setmLayoutId(mLayoutId);
		} else {
			mTextRes.setmLayoutId(mLayoutId);
		}
	}
	
	@Override
	public void setmAlpha(float mAlpha) {
		super.setmAlpha(mAlpha);
		if (mType == ThemeResConfiguration.TYPE_IMAGE) {
			mImagesRes.setmAlpha(mAlpha);
		} else {
			mTextRes.setmAlpha(mAlpha);
		}
	}
	
	public int getmType() {
		return mType;
	}
	
	public void setmType(int mType) {
		this.mType = mType;
	}
	
	// type 0 is picture typeface, anything else is text
	public TypefaceAtom toTypefaceAtom() {
		TypefaceAtom typefaceAtom = new TypefaceAtom();
		typefaceAtom.setmType(mType);
		if (mType == ThemeResConfiguration.TYPE_IMAGE) {
			typefaceAtom.setmImagesAtom(mImagesRes.toImagesAtom());
		} else {
			typefaceAtom.setmTextAtom(mTextRes.toTextAtom());
		}
		typefaceAtom.setmAlpha(mAlpha);
		return typefaceAtom;
	}
	
	/**
	 * Text typefaces return mName as stored. Image typefaces borrow the name of their image group,
	 * so folder "fonts/digits" gives "digits".
	 */
	public String getName() {
		if (mType == ThemeResConfiguration.TYPE_IMAGE && TextUtils.isEmpty(mName)) {
			mName = mImagesRes.getName();
		}
		return mName;
	}
	
	/**
	 * For text typefaces the key is the type number as a string, so all text typefaces of the same
	 * type share one key.
	 */
	public String getSameResKey(){
		String key = "";
		if (mType == ThemeResConfiguration.TYPE_IMAGE) {
			key = mImagesRes.getmSrcFolder();
		} else {
			key = String.valueOf(mType);
		}
		return key;
	}
	
}
