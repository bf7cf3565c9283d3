package com.elrilia.magicwidget.appwidget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.elrilia.magicwidget.AppHost;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.diy.theme.ConfigManager;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.themeres.ThemeResScanner;
import com.elrilia.magicwidget.service.AppWidgetService;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.evrotia.goweather.city.SearchCityBean;

import java.time.Duration;
import java.util.Map;

/**
 * The home screen and the system in widget tests: sends the providers their broadcasts and saves
 * their themes; placing, time passing and the started services are AppHost's.
 */
public final class WidgetHost extends AppHost {
	private WidgetHost() {
	}

	/** The user removes the widget from the home screen: the system tells its provider. */
	public static void remove(int widgetId) {
		awm().getAppWidgetProviderFor(widgetId).onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		pump(500);
	}

	/** The DIY editor's save for a placed widget: the theme, then its request to AppWidgetService. */
	public static ThemeBean configure(int widgetId, int widgetType, int layout) {
		ThemeBean theme = saveTheme(widgetId, widgetType, layout);
		app().startService(new Intent(app(), AppWidgetService.class)
				.putExtra("appwidget_service_request_key_code", new int[] { 0, 1, 2, 3, 7, 8, 9 }[widgetType])
				.putExtra("appwidget_service_request_key_action", "com.elrilia.magicwidget.action.APPWIDGET_UPDATE")
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId }));
		pump(500);
		return theme;
	}

	/** What the DIY editor saves for a widget: the bundled pack's theme for this type and layout. */
	public static ThemeBean saveTheme(int widgetId, int widgetType, int layout) {
		pumpUntil(() -> ManagerScheduler.getSingleton().isAllManagerReady());
		ThemeBean theme = ThemeConfiguration.makeThemeBeanFormThemeResBean(app(),
				new ThemeResScanner(app()).scanAssetsRes().get(0), widgetType, layout);
		WidgetInfoBean info = new WidgetInfoBean();
		info.setmWidgetId(widgetId);
		info.setmWidgetType(widgetType);
		final boolean[] done = { false };
		ConfigManager configManager = new ConfigManager(app());
		configManager.setOnConfigManagerListener((datas, results) -> done[0] = results.get(info));
		configManager.startSaveThemeBean(theme, info);
		pumpUntil(() -> done[0]);
		return theme;
	}

	/** A city added in city management, with its weather fetched from the stand-in server. */
	public static void addCity(String cityId, String name) {
		pumpUntil(() -> ManagerScheduler.getSingleton().isAllManagerReady());
		WeatherManger.getSingleton().addMauallyCity(new SearchCityBean(cityId, name, "", "", "0", ""));
		pumpUntil(() -> {
			for (WeatherBean bean : WeatherManger.loadWeatherBeans(app())) {
				if (bean.getCityId().equals(cityId) && bean.nowBean.getTimestamp() > 0) {
					return true;
				}
			}
			return false;
		});
		pump(500);
	}

	/** Moves the clock on, as the time passing would. */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		pump(100);
	}

	/** The theme image (its name in the pack, e.g. "number_3.png") an image view shows, or null. */
	public static String shown(int widgetId, int viewId, ImagesAtom images) {
		for (Map.Entry<String, ImageAtom> entry : images.getmImageAtoms().entrySet()) {
			if (entry.getValue().getSrcPathUri().equals(image(widgetId, viewId))) {
				return entry.getKey();
			}
		}
		return null;
	}
}
