/*
 * Builds the home-screen widget's RemoteViews from the CurrentWeather41 object given through
 * setmData, and pushes them to AppWidgetManager in updateAppWidgetView. Depending on payment,
 * missing theme data or a deleted flag, it shows a tip layout with one tap target; otherwise it
 * inflates the themed layout and updateAll fills the background, time digits, temperature digits,
 * weather icon, texts and refresh button. The mData and mTimeManager fields are shared by every
 * step: updateTimeManager must run first, because the time digits, the day/night icon choice, the
 * date and the week all read the clock it sets. Each tap target is a PendingIntent, and most
 * request codes add the widget id to a fixed base so that each widget keeps its own intent.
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
import com.elrilia.magicwidget.appwidget.data.CurrentWeather41;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.diy.theme.ThemeUtil;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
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

import java.util.HashMap;

public class CurrentWeather41View {

	private Context mContext;

	/**
	 * Null until setmData is called; updateAppWidgetView does nothing while it is null.
	 */
	private CurrentWeather41 mData;

	/**
	 * Ids of views in the themed layouts; each *Shadow id is a second copy of a text view, shown
	 * only when the theme's text atom asks for a shadow.
	 */
	private int mBgId = R.id.widget_bg;
	private TimeIds mTimeIds = new TimeIds();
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
	private int mTempHLId = R.id.tempHL;
	private int mTempHLShadowId = R.id.tempHL_shadow;
	private int mDateId = R.id.date;
	private int mDateShadowId = R.id.date_shadow;
	private int mWeekId = R.id.week;
	private int mWeekShadowId = R.id.week_shadow;
	private int mDateWeekId = R.id.date_week;

	/**
	 * Indexed by a single digit 0–9 to get the key of that digit's image in a theme image map; any
	 * other index throws ArrayIndexOutOfBoundsException.
	 */
	private final String[] mNumKeys = new String[] { "number_0.png",
			"number_1.png", "number_2.png", "number_3.png", "number_4.png",
			"number_5.png", "number_6.png", "number_7.png", "number_8.png",
			"number_9.png", };

	/**
	 * One instance is reused across updates; updateTimeManager resets its zone and time before
	 * each themed render.
	 */
	private TimeManager mTimeManager;

	public CurrentWeather41View(Context context) {
		mContext = context;
		mTimeManager = new TimeManager();
	}

	public CurrentWeather41 getmData() {
		return mData;
	}

	public void setmData(CurrentWeather41 data) {
		mData = data;
	}

	/**
	 * Style 1 selects the style1 layout; any other value, including 0, falls to style2.
	 */
	private RemoteViews getRemoteViews(int style) {
		RemoteViews rv = null;
		if (style == 1) {
			rv = new RemoteViews(mContext.getPackageName(),
					R.layout.appwidget_current_41_style1);
		} else {
			rv = new RemoteViews(mContext.getPackageName(),
					R.layout.appwidget_current_41_style2);
		}
		return rv;
	}

	/**
	 * Tip layout for a widget whose info is flagged deleted; a tap anywhere on the root opens the
	 * restore screen.
	 */
	private RemoteViews createRestoreViews() {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.appwidget_current_41_deleted);
		rv.setTextViewText(R.id.tips, getString(R.string.restore_tip));
		rv.setOnClickPendingIntent(R.id.root_view, getRestorePendingIntent());
		return rv;
	}

	/**
	 * Same tip layout, shown when widget info or theme is missing; a tap opens the remake screen.
	 */
	private RemoteViews createRemakeViews() {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.appwidget_current_41_deleted);
		rv.setTextViewText(R.id.tips, getString(R.string.remake_tip));
		rv.setOnClickPendingIntent(R.id.root_view, getRemakePendingIntent());
		return rv;
	}

	/**
	 * Same tip layout, shown when the widget is not paid for; a tap opens the home screen.
	 */
	private RemoteViews createUnpayViews() {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.appwidget_current_41_deleted);
		rv.setTextViewText(R.id.tips, getString(R.string.unpay_tip));
		rv.setOnClickPendingIntent(R.id.root_view, getUnpayPendingIntent());
		return rv;
	}

	/**
	 * Returns without touching the widget until data is set, fully loaded and bound to a non-zero
	 * widget id. The checks are ordered: payment first, then missing info or theme, then the
	 * deleted flag. So an unpaid widget that is also deleted shows the unpay tip, and only a paid
	 * widget with info, theme and no deleted flag gets the themed layout.
	 */
	public void updateAppWidgetView() {
		if (mData == null || !mData.isAllDataLoadDone()
				|| mData.getAppWidgetId() == 0) {
			return;
		}
		if (!mData.ismIsPay()) {
			RemoteViews views = createUnpayViews();
			AppWidgetManager.getInstance(mContext).updateAppWidget(
					mData.getAppWidgetId(), views);
		} else if (mData.getmWidgetInfoBean() == null
				|| mData.getThemeBean() == null) {
			RemoteViews views = createRemakeViews();
			AppWidgetManager.getInstance(mContext).updateAppWidget(
					mData.getAppWidgetId(), views);
		} else if (mData.getmWidgetInfoBean().ismIsDelete()) {
			RemoteViews views = createRestoreViews();
			AppWidgetManager.getInstance(mContext).updateAppWidget(
					mData.getAppWidgetId(), views);
		} else {
			RemoteViews views = getRemoteViews(mData.getThemeBean().getmStyle());
			updateAll(views);
			AppWidgetManager.getInstance(mContext).updateAppWidget(
					mData.getAppWidgetId(), views);
		}
	}

	/**
	 * The clock is set first because later steps read it. Time digits are filled only for style 1;
	 * the other style leaves those views as the layout defines them.
	 */
	private void updateAll(RemoteViews rv) {
		updateTimeManager();
		updateBg(rv);
		if (mData.getThemeBean().getmStyle() == 1) {
			mTimeIds.update(rv);
		}
		mTempIds.update(rv);
		updateWeatherIcon(rv);
		updateOtherText(rv);
		updateRefresh(rv);
	}

	/**
	 * Falls back to device time when the theme's local-time setting is off or there is no
	 * current-weather data. Otherwise it applies the city's offset, but an offset of -10000 skips
	 * that call, so the offset set last time stays in effect. setToNow runs last so the time is
	 * read in the chosen zone.
	 */
	private void updateTimeManager() {
		WeatherBean wb = mData.getCurrentWeatherBean();
		boolean localTime = mData.getThemeBean().getmSetting()
				.ismIsLocalTime();
		if (!localTime || wb == null || wb.nowBean == null) {
			mTimeManager.resetToLocalTime();
		} else {
			int offset = wb.nowBean.getTimezoneOffset();
			// -10000 marks an unknown timezone offset
			if (offset != -10000) {
				mTimeManager.setTimezoneOffset(offset);
			}
		}
		mTimeManager.setToNow();
	}

	private class TimeIds {
		int mTimeImgsId = R.id.time_imgs;
		int mHour1Id = R.id.time_h1;
		int mHour2Id = R.id.time_h2;
		int mMinute1Id = R.id.time_m1;
		int mMinute2Id = R.id.time_m2;
		int mDividerId = R.id.time_separator;
		int mAmPmId = R.id.time_am_pm;

		/**
		 * In 12-hour mode the hour becomes 1–12: 0 gives 12, 13 gives 1, 12 stays 12. It is then
		 * split into four digits, so 9:05 gives 0, 9, 0, 5, and the leading zero is drawn as the
		 * number_0 image. The AM/PM image is chosen from the unconverted 24-hour value.
		 */
		void update(RemoteViews rv) {
			Current41ThemeBean tb = mData.getThemeBean();
			Time time = mTimeManager.getTime();
			com.elrilia.magicwidget.diy.theme.model.SettingBean sb = tb.getmSetting();
			int hour = time.hour;
			if (!sb.ismIs24Hour()) {
				hour = hour % 12;
				if (hour == 0) {
					hour = 12;
				}
			}
			int hour1 = hour / 10;
			int hour2 = hour % 10;
			int minute1 = time.minute / 10;
			int minute2 = time.minute % 10;
			TypefaceAtom timeAtom = tb.getmTime();
			int alpha = ThemeUtil.alphaToInt(timeAtom.getmAlpha());
			if (sb.ismIs24Hour()) {
				rv.setViewVisibility(mAmPmId, View.INVISIBLE);
			} else {
				rv.setViewVisibility(mAmPmId, View.VISIBLE);
				rv.setInt(mAmPmId, "setAlpha", alpha);
				rv.setImageViewUri(mAmPmId, getAmPmBitmap(time, timeAtom));
			}

			// Only image-type time themes are drawn; for any other type the whole digit group is
			// hidden. Each digit key and time_divider.png must exist in the theme's image map,
			// since their lookups are dereferenced directly.
			if (timeAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
				rv.setViewVisibility(mTimeImgsId, View.VISIBLE);
				rv.setInt(mHour1Id, "setAlpha", alpha);
				rv.setInt(mHour2Id, "setAlpha", alpha);
				rv.setInt(mMinute1Id, "setAlpha", alpha);
				rv.setInt(mMinute2Id, "setAlpha", alpha);
				rv.setInt(mDividerId, "setAlpha", alpha);
				rv.setImageViewUri(mHour1Id, getTimeNumBitmap(hour1, timeAtom));
				rv.setImageViewUri(mHour2Id, getTimeNumBitmap(hour2, timeAtom));
				rv.setImageViewUri(mMinute1Id,
						getTimeNumBitmap(minute1, timeAtom));
				rv.setImageViewUri(mMinute2Id,
						getTimeNumBitmap(minute2, timeAtom));
				ImagesAtom imgAtoms = timeAtom.getmImagesAtom();
				HashMap<String, ImageAtom> imageAtoms = imgAtoms
						.getmImageAtoms();
				ImageAtom dividerAtom = imageAtoms.get("time_divider.png");
				rv.setImageViewUri(mDividerId, dividerAtom.getSrcPathUri());
				// A tap on the time sends request code 5 to AppWidgetService.
				rv.setOnClickPendingIntent(mTimeImgsId,
						getOpenClockAppPendingIntent(mContext));
			} else {
				rv.setViewVisibility(mTimeImgsId, View.INVISIBLE);
			}
		}
	}

	private class TempIds {
		int mTempLayoutId = R.id.now_temp;
		int mTempImgsId = R.id.now_temp_imgs;
		int mTemp3Id = R.id.now_temp_t3;
		int mTemp2Id = R.id.now_temp_t2;
		int mTemp1Id = R.id.now_temp_t1;
		int mMinusId = R.id.now_temp_minus;
		int mUnitId = R.id.now_temp_unit;

		/**
		 * nowTemp starts at the -10000 marker and keeps it when there is no current-weather data.
		 */
		void update(RemoteViews rv) {
			Current41ThemeBean tb = mData.getThemeBean();
			WeatherBean wb = mData.getCurrentWeatherBean();
			SettingBean sb = mData.getSettingBean();
			int tempUnit = sb.mTempUnit;
			int nowTemp = -10000;
			if (wb != null && wb.nowBean != null) {
				nowTemp = (int) wb.nowBean.getNowTemp(tempUnit, 0);
			}
			TypefaceAtom tempAtom = tb.getmTemp();
			int alpha = ThemeUtil.alphaToInt(tempAtom.getmAlpha());
			// -10000 marks an unknown temperature
			final int UNKNOWN_TEMP = -10000;
			// With no temperature, the hundreds digit and the minus slot are hidden and the two
			// remaining digit slots both show the minus image, giving a two-dash placeholder
			// followed by the unit image.
			if (nowTemp == UNKNOWN_TEMP) {
				if (tempAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					rv.setViewVisibility(mTempImgsId, View.VISIBLE);
					rv.setViewVisibility(mMinusId, View.GONE);
					rv.setViewVisibility(mTemp3Id, View.GONE);

					ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
					HashMap<String, ImageAtom> imageAtoms = imagesAtom
							.getmImageAtoms();
					ImageAtom minusAtom = imageAtoms.get("temp_minus.png");
					rv.setInt(mTemp2Id, "setAlpha", alpha);
					rv.setViewVisibility(mTemp2Id, View.VISIBLE);
					rv.setImageViewUri(mTemp2Id, minusAtom.getSrcPathUri());

					rv.setInt(mTemp1Id, "setAlpha", alpha);
					rv.setViewVisibility(mTemp1Id, View.VISIBLE);
					rv.setImageViewUri(mTemp1Id, minusAtom.getSrcPathUri());

					rv.setInt(mUnitId, "setAlpha", alpha);
					rv.setViewVisibility(mUnitId, View.VISIBLE);
					rv.setImageViewUri(mUnitId,
							getTempUnitBitmap(tempUnit, tempAtom));
				} else {
					rv.setViewVisibility(mTempImgsId, View.INVISIBLE);
				}
			} else {
				// The remainder keeps at most three digits and keeps the sign. Math.abs is needed
				// because Java's remainder follows the dividend's sign, so -23 gives t2 = -2
				// before abs. Traces: -7 shows minus and 7; 105 shows 1, 0, 5, where the zero tens
				// digit is kept because t3 > 0; 23 shows 2, 3; 0 shows only the ones digit.
				nowTemp = nowTemp % 1000;
				if (tempAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
					rv.setViewVisibility(mTempImgsId, View.VISIBLE);
					if (nowTemp >= 0) {
						rv.setViewVisibility(mMinusId, View.GONE);
					} else {
						rv.setViewVisibility(mMinusId, View.VISIBLE);
						rv.setInt(mMinusId, "setAlpha", alpha);
						ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
						HashMap<String, ImageAtom> imageAtoms = imagesAtom
								.getmImageAtoms();
						ImageAtom minusAtom = imageAtoms.get("temp_minus.png");
						rv.setImageViewUri(mMinusId,
								minusAtom.getSrcPathUri());
					}

					int t3 = Math.abs(nowTemp / 100);
					int t2 = Math.abs((nowTemp % 100) / 10);
					int t1 = Math.abs((nowTemp % 100) % 10);

					if (t3 > 0) {
						rv.setInt(mTemp3Id, "setAlpha", alpha);
						rv.setViewVisibility(mTemp3Id, View.VISIBLE);
						rv.setImageViewUri(mTemp3Id,
								getTempNumBitmap(t3, tempAtom));
					} else {
						rv.setViewVisibility(mTemp3Id, View.GONE);
					}

					if (t2 > 0 || (t2 == 0 && t3 > 0)) {
						rv.setInt(mTemp2Id, "setAlpha", alpha);
						rv.setViewVisibility(mTemp2Id, View.VISIBLE);
						rv.setImageViewUri(mTemp2Id,
								getTempNumBitmap(t2, tempAtom));
					} else {
						rv.setViewVisibility(mTemp2Id, View.GONE);
					}

					rv.setInt(mTemp1Id, "setAlpha", alpha);
					rv.setViewVisibility(mTemp1Id, View.VISIBLE);
					rv.setImageViewUri(mTemp1Id,
							getTempNumBitmap(t1, tempAtom));

					rv.setInt(mUnitId, "setAlpha", alpha);
					rv.setViewVisibility(mUnitId, View.VISIBLE);
					rv.setImageViewUri(mUnitId,
							getTempUnitBitmap(tempUnit, tempAtom));
				} else {
					rv.setViewVisibility(mTempImgsId, View.INVISIBLE);
				}
			}
			// Set in every branch, so a tap on the temperature area opens weather detail even when
			// the digits are hidden.
			rv.setOnClickPendingIntent(mTempLayoutId,
					getToWeatherDetailPendingIntent(mContext));
		}
	}

	/**
	 * Only ever hides a view; callers make the shadow visible first, so a faint text (alpha 0.2)
	 * loses its shadow while alpha 0.5 keeps it.
	 */
	private void setShadowView(RemoteViews rv, int viewId, float alpha) {
		if (alpha < 0.3) {
			rv.setViewVisibility(viewId, View.INVISIBLE);
		}
	}

	/**
	 * Every text here uses one colour, built from the other-text atom's colour and alpha. Empty or
	 * "--" values from the weather data are replaced by localized fallback strings.
	 */
	private void updateOtherText(RemoteViews rv) {
		WeatherBean wb = mData.getCurrentWeatherBean();
		Current41ThemeBean tb = mData.getThemeBean();
		SettingBean sb = mData.getSettingBean();
		TextAtom otherTextAtom = tb.getmOtherText();
		com.elrilia.magicwidget.diy.theme.model.SettingBean themeSb = tb.getmSetting();
		int textColor = ThemeUtil.setColorAlpha(otherTextAtom.getmColor(),
				otherTextAtom.getmAlpha());
		String cityName = getString(R.string.unknown_city);
		if (wb != null) {
			cityName = wb.getCityName();
			if (TextUtils.isEmpty(cityName) || "--".equals(cityName)) {
				cityName = getString(R.string.unknown_city);
			}
		}
		rv.setInt(mCityNameId, "setTextColor", textColor);
		rv.setTextViewText(mCityNameId, cityName);
		// The shadow text is set even when the shadow is then hidden.
		rv.setTextViewText(mCityNameShadowId, cityName);
		if (otherTextAtom.ismIsShadow()) {
			rv.setViewVisibility(mCityNameShadowId, View.VISIBLE);
			setShadowView(rv, mCityNameShadowId, otherTextAtom.getmAlpha());
		} else {
			rv.setViewVisibility(mCityNameShadowId, View.INVISIBLE);
		}

		// With fewer than two cities the arrow is removed and a tap opens city management;
		// otherwise a tap broadcasts a next-city action. Both use request code 204800 + id, but
		// one is an activity and the other a broadcast PendingIntent, so they are kept apart.
		if (mData.getCityCount() < 2) {
			rv.setViewVisibility(mNextCityArrow, View.GONE);
			rv.setOnClickPendingIntent(mCityNameLayoutId,
					getToAddCityPendingIntent(mContext));
		} else {
			rv.setInt(mNextCityArrow, "setTextColor", textColor);
			rv.setViewVisibility(mNextCityArrow, View.VISIBLE);
			rv.setOnClickPendingIntent(mCityNameLayoutId,
					getNextCityPendingIntent(mContext));
		}

		String weatherDescription = getString(R.string.na);
		if (wb != null && wb.nowBean != null) {
			weatherDescription = wb.nowBean.getNowDesp();
			if (TextUtils.isEmpty(weatherDescription)
					|| "--".equals(weatherDescription)) {
				weatherDescription = getString(R.string.na);
			}
		}
		rv.setInt(mWeatherDescriptionId, "setTextColor", textColor);
		rv.setTextViewText(mWeatherDescriptionId, weatherDescription);
		if (otherTextAtom.ismIsShadow()) {
			rv.setViewVisibility(mWeatherDescriptionShadowId, View.VISIBLE);
			rv.setTextViewText(mWeatherDescriptionShadowId, weatherDescription);
			setShadowView(rv, mWeatherDescriptionShadowId, otherTextAtom.getmAlpha());
		} else {
			rv.setViewVisibility(mWeatherDescriptionShadowId, View.INVISIBLE);
		}

		// Low and high fall back to the unknown string independently, so one side can be known
		// while the other is not. The int cast truncates toward zero: 12.7 shows as 12 followed by
		// the temp_symbol string.
		String low = getString(R.string.unknown_string);
		String high = getString(R.string.unknown_string);
		if (wb != null && wb.nowBean != null) {
			float nowLow = wb.nowBean.getLowTemp(sb.mTempUnit, 0);
			if (nowLow != -10000.0F) {
				low = "" + ((int) nowLow)
						+ mContext.getString(R.string.temp_symbol);
			}
			float nowHigh = wb.nowBean.getHighTemp(sb.mTempUnit, 0);
			if (nowHigh != -10000.0F) {
				high = "" + ((int) nowHigh)
						+ mContext.getString(R.string.temp_symbol);
			}
		}
		String tempHL = low + "/" + high;
		rv.setInt(mTempHLId, "setTextColor", textColor);
		rv.setTextViewText(mTempHLId, tempHL);
		if (otherTextAtom.ismIsShadow()) {
			rv.setViewVisibility(mTempHLShadowId, View.VISIBLE);
			rv.setTextViewText(mTempHLShadowId, tempHL);
			setShadowView(rv, mTempHLShadowId, otherTextAtom.getmAlpha());
		} else {
			rv.setViewVisibility(mTempHLShadowId, View.INVISIBLE);
		}

		// Both the date and the week come from the clock set in updateTimeManager, with the date
		// formatted by the theme's date format.
		String dateStr = mTimeManager.formatDate(themeSb
				.getmDateFormat());
		rv.setInt(mDateId, "setTextColor", textColor);
		rv.setTextViewText(mDateId, dateStr);
		if (otherTextAtom.ismIsShadow()) {
			rv.setViewVisibility(mDateShadowId, View.VISIBLE);
			rv.setTextViewText(mDateShadowId, dateStr);
			setShadowView(rv, mDateShadowId, otherTextAtom.getmAlpha());
		} else {
			rv.setViewVisibility(mDateShadowId, View.INVISIBLE);
		}

		String weekStr = mTimeManager.getWeekString(mContext);
		rv.setInt(mWeekId, "setTextColor", textColor);
		rv.setTextViewText(mWeekId, weekStr);
		if (otherTextAtom.ismIsShadow()) {
			rv.setViewVisibility(mWeekShadowId, View.VISIBLE);
			rv.setTextViewText(mWeekShadowId, weekStr);
			setShadowView(rv, mWeekShadowId, otherTextAtom.getmAlpha());
		} else {
			rv.setViewVisibility(mWeekShadowId, View.INVISIBLE);
		}

		// A tap on the date or week sends request code 6 to AppWidgetService.
		rv.setOnClickPendingIntent(mDateWeekId,
				getOpenCalendarAppPendingIntent(mContext));
	}

	/**
	 * The background image and its alpha come straight from the theme.
	 */
	private void updateBg(RemoteViews rv) {
		Current41ThemeBean tb = mData.getThemeBean();
		ImageAtom bgImgAtom = tb.getmBackground();
		rv.setImageViewUri(mBgId, bgImgAtom.getSrcPathUri());
		rv.setInt(mBgId, "setAlpha",
				ThemeUtil.alphaToInt(bgImgAtom.getmAlpha()));
	}

	/**
	 * The tap intent is set in both states. While mIsRefreshing is true the icon is hidden and the
	 * progress layout shown; otherwise it is the reverse, so each render restores the matching
	 * pair.
	 */
	private void updateRefresh(RemoteViews rv) {
		Current41ThemeBean tb = mData.getThemeBean();
		ImagesAtom refresh = tb.getmRefresh();
		ImageAtom refreshAtom = refresh.getmImageAtoms().get(
				"refresh_normal.png");
		rv.setImageViewUri(mRefreshId, refreshAtom.getSrcPathUri());
		rv.setInt(mRefreshId, "setAlpha",
				ThemeUtil.alphaToInt(refreshAtom.getmAlpha()));
		rv.setOnClickPendingIntent(mRefreshId,
				getRefreshWeatherPendingIntent(mContext));
		if (mData.mIsRefreshing) {
			rv.setViewVisibility(mRefreshId, View.INVISIBLE);
			rv.setViewVisibility(mRefreshProgressLayoutId, View.VISIBLE);
		} else {
			rv.setViewVisibility(mRefreshId, View.VISIBLE);
			rv.setViewVisibility(mRefreshProgressLayoutId, View.INVISIBLE);
		}
	}

	/**
	 * Type 1, the default without data, maps to the unknown icon. isDay starts from the clock
	 * alone and is replaced by the sunrise/sunset check when current data exists.
	 */
	private void updateWeatherIcon(RemoteViews rv) {
		Current41ThemeBean tb = mData.getThemeBean();
		WeatherBean wb = mData.getCurrentWeatherBean();
		ImagesAtom weatherIcons = tb.getmWeatherIcons();
		boolean isDay = mTimeManager.isDay();
		int type = 1;
		if (wb != null && wb.nowBean != null) {
			type = wb.nowBean.getType();
			isDay = mTimeManager.isDay(wb.nowBean.getSunrise(),
					wb.nowBean.getSunset());
		}
		rv.setImageViewUri(mWeatherIconId,
				getWeatherIconBitmap(type, isDay, weatherIcons));
		rv.setInt(mWeatherIconId, "setAlpha",
				ThemeUtil.alphaToInt(weatherIcons.getmAlpha()));
		rv.setOnClickPendingIntent(mWeatherIconId,
				getToWeatherDetailPendingIntent(mContext));
	}

	/**
	 * num must be 0–9, as guaranteed by the digit split in TimeIds.update.
	 */
	private Uri getTimeNumBitmap(int num, TypefaceAtom timeAtom) {
		ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
		HashMap<String, ImageAtom> imageAtoms = imagesAtom.getmImageAtoms();
		ImageAtom bmpHolder = imageAtoms.get(mNumKeys[num]);
		return bmpHolder.getSrcPathUri();
	}

	/**
	 * Uses the 24-hour field, so hours 0–11 give AM and 12–23 give PM; noon shows PM.
	 */
	private Uri getAmPmBitmap(Time time, TypefaceAtom timeAtom) {
		boolean isAm = time.hour < 12;
		ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
		HashMap<String, ImageAtom> imageAtoms = imagesAtom.getmImageAtoms();
		ImageAtom bmpHolder;
		if (isAm) {
			bmpHolder = imageAtoms.get("time_am.png");
		} else {
			bmpHolder = imageAtoms.get("time_pm.png");
		}
		return bmpHolder.getSrcPathUri();
	}

	private Uri getTempNumBitmap(int num, TypefaceAtom tempAtom) {
		ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
		HashMap<String, ImageAtom> imageAtoms = imagesAtom.getmImageAtoms();
		ImageAtom bmpHolder = imageAtoms.get(mNumKeys[num]);
		return bmpHolder.getSrcPathUri();
	}

	/**
	 * Every unit other than Fahrenheit, including unexpected values, gets the Celsius image.
	 */
	private Uri getTempUnitBitmap(int type, TypefaceAtom tempAtom) {
		ImagesAtom imagesAtom = tempAtom.getmImagesAtom();
		HashMap<String, ImageAtom> imageAtoms = imagesAtom.getmImageAtoms();
		ImageAtom bmpHolder;
		if (type == SettingConstants.TEMPERATURE_UNIT_FAHRENHEIT) {
			bmpHolder = imageAtoms.get("temp_f.png");
		} else {
			bmpHolder = imageAtoms.get("temp_c.png");
		}
		return bmpHolder.getSrcPathUri();
	}

	/**
	 * Maps weather type codes 2–8 to icon keys; only clear and cloudy have day and night variants.
	 * Any other code, including 1, gets the unknown icon. The chosen key must exist in the theme's
	 * icon map.
	 */
	private Uri getWeatherIconBitmap(int type, boolean isDay,
			ImagesAtom weatherIcons) {
		String key;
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
		case 5:
			key = "weather_snow.png";
			break;
		case 8:
			key = "weather_thunderstorm.png";
			break;
		case 6:
			key = "weather_fog.png";
			break;
		default:
			key = "weather_unknown.png";
			break;
		}
		ImageAtom bmpHolder = weatherIcons.getmImageAtoms().get(key);
		return bmpHolder.getSrcPathUri();
	}

	/**
	 * Request code 1 << 21 = 2097152 does not include the widget id, so all widgets share this one
	 * intent, and FLAG_UPDATE_CURRENT refreshes its extras.
	 */
	private PendingIntent getOpenClockAppPendingIntent(Context context) {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), AppWidgetService.class);
		intent.putExtra("appwidget_service_request_key_code", 5);
		int requestCode = 1 << 21;
		PendingIntent pi = PendingIntent.getService(context, requestCode,
				intent, flags);
		return pi;
	}

	/**
	 * Fixed request code 3 << 20 = 3145728, shared by all widgets like the clock intent.
	 */
	private PendingIntent getOpenCalendarAppPendingIntent(Context context) {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), AppWidgetService.class);
		intent.putExtra("appwidget_service_request_key_code", 6);
		int requestCode = 3 << 20;
		PendingIntent pi = PendingIntent.getService(context, requestCode,
				intent, flags);
		return pi;
	}

	/**
	 * Request code (1 << 20) + id, e.g. 1048576 + 42 for widget 42, so each widget refreshes
	 * through its own intent with code 4.
	 */
	private PendingIntent getRefreshWeatherPendingIntent(Context context) {
		int id = mData.getAppWidgetId();
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), AppWidgetService.class);
		intent.putExtra("appwidget_service_request_key_code", 4);
		int requestCode = (1 << 20) + id;
		PendingIntent pi = PendingIntent.getService(context, requestCode,
				intent, flags);
		return pi;
	}

	/**
	 * Request code 8192 + id. The city id stays empty when there is no weather bean, and the
	 * detail intent is built with that empty id.
	 */
	private PendingIntent getToWeatherDetailPendingIntent(Context context) {
		int id = mData.getAppWidgetId();
		WeatherBean wb = mData.getCurrentWeatherBean();
		String cityId = "";
		if (wb != null) {
			cityId = wb.getCityId();
		}
		Intent intent = HomeIntentUtils.toWeatherDetailIntent(mContext, cityId);
		int requestCode = (1 << 13) + id;
		PendingIntent pi = PendingIntent.getActivity(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * Request code 204800 + id opens city management; getNextCityPendingIntent uses the same
	 * number for its broadcast.
	 */
	private PendingIntent getToAddCityPendingIntent(Context context) {
		int id = mData.getAppWidgetId();
		Intent intent = HomeIntentUtils.toCityManagementIntent(context);
		int requestCode = 204800 + id;
		PendingIntent pi = PendingIntent.getActivity(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * The widget id goes in the "appWidgetId" extra so the receiver knows which widget should
	 * switch city.
	 */
	private PendingIntent getNextCityPendingIntent(Context context) {
		int id = mData.getAppWidgetId();
		Intent intent = new Intent(
				"com.elrilia.magicwidget.action.ACTION_CURRENT_WEATHER_41_NEXT_CITY");
		intent.putExtra("appWidgetId", id);
		int requestCode = 204800 + id;
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * Request code 73728 + id; the stored widget info is passed to the restore screen.
	 */
	private PendingIntent getRestorePendingIntent() {
		int id = mData.getAppWidgetId();
		Intent intent = WidgetRestoreActivity.createToIntent(mContext,
				mData.getmWidgetInfoBean());
		int requestCode = 73728 + id;
		PendingIntent pi = PendingIntent.getActivity(mContext, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * A fresh bean with only the id and type 2 is built because this path is reached when the
	 * stored widget info may be null.
	 */
	private PendingIntent getRemakePendingIntent() {
		int id = mData.getAppWidgetId();
		int requestCode = 139264 + id;
		WidgetInfoBean bean = new WidgetInfoBean();
		bean.setmWidgetId(id);
		bean.setmWidgetType(2);
		Intent intent = WidgetRemakeActivity.createToIntent(mContext, bean);
		PendingIntent pi = PendingIntent.getActivity(mContext, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * Request code 81920 + id opens the home screen from the unpay tip.
	 */
	private PendingIntent getUnpayPendingIntent() {
		int id = mData.getAppWidgetId();
		Intent intent = HomeIntentUtils.toHomeIntent(mContext);
		int requestCode = 81920 + id;
		PendingIntent pi = PendingIntent.getActivity(mContext, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	private String getString(int resId) {
		return mContext.getString(resId);
	}
}
