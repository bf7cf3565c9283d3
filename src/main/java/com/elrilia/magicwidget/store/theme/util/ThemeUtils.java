/*
 * Helpers for the theme store: one writes a bitmap to a PNG file, and the others turn server or
 * local theme beans into the StoreThemeInfoBean the store screens use. Each converter returns a
 * new bean, and a null input gives a null result.
 */
package com.elrilia.magicwidget.store.theme.util;

import android.graphics.Bitmap;

import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.store.theme.model.StoreThemeInfoBean;
import com.elrilia.magicwidget.weather.http.model.FeaturedThemeInfoBean;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ThemeUtils {
	/**
	 * 把Bitmap对象保存成图片文件(png)到指定的路径位置
	 * @param bitmap Bitmap对象
	 * @param fileName 文件名（包括扩展名）
	 * @param path 要保存的目录
	 * @return 成功保存则返回全路径，否则返回空
	 */
	public static String saveBitmap(Bitmap bitmap, String fileName, String path){
		BufferedOutputStream fos = null;
		File file = null;
		String retPath = null;		
		try {
			file = new File(path);
			// Missing parent directories are created first.
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(file.getPath() + File.separator + fileName);
			fos = new BufferedOutputStream(new FileOutputStream(file));
			// Quality 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			// The path is set only after compress, flush and close succeed; any exception leaves
			// null as the result.
			retPath = file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream when an exception struck before the explicit close.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return retPath;
	}
	/**
	 * 将服务其中的实体bean转换为本地实体bean,主要是从FeaturedThemeInfoBean转为StoreThemeInfoBean
	 * @param featuredThemeInfoBean FeaturedThemeInfoBean对象
	 * @return 返回StoreThemeInfoBean
	 */
	public static StoreThemeInfoBean featuredToStoreThemeInfoBean(FeaturedThemeInfoBean featuredThemeInfoBean) {
		if (featuredThemeInfoBean == null) {
			return null;
		}
		// Fields are copied one by one; the download flag and both percents start at false, 0 and
		// 0.
		StoreThemeInfoBean bean = new StoreThemeInfoBean();
		bean.setmDbId(featuredThemeInfoBean.getmDbId());
		bean.setmDownloadCount(featuredThemeInfoBean.getmDownloadCount());
		bean.setmDownloadUrl(featuredThemeInfoBean.getmDownloadUrl());
		bean.setmDesigner(featuredThemeInfoBean.getmDesigner());
		bean.setmFeaturedType(featuredThemeInfoBean.getmFeaturedType());
		bean.setmMapId(featuredThemeInfoBean.getmMapId());
		bean.setmName(featuredThemeInfoBean.getmName());
		bean.setmPrice(featuredThemeInfoBean.getmPrice());
		bean.setmResId(featuredThemeInfoBean.getmResId());
		bean.setmSize(featuredThemeInfoBean.getmSize());
		bean.setmTypeId(featuredThemeInfoBean.getmTypeId());
		bean.setmUpdateTime(featuredThemeInfoBean.getmUpdateTime());
		bean.setmVersionNum(featuredThemeInfoBean.getmVersionNum());
		bean.setmUseBack(featuredThemeInfoBean.getmUseBack());
		bean.setmScore(featuredThemeInfoBean.getmScore());
		bean.setmIsDownloadIconImg(featuredThemeInfoBean.getmIsDownloadIconImg());
		bean.setmIsDownloadWidgetImg(featuredThemeInfoBean.getmIsDownloadWidgetImg());
		bean.setmIsDownloadRefreshImg(featuredThemeInfoBean.getmIsDownloadRefreshImg());
		bean.setmIsDownloadTempNumImg(featuredThemeInfoBean.getmIsDownloadTempNumImg());
		bean.setmIsDownloadTimeNumImg(featuredThemeInfoBean.getmIsDownloadTimeNumImg());
		bean.setmIsDownloadDetailImg(featuredThemeInfoBean.getmIsDownloadDetailImg());
		
		// Each remote image value is copied together with its local path.
		bean.setmWidgetImg(featuredThemeInfoBean.getmWidgetImg());										// 大图
		bean.setmWidgetImgPath(featuredThemeInfoBean.getmWidgetImgPath());								// 大图Path
		bean.setmIconImg(featuredThemeInfoBean.getmIconImg());											// 图标
		bean.setmIconImgPath(featuredThemeInfoBean.getmIconImgPath());									// 图标Path
		bean.setmRefreshImg(featuredThemeInfoBean.getmRefreshImg());									// 刷新
		bean.setmRefreshImgPath(featuredThemeInfoBean.getmRefreshImgPath());							// 刷新Path
		bean.setmTempNumImg(featuredThemeInfoBean.getmTempNumImg());									// 温度数字
		bean.setmTempNumImgPath(featuredThemeInfoBean.getmTempNumImgPath());							// 温度数字Path
		bean.setmTimeNumImg(featuredThemeInfoBean.getmTimeNumImg());									// 时间数字
		bean.setmTimeNumImgPath(featuredThemeInfoBean.getmTimeNumImgPath());							// 时间数字Path
		bean.setmDetailImg(featuredThemeInfoBean.getmDetailImg());										// 详情
		bean.setmDetailImgPath(featuredThemeInfoBean.getmDetailImgPath());								// 详情Path
		return bean;
	}
	/**
	 * 将Theme实体转为本地实体，主要是ThemeResBean转为为StoreThemeInfoBean
	 * @param themeResBean ThemeResBean实体对象
	 * @return 返回StoreThemeInfoBean实体对象
	 */
	public static StoreThemeInfoBean themeResBeanToStoreThemeInfoBean(ThemeResBean themeResBean) {
		if (themeResBean == null) {
			return null;
		}
		// Only the designer, name, resource id, version and two image paths are filled in from the
		// local bean.
		StoreThemeInfoBean bean = new StoreThemeInfoBean();
		bean.setmDesigner(themeResBean.getmDesigner());
		bean.setmName(themeResBean.getmResName());
		bean.setmResId(themeResBean.getmResId());
		// The integer version code becomes its decimal string, e.g. 12 gives "12".
		bean.setmVersionNum(themeResBean.getmVersionCode() + "");
		String imgPath = themeResBean.getmResFolderPath() + File.separator + themeResBean.getmBigPreview();
		String temp = File.separator + File.separator;
		// Folder "a/b/" and file "big.png" join to "a/b//big.png", which becomes "a/b/big.png";
		// this is a single pass, so three separators collapse only to two.
		imgPath = imgPath.replace(temp, File.separator);				// 合并重复的路径分隔符
		
		bean.setmWidgetImgPath(imgPath);
		// The detail path uses the small preview, while the widget path above uses the big one.
		imgPath = themeResBean.getmResFolderPath() + File.separator + themeResBean.getmPreview();
		imgPath = imgPath.replace(temp, File.separator);
		bean.setmDetailImgPath(imgPath);
		
		return bean;
	}
}
