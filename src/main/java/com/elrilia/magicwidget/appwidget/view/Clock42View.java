/*
 * Builds the RemoteViews for a home-screen clock widget from a Clock42 data holder and pushes them
 * to AppWidgetManager. updateAppWidgetView picks one of four results: an unpaid notice, a remake
 * prompt when the widget info or theme is missing, a restore prompt when the widget is flagged
 * deleted, or the full clock face. For the full clock, updateAll first sets the shared TimeManager
 * to the current time, then fills the background, time digits and date and week text, so both
 * inner id classes read the same instant. setData must be called first; nothing is sent while the
 * data is null, not fully loaded, or tied to an invalid widget id.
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
import com.elrilia.magicwidget.appwidget.data.Clock42;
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

public class Clock42View {
	private Context mContext;
	private TimeManager mTimeManager;
	private Clock42 mData;
	
	private int mBgId = R.id.widget_bg;
	
	private TimeIds mTimeIds = new TimeIds();
	
	/**
	 * Holds the view ids of the clock area; its update reads mData and mTimeManager from the
	 * enclosing view, so it must run after updateTimeManager.
	 */
	private class TimeIds {
		int mClockId = R.id.clock;//时钟id
		int mHour1Id = R.id.time_h1;//时钟--时十位的id
		int mHour2Id = R.id.time_h2;//时钟--时个位的id
		int mMinute1Id = R.id.time_m1;//时钟--分十位的id
		int mMinute2Id = R.id.time_m2;//时钟--分个位的id
		int mAmPmId = R.id.time_am_pm;//时钟--上午下午的id

		void update(RemoteViews remoteViews) {
			ClockThemeBean themeBean = mData.getThemeBean();
			Time time = mTimeManager.getTime();
			SettingBean settingBean = themeBean.getmSetting();
			// 设置时间
			int hour = time.hour;
			// In 12-hour mode the hour wraps to 1..12: 0 becomes 12, 12 becomes 0 and then 12, and
			// 15 becomes 3.
			if (settingBean.ismIs24Hour() == false) {
				hour = hour % 12;
				if (hour == 0) {
					hour = 12;
				}
			}
			// Splits the hour and minute into single digits, e.g. 21:07 gives 2, 1, 0, 7, and 3:05
			// in 12-hour mode gives 0, 3, 0, 5, so a leading zero image is shown.
			int hour1 = hour / 10;
			int hour2 = hour % 10;
			int minute1 = time.minute / 10;
			int minute2 = time.minute % 10;
			// 设置时间风格相关
			TypefaceAtom timeAtom = themeBean.getmTime();
			// The alpha is converted once and shared by the four digit images and the AM/PM image.
			int alpha = ThemeUtil.alphaToInt(timeAtom.getmAlpha());
			if (settingBean.ismIs24Hour()) {// 24小时制
				remoteViews.setViewVisibility(mAmPmId, View.INVISIBLE);// 设置上下午对应图片不可见
			} else {// 12小时制
				remoteViews.setViewVisibility(mAmPmId, View.VISIBLE);// 设置上下午对应图片可见
				remoteViews.setInt(mAmPmId, "setAlpha", alpha);
				// AM/PM is chosen from the raw 24-hour time.hour, not from the wrapped hour above.
				remoteViews.setImageViewUri(mAmPmId, getAmPmBitmap(time, timeAtom));// 设置上下午对应图片呈现效果
			}
			// Digits are drawn only for image-type time themes; any other type hides the whole
			// clock, and the click intent is set only in the image branch.
			if (timeAtom.getmType() == ThemeResConfiguration.TYPE_IMAGE) {
				remoteViews.setViewVisibility(mClockId, View.VISIBLE);// 设置时钟可见

				remoteViews.setInt(mHour1Id, "setAlpha", alpha);
				remoteViews.setInt(mHour2Id, "setAlpha", alpha);
				remoteViews.setInt(mMinute1Id, "setAlpha", alpha);
				remoteViews.setInt(mMinute2Id, "setAlpha", alpha);

				remoteViews.setImageViewUri(mHour1Id,
						getTimeNumBitmap(hour1, timeAtom));
				remoteViews.setImageViewUri(mHour2Id,
						getTimeNumBitmap(hour2, timeAtom));
				remoteViews.setImageViewUri(mMinute1Id,
						getTimeNumBitmap(minute1, timeAtom));
				remoteViews.setImageViewUri(mMinute2Id,
						getTimeNumBitmap(minute2, timeAtom));

				remoteViews.setOnClickPendingIntent(mClockId,
						getOpenClockAppPendingIntent(mContext));
			} else {
				remoteViews.setViewVisibility(mClockId, View.INVISIBLE);
			}
		}
	}
	
	private DateIds mDateIds = new DateIds();
	
	/**
	 * Holds the ids of the date and week text and their shadow copies; update writes the same text
	 * into each text view and its shadow.
	 */
	private class DateIds {
		private int mDateLayout = R.id.date_layout;//日期布局id
		private int mDateId =R.id.date;//日期id
		private int mDateShadowId = R.id.date_shadow;//日期阴影id
		private int mWeekLayout = R.id.week_layout;//星期布局id
		private int mWeekId =R.id.week;//星期id
		private int mWeekShadowId = R.id.week_shadow;//星期阴影id

		private void update(RemoteViews remoteViews) {
			ClockThemeBean themeBean = mData.getThemeBean();
			TextAtom textAtom = themeBean.getmOtherText();
			SettingBean settingBean = themeBean.getmSetting();
			// One color, made from the theme text color with its alpha applied, is used for both
			// the date and the week.
			int color = ThemeUtil
					.setColorAlpha(textAtom.getmColor(), textAtom.getmAlpha());

			String date = mTimeManager.formatDate(settingBean.getmDateFormat());// 按设置的日期格式生成日期
			remoteViews.setInt(mDateId, "setTextColor", color);// 给日期设置颜色
			remoteViews.setTextViewText(mDateId, date);// 给日期设置文本
			if (textAtom.ismIsShadow()) {
				remoteViews.setViewVisibility(mDateShadowId, View.VISIBLE);// 设置日期阴影可见
				remoteViews.setTextViewText(mDateShadowId, date);// 设置日期阴影文本
				// The shadow is made visible just before, but setShadowView hides it again when
				// the theme alpha is below 0.3.
				setShadowView(remoteViews, mDateShadowId, textAtom.getmAlpha());
			} else {
				remoteViews.setViewVisibility(mDateShadowId, View.INVISIBLE);// 设置日期阴影不可见
			}
			// Both the date and week layouts get the same calendar intent, so either one opens it.
			remoteViews.setOnClickPendingIntent(mDateLayout,getOpenCalendarAppPendingIntent(mContext));
			
			String week = mTimeManager.getWeekString(mContext);
			remoteViews.setInt(mWeekId, "setTextColor", color);// 给星期设置颜色
			remoteViews.setTextViewText(mWeekId, week);// 给星期设置文本
			if (textAtom.ismIsShadow()) {
				remoteViews.setViewVisibility(mWeekShadowId, View.VISIBLE);// 设置星期阴影可见
				remoteViews.setTextViewText(mWeekShadowId, week);// 设置星期阴影文本
				setShadowView(remoteViews, mWeekShadowId, textAtom.getmAlpha());
			} else {
				remoteViews.setViewVisibility(mWeekShadowId, View.INVISIBLE);// 设置星期阴影不可见
			}
			remoteViews.setOnClickPendingIntent(mWeekLayout,getOpenCalendarAppPendingIntent(mContext));
		}
	}

	/**
	 * Indexed by digit value; each key names an entry in the time theme's image map, and digits
	 * from the split above always fall in 0..9.
	 */
	private final String[] mNumKeys = new String[] { "number_0.png",
			"number_1.png", "number_2.png", "number_3.png", "number_4.png",
			"number_5.png", "number_6.png", "number_7.png", "number_8.png",
			"number_9.png", };
	
	public Clock42View(Context context) {
		mContext = context;
		mTimeManager = new TimeManager();
	}
	
	public Clock42 getData(){
		return mData;
	}
	
	public void setData(Clock42 data){
		mData = data;
	}
	
	/**
	 * The type argument is not used; the full clock always inflates the same layout.
	 */
	private RemoteViews getRemoteViews(int type) {
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),R.layout.appwidget_clock_42);
		return remoteViews;
	}
	
	/**
	 * The restore, remake and unpaid views share one layout and differ only in the tip text and
	 * the click target of the root view.
	 */
	private RemoteViews createRestoreViews() {
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),R.layout.appwidget_clock_42_deleted);
		remoteViews.setTextViewText(R.id.tips, getString(R.string.restore_tip));
		remoteViews.setOnClickPendingIntent(R.id.root_view,getRestorePendingIntent());
		return remoteViews;
	}
	
	private RemoteViews createRemakeViews() {
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),R.layout.appwidget_clock_42_deleted);
		remoteViews.setTextViewText(R.id.tips, getString(R.string.remake_tip));
		remoteViews.setOnClickPendingIntent(R.id.root_view, getRemakePendingIntent());
		return remoteViews;
	}

	private RemoteViews createUnpayViews() {
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),R.layout.appwidget_clock_42_deleted);
		remoteViews.setTextViewText(R.id.tips, getString(R.string.unpay_tip));
		remoteViews.setOnClickPendingIntent(R.id.root_view,getUnpayPendingIntent());
		return remoteViews;
	}
	
	public void updateAppWidgetView(){
		if(mData != null &&mData.isAllDataLoadDone() && mData.getAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID) {
			// The pay check comes first, so an unpaid widget shows its notice even when its widget
			// info or theme is missing.
			if(!mData.ismIsPay()) {
				RemoteViews remoteViews = createUnpayViews();
				AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(), remoteViews);
				return;
			}
			// These null checks must stay ahead of the delete flag and theme reads below, which
			// dereference both beans.
			if(mData.getmWidgetInfoBean() == null || mData.getThemeBean() == null ) {
				RemoteViews remoteViews = createRemakeViews();
				AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(), remoteViews);
				return;
			}
			if(mData.getmWidgetInfoBean().ismIsDelete()) {
				RemoteViews remoteViews = createRestoreViews();
				AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(), remoteViews);
			}else {
				RemoteViews remoteViews = getRemoteViews(mData.getThemeBean().getmStyle());
				updateAll(remoteViews);
				AppWidgetManager.getInstance(mContext).updateAppWidget(mData.getAppWidgetId(), remoteViews);
			}
		}
	}
	
	private void updateAll(RemoteViews remoteViews) {
		updateTimeManager();
		updateBg(remoteViews);
		mTimeIds.update(remoteViews);
		mDateIds.update(remoteViews);
	}
	
	// 刷新当前时间
	private void updateTimeManager() {
		// Resets the manager to local time and then sets it to now, so every update reads the
		// current moment.
		mTimeManager.resetToLocalTime();
		mTimeManager.setToNow();
	}

	// 刷新背景
	private void updateBg(RemoteViews remoteViews) {
		ClockThemeBean themeBean = mData.getThemeBean();
		ImageAtom bgAtom = themeBean.getmBackground();
		remoteViews.setInt(mBgId, "setAlpha",ThemeUtil.alphaToInt(bgAtom.getmAlpha()));
		// The background image comes from the theme path, and tapping it opens the home screen.
		remoteViews.setImageViewUri(mBgId, bgAtom.getSrcPathUri());
		remoteViews.setOnClickPendingIntent(mBgId, getHomePendingIntent());
	}

	private Uri getTimeNumBitmap(int num, TypefaceAtom timeAtom) {
		ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
		// Looks up the image for one digit by its file-name key, e.g. digit 7 maps to
		// number_7.png.
		ImageAtom imageAtom = imagesAtom.getmImageAtoms().get(mNumKeys[num]);
		return imageAtom.getSrcPathUri();
	}

	private Uri getAmPmBitmap(Time time, TypefaceAtom timeAtom) {
		// Hours 0..11 pick the AM image, 12..23 the PM image; e.g. 11 is AM and 12 is PM.
		boolean isAm = (time.hour < 12);
		ImagesAtom imagesAtom = timeAtom.getmImagesAtom();
		ImageAtom imageAtom;
		if (isAm) {
			imageAtom = imagesAtom.getmImageAtoms().get("time_am.png");
		} else {
			imageAtom = imagesAtom.getmImageAtoms().get("time_pm.png");
		}
		return imageAtom.getSrcPathUri();
	}

	private PendingIntent getOpenClockAppPendingIntent(Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext.getApplicationContext(),AppWidgetService.class);
		// The key code is sent as an extra so AppWidgetService can tell the clock tap from the
		// calendar tap, which sends 12.
		int keyCode = 11;
		intent.putExtra("appwidget_service_request_key_code", keyCode);

		// The clock and calendar intents differ only in extras, so their distinct request codes
		// keep FLAG_UPDATE_CURRENT from merging them into one PendingIntent.
		int id = 2097152;
		return PendingIntent.getService(mContext, id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getOpenCalendarAppPendingIntent(Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext.getApplicationContext(),AppWidgetService.class);
		int keyCode = 12;
		intent.putExtra("appwidget_service_request_key_code", keyCode);

		int id = 3145728;
		return PendingIntent.getService(mContext, id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent getRestorePendingIntent() {
		int widgetId = mData.getAppWidgetId();
		WidgetInfoBean bean = mData.getmWidgetInfoBean();
		// Adding the widget id gives each widget its own request code, e.g. widget 5 gets 77829,
		// so restore intents for different widgets carry their own bean.
		int id = 77824 + widgetId;
		return PendingIntent.getActivity(mContext, id, WidgetRestoreActivity.createToIntent(mContext, bean),PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent getRemakePendingIntent() {
		int widgetId = mData.getAppWidgetId();
		int id = 208896 + widgetId;
		// A fresh bean carrying only the widget id and type is passed, since this path runs when
		// the stored widget info or theme is missing.
		WidgetInfoBean bean = new WidgetInfoBean();
		bean.setmWidgetId(widgetId);
		bean.setmWidgetType(4);
		return PendingIntent.getActivity(mContext, id, WidgetRemakeActivity.createToIntent(mContext, bean),PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private PendingIntent getUnpayPendingIntent() {
		int widgetId = mData.getAppWidgetId();
		// Uses the same base and intent as getHomePendingIntent, so for one widget both resolve to
		// the same PendingIntent.
		int id = 143360 + widgetId;
		return PendingIntent.getActivity(mContext, id,HomeIntentUtils.toHomeIntent(mContext),PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	// 点击背景时打开主界面
	private PendingIntent getHomePendingIntent() {
		int widgetId = mData.getAppWidgetId();
		int id = 143360 + widgetId;
		return PendingIntent.getActivity(mContext, id,HomeIntentUtils.toHomeIntent(mContext),PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private String getString(int id){
		return mContext.getString(id);
	}

	private void setShadowView(RemoteViews views, int id, float alpha) {
		// Only ever hides the view: e.g. alpha 0.2 hides the shadow, while 0.5 leaves the
		// visibility set by the caller.
		if (alpha < 0.3) {
			views.setViewVisibility(id, View.INVISIBLE);
		}
	}

}
