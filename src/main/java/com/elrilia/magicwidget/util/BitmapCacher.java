/*
 * Keeps decoded Bitmaps in memory under either a String key or an int key, with one of three
 * holding strengths chosen once at construction: plain strong references, SoftReference wrappers
 * or WeakReference wrappers. The constructor allocates only the HashMap and SparseArray pair for
 * the chosen mode and leaves the other four fields null. Every later method switches on mMode and
 * touches just that pair. String and int keys live in separate maps, so the key 5 and the key "5"
 * never collide.
 */
package com.elrilia.magicwidget.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 
 * <br>
 * 类描述:Bitmap资源的缓存器
 * 
 */
public class BitmapCacher {
	/**
	 * 强引用缓存，不会被系统回收
	 */
	public static final int CACHE_MODE_NONE = 1;

	/**
	 * 缓存但能被系统对于内存不足时回收
	 */
	public static final int CACHE_MODE_SOFT = 2;

	/**
	 * 缓存但将和系统垃圾回收绑定
	 */
	public static final int CACHE_MODE_WEAK = 3;

	/**
	 * Set only in the constructor, with no setter, so the two maps allocated there are the only
	 * ones any call reaches.
	 */
	private int mMode = CACHE_MODE_NONE;
	private HashMap<String, Bitmap> mNoneBitmaps;
	private SparseArray<Bitmap> mIntNoneBitmaps;
	
	private HashMap<String, SoftReference<Bitmap>> mSoftBitmaps;
	private SparseArray<SoftReference<Bitmap>> mIntSoftBitmaps;

	private HashMap<String, WeakReference<Bitmap>> mWeakBitmaps;
	private SparseArray<WeakReference<Bitmap>> mIntWeakBitmaps;

	/**
	 * @param mode
	 *        取值是CACHE_MODE_NONE、CACHE_MODE_SOFT、CACHE_MODE_WEAK的一种
	 */
	public BitmapCacher(int mode) {
		// Any other value, for example 0 or 4, is rejected with an exception before any map is
		// allocated.
		if (mode == CACHE_MODE_NONE || mode == CACHE_MODE_SOFT || mode == CACHE_MODE_WEAK) {
			mMode = mode;
			switch (mMode) {
				case CACHE_MODE_NONE :
					mNoneBitmaps = new HashMap<String, Bitmap>();
					mIntNoneBitmaps = new SparseArray<Bitmap>();
					break;
				case CACHE_MODE_SOFT :
					mSoftBitmaps = new HashMap<String, SoftReference<Bitmap>>();
					mIntSoftBitmaps = new SparseArray<SoftReference<Bitmap>>();
					break;
				case CACHE_MODE_WEAK :
					mWeakBitmaps = new HashMap<String, WeakReference<Bitmap>>();
					mIntWeakBitmaps = new SparseArray<WeakReference<Bitmap>>();
					break;
				default :
					break;
			}
		} else {
			throw new IllegalArgumentException("i don't know what mode you want.. : " + getClass());
		}
	}

	public int getMode() {
		return mMode;
	}

	/**
	 * @param key
	 *        资源的唯一ID
	 * @param bitmap
	 *        被缓存的Bitmap
	 */
	public void addBitmap(String key, Bitmap bitmap) {
		// A null bitmap or a null or empty key is ignored without error; put replaces any earlier
		// entry stored under the same key.
		if (bitmap != null && !TextUtils.isEmpty(key)) {
			switch (mMode) {
				case CACHE_MODE_NONE :
					mNoneBitmaps.put(key, bitmap);
					break;
				case CACHE_MODE_SOFT :
					mSoftBitmaps.put(key, new SoftReference<Bitmap>(bitmap));
					break;
				case CACHE_MODE_WEAK :
					mWeakBitmaps.put(key, new WeakReference<Bitmap>(bitmap));
					break;
				default :
					break;
			}
		}
	}
	
	/**
	 * @param key
	 *        资源的唯一ID
	 * @param bitmap
	 *        被缓存的Bitmap
	 */
	public void addBitmap(int key, Bitmap bitmap) {
		// Int keys get no check; SparseArray.append is cheapest when keys arrive in ascending
		// order and otherwise falls back to a normal put that replaces an existing entry for that
		// key.
		if (bitmap != null) {
			switch (mMode) {
				case CACHE_MODE_NONE :
					mIntNoneBitmaps.append(key, bitmap);
					break;
				case CACHE_MODE_SOFT :
					mIntSoftBitmaps.append(key, new SoftReference<Bitmap>(bitmap));
					break;
				case CACHE_MODE_WEAK :
					mIntWeakBitmaps.append(key, new WeakReference<Bitmap>(bitmap));
					break;
				default :
					break;
			}
		}
	}
	
	/**
	 * @param key
	 *        资源的唯一ID
	 * @return Bitmap或null
	 */
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		switch (mMode) {
			case CACHE_MODE_NONE :
				bitmap = mNoneBitmaps.get(key);
				break;
			case CACHE_MODE_SOFT : {
				// A present entry can still yield null once memory pressure has cleared the
				// reference, and that empty wrapper stays in the map until it is removed or the
				// cache is cleared.
				SoftReference<Bitmap> sr = mSoftBitmaps.get(key);
				bitmap = sr != null ? sr.get() : null;
			}
				break;
			case CACHE_MODE_WEAK : {
				WeakReference<Bitmap> wr = mWeakBitmaps.get(key);
				bitmap = wr != null ? wr.get() : null;
			}
				break;
			default :
				break;
		}

		return bitmap;
	}
	
	/**
	 * @param key
	 *        资源的唯一ID
	 * @return Bitmap或null
	 */
	public Bitmap getBitmap(int key) {
		Bitmap bitmap = null;
		switch (mMode) {
			case CACHE_MODE_NONE :
				bitmap = mIntNoneBitmaps.get(key);
				break;
			case CACHE_MODE_SOFT : {
				SoftReference<Bitmap> sr = mIntSoftBitmaps.get(key);
				bitmap = sr != null ? sr.get() : null;
				break;
			}
			case CACHE_MODE_WEAK : {
				WeakReference<Bitmap> wr = mIntWeakBitmaps.get(key);
				bitmap = wr != null ? wr.get() : null;
				break;
			}
			default :
				break;
		}

		return bitmap;
	}
	
	/**
	 * @param key
	 *        资源的唯一ID
	 * @return 移除的Bitmap或null
	 */
	public Bitmap remove(int key) {
		Bitmap bitmap = null;
		switch (mMode) {
			case CACHE_MODE_NONE :
				// The value is read before delete because SparseArray.delete returns nothing; for
				// a missing key both steps are no-ops and null comes back.
				bitmap = mIntNoneBitmaps.get(key);
				mIntNoneBitmaps.delete(key);
				break;
			case CACHE_MODE_SOFT : {
				SoftReference<Bitmap> sr = mIntSoftBitmaps.get(key);
				bitmap = sr != null ? sr.get() : null;
				mIntSoftBitmaps.delete(key);
				break;
			}
			case CACHE_MODE_WEAK : {
				WeakReference<Bitmap> wr = mIntWeakBitmaps.get(key);
				bitmap = wr != null ? wr.get() : null;
				mIntWeakBitmaps.delete(key);
				break;
			}
			default :
				break;
		}

		return bitmap;
	}
	
	/**
	 * @param key
	 *        资源的唯一ID
	 * @return 移除的Bitmap或null
	 */
	public Bitmap remove(String key) {
		Bitmap bitmap = null;
		switch (mMode) {
			case CACHE_MODE_NONE :
				bitmap = mNoneBitmaps.remove(key);
				break;
			case CACHE_MODE_SOFT : {
				// The entry is dropped even when its referent was already cleared, and in that
				// case null is returned exactly as for an absent key.
				SoftReference<Bitmap> sr = mSoftBitmaps.remove(key);
				bitmap = sr != null ? sr.get() : null;
				break;
			}
			case CACHE_MODE_WEAK : {
				WeakReference<Bitmap> wr = mWeakBitmaps.remove(key);
				bitmap = wr != null ? wr.get() : null;
				break;
			}
			default :
				break;
		}

		return bitmap;
	}

	/**
	 * Empties both the String map and the int map of the active mode; the Bitmaps are only
	 * dereferenced here, not recycled.
	 */
	public void clearCache() {
		switch (mMode) {
			case CACHE_MODE_NONE:
				mNoneBitmaps.clear();
				mIntNoneBitmaps.clear();
				break;
			case CACHE_MODE_SOFT:
				mSoftBitmaps.clear();
				mIntSoftBitmaps.clear();
				break;
			case CACHE_MODE_WEAK:
				mWeakBitmaps.clear();
				mIntWeakBitmaps.clear();
				break;
			default:
				break;
		}
	}

	public void recycle() {
	}
}
