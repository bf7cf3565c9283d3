/*
 * Static helpers for theme beans: alpha conversions between 0–1 fractions and 0–255 values, colour
 * alpha changes, random ids, and saving a theme to app-private storage. The save*ThemeConfig
 * methods copy each image the bean's atoms point to into the files directory as a PNG. They set
 * each atom's mSrcPath to its saved copy, then serialise the whole bean with ConfigJsonConverter
 * to "<themeId>_magic.cfg". Images are saved first so the written config already holds the new
 * paths. saveImageAtom alone decodes, writes and deletes files; the other private save methods
 * only walk ImagesAtom lists and image-type TypefaceAtoms down to it.
 */
package com.elrilia.magicwidget.diy.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.diy.theme.converter.ConfigJsonConverter;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.util.BitmapLoader;
import com.elrilia.magicwidget.util.CommonUtil;
import com.evrotia.core.util.Loger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Abstract only so it cannot be instantiated; every member is static.
 */
public abstract class ThemeUtil {
	
	/**
	 * Scales a 0–1 fraction to 0–255 and truncates, so 0.5f gives 127 (not 128) and 1f gives 255.
	 */
	public static int alphaToInt(float alpha) {
		int result = (int) (255f * alpha);

		return result;
	}

	/**
	 * Inverse of alphaToInt: 255 gives 1.0 and 128 gives about 0.502.
	 */
	public static float alphaToFloat(int alpha) {
		float result = (float) alpha / 255f;

		return result;
	}
	
	/**
	 * 设置color Alpha值
	 * @param color
	 * @param alpha
	 * @return
	 */
	public static int setColorAlpha(int color, float alpha) {
		// Color.argb with zero RGB yields only the alpha byte, which is ORed over the colour's RGB
		// bits, so the old alpha is replaced. Example: 0x80FF0000 with 0.5f gives alpha 127
		// (0x7F), so the result is 0x7FFF0000.
		int colorWithAlpha = Color.argb((int) (255f * alpha), 0, 0, 0);
		return 0xffffff & color | colorWithAlpha;
	}

	public static int addAlphaToColor(int color, float alpha) {
		// Unlike setColorAlpha, this multiplies the colour's existing alpha. Example: 0x80FF0000
		// (alpha 128) with 0.5f gives 64, so the result is 0x40FF0000.
		int colorWithAlpha = Color.argb((int) (Color.alpha(color) * alpha), 0, 0, 0);
		return 0xffffff & color | colorWithAlpha;
	}
	
	/**
	 * Random UUID in its standard 36-character hyphenated text form.
	 */
	public static String getUUID() {
		String uuid = UUID.randomUUID().toString();
		return uuid;
	}
	
	/**
	 * Returns null when either argument is null or the atom's original resource type is neither a
	 * file path nor an assets path.
	 */
	public static Bitmap getImageAtomOriginalBitmap(ImageAtom imageAtom, BitmapLoader bitmapLoader) {
		Bitmap bitmap = null;
		if (imageAtom != null && bitmapLoader != null) {
			switch (imageAtom.getmOriginalResType()) {
				case ThemeResConfiguration.RES_TYPE_PATH : {
					bitmap = bitmapLoader.getBitmapFromPath(imageAtom.getmOriginalPath());
					break;
				}
				case ThemeResConfiguration.RES_TYPE_ASSETS : {
					bitmap = bitmapLoader.getBitmapFromAssets(imageAtom.getmOriginalPath());
					break;
				}
				default : {
					break;
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Same lookup as getImageAtomOriginalBitmap, but the loader returns a Drawable; the null cases
	 * are the same.
	 */
	public static Drawable getImageAtomOriginalDrawable(ImageAtom imageAtom, BitmapLoader bitmapLoader) {
		Drawable drawable = null;
		if (imageAtom != null && bitmapLoader != null) {
			switch (imageAtom.getmOriginalResType()) {
				case ThemeResConfiguration.RES_TYPE_PATH : {
					drawable = bitmapLoader.getBitmapFromPathToDrawable(imageAtom.getmOriginalPath());
					break;
				}
				case ThemeResConfiguration.RES_TYPE_ASSETS : {
					drawable = bitmapLoader.getBitmapFromAssetsToDrawable(imageAtom.getmOriginalPath());
					break;
				}
				default : {
					break;
				}
			}
		}
		return drawable;
	}
	
	/**
	 * 将图片以PNG文件保存在files目录内
	 * @param context
	 * @param bitmap
	 * @param fileName
	 * @return 如果保存成功，返回保存后的文件位置，如果保存失败，返回null
	 */
	private static File saveResBitmapInFilesDir(Context context, Bitmap bitmap, String fileName) {
		File savedFile = null;
		// A null bitmap (for example a failed decode) or an empty name skips the write and returns
		// null.
		if (bitmap != null && !TextUtils.isEmpty(fileName)) {
			savedFile = CommonUtil.saveBitmapInFilesDir(context, bitmap, fileName,
					Bitmap.CompressFormat.PNG, 100, 1);
		}
		
		return savedFile;
	}
	
	/**
	 * 获取保存在本地的图片名
	 * @param namePrefix
	 * @param atom
	 * @return
	 */
	private static String imageAtomFileName(String namePrefix, ImageAtom atom) {
		// The name depends only on the theme id and the original path, so the same source image in
		// the same theme always maps to the same file name. That lets saveImageAtom detect an
		// image it already saved.
		String fileName = namePrefix + "_" + CommonUtil.md5(atom.getmOriginalPath());
		return fileName;
	}
	
	/**
	 * 保存imageAtom对象内的图片资源，将图片文件保存到“context.getFilesDir().getAbsolutePath()”内，
	 * 并设置保存后的图片路径到mSrcPath内。
	 * @param context
	 * @param namePrefix
	 * @param imageAtom
	 * @param bitmapLoader
	 */
	private static void saveImageAtom(Context context, String namePrefix,
			ImageAtom imageAtom, BitmapLoader bitmapLoader) {
		
		// 如果图片需要保存，则将文件保存到本主题特定目录内
		String fileName = imageAtomFileName(namePrefix, imageAtom);
		
		// The copy is skipped only when mSrcPath already ends with the computed file name; an
		// empty mSrcPath always triggers a save.
		boolean isNeedSave = true;
		if (!TextUtils.isEmpty(imageAtom.getmSrcPath())) {
			// mSrcPath不为空，判断下当前要保存的图片是否为同一张
			if (imageAtom.getmSrcPath().endsWith(fileName)) {
				// 之前保存过这张图
				isNeedSave = false;
			}
		}
		
		if (isNeedSave) {
			Bitmap bitmap = null;
			// Original paths ending in "@null" mark a blank image, so the app's transparent
			// drawable is decoded instead of loading the path.
			if (imageAtom.getmOriginalPath().endsWith("@null")) {
				// 如果主题bean本身带空白图，则使用透明图展现
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mgw_transparency_bg);

			} else {
				bitmap = ThemeUtil.getImageAtomOriginalBitmap(imageAtom, bitmapLoader);
			}
			// 将图片保存，然后把文件路径赋值给ImageAtom对象
			File imgFile = saveResBitmapInFilesDir(context, bitmap, fileName);
			
			// When the write fails, mSrcPath and the earlier file stay as they were. The old file
			// is deleted only after the new one exists, so the atom always points at a file
			// written by some save.
			if (imgFile != null) {
				if (!TextUtils.isEmpty(imageAtom.getmSrcPath())) {
					// 删除之前保存的图片
					File tempFile = new File(imageAtom.getmSrcPath());
					CommonUtil.deleteFile(tempFile);
				}
				imageAtom.setmSrcPath(imgFile.getAbsolutePath());
			}
		}
	}
	
	/**
	 * 保存imagesAtom对象内的图片资源，将图片文件保存到“context.getFilesDir().getAbsolutePath()”内，
	 * 并设置保存后的图片路径到mSrcPath内。
	 * @param context
	 * @param namePrefix
	 * @param imagesAtom
	 * @param bitmapLoader
	 */
	private static void saveImagesAtom(Context context, String namePrefix,
			ImagesAtom imagesAtom, BitmapLoader bitmapLoader) {
		// Each image in the list is handled on its own, so one failed copy leaves the others
		// saved.
		List<ImageAtom> imageAtomList = imagesAtom.getImageAtomList();
		for (ImageAtom imageAtom : imageAtomList) {
			saveImageAtom(context, namePrefix, imageAtom, bitmapLoader);
		}
	}
	
	/**
	 * 保存typefaceAtom对象内的图片资源，将图片文件保存到“context.getFilesDir().getAbsolutePath()”内，
	 * 并设置保存后的图片路径到mSrcPath内。
	 * @param context
	 * @param namePrefix
	 * @param typefaceAtom
	 * @param bitmapLoader
	 */
	private static void saveTypefaceAtom(Context context, String namePrefix, 
			TypefaceAtom typefaceAtom, BitmapLoader bitmapLoader) {
		// Types other than 0 save nothing and leave the atom unchanged.
		if (0 == typefaceAtom.getmType()) {
			// 图片字体类型，则操作typefaceAtom的ImagesAtom部分
			saveImagesAtom(context, namePrefix, typefaceAtom.getmImagesAtom(), bitmapLoader);
		}
	}
	
	/**
	 * 保存ThemeBean对象内的图片资源，将图片文件保存到“context.getFilesDir().getAbsolutePath()”内
	 * 
	 * @param thimeBean 
	 * @param context
	 */
	public static Current42ThemeBean saveCurrent42ThemeConfig(Current42ThemeBean thimeBean, Context context) {

		// A fresh loader with its cache turned off is used for this one save.
		BitmapLoader bitmapLoader = new BitmapLoader(context);
		bitmapLoader.disableCache();
		String namePrefix = thimeBean.getmThemeId();
		// The theme id becomes the prefix for every saved image and for the config file name, so
		// two themes never share files.
		thimeBean.setmResFolder(context.getFilesDir().getAbsolutePath());

		// The order matters: each call rewrites atom paths inside the bean, and the config written
		// below must contain those paths.
		saveBg(context, namePrefix, thimeBean.getmBackground(), bitmapLoader);

		saveRefresh(context, namePrefix, thimeBean.getmRefresh(), bitmapLoader);

		saveWeatherIcons(context, namePrefix, thimeBean.getmWeatherIcons(), bitmapLoader);

		saveTemp(context, namePrefix, thimeBean.getmTemp(), bitmapLoader);

		saveTime(context, namePrefix, thimeBean.getmTime(), bitmapLoader);

		ConfigJsonConverter converter = new ConfigJsonConverter();
		FileOutputStream fos = null;
		try {
			// Same name that WidgetThemeManager.loadThemeBean opens to read the theme back.
			String fileName = namePrefix + "_" + "magic.cfg";
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			boolean result = converter.beanToStream(thimeBean, fos);
			// 如果结果为true，说明存储成功
			if (result) {
				// mIsHanging is cleared only on a successful write; a false result or a missing
				// file leaves its earlier value. The bean is changed in place and is also
				// returned.
				thimeBean.setmIsHanging(false);
			}
		} catch (FileNotFoundException e) {
			if (Loger.isD()) {
				e.printStackTrace();
			}
		} finally {
			// The stream is closed even when serialising threw; close errors are only printed in
			// debug builds.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					if (Loger.isD()) {
						e.printStackTrace();
					}
				}
			}
		}
		return thimeBean;
	}

	/**
	 * Same steps as saveCurrent42ThemeConfig for the Current41 bean type.
	 */
	public static Current41ThemeBean saveCurrent41ThemeConfig(Current41ThemeBean thimeBean, Context context) {
		BitmapLoader bitmapLoader = new BitmapLoader(context);
		bitmapLoader.disableCache();
		String namePrefix = thimeBean.getmThemeId();
		// Here mResFolder is set to the theme id; loadThemeBean replaces it with the
		// files-directory path when the config is read back.
		thimeBean.setmResFolder(namePrefix);

		saveBg(context, namePrefix, thimeBean.getmBackground(), bitmapLoader);

		saveRefresh(context, namePrefix, thimeBean.getmRefresh(), bitmapLoader);

		saveWeatherIcons(context, namePrefix, thimeBean.getmWeatherIcons(), bitmapLoader);

		saveTemp(context, namePrefix, thimeBean.getmTemp(), bitmapLoader);

		saveTime(context, namePrefix, thimeBean.getmTime(), bitmapLoader);

		ConfigJsonConverter converter = new ConfigJsonConverter();
		FileOutputStream fos = null;
		try {
			String fileName = namePrefix + "_" + "magic.cfg";
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			boolean result = converter.beanToStream(thimeBean, fos);
			// 如果结果为true，说明存储成功
			if (result) {
				thimeBean.setmIsHanging(false);
			}
		} catch (FileNotFoundException e) {
			if (Loger.isD()) {
				e.printStackTrace();
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					if (Loger.isD()) {
						e.printStackTrace();
					}
				}
			}
		}

		return thimeBean;
	}

	/**
	 * Same steps as saveCurrent41ThemeConfig for the Days41 bean type.
	 */
	public static Days41ThemeBean saveDays41ThemeConfig(Days41ThemeBean thimeBean, Context context) {
		BitmapLoader bitmapLoader = new BitmapLoader(context);
		bitmapLoader.disableCache();
		String namePrefix = thimeBean.getmThemeId();
		thimeBean.setmResFolder(namePrefix);

		saveBg(context, namePrefix, thimeBean.getmBackground(), bitmapLoader);

		saveRefresh(context, namePrefix, thimeBean.getmRefresh(), bitmapLoader);

		saveWeatherIcons(context, namePrefix, thimeBean.getmWeatherIcons(), bitmapLoader);

		saveTemp(context, namePrefix, thimeBean.getmTemp(), bitmapLoader);

		saveTime(context, namePrefix, thimeBean.getmTime(), bitmapLoader);

		ConfigJsonConverter converter = new ConfigJsonConverter();
		FileOutputStream fos = null;
		try {
			String fileName = namePrefix + "_" + "magic.cfg";
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			boolean result = converter.beanToStream(thimeBean, fos);
			// 如果结果为true，说明存储成功
			if (result) {
				thimeBean.setmIsHanging(false);
			}
		} catch (FileNotFoundException e) {
			if (Loger.isD()) {
				e.printStackTrace();
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					if (Loger.isD()) {
						e.printStackTrace();
					}
				}
			}
		}

		return thimeBean;
	}

	/**
	 * Saves a clock theme like the three methods above; a clock has only background and time images.
	 */
	public static ClockThemeBean saveClockThemeConfig(ClockThemeBean thimeBean, Context context) {
		BitmapLoader bitmapLoader = new BitmapLoader(context);
		bitmapLoader.disableCache();
		String namePrefix = thimeBean.getmThemeId();
		thimeBean.setmResFolder(namePrefix);
		saveBg(context, namePrefix, thimeBean.getmBackground(), bitmapLoader);
		saveTime(context, namePrefix, thimeBean.getmTime(), bitmapLoader);
		FileOutputStream fos = null;
		try {
			// Writes to the same "<themeId>_magic.cfg" name as the other save methods, replacing
			// any earlier config for this theme.
			fos = context.openFileOutput(namePrefix + "_" + "magic.cfg", Context.MODE_PRIVATE);
			if (new ConfigJsonConverter().beanToStream(thimeBean, fos)) {
				thimeBean.setmIsHanging(false);
			}
		} catch (FileNotFoundException e) {
			if (Loger.isD()) {
				e.printStackTrace();
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					if (Loger.isD()) {
						e.printStackTrace();
					}
				}
			}
		}
		return thimeBean;
	}

	/**
	 * Thin wrappers that name each part of a theme; each passes straight to the matching atom save
	 * method.
	 */
	private static void saveBg(Context context, String namePrefix, ImageAtom bgAtom,
			BitmapLoader bitmapLoader) {
		saveImageAtom(context, namePrefix, bgAtom, bitmapLoader);
	}

	private static void saveRefresh(Context context, String namePrefix, ImagesAtom refreshAtom,
			BitmapLoader bitmapLoader) {
		saveImagesAtom(context, namePrefix, refreshAtom, bitmapLoader);
	}

	private static void saveWeatherIcons(Context context, String namePrefix, ImagesAtom weatherIconsAtom,
			BitmapLoader bitmapLoader) {
		saveImagesAtom(context, namePrefix, weatherIconsAtom, bitmapLoader);
	}

	private static void saveTemp(Context context, String namePrefix, TypefaceAtom tempAtom,
			BitmapLoader bitmapLoader) {
		saveTypefaceAtom(context, namePrefix, tempAtom, bitmapLoader);
	}

	private static void saveTime(Context context, String namePrefix, TypefaceAtom timeAtom,
			BitmapLoader bitmapLoader) {
		saveTypefaceAtom(context, namePrefix, timeAtom, bitmapLoader);
	}

}
