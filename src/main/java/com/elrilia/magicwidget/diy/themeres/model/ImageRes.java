/*
 * Describes one image of a theme resource as a path relative to a resource folder, plus a type
 * that chooses whether the bitmap comes from the file system or from assets. getFullSrcPath joins
 * the folder and the path. toImageAtom and getImageResBitmap both use that joined path, so the
 * folder must be set before either is called.
 */
package com.elrilia.magicwidget.diy.themeres.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.util.BitmapLoader;

import java.io.File;

public class ImageRes extends ResBaseBean {
	protected String mSrc;
	protected int mResType;
	private String mResFolderPath;
	public String getmResFolderPath() {
		return mResFolderPath;
	}
	public void setmResFolderPath(String mResFolderPath) {
		this.mResFolderPath = mResFolderPath;
	}
	public String getmSrc() {
		return mSrc;
	}
	public void setmSrc(String mSrc) {
		this.mSrc = mSrc;
	}
	public int getmResType() {
		return mResType;
	}
	public void setmResType(int mResType) {
		this.mResType = mResType;
	}
	
	/**
	 * Joins the folder and the relative path with the platform separator: folder "themes/blue" and
	 * src "bg.png" give "themes/blue/bg.png".
	 */
	public String getFullSrcPath(){
		StringBuilder sb = new StringBuilder(String.valueOf(mResFolderPath));
		sb.append(File.separator).append(mSrc);
		return sb.toString();
	}
	
	/**
	 * Copies alpha, resource type and full path; style id, layout id and name are not carried
	 * over.
	 */
	public ImageAtom toImageAtom() {
		ImageAtom imageAtom = new ImageAtom();
		imageAtom.setmAlpha(mAlpha);
		imageAtom.setmOriginalResType(mResType);
		imageAtom.setmOriginalPath(getFullSrcPath());
		return imageAtom;
	}
	
	/**
	 * Takes the last path segment once and caches it in mName. ".9.png" is removed before ".png",
	 * so "bg/main.9.png" yields "main" rather than "main.9".
	 */
	public String getName() {
		if (TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mSrc) && mSrc.length() > 0) {
			mSrc.replace(File.separator + File.separator, File.separator);
			if (mSrc.lastIndexOf(File.separator) == (mSrc.length() - 1) && mSrc.length() > 1) {
				mSrc.substring(0, mSrc.length() - 2);
			}
			String[] splits = mSrc.split(File.separator);
			if (splits.length > 0) {
				mName = splits[splits.length - 1];
				mName = mName.replace(".9.png", "");
				mName = mName.replace(".png", "");
			}
		}
		return mName;
	}
	
	/**
	 * Returns null when the loader is null or when the resource type matches neither of the two
	 * known kinds.
	 */
	public Bitmap getImageResBitmap(BitmapLoader loader) {
		Bitmap resBitmap = null;
		if (loader != null) {
			String srcFilePath = getFullSrcPath();
			switch (mResType) {
				case ThemeResConfiguration.RES_TYPE_PATH:
					// file system resource
					resBitmap = loader.getBitmapFromPath(srcFilePath);
					break;
				case ThemeResConfiguration.RES_TYPE_ASSETS:
					// assets resource
					resBitmap = loader.getBitmapFromAssets(srcFilePath);
					break;
				default:
					break;
			}
		}
		return resBitmap;
	}
	
}
