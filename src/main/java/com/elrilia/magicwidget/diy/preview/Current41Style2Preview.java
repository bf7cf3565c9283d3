/*
 * Fills a weather-widget preview layout with the current city, weather, temperature, date and
 * theme images and styling. Callers supply the theme, weather, settings, bitmap loader and city
 * count through setters, then call updateAll or a single update method. updateAll runs updateTime
 * first, because the shared TimeManager's timezone drives the date, the weekday and the day or
 * night choice of weather icon. Every image is fetched by getBitmapByImageAtom, which switches on
 * the edit flag between the theme's original image and the loader's source path. The image and
 * styling methods return early, leaving views unchanged, when no theme (and, for images, no
 * loader) is set.
 */
package com.elrilia.magicwidget.diy.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.ThemeUtil;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.TextAtom;
import com.elrilia.magicwidget.diy.theme.model.TextShadowLayer;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.setting.constants.SettingConstants;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.util.BitmapLoader;
import com.elrilia.magicwidget.util.TimeManager;
import com.elrilia.magicwidget.weather.model.WeatherBean;

public class Current41Style2Preview extends ViewHolder {
	
	/**
	 * Required by every bitmap lookup; the bitmap update methods skip their work while it is null.
	 */
	private BitmapLoader mBitmapLoader;
	
	/**
	 * Edit mode: when true, images come from the theme atoms' original bitmaps instead of their
	 * source paths.
	 */
	private boolean mIsEdit = false;
	
	private SettingBean mSettingBean;

	private WeatherBean mWeatherBean;
	
	private Current41ThemeBean mThemeBean;
	
	private Activity mActivity;
	
	//总的城市个数
	private int mCityCount = 0;
	
	/**
	 * Indexed by digit value, so mNumKeys[7] names the image for the digit 7; callers must pass 0
	 * to 9.
	 */
	private final String[] mNumKeys = new String[]{
			"number_0.png", "number_1.png", "number_2.png",
			"number_3.png", "number_4.png", "number_5.png",
			"number_6.png", "number_7.png", "number_8.png",
			"number_9.png" };
	
	//=======================各个视图元素=========================
	private ImageView mBackgroundView;
	
	private ImageView mWeatherIconView;
	
	private TempImageView mTempImageView;	
	
	private ImageView mRefreshView;	
	
	private TextView mCityNameView;
	
	private TextView mNextCityView;

	private TextView mWeatherDescriptionView;
	
	private TextView mTempHLView;
	
	private TextView mDateView;
	
	private TextView mWeekView;
	
	//===========================================
	
	private TimeManager mTimeManager;
	
	/**
	 * Looks up each child view once from the given layout; the temperature digits live in a
	 * separate container wrapped by TempImageView.
	 */
	public Current41Style2Preview(View rootView, Activity activity) {
		mActivity = activity;
		mTimeManager = new TimeManager();
		mRootView = rootView;
		mBackgroundView = (ImageView) mRootView.findViewById(R.id.widget_bg);
		mWeatherIconView = (ImageView) mRootView.findViewById(R.id.weather_icon);
		mTempImageView = new TempImageView(mRootView.findViewById(R.id.now_temp_imgs));
		mRefreshView = (ImageView) mRootView.findViewById(R.id.refresh_img);
		mCityNameView = (TextView) mRootView.findViewById(R.id.city_name);
		mNextCityView = (TextView) mRootView.findViewById(R.id.next_city_arrow);
		mWeatherDescriptionView = (TextView) mRootView.findViewById(R.id.weather_description);
		mTempHLView = (TextView) mRootView.findViewById(R.id.tempHL);
		mDateView = (TextView) mRootView.findViewById(R.id.date);
		mWeekView = (TextView) mRootView.findViewById(R.id.week);
	}
	
	public int getmCityCount() {
		return mCityCount;
	}

	public void setmCityCount(int mCityCount) {
		this.mCityCount = mCityCount;
	}

	public BitmapLoader getBitmapLoader() {
		return mBitmapLoader;
	}

	public void setBitmapLoader(BitmapLoader mBitmapLoader) {
		this.mBitmapLoader = mBitmapLoader;
	}

	public Current41ThemeBean getThemeBean() {
		return mThemeBean;
	}

	public void setThemeBean(Current41ThemeBean mThemeBean) {
		this.mThemeBean = mThemeBean;
	}
	
	public WeatherBean getmWeatherBean() {
		return mWeatherBean;
	}

	public void setmWeatherBean(WeatherBean mWeatherBean) {
		this.mWeatherBean = mWeatherBean;
	}

	public SettingBean getmSettingBean() {
		return mSettingBean;
	}

	public void setmSettingBean(SettingBean mSettingBean) {
		this.mSettingBean = mSettingBean;
	}

	public boolean ismIsEdit() {
		return mIsEdit;
	}

	public void setmIsEdit(boolean mIsEdit) {
		this.mIsEdit = mIsEdit;
	}

	/**
	 * 更新所有视图
	 */
	public void updateAll(){
		updateTime();
		updateBgBitmap();
		updateBgAlpha();
		updateRefreshBitmap();
		updateRefreshAlpha();
		updateTempBitmap();
		updateTempAlpha();
		updateWeatherIconBitmap();
		updateWeatherIconAlpha();
		updateOtherText();
		updateOtherTextAlpha();
		updateOtherTextColor();
		updateOtherTextShadow();
	}
	
	/**
	 * 更新时间和计时器
	 */
	public void updateTime(){
		// With no weather or no theme the preview always shows phone time.
		if(mWeatherBean != null && mWeatherBean.nowBean != null && mThemeBean != null){
			// -10000 is the unknown offset of a city whose weather has not arrived yet.
			if(mThemeBean.getmSetting().ismIsLocalTime() && mWeatherBean.nowBean.getTimezoneOffset() != -10000){
				//设置为当前时区
				mTimeManager.setTimezoneOffset(mWeatherBean.nowBean.getTimezoneOffset());
			} else {
				//设置为手机时间
				mTimeManager.resetToLocalTime();
			}
		} else {
			mTimeManager.resetToLocalTime();
		}
		//更新时间
		mTimeManager.setToNow();
	}
	
	/**
	 * 更新其他视图文字
	 */
	public void updateOtherText(){
		//城市名称
		String cityName = null;
		if(mWeatherBean != null && mWeatherBean.nowBean != null){
			cityName = mWeatherBean.getCityName();
		}
		// "--" is treated as missing, just like an empty name, so both show the not-available
		// string.
		if(TextUtils.isEmpty(cityName) || "--".equals(cityName)){
			cityName = getString(R.string.na);
		}
		// The next-city arrow appears only when more than one city exists, so a count of 0 or 1
		// hides it.
		if(mCityCount > 1){
			mNextCityView.setVisibility(View.VISIBLE);
		} else {
			mNextCityView.setVisibility(View.GONE);
		}
		mCityNameView.setText(cityName);
		//天气文字描述
		String weatherDescription = null;
		if(mWeatherBean != null && mWeatherBean.nowBean != null){
			weatherDescription = mWeatherBean.nowBean.getNowDesp();
		}
		if(TextUtils.isEmpty(weatherDescription) || "--".equals(weatherDescription)){
			weatherDescription = getString(R.string.na);
		}
		mWeatherDescriptionView.setText(weatherDescription);
		//高低温
		StringBuffer tempLowHigh = new StringBuffer();
		String units = "°";
		// -10000 marks an unknown temperature; if either bound keeps it, the text becomes "--/--".
		float lowTemp = -10000.0F;
		float highTemp = -10000.0F;
		if(mWeatherBean != null && mWeatherBean.nowBean != null){
			// mSettingBean is read here without a null check, so it must be set before any weather
			// is shown.
			lowTemp = mWeatherBean.nowBean.getLowTemp(mSettingBean.mTempUnit, 0);
			highTemp = mWeatherBean.nowBean.getHighTemp(mSettingBean.mTempUnit, 0);
		}
		if(lowTemp == -10000.0F || highTemp == -10000.0F){
			tempLowHigh.append("--").append(String.valueOf("/")).append("--");		
		} else {
			// Values are truncated, not rounded: low 12.7 and high 25.3 become "12°/25°".
			tempLowHigh.append(String.valueOf((int) lowTemp)).append(units);
			tempLowHigh.append(String.valueOf("/"));
			tempLowHigh.append(String.valueOf((int) highTemp)).append(units);
		}	
		mTempHLView.setText(tempLowHigh.toString());
		//日期
		int dateFormat = 1;
		if(mThemeBean != null){
			dateFormat = mThemeBean.getmSetting().getmDateFormat();
		}
		// Relies on updateTime having set the timezone and current time beforehand.
		mDateView.setText(mTimeManager.formatDate(dateFormat));
		//星期
		mWeekView.setText(mTimeManager.getWeekString(mActivity));
	}
	
	/**
	 * 更新背景图片
	 */
	public void updateBgBitmap(){
		if(mThemeBean == null || mBitmapLoader == null){
			return;
		}
		//背景
		ImageAtom bgAtom = mThemeBean.getmBackground();
		// A background path ending in "@null" means no background, so the image is cleared;
		// otherwise a null bitmap leaves the previous image in place.
		if(bgAtom.getmOriginalPath().endsWith("@null")){
			//不显示
			mBackgroundView.setImageBitmap(null);
		} else {
			Bitmap bitmap = getBitmapByImageAtom(bgAtom);
			if(bitmap != null){
				mBackgroundView.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * 更新天气图标图片
	 */
	public void updateWeatherIconBitmap(){
		//判断白天或者是夜晚
		boolean isDay = mTimeManager.isDay();
		//天气类型
		int weatherType = 1;
		if(mWeatherBean != null && mWeatherBean.nowBean != null){
			weatherType = mWeatherBean.nowBean.getType();
			isDay = mTimeManager.isDay(mWeatherBean.nowBean.getSunrise(), mWeatherBean.nowBean.getSunset());
		}
		if(mThemeBean == null || mBitmapLoader == null){
			return;
		}
		ImagesAtom iconAtom = mThemeBean.getmWeatherIcons();
		Bitmap bitmap = getWeatherIcon(weatherType, isDay, iconAtom);
		if(bitmap != null){
			mWeatherIconView.setImageBitmap(bitmap);
		}		
	}
	
	/**
	 * 更新温度图片
	 */
	public void updateTempBitmap(){
		//温度
		int temp = -10000;
		// Read before the theme check, so mSettingBean must be non-null even when nothing is
		// drawn.
		int unitType = mSettingBean.mTempUnit;
		if(mWeatherBean != null && mWeatherBean.nowBean != null){
			temp = (int) mWeatherBean.nowBean.getNowTemp(unitType, 0);
		}
		if(mThemeBean == null || mBitmapLoader == null){
			return;
		}
		TypefaceAtom tempAtom = mThemeBean.getmTemp();
		//图片样式
		if(tempAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE){
			// Unknown temperature shows two minus images in the tens and ones slots as "--",
			// followed by the unit.
			if(temp == -10000){
				//--
				ImageAtom imageAtom = tempAtom.getmImagesAtom().getmImageAtoms().get(
						"temp_minus.png");
				Bitmap bitmap = getBitmapByImageAtom(imageAtom);
				mTempImageView.mMinusView.setVisibility(View.GONE);
				mTempImageView.mT3View.setVisibility(View.GONE);
				mTempImageView.mT2View.setVisibility(View.VISIBLE);
				mTempImageView.mT1View.setVisibility(View.VISIBLE);
				mTempImageView.mT2View.setImageBitmap(bitmap);
				mTempImageView.mT1View.setImageBitmap(bitmap);
				//摄氏度华氏度单位
				mTempImageView.mUnitView.setVisibility(View.VISIBLE);
				mTempImageView.mUnitView.setImageBitmap(getTempUnitBitmap(unitType, tempAtom));
			} else {
				// Only the last three digits fit the three slots, so 1234 becomes 234.
				temp = temp % 1000;
				//负号
				if(temp >= 0){
					mTempImageView.mMinusView.setVisibility(View.GONE);
				} else {
					mTempImageView.mMinusView.setVisibility(View.VISIBLE);
					ImageAtom imageAtom = tempAtom.getmImagesAtom().getmImageAtoms()
							.get("temp_minus.png");
					Bitmap bitmap = getBitmapByImageAtom(imageAtom);
					mTempImageView.mMinusView.setImageBitmap(bitmap);
				}
				//温度数字
				int t3 = Math.abs(temp / 100);
				int t2 = Math.abs((temp % 100) / 10);
				int t1 = Math.abs((temp % 100) % 10);
				//百位
				if(t3 > 0){
					mTempImageView.mT3View.setVisibility(View.VISIBLE);
					mTempImageView.mT3View.setImageBitmap(getTempNumBitmap(t3, tempAtom));
				} else {
					mTempImageView.mT3View.setVisibility(View.GONE);
				}
				// The tens slot shows a zero only when a hundreds digit precedes it: 105 shows
				// "105", while 5 shows just "5".
				if(t2 > 0 || (t2 == 0 && t3 > 0)){
					//十位
					mTempImageView.mT2View.setVisibility(View.VISIBLE);
					mTempImageView.mT2View.setImageBitmap(getTempNumBitmap(t2, tempAtom));
				} else {
					mTempImageView.mT2View.setVisibility(View.GONE);
				}
				//个位
				mTempImageView.mT1View.setVisibility(View.VISIBLE);
				mTempImageView.mT1View.setImageBitmap(getTempNumBitmap(t1, tempAtom));
				//单位
				mTempImageView.mUnitView.setVisibility(View.VISIBLE);
				mTempImageView.mUnitView.setImageBitmap(getTempUnitBitmap(unitType, tempAtom));
			}
		}
	}
	
	/**
	 * 更新刷新图标图片
	 */
	public void updateRefreshBitmap(){
		if(mThemeBean == null || mBitmapLoader == null){
			return;
		}
		ImagesAtom refreshAtom = mThemeBean.getmRefresh();
		// Only the normal refresh image is used in the preview.
		ImageAtom imageAtom = refreshAtom.getmImageAtoms().get("refresh_normal.png");
		Bitmap bitmap = getBitmapByImageAtom(imageAtom);
		if(bitmap != null){
			mRefreshView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * 更新背景透明度
	 */
	public void updateBgAlpha(){
		if(mThemeBean == null){
			return;
		}
		ImageAtom bgAtom = mThemeBean.getmBackground();
		// The theme alpha is a 0 to 1 fraction scaled to 0 to 255 and truncated, so 0.5 gives 127.
		mBackgroundView.setAlpha((int)(bgAtom.getmAlpha() * 255));
	}
	
	/**
	 * 更新温度透明度
	 */
	public void updateTempAlpha(){
		if(mThemeBean == null){
			return;
		}
		TypefaceAtom tempAtom = mThemeBean.getmTemp();
		// One alpha is applied to the sign, all digit slots and the unit, visible or not.
		mTempImageView.setAlpha((int)(tempAtom.getmAlpha() * 255));
	}
	
	/**
	 * 更新天气图标透明度
	 */
	public void updateWeatherIconAlpha(){
		if(mThemeBean == null){
			return;
		}
		ImagesAtom iconAtom = mThemeBean.getmWeatherIcons();
		mWeatherIconView.setAlpha((int)(iconAtom.getmAlpha() * 255));
	}
	
	/**
	 * 更新刷新图标透明度
	 */
	public void updateRefreshAlpha(){
		if(mThemeBean == null){
			return;
		}
		ImagesAtom refreshAtom = mThemeBean.getmRefresh();
		mRefreshView.setAlpha((int)(refreshAtom.getmAlpha() * 255));
	}
	
	/**
	 * 更新其他文字透明度
	 */
	public void updateOtherTextAlpha(){
		if(mThemeBean == null){
			return;
		}
		TextAtom textAtom = mThemeBean.getmOtherText();
		// Text alpha is folded into the colour itself rather than set on the views.
		int color = ThemeUtil.setColorAlpha(textAtom.getmColor(), textAtom.getmAlpha());
		mCityNameView.setTextColor(color);
		mNextCityView.setTextColor(color);
		mWeatherDescriptionView.setTextColor(color);
		mTempHLView.setTextColor(color);
		mDateView.setTextColor(color);
		mWeekView.setTextColor(color);
		// Shadows are only applied here when enabled; a disabled shadow is not cleared by this
		// method, which updateOtherTextShadow handles.
		if(textAtom.ismIsShadow()){
			// City name and arrow use the city shadow; the other texts use the info shadow, each
			// tinted by the text alpha.
			TextShadowLayer s = ThemeConfiguration.getShadowLayerCity();
			s.mColor = ThemeUtil.addAlphaToColor(s.mColor, textAtom.getmAlpha());
			mCityNameView.setShadowLayer(s.mRadius, s.mDx, s.mDy, s.mColor);
			mNextCityView.setShadowLayer(s.mRadius, s.mDx, s.mDy, s.mColor);
			
			s = ThemeConfiguration.getShadowLayerInfo();
			s.mColor = ThemeUtil.addAlphaToColor(s.mColor, textAtom.getmAlpha());
			mWeatherDescriptionView.setShadowLayer(s.mRadius, s.mDx, s.mDy, s.mColor);
			mDateView.setShadowLayer(s.mRadius, s.mDx, s.mDy, s.mColor);
			mWeekView.setShadowLayer(s.mRadius, s.mDx, s.mDy, s.mColor);
			mTempHLView.setShadowLayer(s.mRadius, s.mDx, s.mDy, s.mColor);
		}
	}
	
	/**
	 * 更新其他文字颜色
	 */
	public void updateOtherTextColor(){
		if(mThemeBean == null){
			return;
		}
		TextAtom textAtom = mThemeBean.getmOtherText();
		int color = ThemeUtil.setColorAlpha(textAtom.getmColor(), textAtom.getmAlpha());
		mCityNameView.setTextColor(color);
		mNextCityView.setTextColor(color);
		mWeatherDescriptionView.setTextColor(color);
		mTempHLView.setTextColor(color);
		mDateView.setTextColor(color);
		mWeekView.setTextColor(color);
	}
	
	/**
	 * 更新其他文字阴影
	 */
	public void updateOtherTextShadow(){
		if(mThemeBean == null){
			return;
		}
		//阴影
		TextShadowLayer s1 = null;
		TextShadowLayer s2 = null;
		TextAtom textAtom = mThemeBean.getmOtherText();
		if(textAtom.ismIsShadow()){
			s1 = ThemeConfiguration.getShadowLayerCity();
			s1.mColor = ThemeUtil.addAlphaToColor(s1.mColor, textAtom.getmAlpha());
			s2 = ThemeConfiguration.getShadowLayerInfo();
			s2.mColor = ThemeUtil.addAlphaToColor(s2.mColor, textAtom.getmAlpha());
		} else {
			// A zero-radius, zero-colour layer removes any shadow previously applied, and both
			// groups share it.
			s1 = new TextShadowLayer(0, 0, 0, 0);
			s2 = s1;
		}
		// All six text views are set in both branches, so toggling the shadow setting off takes
		// effect.
		mCityNameView.setShadowLayer(s1.mRadius, s1.mDx, s1.mDy, s1.mColor);
		mNextCityView.setShadowLayer(s1.mRadius, s1.mDx, s1.mDy, s1.mColor);
		mWeatherDescriptionView.setShadowLayer(s2.mRadius, s2.mDx, s2.mDy, s2.mColor);
		mDateView.setShadowLayer(s2.mRadius, s2.mDx, s2.mDy, s2.mColor);
		mWeekView.setShadowLayer(s2.mRadius, s2.mDx, s2.mDy, s2.mColor);
		mTempHLView.setShadowLayer(s2.mRadius, s2.mDx, s2.mDy, s2.mColor);
	}
	
	/**
	 * 获取当前气温图标中数字图标
	 * @param num
	 * @param tempAtom
	 * @return
	 */
	private Bitmap getTempNumBitmap(int num, TypefaceAtom tempAtom){
		// Digit images come from the same image set as the minus and unit images.
		ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
		ImageAtom imageAtom = imagesAtom.getmImageAtoms().get(mNumKeys[num]);
		Bitmap bitmap = getBitmapByImageAtom(imageAtom);
		return bitmap;
	}
	
	/**
	 * 获取摄氏或者华氏温度图标
	 * @param type 温度单位，1为华氏
	 * @param tempAtom
	 * @return
	 */
	private Bitmap getTempUnitBitmap(int type, TypefaceAtom tempAtom){
		ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
		ImageAtom imageAtom;
		// Any unit other than Fahrenheit falls back to the Celsius image.
		if(type == SettingConstants.TEMPERATURE_UNIT_FAHRENHEIT){
			//华氏温度
			imageAtom = imagesAtom.getmImageAtoms().get("temp_f.png");
		} else {
			//摄氏温度
			imageAtom = imagesAtom.getmImageAtoms().get("temp_c.png");
		}
		Bitmap bitmap = getBitmapByImageAtom(imageAtom);
		return bitmap;
	}
	
	/**
	 * 获取天气图标Bitmap对象
	 * @param type 天气描述类型
	 * @param isDay 是否为白天
	 * @param weatherIcons 天气图标对象
	 * @return 
	 */
	private Bitmap getWeatherIcon(int type, boolean isDay, ImagesAtom weatherIcons){
		String key;
		// Only clear and lightly cloudy weather have separate day and night icons; types outside 2
		// to 8 map to the unknown icon.
		switch(type){
		case 2:
			if(isDay){
				//晴天
				key = "weather_clear_day.png";
			} else {
				//晴夜
				key = "weather_clear_night.png";
			}
			break;
		case 3:
			if(isDay){
				//小云天
				key = "weather_cloudy_day.png";
			} else {
				//小云夜
				key = "weather_cloudy_night.png";
			}
			break;
		case 4:
			//多云
			key = "weather_overcast.png";
			break;
		case 5:
			//雪
			key = "weather_snow.png";
			break;
		case 6:
			//雾
			key = "weather_fog.png";
			break;
		case 7:
			//雨
			key = "weather_rain.png";
			break;
		case 8:
			//风暴
			key = "weather_thunderstorm.png";
			break;			
		default:
			//未知
			key = "weather_unknown.png";
			break;
		}
		// The key must exist in the theme's icon set for a bitmap to be found.
		ImageAtom imgAtom = weatherIcons.getmImageAtoms().get(key);
		//获取当前天气图标bitmap对象
		Bitmap icon = getBitmapByImageAtom(imgAtom);
		return icon;
	}
	
	private Bitmap getBitmapByImageAtom(ImageAtom imgAtom){
		Bitmap bitmap;
		// Callers check that mBitmapLoader is set before reaching here, because both branches use
		// it.
		if(mIsEdit){
			bitmap = ThemeUtil.getImageAtomOriginalBitmap(imgAtom, mBitmapLoader);
		} else {
			bitmap = mBitmapLoader.getBitmapFromPath(imgAtom.getmSrcPath());
		}
		return bitmap;
	}
	
	private String getString(int resId){
		return mActivity.getString(resId);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	
	private class TempImageView extends ViewHolder{
		/**
		 * The three digit slots run from ones (mT1View) to hundreds (mT3View), with the sign
		 * before and the unit after them.
		 */
		ImageView mMinusView;
		ImageView mT1View;
		ImageView mT2View;
		ImageView mT3View;
		ImageView mUnitView;
		
		TempImageView(View rootView){
			mRootView = rootView;
			mMinusView = (ImageView) mRootView.findViewById(R.id.now_temp_minus);
			mT1View = (ImageView) mRootView.findViewById(R.id.now_temp_t1);
			mT2View = (ImageView) mRootView.findViewById(R.id.now_temp_t2);
			mT3View = (ImageView) mRootView.findViewById(R.id.now_temp_t3);
			mUnitView = (ImageView) mRootView.findViewById(R.id.now_temp_unit);
		}
		
		/**
		 * Applies the same 0 to 255 alpha to all five images so the temperature fades as one.
		 */
		void setAlpha(int alpha){
			mMinusView.setAlpha(alpha);
			mUnitView.setAlpha(alpha);
			mT1View.setAlpha(alpha);
			mT2View.setAlpha(alpha);
			mT3View.setAlpha(alpha);
		}
	}

}
