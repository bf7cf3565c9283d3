/*
 * Loads Bitmaps from four sources (an absolute file path, the assets folder, the app's private
 * files directory and drawable resource ids) and keeps each result in a BitmapCacher,
 * soft-referenced by default. Every getter follows the same path: check the input, build a cache
 * key, return a cached hit when caching is on, otherwise decode. A decoded Bitmap is stored only
 * when decoding succeeded and caching is on. String sources get distinct key prefixes while
 * resource ids use the cacher's int map, and the Drawable variants wrap whatever the matching
 * getter returns in a BitmapDrawable.
 */
package com.elrilia.magicwidget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evrotia.core.util.Loger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * <br>
 * 类描述: Bitmap资源的加载缓存对象
 * <br>
 * 功能详细描述: 提供从多个不同方面的Bitmap加载功能，并且可以把缓存进BitmapCacher中
 * 
 */
public class BitmapLoader {
	protected Context mContext;
	/**
	 * Checked on every lookup and every store; turning it off leaves existing entries in place,
	 * and clearCache and removeCache still act on them.
	 */
	protected boolean mIsCache = true;

	protected BitmapCacher mBitmapCacher;
	/**
	 * The prefixes keep one name from different sources apart: "icon.png" from assets is
	 * "from_assets_icon.png" and from files is "from_files_icon.png", two separate entries.
	 */
	private static final String KEY_PREFIX_FROM_PATH = "from_path_";
	private static final String KEY_PREFIX_FROM_ASSETS = "from_assets_";
	private static final String KEY_PREFIX_FROM_FILES = "from_files_";
	
	/**
	 * @param context
	 *        应用程序上下文
	 */
	public BitmapLoader(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("BitmapCacher: context can't be null");
		}
		mContext = context;
		mBitmapCacher = new BitmapCacher(BitmapCacher.CACHE_MODE_SOFT);
	}

	public boolean isCache() {
		return mIsCache;
	}

	/**
	 * @param mode
	 *        取值是CACHE_MODE_NONE、CACHE_MODE_SOFT、CACHE_MODE_WEAK的一种
	 */
	public void enableCache(int mode) {
		mIsCache = true;
		// A new cacher is built only when the mode differs, so switching modes discards every
		// cached entry, while enabling again with the same mode keeps them.
		if (mBitmapCacher.getMode() != mode) {
			mBitmapCacher.recycle();
			mBitmapCacher = new BitmapCacher(mode);
		}
	}

	public void disableCache() {
		mIsCache = false;
	}

	public void clearCache() {
		mBitmapCacher.clearCache();
	}

	/**
	 * @param path
	 *        某资源的路径或文件名
	 * @return 从缓存中移除的Bitmap或null
	 */
	public Bitmap removeCache(String path) {
		// The caller does not say which source a name came from, so the keys are tried in the
		// order path, files, assets, stopping at the first that yields a Bitmap. A cleared soft or
		// weak reference also yields null after its entry is removed, so one call can remove more
		// than one entry.
		Bitmap bitmap = mBitmapCacher.remove(KEY_PREFIX_FROM_PATH + path);
		if (bitmap == null) {
			bitmap = mBitmapCacher.remove(KEY_PREFIX_FROM_FILES + path);
		}
		if (bitmap == null) {
			bitmap = mBitmapCacher.remove(KEY_PREFIX_FROM_ASSETS + path);
		}
		return bitmap;
	}
	
	/**
	 * @param resId
	 *        某资源的ID
	 * @return 从缓存中移除的Bitmap或null
	 */
	public Bitmap removeCache(int resId) {
		// Only getBitmapFromApp fills the int map, so this removes a resource-id entry and nothing
		// else.
		return mBitmapCacher.remove(resId);
	}

	/**
	 * @param path
	 *        某资源在文件系统中的完整路径
	 * @return 若已经缓存了则返回缓存的Bitmap，又或是加载这Bitmap并缓存
	 */
	public Bitmap getBitmapFromPath(String path) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(path)) {
			// With the "/" separator this is the regex "//", so "a//b.png" becomes "a/b.png"
			// before the key is built, and both spellings share one entry.
			path = path.replaceAll(File.separator + File.separator, File.separator);
			String key = KEY_PREFIX_FROM_PATH + path;
			if (mIsCache) {
				bitmap = mBitmapCacher.getBitmap(key);
			}
			if (bitmap == null) {
				// decodeFile gives null for a missing or undecodable file; a null result is never
				// cached, so the next call tries the disk again.
				bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null && mIsCache) {
					mBitmapCacher.addBitmap(key, bitmap);
				}
			}
		}

		return bitmap;
	}
	
	/**
	 * @param path
	 *        某资源在Assets下的路径
	 * @return 若已经缓存了则返回缓存的Bitmap，又或是加载这Bitmap并缓存
	 */
	public Bitmap getBitmapFromAssets(String path) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(path)) {
			path = path.replaceAll(File.separator + File.separator, File.separator);
			String key = KEY_PREFIX_FROM_ASSETS + path;
			if (mIsCache) {
				bitmap = mBitmapCacher.getBitmap(key);
			}
			if (bitmap == null) {
				InputStream inputStream = null;
				try {
					// The path is relative to the assets root; an open or read failure is caught,
					// printed only when debug logging is on, and leaves bitmap null.
					inputStream = mContext.getAssets().open(path);
					bitmap = BitmapFactory.decodeStream(inputStream);
				} catch (IOException e) {
					if (Loger.isD()) {
						e.printStackTrace();
					}
				} finally {
					// The stream is closed in finally whether decoding succeeded or failed, and a
					// failed close is swallowed the same way.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e1) {
							if (Loger.isD()) {
								e1.printStackTrace();
							}
						}
					}
				}
				if (bitmap != null && mIsCache) {
					mBitmapCacher.addBitmap(key, bitmap);
				}
			}
		}

		return bitmap;
	}
	
	/**
	 * @param path
	 *        某资源在Assets下的路径
	 * @return 返回一个根据Assets下的图片路径创建的Drawable
	 */
	public Drawable getBitmapFromAssetsToDrawable(String path) {
		Drawable result = null;
		Bitmap bitmap = getBitmapFromAssets(path);
		if (bitmap != null) {
			// The drawable wraps the same Bitmap instance the cache holds, and a new drawable is
			// created on every call.
			result = new BitmapDrawable(mContext.getResources(), bitmap);
		}

		return result;
	}
	
	/**
	 * @param path
	 *        某资源在文件系统中的完整路径
	 * @return 返回一个根据路径的图片创建的Drawable
	 */
	public Drawable getBitmapFromPathToDrawable(String path) {
		Drawable result = null;
		Bitmap bitmap = getBitmapFromPath(path);
		if (bitmap != null) {
			result = new BitmapDrawable(mContext.getResources(), bitmap);
		}

		return result;
	}

	/**
	 * @param resId
	 *        某资源的ID
	 * @return 返回一个根据Resource ID的图片创建的Drawable
	 */
	public Drawable getBitmapFromAppToDrawable(int resId) {
		Drawable result = null;
		Bitmap bitmap = getBitmapFromApp(resId);
		if (bitmap != null) {
			result = new BitmapDrawable(mContext.getResources(), bitmap);
		}

		return result;
	}
	
	/**
	 * @param fileName
	 *        某资源所在的文件名
	 * @return 返回一个根据应用私有文件中fileName的图片创建的Drawable
	 */
	public Drawable getBitmapFromFilesToDrawable(String fileName) {
		Drawable result = null;
		Bitmap bitmap = getBitmapFromFiles(fileName);
		if (bitmap != null) {
			result = new BitmapDrawable(mContext.getResources(), bitmap);
		}

		return result;
	}

	/**
	 * @param resId
	 *        某资源的ID
	 * @return 若已经缓存了则返回缓存的Bitmap，又或是加载这Bitmap并缓存
	 */
	public Bitmap getBitmapFromApp(int resId) {
		Bitmap bitmap = null;
		// Zero and negative ids skip both the cache and decoding and return null.
		if (resId > 0) {
			if (mIsCache) {
				bitmap = mBitmapCacher.getBitmap(resId);
			}
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
				if (bitmap != null && mIsCache) {
					mBitmapCacher.addBitmap(resId, bitmap);
				}
			}
		}

		return bitmap;
	}
	
	/**
	 * @param fileName
	 *        某资源所在的文件名
	 * @return 若已经缓存了则返回缓存的Bitmap，又或是加载这Bitmap并缓存
	 */
	public Bitmap getBitmapFromFiles(String fileName) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(fileName)) {
			String key = KEY_PREFIX_FROM_FILES + fileName;
			if (mIsCache) {
				bitmap = mBitmapCacher.getBitmap(key);
			}
			if (bitmap == null) {
				InputStream inputStream = null;
				try {
					// The name is resolved inside the app's private files directory; a missing
					// file throws FileNotFoundException, which is caught and leaves bitmap null.
					inputStream = mContext.openFileInput(fileName);
					bitmap = BitmapFactory.decodeStream(inputStream);
				} catch (FileNotFoundException e) {
					if (Loger.isD()) {
						e.printStackTrace();
					}
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e1) {
							if (Loger.isD()) {
								e1.printStackTrace();
							}
						}
					}
				}
				if (bitmap != null && mIsCache) {
					mBitmapCacher.addBitmap(key, bitmap);
				}
			}
		}

		return bitmap;
	}

	public void release() {
	}

	/**
	 * Bitmap加载器的构造器
	 */
	public static interface IBitmapLoaderBuilder {
		/**
		 * @return 加载器对象
		 */
		BitmapLoader createBitmapLoader();
	}
}
