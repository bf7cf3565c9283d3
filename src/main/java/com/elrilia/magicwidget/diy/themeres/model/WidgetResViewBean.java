/*
 * Pairs a WidgetResBean with the folder its files live in and builds from it atom objects and
 * Drawables for each widget part: background, weather icons, temperature, time and refresh. The
 * fill...Attr methods return new ImageAtom, ImagesAtom or TypefaceAtom objects whose paths join
 * this object's mResFolderPath with each resource's src. The get...Drawable methods pass the
 * matching ImageRes, a caller-supplied BitmapLoader and that same folder to
 * ThemeResUtil.getImageResDrawable. Every method returns null while the WidgetResBean or the
 * relevant part is unset, so setmThemeWidgetResBean must be called first for any non-null result.
 */
package com.elrilia.magicwidget.diy.themeres.model;

import android.graphics.drawable.Drawable;

import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.diy.themeres.ThemeResUtil;
import com.elrilia.magicwidget.util.BitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <br>功能简述: 数据类，组合小部件主题资源信息及其资源路径，并提供对应的属性和Drawable对象
 */
public class WidgetResViewBean {
	/**
	 * 主题资源信息
	 */
	private WidgetResBean mWidgetResBean;
	/**
	 * 资源所在路径
	 */
	private String mResFolderPath;
	/**
	 * 小部件的资源Id
	 */
	private int mWidgetResId;

	public ArrayList<ImageRes> mBackgrounds = new ArrayList<ImageRes>();

	public ArrayList<ImagesRes> mRefreshes = new ArrayList<ImagesRes>();

	public ArrayList<ImagesRes> mWeatherIcons = new ArrayList<ImagesRes>();

	public ArrayList<TypefaceRes> mTimes = new ArrayList<TypefaceRes>();

	public ArrayList<TypefaceRes> mTemps = new ArrayList<TypefaceRes>();

	public ArrayList<TextRes> mOTherTexts = new ArrayList<TextRes>();

	public WidgetResBean getmThemeWidgetResBean() {
		return mWidgetResBean;
	}

	public void setmThemeWidgetResBean(WidgetResBean mThemeWidgetResBean) {
		this.mWidgetResBean = mThemeWidgetResBean;
	}

	public String getmResFolderPath() {
		return mResFolderPath;
	}

	/**
	 * All paths and Drawables below use this folder, not the folder stored in the WidgetResBean,
	 * so changing only the bean's folder does not affect them.
	 */
	public void setmResFolderPath(String mResFolderPath) {
		this.mResFolderPath = mResFolderPath;
	}

	public int getmWidgetResId() {
		return mWidgetResId;
	}

	public void setmWidgetResId(int mWidgetResId) {
		this.mWidgetResId = mWidgetResId;
	}

	/**
	 * Builds a background ImageAtom carrying the resource type and the joined path; for example,
	 * folder "/sdcard/themes/t1" and src "bg.png" give "/sdcard/themes/t1/bg.png" where the
	 * separator is "/". Returns null when no background is set.
	 */
	public ImageAtom fillBackgroundAttr() {
		ImageAtom bgImage = null;
		if (mWidgetResBean != null && mWidgetResBean.getmBackgroundBean() != null) {
			ImageRes image = mWidgetResBean.getmBackgroundBean();
			bgImage = new ImageAtom();
			bgImage.setmOriginalResType(image.getmResType());
			bgImage.setmOriginalPath(mResFolderPath + File.separator + image.getmSrc());
		}
		return bgImage;
	}

	/**
	 * <br>功能简述:获取背景 ImageRes 对应的图片Drawable对象
	 * @param bitmapLoader
	 * @return 背景Drawable，无背景资源时为null
	 */
	public Drawable getBackgroundDrawable(BitmapLoader bitmapLoader) {
		Drawable img = null;
		if (mWidgetResBean != null && mWidgetResBean.getmBackgroundBean() != null) {
			ImageRes image = mWidgetResBean.getmBackgroundBean();
			img = ThemeResUtil.getImageResDrawable(image, bitmapLoader, mResFolderPath);
		}
		return img;
	}

	/**
	 * Copies every entry of the weather icon map, under its own key, into a new ImagesAtom. Each
	 * child atom gets only a path, and the resource type is set once on the container. An empty
	 * map yields an empty ImagesAtom rather than null.
	 */
	public ImagesAtom fillWeatherIconAttr() {
		ImagesAtom weatherIcon = null;
		if (mWidgetResBean != null && mWidgetResBean.getmWeatherIconsBean() != null) {
			ImagesRes image = mWidgetResBean.getmWeatherIconsBean();
			weatherIcon = new ImagesAtom();
			Set<Map.Entry<String, ImageRes>> entrySet = image.getmImageRes().entrySet();
			Iterator<Map.Entry<String, ImageRes>> itor = entrySet.iterator();
			while (itor.hasNext()) {
				Map.Entry<String, ImageRes> entry = itor.next();
				ImageRes orig = entry.getValue();
				ImageAtom atom = new ImageAtom();
				atom.setmOriginalPath(mResFolderPath + File.separator + orig.getmSrc());
				weatherIcon.getmImageAtoms().put(entry.getKey(), atom);
			}
			weatherIcon.setmOriginalResType(image.getmResType());
		}
		return weatherIcon;
	}

	/**
	 * <br>功能简述:获取天气图标索引对应的Drawable对象
	 * @param bitmapLoader
	 * @param imgName 天气图标索引
	 * @return
	 */
	public Drawable getWeatherIconDrawable(BitmapLoader bitmapLoader, String imgName) {
		Drawable img = null;
		if (mWidgetResBean != null && mWidgetResBean.getmWeatherIconsBean() != null) {
			ImagesRes weatherIcons = mWidgetResBean.getmWeatherIconsBean();
			// A name absent from the map gives null here, and that null is passed on to
			// ThemeResUtil unchanged.
			ImageRes image = weatherIcons.getmImageRes().get(imgName);
			img = ThemeResUtil.getImageResDrawable(image, bitmapLoader, mResFolderPath);
		}
		return img;
	}

	/**
	 * Builds a temperature TypefaceAtom in one of two shapes chosen by the resource type. For the
	 * image type it fills the atom's ImagesAtom the same way fillWeatherIconAttr does. Otherwise
	 * it copies alpha, colour and shadow flag from the TextRes into the atom's TextAtom.
	 */
	public TypefaceAtom fillTempAttr() {
		TypefaceAtom temp = null;
		if (mWidgetResBean != null && mWidgetResBean.getmTemperatureBean() != null) {
			TypefaceRes tempBean = mWidgetResBean.getmTemperatureBean();
			temp = new TypefaceAtom();
			// The type is copied first so the result records which of the two parts below was
			// filled.
			temp.setmType(tempBean.getmType());
			// 类型0为图片字体，其余为文字
			if (tempBean.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
				Set<Map.Entry<String, ImageRes>> entrySet = tempBean.getmImagesRes().getmImageRes()
						.entrySet();
				Iterator<Map.Entry<String, ImageRes>> itor = entrySet.iterator();
				while (itor.hasNext()) {
					Map.Entry<String, ImageRes> entry = itor.next();
					ImageRes orig = entry.getValue();
					ImageAtom atom = new ImageAtom();
					atom.setmOriginalPath(mResFolderPath + File.separator + orig.getmSrc());
					temp.getmImagesAtom().getmImageAtoms().put(entry.getKey(), atom);
				}
				temp.getmImagesAtom().setmOriginalResType(tempBean.getmImagesRes().getmResType());
			} else {
				// Only these three text properties are carried over; the image part is left as
				// created.
				temp.getmTextAtom().setmAlpha(tempBean.getmTextRes().getmAlpha());
				temp.getmTextAtom().setmColor(tempBean.getmTextRes().getmColor());
				temp.getmTextAtom().setmIsShadow(tempBean.getmTextRes().ismShadowEnable());
			}
		}
		return temp;
	}

	/**
	 * <br>功能简述:获取温度图标索引对应的Drawable对象
	 * @param bitmapLoader
	 * @param imgName 温度图标索引
	 * @return
	 */
	public Drawable getTempDrawable(BitmapLoader bitmapLoader, String imgName) {
		Drawable img = null;
		if (mWidgetResBean != null && mWidgetResBean.getmTemperatureBean() != null) {
			TypefaceRes tempBean = mWidgetResBean.getmTemperatureBean();
			// Looks the name up in the image map without checking the temperature type, unlike
			// fillTempAttr.
			ImageRes image = tempBean.getmImagesRes().getmImageRes().get(imgName);
			img = ThemeResUtil.getImageResDrawable(image, bitmapLoader, mResFolderPath);
		}
		return img;
	}

	/**
	 * Does the same two-way build as fillTempAttr, applied to the time part and reading the time
	 * TypefaceRes instead.
	 */
	public TypefaceAtom fillTimeAttr() {
		TypefaceAtom time = null;
		if (mWidgetResBean != null && mWidgetResBean.getmTimeBean() != null) {
			TypefaceRes timeBean = mWidgetResBean.getmTimeBean();
			time = new TypefaceAtom();
			time.setmType(timeBean.getmType());
			// 类型0为图片字体，其余为文字
			if (timeBean.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
				Set<Map.Entry<String, ImageRes>> entrySet = timeBean.getmImagesRes().getmImageRes()
						.entrySet();
				Iterator<Map.Entry<String, ImageRes>> itor = entrySet.iterator();
				while (itor.hasNext()) {
					Map.Entry<String, ImageRes> entry = itor.next();
					ImageRes orig = entry.getValue();
					ImageAtom atom = new ImageAtom();
					atom.setmOriginalPath(mResFolderPath + File.separator + orig.getmSrc());
					time.getmImagesAtom().getmImageAtoms().put(entry.getKey(), atom);
				}
				time.getmImagesAtom().setmOriginalResType(timeBean.getmImagesRes().getmResType());
			} else {
				time.getmTextAtom().setmAlpha(timeBean.getmTextRes().getmAlpha());
				time.getmTextAtom().setmColor(timeBean.getmTextRes().getmColor());
				time.getmTextAtom().setmIsShadow(timeBean.getmTextRes().ismShadowEnable());
			}
		}
		return time;
	}

	/**
	 * <br>功能简述:获取时间图标索引对应的Drawable对象
	 * @param bitmapLoader
	 * @param imgName 时间图标索引
	 * @return
	 */
	public Drawable getTimeDrawable(BitmapLoader bitmapLoader, String imgName) {
		Drawable img = null;
		if (mWidgetResBean != null && mWidgetResBean.getmTimeBean() != null) {
			TypefaceRes timeBean = mWidgetResBean.getmTimeBean();
			// As in getTempDrawable, the lookup goes straight to the image map whatever the time
			// type is.
			ImageRes image = timeBean.getmImagesRes().getmImageRes().get(imgName);
			img = ThemeResUtil.getImageResDrawable(image, bitmapLoader, mResFolderPath);
		}
		return img;
	}

	/**
	 * Does the same copy as fillWeatherIconAttr for the refresh icons: one path-only ImageAtom per
	 * key, with the type set on the container.
	 */
	public ImagesAtom fillRefreshAttr() {
		ImagesAtom refresh = null;
		if (mWidgetResBean != null && mWidgetResBean.getmRefreshIconsBean() != null) {
			ImagesRes image = mWidgetResBean.getmRefreshIconsBean();
			refresh = new ImagesAtom();
			Set<Map.Entry<String, ImageRes>> entrySet = image.getmImageRes().entrySet();
			Iterator<Map.Entry<String, ImageRes>> itor = entrySet.iterator();
			while (itor.hasNext()) {
				Map.Entry<String, ImageRes> entry = itor.next();
				ImageRes orig = entry.getValue();
				ImageAtom atom = new ImageAtom();
				atom.setmOriginalPath(mResFolderPath + File.separator + orig.getmSrc());
				refresh.getmImageAtoms().put(entry.getKey(), atom);
			}
			refresh.setmOriginalResType(image.getmResType());
		}
		return refresh;
	}

	/**
	 * <br>功能简述:获取刷新按钮索引对应的Drawable对象
	 * @param bitmapLoader
	 * @param imgName 刷新按钮索引
	 * @return
	 */
	public Drawable getRefreshDrawable(BitmapLoader bitmapLoader, String imgName) {
		Drawable img = null;
		if (mWidgetResBean != null && mWidgetResBean.getmRefreshIconsBean() != null) {
			ImagesRes image = mWidgetResBean.getmRefreshIconsBean();
			// A missing name gives a null ImageRes, which is handed to ThemeResUtil as is.
			ImageRes imageRes = image.getmImageRes().get(imgName);
			img = ThemeResUtil.getImageResDrawable(imageRes, bitmapLoader, mResFolderPath);
		}
		return img;
	}
}
