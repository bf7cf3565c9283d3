/*
 * Inflates one weather detail page and fills its views from a WeatherBean and a SettingBean,
 * passing the same beans to a DaysPanel that draws the multi-day section inside it. Callers set
 * the beans and then call notifyUpdateWeatherData, notifyUpdateSetting or notifyTimeUpdate, and
 * each of these refreshes a different set of views. The TimeManager holds the clock shared by the
 * date text, the sunrise and sunset text and the day or night icon choice, so it must be set to
 * now before those views read it. Missing numeric values arrive as -10000 and are shown as "--".
 */
package com.elrilia.magicwidget.weather.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.city.handler.CityConstants;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.util.TimeManager;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.elrilia.magicwidget.weather.util.CommonUtils;

public class WeatherDetailItem extends ViewHolder {

    
    /**
     * Per-page clock: keeps the 24-hour flag and, once weather data supplies one, the city's
     * timezone offset.
     */
    private TimeManager mTimeManager;
    
    /**
     * Supplies the attached activity used for inflating, string lookup and the application
     * context.
     */
    private WeatherDetailFrame mWeatherDetailFrame;   
    
    private SettingBean mSettingBean;
    private WeatherBean mWeatherBean;
    
    private TextView mCityName;
    private TextView mTimeAndDate;
    private TextView mSunrise;
    private TextView mSunset;
    private ImageView mWeatherIcon;
    private TextView mWeatherDescription;
    private TextView mNowTemp;
    private TextView mFeelLike;
    private TextView mLowestTemp;
    private TextView mHighestTemp;
    private TextView mHumidity;
    private TextView mWind;
    private TextView mRainPop;
    private DaysPanel mDaysPanel;
    
    public WeatherDetailItem(WeatherDetailFrame frame) {
        mWeatherDetailFrame = frame;
        
        // The 24-hour flag is seeded from the system setting here and read again on every
        // notifyTimeUpdate.
        mTimeManager = new TimeManager();
        boolean is24Mode = TimeManager.is24HourMode(mWeatherDetailFrame.getAttachActivity().getApplicationContext());
        mTimeManager.setIs24Mode(is24Mode);
        
        // Inflated with no parent. The tag lets code that holds only the root view get back to
        // this holder.
        mRootView = mWeatherDetailFrame.getAttachActivity().getLayoutInflater().inflate(R.layout.weather_detail_view_item, null);
        mRootView.setTag(this);
        
        mCityName = (TextView) mRootView.findViewById(R.id.city_name);
        mTimeAndDate = (TextView) mRootView.findViewById(R.id.time_date);
        mSunrise = (TextView) mRootView.findViewById(R.id.sunrise);
        mSunset = (TextView) mRootView.findViewById(R.id.sunset);
        mWeatherIcon = (ImageView) mRootView.findViewById(R.id.weather_icon);
        mWeatherDescription = (TextView) mRootView.findViewById(R.id.weather_description);
        mNowTemp = (TextView) mRootView.findViewById(R.id.now_temp);
        mFeelLike = (TextView) mRootView.findViewById(R.id.feel_like);
        mLowestTemp = (TextView) mRootView.findViewById(R.id.lowest_temp);
        mHighestTemp = (TextView) mRootView.findViewById(R.id.highest_temp);
        mHumidity = (TextView) mRootView.findViewById(R.id.humidity);
        mWind = (TextView) mRootView.findViewById(R.id.wind);
        mRainPop = (TextView) mRootView.findViewById(R.id.rainPop);
        
        // The panel only gets the layout4 subtree, so its views are looked up separately from the
        // ones above.
        mDaysPanel = new DaysPanel(mWeatherDetailFrame, mRootView.findViewById(R.id.layout4));
    }
    
    private String getString(int resId) {
        return mWeatherDetailFrame.getAttachActivity().getString(resId);
    }
    
    public WeatherBean getWeatherBean() {
        return mWeatherBean;
    }
    
    /**
     * Stores the bean and forwards it to the panel without redrawing; call notifyUpdateWeatherData
     * afterwards to show it.
     */
    public void setWeatherBean(WeatherBean weatherBean) {
        mWeatherBean = weatherBean;
        mDaysPanel.setWeatherBean(mWeatherBean);
    }
    
    public SettingBean getSettingBean() {
        return mSettingBean;
    }
    
    /**
     * Must be called before any update method, because the temperature and wind updates read
     * mSettingBean without a null check.
     */
    public void setSettingBean(SettingBean settingBean) {
        mSettingBean = settingBean;
        mDaysPanel.setSettingBean(mSettingBean);
    }
    
    /**
     * Redraws only the views whose text depends on the temperature or wind unit, which are the
     * only values SettingBean supplies here.
     */
    public void notifyUpdateSetting() {
        updateNowTempView();
        updateFeelLikeView();
        updateHighestTempView();
        updateLowestTempView();
        updateWindDireView();
        mDaysPanel.updateDaysView();
    }
    
    /**
     * Picks the clock's timezone before redrawing. A valid offset from the bean is applied, a null
     * bean resets to local time, and a bean whose offset is -10000 keeps whatever offset was set
     * before. setToNow must come after this so the current time is read in that zone.
     */
    public void notifyUpdateWeatherData() {
        if (mWeatherBean != null) {
            int timezoneOffset = mWeatherBean.nowBean.getTimezoneOffset();
            if (timezoneOffset != -10000) {
                mTimeManager.setTimezoneOffset(timezoneOffset);
            }
        } else {
            mTimeManager.resetToLocalTime();
        }
        mTimeManager.setToNow();
        
        updateView();
        mDaysPanel.notifyWeatherDataUpdate();
        
    }
    
    /**
     * The 24-hour flag is read again here because the system setting can change while the page is
     * open. Only the views that depend on the clock are redrawn.
     */
    public void notifyTimeUpdate() {
        boolean is24Mode = TimeManager.is24HourMode(mWeatherDetailFrame.getAttachActivity().getApplicationContext());
        mTimeManager.setIs24Mode(is24Mode);
        mTimeManager.setToNow();
        
        updateWeatherIconView();
        updateTimeAndDateView();
        updateSunriseView();
        updateSunsetView();
        mDaysPanel.notifyTimeUpdate();
    }
    
    /**
     * Full redraw that does not touch the clock, so it shows whatever time was captured by the
     * last setToNow.
     */
    public void updateView() {
        updateCityNameView();
        updateTimeAndDateView();
        updateSunriseView();
        updateSunsetView();
        updateWeatherIconView();
        updateWeatherDescriptionView();
        updateNowTempView();
        updateFeelLikeView();
        updateHighestTempView();
        updateLowestTempView();
        updateHumidityView();
        updateRainPopView();
        updateWindDireView();
        
        mDaysPanel.updateDaysView();
    }
    
    public void updateCityNameView() {
        if (mWeatherBean != null && !TextUtils.isEmpty(mWeatherBean.getCityName())) {
            mCityName.setText(mWeatherBean.getCityName());
            // A city whose add type is not FLAG_CITY_ADDED gets a location marker. Both branches
            // set the drawable, so a marker left by an earlier bean is always replaced or removed.
            if (mWeatherBean.getCityAddType() == CityConstants.FLAG_CITY_ADDED) {
                mCityName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                mCityName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mgw_weather_detail_location, 0, 0, 0);
            }
        } else {
            mCityName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mCityName.setText(getString(R.string.unknown_city));
        }
    }
    
    /**
     * Builds the date, a space and the time, then in 12-hour mode a space and the localized am or
     * pm string chosen by isAm.
     */
    public void updateTimeAndDateView() {
        StringBuffer timeSb = new StringBuffer();
        boolean is24Mode = mTimeManager.isIs24Mode();
        timeSb.append(mTimeManager.formatDate(1));
        timeSb.append(" ");
        timeSb.append(mTimeManager.formatTime("%H:%M", is24Mode));
        if (!is24Mode) {
            timeSb.append(" ");
            if (mTimeManager.isAm()) {
                timeSb.append(getString(R.string.am));
            } else {
                timeSb.append(getString(R.string.pm));
            }
        }
        
        mTimeAndDate.setText(timeSb.toString());
    }
    
    public void updateSunriseView() {
        if (mWeatherBean != null && !TextUtils.isEmpty(mWeatherBean.nowBean.getSunrise())) {
            // Reads the system 24-hour setting directly rather than mTimeManager's cached flag,
            // and asks the formatter for 12-hour output when that setting is off.
            boolean is24HourMode = TimeManager.is24HourMode(mWeatherDetailFrame.getAttachActivity().getApplicationContext());
            String sunrise = CommonUtils.formatSunRiseorSet(mWeatherBean.nowBean.getSunrise(), !is24HourMode);
            if (!is24HourMode) {
                // In 12-hour mode the am suffix is always added, since sunrise is treated as a
                // morning time.
                sunrise =  new StringBuilder(String.valueOf(sunrise)).append(" ").append(getString(R.string.am)).toString();
            }
            mSunrise.setText(sunrise);
        } else {
            mSunrise.setText("--");
        }
    }
    
    public void updateSunsetView() {
        if (mWeatherBean != null && !TextUtils.isEmpty(mWeatherBean.nowBean.getSunset())) {
            boolean is24HourMode = TimeManager.is24HourMode(mWeatherDetailFrame.getAttachActivity().getApplicationContext());
            String sunset = CommonUtils.formatSunRiseorSet(mWeatherBean.nowBean.getSunset(), !is24HourMode);
            if (!is24HourMode) {
                // In 12-hour mode the pm suffix is always added, the evening counterpart of
                // sunrise.
                sunset =  new StringBuilder(String.valueOf(sunset)).append(" ").append(getString(R.string.pm)).toString();
            }
            mSunset.setText(sunset);
        } else {
            mSunset.setText("--");
        }
    }
    
    public void updateWeatherIconView() {
        // Weather type 1 is what the icon lookup receives when there is no bean.
        int type = 1;
        String sunrise = null;
        String sunset = null;
        if (mWeatherBean != null) {
            type = mWeatherBean.nowBean.getType();
            sunrise = mWeatherBean.nowBean.getSunrise();
            sunset = mWeatherBean.nowBean.getSunset();
        }
        boolean day;
        // With neither sun time known, day or night is decided from the clock alone. If either one
        // is present, both are passed on, even if the other is empty.
        if (TextUtils.isEmpty(sunset) && TextUtils.isEmpty(sunrise)) {
            day = mTimeManager.isDay();
        } else {
            day = mTimeManager.isDay(sunrise, sunset);
        }
        
        int iconResId = CommonUtils.getWeatherIconResId(type, day);
        mWeatherIcon.setImageResource(iconResId);
    }
    
    public void updateNowTempView() {
        // The unit comes from the settings, and -10000 from the getter means the value is missing.
        int tempUnit = mSettingBean.mTempUnit;
        String temp = "--";
        if (mWeatherBean != null) {
            float nowTemp = mWeatherBean.nowBean.getNowTemp(tempUnit, 0);
            if (nowTemp != -10000) {
                // The int cast drops the fraction toward zero: 21.7 becomes "21" and -3.6 becomes
                // "-3".
                temp = String.valueOf((int) nowTemp);
            }
        }
        String symbol = "\u00b0";
        // A plain degree sign is appended even to "--", giving "--°". The low and high views use
        // the unit symbol from CommonUtils instead.
        temp = new StringBuilder(temp).append(symbol).toString();
        
        mNowTemp.setText(temp);
    }
    
    public void updateWeatherDescriptionView() {
        String description = getString(R.string.na);
        if (mWeatherBean != null && !TextUtils.isEmpty(mWeatherBean.nowBean.getNowDesp())) {
            description = mWeatherBean.nowBean.getNowDesp();
            // A literal "--" from the data is treated like a missing description and replaced by
            // the localized not-available text.
            if (description.equals("--")) {
                description = getString(R.string.na);
            }
        }
        
        mWeatherDescription.setText(description);
    }
    
    public void updateFeelLikeView() {
        String feelLike = "--";
        int tempUnit = mSettingBean.mTempUnit;
        if (mWeatherBean != null) {
            float value = mWeatherBean.nowBean.getFeelsLike(tempUnit, 0);
            if (value != -10000) {
                feelLike = String.valueOf((int) value);
                String unit = CommonUtils.getTempUnitSymbol(mWeatherDetailFrame.getAttachActivity(), tempUnit);
                feelLike = new StringBuilder(feelLike).append(unit).toString();
                // Final text is the localized feels-like label, a space, the truncated value and
                // the unit symbol, for example label + " 18" + symbol.
                feelLike = new StringBuilder(getString(R.string.feel_like)).append(" ").append(feelLike).toString();
            }
        }
        
        // The text stays "--" only when there is no bean or the value is -10000. In that case the
        // view is hidden instead of showing a placeholder.
        if ("--".equals(feelLike)) {
            mFeelLike.setVisibility(View.GONE);
        } else {
            mFeelLike.setVisibility(View.VISIBLE);
            mFeelLike.setText(feelLike);
        }
    }
    
    public void updateLowestTempView() {
        String lowestTemp = "--";
        int tempUnit = mSettingBean.mTempUnit;
        if (mWeatherBean != null) {
            float value = mWeatherBean.nowBean.getLowTemp(tempUnit, 0);
            if (value != -10000) {
                lowestTemp = String.valueOf((int) value);
            }
        }
        String symbol = CommonUtils.getTempUnitSymbol(mWeatherDetailFrame.getAttachActivity(), tempUnit);
        // The unit symbol is appended even when the value is missing, so the view reads "--"
        // followed by the symbol.
        lowestTemp = new StringBuilder(lowestTemp).append(symbol).toString();
        
        mLowestTemp.setText(lowestTemp);
    }
    
    public void updateHighestTempView() {
        String highestTemp = "--";
        int tempUnit = mSettingBean.mTempUnit;
        if (mWeatherBean != null) {
            float value = mWeatherBean.nowBean.getHighTemp(tempUnit, 0);
            if (value != -10000) {
                highestTemp = String.valueOf((int) value);
            }
        }
        String symbol = CommonUtils.getTempUnitSymbol(mWeatherDetailFrame.getAttachActivity(), tempUnit);
        // The same truncation and "--" rules as the lowest temperature apply.
        highestTemp = new StringBuilder(highestTemp).append(symbol).toString();
        
        mHighestTemp.setText(highestTemp);
    }
    
    public void updateHumidityView() {
        String humidity = "--";
        if (mWeatherBean != null) {
            int value = mWeatherBean.nowBean.getHumidity();
            if (value != -10000) {
                humidity = String.valueOf(value);
            }
        }
        // The percent sign is always appended, so missing humidity shows as "--%".
        humidity = new StringBuilder(humidity).append("%").toString();
        mHumidity.setText(humidity);
    }
    
    public void updateWindDireView() {
        String wind = "--";
        int windUnit = mSettingBean.mWindUnit;
        int windDir = 1;
        if (mWeatherBean != null) {
            float value = mWeatherBean.nowBean.getWindStrengthValue(windUnit, 1);
            if (value != -10000) {
                // Unlike temperatures, the float is not truncated: 3.5 shows as "3.5" and 0 as
                // "0.0".
                wind = String.valueOf(value);
            }
            windDir = mWeatherBean.nowBean.getWindType();
            // With calm or missing wind, the direction is forced back to type 1, the same default
            // used when there is no bean.
            if (value == 0 || value == -10000) {
                windDir = 1;
            }
        }
        String symbol = CommonUtils.getWindUnitSymbol(mWeatherDetailFrame.getAttachActivity(), windUnit);
        
        wind = new StringBuilder(wind).append(symbol).toString();
        
        mWind.setText(wind);
        // The direction drawable is placed to the left of the wind text.
        mWind.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.getWindDireResId(windDir), 0, 0, 0);
    }
    
    public void updateRainPopView() {
        String rainPop = "--";
        if (mWeatherBean != null) {
            int value = mWeatherBean.nowBean.getPop();
            if (value != -10000) {
                rainPop = String.valueOf(value);
            }
        }
        // Follows the humidity rule: a missing value shows as "--%".
        rainPop = new StringBuilder(rainPop).append("%").toString();
        mRainPop.setText(rainPop);
    }

}
