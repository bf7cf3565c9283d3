/*
 * Fills a weather widget preview layout from a theme, current weather and user settings, mostly by
 * drawing digits, icons and backgrounds as bitmaps taken from the theme's image atoms. Callers set
 * the theme, weather, settings, bitmap loader, city count and edit flag through the setters, then
 * call updateAll or a single update method. The shared TimeManager is set by updateTime, and the
 * time digits, date, week and day/night icon read from it, so updateTime must run before them.
 * Every bitmap passes through getBitmapByImageAtom, which reads either the atom's original image
 * (edit mode) or its source path through the loader.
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

public class Current41Style1Preview extends ViewHolder {

    /**
     * Chooses where bitmaps come from in getBitmapByImageAtom: the atom's original image when
     * true, the loader's source path when false.
     */
    private boolean mIsEdit = false;

    private Current41ThemeBean mThemeBean;
    private WeatherBean mWeatherBean;
    private SettingBean mSettingBean;
    /**
     * The next-city arrow is shown only when this is above 1, so 0 and 1 both hide it.
     */
    private int mCityCount = 0;

    /**
     * Every bitmap update method skips its work while this is null, but the alpha, color and
     * shadow updates still run.
     */
    private BitmapLoader mBitmapLoader;
    private Activity mActivity;
    /**
     * Shared clock for the time digits, date, week and day/night choice; updateTime sets its zone
     * and refreshes it.
     */
    private TimeManager mTimeManager;

    private ImageView mBackgroundView;
    private ImageView mWeatherIconView;
    private TempImageView mTempImageView;
    private TimeImageView mTimeImageView;
    private ImageView mTimeAmPmView;
    private ImageView mRefreshView;
    private TextView mCityNameView;
    private TextView mNextCityView;
    private TextView mWeatherDescriptionView;
    private TextView mTempHLView;
    private TextView mDateView;
    private TextView mWeekView;

    /**
     * Indexed directly by a digit, so callers must pass 0 to 9; index 3 gives the image for the
     * digit 3.
     */
    private final String[] mNumKeys = { "number_0.png", "number_1.png",
            "number_2.png", "number_3.png", "number_4.png", "number_5.png",
            "number_6.png", "number_7.png", "number_8.png", "number_9.png" };

    /**
     * mRootView is the holder field inherited from ViewHolder; the temperature and time containers
     * get their own holders so their digit views can be addressed and faded as groups.
     */
    public Current41Style1Preview(View rootView, Activity activity) {
        mActivity = activity;
        mTimeManager = new TimeManager();

        mRootView = rootView;
        mBackgroundView = (ImageView) mRootView
                .findViewById(R.id.widget_bg);
        mWeatherIconView = (ImageView) mRootView
                .findViewById(R.id.weather_icon);
        mTempImageView = new TempImageView(mRootView
                .findViewById(R.id.now_temp_imgs));
        mTimeImageView = new TimeImageView(mRootView
                .findViewById(R.id.time_imgs));
        mTimeAmPmView = (ImageView) mRootView
                .findViewById(R.id.time_am_pm);
        mRefreshView = (ImageView) mRootView
                .findViewById(R.id.refresh_img);
        mCityNameView = (TextView) mRootView
                .findViewById(R.id.city_name);
        mNextCityView = (TextView) mRootView
                .findViewById(R.id.next_city_arrow);
        mWeatherDescriptionView = (TextView) mRootView
                .findViewById(R.id.weather_description);
        mTempHLView = (TextView) mRootView
                .findViewById(R.id.tempHL);
        mDateView = (TextView) mRootView.findViewById(R.id.date);
        mWeekView = (TextView) mRootView
                .findViewById(R.id.week);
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
     * updateTime runs first so the time digits, date and day/night icon below use the fresh clock.
     * Text alpha, color and shadow run in that order, so the shadow set by updateOtherTextShadow
     * is the one that stays.
     */
    public void updateAll() {
        updateTime();
        this.updateBgBitmap();
        this.updateBgAlpha();
        this.updateRefreshBitmap();
        this.updateRefreshAlpha();
        this.updateTempBitmap();
        this.updateTempAlpha();
        this.updateTimeBitmap();
        this.updateTimeAlpha();
        this.updateWeatherIconBitmap();
        this.updateWeatherIconAlpha();
        this.updateOtherText();
        this.updateOtherTextAlpha();
        this.updateOtherTextColor();
        this.updateOtherTextShadow();
    }

    /**
     * The city's offset is used only when the theme asks for the city's local time and the weather
     * reports a known offset. Every other case, including a missing theme or weather, falls back
     * to device time. setToNow runs after the zone is picked so the time read later reflects that
     * zone.
     */
    public void updateTime() {
        // -10000 is the unknown offset of a city whose weather has not arrived yet.
        if (mWeatherBean == null || mWeatherBean.nowBean == null || mThemeBean == null) {
            mTimeManager.resetToLocalTime();
        } else if (mThemeBean.getmSetting().ismIsLocalTime() && mWeatherBean.nowBean.getTimezoneOffset() != -10000) {
            mTimeManager.setTimezoneOffset(mWeatherBean.nowBean.getTimezoneOffset());
        } else {
            mTimeManager.resetToLocalTime();
        }
        mTimeManager.setToNow();
    }

    /**
     * Fills the city, description, low/high, date and week texts, each falling back to the "na"
     * string or "--" when weather is missing. mSettingBean must be set whenever weather with a
     * nowBean is present, because the temperature unit is read from it.
     */
    public void updateOtherText() {
        // city name
        String cityName = null;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            cityName = mWeatherBean.getCityName();
        }
        // Both an empty name and the literal "--" placeholder are shown as the localized "na"
        // text.
        if (TextUtils.isEmpty(cityName) || "--".equals(cityName)) {
            cityName = getString(R.string.na);
        }
        if (mCityCount > 1) {
            mNextCityView.setVisibility(View.VISIBLE);
        } else {
            mNextCityView.setVisibility(View.GONE);
        }
        mCityNameView.setText(cityName);

        // weather description
        String weatherDescription = null;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            weatherDescription = mWeatherBean.nowBean.getNowDesp();
        }
        if (TextUtils.isEmpty(weatherDescription) || "--".equals(weatherDescription)) {
            weatherDescription = getString(R.string.na);
        }
        mWeatherDescriptionView.setText(weatherDescription);

        // temp low/high
        StringBuffer tempLowHigh = new StringBuffer();
        String units = "\u00b0";
        float lowTemp = -10000.0F;
        float highTemp = -10000.0F;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            // The second argument 0 is passed to both temperature getters unchanged; the unit
            // decides Celsius or Fahrenheit.
            lowTemp = mWeatherBean.nowBean.getLowTemp(mSettingBean.mTempUnit, 0);
            highTemp = mWeatherBean.nowBean.getHighTemp(mSettingBean.mTempUnit, 0);
        }
        // If either bound is the -10000 unknown value, both show as "--", giving "--/--" rather
        // than a half-filled pair.
        if (lowTemp == -10000.0F || highTemp == -10000.0F) {
            tempLowHigh.append("--");
            tempLowHigh.append("/");
            tempLowHigh.append("--");
        } else {
            // The int cast truncates toward zero: a low of 12.7 and a high of 25.3 give "12°/25°",
            // and -3.6 gives -3.
            tempLowHigh.append(String.valueOf((int) lowTemp));
            tempLowHigh.append(units);
            tempLowHigh.append("/");
            tempLowHigh.append(String.valueOf((int) highTemp));
            tempLowHigh.append(units);
        }
        mTempHLView.setText(tempLowHigh.toString());

        // date
        int dateFormat = 1;
        if (mThemeBean != null) {
            dateFormat = mThemeBean.getmSetting().getmDateFormat();
        }
        mDateView.setText(mTimeManager.formatDate(dateFormat));

        // week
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
     * Without weather, day/night comes from the clock alone and type 1 is used, which
     * getWeatherIcon maps to the unknown icon. With weather, the reported sunrise and sunset
     * decide day or night.
     */
    public void updateWeatherIconBitmap() {
        boolean isDay = mTimeManager.isDay();
        int weatherType = 1;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            weatherType = mWeatherBean.nowBean.getType();
            isDay = mTimeManager.isDay(mWeatherBean.nowBean.getSunrise(), mWeatherBean.nowBean.getSunset());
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
     * mSettingBean must be set before this is called, since the unit is read before any null
     * check. Only image-type temperature themes are drawn; any other type leaves the digit views
     * as they were.
     */
    public void updateTempBitmap() {
        int unitType = mSettingBean.mTempUnit;
        int tempValue = -10000;
        if (mWeatherBean != null && mWeatherBean.nowBean != null) {
            tempValue = (int) mWeatherBean.nowBean.getNowTemp(unitType, 0);
        }
        if (mThemeBean != null && mBitmapLoader != null) {
            TypefaceAtom tempAtom = mThemeBean.getmTemp();
            // type 0: the temperature is drawn with images
            if (tempAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
                if (tempValue == -10000) {
                    ImageAtom imageAtom = tempAtom.getmImagesAtom().getmImageAtoms().
                            get("temp_minus.png");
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
                    // Keeps at most three digits, so 1234 becomes 234; the sign survives because
                    // Java's % keeps the sign of the dividend.
                    tempValue = tempValue % 1000;

                    if (tempValue >= 0) {
                        mTempImageView.mMinusView.setVisibility(View.GONE);
                    } else {
                        mTempImageView.mMinusView.setVisibility(View.VISIBLE);
                        ImageAtom imageAtom = tempAtom.getmImagesAtom().getmImageAtoms().
                                get("temp_minus.png");
                        Bitmap bitmap = getBitmapByImageAtom(imageAtom);
                        mTempImageView.mMinusView.setImageBitmap(bitmap);
                    }

                    // Math.abs removes the sign that % and / carry for negatives. For -27: t3 = 0,
                    // t2 = |-27 % 100 / 10| = 2, t1 = |-27 % 10| = 7, with the minus view shown.
                    // For 105: t3 = 1, t2 = 0, t1 = 5.
                    int t3 = Math.abs(tempValue / 100);
                    int t2 = Math.abs((tempValue % 100) / 10);
                    int t1 = Math.abs(tempValue % 100 % 10);
                    if (t3 > 0) {
                        mTempImageView.mT3View.setVisibility(View.VISIBLE);
                        mTempImageView.mT3View.setImageBitmap(getTempNumBitmap(t3, tempAtom));
                    } else {
                        mTempImageView.mT3View.setVisibility(View.GONE);
                    }
                    // A zero tens digit is drawn only when a hundreds digit precedes it, so 105
                    // shows "105" but 7 shows just "7".
                    if (t2 > 0 || (t2 == 0 && t3 > 0)) {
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
     * Converts the clock to digit images. In 12-hour mode hour 0 becomes 12, 13 becomes 1 and 12
     * stays 12. A single-digit hour still draws its leading zero image: 14:05 in 12-hour mode
     * gives hour1 = 0 and hour2 = 2.
     */
    public void updateTimeBitmap() {
        if (mThemeBean != null && mBitmapLoader != null) {
            Time time = mTimeManager.getTime();
            com.elrilia.magicwidget.diy.theme.model.SettingBean setting = mThemeBean.getmSetting();
            int hour = time.hour;
            if (!setting.ismIs24Hour()) {
                hour = hour % 12;
                if (hour == 0) {
                    hour = 12;
                }
            }
            int hour1 = hour / 10;
            int hour2 = hour % 10;
            int minute1 = time.minute / 10;
            int minute2 = time.minute % 10;

            TypefaceAtom timeAtom = mThemeBean.getmTime();

            // type 0: the time is drawn with images
            if (timeAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
                ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
                ImageAtom imageAtom = imagesAtom.getmImageAtoms().
                        get("time_divider.png");
                Bitmap bitmap = getBitmapByImageAtom(imageAtom);
                if (bitmap != null) {
                    mTimeImageView.mDividerView.setImageBitmap(bitmap);
                }

                // The tens digits go to the views named ...2, which are bound to time_h1 and
                // time_m1, and the units digits go to the views named ...1, which are bound to
                // time_h2 and time_m2.
                mTimeImageView.mHourView2.setImageBitmap(getTimeNumBitmap(hour1, timeAtom));
                mTimeImageView.mHourView1.setImageBitmap(getTimeNumBitmap(hour2, timeAtom));
                mTimeImageView.mMinuteView2.setImageBitmap(getTimeNumBitmap(minute1, timeAtom));
                mTimeImageView.mMinuteView1.setImageBitmap(getTimeNumBitmap(minute2, timeAtom));

                // INVISIBLE rather than GONE keeps the AM/PM slot's space, so the layout does not
                // shift when switching between 12- and 24-hour mode.
                if (setting.ismIs24Hour()) {
                    mTimeAmPmView.setVisibility(View.INVISIBLE);
                } else {
                    mTimeAmPmView.setVisibility(View.VISIBLE);
                    mTimeAmPmView.setImageBitmap(getAmPmBitmap(time, timeAtom));
                }
            }
        }
    }

    /**
     * Only the normal refresh image is used here; no other refresh state is drawn.
     */
    public void updateRefreshBitmap() {
        if (mThemeBean != null && mBitmapLoader != null) {
            ImagesAtom refreshAtom = mThemeBean.getmRefresh();
            ImageAtom imageAtom = refreshAtom.getmImageAtoms().
                    get("refresh_normal.png");
            Bitmap bitmap = getBitmapByImageAtom(imageAtom);
            if (bitmap != null) {
                mRefreshView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The theme alpha is multiplied by 255 and truncated for ImageView.setAlpha(int), whose range
     * is 0 to 255; 0.5 gives 127.
     */
    public void updateBgAlpha() {
        if (mThemeBean != null) {
            ImageAtom bgAtom = mThemeBean.getmBackground();
            mBackgroundView.setAlpha((int) (bgAtom.getmAlpha() * 255));
        }
    }

    public void updateTempAlpha() {
        if (mThemeBean != null) {
            TypefaceAtom tempAtom = mThemeBean.getmTemp();
            mTempImageView.setAlpha((int) (tempAtom.getmAlpha() * 255));
        }
    }

    /**
     * The AM/PM view sits outside the time holder, so it gets the same alpha separately to fade
     * with the digits.
     */
    public void updateTimeAlpha() {
        if (mThemeBean != null) {
            TypefaceAtom timeAtom = mThemeBean.getmTime();
            int alpha = (int) (timeAtom.getmAlpha() * 255);
            mTimeImageView.setAlpha(alpha);
            mTimeAmPmView.setAlpha(alpha);
        }
    }

    public void updateWeatherIconAlpha() {
        if (mThemeBean != null) {
            ImagesAtom iconAtom = mThemeBean.getmWeatherIcons();
            mWeatherIconView.setAlpha((int) (iconAtom.getmAlpha() * 255));
        }
    }

    public void updateRefreshAlpha() {
        if (mThemeBean != null) {
            ImagesAtom refreshAtom = mThemeBean.getmRefresh();
            mRefreshView.setAlpha((int) (refreshAtom.getmAlpha() * 255));
        }
    }

    /**
     * Text opacity is applied by folding the alpha into the text color, since TextView text has no
     * separate alpha here. The city name and arrow use the city shadow layer and the other four
     * texts use the info layer, each with the same alpha added to the shadow color. When shadows
     * are off, nothing is cleared here; updateOtherTextShadow handles that case.
     */
    public void updateOtherTextAlpha() {
        if (mThemeBean != null) {
            TextAtom textAtom = mThemeBean.getmOtherText();
            int color = ThemeUtil.setColorAlpha(textAtom.getmColor(), textAtom.getmAlpha());
            mCityNameView.setTextColor(color);
            mNextCityView.setTextColor(color);
            mWeatherDescriptionView.setTextColor(color);
            mTempHLView.setTextColor(color);
            mDateView.setTextColor(color);
            mWeekView.setTextColor(color);

            if (textAtom.ismIsShadow()) {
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
    }

    /**
     * Recomputes the same alpha-merged color as updateOtherTextAlpha, so a color change alone can
     * be applied without touching shadows.
     */
    public void updateOtherTextColor() {
        if (mThemeBean != null) {
            TextAtom textAtom = mThemeBean.getmOtherText();
            int color = ThemeUtil.setColorAlpha(textAtom.getmColor(), textAtom.getmAlpha());
            mCityNameView.setTextColor(color);
            mNextCityView.setTextColor(color);
            mWeatherDescriptionView.setTextColor(color);
            mTempHLView.setTextColor(color);
            mDateView.setTextColor(color);
            mWeekView.setTextColor(color);
        }
    }

    /**
     * When shadows are off, a layer with radius 0 is applied, and TextView.setShadowLayer removes
     * the shadow for a zero radius. s2 then shares that same zero layer, so all six texts lose
     * their shadow.
     */
    public void updateOtherTextShadow() {
        if (mThemeBean != null) {
            TextAtom textAtom = mThemeBean.getmOtherText();
            TextShadowLayer s1;
            TextShadowLayer s2;
            if (textAtom.ismIsShadow()) {
                s1 = ThemeConfiguration.getShadowLayerCity();
                s1.mColor = ThemeUtil.addAlphaToColor(s1.mColor, textAtom.getmAlpha());
                s2 = ThemeConfiguration.getShadowLayerInfo();
                s2.mColor = ThemeUtil.addAlphaToColor(s2.mColor, textAtom.getmAlpha());
            } else {
                s1 = new TextShadowLayer(0.0f, 0.0f, 0.0f, 0);
                s2 = s1;
            }
            mCityNameView.setShadowLayer(s1.mRadius, s1.mDx, s1.mDy, s1.mColor);
            mNextCityView.setShadowLayer(s1.mRadius, s1.mDx, s1.mDy, s1.mColor);
            mWeatherDescriptionView.setShadowLayer(s2.mRadius, s2.mDx, s2.mDy, s2.mColor);
            mDateView.setShadowLayer(s2.mRadius, s2.mDx, s2.mDy, s2.mColor);
            mWeekView.setShadowLayer(s2.mRadius, s2.mDx, s2.mDy, s2.mColor);
            mTempHLView.setShadowLayer(s2.mRadius, s2.mDx, s2.mDy, s2.mColor);
        }
    }

    /**
     * num must be 0 to 9, since it indexes mNumKeys directly; the image comes from the time
     * typeface's image set.
     */
    private Bitmap getTimeNumBitmap(int num, TypefaceAtom timeAtom) {
        ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
        ImageAtom imageAtom = imagesAtom.getmImageAtoms().
                get(mNumKeys[num]);
        Bitmap bitmap = getBitmapByImageAtom(imageAtom);

        return bitmap;
    }

    /**
     * Uses the unconverted 0–23 hour: hours 0 to 11 give the AM image, so midnight (0) is AM and
     * noon (12) is PM.
     */
    private Bitmap getAmPmBitmap(Time time, TypefaceAtom timeAtom) {
        ImageAtom imageAtom;
        boolean isAm = time.hour < 12;
        ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
        if (isAm) {
            imageAtom = imagesAtom.getmImageAtoms().
                    get("time_am.png");
        } else {
            imageAtom = imagesAtom.getmImageAtoms().
                    get("time_pm.png");
        }
        Bitmap bitmap = getBitmapByImageAtom(imageAtom);

        return bitmap;
    }

    /**
     * Same digit lookup as getTimeNumBitmap but from the temperature typeface's image set, so time
     * and temperature digits can differ in style.
     */
    private Bitmap getTempNumBitmap(int num, TypefaceAtom tempAtom) {
        ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
        ImageAtom imageAtom = imagesAtom.getmImageAtoms().
                get(mNumKeys[num]);
        Bitmap bitmap = getBitmapByImageAtom(imageAtom);

        return bitmap;
    }

    /**
     * Only the Fahrenheit constant selects the F image; any other unit value, including unexpected
     * ones, gets the Celsius image.
     */
    private Bitmap getTempUnitBitmap(int type, TypefaceAtom tempAtom) {
        ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
        ImageAtom imageAtom;
        if (type == SettingConstants.TEMPERATURE_UNIT_FAHRENHEIT) {
            imageAtom = imagesAtom.getmImageAtoms().
                    get("temp_f.png");
        } else {
            imageAtom = imagesAtom.getmImageAtoms().
                    get("temp_c.png");
        }
        Bitmap bitmap = getBitmapByImageAtom(imageAtom);

        return bitmap;
    }

    /**
     * Types 2 and 3 have separate day and night images chosen by isDay; types 4 to 8 have one
     * image each; every other value, including the default 1, falls to the unknown icon.
     */
    private Bitmap getWeatherIcon(int type, boolean isDay, ImagesAtom weatherIcons) {
        ImageAtom imageAtom;
        String key;
        switch (type) {
            case 6:
                key = "weather_fog.png";
                break;
            case 4:
                key = "weather_overcast.png";
                break;
            case 8:
                key = "weather_thunderstorm.png";
                break;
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
            case 7:
                key = "weather_rain.png";
                break;
            case 5:
                key = "weather_snow.png";
                break;
            default:
                key = "weather_unknown.png";
                break;
        }

        // The key is looked up in the theme's icon map, so the icon shown depends on which images
        // that theme supplies under these names.
        imageAtom = weatherIcons.getmImageAtoms().get(key);
        Bitmap icon = getBitmapByImageAtom(imageAtom);

        return icon;
    }

    /**
     * mBitmapLoader must be non-null in both branches; the public callers check it before reaching
     * here. Edit mode reads the atom's original image through ThemeUtil, and preview mode loads
     * the atom's source path.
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
     * Resolves resources through the activity passed to the constructor, which must stay valid
     * while texts are updated.
     */
    private String getString(int resId) {
        return mActivity.getString(resId);
    }

    /**
     * Groups the four time digits and divider so updateTimeAlpha can fade them together. Each ...2
     * field holds a tens digit and each ...1 field holds a units digit.
     */
    private class TimeImageView extends ViewHolder{
        ImageView mHourView2;

        ImageView mHourView1;

        ImageView mMinuteView2;

        ImageView mMinuteView1;

        ImageView mDividerView;

        TimeImageView(View rootView) {
            mRootView = rootView;
            mDividerView = (ImageView) mRootView
                    .findViewById(R.id.time_separator);
            mHourView2 = (ImageView) mRootView
                    .findViewById(R.id.time_h1);
            mHourView1 = (ImageView) mRootView
                    .findViewById(R.id.time_h2);
            mMinuteView2 = (ImageView) mRootView
                    .findViewById(R.id.time_m1);
            mMinuteView1 = (ImageView) mRootView
                    .findViewById(R.id.time_m2);
        }

        /**
         * The AM/PM view is not part of this group and is faded separately by updateTimeAlpha.
         */
        void setAlpha(int alpha) {
            mDividerView.setAlpha(alpha);
            mHourView2.setAlpha(alpha);
            mHourView1.setAlpha(alpha);
            mMinuteView2.setAlpha(alpha);
            mMinuteView1.setAlpha(alpha);
        }
    }

    /**
     * Groups the temperature views: mT3View holds the hundreds digit, mT2View the tens, mT1View
     * the units, with the minus sign and unit image alongside.
     */
    private class TempImageView extends ViewHolder{
        ImageView mT2View;

        ImageView mT3View;

        ImageView mT1View;

        ImageView mMinusView;

        ImageView mUnitView;

        TempImageView(View rootView) {
            mRootView = rootView;
            mMinusView = (ImageView) mRootView
                    .findViewById(R.id.now_temp_minus);
            mT1View = (ImageView) mRootView
                    .findViewById(R.id.now_temp_t1);
            mT2View = (ImageView) mRootView
                    .findViewById(R.id.now_temp_t2);
            mT3View = (ImageView) mRootView
                    .findViewById(R.id.now_temp_t3);
            mUnitView = (ImageView) mRootView
                    .findViewById(R.id.now_temp_unit);

        }

        /**
         * Applies one alpha to all five views, including ones currently hidden, so they already
         * match when updateTempBitmap shows them.
         */
        void setAlpha(int alpha) {
            mMinusView.setAlpha(alpha);
            mUnitView.setAlpha(alpha);
            mT1View.setAlpha(alpha);
            mT2View.setAlpha(alpha);
            mT3View.setAlpha(alpha);
        }
    }
}
