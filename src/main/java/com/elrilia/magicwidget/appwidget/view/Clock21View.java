/*
 * Builds the RemoteViews for one home-screen clock widget from the Clock21 data set through
 * setData, and pushes them to AppWidgetManager. updateAppWidgetView picks one layout: an unpaid
 * notice, a restore notice for deleted widgets, a remake notice when widget info or theme is
 * missing, or the full clock. For the full clock, updateAll refreshes the shared TimeManager first
 * and then the TimeIds helper reads that time to set per-digit images from the theme. Each tap
 * target gets a PendingIntent whose request code combines an offset with the widget id.
 */
package com.elrilia.magicwidget.appwidget.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.WidgetRemakeActivity;
import com.elrilia.magicwidget.appwidget.WidgetRestoreActivity;
import com.elrilia.magicwidget.appwidget.data.Clock21;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.diy.theme.ThemeUtil;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.SettingBean;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.service.AppWidgetService;
import com.elrilia.magicwidget.util.TimeManager;

public class Clock21View {

	private int mBgId = R.id.widget_bg;

	/**
	 * Holds the view ids for the digit, clock and AM/PM views; it reads mData and mTimeManager
	 * from the outer instance, so it only works after setData.
	 */
	private TimeIds mTimeIds = new TimeIds();

	private Clock21 mData;

	private Context mContext;

	private TimeManager mTimeManager;

	public Clock21View(Context context) {
		mContext = context;
		mTimeManager = new TimeManager();
	}

	public Clock21 getData() {
		return mData;
	}

	public void setData(Clock21 data) {
		mData = data;
	}

	/**
	 * The style argument does not change the result; every style gets the same clock layout.
	 */
	private RemoteViews getRemoteViews(int style) {
		RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.appwidget_clock_21);
		return views;
	}

	/**
	 * The deleted-widget layout is reused by the restore, remake and unpay views, which differ
	 * only in tip text and click target.
	 */
	private RemoteViews createRestoreViews() {
		RemoteViews views = new RemoteViews(mContext.getPackageName(),
				R.layout.appwidget_clock_21_deleted);
		views.setTextViewText(R.id.tips, getString(R.string.restore_tip));
		views.setOnClickPendingIntent(R.id.root_view, getRestorePendingIntent());
		return views;
	}

	private RemoteViews createRemakeViews() {
		RemoteViews views = new RemoteViews(mContext.getPackageName(),
				R.layout.appwidget_clock_21_deleted);
		views.setTextViewText(R.id.tips, getString(R.string.remake_tip));
		views.setOnClickPendingIntent(R.id.root_view, getRemakePendingIntent());
		return views;
	}

	private RemoteViews createUnpayViews() {
		RemoteViews views = new RemoteViews(mContext.getPackageName(),
				R.layout.appwidget_clock_21_deleted);
		views.setTextViewText(R.id.tips, getString(R.string.unpay_tip));
		views.setOnClickPendingIntent(R.id.root_view, getUnpayPendingIntent());
		return views;
	}

	/**
	 * Does nothing unless data is set, fully loaded and has a nonzero widget id. Payment is
	 * checked before the deleted flag, so an unpaid widget shows the unpay notice even if deleted.
	 * If widget info or theme is null, the remake notice is shown.
	 */
	public void updateAppWidgetView() {
		if (mData != null && mData.isAllDataLoadDone() && mData.getAppWidgetId() != 0) {
			if (!mData.ismIsPay()) {
				RemoteViews views = createUnpayViews();
				AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(),
						views);
			} else if (mData.getmWidgetInfoBean() != null && mData.getThemeBean() != null) {
				if (mData.getmWidgetInfoBean().ismIsDelete()) {
					RemoteViews views = createRestoreViews();
					AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(),
							views);
				} else {
					RemoteViews views = getRemoteViews(mData.getThemeBean().getmStyle());
					updateAll(views);
					AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(),
							views);
				}

			} else {
				RemoteViews views = createRemakeViews();
				AppWidgetManager
						.getInstance(mContext)
						.updateAppWidget(mData.getAppWidgetId(),
								views);
			}
		}

	}

	/**
	 * Order matters: the time must be refreshed before TimeIds.update reads it from mTimeManager.
	 */
	private void updateAll(RemoteViews views) {
		updateTimeManager();
		updateBg(views);
		mTimeIds.update(views);
	}

	private void updateTimeManager() {
		mTimeManager.resetToLocalTime();
		mTimeManager.setToNow();
	}

	private void updateBg(RemoteViews views) {
		ClockThemeBean themeBean = mData.getThemeBean();
		ImageAtom bgAtom = themeBean.getmBackground();
		// The theme alpha is converted by ThemeUtil.alphaToInt before being applied to the
		// background view.
		views.setInt(mBgId, "setAlpha", ThemeUtil.alphaToInt(bgAtom.getmAlpha()));
		views.setImageViewUri(mBgId, bgAtom.getSrcPathUri());

		views.setOnClickPendingIntent(mBgId, getHomePendingIntent());
	}

	/**
	 * Indexed by a single decimal digit, so index n maps to the theme image for digit n.
	 */
	private final String[] mNumKeys = {"number_0.png", "number_1.png", "number_2.png",
			"number_3.png", "number_4.png", "number_5.png", "number_6.png", "number_7.png",
			"number_8.png", "number_9.png"};

	/**
	 * num is always 0 to 9 here, because callers pass tens and units of an hour up to 23 or a
	 * minute up to 59.
	 */
	private Uri getTimeNumBitmap(int num, TypefaceAtom timeAtom) {
		ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
		ImageAtom imageAtom = imagesAtom.getmImageAtoms().get(mNumKeys[num]);
		return imageAtom.getSrcPathUri();
	}

	private Uri getAmPmBitmap(Time time, TypefaceAtom timeAtom) {
		boolean isAm;
		// Hours 0 to 11 count as AM and 12 to 23 as PM, judged from the 24-hour field before any
		// 12-hour conversion.
		if (time.hour < 12) {
			isAm = true;
		} else {
			isAm = false;
		}
		ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
		ImageAtom imageAtom;
		if (isAm) {
			imageAtom = imagesAtom.getmImageAtoms().get("time_am.png");
		} else {
			imageAtom = imagesAtom.getmImageAtoms().get("time_pm.png");
		}
		return imageAtom.getSrcPathUri();
	}

	private class TimeIds {
		int mClockId = R.id.clock;
		int mHour1Id = R.id.time_h1;
		int mHour2Id = R.id.time_h2;
		int mMinute1Id = R.id.time_m1;
		int mMinute2Id = R.id.time_m2;
		int mAmPmId = R.id.time_am_pm;

		void update(RemoteViews views) {
			ClockThemeBean themeBean = mData.getThemeBean();
			Time time = mTimeManager.getTime();

			SettingBean setting = themeBean.getmSetting();
			// In 12-hour mode 0 becomes 12 and 13 to 23 become 1 to 11; for example 15 gives 15 %
			// 12 = 3, and 0 gives 0 then 12.
			int hour = time.hour;
			if (!setting.ismIs24Hour()) {
				hour %= 12;
				if (hour == 0) {
					hour = 12;
				}
			}

			// Splits into two digits with no zero suppression: hour 3 gives 0 and 3, hour 12 gives
			// 1 and 2.
			int hour1 = hour / 10;
			int hour2 = hour % 10;

			// Minute 7 gives digits 0 and 7.
			int minute1 = time.minute / 10;
			int minute2 = time.minute % 10;

			TypefaceAtom timeAtom = themeBean.getmTime();
			int alpha = ThemeUtil.alphaToInt(timeAtom.getmAlpha());

			// The AM/PM view uses INVISIBLE rather than GONE, so its space in the layout is kept.
			if (setting.ismIs24Hour()) {
				views.setViewVisibility(mAmPmId, View.INVISIBLE);
			} else {
				views.setViewVisibility(mAmPmId, View.VISIBLE);
				views.setInt(mAmPmId, "setAlpha", alpha);
				views.setImageViewUri(mAmPmId, getAmPmBitmap(time, timeAtom));
			}

			// Digit images are set only for image-type time themes; for any other type the whole
			// clock view is hidden.
			if (timeAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
				views.setViewVisibility(mClockId, View.VISIBLE);
				views.setInt(mHour1Id, "setAlpha", alpha);
				views.setInt(mHour2Id, "setAlpha", alpha);
				views.setInt(mMinute1Id, "setAlpha", alpha);
				views.setInt(mMinute2Id, "setAlpha", alpha);
				views.setImageViewUri(mHour1Id, getTimeNumBitmap(hour1, timeAtom));
				views.setImageViewUri(mHour2Id, getTimeNumBitmap(hour2, timeAtom));
				views.setImageViewUri(mMinute1Id, getTimeNumBitmap(minute1, timeAtom));
				views.setImageViewUri(mMinute2Id, getTimeNumBitmap(minute2, timeAtom));

				views.setOnClickPendingIntent(mClockId, getOpenClockAppPendingIntent(mContext));
			} else {
				views.setViewVisibility(mClockId, View.INVISIBLE);
			}
		}
	}

	// Asks AppWidgetService (request code 11) to open the clock app
	private PendingIntent getOpenClockAppPendingIntent(Context context) {
		Intent service = new Intent();
		service.setClass(context.getApplicationContext(), AppWidgetService.class);
		service.putExtra("appwidget_service_request_key_code", 11);
		return PendingIntent.getService(context, 0x200000, service,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	/**
	 * Adding the widget id to the offset gives each widget its own request code, so
	 * FLAG_UPDATE_CURRENT does not overwrite another widget's intent.
	 */
	private PendingIntent getRestorePendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		WidgetInfoBean widgetInfoBean = mData.getmWidgetInfoBean();
		int flag = 0X15000 + appWidgetId;
		return PendingIntent.getActivity(mContext, flag,
				WidgetRestoreActivity.createToIntent(mContext, widgetInfoBean),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	private PendingIntent getRemakePendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		int flag = 0X35000 + appWidgetId;
		// Builds a fresh WidgetInfoBean carrying only the widget id and type 6 for the remake
		// screen.
		WidgetInfoBean widgetInfoBean = new WidgetInfoBean();
		widgetInfoBean.setmWidgetId(appWidgetId);
		widgetInfoBean.setmWidgetType(6);
		return PendingIntent.getActivity(mContext, flag,
				WidgetRemakeActivity.createToIntent(mContext, widgetInfoBean),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getUnpayPendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		int flag = 0X25000 + appWidgetId;
		return PendingIntent.getActivity(mContext, flag, HomeIntentUtils.toHomeIntent(mContext),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	/**
	 * Uses the same request code and intent as getUnpayPendingIntent, so both resolve to the same
	 * PendingIntent for a given widget.
	 */
	private PendingIntent getHomePendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		int flag = 0X25000 + appWidgetId;
		return PendingIntent.getActivity(mContext, flag,
				HomeIntentUtils.toHomeIntent(mContext),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	private String getString(int resId) {
		return mContext.getString(resId);
	}
}
