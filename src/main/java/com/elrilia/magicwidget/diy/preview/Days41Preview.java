/*
 * Renders a live preview of a weather widget inside an existing view tree, showing the city, a
 * weekday or weather description, the current temperature as digit images, a weather icon, a
 * refresh icon, a background and a row of forecast slots. The constructor binds views by id and
 * picks one of two layouts from the style: style 2 gets a weekday label and four forecast slots,
 * and any other style gets a description label and three. Callers supply the theme, weather,
 * settings, bitmap loader, city count and edit flag through setters, then call updateAll or single
 * update methods, each of which reads those shared fields. The weather setter hands forecasts to
 * the nested DayViewItem holders, which reuse the outer theme, loader and settings. The edit flag
 * decides whether images come from the theme's original files or from the loader's paths.
 */
package com.elrilia.magicwidget.diy.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.ThemeUtil;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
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
import com.elrilia.magicwidget.weather.model.ForecastBean;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.elrilia.magicwidget.weather.util.CommonUtils;

import java.util.ArrayList;

public class Days41Preview extends ViewHolder {

    /**
     * Activity used to resolve string resources and weekday names.
     */
    private Activity mContext;
    /**
     * Null makes every theme-driven update skip its themed part; a non-null bean must carry the
     * same style as this preview, which setThemeBean enforces.
     */
    private Days41ThemeBean mThemeBean;
    /**
     * When true, getBitmapByImageAtom reads each image through ThemeUtil's original-bitmap path
     * instead of the loader's source path.
     */
    private boolean mIsEdit = false;

    private ImageView mBackgroundView;
    private ImageView mWeatherIconView;
    private TempImageView mTempImageView;
    private ImageView mRefreshView;
    private TextView mCityNameView;
    private TextView mNextCityView;
    private TextView mWeatherDescriptionView;
    private TextView mTempHLView;
    private WeatherBean mWeatherBean;
    private SettingBean mSettingBean;
    private TimeManager mTimeManager;
    private BitmapLoader mBitmapLoader;
    /**
     * Only a value above 1 shows the next-city arrow in updateOtherText.
     */
    private int mCityCount = 0;
    private TextView mWeekView;

    private int mStyle = 1; // 为2时显示星期和4天预报，否则显示天气描述和3天预报

    /**
     * Fixed at construction: 4 slots for style 2 and 3 otherwise; setmWeatherBean and every
     * per-slot update loop over exactly this length.
     */
    private DayViewItem[] mDayViewItems;

    /**
     * The style chosen here is never changed, so it decides once which views exist: mWeekView is
     * bound only for style 2 and mWeatherDescriptionView only otherwise, leaving the other null,
     * which is why every text update branches on mStyle.
     */
    public Days41Preview(int style, View bgView, Activity context) {

        mStyle = style;

        mContext = context;

        // One TimeManager serves both the clock/day-night checks and the time passed when picking
        // forecasts.
        mTimeManager = new TimeManager();

        mRootView = bgView;
        mBackgroundView = (ImageView) mRootView.findViewById(R.id.widget_bg);
        mWeatherIconView = (ImageView) mRootView.findViewById(R.id.weather_icon);
        // Wraps the container of the digit images so updateTempBitmap and updateTempAlpha can
        // drive the minus, digit and unit images together.
        mTempImageView = new TempImageView(mRootView.findViewById(R.id.now_temp_imgs));
        mRefreshView = (ImageView) mRootView.findViewById(R.id.refresh_img);
        mCityNameView = (TextView) mRootView.findViewById(R.id.city_name);
        mNextCityView = (TextView) mRootView.findViewById(R.id.next_city_arrow);
        mTempHLView = (TextView) mRootView.findViewById(R.id.tempHL);

        // Style 2 binds four forecast slots (day1 to day4) plus the weekday label; the other
        // branch binds three slots plus the description label.
        if (mStyle == 2) {
            mWeekView = (TextView) mRootView.findViewById(R.id.week);
            mDayViewItems = new DayViewItem[4];
            mDayViewItems[0] = new DayViewItem(mRootView.findViewById(R.id.day1_weather_layout),
                    (ImageView) mRootView.findViewById(R.id.day1_weather_icon),
                    (TextView) mRootView.findViewById(R.id.day1_weather_tempHL),
                    (TextView) mRootView.findViewById(R.id.day1_weather_week));
            mDayViewItems[1] = new DayViewItem(mRootView.findViewById(R.id.day2_weather_layout),
                    (ImageView) mRootView.findViewById(R.id.day2_weather_icon),
                    (TextView) mRootView.findViewById(R.id.day2_weather_tempHL),
                    (TextView) mRootView.findViewById(R.id.day2_weather_week));
            mDayViewItems[2] = new DayViewItem(mRootView.findViewById(R.id.day3_weather_layout),
                    (ImageView) mRootView.findViewById(R.id.day3_weather_icon),
                    (TextView) mRootView.findViewById(R.id.day3_weather_tempHL),
                    (TextView) mRootView.findViewById(R.id.day3_weather_week));
            mDayViewItems[3] = new DayViewItem(mRootView.findViewById(R.id.day4_weather_layout),
                    (ImageView) mRootView.findViewById(R.id.day4_weather_icon),
                    (TextView) mRootView.findViewById(R.id.day4_weather_tempHL),
                    (TextView) mRootView.findViewById(R.id.day4_weather_week));
        } else {
            mWeatherDescriptionView = (TextView) mRootView.findViewById(R.id.weather_description);
            mDayViewItems = new DayViewItem[3];
            mDayViewItems[0] = new DayViewItem(mRootView.findViewById(R.id.day1_weather_layout),
                    (ImageView) mRootView.findViewById(R.id.day1_weather_icon),
                    (TextView) mRootView.findViewById(R.id.day1_weather_tempHL),
                    (TextView) mRootView.findViewById(R.id.day1_weather_week));
            mDayViewItems[1] = new DayViewItem(mRootView.findViewById(R.id.day2_weather_layout),
                    (ImageView) mRootView.findViewById(R.id.day2_weather_icon),
                    (TextView) mRootView.findViewById(R.id.day2_weather_tempHL),
                    (TextView) mRootView.findViewById(R.id.day2_weather_week));
            mDayViewItems[2] = new DayViewItem(mRootView.findViewById(R.id.day3_weather_layout),
                    (ImageView) mRootView.findViewById(R.id.day3_weather_icon),
                    (TextView) mRootView.findViewById(R.id.day3_weather_tempHL),
                    (TextView) mRootView.findViewById(R.id.day3_weather_week));
        }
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

    public void setBitmapLoader(BitmapLoader loader) {
        mBitmapLoader = loader;
    }

    public Days41ThemeBean getThemeBean() {
        return mThemeBean;
    }

    /**
     * A null bean is accepted and turns off theming; a non-null bean with a different style raises
     * IllegalArgumentException, because its atoms would target views this layout may not have.
     */
    public void setThemeBean(Days41ThemeBean themeBean) {
        mThemeBean = themeBean;
        if (mThemeBean != null) {
            if (mThemeBean.getmStyle() != mStyle) {
                throw new IllegalArgumentException("themeBean's mStyle is not match this Days41Preview: " + themeBean.toString());
            }
        }
    }

    public WeatherBean getmWeatherBean() {
        return mWeatherBean;
    }

    /**
     * Only stores forecasts in the slots; nothing on screen changes until updateOtherText and
     * updateWeatherIconBitmap run. A null bean takes the else branch and empties every slot.
     */
    public void setmWeatherBean(WeatherBean mWeatherBean) {
        this.mWeatherBean = mWeatherBean;
        if (mWeatherBean != null) {
            // One more day than there are slots is requested because the first entry is dropped
            // below: style 1 asks for 4 and keeps up to 3, style 2 asks for 5 and keeps up to 4.
            int days = 4;
            if (mStyle == 2) {
                days = 5;
            }
            // The forecast list is chosen relative to the time held by mTimeManager.
            ArrayList<ForecastBean> dayBeans = mWeatherBean.getForecastBeans(mTimeManager.getTime(), days, false);
            int size = dayBeans.size();
            // 第一天为今天，不在预报项中显示
            if (size > 0) {
                // Removing the first entry shifts the rest down, so slot 0 shows the day after it;
                // size is re-read so the fill loop uses the shortened count.
                dayBeans.remove(0);
                size = dayBeans.size();
            }
            final int length = mDayViewItems.length;
            for (int i = 0; i < length; i++) {
                // When fewer forecasts arrive than there are slots, the extra slots are cleared.
                // A null weather bean clears every slot.
                if (i < size) {
                    mDayViewItems[i].mForecastBean = dayBeans.get(i);
                } else {
                    mDayViewItems[i].mForecastBean = null;
                }
            }
        } else {
            for (int i = 0; i < mDayViewItems.length; i++) {
                mDayViewItems[i].mForecastBean = null;
            }
        }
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
     * updateTime runs first so the timezone and day/night state are current before icons are
     * chosen; bitmaps are set before their alpha. Text colour is applied by both
     * updateOtherTextAlpha and updateOtherTextColor, and updateOtherTextShadow runs last so a
     * disabled shadow is cleared, which the alpha step does not do.
     */
    public void updateAll() {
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

    public void updateTime() {
        // The city's timezone offset is applied only when both weather and a theme are present.
        // Otherwise the clock falls back to local time.
        // -10000 is the unknown offset of a city whose weather has not arrived yet.
        if (mWeatherBean != null && mWeatherBean.nowBean != null && mThemeBean != null
                && mWeatherBean.nowBean.getTimezoneOffset() != -10000) {
            mTimeManager.setTimezoneOffset(mWeatherBean.nowBean.getTimezoneOffset());
        } else {
            mTimeManager.resetToLocalTime();
        }
        // Runs after the offset or local reset so the current reading uses the zone just chosen.
        mTimeManager.setToNow();
    }

    /**
     * Fills the city name, the weekday or description, and the low/high line, then each forecast
     * slot. mSettingBean must be set whenever weather with a nowBean is present, because its unit
     * is read without a null check.
     */
    public void updateOtherText() {
        // update city
        String cityName = null;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            cityName = mWeatherBean.getCityName();
        }
        // An empty name or the placeholder "--" both show the localized not-available string.
        if (TextUtils.isEmpty(cityName) || ("--").equals(cityName)) {
            cityName = getString(R.string.na);
        }
        // The arrow is shown only when there is another city to switch to; 0 or 1 hides it.
        if (mCityCount > 1) {
            mNextCityView.setVisibility(View.VISIBLE);
        } else {
            mNextCityView.setVisibility(View.GONE);
        }
        mCityNameView.setText(cityName);

        // update description
        if (mStyle == 2) {
            // Style 2 shows the weekday of mTimeManager's time in place of a weather description.
            mWeekView.setText(mTimeManager.getWeekString(mContext));
        } else {
            String nowDesp = null;
            if (mWeatherBean != null && mWeatherBean.nowBean != null) {
                nowDesp = mWeatherBean.nowBean.getNowDesp();
            }
            if (TextUtils.isEmpty(nowDesp) || ("--").equals(nowDesp)) {
                nowDesp = getString(R.string.na);
            }
            mWeatherDescriptionView.setText(nowDesp);
        }

        // update Temp
        final StringBuffer tempBuffer = new StringBuffer();
        final String tempUnit = "°";
        // -10000 marks an unknown temperature; it stays in place when there is no current weather,
        // and the low/high getters may return it too.
        float tempLow = -10000.0F, tempHigh = -10000.0F;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            tempLow = mWeatherBean.nowBean.getLowTemp(mSettingBean.mTempUnit, 0);
            tempHigh = mWeatherBean.nowBean.getHighTemp(mSettingBean.mTempUnit, 0);
        }
        // Both bounds must be known, else the line shows "--/--". The float-to-int cast truncates
        // toward zero: low 12.7 and high 20.3 give "12°/20°", and -3.6 gives "-3°".
        if (tempLow != -10000.0F && tempHigh != -10000.0F) {
            tempBuffer.append(String.valueOf((int) tempLow)).append(tempUnit).append(String.valueOf("/"))
                    .append(String.valueOf((int) tempHigh)).append(tempUnit);
        } else {
            tempBuffer.append("--").append(String.valueOf("/")).append("--");
        }
        mTempHLView.setText(tempBuffer.toString());

        for (int i = 0, length = mDayViewItems.length; i < length; i++) {
            mDayViewItems[i].updateOtherText();
        }
    }

    public void updateBgBitmap() {
        // Needs both a theme and a loader; without either the current background is left as it is.
        if (mThemeBean != null && mBitmapLoader != null) {

            ImageAtom bgBean = mThemeBean.getmBackground();

            // no bg
            if (bgBean.getmOriginalPath().endsWith("@null")) {

                mBackgroundView.setImageBitmap(null);

            } else {

                Bitmap b = getBitmapByImageAtom(bgBean);
                // A failed load keeps the previous background rather than blanking it.
                if (b != null) {
                    mBackgroundView.setImageBitmap(b);
                }
            }
        }
    }

    public void updateWeatherIconBitmap() {
        // Falls back to mTimeManager's own day/night check; with current weather, sunrise and
        // sunset decide instead.
        boolean isDay = mTimeManager.isDay();
        // Type 1 has no case in getWeatherIcon, so missing weather shows the unknown-weather icon.
        int weatherType = 1;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            weatherType = mWeatherBean.nowBean.getType();
            isDay = mTimeManager.isDay(mWeatherBean.nowBean.getSunrise(), mWeatherBean.nowBean.getSunset());
        }

        if (mThemeBean != null && mBitmapLoader != null) {
            ImagesAtom weatherIconsBean = mThemeBean.getmWeatherIcons();
            Bitmap bitmap = getWeatherIcon(weatherType, isDay, weatherIconsBean);
            if (bitmap != null) {
                mWeatherIconView.setImageBitmap(bitmap);
            }
        }

        // Forecast slots are refreshed even without a theme; each slot checks the theme and loader
        // itself.
        for (int i = 0, length = mDayViewItems.length; i < length; i++) {
            mDayViewItems[i].updateWeatherIconBitmap();
        }
    }

    /**
     * mSettingBean is read at once with no null check, so it must be set before this runs. Only an
     * image-type temperature atom is drawn; any other type leaves the digit views untouched.
     */
    public void updateTempBitmap() {
        final int tempUnitType = mSettingBean.mTempUnit;
        int nowTemp = -10000;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            nowTemp = (int) mWeatherBean.nowBean.getNowTemp(tempUnitType, 0);
        }

        if (mThemeBean != null && mBitmapLoader != null) {
            TypefaceAtom tempAtom = mThemeBean.getmTemp();
            if (tempAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
                // Unknown temperature: the hundreds digit and sign are hidden, and the tens and
                // units slots both show the minus image, so the display reads as two dashes and
                // the unit.
                if (nowTemp == -10000) {
                    // 温度未知时显示两个-和单位
                    ImageAtom imgAtom = tempAtom.getmImagesAtom().getmImageAtoms().get("temp_minus.png");
                    final Bitmap minusBitmap = getBitmapByImageAtom(imgAtom);
                    mTempImageView.mMinusView.setVisibility(View.GONE);
                    mTempImageView.mT3View.setVisibility(View.GONE);
                    mTempImageView.mT2View.setVisibility(View.VISIBLE);
                    mTempImageView.mT1View.setVisibility(View.VISIBLE);
                    mTempImageView.mT2View.setImageBitmap(minusBitmap);
                    mTempImageView.mT1View.setImageBitmap(minusBitmap);
                    mTempImageView.mUnitView.setVisibility(View.VISIBLE);
                    mTempImageView.mUnitView.setImageBitmap(getTempUnitBitmap(tempUnitType, tempAtom));
                } else {
                    // Keeps at most three digits, with sign: 1234 becomes 234, and -1234 becomes
                    // -234 because Java's remainder takes the sign of the dividend.
                    nowTemp = nowTemp % 1000;
                    // Zero counts as non-negative, so 0 shows no minus sign.
                    if (nowTemp >= 0) {
                        mTempImageView.mMinusView.setVisibility(View.GONE);
                    } else {
                        mTempImageView.mMinusView.setVisibility(View.VISIBLE);
                        ImageAtom imgAtom = tempAtom.getmImagesAtom().getmImageAtoms().get("temp_minus.png");
                        Bitmap bitmap = getBitmapByImageAtom(imgAtom);
                        mTempImageView.mMinusView.setImageBitmap(bitmap);
                    }
                    // Math.abs is needed because division and remainder keep the sign: for -27,
                    // hundreds is 0, tens is (-27 % 100) / 10 = -2 → 2, and units is -27 % 10 = -7
                    // → 7, shown as minus, 2, 7.
                    int nowTemp3 = Math.abs(nowTemp / 100);
                    int nowTemp2 = Math.abs((nowTemp % 100) / 10);
                    int nowTemp1 = Math.abs((nowTemp % 100) % 10);
                    // The hundreds digit shows only when non-zero, so there is never a leading
                    // zero.
                    if (nowTemp3 > 0) {
                        mTempImageView.mT3View.setVisibility(View.VISIBLE);
                        mTempImageView.mT3View.setImageBitmap(getTempNumBitmap(nowTemp3, tempAtom));
                    } else {
                        mTempImageView.mT3View.setVisibility(View.GONE);
                    }
                    // A zero tens digit is hidden unless a hundreds digit precedes it: 5 shows
                    // "5", while 105 shows 1, 0, 5 with the middle zero kept.
                    if (nowTemp2 > 0 || nowTemp2 == 0 && nowTemp3 > 0) {
                        mTempImageView.mT2View.setVisibility(View.VISIBLE);
                        mTempImageView.mT2View.setImageBitmap(getTempNumBitmap(nowTemp2, tempAtom));
                    } else {
                        mTempImageView.mT2View.setVisibility(View.GONE);
                    }
                    // The units digit is always shown for a known temperature, so 0 renders a
                    // single "0".
                    mTempImageView.mT1View.setVisibility(View.VISIBLE);
                    mTempImageView.mT1View.setImageBitmap(getTempNumBitmap(nowTemp1, tempAtom));
                    mTempImageView.mUnitView.setVisibility(View.VISIBLE);
                    mTempImageView.mUnitView.setImageBitmap(getTempUnitBitmap(tempUnitType, tempAtom));
                }
            }
        }
    }

    public void updateRefreshBitmap() {
        if (mThemeBean != null && mBitmapLoader != null) {
            ImagesAtom refreshBean = mThemeBean.getmRefresh();
            // Only the normal-state refresh image is used in the preview.
            ImageAtom imgBean = refreshBean.getmImageAtoms().get("refresh_normal.png");

            Bitmap bitmap = getBitmapByImageAtom(imgBean);
            if (bitmap != null) {
                mRefreshView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The theme stores alpha as a fraction and the view takes 0–255; the cast truncates, so 0.5
     * gives 127 and 1.0 gives 255.
     */
    public void updateBgAlpha() {
        if (mThemeBean != null) {
            ImageAtom bg = mThemeBean.getmBackground();
            mBackgroundView.setAlpha((int) (bg.getmAlpha() * 255));
        }
    }

    public void updateTempAlpha() {
        if (mThemeBean != null) {
            TypefaceAtom tempBean = mThemeBean.getmTemp();
            // The same alpha reaches every temperature part, including hidden ones, so they match
            // when later shown.
            mTempImageView.setAlpha((int) (tempBean.getmAlpha() * 255));
        }
    }

    /**
     * Forecast icons share the main icon's alpha from the same weather-icons atom.
     */
    public void updateWeatherIconAlpha() {
        if (mThemeBean != null) {
            ImagesAtom weatherIconsBean = mThemeBean.getmWeatherIcons();
            mWeatherIconView.setAlpha((int) (weatherIconsBean.getmAlpha() * 255));
        }

        for (int i = 0, length = mDayViewItems.length; i < length; i++) {
            mDayViewItems[i].updateWeatherIconAlpha();
        }
    }

    public void updateRefreshAlpha() {
        if (mThemeBean != null) {
            ImagesAtom ib = mThemeBean.getmRefresh();
            mRefreshView.setAlpha((int) (ib.getmAlpha() * 255));
        }
    }

    /**
     * Besides colour with alpha, it applies shadows only when the theme enables them; a shadow
     * applied earlier is not removed here when disabled, which is left to updateOtherTextShadow.
     */
    public void updateOtherTextAlpha() {

        if (mThemeBean != null) {

            TextAtom tb = mThemeBean.getmOtherText();
            int color = ThemeUtil.setColorAlpha(tb.getmColor(), tb.getmAlpha());

            mCityNameView.setTextColor(color);
            mNextCityView.setTextColor(color);
            if (mStyle == 2) {
                mWeekView.setTextColor(color);
            } else {
                mWeatherDescriptionView.setTextColor(color);
            }
            mTempHLView.setTextColor(color);

            if (tb.ismIsShadow()) {

                // The city shadow covers the city name and arrow; the info shadow set up below
                // covers the weekday or description and the low/high line.
                TextShadowLayer shadow = ThemeConfiguration.getShadowLayerCity();
                int c = ThemeUtil.addAlphaToColor(shadow.mColor, tb.getmAlpha());
                // The alpha-adjusted colour is written back into the returned layer as well as
                // passed to the views.
                shadow.mColor = c;
                mCityNameView.setShadowLayer(shadow.mRadius, shadow.mDx, shadow.mDy, c);
                mNextCityView.setShadowLayer(shadow.mRadius, shadow.mDx, shadow.mDy, c);

                shadow = ThemeConfiguration.getShadowLayerInfo();
                c = ThemeUtil.addAlphaToColor(shadow.mColor, tb.getmAlpha());
                shadow.mColor = c;
                if (mStyle == 2) {
                    mWeekView.setShadowLayer(shadow.mRadius, shadow.mDx, shadow.mDy, c);
                } else {
                    mWeatherDescriptionView.setShadowLayer(shadow.mRadius, shadow.mDx, shadow.mDy, c);
                }
                mTempHLView.setShadowLayer(shadow.mRadius, shadow.mDx, shadow.mDy, c);
            }
        }

        for (int i = 0, length = mDayViewItems.length; i < length; i++) {
            mDayViewItems[i].updateOtherTextAlpha();
        }
    }

    public void updateOtherTextColor() {
        if (mThemeBean != null) {

            TextAtom tb = mThemeBean.getmOtherText();
            // Same colour as updateOtherTextAlpha computes: the theme colour with the text alpha
            // applied.
            int c = ThemeUtil.setColorAlpha(tb.getmColor(), tb.getmAlpha());
            mCityNameView.setTextColor(c);
            mNextCityView.setTextColor(c);
            if (mStyle == 2) {
                mWeekView.setTextColor(c);
            } else {
                mWeatherDescriptionView.setTextColor(c);
            }
            mTempHLView.setTextColor(c);
        }

        for (int i = 0, length = mDayViewItems.length; i < length; i++) {
            mDayViewItems[i].updateOtherTextColor();
        }
    }

    /**
     * Applies the city shadow to the name and arrow and the info shadow to the other labels; when
     * shadows are off, one zero-radius transparent layer is applied to both groups so any earlier
     * shadow is erased.
     */
    public void updateOtherTextShadow() {
        if (mThemeBean != null) {

            TextAtom tb = mThemeBean.getmOtherText();
            TextShadowLayer shadow1;
            TextShadowLayer shadow_next;
            if (tb.ismIsShadow()) {
                shadow1 = ThemeConfiguration.getShadowLayerCity();
                int c = ThemeUtil.addAlphaToColor(shadow1.mColor, tb.getmAlpha());
                shadow1.mColor = c;

                shadow_next = ThemeConfiguration.getShadowLayerInfo();
                c = ThemeUtil.addAlphaToColor(shadow_next.mColor, tb.getmAlpha());
                shadow_next.mColor = c;
            } else {
                shadow1 = new TextShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
                shadow_next = shadow1;
            }

            mCityNameView.setShadowLayer(shadow1.mRadius, shadow1.mDx, shadow1.mDy, shadow1.mColor);
            mNextCityView.setShadowLayer(shadow1.mRadius, shadow1.mDx, shadow1.mDy, shadow1.mColor);
            if (mStyle == 2) {
                mWeekView.setShadowLayer(shadow_next.mRadius, shadow_next.mDx, shadow_next.mDy, shadow_next.mColor);
            } else {
                mWeatherDescriptionView.setShadowLayer(shadow_next.mRadius, shadow_next.mDx, shadow_next.mDy, shadow_next.mColor);
            }
            mTempHLView.setShadowLayer(shadow_next.mRadius, shadow_next.mDx, shadow_next.mDy, shadow_next.mColor);
        }

        for (int i = 0, length = mDayViewItems.length; i < length; i++) {
            mDayViewItems[i].updateOtherTextShadow();
        }
    }

    /**
     * The array index equals the digit, so getTempNumBitmap only accepts 0 to 9, which the digit
     * split in updateTempBitmap guarantees.
     */
    private final String[] mNumKeys = {"number_0.png", "number_1.png", "number_2.png",
            "number_3.png", "number_4.png", "number_5.png", "number_6.png",
            "number_7.png", "number_8.png", "number_9.png"};

    /**
     * Looks up the image for one digit in the temperature atom's image map by file name and loads
     * it.
     */
    private Bitmap getTempNumBitmap(int num, TypefaceAtom typeAtom) {
        ImagesAtom ia = typeAtom.getmImagesAtom();
        ImageAtom imgBean = ia.getmImageAtoms().get(mNumKeys[num]);
        Bitmap bitmap = getBitmapByImageAtom(imgBean);
        return bitmap;
    }

    /**
     * Only the Fahrenheit constant picks the "temp_f" image; any other unit value falls back to
     * "temp_c".
     */
    private Bitmap getTempUnitBitmap(int tempUnitType, TypefaceAtom typeAtom) {
        ImagesAtom ib = typeAtom.getmImagesAtom();
        ImageAtom imgAtom;
        if (tempUnitType == SettingConstants.TEMPERATURE_UNIT_FAHRENHEIT) {
            imgAtom = ib.getmImageAtoms().get("temp_f.png");
        } else {
            imgAtom = ib.getmImageAtoms().get("temp_c.png");
        }

        Bitmap bitmap = getBitmapByImageAtom(imgAtom);
        return bitmap;
    }

    /**
     * Maps weather types 2 to 8 to image names; only clear (2) and cloudy (3) have day and night
     * variants, and any other type, including the default 1, maps to the unknown-weather image.
     */
    private Bitmap getWeatherIcon(int weatherType, boolean isDay, ImagesAtom weatherIcons) {
        String resKey;
        switch (weatherType) {
            case 8:
                resKey = "weather_thunderstorm.png";
                break;
            case 7:
                resKey = "weather_rain.png";
                break;
            case 6:
                resKey = "weather_fog.png";
                break;
            case 5:
                resKey = "weather_snow.png";
                break;
            case 4:
                resKey = "weather_overcast.png";
                break;
            case 3:
                resKey = isDay ? "weather_cloudy_day.png" : "weather_cloudy_night.png";
                break;
            case 2:
                resKey = isDay ? "weather_clear_day.png" : "weather_clear_night.png";
                break;
            default:
                resKey = "weather_unknown.png";
                break;
        }
        ImageAtom weatherImageAtom = weatherIcons.getmImageAtoms().get(resKey);
        Bitmap weatherIcon = getBitmapByImageAtom(weatherImageAtom);
        return weatherIcon;
    }

    /**
     * Edit mode reads the atom's original bitmap through ThemeUtil; otherwise the loader loads the
     * atom's source path. Every caller has already checked that mBitmapLoader is set.
     */
    private Bitmap getBitmapByImageAtom(ImageAtom imgAtom) {
        Bitmap bitmap;
        if (mIsEdit) {
            bitmap = ThemeUtil.getImageAtomOriginalBitmap(imgAtom, mBitmapLoader);
        } else {
            bitmap = mBitmapLoader.getBitmapFromPath(imgAtom.getmSrcPath());
        }
        return bitmap;
    }

    /**
     * One forecast slot: its views plus the forecast that setmWeatherBean assigns or clears. It
     * reads the outer theme, loader and settings, so those setters affect every slot.
     */
    private class DayViewItem extends ViewHolder {

        ImageView mWeatherIconView;
        TextView mTempHLView;
        TextView mWeekView;

        ForecastBean mForecastBean;

        public DayViewItem(View rootView, ImageView weatherIconView, TextView weatherTempHLView, TextView weatherWeekView) {
            super();
            mRootView = rootView;
            mWeatherIconView = weatherIconView;
            mTempHLView = weatherTempHLView;
            mWeekView = weatherWeekView;
        }

        void updateWeatherIconBitmap() {
            // Forecast icons always use the day variant, with no sunrise or sunset check.
            boolean isDay = true;
            int weatherType = 1;
            // With no forecast, type 1 maps to the unknown-weather icon.
            if (mForecastBean != null) {
                weatherType = mForecastBean.getType();
            }

            if (mThemeBean != null && mBitmapLoader != null) {
                ImagesAtom weatherIconsBean = mThemeBean.getmWeatherIcons();
                Bitmap bitmap = getWeatherIcon(weatherType, isDay, weatherIconsBean);
                if (bitmap != null) {
                    mWeatherIconView.setImageBitmap(bitmap);
                }
            }
        }

        public void updateWeatherIconAlpha() {
            if (mThemeBean != null) {
                ImagesAtom weatherIconsBean = mThemeBean.getmWeatherIcons();
                mWeatherIconView.setAlpha((int) (weatherIconsBean.getmAlpha() * 255));
            }
        }

        /**
         * Temperature formatting matches the main low/high line, including "--/--" when either
         * bound is unknown. The weekday is computed from the forecast date only when year, month
         * and day are all known, else it shows the not-available string.
         */
        void updateOtherText() {

            // update Temp
            final StringBuffer tempBuffer = new StringBuffer();
            final String tempUnit = "°";
            float tempLow = -10000.0F, tempHigh = -10000.0F;
            if (mForecastBean != null) {
                // mSettingBean must be set whenever a forecast is present.
                tempLow = mForecastBean.getLowTemp(mSettingBean.mTempUnit, 0);
                tempHigh = mForecastBean.getHighTemp(mSettingBean.mTempUnit, 0);
            }
            if (tempLow != -10000.0F && tempHigh != -10000.0F) {
                tempBuffer.append(String.valueOf((int) tempLow)).append(tempUnit).append(String.valueOf("/"))
                        .append(String.valueOf((int) tempHigh)).append(tempUnit);
            } else {
                tempBuffer.append("--").append(String.valueOf("/")).append("--");
            }
            mTempHLView.setText(tempBuffer.toString());

            // update Week
            String week = getString(R.string.na);
            if (mForecastBean != null) {
                final int year = mForecastBean.getYear();
                final int month = mForecastBean.getMonth();
                final int day = mForecastBean.getDay();
                if (year != -10000 && month != -10000
                        && day != -10000) {
                    week = CommonUtils.getWeekString(mContext, CommonUtils.getWeekDay(year, month, day));
                }
            }
            mWeekView.setText(week);
        }

        /**
         * Forecast labels use only the info shadow, and as in the outer method a disabled shadow
         * is not cleared here.
         */
        void updateOtherTextAlpha() {

            if (mThemeBean != null) {

                TextAtom tb = mThemeBean.getmOtherText();
                int color = ThemeUtil.setColorAlpha(tb.getmColor(), tb.getmAlpha());

                mTempHLView.setTextColor(color);
                mWeekView.setTextColor(color);

                if (tb.ismIsShadow()) {
                    TextShadowLayer shadow = ThemeConfiguration.getShadowLayerInfo();
                    color = ThemeUtil.addAlphaToColor(shadow.mColor, tb.getmAlpha());
                    shadow.mColor = color;
                    mWeekView.setShadowLayer(shadow.mRadius, shadow.mDx, shadow.mDy, color);
                    mTempHLView.setShadowLayer(shadow.mRadius, shadow.mDx, shadow.mDy, color);
                }
            }
        }

        void updateOtherTextColor() {
            if (mThemeBean != null) {

                TextAtom tb = mThemeBean.getmOtherText();
                int color = ThemeUtil.setColorAlpha(tb.getmColor(), tb.getmAlpha());
                mTempHLView.setTextColor(color);
                mWeekView.setTextColor(color);
            }
        }

        /**
         * Mirrors the outer shadow update for this slot, using a zero transparent layer to erase
         * the shadow when disabled.
         */
        public void updateOtherTextShadow() {
            if (mThemeBean != null) {

                TextAtom tb = mThemeBean.getmOtherText();
                TextShadowLayer shadow;
                if (tb.ismIsShadow()) {
                    shadow = ThemeConfiguration.getShadowLayerInfo();
                    int color = ThemeUtil.addAlphaToColor(shadow.mColor, tb.getmAlpha());
                    shadow.mColor = color;
                } else {
                    shadow = new TextShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
                }
                mWeekView.setShadowLayer(shadow.mRadius, shadow.mDx, shadow.mDy, shadow.mColor);
                mTempHLView.setShadowLayer(shadow.mRadius, shadow.mDx, shadow.mDy, shadow.mColor);
            }
        }
    }

    /**
     * Holds the current-temperature images: an optional minus sign, up to three digits (T3
     * hundreds, T2 tens, T1 units, as updateTempBitmap assigns them) and the unit image.
     */
    private class TempImageView extends ViewHolder {

        ImageView mMinusView, mUnitView;
        ImageView mT3View, mT2View, mT1View;

        TempImageView(View rootView) {
            mRootView = rootView;
            mMinusView = (ImageView) mRootView.findViewById(R.id.now_temp_minus);
            mT1View = (ImageView) mRootView.findViewById(R.id.now_temp_t1);
            mT2View = (ImageView) mRootView.findViewById(R.id.now_temp_t2);
            mT3View = (ImageView) mRootView.findViewById(R.id.now_temp_t3);
            mUnitView = (ImageView) mRootView.findViewById(R.id.now_temp_unit);
        }

        /**
         * Sets the alpha on all five images whatever their visibility, so a digit that appears
         * later already matches.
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
     * Resolves resources through the Activity passed to the constructor.
     */
    private String getString(int res) {
        return mContext.getString(res);
    }

}
