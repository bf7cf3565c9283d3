/*
 * Unpacks theme resource ZIP packages into per-id folders on external storage, loads their images,
 * and checks whether a resource package is still referenced by the current theme. unzipThemeRes
 * unpacks into a temporary folder and reads the package id from MagicManifest.xml. It then moves
 * the folder under the resource root only if isInsideFolder confirms the target stays inside that
 * root. The themeResBeused overloads compare the current theme's background, refresh,
 * weather-icon, time and temperature parts against the package's SparseArrays. They do this
 * through the paired single-item and list helpers, stopping at the first match.
 */
package com.elrilia.magicwidget.diy.themeres;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elrilia.magicwidget.diy.theme.ThemeUtil;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.model.ImageRes;
import com.elrilia.magicwidget.diy.themeres.model.ImagesRes;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.diy.themeres.model.TypefaceRes;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.diy.themeres.parser.ThemeXmlPullParser;
import com.elrilia.magicwidget.util.BitmapLoader;
import com.elrilia.magicwidget.util.CommonUtil;
import com.elrilia.magicwidget.util.Constants;
import com.elrilia.magicwidget.util.ZipUtil;
import com.evrotia.core.util.Loger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * 主题资源工具类
 */
public abstract class ThemeResUtil {
	
	/**
	 * 解压主题资源包
	 * @param themeResZipIn 主题资源ZIP包输入流
	 * @return 成功解压和解析则返回主题资源文件夹的引用， 否则返回空
	 */
	@SuppressWarnings("resource")
	public static File unzipThemeRes(ZipInputStream themeResZipIn) {
		// Stays null unless the manifest yields a non-empty id, the target passes the containment
		// check and the folder exists after the move.
		File resFolder = null;
		// 判断存储卡是否可用
		boolean canUse = CommonUtil.isExistSdCard();
		// Without external storage it returns before anything is read from the ZIP stream.
		if (!canUse) {
			return null;
		}
		// 主题资源文件夹路径
		File resRootFolder = new File(Environment.getExternalStorageDirectory(), Constants.THEME_RES_ROOT_DIR);
		// The result of mkdirs is not checked; a root that cannot be created shows up later, when
		// the rename leaves no folder behind.
		if (resRootFolder.exists() == false) {
			resRootFolder.mkdirs();
		}
		InputStream inStream = null;
		// The archive is unpacked under a ThemeUtil.getUUID suffix first, because the final folder
		// name is only known after the manifest inside the archive is parsed.
		try {
			// 临时文件夹（用于做中间存储）
			File tempor = new File(Environment.getExternalStorageDirectory(), Constants.THEME_RES_TEMPORARY_DIR 
					+ "_" + ThemeUtil.getUUID());
			// 解压主题资源ZIP包到临时的文件夹
			ZipUtil.unZipFolder(themeResZipIn, tempor.getAbsolutePath());
			// 判断解压后的临时文件夹是否存在
			if (tempor.exists() && tempor.isDirectory()) {
				// The manifest must sit at the top level of the unpacked archive; if it is absent,
				// FileInputStream throws and the catch block leaves resFolder null.
				File cfgFile = new File(tempor.getAbsolutePath(), "MagicManifest.xml");
				inStream = new BufferedInputStream(new FileInputStream(cfgFile));
				// 对配置文件进行解析，获取资源包的ID
				ThemeXmlPullParser parser = new ThemeXmlPullParser();
				// An empty or null id skips the move entirely, so the unpacked files are only
				// passed to deleteFile and the method returns null.
				String themeResId = parser.parseThemeResId(inStream);
				if (!TextUtils.isEmpty(themeResId)) {
					// 以主题资源包的ID为文件夹名称，为当前主题包创建文件夹
					resFolder = new File(resRootFolder.getAbsolutePath(), themeResId);
					// The id comes from the package's own manifest, so it is resolved canonically
					// and must land strictly below the root. An id of "../x" under root /a/res
					// resolves to /a/x and is rejected.
					if (isInsideFolder(resRootFolder, resFolder)) {
						// 将中间存储的文件夹移动到主题资源根目录下的以主题资源ID为名称的文件夹中
						tempor.renameTo(resFolder);
						if (resFolder.exists() == false) {
							resFolder = null;
						}
					} else {
						resFolder = null;
					}
				} 
				// After a successful rename nothing is left at the temporary path; otherwise the
				// unpacked temporary folder is handed to CommonUtil.deleteFile.
				CommonUtil.deleteFile(tempor);
				inStream.close();
			}
		} catch (Exception e) {
			// Failures are swallowed and only printed when Loger.isD() returns true; callers see
			// the outcome solely through the returned value.
			if (Loger.isD()) {
				e.printStackTrace();
			}
		} finally {
			// inStream is still null when the temporary folder was missing. Closing a
			// BufferedInputStream again after the close inside the try has no further effect.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					if (Loger.isD()) {
						e.printStackTrace();
					}
				}
			}
		}
		return resFolder;
	}
	
	/**
	 * 判断文件是否位于指定文件夹之内
	 * @param baseFolder 文件夹
	 * @param file 被判断的文件
	 * @return 位于文件夹之内则返回true，否则返回false
	 */
	private static boolean isInsideFolder(File baseFolder, File file) throws IOException {
		// Both paths are canonicalised so that "..", "." and symbolic links are resolved before
		// the prefix test.
		String basePath = baseFolder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Appending the separator stops a sibling such as /a/res2 from passing as inside /a/res.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		// The length test rejects a file that is the folder itself. For example, an id of "."
		// canonicalises to /a/res, which equals the base without its trailing separator and fails
		// the startsWith test.
		return filePath.startsWith(basePath) && filePath.length() > basePath.length();
	}
	
	/**
	 * 将{@link ThemeResBean}中的各种主题模块样式信息数据注入到{@link WidgetResViewBean}中
	 * @param themeResBean HP3*1主题资源信息模型
	 * @param widgetResViewBean 主题资源显示信息模型
	 */
	public static void fillThemeResBeanToWidgetResViewBean(ThemeResBean themeResBean, WidgetResViewBean widgetResViewBean) {
		// 背景模块
		widgetResViewBean.mBackgrounds.addAll(themeResBean.getFilteredBackgrounds());
		// 刷新按钮模块
		widgetResViewBean.mRefreshes.addAll(themeResBean.getFilteredRefreshes());
		// 天气图标模块
		widgetResViewBean.mWeatherIcons.addAll(themeResBean.getFilteredWeatherIcons());
		// 时间模块
		widgetResViewBean.mTimes.addAll(themeResBean.getFilteredTimes());
		// 温度模块
		widgetResViewBean.mTemps.addAll(themeResBean.getFilteredTemps());
		// 其他的文本模块
		widgetResViewBean.mOTherTexts.addAll(themeResBean.getOtherTexts());
	}
	
	/**
	 * 获取主题资源文件的Bitmap模型
	 * @param imageRes 主题资源中某个图片文件信息模型
	 * @param bitmapLoader Bitmap加载器
	 * @param resFolderPath 该ImageRes所处主题资源的文件夹路径
	 * @return 返回该图片文件的Bitmap数据，若加载失败或者无效则返回空
	 */
	public static Bitmap getImageResBitmap(ImageRes imageRes, BitmapLoader bitmapLoader, String resFolderPath) {
		// The folder path and the resource's src are joined with a separator whether the type is
		// file path or assets. The type decides which loader method reads it.
		Bitmap bitmap = null;
		if (imageRes != null && bitmapLoader != null) {
			String path = resFolderPath + File.separator + imageRes.getmSrc();
			switch (imageRes.getmResType()) {
			case ThemeResConfiguration.RES_TYPE_PATH:
				bitmap = bitmapLoader.getBitmapFromPath(path);
				break;
			case ThemeResConfiguration.RES_TYPE_ASSETS:
				bitmap = bitmapLoader.getBitmapFromAssets(path);
				break;
			// An unrecognised resource type falls through here and yields null, the same as a null
			// resource or loader.
			default:
				break;
			}
		}
		return bitmap;
	}
	
	/**
	 * 获取主题资源文件的Drawable模型
	 * @param imageRes 主题资源中某个图片文件信息模型
	 * @param bitmapLoader Bitmap加载器
	 * @param resFolderPath 该ImageRes所处主题资源的文件夹路径
	 * @return 返回该图片文件的Drawable数据，若加载失败或者无效则返回空
	 */
	public static Drawable getImageResDrawable(ImageRes imageRes, BitmapLoader bitmapLoader, String resFolderPath) {
		// Same path building and type dispatch as the Bitmap variant, but through the loader's
		// Drawable-returning methods.
		Drawable drawable = null;
		if (imageRes != null && bitmapLoader != null) {
			String path = resFolderPath + File.separator + imageRes.getmSrc();
			switch (imageRes.getmResType()) {
			case ThemeResConfiguration.RES_TYPE_PATH:
				drawable = bitmapLoader.getBitmapFromPathToDrawable(path);
				break;
			case ThemeResConfiguration.RES_TYPE_ASSETS:
				drawable = bitmapLoader.getBitmapFromAssetsToDrawable(path);
				break;
			default:
				break;
			}
		}
		return drawable;
	}
	
	/**
	 * 判断指定HP3*1主题资源包是否正被用于当前HP3*1主题
	 * @param themeResBean 被判断的HP3*1主题资源包信息模型
	 * @param themeBean HP3*1当前主题信息模型
	 * @return 若当前主题正使用该主题资源包的图片或者字体信息则返回true，否则返回false
	 */
	public static boolean themeResBeused(ThemeResBean themeResBean, ThemeBean themeBean) {
		// Stays false for null arguments and for any theme bean matching none of the type checks
		// below.
		boolean beused = false;
		if (themeResBean != null && themeBean != null) {
			// HP3*1当前主题为“Current4*2”主题
			if (themeBean instanceof Current42ThemeBean) {
				Current42ThemeBean curThemeBean = (Current42ThemeBean)themeBean;
				beused = themeResBeused(themeResBean, curThemeBean);
			} else if (themeBean instanceof Current41ThemeBean) { // HP3*1当前主题为“Current4*1”主题
				Current41ThemeBean curThemeBean = (Current41ThemeBean)themeBean;
				beused = themeResBeused(themeResBean, curThemeBean);
			} else if (themeBean instanceof ClockThemeBean) { // a clock theme: background and time only
				ClockThemeBean clockThemeBean = (ClockThemeBean) themeBean;
				beused = imageAtomUseImageReses(clockThemeBean.getmBackground(), themeResBean.mBackgrounds)
						|| typefaceAtomUseTypefaceRes(clockThemeBean.getmTime(), themeResBean.mTimes);
			}
			// HP3*1当前主题为“Days4*1”主题
			if (themeBean instanceof Days41ThemeBean) {
				Days41ThemeBean dayThemeBean = (Days41ThemeBean)themeBean;
				beused = themeResBeused(themeResBean, dayThemeBean);
			}
		}
		return beused;
	}

	/**
	 * 判断指定HP3*1主题资源包是否正被用于Current4*2主题
	 * @param themeResBean 被判断的HP3*1主题资源包信息模型
	 * @param themeBean HP3*1当前主题信息模型
	 * @return 若当前主题正使用该主题资源包的图片或者字体信息则返回true，否则返回false
	 */
	public static boolean themeResBeused(ThemeResBean themeResBean, Current42ThemeBean themeBean) {
		// The checks run in a fixed order: background, refresh, weather icons, time, then
		// temperature. Each nested check runs only while no earlier part has matched.
		boolean beused = false;
		if (themeResBean != null && themeBean != null) {
			// 获取当前使用主题的背景图片信息模型
			ImageAtom background = themeBean.getmBackground();
			// 背景图片是否正使用该主题资源包的图片信息
			beused = imageAtomUseImageReses(background, themeResBean.mBackgrounds);
			if (!beused) {
				// 获取当前使用主题的刷新图片信息模型
				ImagesAtom refresh = themeBean.getmRefresh();
				// 刷新图片是否正使用该主题资源包的图片信息
				beused = imagesAtomUseImagesReses(refresh, themeResBean.mRefreshes);
				if (!beused) {
					// 获取当前使用主题的天气图标信息模型
					ImagesAtom weatherIcons = themeBean.getmWeatherIcons();
					// 天气图标是否正使用该主题资源包的图片信息
					beused = imagesAtomUseImagesReses(weatherIcons, themeResBean.mWeatherIcons);
					if (!beused) {
						// 获取当前使用主题的时间字体信息模型
						TypefaceAtom time = themeBean.getmTime();
						// 当前主题时间字体是否正使用该主题资源包的字体信息
						beused = typefaceAtomUseTypefaceRes(time, themeResBean.mTimes);
						if (!beused) {
							// 获取当前使用主题的温度字体信息模型
							TypefaceAtom temp = themeBean.getmTemp();
							// 当前主题温度字体是否正使用该主题资源包的字体信息
							beused = typefaceAtomUseTypefaceRes(temp, themeResBean.mTemps);
						}
					}
				}
			}
		}
		return beused;
	}
	
	/**
	 * 判断指定HP3*1主题资源包是否正被用于Days4*1主题
	 * @param themeResBean 被判断的HP3*1主题资源包信息模型
	 * @param themeBean HP3*1当前主题信息模型
	 * @return 若当前主题正使用该主题资源包的图片或者字体信息则返回true，否则返回false
	 */
	public static boolean themeResBeused(ThemeResBean themeResBean, Days41ThemeBean themeBean) {
		// Uses the same order and short-circuiting as the Current4*2 overload, reading the parts
		// from a Days41ThemeBean.
		boolean beused = false;
		if (themeResBean != null && themeBean != null) {
			// 获取当前使用主题的背景图片信息模型
			ImageAtom background = themeBean.getmBackground();
			// 背景图片是否正使用该主题资源包的图片信息
			beused = imageAtomUseImageReses(background, themeResBean.mBackgrounds);
			if (!beused) {
				// 获取当前使用主题的刷新图片信息模型
				ImagesAtom refresh = themeBean.getmRefresh();
				// 刷新图片是否正使用该主题资源包的图片信息
				beused = imagesAtomUseImagesReses(refresh, themeResBean.mRefreshes);
				if (!beused) {
					// 获取当前使用主题的天气图标信息模型
					ImagesAtom weatherIcons = themeBean.getmWeatherIcons();
					// 天气图标是否正使用该主题资源包的图片信息
					beused = imagesAtomUseImagesReses(weatherIcons, themeResBean.mWeatherIcons);
					if (!beused) {
						// 获取当前使用主题的时间字体信息模型
						TypefaceAtom time = themeBean.getmTime();
						// 当前主题时间字体是否正使用该主题资源包的字体信息
						beused = typefaceAtomUseTypefaceRes(time, themeResBean.mTimes);
						if (!beused) {
							// 获取当前使用主题的温度字体信息模型
							TypefaceAtom temp = themeBean.getmTemp();
							// 当前主题温度字体是否正使用该主题资源包的字体信息
							beused = typefaceAtomUseTypefaceRes(temp, themeResBean.mTemps);
						}
					}
				}
			}
		}
		return beused;
	}
	
	/**
	 * 判断指定HP3*1主题资源包是否正被用于Current4*1主题
	 * @param themeResBean 被判断的HP3*1主题资源包信息模型
	 * @param themeBean HP3*1当前主题信息模型
	 * @return 若当前主题正使用该主题资源包的图片或者字体信息则返回true，否则返回false
	 */
	public static boolean themeResBeused(ThemeResBean themeResBean, Current41ThemeBean themeBean) {
		// Uses the same order and short-circuiting as the Current4*2 overload, reading the parts
		// from a Current41ThemeBean.
		boolean beused = false;
		if (themeResBean != null && themeBean != null) {
			// 获取当前使用主题的背景图片信息模型
			ImageAtom background = themeBean.getmBackground();
			// 背景图片是否正使用该主题资源包的图片信息
			beused = imageAtomUseImageReses(background, themeResBean.mBackgrounds);
			if (!beused) {
				// 获取当前使用主题的刷新图片信息模型
				ImagesAtom refresh = themeBean.getmRefresh();
				// 刷新图片是否正使用该主题资源包的图片信息
				beused = imagesAtomUseImagesReses(refresh, themeResBean.mRefreshes);
				if (!beused) {
					// 获取当前使用主题的天气图标信息模型
					ImagesAtom weatherIcons = themeBean.getmWeatherIcons();
					// 天气图标是否正使用该主题资源包的图片信息
					beused = imagesAtomUseImagesReses(weatherIcons, themeResBean.mWeatherIcons);
					if (!beused) {
						// 获取当前使用主题的时间字体信息模型
						TypefaceAtom time = themeBean.getmTime();
						// 当前主题时间字体是否正使用该主题资源包的字体信息
						beused = typefaceAtomUseTypefaceRes(time, themeResBean.mTimes);
						if (!beused) {
							// 获取当前使用主题的温度字体信息模型
							TypefaceAtom temp = themeBean.getmTemp();
							// 当前主题温度字体是否正使用该主题资源包的字体信息
							beused = typefaceAtomUseTypefaceRes(temp, themeResBean.mTemps);
						}
					}
				}
			}
		}
		return beused;
	}
	
	/**
	 * 判断图片信息原本使用图片资源信息
	 * @param imageAtom HP3*1当前主题中某个图片信息模型{@link ImageAtom}
	 * @param imageRes 主题资源包中某个图片信息模型{@link ImageRes}
	 * @return 是否是原本某个图片资源信息
	 */
	public static boolean imageAtomUseImageRes(ImageAtom imageAtom, ImageRes imageRes) {
		boolean use = false;
		if (imageAtom != null && imageRes != null) {
			// A match needs both the same resource type and an exact string match between the
			// resource's full source path and the path the image was originally loaded from.
			use = imageRes.getmResType() == imageAtom.getmOriginalResType() 
					&& imageRes.getFullSrcPath().equals(imageAtom.getmOriginalPath());
		}
		return use;
	}
	
	/**
	 * 判断图片信息原本使用指定主题资源包中的某些图片资源信息
	 * @param imageAtom HP3*1当前主题中某个图片信息模型{@link ImageAtom}
	 * @param imageResList 主题资源包中图片信息模型列表
	 * @return 是否原本使用过指定主题包中的某些图片资源信息
	 */
	public static boolean imageAtomUseImageReses(ImageAtom imageAtom, SparseArray<ImageRes> imageResList) {
		// Only the values of the SparseArray are visited, so its keys play no part. An empty array
		// returns false.
		boolean use = false;
		int size = imageResList.size();
		for (int i = 0; i < size; i++) {
			ImageRes imageRes = imageResList.valueAt(i);
			use = imageAtomUseImageRes(imageAtom, imageRes);
			// Stops at the first matching entry; later entries are not examined.
			if (use) {
				break;
			}
		}
		return use;
	}

	/**
	 * 判断图片集合信息是否原本使用图片集合资源信息
	 * @param imagesAtom HP3*1当前主题中某个图片集合信息模型{@link ImagesAtom}
	 * @param imagesRes 主题资源包中某个图片集合信息模型{@link ImagesRes}
	 * @return 是否是原本某个图片集合资源信息
	 */
	public static boolean imagesAtomUseImagesRes(ImagesAtom imagesAtom, ImagesRes imagesRes) {
		boolean use = false;
		// The resource types must agree before any path is compared.
		if (imagesAtom != null && imagesRes != null 
				&& imagesRes.getmResType() == imagesAtom.getmOriginalResType()) {
			List<ImageAtom> imageAtomList = imagesAtom.getImageAtomList();
			// Only the first image of the set is examined, and an empty set counts as unused.
			if (imageAtomList.size() > 0) {
				ImageAtom imageAtom = imageAtomList.get(0);
				// This is a substring test, not equality. With resource folder /a/res/t1 and
				// source folder icons, an original path of /a/res/t1/icons/sun.png matches.
				use = imageAtom.getmOriginalPath().contains(imagesRes.getmResFolderPath() + File.separator + imagesRes.getmSrcFolder());
			}
		}
		return use;
	}
	
	/**
	 * 判断图片集合信息原本使用指定主题资源包中的某些图片集合资源信息
	 * @param imagesAtom HP3*1当前主题中某个图片集合信息模型{@link ImagesAtom}
	 * @param imagesResList 主题资源包中图片集合信息模型列表
	 * @return 是否原本使用过指定主题包中的某些图片集合资源信息
	 */
	public static boolean imagesAtomUseImagesReses(ImagesAtom imagesAtom, SparseArray<ImagesRes> imagesResList) {
		// Same first-match scan as the single-image list helper; an empty array gives false.
		boolean use = false;
		int size = imagesResList.size();
		for (int i = 0; i < size; i++) {
			ImagesRes imagesRes = imagesResList.valueAt(i);
			use = imagesAtomUseImagesRes(imagesAtom, imagesRes);
			if (use) {
				break;
			}
		}
		return use;
	}
	
	/**
	 * 判断字体信息是否原本使用指定字体资源信息
	 * @param typefaceAtom HP3*1当前主题中某个字体信息模型{@link TypefaceAtom}
	 * @param typefaceRes 主题资源包中某个字体信息模型{@link TypefaceRes}
	 * @return 是否是原本某个字体资源信息
	 */
	public static boolean typefaceAtomUseTypefaceRes(TypefaceAtom typefaceAtom, TypefaceRes typefaceRes) {
		boolean use = false;
		if (typefaceAtom != null && typefaceRes != null) {
			// Typefaces of different types never match.
			if (typefaceAtom.getmType() == typefaceRes.getmType()) {
				// 只有图片字体才比较图片集合资源
				if (typefaceRes.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					use = imagesAtomUseImagesRes(typefaceAtom.getmImagesAtom(), typefaceRes.getmImagesRes());
				} 
			}
		}
		return use;
	}
	
	/**
	 * 判断字体信息原本使用指定主题资源包中的某些字体资源信息
	 * @param typefaceAtom HP3*1当前主题中某个字体信息模型{@link TypefaceAtom}
	 * @param typefaceResList 主题资源包中某个字体信息模型列表
	 * @return 是否是原本使用指定主题资源包中的某些字体资源信息
	 */
	public static boolean typefaceAtomUseTypefaceRes(TypefaceAtom typefaceAtom, SparseArray<TypefaceRes> typefaceResList) {
		// Returns true as soon as one typeface entry matches; an empty array gives false.
		boolean use = false;
		int size = typefaceResList.size();
		for (int i = 0; i < size; i++) {
			TypefaceRes typefaceRes = typefaceResList.valueAt(i);
			use = typefaceAtomUseTypefaceRes(typefaceAtom, typefaceRes);
			if (use) {
				break;
			}
		}
		return use;
	}

}
