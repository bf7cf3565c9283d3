/*
 * Keeps one process-wide font cache. getInstance creates the single instance with the application
 * context. getTypeface looks the name up in the map first and reads the asset only on a miss. Both
 * methods are synchronized, so the map is used by one thread at a time.
 */
package com.elrilia.magicwidget.util;

import android.content.Context;
import android.graphics.Typeface;

import com.evrotia.core.util.Loger;

import java.util.HashMap;

/**
 * Loads fonts by file name from assets/fonts/ once and keeps them.
 */
public class TypefaceManager {

	private static final String FONTS_DIR = "fonts/";

	private static TypefaceManager sInstance;

	private Context mContext;
	private HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

	private TypefaceManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized TypefaceManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TypefaceManager(context);
		}
		return sInstance;
	}

	/**
	 * The font assets/fonts/&lt;fontName&gt;, or null when there is none.
	 */
	public synchronized Typeface getTypeface(String fontName) {
		Typeface typeface = mTypefaces.get(fontName);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(mContext.getAssets(), FONTS_DIR + fontName);
				mTypefaces.put(fontName, typeface);
			} catch (RuntimeException e) {
				// A failed load is not cached, so each later call for that name tries the asset
				// again and again returns null.
				Loger.d("TypefaceManager", "no font " + fontName);
			}
		}
		return typeface;
	}
}
