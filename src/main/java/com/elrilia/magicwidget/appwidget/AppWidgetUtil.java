/*
 * Static helpers for the app's home-screen widgets. One group asks AppWidgetManager which widget
 * IDs are placed for the six provider classes, and answers with either a merged ID list or a
 * yes/no for one kind. Another group sends intents to MagicService, each carrying a numeric
 * request code in a Bundle, to delete a widget or bind a city. getWidgetPreview inflates a weather
 * widget layout, sizes it to the screen width, fills it through a preview object and renders it to
 * a bitmap. getWidgetStyleName maps a widget type and theme style to a string resource.
 */
package com.elrilia.magicwidget.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.provider.Clock21Provider;
import com.elrilia.magicwidget.appwidget.provider.Clock41Provider;
import com.elrilia.magicwidget.appwidget.provider.Clock42Provider;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather41Provider;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.appwidget.provider.DaysWeather41Provider;
import com.elrilia.magicwidget.diy.preview.Current41Style1Preview;
import com.elrilia.magicwidget.diy.preview.Current41Style2Preview;
import com.elrilia.magicwidget.diy.preview.Current42Preview;
import com.elrilia.magicwidget.diy.preview.Days41Preview;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.service.MagicService;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.util.BitmapLoader;
import com.elrilia.magicwidget.util.CommonUtil;
import com.elrilia.magicwidget.weather.model.WeatherBean;

import java.util.ArrayList;

public final class AppWidgetUtil {

	/**
	 * The private constructor keeps the class from being instantiated; every member is static.
	 */
	private AppWidgetUtil() {

	}

	/**
	 * Collects the IDs placed for all six providers into one list, in the order
	 * CurrentWeather42, CurrentWeather41, DaysWeather41, Clock42, Clock41, Clock21. The list is
	 * empty when no widget is placed.
	 */
	public static ArrayList<Integer> getWidgetIds(Context context) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Each block asks AppWidgetManager for the IDs bound to one provider and appends them. A
		// provider with nothing placed returns an empty array, so its loop adds nothing.
		int[] appWidgetIds = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(
						new ComponentName(context,
								CurrentWeather42Provider.class));
		for (int id : appWidgetIds) {
			ids.add(id);
		}
		appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, CurrentWeather41Provider.class));
		for (int id : appWidgetIds) {
			ids.add(id);
		}
		appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, DaysWeather41Provider.class));
		for (int id : appWidgetIds) {
			ids.add(id);
		}
		appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, Clock42Provider.class));
		for (int id : appWidgetIds) {
			ids.add(id);
		}
		appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, Clock41Provider.class));
		for (int id : appWidgetIds) {
			ids.add(id);
		}
		appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, Clock21Provider.class));
		for (int id : appWidgetIds) {
			ids.add(id);
		}
		return ids;
	}

	/**
	 * Reports whether appWidgetId is absent from ids. With ids [5, 9], an id of 9 gives false and
	 * 3 gives true; an empty list gives true for any id.
	 */
	public static boolean isWidgetDeleted(ArrayList<Integer> ids,
			int appWidgetId) {
		// Starts as true, so only a match found by the loop clears it. The loop stops at the first
		// match, so duplicates in the list change nothing.
		boolean isDeleted = true;
		for (int id : ids) {
			if (id == appWidgetId) {
				isDeleted = false;
				break;
			}
		}
		return isDeleted;
	}

	/**
	 * Each of these three checks a single provider, and any number of placed instances, from one
	 * up, makes it true.
	 */
	public static boolean isExistCurrentWeather42InDesktop(Context context) {
		int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, CurrentWeather42Provider.class));
		if (ids.length > 0) {
			return true;
		}
		return false;
	}

	public static boolean isExistCurrentWeather41InDesktop(Context context) {
		int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, CurrentWeather41Provider.class));
		if (ids.length > 0) {
			return true;
		}
		return false;
	}

	public static boolean isExistDaysWeather41InDesktop(Context context) {
		int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, DaysWeather41Provider.class));
		if (ids.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * True as soon as any one of the six widget kinds has at least one instance placed.
	 */
	public static boolean isExistAppWidgetInDesktop(Context context) {
		// The three weather checks come first so the method can return after one AppWidgetManager
		// query. Only when none of them matches does it fall back to the full six-provider list.
		if (isExistCurrentWeather42InDesktop(context)) {
			return true;
		}
		if (isExistCurrentWeather41InDesktop(context)) {
			return true;
		}
		if (isExistDaysWeather41InDesktop(context)) {
			return true;
		}
		// The clock widgets count too.
		return getWidgetIds(context).size() > 0;
	}

	public static void requestDeleteWidget(Context context, int appWidgetId) {
		context = context.getApplicationContext();
		// The service receives the request code and the widget ID together as extras in one
		// Bundle, on an intent built from the application context.
		Intent service = new Intent(context, MagicService.class);
		Bundle bundle = new Bundle();
		// request code 7: delete the widget
		bundle.putInt("magic_service_request_key_code", 7);
		bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		service.putExtras(bundle);
		context.startService(service);
	}

	public static void requestBindWidgetCity(Context context,
			WidgetInfoBean widgetInfoBean) {
		// A null widgetInfoBean sends no request at all. Otherwise the whole bean travels as a
		// Parcelable extra next to the request code.
		if (widgetInfoBean != null) {
			context = context.getApplicationContext();
			Intent service = new Intent(context, MagicService.class);
			Bundle bundle = new Bundle();
			// request code 8: bind a city to the widget
			bundle.putInt("magic_service_request_key_code", 8);
			bundle.putParcelable("widgetInfoBean", widgetInfoBean);
			service.putExtras(bundle);
			context.startService(service);
		}
	}

	/**
	 * Renders an off-screen preview bitmap for weather widget types 1, 2 and 3. It returns null
	 * when the context, widget info, theme or settings is null, or when the type is any other
	 * value. It also returns null when the theme class does not match the type (Current42ThemeBean
	 * for 1, Current41ThemeBean for 2, Days41ThemeBean for 3), or when a type 2 theme has a style
	 * other than 1 or 2. The weather bean is not checked and is handed to the preview as given.
	 */
	public static Bitmap getWidgetPreview(Activity context,
			WidgetInfoBean mWidgetInfoBean, ThemeBean mBackupThemeBean,
			WeatherBean mWeatherBean, SettingBean mSettingBean) {
		Bitmap bitmap = null;
		if (context != null && mWidgetInfoBean != null
				&& mBackupThemeBean != null && mSettingBean != null) {
			LayoutInflater inflater = context.getLayoutInflater();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			if (mWidgetInfoBean.getmWidgetType() == 1
					&& mBackupThemeBean instanceof Current42ThemeBean) {
				// The output is as wide as the screen and half as high, so a 1080-pixel width
				// gives 1080 by 540.
				int outputW = dm.widthPixels;
				int outputH = (int) (dm.widthPixels * 0.5F);
				View rootView = null;
				// Style 2 picks its own layout; any other style falls back to the default layout.
				if (mBackupThemeBean.getmStyle() == 2) {
					rootView = inflater.inflate(
							R.layout.appwidget_current_42_style2, null);
				} else {
					rootView = inflater.inflate(
							R.layout.appwidget_current_42, null);
				}
				Current42Preview mCurrent42Preview = new Current42Preview(
						rootView, context);
				// A view inflated with no parent has no size yet. It is therefore measured with
				// EXACTLY specs and laid out at the output size before the preview fills it and it
				// is captured. The same order repeats in each branch below.
				rootView.measure(MeasureSpec
						.makeMeasureSpec(outputW, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(outputH, MeasureSpec.EXACTLY));
				rootView.layout(0, 0, rootView.getMeasuredWidth(),
						rootView.getMeasuredHeight());
				// The preview is set to non-edit mode and given its own BitmapLoader, then
				// settings, weather and theme, before updateAll applies them to the views.
				mCurrent42Preview.setmIsEdit(false);
				mCurrent42Preview.setBitmapLoader(new BitmapLoader(
						context.getApplicationContext()));
				mCurrent42Preview.setmSettingBean(mSettingBean);
				mCurrent42Preview.setmWeatherBean(mWeatherBean);
				mCurrent42Preview
						.setThemeBean((Current42ThemeBean) mBackupThemeBean);
				mCurrent42Preview.updateAll();
				bitmap = CommonUtil.createViewBitmap(
						mCurrent42Preview.getRootView(), Config.ARGB_8888);
			} else if (mWidgetInfoBean.getmWidgetType() == 2
					&& mBackupThemeBean instanceof Current41ThemeBean) {
				int outputW = dm.widthPixels;
				// Four-by-one widgets keep the full width but use a quarter of it as height, so
				// 1080 pixels wide gives 1080 by 270.
				int outputH = (int) (dm.widthPixels * 0.25F);
				Current41ThemeBean theme = (Current41ThemeBean) mBackupThemeBean;
				// Only styles 1 and 2 have a layout here; any other value leaves bitmap null.
				if (theme.getmStyle() == 1) {
					View rootView = inflater.inflate(
							R.layout.appwidget_current_41_style1, null);
					Current41Style1Preview mCurrent41Style1Preview = new Current41Style1Preview(
							rootView, context);
					rootView.measure(MeasureSpec
							.makeMeasureSpec(outputW, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(outputH,
									MeasureSpec.EXACTLY));
					rootView.layout(0, 0, rootView.getMeasuredWidth(),
							rootView.getMeasuredHeight());
					mCurrent41Style1Preview.setmIsEdit(false);
					mCurrent41Style1Preview.setBitmapLoader(new BitmapLoader(
							context.getApplicationContext()));
					mCurrent41Style1Preview.setmSettingBean(mSettingBean);
					mCurrent41Style1Preview.setmWeatherBean(mWeatherBean);
					mCurrent41Style1Preview
							.setThemeBean((Current41ThemeBean) mBackupThemeBean);
					mCurrent41Style1Preview.updateAll();
					bitmap = CommonUtil.createViewBitmap(
							mCurrent41Style1Preview.getRootView(),
							Config.ARGB_8888);
				} else if (theme.getmStyle() == 2) {
					View rootView = context.getLayoutInflater().inflate(
							R.layout.appwidget_current_41_style2, null);
					Current41Style2Preview mCurrent41Style2Preview = new Current41Style2Preview(
							rootView, context);
					rootView.measure(MeasureSpec
							.makeMeasureSpec(outputW, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(outputH,
									MeasureSpec.EXACTLY));
					rootView.layout(0, 0, rootView.getMeasuredWidth(),
							rootView.getMeasuredHeight());
					mCurrent41Style2Preview.setmIsEdit(false);
					mCurrent41Style2Preview.setBitmapLoader(new BitmapLoader(
							context.getApplicationContext()));
					mCurrent41Style2Preview.setmSettingBean(mSettingBean);
					mCurrent41Style2Preview.setmWeatherBean(mWeatherBean);
					mCurrent41Style2Preview
							.setThemeBean((Current41ThemeBean) mBackupThemeBean);
					mCurrent41Style2Preview.updateAll();
					bitmap = CommonUtil.createViewBitmap(
							mCurrent41Style2Preview.getRootView(),
							Config.ARGB_8888);
				}
			} else if (mWidgetInfoBean.getmWidgetType() == 3
					&& mBackupThemeBean instanceof Days41ThemeBean) {
				int outputW = dm.widthPixels;
				int outputH = (int) (dm.widthPixels * 0.25F);
				View rootView = null;
				// As with type 1, style 2 has its own layout and every other style uses the
				// default one.
				if (mBackupThemeBean.getmStyle() == 2) {
					rootView = inflater.inflate(
							R.layout.appwidget_days_41_style2, null);
				} else {
					rootView = inflater
							.inflate(R.layout.appwidget_days_41, null);
				}
				// Unlike the other previews, Days41Preview also receives the style number in its
				// constructor.
				Days41Preview mDays41Preview = new Days41Preview(
						mBackupThemeBean.getmStyle(), rootView, context);
				rootView.measure(MeasureSpec
						.makeMeasureSpec(outputW, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(outputH, MeasureSpec.EXACTLY));
				rootView.layout(0, 0, rootView.getMeasuredWidth(),
						rootView.getMeasuredHeight());
				mDays41Preview.setmIsEdit(false);
				mDays41Preview.setBitmapLoader(new BitmapLoader(context
						.getApplicationContext()));
				mDays41Preview.setmSettingBean(mSettingBean);
				mDays41Preview.setmWeatherBean(mWeatherBean);
				mDays41Preview.setThemeBean((Days41ThemeBean) mBackupThemeBean);
				mDays41Preview.updateAll();
				bitmap = CommonUtil.createViewBitmap(
						mDays41Preview.getRootView(), Config.ARGB_8888);
			}
		}
		return bitmap;
	}

	/**
	 * Returns the display name of a widget's style as a localized string, chosen from the widget's
	 * type number and its theme's class and style.
	 */
	public static String getWidgetStyleName(Context context,
			WidgetInfoBean mWidgetInfoBean, ThemeBean mThemeBean) {
		// This is kept when the widget info is null, the type is not 1 to 6, or the theme is null
		// or of the wrong class for the type.
		int stringId = R.string.unknown;
		if (mWidgetInfoBean != null) {
			switch (mWidgetInfoBean.getmWidgetType()) {
			case 1:
				if (mThemeBean != null
						&& mThemeBean instanceof Current42ThemeBean) {
					// Only style 2 gets the second name; every other style value, including 0 or
					// 3, maps to the style 1 name.
					if (mThemeBean.getmStyle() == 2) {
						stringId = R.string.widget_type1_style2_name;
					} else {
						stringId = R.string.widget_type1_style1_name;
					}
				}
				break;
			case 2:
				if (mThemeBean != null
						&& mThemeBean instanceof Current41ThemeBean) {
					if (mThemeBean.getmStyle() == 2) {
						stringId = R.string.widget_type2_style2_name;
					} else {
						stringId = R.string.widget_type2_style1_name;
					}
				}
				break;
			case 3:
				if (mThemeBean != null
						&& mThemeBean instanceof Days41ThemeBean) {
					if (mThemeBean.getmStyle() == 2) {
						stringId = R.string.widget_type3_style2_name;
					} else {
						stringId = R.string.widget_type3_style1_name;
					}
				}
				break;
			// The clocks: 4x2 and 2x1 have one style, 4x1 two.
			case 4:
			case 6:
				// instanceof is false for null, so a null theme also keeps the unknown name, just
				// as the explicit null checks do in the cases above.
				if (mThemeBean instanceof ClockThemeBean) {
					// Types 4 and 6 share this case and differ only in which single-style name
					// they get.
					stringId = mWidgetInfoBean.getmWidgetType() == 4 ? R.string.widget_type4_style1_name
							: R.string.widget_type6_style1_name;
				}
				break;
			case 5:
				if (mThemeBean instanceof ClockThemeBean) {
					// Style 2 selects the second name and any other style value the first.
					stringId = mThemeBean.getmStyle() == 2 ? R.string.widget_type5_style2_name
							: R.string.widget_type5_style1_name;
				}
				break;

			default:
				break;
			}
		}
		// getString resolves the chosen ID against the caller's context, so the name follows that
		// context's locale.
		return context.getString(stringId);
	}
}
