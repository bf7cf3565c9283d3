/*
 * Describes a single image by a source path, a second path and a resource-type code, with alpha
 * inherited from ThemeAtom. getSrcPathUri turns the source path into a file Uri.
 */
package com.elrilia.magicwidget.diy.theme.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * 图象描述原子
 * 
 *
 */
public class ImageAtom extends ThemeAtom {
	protected String mSrcPath;
	protected String mOriginalPath;
	protected int mOriginalResType;

	public String getmSrcPath() {
		return mSrcPath;
	}

	public void setmSrcPath(String mSrcPath) {
		this.mSrcPath = mSrcPath;
	}

	public String getmOriginalPath() {
		return mOriginalPath;
	}

	public void setmOriginalPath(String mOriginalPath) {
		this.mOriginalPath = mOriginalPath;
	}

	public int getmOriginalResType() {
		return mOriginalResType;
	}

	public void setmOriginalResType(int mOriginalResType) {
		this.mOriginalResType = mOriginalResType;
	}

	/**
	 * A null or empty path gives the Uri parsed from an empty string rather than null, so callers
	 * always get a Uri object back.
	 */
	public Uri getSrcPathUri() {
		Uri uri;
		if (!TextUtils.isEmpty(mSrcPath)) {
			uri = Uri.fromFile(new File(mSrcPath));
		} else {
			uri = Uri.parse("");
		}
		return uri;
	}

	public Object clone() {
		final ImageAtom imageAtom = (ImageAtom) super.clone();
		return imageAtom;
	}
}
