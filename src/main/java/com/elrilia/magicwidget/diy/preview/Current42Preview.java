/*
 * Fills a preview view tree with the current theme's images, colours, alpha and shadows, together
 * with the live clock and the current weather of one city. The caller first supplies the theme,
 * weather, settings, bitmap loader, city count and edit flag through the setters. It then calls
 * updateAll, or a single update method when only one part changed; none of the setters redraws
 * anything by itself. updateTime loads the shared TimeManager, which the clock, date, week and
 * day/night icon code then read, so it must run before them. Every image goes through
 * getBitmapByImageAtom, which picks its source from the edit flag. Two inner holders group the
 * digit views of the temperature and of the clock.
 */
package com.elrilia.magicwidget.diy.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.ThemeUtil;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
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

/**
 * Holds references to the child views, looked up once in the constructor, plus the state that the
 * update methods read; bitmap updates do nothing while the theme or the bitmap loader is null.
 */
public class Current42Preview extends ViewHolder {
    private ImageView mBackgroundView;
    private ImageView mWeatherIconView;
    
    private TempImageView mTempImageView;
    private TimeImageView mTimeImageView;
    private ImageView mTimeAmPmView;
    private ImageView mRefreshView;
    
    /**
     * 城市名
     */
    private TextView mCityNameView;
    /**
     * 下一城市
     */
    private TextView mNextCityView;
    /**
     * 天气描述
     */
    private TextView mWeatherDescriptionView;
    /**
     * 最高温和最低温
     */
    private TextView mTempHLView;
    /**
     * 风力
     */
    private TextView mWindView;
    /**
     * 日期
     */
    private TextView mDateView;
    /**
     * 星期
     */
    private TextView mWeekView;
    
    /**
     * Clock used for the time digits, AM/PM, date, week name and day/night choice; updateTime
     * resets its time zone and sets it to now.
     */
    private TimeManager mTimeManager;
    
    private Activity mActivity;
    
    private BitmapLoader mBitmapLoader;
    
    private Current42ThemeBean mThemeBean;
    
    private WeatherBean mWeatherBean;
    
    private SettingBean mSettingBean;
    
    /**
     * Chooses the bitmap source in getBitmapByImageAtom: true loads each atom's original image,
     * false loads the atom's source path.
     */
    private boolean mIsEdit = false;
    /**
     * 小部件中的城市个数(多于一个则显示下一城市箭头)
     */
    private int mCityCount = 0;
    
    /**
     * Maps a single digit to its image key by index, so number_0.png is at index 0; callers must
     * pass 0 to 9 or the lookup throws.
     */
    private final String[] mNumKeys = new String[] {
            "number_0.png", "number_1.png", "number_2.png", "number_3.png", "number_4.png",
            "number_5.png", "number_6.png", "number_7.png", "number_8.png", "number_9.png"
    };
    
    /**
     * Read only by updateOtherText, so a new count shows only after that method runs again.
     */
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

    public Current42ThemeBean getThemeBean() {
        return mThemeBean;
    }

    /**
     * Stores the theme without redrawing; call updateAll or the matching update methods
     * afterwards.
     */
    public void setThemeBean(Current42ThemeBean mThemeBean) {
        this.mThemeBean = mThemeBean;
    }

    public WeatherBean getmWeatherBean() {
        return mWeatherBean;
    }

    /**
     * The weather may be null or have a null nowBean; the update methods then show "--" or the
     * "na" string and the unknown icon.
     */
    public void setmWeatherBean(WeatherBean mWeatherBean) {
        this.mWeatherBean = mWeatherBean;
    }

    public SettingBean getmSettingBean() {
        return mSettingBean;
    }

    /**
     * Must be non-null before updateTempBitmap runs, and before updateOtherText runs with weather
     * present, because both read the unit fields directly.
     */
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
     * mRootView is the field inherited from ViewHolder, and the two inner holders search only
     * their own sub-layouts. Every id looked up here must exist in the given view, or later
     * updates will hit null views.
     */
    public Current42Preview(View view, Activity activity) {
        mActivity = activity;
        mTimeManager = new TimeManager();
        
        mRootView = view;
        
        mBackgroundView = (ImageView)mRootView.findViewById(R.id.widget_bg);
        mWeatherIconView = (ImageView)mRootView.findViewById(R.id.weather_icon);
        
        mTempImageView = new TempImageView(mRootView.findViewById(R.id.now_temp_imgs));
        mTimeImageView = new TimeImageView(mRootView.findViewById(R.id.time_imgs));
        
        mTimeAmPmView = (ImageView)mRootView.findViewById(R.id.time_am_pm);
        mRefreshView = (ImageView)mRootView.findViewById(R.id.refresh_img);
        mCityNameView = (TextView)mRootView.findViewById(R.id.city_name);
        mNextCityView = (TextView)mRootView.findViewById(R.id.next_city_arrow);
        mWeatherDescriptionView = (TextView)mRootView.findViewById(R.id.weather_description);
        mTempHLView = (TextView)mRootView.findViewById(R.id.tempHL);
        mWindView = (TextView)mRootView.findViewById(R.id.wind);
        mDateView = (TextView)mRootView.findViewById(R.id.date);
        mWeekView = (TextView)mRootView.findViewById(R.id.week);
    }
    
    /**
     * updateTime runs first so that the digits, date, week and day/night icon all use the same
     * moment. For the other text, updateOtherTextAlpha already sets colours and shadows, but the
     * colour and shadow calls after it set the final state, including the removal of shadows when
     * the theme turns them off.
     */
    public void updateAll() {
        updateTime();
        
        updateBgBitmap();
        updateBgAlpha();
        
        updateRefreshBitmap();
        updateRefreshAlpha();
        
        updateTempBitmap();
        updateTempAlpha();
        
        updateTimeBitmap();
        updateTimeAlpha();
        
        updateWeatherIconBitmap();
        updateWeatherIconAlpha();
        
        updateOtherText();
        updateOtherTextAlpha();
        updateOtherTextColor();
        updateOtherTextShadow();
    }
    
    /**
     * The city's own offset is used only when the theme asks for city local time and the offset is
     * known. Any missing weather, nowBean or theme falls back to device time. setToNow runs in
     * every case, so each call refreshes the clock.
     */
    public void updateTime() {
        if (mWeatherBean != null && mWeatherBean.nowBean != null && mThemeBean != null) {
            // -10000 is the unknown offset of a city whose weather has not arrived yet.
            if (mThemeBean.getmSetting().ismIsLocalTime() && mWeatherBean.nowBean.getTimezoneOffset() != -10000) {
                mTimeManager.setTimezoneOffset(mWeatherBean.nowBean.getTimezoneOffset());
            } else {
                mTimeManager.resetToLocalTime();
            }
        } else {
            mTimeManager.resetToLocalTime();
        }
        mTimeManager.setToNow();
    }
    
    /**
     * Missing or "--" values are replaced with the "na" string or "--". Temperatures are cast to
     * int, which cuts toward zero: low 12.7 and high 20.3 give "12°/20°", and -3.8 becomes -3. The
     * wind line is the wind label, then the strength and unit, then ", " and the direction; a
     * strength of 3.5 comes out as "3.5" followed by the unit text.
     */
    public void updateOtherText() {
        //设置城市名称
        String cityName = null;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            cityName = mWeatherBean.getCityName();
        }
        if (TextUtils.isEmpty(cityName) || "--".equals(cityName)) {
            cityName = getString(R.string.na);
        }
        
        // The next-city arrow is shown only when the widget holds more than one city.
        if(mCityCount > 1) {
            mNextCityView.setVisibility(View.VISIBLE);
        } else {
            mNextCityView.setVisibility(View.GONE);
        }
        mCityNameView.setText(cityName);
        
        //天气描述
        String weatherDescription = null;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            weatherDescription = mWeatherBean.nowBean.getNowDesp();
        }
        if (TextUtils.isEmpty(weatherDescription) || "--".equals(weatherDescription)) {
            weatherDescription = getString(R.string.na);
        }
        mWeatherDescriptionView.setText(weatherDescription);
        
        //高温和低温
        StringBuffer tempLowHigh = new StringBuffer();
        // Unicode degree sign, appended after each value with no C or F letter.
        String units = "\u00B0";
        
        float lowTemp = -10000.0F;
        float highTemp = -10000.0F;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            lowTemp = mWeatherBean.nowBean.getLowTemp(mSettingBean.mTempUnit, 0);
            highTemp = mWeatherBean.nowBean.getHighTemp(mSettingBean.mTempUnit, 0);    
        }
        
        // If either bound is missing, both are shown as "--/--", so a half-known range is never
        // shown.
        if (lowTemp != -10000.0F && highTemp != -10000.0F) {
            tempLowHigh.append(String.valueOf((int)lowTemp));
            tempLowHigh.append(units);
            tempLowHigh.append("/");
            tempLowHigh.append(String.valueOf((int)highTemp));
            tempLowHigh.append(units);
        } else {
            tempLowHigh.append("--");
            tempLowHigh.append("/");
            tempLowHigh.append("--");
        }

        mTempHLView.setText(tempLowHigh.toString());
        
        //风向
        StringBuffer windSb = new StringBuffer(getString(R.string.wind));
        
        String wind = null;
        float windStrength = -10000.0F;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            windStrength = mWeatherBean.nowBean.getWindStrengthValue(mSettingBean.mWindUnit,
                    0);
            wind = mWeatherBean.nowBean.getWind();
        }
        
        if (windStrength != -10000.0F) {
            // The chosen wind unit is used as an index into the unit label array, so it must be a
            // valid index.
            String unit = SettingConstants.getWindUnits(mActivity)[mSettingBean.mWindUnit];
            windSb.append(windStrength);
            windSb.append(unit);
        } else {
            windSb.append("--");
        }
        windSb.append(", ");

        if (TextUtils.isEmpty(wind) || "--".equals(wind)) {
            wind = "--";
        }
        windSb.append(wind);

        mWindView.setText(windSb.toString());
        
        // Format 1 is the default when no theme is set; the date and week names always come from
        // mTimeManager, so they follow updateTime.
        int dateFormat = 1;
        if (mThemeBean != null) {
            dateFormat = mThemeBean.getmSetting().getmDateFormat();
        }
        mDateView.setText(mTimeManager.formatDate(dateFormat));
        
        mWeekView.setText(mTimeManager.getWeekString(mActivity));
        
    }
    
    public void updateBgBitmap() {
        if (mThemeBean != null && mBitmapLoader != null) {
            ImageAtom bgAtom = mThemeBean.getmBackground();
            if (bgAtom.getmOriginalPath().endsWith("@null")) {
                mBackgroundView.setImageBitmap(null);
            } else {
                Bitmap bitmap = getBitmapByImageAtom(bgAtom);
                if (bitmap != null) {
                    mBackgroundView.setImageBitmap(bitmap);
                }
            }
        }
    }
    
    /**
     * Without weather, type 1 is used, which has no case in getWeatherIcon, so it falls to the
     * unknown icon. Day or night comes from the device clock unless the weather gives sunrise and
     * sunset.
     */
    public void updateWeatherIconBitmap() {
        boolean isDay = mTimeManager.isDay();
        int weatherType = 1;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
        	weatherType = mWeatherBean.nowBean.getType();
            isDay = mTimeManager.isDay(mWeatherBean.nowBean.getSunrise(),
            		mWeatherBean.nowBean.getSunset());
        }
        if (mThemeBean != null && mBitmapLoader != null) {
            ImagesAtom iconAtom = mThemeBean.getmWeatherIcons();
            Bitmap bitmap = getWeatherIcon(weatherType, isDay, iconAtom);
            if (bitmap != null) {
                mWeatherIconView.setImageBitmap(bitmap);
            }
        }
    }
    
    /**
     * Draws the current temperature as digit images only when the theme's temperature font is
     * image based; other types leave these views unchanged. -10000 means there is no reading.
     */
    public void updateTempBitmap() {
        int unitType = mSettingBean.mTempUnit;
        int tempValue = -10000;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            tempValue = (int) mWeatherBean.nowBean.getNowTemp(unitType, 0);
        }
        
        if (mThemeBean != null && mBitmapLoader != null) {
            TypefaceAtom tempAtom = mThemeBean.getmTemp();
            if (tempAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
                // Two minus images in the tens and ones slots make up "--"; the minus and hundreds
                // slots are hidden, and the unit image is still shown.
                if (tempValue == -10000) {
                    //显示 "--"
                    ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
                    ImageAtom imageAtom = imagesAtom.getmImageAtoms().get("temp_minus.png");
                    Bitmap bitmap = getBitmapByImageAtom(imageAtom);
                    
                    mTempImageView.mMinusView.setVisibility(View.GONE);
                    mTempImageView.mT3View.setVisibility(View.GONE);
                    mTempImageView.mT2View.setVisibility(View.VISIBLE);
                    mTempImageView.mT1View.setVisibility(View.VISIBLE);
                    
                    mTempImageView.mT2View.setImageBitmap(bitmap);
                    mTempImageView.mT1View.setImageBitmap(bitmap);
                    
                    mTempImageView.mUnitView.setVisibility(View.VISIBLE);
                    mTempImageView.mUnitView.setImageBitmap(getTempUnitBitmap(unitType, tempAtom));
                } else {
                    // Keeps only the last three digits, so each of t3, t2 and t1 stays within 0 to
                    // 9. A value of 1234 would show as 234.
                    tempValue %= 1000;
                    if (tempValue >= 0) {
                        mTempImageView.mMinusView.setVisibility(View.GONE);
                    } else {
                        mTempImageView.mMinusView.setVisibility(View.VISIBLE);
                        ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
                        ImageAtom imageAtom = imagesAtom.getmImageAtoms().get("temp_minus.png");
                        Bitmap bitmap = getBitmapByImageAtom(imageAtom);
                        mTempImageView.mMinusView.setImageBitmap(bitmap);
                    }
                    
                    // Traced for -15: t3 = |-15/100| = 0, t2 = |-15/10| = 1, t1 = |-5| = 5, and
                    // the minus view is shown, giving "-15". For 105: t3 = 1, t2 = 0, t1 = 5.
                    int t3 = Math.abs(tempValue / 100);
                    int t2 = Math.abs(tempValue % 100 / 10);
                    int t1 = Math.abs(tempValue % 100 % 10);
                    
                    if (t3 > 0) {
                        mTempImageView.mT3View.setVisibility(View.VISIBLE);
                        mTempImageView.mT3View.setImageBitmap(getTempNumBitmap(t3, tempAtom));
                    } else {
                        mTempImageView.mT3View.setVisibility(View.GONE);
                    }
                    
                    // A zero tens digit is shown only when a hundreds digit precedes it, so 105
                    // keeps its 0 while 7 shows just one digit.
                    if (t2 > 0 || t2 == 0 && t3 > 0) {
                        mTempImageView.mT2View.setVisibility(View.VISIBLE);
                        mTempImageView.mT2View.setImageBitmap(getTempNumBitmap(t2, tempAtom));
                    } else {
                        mTempImageView.mT2View.setVisibility(View.GONE);
                    }
                    
                    mTempImageView.mT1View.setVisibility(View.VISIBLE);
                    mTempImageView.mT1View.setImageBitmap(getTempNumBitmap(t1, tempAtom));
                    
                    mTempImageView.mUnitView.setVisibility(View.VISIBLE);
                    mTempImageView.mUnitView.setImageBitmap(getTempUnitBitmap(unitType, tempAtom));
                }
                
            }
        }
    }
    
    /**
     * In 12-hour mode, 13:05 becomes hour 1, drawn as digits 0 and 1 with minutes 0 and 5.
     * Midnight and noon become 12. The leading hour digit is always drawn, even when it is 0.
     */
    public void updateTimeBitmap() {
        if (mThemeBean != null && mBitmapLoader != null) {
            Time time = mTimeManager.getTime();
            com.elrilia.magicwidget.diy.theme.model.SettingBean setting = mThemeBean.getmSetting();
            
            // The hour is copied so the 12-hour change does not touch time.hour, which
            // getAmPmBitmap still reads in 24-hour form.
            int hour = time.hour;
            if (!setting.ismIs24Hour()) {
                hour = hour % 12;
                if (hour == 0) {
                    hour = 12;
                }
            }
            
            int hour2 = hour / 10;
            int hour1 = hour % 10;
            
            int minute2 = time.minute / 10;
            int minute1 = time.minute % 10;
            
            TypefaceAtom timeAtom = mThemeBean.getmTime();
            // Only an image-based time font is drawn; other types leave the clock views as they
            // were.
            if (timeAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
                ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
                
                ImageAtom imageAtom = imagesAtom.getmImageAtoms().get("time_divider.png");
                Bitmap bitmap = getBitmapByImageAtom(imageAtom);
                if (bitmap != null) {
                    mTimeImageView.mDividerView.setImageBitmap(bitmap);
                }
                
                mTimeImageView.mHourView2.setImageBitmap(getTimeNumBitmap(hour2, timeAtom));
                mTimeImageView.mHourView1.setImageBitmap(getTimeNumBitmap(hour1, timeAtom));
                mTimeImageView.mMinuteView2.setImageBitmap(getTimeNumBitmap(minute2, timeAtom));
                mTimeImageView.mMinuteView1.setImageBitmap(getTimeNumBitmap(minute1, timeAtom));
                
                if (setting.ismIs24Hour()) {
                    // INVISIBLE rather than GONE keeps the AM/PM slot's space, so the clock does
                    // not shift between modes.
                    mTimeAmPmView.setVisibility(View.INVISIBLE);
                } else {
                    mTimeAmPmView.setVisibility(View.VISIBLE);
                    mTimeAmPmView.setImageBitmap(getAmPmBitmap(time, timeAtom));
                }
            }
        }
    }
    
    /**
     * Only the refresh_normal.png image of the refresh set is used here.
     */
    public void updateRefreshBitmap() {
        if (mThemeBean != null && mBitmapLoader != null) {
            ImagesAtom refreshAtom = mThemeBean.getmRefresh();
            ImageAtom imageAtom = refreshAtom.getmImageAtoms().get("refresh_normal.png");
            Bitmap bitmap = getBitmapByImageAtom(imageAtom);
            if (bitmap != null) {
                mRefreshView.setImageBitmap(bitmap);
            }
        } 
    }
    
    /**
     * 更新背景透明度
     */
    public void updateBgAlpha() {
        if (mThemeBean != null) {
        	ImageAtom bgAtom = mThemeBean.getmBackground();
        	// The atom's alpha is scaled by 255 and cast to int for ImageView.setAlpha(int), so
        	// 0.5 gives 127 and 1.0 gives 255.
        	mBackgroundView.setAlpha((int) (bgAtom.getmAlpha() * 255.0F));
        }
    }
    
    /**
     * 更新温度透明度
     */
    public void updateTempAlpha() {
        if (mThemeBean != null) {
        	TypefaceAtom tempAtom = mThemeBean.getmTemp();
        	// The same alpha goes to all five temperature views, including hidden ones, so they
        	// are already correct when they become visible.
        	mTempImageView.setAlpha((int) (tempAtom.getmAlpha() * 255.0F));
        }
    }
    
    /**
     * 更新时间透明度
     */
    public void updateTimeAlpha() {
        if (mThemeBean != null) {
        	TypefaceAtom timeAtom = mThemeBean.getmTime();
        	int alpha = (int) (timeAtom.getmAlpha() * 255.0F);
        	mTimeImageView.setAlpha(alpha);
        	// The AM/PM view sits outside the clock holder, so it gets the same alpha separately.
        	mTimeAmPmView.setAlpha(alpha);
        }
    }
    
    /**
     * 更新天气图标透明度
     */
    public void updateWeatherIconAlpha() {
        if (mThemeBean != null) {
        	ImagesAtom iconAtom = mThemeBean.getmWeatherIcons();
        	mWeatherIconView.setAlpha((int) (iconAtom.getmAlpha() * 255.0F));
        }
    }
    
    /**
     * 更新刷新透明度
     */
    public void updateRefreshAlpha() {
        if (mThemeBean != null) {
        	ImagesAtom refreshAtom = mThemeBean.getmRefresh();
        	mRefreshView.setAlpha((int) (refreshAtom.getmAlpha() * 255.0F));
        }
    }
    
    /**
     * 更新其他文本透明度
     */
    public void updateOtherTextAlpha() {
        if (mThemeBean != null) {
        	TextAtom textAtom = mThemeBean.getmOtherText();
			// The theme's text colour is combined with its alpha through ThemeUtil, and the one
			// result is applied to all seven text views.
			int color = ThemeUtil.setColorAlpha(textAtom.getmColor(), textAtom.getmAlpha());
			mCityNameView.setTextColor(color);
			mNextCityView.setTextColor(color);
			mWeatherDescriptionView.setTextColor(color);
			mWindView.setTextColor(color);
        	mTempHLView.setTextColor(color);
        	mDateView.setTextColor(color);
        	mWeekView.setTextColor(color);
        	
        	// With shadows on, the city name and arrow get the city shadow and the other five
        	// views get the info shadow, each with the text alpha added to the shadow colour. With
        	// shadows off, this method leaves the existing shadows as they are.
        	if (textAtom.ismIsShadow()) {
        		TextShadowLayer s = ThemeConfiguration.getShadowLayerCity();
        		s.mColor = ThemeUtil.addAlphaToColor(s.mColor, textAtom.getmAlpha());
        		mCityNameView.setShadowLayer(s.mRadius, s.mDx, s.mDy, s.mColor);
        		mNextCityView.setShadowLayer(s.mRadius, s.mDx, s.mDy, s.mColor);
        		
        		s = ThemeConfiguration.getShadowLayerInfo();
        		s.mColor = ThemeUtil.addAlphaToColor(s.mColor, textAtom.getmAlpha());
        		mWeatherDescriptionView.setShadowLayer(s.mRadius, s.mDx, s.mDy, s.mColor);
        		mWindView.setShadowLayer(s.mRadius, s.mDx, s.mDy, s.mColor);
        		mDateView.setShadowLayer(s.mRadius, s.mDx, s.mDy, s.mColor);
        		mWeekView.setShadowLayer(s.mRadius, s.mDx, s.mDy, s.mColor);
        		mTempHLView.setShadowLayer(s.mRadius, s.mDx, s.mDy, s.mColor);
        	}
        }
    }
    
    /**
     * 更新其他文本颜色
     */
    public void updateOtherTextColor() {
        // Repeats the colour step of updateOtherTextAlpha, so a colour change alone can be applied
        // without touching shadows.
        if (mThemeBean != null) {
        	TextAtom textAtom = mThemeBean.getmOtherText();
        	int color = ThemeUtil.setColorAlpha(textAtom.getmColor(), textAtom.getmAlpha());
        	mCityNameView.setTextColor(color);
			mNextCityView.setTextColor(color);
        	mWeatherDescriptionView.setTextColor(color);
        	mWindView.setTextColor(color);
        	mTempHLView.setTextColor(color);
        	mDateView.setTextColor(color);
        	mWeekView.setTextColor(color);
        }
    }
    
    /**
     * 更新其他文本阴影
     */
    public void updateOtherTextShadow() {
        // Unlike the alpha method, this one also handles shadows being off: it applies a
        // zero-radius layer to every view, and TextView removes the shadow when the radius is 0.
        if (mThemeBean != null) {
        	TextAtom textAtom = mThemeBean.getmOtherText();
        	TextShadowLayer s1 = null;
        	TextShadowLayer s2 = null;
        	if (textAtom.ismIsShadow()) {
        		s1 = ThemeConfiguration.getShadowLayerCity();
        		s1.mColor = ThemeUtil.addAlphaToColor(s1.mColor, textAtom.getmAlpha());
        		
        		s2 = ThemeConfiguration.getShadowLayerInfo();
        		s2.mColor = ThemeUtil.addAlphaToColor(s2.mColor, textAtom.getmAlpha());
        	} else {
        		// One zero layer serves both groups, since nothing is drawn for it.
        		s1 = new TextShadowLayer(0f, 0f, 0f, 0);
        		s2 = s1;
        	}
        	mCityNameView.setShadowLayer(s1.mRadius, s1.mDx, s1.mDy, s1.mColor);
        	mNextCityView.setShadowLayer(s1.mRadius, s1.mDx, s1.mDy, s1.mColor);
        	mWeatherDescriptionView.setShadowLayer(s2.mRadius, s2.mDx, s2.mDy, s2.mColor);
        	mWindView.setShadowLayer(s2.mRadius, s2.mDx, s2.mDy, s2.mColor);
        	mDateView.setShadowLayer(s2.mRadius, s2.mDx, s2.mDy, s2.mColor);
        	mWeekView.setShadowLayer(s2.mRadius, s2.mDx, s2.mDy, s2.mColor);
        	mTempHLView.setShadowLayer(s2.mRadius, s2.mDx, s2.mDy, s2.mColor);
        }
    }
    
    /**
     * Holds the temperature digit views: T1 is the ones digit, T2 the tens, T3 the hundreds; a
     * minus view and a unit view sit beside them.
     */
    private class TempImageView extends ViewHolder {
        ImageView mMinusView;
        ImageView mT1View;
        ImageView mT2View;
        ImageView mT3View;
        
        ImageView mUnitView;
        
        TempImageView(View rootView) {
            mRootView = rootView;
            mMinusView = (ImageView)mRootView.findViewById(R.id.now_temp_minus);
            mT1View = (ImageView)mRootView.findViewById(R.id.now_temp_t1);
            mT2View = (ImageView)mRootView.findViewById(R.id.now_temp_t2);
            mT3View = (ImageView)mRootView.findViewById(R.id.now_temp_t3);
            mUnitView = (ImageView)mRootView.findViewById(R.id.now_temp_unit);
        }
        
        /**
         * Covers every child, so a change of temperature alpha reaches the minus and unit images
         * too.
         */
        void setAlpha(int alpha) {
        	mMinusView.setAlpha(alpha);
        	mUnitView.setAlpha(alpha);
        	mT1View.setAlpha(alpha);
            mT2View.setAlpha(alpha);
            mT3View.setAlpha(alpha);
        }
    }
    
    /**
     * Holds the clock digit views: each "2" field takes the tens digit and each "1" field the ones
     * digit, with the divider between hours and minutes.
     */
    private class TimeImageView extends ViewHolder {
        ImageView mDividerView;
        ImageView mHourView2;
        ImageView mHourView1;
        ImageView mMinuteView2;
        ImageView mMinuteView1;
        
        TimeImageView(View rootView) {
            mRootView = rootView;
            mDividerView = (ImageView)mRootView.findViewById(R.id.time_separator);
            mHourView2 = (ImageView)mRootView.findViewById(R.id.time_h1);
            mHourView1 = (ImageView)mRootView.findViewById(R.id.time_h2);
            mMinuteView2 = (ImageView)mRootView.findViewById(R.id.time_m1);
            mMinuteView1 = (ImageView)mRootView.findViewById(R.id.time_m2);
        }
        
        void setAlpha(int alpha) {
        	mDividerView.setAlpha(alpha);
        	mHourView2.setAlpha(alpha);
        	mHourView1.setAlpha(alpha);
        	mMinuteView2.setAlpha(alpha);
        	mMinuteView1.setAlpha(alpha);
        }
    }
    
    /**
     * Looks up the digit image in the time font's image set; num must be 0 to 9 because it indexes
     * mNumKeys.
     */
    private Bitmap getTimeNumBitmap(int num, TypefaceAtom timeAtom) {
        ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
        ImageAtom imageAtom = imagesAtom.getmImageAtoms().get(mNumKeys[num]);
        Bitmap bitmap = getBitmapByImageAtom(imageAtom);
        return bitmap;
    }
    
    /**
     * Chooses AM from the raw 24-hour value, so 11 gives AM and 12 gives PM, whatever the display
     * mode.
     */
    private Bitmap getAmPmBitmap(Time time, TypefaceAtom timeAtom) {
        boolean isAm = time.hour < 12;
        
        Bitmap bitmap = null;
        
        ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
        ImageAtom imageAtom = null;
        
        if (isAm) {
            imageAtom = imagesAtom.getmImageAtoms().get("time_am.png");
        } else {
            imageAtom = imagesAtom.getmImageAtoms().get("time_pm.png");
        }
        
        bitmap = getBitmapByImageAtom(imageAtom);
        
        return bitmap;
    }
    
    /**
     * Same lookup as the time digits, but taken from the temperature font's own image set.
     */
    private Bitmap getTempNumBitmap(int num, TypefaceAtom tempAtom) {
        ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
        ImageAtom imageAtom = imagesAtom.getmImageAtoms().get(mNumKeys[num]);
        Bitmap bitmap = getBitmapByImageAtom(imageAtom);
        return bitmap;
    }
    
    /**
     * Any unit other than Fahrenheit gets the Celsius image.
     */
    private Bitmap getTempUnitBitmap(int type, TypefaceAtom tempAtom) {
        ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
        ImageAtom imageAtom = null;
        
        if (type == SettingConstants.TEMPERATURE_UNIT_FAHRENHEIT) {
            imageAtom = imagesAtom.getmImageAtoms().get("temp_f.png");
        } else {
            imageAtom = imagesAtom.getmImageAtoms().get("temp_c.png");
        }
        Bitmap bitmap = getBitmapByImageAtom(imageAtom);
        
        return bitmap;
    }
    
    /**
     * Only types 2 and 3 have separate day and night images; types 4 to 8 use a single image. Any
     * other code, including the default 1, maps to the unknown icon.
     */
    private Bitmap getWeatherIcon(int type, boolean isDay, ImagesAtom weatherIcons) {
        String key = null;
        switch (type) {
            case 2:
                if (isDay) {
                    key = "weather_clear_day.png";
                } else {
                    key = "weather_clear_night.png";
                }
                break;
            case 3:
                if (isDay) {
                    key = "weather_cloudy_day.png";
                } else {
                    key = "weather_cloudy_night.png";
                }
                break;
            case 4:
                key = "weather_overcast.png";
                break;
            case 7:
                key = "weather_rain.png";
                break;
            case 8:
                key = "weather_thunderstorm.png";
                break;
            case 5:
                key = "weather_snow.png";
                break;
            case 6:
                key = "weather_fog.png";
                break;
            default:
                key = "weather_unknown.png";
                break;
        }
        
        // The chosen key must exist in the icon set, since the atom found here is passed straight
        // to the bitmap loader.
        ImageAtom imageAtom = weatherIcons.getmImageAtoms().get(key);
        Bitmap icon = getBitmapByImageAtom(imageAtom);
        return icon;
    }
    
    /**
     * Callers check that mBitmapLoader is non-null before reaching this. In edit mode, ThemeUtil
     * gives the atom's original image through the loader; otherwise the loader reads the atom's
     * source path. A null result is returned as is.
     */
    private Bitmap getBitmapByImageAtom(ImageAtom imgAtom) {
        Bitmap bitmap = null;
        if (mIsEdit) {
            bitmap = ThemeUtil.getImageAtomOriginalBitmap(imgAtom, mBitmapLoader);
        } else {
            bitmap = mBitmapLoader.getBitmapFromPath(imgAtom.getmSrcPath());
        }
        
        return bitmap;
    }
    
    /**
     * Resolves string resources through the Activity passed to the constructor.
     */
    private String getString(int resId) {
        return mActivity.getString(resId);
    }
}
