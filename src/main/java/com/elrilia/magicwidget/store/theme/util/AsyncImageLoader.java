/*
 * Loads theme images from a file path or from the app assets on a background thread and hands them
 * back through a callback on the thread that asked. Decoded drawables go into a soft-reference
 * cache keyed by path, so a repeat request returns at once while the memory is still held.
 * Otherwise null is returned and the callback delivers the image later. Both decoders are static
 * and can be called directly.
 */
package com.elrilia.magicwidget.store.theme.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evrotia.core.util.Loger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/** 
 * 多线程异步执行加载任务
 */
public class AsyncImageLoader {
	
	/**
	 * Passed to BitmapFactory as inSampleSize; 2 halves each side, so a 1000×800 image decodes to
	 * 500×400.
	 */
	private int mInSampleSize = 2;
	
	private HashMap<String, SoftReference<Drawable>> mImageCache = new HashMap<String, SoftReference<Drawable>>();
	
	@SuppressLint("HandlerLeak")
	public Drawable loadDrawable(final Context context, final boolean isAssets, final String imagePath, final String resId,
			final ImageCallback imageCallback) {
		// A cached entry whose drawable was reclaimed, or which holds a failed load, falls through
		// to a fresh load.
		if (mImageCache.containsKey(imagePath)) {							// 如果有缓存的话
			SoftReference<Drawable> softReference = mImageCache.get(imagePath);
			Drawable cached = softReference.get();
			if (cached != null) {
				return cached;
			}
		}
		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called on a looper thread, normally the UI thread, where the cache write and the
		// callback then run.
		final Handler handler = new Handler() {
			// UI线程
			@Override
			public void handleMessage(Message message) {
				Drawable drawable = (Drawable) message.obj;
				// The result is stored even when decoding failed and it is null; the cache check
				// treats that as a miss.
				mImageCache.put(imagePath, new SoftReference<Drawable>(drawable));
				imageCallback.imageLoaded(drawable, imagePath, resId);		// 调用回调
			}
		};
		// 新开一个线程
		new Thread() {
			@Override
			public void run() {
				// Each uncached call starts its own thread, so two requests for the same path
				// before either finishes decode it twice.
				Drawable drawable = null;
				if (isAssets) {
					drawable = loadImageFromAssets(context, imagePath, mInSampleSize);
				} else {
					drawable = loadImageFromPath(context, imagePath, mInSampleSize);
				}
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		// Null tells the caller that the image will arrive later through imageCallback.
		return null;
	}
	
	public Drawable loadDrawable(final Context context, final String imagePath, final String resId,
			final ImageCallback imageCallback) {
		return loadDrawable(context, false, imagePath, resId, imageCallback);
	}
	
	/**
	 * 从指定的文件路径下获取图片
	 * 
	 * @param path						图片所在路径
	 * @param inSampleSize				采样率
	 * @return
	 */
	public static Drawable loadImageFromPath(Context context, String path, int inSampleSize) {
		Drawable drawable = null;
		// A null context or an empty path returns null without touching the file system; a failed
		// decode or an out-of-memory error also yields null.
		if (context != null && !TextUtils.isEmpty(path)) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = inSampleSize;
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				if (bitmap != null) {
					drawable = new BitmapDrawable(context.getResources(), bitmap);
				}
			} catch (OutOfMemoryError e) {
				if (Loger.isD()) {
					e.printStackTrace();
				}
			}
		}
		return drawable;
	}
	
	/**
	 * 设置缩放率
	 * 
	 * @param size
	 */
	public void setmInSampleSize(int size) {
		if (mInSampleSize != size) {
			mInSampleSize = size;
		}
	}
	
	/**
	 * 从指定的路径获取包里面的图片
	 * 
	 * @param context				上下文
	 * @param path					图片所在路径
	 * @param inSampleSize			采样率
	 * @return						得到的图片
	 */
	public static Drawable loadImageFromAssets(Context context, String path,
			int inSampleSize) {
		Drawable drawable = null;
		if (context != null && !TextUtils.isEmpty(path)) {
			BitmapFactory.Options options;

			InputStream inputstream = null;
			try {
				// The path is relative to the app's assets folder.
				inputstream = context.getAssets().open(path);
				if (inputstream != null) {
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = inSampleSize;
					Bitmap bitmap = BitmapFactory.decodeStream(inputstream, null, options);
					if (bitmap != null) {
						drawable = new BitmapDrawable(context.getResources(), bitmap);
					}
				}
			} catch (IOException e) {
				if (Loger.isD()) {
					e.printStackTrace();
				}
			} catch (OutOfMemoryError e) {
				if (Loger.isD()) {
					e.printStackTrace();
				}
			} finally {
				// The stream is closed on every exit, including after a failed decode.
				if (inputstream != null) {
					try {
						inputstream.close();
					} catch (IOException e) {
						if (Loger.isD()) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return drawable;
	}
	
	public static interface ImageCallback {
		void imageLoaded(Drawable drawable, String imagePath, String resId);
	}
	
	/**
	 * Empties the cache; threads still running can add entries again when their results arrive.
	 */
	public void onDestroy() {
		if (mImageCache != null) {
			mImageCache.clear();
		}
	}
}
