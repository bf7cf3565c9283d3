/*
 * Groups images that share one source folder, keyed by file name, such as the states of one icon.
 * Setting alpha, style, layout, resource type or folder path here pushes the value down to every
 * current child ImageRes. setmSrcFolder rebuilds the children but copies only alpha, layout and
 * style into them, so setmResType and setmResFolderPath must be called after it to reach the new
 * children. toImagesAtom turns the whole group into an ImagesAtom with one ImageAtom per key.
 */
package com.elrilia.magicwidget.diy.themeres.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.util.BitmapLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ImagesRes extends ResBaseBean {

	protected String mSrcFolder;
	/**
	 * Each key is the bare file name passed to setmSrcFolder; each value's src is that name
	 * prefixed with the folder.
	 */
	protected HashMap<String, ImageRes> mImageReses = new HashMap<String, ImageRes>();
	protected int mResType;
	private String mResFolderPath;
	
	public String getmSrcFolder() {
		return mSrcFolder;
	}
	/**
	 * Throws away any earlier children. For folder "weather" and names {"sun.png","rain.png"}, it
	 * creates keys "sun.png" and "rain.png" with srcs "weather/sun.png" and "weather/rain.png". A
	 * repeated name replaces the earlier child.
	 */
	public void setmSrcFolder(String srcFolder, String[] srcStrings) {
		this.mSrcFolder = srcFolder;
		mImageReses.clear();
		int len = srcStrings.length;
		for (int i = 0; i < len; i++) {
			ImageRes imageRes = new ImageRes();
			imageRes.setmAlpha(mAlpha);
			imageRes.setmLayoutId(mLayoutId);
			imageRes.setmStyleId(mStyleId);
			imageRes.setmSrc(new StringBuilder(String.valueOf(srcFolder)).append(File.separator).append(srcStrings[i]).toString());
			mImageReses.put(srcStrings[i], imageRes);
		}
	}
	public String getmResFolderPath() {
		return mResFolderPath;
	}
	/**
	 * Only children that exist now receive this path; children built later by setmSrcFolder do
	 * not.
	 */
	public void setmResFolderPath(String mResFolderPath) {
		this.mResFolderPath = mResFolderPath;
		Set<Map.Entry<String, ImageRes>> entrySet = mImageReses.entrySet();
		Iterator<Map.Entry<String, ImageRes>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ImageRes> entry = iterator.next();
			ImageRes value = entry.getValue();
			value.setmResFolderPath(mResFolderPath);
		}
	}
	public HashMap<String, ImageRes> getmImageRes() {
		return mImageReses;
	}
	/**
	 * Stores the map as given; the group's alpha, ids, type and folder are not pushed into these
	 * children.
	 */
	public void setmImageRes(HashMap<String, ImageRes> mImageRes) {
		this.mImageReses = mImageRes;
	}
	
	/**
	 * This override and the next three store the value and then copy it into every current child;
	 * children added later keep their own values.
	 */
	@Override
	public void setmStyleId(int mStyleId) {
		super.setmStyleId(mStyleId);
		Set<Map.Entry<String, ImageRes>> entrySet = mImageReses.entrySet();
		Iterator<Map.Entry<String, ImageRes>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ImageRes> entry = iterator.next();
			ImageRes value = entry.getValue();
			value.setmStyleId(mStyleId);
		}
	}
	
	@Override
	public void setmLayoutId(int mLayoutId) {
		super.setmLayoutId(mLayoutId);
		Set<Map.Entry<String, ImageRes>> entrySet = mImageReses.entrySet();
		Iterator<Map.Entry<String, ImageRes>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ImageRes> entry = iterator.next();
			ImageRes value = entry.getValue();
			value.setmLayoutId(mLayoutId);
		}
	}
	
	@Override
	public void setmAlpha(float mAlpha) {
		super.setmAlpha(mAlpha);
		Set<Map.Entry<String, ImageRes>> entrySet = mImageReses.entrySet();
		Iterator<Map.Entry<String, ImageRes>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ImageRes> entry = iterator.next();
			ImageRes value = entry.getValue();
			value.setmAlpha(mAlpha);
		}
	}
	
	public int getmResType() {
		return mResType;
	}
	
	public void setmResType(int mResType) {
		this.mResType = mResType;
		Set<Map.Entry<String, ImageRes>> entrySet = mImageReses.entrySet();
		Iterator<Map.Entry<String, ImageRes>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ImageRes> entry = iterator.next();
			ImageRes value = entry.getValue();
			value.setmResType(mResType);
		}
	}
	
	/**
	 * The keys of the result match the keys of mImageReses. The group's alpha and resource type
	 * are set on the group atom as well as on each child atom.
	 */
	public ImagesAtom toImagesAtom() {
		ImagesAtom imagesAtom = new ImagesAtom();
		HashMap<String, ImageAtom> imageAtomsMap = new HashMap<String, ImageAtom>();
		Set<Map.Entry<String, ImageRes>> entrySet = mImageReses.entrySet();
		Iterator<Map.Entry<String, ImageRes>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ImageRes> entry = iterator.next();
			String key = entry.getKey();
			ImageRes value = entry.getValue();
			ImageAtom imageAtom = value.toImageAtom();
			imageAtomsMap.put(key, imageAtom);
		}
		imagesAtom.setmImageAtoms(imageAtomsMap);
		imagesAtom.setmAlpha(mAlpha);
		imagesAtom.setmOriginalResType(mResType);
		return imagesAtom;
	}

	/**
	 * The name is the last segment of the folder, cut at its first dot: "icons/weather.v2" gives
	 * "weather". The result is cached in mName.
	 */
	public String getName() {
		if (TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mSrcFolder) && mSrcFolder.length() > 0) {
			mSrcFolder.replace(File.separator + File.separator, File.separator);
			if (mSrcFolder.lastIndexOf(File.separator) == (mSrcFolder.length() - 1) && mSrcFolder.length() > 1) {
				mSrcFolder.substring(0, mSrcFolder.length() - 2);
			}
			String[] splits = mSrcFolder.split(File.separator);
			if (splits.length > 0) {
				mName = splits[splits.length - 1];
				splits = mName.split("\\.");
				if (splits.length > 0) {
					mName = splits[0];
				}
			}
		}
		return mName;
	}
	
	/**
	 * imageStateKey must be one of the file names given to setmSrcFolder. A null loader makes the
	 * child return null.
	 */
	public Bitmap getImage (BitmapLoader loader, String imageStateKey) {
		Bitmap image = null;
		if (mImageReses != null) {
			ImageRes imageRes = mImageReses.get(imageStateKey);
			image = imageRes.getImageResBitmap(loader);
		}
		return image;
	}
}
