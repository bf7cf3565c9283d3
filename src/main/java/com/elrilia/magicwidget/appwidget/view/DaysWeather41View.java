/*
 * Renders one days-weather app widget from the DaysWeather41 snapshot held in mData and pushes the
 * result to AppWidgetManager. updateAppWidgetView picks one of four outcomes: a shared tip layout
 * for unpaid, missing-theme or deleted widgets, or the full themed layout chosen by theme style.
 * updateAll fills the full layout. It first syncs the shared TimeManager to the city's timezone,
 * then fills the background, current-temperature digits, icon, texts, refresh state and forecast
 * rows. Images come from theme atoms looked up by file-name keys. Every tap target gets a
 * PendingIntent whose request code is a per-action base plus the widget id.
 */
package com.elrilia.magicwidget.appwidget.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.WidgetRemakeActivity;
import com.elrilia.magicwidget.appwidget.WidgetRestoreActivity;
import com.elrilia.magicwidget.appwidget.data.DaysWeather41;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.diy.theme.ThemeUtil;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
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
import com.elrilia.magicwidget.weather.model.ForecastBean;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.elrilia.magicwidget.weather.util.CommonUtils;

import java.util.ArrayList;

/**
 * One instance renders whatever mData currently holds; the TimeManager and the view-id holders are
 * reused on every call to updateAppWidgetView.
 */
public class DaysWeather41View {
	private Context mContext;
	/**
	 * Shared clock for one render: updateTimeManager sets its zone and time before the icon, the
	 * style 2 week text and the forecast lookup read it.
	 */
	private TimeManager mTimeManager;

	/**
	 * ================================================================
	 * Common ID
	 */
	private int mBgId = R.id.widget_bg;
	/**
	 * Holds the view ids of the image-digit current-temperature group; its update method reads
	 * mData directly.
	 */
	private TempIds mTempIds = new TempIds();
	private int mWeatherIconId = R.id.weather_icon;
	private int mRefreshId = R.id.refresh_img;
	private int mRefreshProgressLayoutId = R.id.refresh_progress_layout;
	private int mCityNameId = R.id.city_name;
	private int mCityNameLayoutId = R.id.city_name_layout;
	private int mNextCityArrow = R.id.next_city_arrow;
	private int mCityNameShadowId = R.id.city_name_shadow;
	private int mWeatherDescriptionId = R.id.weather_description;
	private int mWeatherDescriptionShadowId = R.id.weather_description_shadow;
	private int mWeekId = R.id.week;
	private int mWeekShadowId = R.id.week_shadow;
	private int mTempHLId = R.id.tempHL;
	private int mTempHLShadowId = R.id.tempHL_shadow;

	/**
	 * ================================================================
	 * Future days (all styles)
	 */
	private int mDaysWeatherLayout = R.id.days_weather_layout;
	private FutureDay mFutureDay1 = new FutureDay();
	private FutureDay mFutureDay2 = new FutureDay();
	private FutureDay mFutureDay3 = new FutureDay();

	/**
	 * ================================================================
	 * Future day 4 (style 2 only)
	 */
	private FutureDay mFutureDay4 = new FutureDay();


	/**
	 * Snapshot rendered by updateAppWidgetView; it must be set through setmData first, otherwise
	 * that call returns without drawing anything.
	 */
	private DaysWeather41 mData;

	/**
	 * Indexed by a decimal digit 0–9 in getTempNumBitmap to find that digit's image in the theme's
	 * temperature image set.
	 */
	private final String[] mNumKeys = {
		"number_0.png",
		"number_1.png",
		"number_2.png",
		"number_3.png",
		"number_4.png",
		"number_5.png",
		"number_6.png",
		"number_7.png",
		"number_8.png",
		"number_9.png"		
	};

	/**
	 * Only stores the context and wires view ids into the four FutureDay holders; no RemoteViews
	 * exist until updateAppWidgetView runs.
	 */
	public DaysWeather41View(Context context) {
		mContext = context;
		mTimeManager = new TimeManager();

		mFutureDay1.mWeatherIconId = R.id.day1_weather_icon;
		mFutureDay1.mTempHLId = R.id.day1_weather_tempHL;
		mFutureDay1.mTempHLShadowId = R.id.day1_weather_tempHL_shadow;
		mFutureDay1.mWeekId = R.id.day1_weather_week;
		mFutureDay1.mWeekShadowId = R.id.day1_weather_week_shadow;

		mFutureDay2.mWeatherIconId = R.id.day2_weather_icon;
		mFutureDay2.mTempHLId = R.id.day2_weather_tempHL;
		mFutureDay2.mTempHLShadowId = R.id.day2_weather_tempHL_shadow;
		mFutureDay2.mWeekId = R.id.day2_weather_week;
		mFutureDay2.mWeekShadowId = R.id.day2_weather_week_shadow;

		mFutureDay3.mWeatherIconId = R.id.day3_weather_icon;
		mFutureDay3.mTempHLId = R.id.day3_weather_tempHL;
		mFutureDay3.mTempHLShadowId = R.id.day3_weather_tempHL_shadow;
		mFutureDay3.mWeekId = R.id.day3_weather_week;
		mFutureDay3.mWeekShadowId = R.id.day3_weather_week_shadow;

		mFutureDay4.mWeatherIconId = R.id.day4_weather_icon;
		mFutureDay4.mTempHLId = R.id.day4_weather_tempHL;
		mFutureDay4.mTempHLShadowId = R.id.day4_weather_tempHL_shadow;
		mFutureDay4.mWeekId = R.id.day4_weather_week;
		mFutureDay4.mWeekShadowId = R.id.day4_weather_week_shadow;
	}

	/**
	 * @return the mData
	 */
	public DaysWeather41 getmData() {
		return mData;
	}

	/**
	 * @param mData
	 *            the mData to set
	 */
	public void setmData(DaysWeather41 mData) {
		this.mData = mData;
	}

	/**
	 * Style 2 gets its own layout, which holds the extra fourth forecast row and the week views;
	 * any other style value falls back to the default layout.
	 */
	private RemoteViews getRemoteViews(int style) {
		RemoteViews views;
		if (style == 2) {
			views = new RemoteViews(mContext.getPackageName(),
					R.layout.appwidget_days_41_style2);
		} else {
			views = new RemoteViews(mContext.getPackageName(),
					R.layout.appwidget_days_41);
		}
		return views;
	}

	/**
	 * The restore, remake and unpaid views share one tip layout and differ only in the tip text
	 * and where a tap on the root view leads.
	 */
	private RemoteViews createRestoreViews() {
		RemoteViews views = new RemoteViews(mContext.getPackageName(),
				R.layout.appwidget_days_41_deleted);
		views.setTextViewText(R.id.tips, getString(R.string.restore_tip));
		views.setOnClickPendingIntent(R.id.root_view, getRestorePendingIntent());
		return views;
	}

	private RemoteViews createRemakeViews() {
		RemoteViews views = new RemoteViews(mContext.getPackageName(),
				R.layout.appwidget_days_41_deleted);
		views.setTextViewText(R.id.tips, getString(R.string.remake_tip));
		views.setOnClickPendingIntent(R.id.root_view, getRemakePendingIntent());
		return views;
	}

	private RemoteViews createUnpayViews() {
		RemoteViews views = new RemoteViews(mContext.getPackageName(),
				R.layout.appwidget_days_41_deleted);
		views.setTextViewText(R.id.tips, getString(R.string.unpay_tip));
		views.setOnClickPendingIntent(R.id.root_view, getUnpayPendingIntent());
		return views;
	}

	/**
	 * Exits without touching the widget when there is no data, loading is unfinished or the id is
	 * invalid, so whatever is on screen stays. The branch order matters: payment is checked first,
	 * and a null info bean is caught before ismIsDelete is called on it.
	 */
	public void updateAppWidgetView() {
		if (mData == null || !mData.isAllDataLoadDone()
				|| mData.getAppWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID) {
			return;
		}
		if (!mData.ismIsPay()) {
			RemoteViews views = createUnpayViews();
			AppWidgetManager.getInstance(mContext).updateAppWidget(
					mData.getAppWidgetId(), views);
			return;
		} else if (mData.getmWidgetInfoBean() == null
				|| mData.getThemeBean() == null) {
			RemoteViews views = createRemakeViews();
			AppWidgetManager.getInstance(mContext).updateAppWidget(
					mData.getAppWidgetId(), views);
			return;
		} else if (mData.getmWidgetInfoBean().ismIsDelete()) {
			RemoteViews views = createRestoreViews();
			AppWidgetManager.getInstance(mContext).updateAppWidget(
					mData.getAppWidgetId(), views);
		} else {
			// The layout must match the style, because updateOtherText and updateFutureWeather
			// address views that exist only in the style 2 layout.
			RemoteViews views = getRemoteViews(mData.getThemeBean().getmStyle());
			updateAll(views);
			AppWidgetManager.getInstance(mContext).updateAppWidget(
					mData.getAppWidgetId(), views);
		}

	}

	/**
	 * 更新所有控件
	 * 
	 * @param views
	 */
	private void updateAll(RemoteViews views) {
		// Must run first: the weather icon's day/night choice, the style 2 weekday and the
		// forecast start time all read mTimeManager.
		updateTimeManager();
		updateBg(views);
		mTempIds.update(views);
		updateWeatherIcon(views);
		updateOtherText(views);
		updateRefresh(views);
		updateFutureWeather(views);
	}

	/**
	 * Without a current observation the clock resets to local time. An offset of -10000 is
	 * skipped, so the manager keeps whatever offset it held from an earlier call. setToNow runs in
	 * every case, after the zone is chosen.
	 */
	private void updateTimeManager() {
		WeatherBean currentWeatherBean = mData.getCurrentWeatherBean();
		if (currentWeatherBean == null || currentWeatherBean.nowBean == null) {
			mTimeManager.resetToLocalTime();
		} else {
			int timezoneOffset = currentWeatherBean.nowBean.getTimezoneOffset();
			if (timezoneOffset != -10000) {
				mTimeManager.setTimezoneOffset(timezoneOffset);
			}
		}
		mTimeManager.setToNow();
	}

	/**
	 * Assumes the theme supplies a background atom; its alpha is converted by ThemeUtil.alphaToInt
	 * before being applied through setAlpha.
	 */
	private void updateBg(RemoteViews views) {
		Days41ThemeBean themeBean = mData.getThemeBean();
		ImageAtom bgAtom = themeBean.getmBackground();
		views.setImageViewUri(mBgId, bgAtom.getSrcPathUri());
		views.setInt(mBgId, "setAlpha", ThemeUtil.alphaToInt(bgAtom.getmAlpha()));
	}

	private void updateOtherText(RemoteViews views) {
		WeatherBean weatherBean = mData.getCurrentWeatherBean();
		Days41ThemeBean themeBean = mData.getThemeBean();
		SettingBean settingBean = mData.getSettingBean();
		TextAtom textAtom = themeBean.getmOtherText();
		// One colour with the theme's other-text alpha folded in is shared by the city name,
		// arrow, week or description, and the low/high text.
		int color = ThemeUtil.setColorAlpha(textAtom.getmColor(),
				textAtom.getmAlpha());

		// cityname
		String cityName = getString(R.string.unknown_city);
		// Falls back to the unknown-city string when there is no weather at all, or when the name
		// is empty or the placeholder "--".
		if (weatherBean != null) {
			cityName = weatherBean.getCityName();
			if (TextUtils.isEmpty(cityName) || "--".equals(cityName)) {
				cityName = getString(R.string.unknown_city);
			}
		}
		views.setInt(mCityNameId, "setTextColor", color);
		views.setTextViewText(mCityNameId, cityName);
		// The shadow text is always written, so only its visibility has to change when the theme
		// toggles shadows.
		views.setTextViewText(mCityNameShadowId, cityName);
		if (textAtom.ismIsShadow()) {
			// Made visible first, then setShadowView may hide it again; RemoteViews applies
			// actions in the order they were added, so the later call wins.
			views.setViewVisibility(mCityNameShadowId, View.VISIBLE);
			setShadowView(views, mCityNameShadowId, textAtom.getmAlpha());
		} else {
			views.setViewVisibility(mCityNameShadowId, View.INVISIBLE);
		}
		// With fewer than two cities the arrow is removed from the layout and tapping the name
		// opens city management. With two or more, the tap sends the next-city broadcast for this
		// widget.
		if (mData.getCityCount() < 2) {
			views.setViewVisibility(mNextCityArrow, View.GONE);
			views.setOnClickPendingIntent(mCityNameLayoutId,
					getToAddCityPendingIntent(mContext));
		} else {
			views.setInt(mNextCityArrow, "setTextColor", color);
			views.setViewVisibility(mNextCityArrow, View.VISIBLE);
			views.setOnClickPendingIntent(mCityNameLayoutId,
					getNextCityPendingIntent(mContext));
		}

		// week or weatherDescription
		if (themeBean.getmStyle() == 2) {
			String weekString = mTimeManager.getWeekString(mContext);
			views.setInt(mWeekId, "setTextColor", color);
			views.setTextViewText(mWeekId, weekString);
			if (textAtom.ismIsShadow()) {
				views.setViewVisibility(mWeekShadowId, View.VISIBLE);
				views.setTextViewText(mWeekShadowId, weekString);
				setShadowView(views, mWeekShadowId, textAtom.getmAlpha());
			} else {
				views.setViewVisibility(mWeekShadowId, View.INVISIBLE);
			}
		} else {
			String weatherDescription = getString(R.string.na);
			if (weatherBean != null && weatherBean.nowBean != null) {
				weatherDescription = weatherBean.nowBean.getNowDesp();
				if (TextUtils.isEmpty(weatherDescription)
						|| "--".equals(weatherDescription)) {
					weatherDescription = getString(R.string.na);
				}
			}
			views.setInt(mWeatherDescriptionId, "setTextColor", color);
			views.setTextViewText(mWeatherDescriptionId, weatherDescription);
			if (textAtom.ismIsShadow()) {
				views.setViewVisibility(mWeatherDescriptionShadowId,
						View.VISIBLE);
				views.setTextViewText(mWeatherDescriptionShadowId,
						weatherDescription);
				setShadowView(views, mWeatherDescriptionShadowId,
						textAtom.getmAlpha());
			} else {
				views.setViewVisibility(mWeatherDescriptionShadowId,
						View.INVISIBLE);
			}
		}

		// temp high/low
		String tempLow = getString(R.string.unknown_string);
		String tempHigh = getString(R.string.unknown_string);
		if (weatherBean != null && weatherBean.nowBean != null) {
			float temp = weatherBean.nowBean.getLowTemp(settingBean.mTempUnit,
					0);

			if (temp != -10000.0F) {
				tempLow = new StringBuilder().append((int) temp)
						.append(mContext.getString(R.string.temp_symbol))
						.toString();
			}

			temp = weatherBean.nowBean
					.getHighTemp(settingBean.mTempUnit, 0);
			if (temp != -10000.0F) {
				tempHigh = new StringBuilder().append((int) temp)
						.append(mContext.getString(R.string.temp_symbol))
						.toString();
			}
		}
		String tempHL = new StringBuilder().append(tempLow).append("/")
				.append(tempHigh).toString();
		views.setInt(mTempHLId, "setTextColor", color);
		views.setTextViewText(mTempHLId, tempHL);
		if (textAtom.ismIsShadow()) {
			views.setViewVisibility(mTempHLShadowId, View.VISIBLE);
			views.setTextViewText(mTempHLShadowId, tempHL);
			setShadowView(views, mTempHLShadowId, textAtom.getmAlpha());
		} else {
			views.setViewVisibility(mTempHLShadowId, View.INVISIBLE);
		}
	}

	/**
	 * Expects the theme's refresh set to contain refresh_normal.png. While mData.mIsRefreshing is
	 * set, the icon is hidden and the progress layout is shown, and otherwise the reverse;
	 * INVISIBLE keeps the slot's size.
	 */
	private void updateRefresh(RemoteViews views) {
		Days41ThemeBean themeBean = mData.getThemeBean();
		ImagesAtom refreshAtom = themeBean.getmRefresh();
		ImageAtom imageAtom = refreshAtom.getmImageAtoms().get(
				"refresh_normal.png");
		views.setImageViewUri(mRefreshId, imageAtom.getSrcPathUri());
		views.setInt(mRefreshId, "setAlpha",
				ThemeUtil.alphaToInt(imageAtom.getmAlpha()));
		views.setOnClickPendingIntent(mRefreshId,
				getRefreshWeatherPendingIntent(mContext));
		if (mData.mIsRefreshing) {
			views.setViewVisibility(mRefreshId, View.INVISIBLE);
			views.setViewVisibility(mRefreshProgressLayoutId, View.VISIBLE);
		} else {
			views.setViewVisibility(mRefreshId, View.VISIBLE);
			views.setViewVisibility(mRefreshProgressLayoutId, View.INVISIBLE);
		}
	}

	/**
	 * Without current data the type stays 1, which getWeatherIconBitmap maps to the unknown icon,
	 * and day/night comes from the clock alone. With data, the observation's sunrise and sunset
	 * decide it.
	 */
	private void updateWeatherIcon(RemoteViews views) {
		Days41ThemeBean themeBean = mData.getThemeBean();
		WeatherBean weatherBean = mData.getCurrentWeatherBean();
		ImagesAtom icons = themeBean.getmWeatherIcons();
		boolean isDay = mTimeManager.isDay();
		int weatherType = 1;
		if (weatherBean != null && weatherBean.nowBean != null) {
			weatherType = weatherBean.nowBean.getType();
			isDay = mTimeManager.isDay(
					weatherBean.nowBean.getSunrise(),
					weatherBean.nowBean.getSunset());
		}
		views.setImageViewUri(mWeatherIconId,
				getWeatherIconBitmap(weatherType, isDay, icons));
		views.setInt(mWeatherIconId, "setAlpha", ThemeUtil.alphaToInt(icons.getmAlpha()));
		views.setOnClickPendingIntent(mWeatherIconId,
				getToWeatherDetailPendingIntent(mContext));
	}

	private void updateFutureWeather(RemoteViews views) {
		Days41ThemeBean themeBean = mData.getThemeBean();
		WeatherBean weatherBean = mData.getCurrentWeatherBean();
		SettingBean settingBean = mData.getSettingBean();
		
		ForecastBean forecastBeanDay1 = null;
		ForecastBean forecastBeanDay2 = null;
		ForecastBean forecastBeanDay3 = null;
		ForecastBean forecastBeanDay4 = null;
		
		// Style 2 asks for five entries and shows four rows; other styles ask for four and show
		// three, because entry 0 is never drawn here.
		int days = 4;
		if(themeBean.getmStyle()==2){
			days = 5;
		}
		
		if (weatherBean != null) {
			ArrayList<ForecastBean> forecastBeans = weatherBean
					.getForecastBeans(mTimeManager.getTime(), days, false);
			if (forecastBeans != null) {
				int size = forecastBeans.size();
				// Index 0 is skipped, so entry i fills row i, and rows without a matching entry
				// stay null and render placeholders. For example, a list of size 3 fills rows 1
				// and 2 and leaves row 3 empty; entries past index 4 are ignored.
				for (int i = 1; i < size; i++) {
						switch (i) {
							case 1:
								forecastBeanDay1 = forecastBeans.get(i);
								break;
							case 2:
								forecastBeanDay2 = forecastBeans.get(i);
								break;
							case 3:
								forecastBeanDay3 = forecastBeans.get(i);
								break;
							case 4:
								forecastBeanDay4 = forecastBeans.get(i);
								break;
							default:
								break;
						}
				}
			}
		}
		ImagesAtom icons = themeBean.getmWeatherIcons();
		TextAtom textAtom = themeBean.getmOtherText();
			// The whole forecast area opens the same weather detail screen as the icon and the
			// temperature group.
			views.setOnClickPendingIntent(mDaysWeatherLayout,
					getToWeatherDetailPendingIntent(mContext));
			
			mFutureDay1.updateDayWeather(views,forecastBeanDay1, icons, textAtom, settingBean);
			mFutureDay2.updateDayWeather(views,forecastBeanDay2, icons, textAtom, settingBean);
			mFutureDay3.updateDayWeather(views,forecastBeanDay3, icons, textAtom, settingBean);
			// Row 4 exists only in the style 2 layout, so it is written only for that style.
			if(themeBean.getmStyle()==2){
				mFutureDay4.updateDayWeather(views,forecastBeanDay4, icons, textAtom, settingBean);
			}
	}

	/**
	 * Draws the current temperature as images: an optional minus, up to three digits and a unit
	 * image, each with the theme's temperature alpha.
	 */
	private class TempIds {
		int mTempLayoutId = R.id.now_temp;
		int mTempImgsId = R.id.now_temp_imgs;
		int mTemp3Id = R.id.now_temp_t3;
		int mTemp2Id = R.id.now_temp_t2;
		int mTemp1Id = R.id.now_temp_t1;
		int mMinusId = R.id.now_temp_minus;
		int mUnitId = R.id.now_temp_unit;

		void update(RemoteViews views) {
			Days41ThemeBean themeBean = mData.getThemeBean();
			WeatherBean weatherBean = mData.getCurrentWeatherBean();
			SettingBean settingBean = mData.getSettingBean();
			int unitType = settingBean.mTempUnit;
			int tempValue = -10000;
			if (weatherBean != null && weatherBean.nowBean != null) {
				// The int cast drops the fraction; -10000 remains the value that selects the
				// unavailable branch below.
				tempValue = (int) weatherBean.nowBean.getNowTemp(unitType, 0);
			}
			TypefaceAtom tempAtom = themeBean.getmTemp();
			int alpha = ThemeUtil.alphaToInt(tempAtom.getmAlpha());

			if (tempValue == -10000) {// 当前温度错误
				// With no temperature, an image theme shows the minus image in both of the two
				// lower digit slots, followed by the unit. A non-image theme hides the whole digit
				// group.
				if (tempAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					views.setViewVisibility(mTempImgsId, View.VISIBLE);
					views.setViewVisibility(mMinusId, View.GONE);
					views.setViewVisibility(mTemp3Id, View.GONE);

					ImageAtom imageAtom = tempAtom.getmImagesAtom()
							.getmImageAtoms().get("temp_minus.png");

					views.setInt(mTemp2Id, "setAlpha", alpha);
					views.setViewVisibility(mTemp2Id, View.VISIBLE);
					views.setImageViewUri(mTemp2Id, imageAtom.getSrcPathUri());

					views.setInt(mTemp1Id, "setAlpha", alpha);
					views.setViewVisibility(mTemp1Id, View.VISIBLE);
					views.setImageViewUri(mTemp1Id, imageAtom.getSrcPathUri());

					views.setInt(mUnitId, "setAlpha", alpha);
					views.setViewVisibility(mUnitId, View.VISIBLE);
					views.setImageViewUri(mUnitId,
							getTempUnitBitmap(unitType, tempAtom));
				} else {
					views.setViewVisibility(mTempImgsId, View.INVISIBLE);
				}
			} else {// 当前温度正确显示
				tempValue %= 1000;// 当前温度超过三位，取后三位
				if (tempAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					views.setViewVisibility(mTempImgsId, View.VISIBLE);

					if (tempValue >= 0) {
						views.setViewVisibility(mMinusId, View.GONE);
					} else {
						views.setViewVisibility(mMinusId, View.VISIBLE);
						views.setInt(mMinusId, "setAlpha", alpha);
						ImageAtom imageAtom = tempAtom.getmImagesAtom()
								.getmImageAtoms().get("temp_minus.png");
						views.setImageViewUri(mMinusId,
								imageAtom.getSrcPathUri());
					}

					// Worked example: -123 gives t3 = 1, t2 = |-23/10| = 2 and t1 = |-23%10| = 3,
					// with the minus shown; abs keeps every digit within 0–9 for mNumKeys. For
					// 105, t2 = 0 stays visible because t3 > 0, while 7 hides both t3 and t2.
					int t3 = Math.abs(tempValue / 100);
					int t2 = Math.abs(tempValue % 100 / 10);
					int t1 = Math.abs(tempValue % 100 % 10);

					if (t3 > 0) {
						views.setInt(mTemp3Id, "setAlpha", alpha);
						views.setViewVisibility(mTemp3Id, View.VISIBLE);
						views.setImageViewUri(mTemp3Id,
								getTempNumBitmap(t3, tempAtom));
					} else {
						views.setViewVisibility(mTemp3Id, View.GONE);
					}

					if (t2 > 0 || (t2 == 0 && t3 > 0)) {
						views.setInt(mTemp2Id, "setAlpha", alpha);
						views.setViewVisibility(mTemp2Id, View.VISIBLE);
						views.setImageViewUri(mTemp2Id,
								getTempNumBitmap(t2, tempAtom));
					} else {
						views.setViewVisibility(mTemp2Id, View.GONE);
					}

					views.setInt(mTemp1Id, "setAlpha", alpha);
					views.setViewVisibility(mTemp1Id, View.VISIBLE);
					views.setImageViewUri(mTemp1Id,
							getTempNumBitmap(t1, tempAtom));

					views.setInt(mUnitId, "setAlpha", alpha);
					views.setViewVisibility(mUnitId, View.VISIBLE);
					views.setImageViewUri(mUnitId,
							getTempUnitBitmap(unitType, tempAtom));
				} else {
					views.setViewVisibility(mTempImgsId, View.INVISIBLE);
				}
			}
			// Tapping the temperature group opens weather detail in both branches, including the
			// unavailable one.
			views.setOnClickPendingIntent(mTempLayoutId,
					getToWeatherDetailPendingIntent(mContext));
		}
	}

	/**
	 * Fills one forecast row (icon, weekday, low/high) from a ForecastBean that may be null.
	 */
	private class FutureDay {
		/**
		 * These defaults all point at the day1 views; the outer constructor replaces them for each
		 * row.
		 */
		private int mWeatherIconId = R.id.day1_weather_icon;
		private int mTempHLId = R.id.day1_weather_tempHL;
		private int mTempHLShadowId = R.id.day1_weather_tempHL_shadow;
		private int mWeekId = R.id.day1_weather_week;
		private int mWeekShadowId = R.id.day1_weather_week_shadow;

		private void updateDayWeather(RemoteViews views,
				ForecastBean forecastBean, ImagesAtom icons, TextAtom textAtom,
				SettingBean settingBean) {
			int color = ThemeUtil.setColorAlpha(textAtom.getmColor(),
					textAtom.getmAlpha());
			// A null forecast leaves type 1 (the unknown icon), an N/A weekday and unknown
			// temperatures, so every row is always fully written.
			int weatherType = 1;
			String weekString = getString(R.string.na);
			String tempLow = getString(R.string.unknown_string);
			String tempHigh = getString(R.string.unknown_string);

			if (forecastBean != null) {
				weatherType = forecastBean.getType();
				// The weekday comes from the forecast's own date, not from mTimeManager.
				weekString = CommonUtils.getWeekString(mContext, CommonUtils
						.getWeekDay(forecastBean.getYear(),
								forecastBean.getMonth(), forecastBean.getDay()));
				// temp
				float temp = forecastBean.getLowTemp(settingBean.mTempUnit, 0);
				if (temp != -10000.0F) {
					tempLow = new StringBuilder().append((int) temp)
							.append(mContext.getString(R.string.temp_symbol))
							.toString();
				}
				temp = forecastBean.getHighTemp(settingBean.mTempUnit, 0);
				if (temp != -10000.0F) {
					tempHigh = new StringBuilder().append((int) temp)
							.append(mContext.getString(R.string.temp_symbol))
							.toString();
				}
			}
			// weatherIcon
			views.setImageViewUri(mWeatherIconId,
					getWeatherIconBitmap(weatherType, true, icons));
			views.setInt(mWeatherIconId, "setAlpha",
					ThemeUtil.alphaToInt(icons.getmAlpha()));
			// weekday
			views.setInt(mWeekId, "setTextColor", color);
			views.setTextViewText(mWeekId, weekString);

			if (textAtom.ismIsShadow()) {
				views.setViewVisibility(mWeekShadowId, View.VISIBLE);
				views.setTextViewText(mWeekShadowId, weekString);
				setShadowView(views, mWeekShadowId, textAtom.getmAlpha());
			} else {
				views.setViewVisibility(mWeekShadowId, View.INVISIBLE);
			}
			// tempHL
			String tempHL = new StringBuilder().append(tempLow).append("/")
					.append(tempHigh).toString();
			views.setInt(mTempHLId, "setTextColor", color);
			views.setTextViewText(mTempHLId, tempHL);

			if (textAtom.ismIsShadow()) {
				views.setViewVisibility(mTempHLShadowId, View.VISIBLE);
				views.setTextViewText(mTempHLShadowId, tempHL);
				setShadowView(views, mTempHLShadowId, textAtom.getmAlpha());
			} else {
				views.setViewVisibility(mTempHLShadowId, View.INVISIBLE);
			}
		}
	}

	/**
	 * num must lie within 0–9 because it indexes mNumKeys; TempIds passes only absolute single
	 * digits.
	 */
	private Uri getTempNumBitmap(int num, TypefaceAtom tempAtom) {
		ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
		ImageAtom imageAtom = imagesAtom.getmImageAtoms().get(mNumKeys[num]);
		return imageAtom.getSrcPathUri();
	}

	/**
	 * Any unit value other than Fahrenheit, including unknown ones, uses the Celsius image.
	 */
	private Uri getTempUnitBitmap(int type, TypefaceAtom tempAtom) {
		ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
		ImageAtom imageAtom;
		if (type == SettingConstants.TEMPERATURE_UNIT_FAHRENHEIT) {
			imageAtom = imagesAtom.getmImageAtoms().get("temp_f.png");
		} else {
			imageAtom = imagesAtom.getmImageAtoms().get("temp_c.png");
		}
		return imageAtom.getSrcPathUri();
	}

	/**
	 * 通过天气类型和日夜得到天气图标位图
	 * 
	 * @param type
	 * @param isDay
	 * @return
	 */
	private Uri getWeatherIconBitmap(int type, boolean isDay,
			ImagesAtom weatherIcons) {
		String key;
		// Only clear and cloudy have separate day and night images. Types outside 2–8, including
		// the default 1 used when data is missing, map to weather_unknown.png.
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
		case 5:
			key = "weather_snow.png";
			break;
		case 6:
			key = "weather_fog.png";
			break;
		case 7:
			key = "weather_rain.png";
			break;
		case 8:
			key = "weather_thunderstorm.png";
			break;
		default:
			key = "weather_unknown.png";
			break;

		}
		ImageAtom imageAtom = weatherIcons.getmImageAtoms().get(key);
		return imageAtom.getSrcPathUri();
	}

	/**
	 * 获得手动刷新的PendingIntent
	 * 
	 * @param context
	 * @return
	 */
	private PendingIntent getRefreshWeatherPendingIntent(Context context) {
		int appWidgetId = mData.getAppWidgetId();
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(),
				AppWidgetService.class);
		intent.putExtra("appwidget_service_request_key_code", 4);
		// Each request code is a fixed base plus the widget id, which gives every widget and
		// action its own PendingIntent. FLAG_UPDATE_CURRENT then refreshes the extras of that one
		// entry only.
		int requestCode = 1048576
				+ appWidgetId;
		PendingIntent pi = PendingIntent.getService(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * 获得前往天气详情的PendingIntent
	 * 
	 * @param context
	 * @return
	 */
	private PendingIntent getToWeatherDetailPendingIntent(Context context) {
		int appWidgetId = mData.getAppWidgetId();
		WeatherBean bean = mData.getCurrentWeatherBean();
		// With no current weather an empty city id is passed, and the detail intent is still
		// built.
		String cityId = "";
		if (bean != null) {
			cityId = bean.getCityId();
		}
		Intent intent = HomeIntentUtils.toWeatherDetailIntent(mContext, cityId);
		int requestCode = 12288
				+ appWidgetId;
		PendingIntent pi = PendingIntent.getActivity(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * 获得前往下一个城市的PendingIntent
	 * 
	 * @param context
	 * @return
	 */
	private PendingIntent getNextCityPendingIntent(Context context) {
		int appWidgetId = mData.getAppWidgetId();
		// Unlike the other taps, this is a broadcast, and it names the widget through
		// EXTRA_APPWIDGET_ID because the action string is shared by every widget.
		Intent intent = new Intent(
				"com.elrilia.magicwidget.action.ACTION_DAYS_WEATHER_41_NEXT_CITY");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		int requestCode = 768
				+ appWidgetId;
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * 获得前往添加城市的PendingIntent
	 * 
	 * @param context
	 * @return
	 */
	private PendingIntent getToAddCityPendingIntent(Context context) {
		int appWidgetId = mData.getAppWidgetId();
		Intent intent = HomeIntentUtils.toCityManagementIntent(context);
		int requestCode = 208896
				+ appWidgetId;
		PendingIntent pi = PendingIntent.getActivity(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * 获得未付费时打开应用的PendingIntent
	 * 
	 * @return
	 */
	private PendingIntent getUnpayPendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		int requestCode = 90112
				+ appWidgetId;
		Intent intent = HomeIntentUtils.toHomeIntent(mContext);
		PendingIntent pi = PendingIntent.getActivity(mContext, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * 获得重建按钮的PendingIntent
	 * 
	 * @return
	 */
	private PendingIntent getRemakePendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		int requestCode = 143360
				+ appWidgetId;
		// A fresh info bean holds only the widget id and type 3, because on the remake path
		// mData's own info bean may be null.
		WidgetInfoBean infoBean = new WidgetInfoBean();
		infoBean.setmWidgetId(appWidgetId);
		infoBean.setmWidgetType(3);
		Intent intent = WidgetRemakeActivity.createToIntent(mContext,
				infoBean);
		PendingIntent pi = PendingIntent.getActivity(mContext, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * 获得打开还原Activity的PendingIntent
	 * 
	 * @return
	 */
	private PendingIntent getRestorePendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		int requestCode = 77824
				+ appWidgetId;
		// Passes mData's info bean, which the restore branch of updateAppWidgetView has already
		// found to be non-null.
		Intent intent = WidgetRestoreActivity.createToIntent(mContext,
				mData.getmWidgetInfoBean());
		PendingIntent pi = PendingIntent.getActivity(mContext, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	private String getString(int resId) {
		return mContext.getString(resId);
	}

	/**
	 * 若阴影透明度<0.3，则将阴影设置为不可见
	 * 
	 * @param views
	 * @param id
	 * @param alpha
	 */
	private void setShadowView(RemoteViews views, int id, float alpha) {
		// Compares the text alpha passed by the caller. Below 0.3 the shadow view is hidden;
		// otherwise its visibility stays as the caller set it.
		if (alpha < 0.3) {
			views.setViewVisibility(id, View.INVISIBLE);
		}
	}

}
