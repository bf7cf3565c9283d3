/*
 * Renders one home-screen weather widget into RemoteViews: a clock, the current temperature drawn
 * from theme digit images, a weather icon, and text for city, description, high/low, date and
 * weekday, then pushes the result to AppWidgetManager. A caller sets a CurrentWeather42 with
 * setmData and calls updateAppWidgetView. That method picks either a fallback "tip" layout
 * (unpaid, needs remake, deleted) or the themed layout, which updateAll fills. The helpers read
 * the shared mData and mTimeManager, and updateTimeManager must run first so every time-based part
 * sees the same instant and zone. Theme images are looked up by file-name keys in each atom's
 * image map, and clicks are wired to PendingIntents built per widget id.
 */
package com.elrilia.magicwidget.appwidget.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.WidgetRemakeActivity;
import com.elrilia.magicwidget.appwidget.WidgetRestoreActivity;
import com.elrilia.magicwidget.appwidget.data.CurrentWeather42;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.diy.theme.ThemeUtil;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.TextAtom;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.service.AppWidgetService;
import com.elrilia.magicwidget.setting.constants.SettingConstants;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.util.TimeManager;
import com.elrilia.magicwidget.weather.model.WeatherBean;

public class CurrentWeather42View {
	private Context mContext;
	/**
	 * Shared clock for one render: updateTimeManager sets its zone and instant, then TimeIds,
	 * updateWeatherIcon and updateOtherText read it, so all parts show the same moment.
	 */
	private TimeManager mTimeManager;

	//相关信息
	private CurrentWeather42 mData;
	
	//控件id
	private int mBgId = R.id.widget_bg;
	private TimeIds mTimeIds = new TimeIds();
	private TempIds mTempIds = new TempIds();
	private int mWeatherIconId = R.id.weather_icon;
	private int mRefreshId = R.id.refresh_img;
	private int mRefreshProgressLayoutId = R.id.refresh_progress_layout;
	private int mCityNameId = R.id.city_name;
	private int mCityNameLayoutId = R.id.city_name_layout;
	private int mCityNameShadowId = R.id.city_name_shadow;
	private int mNextCityArrow = R.id.next_city_arrow;
	private int mWeatherDescriptionId = R.id.weather_description;
	private int mWeatherDescriptionShadowId = R.id.weather_description_shadow;
	private int mTempHLId = R.id.tempHL;
	private int mTempHLShadowId = R.id.tempHL_shadow;
	private int mDateId = R.id.date;
	private int mDateShadowId = R.id.date_shadow;
	private int mWeekId = R.id.week;
	private int mWeekShadowId = R.id.week_shadow;
	private int mDateWeekId = R.id.date_week;
	/**
	 * Inner (non-static) so update can read the outer mData and mTimeManager directly; it draws
	 * the clock as four digit images plus divider and AM/PM.
	 */
	private class TimeIds {
		int mTimeImgsId = R.id.time_imgs;
		int mHour1Id = R.id.time_h1;
		int mHour2Id = R.id.time_h2;
		int mMinute1Id = R.id.time_m1;
		int mMinute2Id = R.id.time_m2;
		int mDividerId = R.id.time_separator;
		int mAmPmId = R.id.time_am_pm;
		
		void update(RemoteViews remoteViews) {
			Current42ThemeBean themeBean = mData.getThemeBean();
			Time time = mTimeManager.getTime();
			com.elrilia.magicwidget.diy.theme.model.SettingBean settingBean = themeBean.getmSetting();
			
			// Converts to 12-hour when the theme asks for it: 13 becomes 1, and 0 (midnight)
			// becomes 12 rather than 0.
			int hour = time.hour;
			if (settingBean.ismIs24Hour() == false) {
				hour = hour % 12;
				if (hour == 0) {
					hour = 12;
				}
			}
			// Splits into tens and units, with the tens digit always drawn: 9 gives h1=0 and h2=9
			// (shown "09"), 12-hour 1 PM gives "01", and minute 5 gives "05".
			int h1 = hour / 10;
			int h2 = hour % 10;
			int m1 = time.minute / 10;
			int m2 = time.minute % 10;
			TypefaceAtom timeAtom = themeBean.getmTime();
			// One alpha from the time atom is applied to every clock image so they fade together.
			int alpha = ThemeUtil.alphaToInt(timeAtom.getmAlpha());
			
			// AM/PM is hidden (INVISIBLE, keeping its space) in 24-hour mode; otherwise
			// getAmPmBitmap chooses it from the untouched 24-hour time.hour.
			if (settingBean.ismIs24Hour()) {
				remoteViews.setViewVisibility(mAmPmId, View.INVISIBLE);
			} else {
				remoteViews.setViewVisibility(mAmPmId, View.VISIBLE);
				remoteViews.setInt(mAmPmId, "setAlpha", alpha);
				remoteViews.setImageViewUri(mAmPmId, getAmPmBitmap(time, timeAtom));
			}
			
			// 类型0: 用图片数字显示时间
			if (timeAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
				// Only image-type time themes are drawn here; any other type hides the whole digit
				// group.
				remoteViews.setViewVisibility(mTimeImgsId, View.VISIBLE);
				remoteViews.setInt(mHour1Id, "setAlpha", alpha);
				remoteViews.setInt(mHour2Id, "setAlpha", alpha);
				remoteViews.setInt(mMinute1Id, "setAlpha", alpha);
				remoteViews.setInt(mMinute2Id, "setAlpha", alpha);
				remoteViews.setInt(mDividerId, "setAlpha", alpha);
				remoteViews.setImageViewUri(mHour1Id, getTimeNumBitmap(h1, timeAtom));
				remoteViews.setImageViewUri(mHour2Id, getTimeNumBitmap(h2, timeAtom));
				remoteViews.setImageViewUri(mMinute1Id, getTimeNumBitmap(m1, timeAtom));
				remoteViews.setImageViewUri(mMinute2Id, getTimeNumBitmap(m2, timeAtom));
				// The divider is the one non-digit clock image and is fetched by its own key from
				// the same image map as the digits.
				ImageAtom imageAtom = timeAtom.getmImagesAtom().getmImageAtoms().get("time_divider.png");
				remoteViews.setImageViewUri(mDividerId, imageAtom.getSrcPathUri());
				remoteViews.setOnClickPendingIntent(mTimeImgsId, getOpenClockAppPendingIntent(mContext));
			} else {
				remoteViews.setViewVisibility(mTimeImgsId, View.INVISIBLE);
			}
		}
		
	}
	
	/**
	 * Draws the current temperature as up to three digit images, an optional minus sign and a unit
	 * image, or a two-dash placeholder when no reading is available.
	 */
	private class TempIds {
		int mTempLayoutId = R.id.now_temp;
		int mTempImgsId = R.id.now_temp_imgs;
		int mTemp3Id = R.id.now_temp_t3;
		int mTemp2Id = R.id.now_temp_t2;
		int mTemp1Id = R.id.now_temp_t1;
		int mMinusId = R.id.now_temp_minus;
		int mUnitId = R.id.now_temp_unit;
		
		void update(RemoteViews remoteViews) {
			Current42ThemeBean themeBean = mData.getThemeBean();
			WeatherBean weatherBean = mData.getCurrentWeatherBean();
			SettingBean settingBean = mData.getSettingBean();
			
			// The same unit drives both the converted reading and the C/F unit image, so they stay
			// consistent.
			int unit = settingBean.mTempUnit;
			
			// -10000 is the "no reading" sentinel; it stays when the weather or its now-part is
			// null, and it is also what getNowTemp is compared against.
			int nowTemp = -10000;
			if (weatherBean != null) {
				if (weatherBean.nowBean != null) {
					nowTemp = (int)weatherBean.nowBean.getNowTemp(unit, 0);
				}
			}
			
			TypefaceAtom tempAtom = themeBean.getmTemp();
			int alpha = ThemeUtil.alphaToInt(tempAtom.getmAlpha());
			// Missing reading: the minus image is shown twice in the two lowest digit slots
			// (reading "--" plus unit), with the minus and hundreds slots collapsed.
			if (nowTemp == -10000) {
				// 无温度数据时显示 "--"
				if (tempAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					remoteViews.setViewVisibility(mTempImgsId, View.VISIBLE);
					remoteViews.setViewVisibility(mMinusId, View.GONE);
					remoteViews.setViewVisibility(mTemp3Id, View.GONE);
					ImageAtom imageAtom = tempAtom.getmImagesAtom().getmImageAtoms().get("temp_minus.png");
					remoteViews.setInt(mTemp2Id, "setAlpha", alpha);
					remoteViews.setViewVisibility(mTemp2Id, View.VISIBLE);
					remoteViews.setImageViewUri(mTemp2Id, imageAtom.getSrcPathUri());
					remoteViews.setInt(mTemp1Id, "setAlpha", alpha);
					remoteViews.setViewVisibility(mTemp1Id, View.VISIBLE);
					remoteViews.setImageViewUri(mTemp1Id, imageAtom.getSrcPathUri());
					remoteViews.setInt(mUnitId, "setAlpha", alpha);
					remoteViews.setViewVisibility(mUnitId, View.VISIBLE);
					remoteViews.setImageViewUri(mUnitId, getTempUnitBitmap(unit, tempAtom));
				} else {
					remoteViews.setViewVisibility(mTempImgsId, View.INVISIBLE);
				}
			} else {
				// Keeps at most three digits for the three digit slots: 1234 becomes 234, and
				// -1234 becomes -234 because Java's remainder keeps the sign.
				nowTemp = nowTemp % 1000;
				
				if (tempAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					remoteViews.setViewVisibility(mTempImgsId, View.VISIBLE);
					// The minus image appears only for negative readings; GONE collapses it so
					// positive values are not pushed sideways.
					if (nowTemp >= 0) {
						remoteViews.setViewVisibility(mMinusId, View.GONE);
					} else {
						remoteViews.setViewVisibility(mMinusId, View.VISIBLE);
						remoteViews.setInt(mMinusId, "setAlpha", alpha);
						ImageAtom imageAtom = tempAtom.getmImagesAtom().getmImageAtoms().get("temp_minus.png");
						remoteViews.setImageViewUri(mMinusId, imageAtom.getSrcPathUri());
					}
					
					// Java division and remainder keep the sign, so abs makes each digit 0..9.
					// Example -15: t3=abs(0)=0, t2=abs(-15/10)=1, t1=abs(-5)=5, drawn as "-15".
					int t3 = Math.abs(nowTemp / 100);
					int t2 = Math.abs((nowTemp % 100) / 10);
					int t1 = Math.abs((nowTemp % 100) % 10);
					if (t3 > 0) {
						remoteViews.setInt(mTemp3Id, "setAlpha", alpha);
						remoteViews.setViewVisibility(mTemp3Id, View.VISIBLE);
						remoteViews.setImageViewUri(mTemp3Id, getTempNumBitmap(t3, tempAtom));
					} else {
						remoteViews.setViewVisibility(mTemp3Id, View.GONE);
					}
					// Tens is shown when non-zero or when hundreds is shown: 105 gives t3=1, t2=0
					// and t1=5, so the zero stays ("105"), while 7 hides both upper slots and
					// shows only "7".
					if (t2 > 0 || (t2 == 0 && t3 > 0)) {
						remoteViews.setInt(mTemp2Id, "setAlpha", alpha);
						remoteViews.setViewVisibility(mTemp2Id, View.VISIBLE);
						remoteViews.setImageViewUri(mTemp2Id, getTempNumBitmap(t2, tempAtom));
					} else {
						remoteViews.setViewVisibility(mTemp2Id, View.GONE);
					}
					remoteViews.setInt(mTemp1Id, "setAlpha", alpha);
					remoteViews.setViewVisibility(mTemp1Id, View.VISIBLE);
					remoteViews.setImageViewUri(mTemp1Id, getTempNumBitmap(t1, tempAtom));
					remoteViews.setInt(mUnitId, "setAlpha", alpha);
					remoteViews.setViewVisibility(mUnitId, View.VISIBLE);
					remoteViews.setImageViewUri(mUnitId, getTempUnitBitmap(unit, tempAtom));
				} else {
					remoteViews.setViewVisibility(mTempImgsId, View.INVISIBLE);
				}
			}
			
			// The tap target is attached in both branches, so the temperature area opens weather
			// details even when it shows the placeholder.
			remoteViews.setOnClickPendingIntent(mTempLayoutId, getToWeatherDetailPendingIntent(mContext));
			
		}
		
	}
	
	/**
	 * The array index is the digit, so callers must pass 0..9; the time and temperature splits
	 * above always produce values in that range.
	 */
	private final String[] mNumKeys = { "number_0.png", "number_1.png", "number_2.png", "number_3.png", "number_4.png",
			"number_5.png", "number_6.png", "number_7.png", "number_8.png", "number_9.png", };
	
	
	
	/**
	 * Only keeps the context and creates the clock; nothing is drawn until data is set and
	 * updateAppWidgetView is called.
	 */
	public CurrentWeather42View(Context context) {
		mContext = context;
		mTimeManager = new TimeManager();
	}
	
	public CurrentWeather42 getmData() {
		return mData;
	}

	public void setmData(CurrentWeather42 mData) {
		this.mData = mData;
	}

	/**
	 * Theme style 2 selects the alternate layout; any other value falls back to the default one,
	 * and both must contain the same view ids used below.
	 */
	private RemoteViews getRemoteViews(int style) {
		RemoteViews remoteViews = null;
		if (style == 2) {
			remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_current_42_style2);
		} else {
			remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_current_42);
		}
		
		return remoteViews;
	}
	/**
	 * The restore, remake and unpaid views share one "deleted" layout, differing only in the tip
	 * text and the activity the whole root opens.
	 */
	private RemoteViews createRestoreViews() {
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_current_42_deleted);
		remoteViews.setTextViewText(R.id.tips, getString(R.string.restore_tip));
		remoteViews.setOnClickPendingIntent(R.id.root_view, getRestorePendingIntent());
		return remoteViews;
	}
	private RemoteViews createRemakeViews() {
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_current_42_deleted);
		remoteViews.setTextViewText(R.id.tips, getString(R.string.remake_tip));
		remoteViews.setOnClickPendingIntent(R.id.root_view, getRemakePendingIntent());
		return remoteViews;
	}
	private RemoteViews createUnpayViews() {
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_current_42_deleted);
		remoteViews.setTextViewText(R.id.tips, getString(R.string.unpay_tip));
		remoteViews.setOnClickPendingIntent(R.id.root_view, getUnpayPendingIntent());
		return remoteViews;
	}
	
	/**
	 * 更新AppWidget, 仅在所有数据加载完毕后才会更新
	 */
	public void updateAppWidgetView() {

		// Drawing waits until every data part is loaded and a real widget id exists, so the widget
		// never shows a half-filled view.
		if (mData == null || mData.isAllDataLoadDone() == false || mData.getAppWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID
				) {
			return;
		}
		// Checks run in priority order: unpaid first, then missing widget info or theme (remake),
		// then deleted (restore); only when all pass is the themed view built.
		if (mData.ismIsPay() == false) {
			RemoteViews remoteViews = createUnpayViews();
			AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(), remoteViews);
		} else if (mData.getmWidgetInfoBean() == null || mData.getThemeBean() == null) {
			RemoteViews remoteViews = createRemakeViews();
			AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(), remoteViews);
		} else if (mData.getmWidgetInfoBean().ismIsDelete()) {
			RemoteViews remoteViews = createRestoreViews();
			AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(), remoteViews);
		} else {
			// The layout is chosen from the theme style before updateAll fills it, so updateAll
			// always writes into a layout matching that style.
			RemoteViews remoteViews = getRemoteViews(mData.getThemeBean().getmStyle());
			updateAll(remoteViews);
			AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(), remoteViews);
		}
		
	}

	/**
	 * updateTimeManager has to come first, because the clock, the day/night icon choice, and the
	 * date and week text all read the time it sets.
	 */
	private void updateAll(RemoteViews remoteViews) {
		updateTimeManager();
		updateBg(remoteViews);
		
		mTimeIds.update(remoteViews);
		mTempIds.update(remoteViews);
		updateWeatherIcon(remoteViews);
		updateOtherText(remoteViews);
		updateRefresh(remoteViews);
		
	}
	
	private void updateTimeManager() {
		WeatherBean weatherBean = mData.getCurrentWeatherBean();
		
		// 使用城市当地时间或本机时间
		boolean localTime = mData.getThemeBean().getmSetting().ismIsLocalTime();
		// City-local time is used only when the theme asks for it and current weather exists;
		// otherwise the manager is reset to the device zone.
		if (localTime == false || weatherBean == null || weatherBean.nowBean == null) {
			mTimeManager.resetToLocalTime();
		} else {
			int offset = weatherBean.nowBean.getTimezoneOffset();
			// A -10000 offset means none is known; then neither setter is called, so setToNow runs
			// with the zone setting the manager already holds.
			if (offset != -10000) {
				mTimeManager.setTimezoneOffset(offset);
			} 
		}
		
		// Takes one snapshot of the current time, which every later read in this render shares.
		mTimeManager.setToNow();
	}
	
	
	private void updateOtherText(RemoteViews remoteViews) {
		WeatherBean weatherBean = mData.getCurrentWeatherBean();
		Current42ThemeBean themeBean = mData.getThemeBean();
		SettingBean settingBean = mData.getSettingBean();
		
		TextAtom otherText = themeBean.getmOtherText();
		com.elrilia.magicwidget.diy.theme.model.SettingBean setting = themeBean.getmSetting();
		int color = ThemeUtil.setColorAlpha(otherText.getmColor(), otherText.getmAlpha());
		
		// Falls back to the unknown-city string when there is no weather, or when the name is
		// empty or the "--" placeholder.
		String cityName = getString(R.string.unknown_city);
		if (weatherBean != null) {
			cityName = weatherBean.getCityName();
			if (TextUtils.isEmpty(cityName) || "--".equals(cityName)) {
				cityName = getString(R.string.unknown_city);
			}
		} 
		
		remoteViews.setInt(mCityNameId, "setTextColor", color);
		remoteViews.setTextViewText(mCityNameId, cityName);
		
		// The shadow copy always receives the text; its visibility is set afterwards, and
		// setShadowView may hide it again when alpha is low.
		remoteViews.setTextViewText(mCityNameShadowId, cityName);
		if (otherText.ismIsShadow()) {
			remoteViews.setViewVisibility(mCityNameShadowId, View.VISIBLE);
			setShadowView(remoteViews, mCityNameShadowId, otherText.getmAlpha());
		} else {
			remoteViews.setViewVisibility(mCityNameShadowId, View.INVISIBLE);
		}
		
		// 只有一个城市时点击去添加城市, 否则切换到下一个城市
		if (mData.getCityCount() < 2) {
			// With fewer than two cities the arrow is removed and a tap opens city management;
			// otherwise the arrow takes the text color and a tap broadcasts a next-city request
			// for this widget.
			remoteViews.setViewVisibility(mNextCityArrow, View.GONE);
			remoteViews.setOnClickPendingIntent(mCityNameLayoutId, getToAddCityPendingIntent(mContext));
		} else {
			remoteViews.setInt(mNextCityArrow, "setTextColor", color);
			remoteViews.setViewVisibility(mNextCityArrow, View.VISIBLE);
			remoteViews.setOnClickPendingIntent(mCityNameLayoutId, getNextCityPendingIntent(mContext));
		}
		
		// Description uses the same empty/"--" fallback rule as the city name, with its own
		// fallback string.
		String weatherDescription = getString(R.string.na);
		if (weatherBean != null && weatherBean.nowBean != null) {
			weatherDescription = weatherBean.nowBean.getNowDesp();
			if (TextUtils.isEmpty(weatherDescription)
					|| "--".equals(weatherDescription)) {
				weatherDescription = getString(R.string.na);
			}
		}
		remoteViews.setInt(mWeatherDescriptionId, "setTextColor", color);
		remoteViews.setTextViewText(mWeatherDescriptionId, weatherDescription);
		
		if (otherText.ismIsShadow()) {
			remoteViews.setViewVisibility(mWeatherDescriptionShadowId, View.VISIBLE);
			remoteViews.setTextViewText(mWeatherDescriptionShadowId, weatherDescription);
			setShadowView(remoteViews, mWeatherDescriptionShadowId, otherText.getmAlpha());
		} else {
			remoteViews.setViewVisibility(mWeatherDescriptionShadowId, View.INVISIBLE);
		}
		
		String low = getString(R.string.unknown_string);
		String high = getString(R.string.unknown_string);
		if (weatherBean != null && weatherBean.nowBean != null) {
			// Each bound is formatted on its own; for example a low of 12.7 with a missing high
			// gives "12" plus the temperature symbol, then "/", then the unknown string, because
			// the int cast truncates.
			float temp = weatherBean.nowBean.getLowTemp(settingBean.mTempUnit, 0);
			if (temp != -10000) {
				low = (int) temp + mContext.getString(R.string.temp_symbol);
			}
			
			temp = weatherBean.nowBean.getHighTemp(settingBean.mTempUnit, 0);
			if (temp != -10000) {
				high = (int) temp + mContext.getString(R.string.temp_symbol);
			}
		}
		String tempHL = low + "/" + high;
		remoteViews.setInt(mTempHLId, "setTextColor", color);
		remoteViews.setTextViewText(mTempHLId, tempHL);
		if (otherText.ismIsShadow()) {
			remoteViews.setViewVisibility(mTempHLShadowId, View.VISIBLE);
			remoteViews.setTextViewText(mTempHLShadowId, tempHL);
			setShadowView(remoteViews, mTempHLShadowId, otherText.getmAlpha());
		} else {
			remoteViews.setViewVisibility(mTempHLShadowId, View.INVISIBLE);
		}
		
		// The date is formatted with the theme's date format from the shared time snapshot, so it
		// follows the city zone when local time is enabled.
		String date = mTimeManager.formatDate(setting.getmDateFormat());
		remoteViews.setInt(mDateId, "setTextColor", color);
		remoteViews.setTextViewText(mDateId, date);
		if (otherText.ismIsShadow()) {
			remoteViews.setViewVisibility(mDateShadowId, View.VISIBLE);
			remoteViews.setTextViewText(mDateShadowId, date);
			setShadowView(remoteViews, mDateShadowId, otherText.getmAlpha());
		} else {
			remoteViews.setViewVisibility(mDateShadowId, View.INVISIBLE);
		}
		
		String week = mTimeManager.getWeekString(mContext);
		remoteViews.setInt(mWeekId, "setTextColor", color);
		remoteViews.setTextViewText(mWeekId, week);
		if (otherText.ismIsShadow()) {
			remoteViews.setViewVisibility(mWeekShadowId, View.VISIBLE);
			remoteViews.setTextViewText(mWeekShadowId, week);
			setShadowView(remoteViews, mWeekShadowId, otherText.getmAlpha());
		} else {
			remoteViews.setViewVisibility(mWeekShadowId, View.INVISIBLE);
		}
		
		// Date and weekday share one tap target that sends the calendar request to the service.
		remoteViews.setOnClickPendingIntent(mDateWeekId, getOpenCalendarAppPendingIntent(mContext));
	}
	
	
	private void updateBg(RemoteViews remoteViews) {
		Current42ThemeBean themeBean = mData.getThemeBean();
		
		ImageAtom bgAtom = themeBean.getmBackground();
		// The background image and its alpha both come from the theme's background atom.
		remoteViews.setImageViewUri(mBgId, bgAtom.getSrcPathUri());
		remoteViews.setInt(mBgId, "setAlpha", ThemeUtil.alphaToInt(bgAtom.getmAlpha()));
	}
	
	private void updateRefresh(RemoteViews remoteViews) {
		Current42ThemeBean themeBean = mData.getThemeBean();
		
		ImagesAtom refreshAtom = themeBean.getmRefresh();
		// Only the "refresh_normal.png" image is used; its own alpha is applied rather than an
		// atom-wide value.
		ImageAtom imageAtom = refreshAtom.getmImageAtoms().get("refresh_normal.png");
		remoteViews.setImageViewUri(mRefreshId, imageAtom.getSrcPathUri());
		remoteViews.setInt(mRefreshId, "setAlpha", ThemeUtil.alphaToInt(imageAtom.getmAlpha()));
		remoteViews.setOnClickPendingIntent(mRefreshId, getRefreshWeatherPendingIntent(mContext));
		
		// While refreshing, the button is made INVISIBLE and the progress layout shown in its
		// place; both keep their space, so the layout does not shift.
		if (mData.mIsRefreshing) {
			// 刷新中显示进度条
			remoteViews.setViewVisibility(mRefreshId, View.INVISIBLE);
			remoteViews.setViewVisibility(mRefreshProgressLayoutId, View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(mRefreshId, View.VISIBLE);
			remoteViews.setViewVisibility(mRefreshProgressLayoutId, View.INVISIBLE);
		}
	}
	
	private void updateWeatherIcon(RemoteViews remoteViews) {
		Current42ThemeBean themeBean = mData.getThemeBean();
		WeatherBean weatherBean = mData.getCurrentWeatherBean();
		
		ImagesAtom iconAtom = themeBean.getmWeatherIcons();
		// Day/night starts from the device-time check and is replaced by the sunrise/sunset check
		// when current weather exists.
		boolean isDay = mTimeManager.isDay();
		// With no weather, type 1 matches no case in getWeatherIconBitmap and so shows the unknown
		// icon.
		int type = 1;
		if (weatherBean != null && weatherBean.nowBean != null) {
			type = weatherBean.nowBean.getType();
			isDay = mTimeManager.isDay(weatherBean.nowBean.getSunrise(), weatherBean.nowBean.getSunset());
		} 
		// The icon's alpha comes from the icon set atom, so every weather type uses the same
		// transparency.
		remoteViews.setImageViewUri(mWeatherIconId, getWeatherIconBitmap(type, isDay, iconAtom));
		remoteViews.setInt(mWeatherIconId, "setAlpha", ThemeUtil.alphaToInt(iconAtom.getmAlpha()));
		
		remoteViews.setOnClickPendingIntent(mWeatherIconId, getToWeatherDetailPendingIntent(mContext));
	}
	
	
	/*********************** helper **************************/
	
	private Uri getTimeNumBitmap(int timeNum, TypefaceAtom timeAtom) {
		ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
		// Time digits and temperature digits use the same key names but read them from their own
		// atom's image map, so each can use a different font.
		ImageAtom imageAtom = imagesAtom.getmImageAtoms().get(mNumKeys[timeNum]);
		return imageAtom.getSrcPathUri();
	}
	
	private Uri getAmPmBitmap(Time time, TypefaceAtom timeAtom) {
		// Decided from the 24-hour hour, so 0..11 is AM and 12..23 is PM, whatever the 12-hour
		// display shows.
		boolean isAm = time.hour < 12;
		ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
		ImageAtom imageAtom;
		if (isAm) {
			imageAtom = imagesAtom.getmImageAtoms().get("time_am.png");
		} else {
			imageAtom = imagesAtom.getmImageAtoms().get("time_pm.png");
		}
		return imageAtom.getSrcPathUri();
	}
	
	private Uri getTempNumBitmap(int tempNum, TypefaceAtom tempAtom) {
		ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
		ImageAtom imageAtom = imagesAtom.getmImageAtoms().get(mNumKeys[tempNum]);
		return imageAtom.getSrcPathUri();
	}
	
	private Uri getTempUnitBitmap(int unit, TypefaceAtom tempAtom) {
		ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
		ImageAtom imageAtom;
		// Only the Fahrenheit constant selects the F image; any other unit value shows the C
		// image.
		if (unit == SettingConstants.TEMPERATURE_UNIT_FAHRENHEIT) {
			imageAtom = imagesAtom.getmImageAtoms().get("temp_f.png");
		} else {
			imageAtom = imagesAtom.getmImageAtoms().get("temp_c.png");
		}
		return imageAtom.getSrcPathUri();
	}
	
	private Uri getWeatherIconBitmap(int type, boolean isDay, ImagesAtom iconAtom) {
		String iconName = null;
		// Only types 2 and 3 have separate day and night images; types 4..8 have one image each,
		// and every other value maps to the unknown icon.
		switch(type) {
		case 2:
			if (isDay) {
				iconName = "weather_clear_day.png";
			} else {
				iconName = "weather_clear_night.png";
			}
			break;
		case 3:
			if (isDay) {
				iconName = "weather_cloudy_day.png";
			} else {
				iconName = "weather_cloudy_night.png";
			}
			break;
		case 4:
			iconName = "weather_overcast.png";
			break;
		case 5:
			iconName = "weather_snow.png";
			break;
		case 6:
			iconName = "weather_fog.png";
			break;
		case 7:
			iconName = "weather_rain.png";
			break;
		case 8:
			iconName = "weather_thunderstorm.png";
			break;
		default:
			iconName = "weather_unknown.png";
			break;
		}
		// The returned URI comes straight from the icon set's map entry for the chosen name.
		ImageAtom imageAtom = iconAtom.getmImageAtoms().get(iconName);
		return imageAtom.getSrcPathUri();
	}
	
	/*********************** Intent 相关 **************************/
	/**
	 * 打开时钟App
	 */
	private PendingIntent getOpenClockAppPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), AppWidgetService.class);
		// The service reads this request code to decide the action; here 5 is sent for the clock
		// tap.
		intent.putExtra("appwidget_service_request_key_code", 5);
		// The fixed request code is shared by all widgets; since every widget's intent is the
		// same, FLAG_UPDATE_CURRENT just rewrites identical extras.
		return PendingIntent.getService(context, 0x200000, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * 打开日历App
	 */
	private PendingIntent getOpenCalendarAppPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), AppWidgetService.class);
		// Same mechanism as the clock intent, with request key 6 and a different fixed request
		// code, so the two PendingIntents do not replace each other.
		intent.putExtra("appwidget_service_request_key_code", 6);
		return PendingIntent.getService(context, 0x300000, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	

	/**
	 * 刷新天气
	 */
	private PendingIntent getRefreshWeatherPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), AppWidgetService.class);
		// 4代表更新天气的请求
		intent.putExtra("appwidget_service_request_key_code", 4);
		int requestCode = 0x100000 + mData.getAppWidgetId(); // 代表这是用于更新天气的PendingIntent
		// FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with the same
		// request code, so the per-widget code keeps each widget's refresh intent separate.
		return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * 去下一个城市
	 */
	private PendingIntent getNextCityPendingIntent(Context context) {
		int appWidgetId = mData.getAppWidgetId();
		Intent intent = new Intent(
				"com.elrilia.magicwidget.action.ACTION_CURRENT_WEATHER_42_NEXT_CITY");
		// The receiver needs the widget id to know which widget should move to its next city.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Request code 0x100 + widget id; for example widget 5 uses 0x105, distinct from its other
		// intents.
		return PendingIntent.getBroadcast(context, 0x100 + appWidgetId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * 去天气详情
	 */
	private PendingIntent getToWeatherDetailPendingIntent(Context context) {
		WeatherBean weatherBean = mData.getCurrentWeatherBean();
		int appWidgetId = mData.getAppWidgetId();
		
		// With no current weather an empty city id is passed on to the detail intent.
		String cityId = "";
		if (weatherBean != null) {
			cityId = weatherBean.getCityId();
		}
		Intent intent = HomeIntentUtils.toWeatherDetailIntent(mContext, cityId);
		
		// Shared by the temperature area and the weather icon; a per-widget code keeps each
		// widget's city id from overwriting another's.
		int requestCode = 0x1000 + appWidgetId;
		return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * 去添加新的城市
	 */
	private PendingIntent getToAddCityPendingIntent(Context context) {
		int appWidgetId = mData.getAppWidgetId();
		Intent intent = HomeIntentUtils.toCityManagementIntent(context);
		// Each fallback and navigation intent uses its own base plus the widget id, so one
		// widget's intents never collide with each other or with other widgets'.
		int requestCode = 0x31000 + appWidgetId;
		return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent getRestorePendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		WidgetInfoBean widgetInfo = mData.getmWidgetInfoBean();

		// Passes the widget's existing info bean so the restore screen receives this widget's
		// stored details.
		int requestCode = 0x11000 + appWidgetId;
		Intent intent = WidgetRestoreActivity.createToIntent(mContext, widgetInfo);
		return PendingIntent.getActivity(mContext, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent getRemakePendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		
		int requestCode = 0x21000 + appWidgetId;
		// The info bean is built fresh because this path is taken when the stored widget info or
		// theme is missing.
		WidgetInfoBean info = new WidgetInfoBean();
		info.setmWidgetId(appWidgetId);
		info.setmWidgetType(1);
		Intent intent = WidgetRemakeActivity.createToIntent(mContext, info);
		return PendingIntent.getActivity(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent getUnpayPendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		
		// The unpaid tip simply opens the home screen for this widget.
		int requestCode = 0x15000 + appWidgetId;
		Intent intent = HomeIntentUtils.toHomeIntent(mContext);
		return PendingIntent.getActivity(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private String getString(int resId) {
		return mContext.getString(resId);
	}
	
	/**
	 * 透明度过低时隐藏阴影
	 */
	private void setShadowView(RemoteViews remoteViews, int shadowViewId, float alpha) {
		// Shadows are first made visible by the caller; this hides them again when text alpha is
		// below 0.3, for example 0.2.
		if (alpha < 0.3) {
			remoteViews.setViewVisibility(shadowViewId, View.INVISIBLE);
		} 
	}

	
}
