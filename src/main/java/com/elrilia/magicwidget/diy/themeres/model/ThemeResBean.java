/*
 * Collects every resource of one theme, with each kind in its own SparseArray keyed by a number
 * that combines a bean's style and layout ids. The add methods read those ids from the bean when
 * they are called, so the ids must be set before a bean is added. getWidgetResBean builds the set
 * for one style and layout and, for each kind, falls back to the style 0 entry. The getFiltered
 * methods return each kind's distinct resources. Theme-wide data such as name, id, previews and
 * folder path sit beside the arrays.
 */
package com.elrilia.magicwidget.diy.themeres.model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ThemeResBean {
	
	/**
	 * In each array the key is generateWidgetSLID(styleId, layoutId) of the stored bean.
	 */
	public SparseArray<ImageRes> mBackgrounds;
	public SparseArray<ImagesRes> mRefreshes;
	public SparseArray<ImagesRes> mWeatherIcons;
	public SparseArray<TypefaceRes> mTimes;
	public SparseArray<TypefaceRes> mTemps;
	public SparseArray<TextRes> mOTherTexts;
	private String mResName;
	private String mResId;
	private int mVersionCode;
	private String mPreview;
	private String mBigPreview;
	private String mSmallPreview;
	private String mDesigner;
	private String mResFolderPath;
	
	{
		mBackgrounds = new SparseArray<ImageRes>();
		mRefreshes = new SparseArray<ImagesRes>();
		mWeatherIcons = new SparseArray<ImagesRes>();
		mTimes = new SparseArray<TypefaceRes>();
		mTemps = new SparseArray<TypefaceRes>();
		mOTherTexts = new SparseArray<TextRes>();
	}
	
	public String getmResFolderPath() {
		return mResFolderPath;
	}
	public void setmResFolderPath(String mResFolderPath) {
		this.mResFolderPath = mResFolderPath;
	}
	public int getmVersionCode() {
		return mVersionCode;
	}
	public void setmVersionCode(int mVersionCode) {
		this.mVersionCode = mVersionCode;
	}
	public String getmBigPreview() {
		return mBigPreview;
	}
	public void setmBigPreview(String mBigPreview) {
		this.mBigPreview = mBigPreview;
	}
	public String getmSmallPreview() {
		return mSmallPreview;
	}
	public void setmSmallPreview(String mSmallPreview) {
		this.mSmallPreview = mSmallPreview;
	}
	public String getmResId() {
		return mResId;
	}
	public void setmResId(String mResId) {
		this.mResId = mResId;
	}
	public String getmResName() {
		return mResName;
	}
	public void setmResName(String mResName) {
		this.mResName = mResName;
	}
	public String getmDesigner() {
		return mDesigner;
	}
	public void setmDesigner(String mDesigner) {
		this.mDesigner = mDesigner;
	}
	public String getmPreview() {
		return mPreview;
	}
	public void setmPreview(String mPreview) {
		this.mPreview = mPreview;
	}

	/**
	 * SparseArray.append replaces a bean already stored under the same key, so the last bean added
	 * for a given style and layout wins; the other add methods behave the same way.
	 */
	public void addBg(ImageRes backgroundBean) {
		int generateWidgetSLID = generateWidgetSLID(backgroundBean.getmStyleId(), backgroundBean.getmLayoutId());
		mBackgrounds.append(generateWidgetSLID, backgroundBean);
	}
	
	public void addWeatherIcons(ImagesRes weatherIconsBean) {
		int generateWidgetSLID = generateWidgetSLID(weatherIconsBean.getmStyleId(), weatherIconsBean.getmLayoutId());
		mWeatherIcons.append(generateWidgetSLID, weatherIconsBean);
	}
	
	public void addRefreshIcons(ImagesRes refreshIconsBean) {
		int generateWidgetSLID = generateWidgetSLID(refreshIconsBean.getmStyleId(), refreshIconsBean.getmLayoutId());
		mRefreshes.append(generateWidgetSLID, refreshIconsBean);
	}
	
	public void addTemp(TypefaceRes temperatureBean) {
		int generateWidgetSLID = generateWidgetSLID(temperatureBean.getmStyleId(), temperatureBean.getmLayoutId());
		mTemps.append(generateWidgetSLID, temperatureBean);
	}
	
	public void addTime(TypefaceRes timeBean) {
		int generateWidgetSLID = generateWidgetSLID(timeBean.getmStyleId(), timeBean.getmLayoutId());
		mTimes.append(generateWidgetSLID, timeBean);
	}
	
	public void addOtherRes(TextRes otherTextRes) {
		int generateWidgetSLID = generateWidgetSLID(otherTextRes.getmStyleId(), otherTextRes.getmLayoutId());
		mOTherTexts.append(generateWidgetSLID, otherTextRes);
	}
	
	/**
	 * For each kind, the exact style-and-layout entry is used if present, and otherwise the entry
	 * at key 0. A bean filed with style 0 and any layout lands at 0 and serves as the default. If
	 * both are absent, that field is set to null. Example: style 2 with layout 1 looks up key 33,
	 * then key 0.
	 */
	private WidgetResBean createThemeWidgetResBean(int styleId, int layoutId) {
		int generateWidgetSLID = generateWidgetSLID(styleId, layoutId);
		int generateWidgetSLIDForDefault = generateWidgetSLID(0, 0);
		WidgetResBean themeWidgetResBean = new WidgetResBean();
		// The folder path and theme id are copied as they are now; later changes to this bean do
		// not reach the result.
		themeWidgetResBean.setmResFolderPath(mResFolderPath);
		themeWidgetResBean.setmStyleId(styleId);
		themeWidgetResBean.setmLayoutId(layoutId);
		themeWidgetResBean.setmThemeResId(mResId);
		ImageRes bg = mBackgrounds.get(generateWidgetSLID);
		if (bg == null) {
			bg = mBackgrounds.get(generateWidgetSLIDForDefault);
		}
		themeWidgetResBean.setmBackgroundBean(bg);
		
		ImagesRes refresh = mRefreshes.get(generateWidgetSLID);
		if (refresh == null) {
			refresh = mRefreshes.get(generateWidgetSLIDForDefault);
		}
		themeWidgetResBean.setmRefreshIconsBean(refresh);
		
		ImagesRes weatherIcon = mWeatherIcons.get(generateWidgetSLID);
		if (weatherIcon == null) {
			weatherIcon = mWeatherIcons.get(generateWidgetSLIDForDefault);
		}
		themeWidgetResBean.setmWeatherIconsBean(weatherIcon);
		
		TypefaceRes time = mTimes.get(generateWidgetSLID);
		if (time == null) {
			time = mTimes.get(generateWidgetSLIDForDefault);
		}
		themeWidgetResBean.setmTimeBean(time);
		
		TypefaceRes temp = mTemps.get(generateWidgetSLID);
		if (temp == null) {
			temp = mTemps.get(generateWidgetSLIDForDefault);
		}
		themeWidgetResBean.setmTemperatureBean(temp);
		
		TextRes textRes = mOTherTexts.get(generateWidgetSLID);
		if (textRes == null) {
			textRes = mOTherTexts.get(generateWidgetSLIDForDefault);
		}
		themeWidgetResBean.setmOtherElementBean(textRes);
		
		return themeWidgetResBean;
	}
	
	public WidgetResBean getWidgetResBean (int styleId, int layoutId) {
		WidgetResBean themeWidgetResBean = createThemeWidgetResBean(styleId, layoutId);
		return themeWidgetResBean;
	}
	
	/**
	 * Removes duplicates by src path. Of the beans that share a path, the one later in ascending
	 * key order is kept. The returned order follows HashMap iteration, not key order.
	 */
	public ArrayList<ImageRes> getFilteredBackgrounds() {
		ArrayList<ImageRes> imageReses = new ArrayList<ImageRes>();
		HashMap<String, ImageRes> resMap = new HashMap<String, ImageRes>();
		int size = mBackgrounds.size();
		for (int i = 0; i < size; i++) {
			ImageRes imageRes = mBackgrounds.valueAt(i);
			resMap.put(imageRes.getmSrc(), imageRes);
		}
		Set<Map.Entry<String, ImageRes>> entrySet = resMap.entrySet();
		Iterator<Map.Entry<String, ImageRes>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ImageRes> imageEntry = iterator.next();
			ImageRes value = imageEntry.getValue();
			imageReses.add(value);
		}
		return imageReses;
	}
	
	/**
	 * Removes duplicates the same way as getFilteredBackgrounds, but keyed by source folder.
	 */
	public ArrayList<ImagesRes> getFilteredRefreshes() {
		ArrayList<ImagesRes> imagesReses = new ArrayList<ImagesRes>();
		HashMap<String, ImagesRes> resMap = new HashMap<String, ImagesRes>();
		int size = mRefreshes.size();
		for (int i = 0; i < size; i++) {
			ImagesRes imagesRes = mRefreshes.valueAt(i);
			resMap.put(imagesRes.getmSrcFolder(), imagesRes);
		}
		Set<Map.Entry<String, ImagesRes>> entrySet = resMap.entrySet();
		Iterator<Map.Entry<String, ImagesRes>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ImagesRes> imagesEntry = iterator.next();
			ImagesRes value = imagesEntry.getValue();
			imagesReses.add(value);
		}
		return imagesReses;
	}
	
	public ArrayList<ImagesRes> getFilteredWeatherIcons() {
		ArrayList<ImagesRes> imagesReses = new ArrayList<ImagesRes>();
		HashMap<String, ImagesRes> resMap = new HashMap<String, ImagesRes>();
		int size = mWeatherIcons.size();
		for (int i = 0; i < size; i++) {
			ImagesRes imagesRes = mWeatherIcons.valueAt(i);
			resMap.put(imagesRes.getmSrcFolder(), imagesRes);
		}
		Set<Map.Entry<String, ImagesRes>> entrySet = resMap.entrySet();
		Iterator<Map.Entry<String, ImagesRes>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ImagesRes> imagesEntry = iterator.next();
			ImagesRes value = imagesEntry.getValue();
			imagesReses.add(value);
		}
		return imagesReses;
	}
	
	/**
	 * Keyed by getSameResKey, so image typefaces collapse to one per folder and text typefaces
	 * collapse to one per type value.
	 */
	public ArrayList<TypefaceRes> getFilteredTimes() {
		ArrayList<TypefaceRes> typefaceReses = new ArrayList<TypefaceRes>();
		HashMap<String, TypefaceRes> resMap = new HashMap<String, TypefaceRes>();
		int size = mTimes.size();
		for (int i = 0; i < size; i++) {
			TypefaceRes typefaceRes = mTimes.valueAt(i);
			resMap.put(typefaceRes.getSameResKey(), typefaceRes);
		}
		Set<Map.Entry<String, TypefaceRes>> entrySet = resMap.entrySet();
		Iterator<Map.Entry<String, TypefaceRes>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, TypefaceRes> typefaceEntry = iterator.next();
			TypefaceRes value = typefaceEntry.getValue();
			typefaceReses.add(value);
		}
		return typefaceReses;
	}
	
	public ArrayList<TypefaceRes> getFilteredTemps() {
		ArrayList<TypefaceRes> typefaceReses = new ArrayList<TypefaceRes>();
		HashMap<String, TypefaceRes> resMap = new HashMap<String, TypefaceRes>();
		int size = mTemps.size();
		for (int i = 0; i < size; i++) {
			TypefaceRes typefaceRes = mTemps.valueAt(i);
			resMap.put(typefaceRes.getSameResKey(), typefaceRes);
		}
		Set<Map.Entry<String, TypefaceRes>> entrySet = resMap.entrySet();
		Iterator<Map.Entry<String, TypefaceRes>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, TypefaceRes> typefaceEntry = iterator.next();
			TypefaceRes value = typefaceEntry.getValue();
			typefaceReses.add(value);
		}
		return typefaceReses;
	}
	
	/**
	 * Does not remove duplicates; entries come in ascending key order, one per style-and-layout
	 * key.
	 */
	public ArrayList<TextRes> getOtherTexts(){
		ArrayList<TextRes> textReses = new ArrayList<TextRes>();
		int size = mOTherTexts.size();
		for (int i = 0; i < size; i++) {
			TextRes textRes = mOTherTexts.valueAt(i);
			textReses.add(textRes);
		}
		return textReses;
	}
	
	// Style id in the high bits, layout id in the low four bits; style 0 ignores the layout
	public static int generateWidgetSLID(int styleId, int layoutId) {
		// Style 3 with layout 2 gives 48 | 2 = 50, and style 0 with any layout gives 0. Keys are
		// distinct only for layout ids 0 to 15.
		int mSLID = styleId << 4;
		layoutId = styleId == 0 ? 0 : layoutId;
		mSLID = mSLID | layoutId;
		return mSLID;
	}
	
}
