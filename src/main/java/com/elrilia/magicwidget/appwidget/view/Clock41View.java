/*
 * Builds the RemoteViews for one clock home-screen widget from a Clock41 data object and pushes
 * them to AppWidgetManager. updateAppWidgetView picks either a placeholder layout (unpaid, needing
 * remake, or deleted) or a full layout chosen by theme style, then fills it. For the full layout,
 * updateAll sets the shared TimeManager to now, draws the background, and lets the inner TimeIds
 * and DateIds helpers draw digit images and date and week text from that one time snapshot.
 * setData must be given fully loaded data before updateAppWidgetView, which otherwise does
 * nothing. Taps go to PendingIntents, and the per-widget ones add the widget id to a fixed base
 * request code.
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
import com.elrilia.magicwidget.appwidget.data.Clock41;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.diy.theme.ThemeUtil;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.SettingBean;
import com.elrilia.magicwidget.diy.theme.model.TextAtom;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.service.AppWidgetService;
import com.elrilia.magicwidget.util.TimeManager;

public class Clock41View {

	private Context mContext;
	private int mBgId = R.id.widget_bg;

	/**
	 * Inner helpers that read mData and mTimeManager from this outer instance, so they only work
	 * after updateTimeManager has run in the same render.
	 */
	private TimeIds mTimeIds = new TimeIds();
	private DateIds mDateIds = new DateIds();

	/**
	 * Created once in the constructor and reused; each render resets it to local time and now
	 * rather than making a new one.
	 */
	private TimeManager mTimeManager;

	private Clock41 mData;

	/**
	 * Image keys for digits 0 to 9, looked up by digit value. Index equals the digit, so the order
	 * must not change.
	 */
	private final String[] mNumKeys = new String[]{"number_0.png", "number_1.png", "number_2.png",
		"number_3.png", "number_4.png", "number_5.png", "number_6.png", "number_7.png",
		"number_8.png", "number_9.png"};

	public Clock41View(Context context) {
		super();
		this.mContext = context;
		initTimeManager();
	}

	private void initTimeManager() {
		mTimeManager = new TimeManager();
	}

	public Clock41 getData() {
		return mData;
	}

	public void setData(Clock41 data) {
		mData = data;
	}

	/**
	 * Style 2 selects the second layout; every other value, including unknown ones, falls back to
	 * the style 1 layout.
	 */
	private RemoteViews getRemoteViews(int style) {
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.appwidget_clock_41_style1);
		if (style == 2) {
			remoteViews = new RemoteViews(mContext.getPackageName(),
					R.layout.appwidget_clock_41_style2);
		}
		return remoteViews;
	}

	/**
	 * The restore, remake and unpay placeholders share one layout and differ only in the tip text
	 * and where a tap on the root view leads.
	 */
	private RemoteViews createRestoreViews() {
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.appwidget_clock_41_deleted);
		remoteViews.setTextViewText(R.id.tips, getString(R.string.restore_tip));
		remoteViews.setOnClickPendingIntent(R.id.root_view, getRestorePendingIntent());
		return remoteViews;
	}

	private RemoteViews createRemakeViews() {
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.appwidget_clock_41_deleted);
		remoteViews.setTextViewText(R.id.tips, getString(R.string.remake_tip));
		remoteViews.setOnClickPendingIntent(R.id.root_view, getRemakePendingIntent());
		return remoteViews;
	}

	private RemoteViews createUnpayViews() {
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.appwidget_clock_41_deleted);
		remoteViews.setTextViewText(R.id.tips, getString(R.string.unpay_tip));
		remoteViews.setOnClickPendingIntent(R.id.root_view, getUnpayPendingIntent());
		return remoteViews;
	}

	public void updateAppWidgetView() {
		
		// Returns without touching the widget while data is absent or still loading, so the home
		// screen keeps whatever it last showed.
		if (mData == null || !mData.isAllDataLoadDone()) {
			return;
		}
		
		if (mData.getAppWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID) return;
		
		// The checks run in a fixed order. Payment is tested first, so an unpaid widget shows the
		// unpay view even when its info or theme is missing. The delete flag is read only after
		// the null check, because it dereferences the widget info bean.
		if (!mData.ismIsPay()) {
			RemoteViews remoteViews = createUnpayViews();
			AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(), remoteViews);
			return;
		}
		
		if (mData.getmWidgetInfoBean() == null || mData.getThemeBean() == null) {
			RemoteViews remoteViews = createRemakeViews();
			AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(), remoteViews);
			return;
		}
		
		if (mData.getmWidgetInfoBean().ismIsDelete()) {
			RemoteViews remoteViews = createRestoreViews();
			AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(), remoteViews);
			return;
		}

		// Only this path builds the full layout. It renders into a fresh RemoteViews and sends it
		// in one updateAppWidget call.
		RemoteViews remoteViews = getRemoteViews(mData.getThemeBean().getmStyle());
		updateAll(remoteViews);
		AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(), remoteViews);
		
	}
	
	private void updateAll(RemoteViews remoteView) {
		// The time must be refreshed before TimeIds and DateIds read it. Otherwise the digits and
		// date would show the previous render's moment.
		updateTimeManager();
		updateBg(remoteView);
		mTimeIds.update(remoteView);
		mDateIds.update(remoteView);
	}

	private void updateTimeManager() {
		mTimeManager.resetToLocalTime();
		mTimeManager.setToNow();
	}

	private void updateBg(RemoteViews remoteViews) {

		ClockThemeBean themeBean = mData.getThemeBean();

		ImageAtom bgAtom = themeBean.getmBackground();

		// Background alpha from the theme is converted by ThemeUtil to the int form that
		// ImageView.setAlpha takes.
		remoteViews.setInt(mBgId, "setAlpha", ThemeUtil.alphaToInt(bgAtom.getmAlpha()));

		remoteViews.setImageViewUri(mBgId, bgAtom.getSrcPathUri());

		// Tapping the background opens the home screen through the shared per-widget home
		// PendingIntent.
		remoteViews.setOnClickPendingIntent(mBgId, getHomePendingIntent());
	}

	/**
	 * Resource ids for the digit-image clock. The hour and minute are each split into two
	 * single-digit images plus a divider image.
	 */
	private class TimeIds {

		int mClockId = R.id.clock;
		int mTimeId = R.id.time_imgs;
		int mAmPmId = R.id.time_am_pm;
		int mHour1Id = R.id.time_h1;
		int mHour2Id = R.id.time_h2;
		int mDividerId = R.id.time_separator;
		int mMinute1Id = R.id.time_m1;
		int mMinute2Id = R.id.time_m2;

		void update(RemoteViews remoteViews) {

			ClockThemeBean themeBean = mData.getThemeBean();

			Time now = mTimeManager.getTime();

			SettingBean setting = themeBean.getmSetting();

			// Worked example in 12-hour mode: hour 0 becomes 12, giving digits 1 and 2. Hour 13
			// becomes 1, giving digits 0 and 1, so a leading zero image is drawn. In 24-hour mode,
			// 23 gives 2 and 3. All digits stay within 0 to 9, so the mNumKeys lookup stays in
			// range.
			int hour = now.hour;
			if (!setting.ismIs24Hour()) {
				hour = hour % 12;
				hour = (hour == 0) ? 12 : hour;
			}
			int firstHour = hour / 10;
			int secondHour = hour % 10;

			int firstMinute = now.minute / 10;
			int secondMinute = now.minute % 10;

			TypefaceAtom timeAtom = themeBean.getmTime();
			int alpha = ThemeUtil.alphaToInt(timeAtom.getmAlpha());

			// The AM/PM image reads the raw 24-hour value from now, not the converted hour.
			// 24-hour mode hides it with INVISIBLE, so it still takes its layout space.
			if (setting.ismIs24Hour()) {
				remoteViews.setViewVisibility(mAmPmId, View.INVISIBLE);
			} else {
				remoteViews.setViewVisibility(mAmPmId, View.VISIBLE);
				remoteViews.setInt(mAmPmId, "setAlpha", alpha);
				remoteViews.setImageViewUri(mAmPmId, getAmPmBitmap(now,
						timeAtom));
			}

			// only the image typeface (type 0) is drawn
			if (timeAtom.getmType() != ThemeResConfiguration.TYPE_IMAGE) {
				// Only the digit row is hidden here. The clock container's visibility and every
				// click target are left as set elsewhere in the layout.
				remoteViews.setViewVisibility(mTimeId, View.INVISIBLE);
			} else {
				remoteViews.setViewVisibility(mClockId, View.VISIBLE);
				remoteViews.setViewVisibility(mTimeId, View.VISIBLE);
				remoteViews.setInt(mHour1Id, "setAlpha", alpha);
				remoteViews.setInt(mHour2Id, "setAlpha", alpha);
				remoteViews.setInt(mDividerId, "setAlpha", alpha);
				remoteViews.setInt(mMinute1Id, "setAlpha", alpha);
				remoteViews.setInt(mMinute2Id, "setAlpha", alpha);

				remoteViews.setImageViewUri(mHour1Id, getTimeNumBitmap(
						firstHour, timeAtom));
				remoteViews.setImageViewUri(mHour2Id, getTimeNumBitmap(
						secondHour, timeAtom));
				remoteViews.setImageViewUri(mMinute1Id, getTimeNumBitmap(
						firstMinute, timeAtom));
				remoteViews.setImageViewUri(mMinute2Id, getTimeNumBitmap(
						secondMinute, timeAtom));
				// The divider image comes from the same image set as the digits, under a fixed
				// key.
				ImageAtom dividerAtom = timeAtom.getmImagesAtom()
						.getmImageAtoms().get("time_divider.png");
				remoteViews.setImageViewUri(mDividerId,
						dividerAtom.getSrcPathUri());

				// Style 1 puts the clock-app tap on the whole clock container; other styles put it
				// only on the digit row.
				if (mData.getThemeBean().getmStyle() == 1) {
					remoteViews.setOnClickPendingIntent(mClockId,
							getOpenClockAppPendingIntent(mContext));
				} else {
					remoteViews.setOnClickPendingIntent(mTimeId,
							getOpenClockAppPendingIntent(mContext));
				}

			}
		}

	}

	/**
	 * Resource ids for the date and weekday text. Each text view has a matching shadow view that
	 * gets the same string and is shown or hidden with it.
	 */
	private class DateIds {

		int mDateId = R.id.date;
		private int mDateShadowId = R.id.date_shadow;
		private int mMonthId = R.id.month;
		private int mMonthShadowId = R.id.month_shadow;
		private int mYearId = R.id.year;
		private int mYearShadowId = R.id.year_shadow;
		
		private int mWeekId = R.id.week;
		private int mWeekShadowId = R.id.week_shadow;

		int mDateWeekLayout = R.id.date_week;

		private void update(RemoteViews remoteViews) {

			ClockThemeBean themeBean = mData.getThemeBean();

			TextAtom otherText = themeBean.getmOtherText();

			SettingBean settingBean = themeBean.getmSetting();

			// The theme colour and alpha are merged by ThemeUtil into one colour, used for every
			// date and week text view.
			int color = ThemeUtil.setColorAlpha(otherText.getmColor(),
					otherText.getmAlpha());

			// Style 1 shows the date as one string formatted by the theme's date pattern. Other
			// styles split month name, day of month and year into three views.
			if (mData.getThemeBean().getmStyle() == 1) {
				String dateString = mTimeManager.formatDate(settingBean
						.getmDateFormat());
				remoteViews.setInt(mDateId, "setTextColor", color);
				remoteViews.setTextViewText(mDateId, dateString);
				if (otherText.ismIsShadow()) {
					remoteViews.setViewVisibility(mDateShadowId,
							View.VISIBLE);
					remoteViews
							.setTextViewText(mDateShadowId, dateString);
					
					// Runs after the shadow is made visible, so a nearly transparent text can
					// still turn the shadow back off.
					setShadowView(remoteViews, mDateShadowId, otherText.getmAlpha());
					
				} else {
					remoteViews.setViewVisibility(mDateShadowId,
							View.INVISIBLE);
				}
			} else {
				Time now = mTimeManager.getTime();
				
				remoteViews.setInt(mMonthId, "setTextColor", color);
				remoteViews.setInt(mDateId, "setTextColor", color);
				remoteViews.setInt(mYearId, "setTextColor", color);
				
				remoteViews.setTextViewText(mMonthId, mTimeManager
						.getMonthString(mContext));
				remoteViews.setTextViewText(mDateId, String.valueOf(now.monthDay));
				remoteViews.setTextViewText(mYearId, String.valueOf(now.year));
				if (otherText.ismIsShadow()) {
					
					remoteViews.setViewVisibility(mMonthShadowId, View.VISIBLE);
					remoteViews.setTextViewText(mMonthShadowId, mTimeManager
							.getMonthString(mContext));
					setShadowView(remoteViews, mMonthShadowId, otherText.getmAlpha());
					
					remoteViews.setViewVisibility(mDateShadowId, View.VISIBLE);
					remoteViews.setTextViewText(mDateShadowId, String.valueOf(now.monthDay));
					setShadowView(remoteViews, mDateShadowId, otherText.getmAlpha());

					remoteViews.setViewVisibility(mYearShadowId, View.VISIBLE);
					remoteViews.setTextViewText(mYearShadowId, String.valueOf(now.year));
					setShadowView(remoteViews, mYearShadowId, otherText.getmAlpha());

				} else {
					remoteViews.setViewVisibility(mMonthShadowId,
							View.INVISIBLE);
					remoteViews.setViewVisibility(mDateShadowId,
							View.INVISIBLE);
					remoteViews.setViewVisibility(mYearShadowId,
							View.INVISIBLE);
				}
			}

			// The weekday is drawn the same way for every style, after either date branch.
			String weekString = mTimeManager.getWeekString(mContext);
			remoteViews.setInt(mWeekId, "setTextColor", color);
			remoteViews.setTextViewText(mWeekId, weekString);
			if (otherText.ismIsShadow()) {
				remoteViews.setViewVisibility(mWeekShadowId, View.VISIBLE);
				remoteViews.setTextViewText(mWeekShadowId, weekString);
				setShadowView(remoteViews, mWeekShadowId, otherText.getmAlpha());
			} else {
				remoteViews.setViewVisibility(mWeekShadowId, View.INVISIBLE);
			}
			
			// One tap target covers the date and week block and sends the calendar request to the
			// service.
			remoteViews.setOnClickPendingIntent(mDateWeekLayout, getOpenCalendarAppPendingIntent(mContext));

		}
		
	}
	
	// hides the shadow when the text is almost transparent
	private void setShadowView(RemoteViews remoteViews,int viewId, float alpha) {
		// Example: alpha 0.25 hides the shadow, while 0.3 and above leave it as the caller set it.
		// This method never makes a view visible.
		if (alpha < 0.3) {
			remoteViews.setViewVisibility(viewId, View.INVISIBLE);
		}
	}

	/**
	 * i must be a single digit, since it indexes mNumKeys directly.
	 */
	private Uri getTimeNumBitmap(int i, TypefaceAtom timeOtherAtom) {
		ImagesAtom imagesAtom = timeOtherAtom.getmImagesAtom();
		ImageAtom imageAtom = imagesAtom.getmImageAtoms().get(mNumKeys[i]);
		return imageAtom.getSrcPathUri();
	}

	private Uri getAmPmBitmap(Time time, TypefaceAtom timeOtherAtom) {
		// Hours 0 to 11 count as AM and 12 to 23 as PM, each mapped to its own image key.
		boolean isAm = (time.hour < 12);
		Uri imagePath = null;
		ImagesAtom imagesAtom = timeOtherAtom.getmImagesAtom();
		ImageAtom imageAtom;
		if (isAm) {
			imageAtom = imagesAtom.getmImageAtoms().get("time_am.png");
		} else {
			imageAtom = imagesAtom.getmImageAtoms().get("time_pm.png");
		}

		imagePath = imageAtom.getSrcPathUri();
		return imagePath;
	}

	/**
	 * Asks AppWidgetService to handle request 11 instead of starting the clock app directly. The
	 * fixed request code makes this PendingIntent the same for every widget.
	 */
	private PendingIntent getOpenClockAppPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(),
				AppWidgetService.class);
		intent.putExtra("appwidget_service_request_key_code", 11);
		return PendingIntent.getService(context,
				2097152, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Same service as the clock tap, but with request 12 and a different fixed request code, so
	 * the two PendingIntents stay distinct.
	 */
	private PendingIntent getOpenCalendarAppPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(),
				AppWidgetService.class);
		intent.putExtra("appwidget_service_request_key_code", 12);
		return PendingIntent.getService(context,
				3145728,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getRestorePendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		
		WidgetInfoBean widgetInfoBean = mData.getmWidgetInfoBean();
		
		// Adding the widget id to the base gives each widget its own PendingIntent. Example:
		// widget 7 gets 81927. FLAG_UPDATE_CURRENT then refreshes that one intent's extras instead
		// of sharing them.
		int requestCode = 81920 + appWidgetId;
		return PendingIntent.getActivity(mContext, requestCode, WidgetRestoreActivity.createToIntent(mContext, widgetInfoBean),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent getRemakePendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		int requestCode = 212992 + appWidgetId;
		// Builds a new info bean with only the widget id and type 5, since this path runs when the
		// stored info or theme is missing.
		WidgetInfoBean widgetInfoBean = new WidgetInfoBean();
		widgetInfoBean.setmWidgetId(appWidgetId);
		widgetInfoBean.setmWidgetType(5);
		return PendingIntent.getActivity(mContext, requestCode, WidgetRemakeActivity.createToIntent(mContext, widgetInfoBean),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent getUnpayPendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		// Uses the same base and intent as getHomePendingIntent, so for a given widget both return
		// the same PendingIntent.
		int requestCode = 147456 + appWidgetId;
		return PendingIntent.getActivity(mContext, requestCode, HomeIntentUtils.toHomeIntent(mContext),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent getHomePendingIntent() {
		int appWidgetId = mData.getAppWidgetId();
		int requestCode = 147456 + appWidgetId;
		return PendingIntent.getActivity(mContext, requestCode, HomeIntentUtils.toHomeIntent(mContext),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Shortcut for reading string resources through the stored context.
	 */
	private String getString(int id) {
		return mContext.getString(id);
	}
}
