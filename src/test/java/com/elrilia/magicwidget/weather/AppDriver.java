package com.elrilia.magicwidget.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.StubServerSetup;
import com.elrilia.magicwidget.city.handler.SearchCityManager;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.home.HomeActivity;
import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.weather.handler.WeatherHandler;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.evrotia.goweather.city.SearchCityBean;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Drives the app in the city and weather tests: the stand-in server, the app's start, the
 * services it starts, and time passing on the main thread while background work runs.
 */
public final class AppDriver {
	private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();

	private AppDriver() {
	}

	/** The stand-in server up and the app's data loaded, as after the splash screen. */
	public static Application start() throws Exception {
		StubServerSetup.start();
		while (!ManagerScheduler.getSingleton().isAllManagerReady()) {
			settle(100);
		}
		return RuntimeEnvironment.getApplication();
	}

	public static HomeActivity home(Intent intent) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		settle(500);
		return home;
	}

	/** Lets ms pass on the main looper, giving background threads time, and runs started services. */
	@SuppressWarnings("unchecked")
	public static void settle(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(s.getComponent().getClassName());
				if (!SERVICES.containsKey(cls)) {
					SERVICES.put(cls, Robolectric.buildService(cls, s).create());
				}
				SERVICES.get(cls).withIntent(s).startCommand(0, 1);
			}
		}
	}

	/** Lets time pass until the condition holds; fails after 400 steps (40 s on the looper, 10 s or more real). */
	public static void until(BooleanSupplier condition) throws Exception {
		for (int step = 0; !condition.getAsBoolean(); step++) {
			if (step == 400) {
				throw new AssertionError("still waiting after 400 steps");
			}
			settle(100);
		}
	}

	/** Adds the go_city city of that name as the user does by search, and waits for its weather. */
	public static void addCity(String name) throws Exception {
		SearchCityBean city = SearchCityManager.searchCityInChinese(RuntimeEnvironment.getApplication(), name,
				R.raw.go_city, null).get(0);
		WeatherManger.getSingleton().addMauallyCity(city);
		weatherFor(city.getCityId());
	}

	/** Waits until the city's weather is stored and the update has been told. */
	public static void weatherFor(String cityId) throws Exception {
		until(() -> stored(cityId, "temp") != null && !WeatherHandler.isUpdatingWeather());
		settle(200);
	}

	/** One column of a weather_now row (null when the city is not stored). */
	public static String stored(String cityId, String column) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MagicContentProvider.TABLE_CODE_WEATHER_INFO_URI, new String[] {column}, "id=?", new String[] {cityId}, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static void store(String cityId, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		RuntimeEnvironment.getApplication().getContentResolver().update(
				MagicContentProvider.TABLE_CODE_WEATHER_INFO_URI, values, "id=?", new String[] {cityId});
	}

	/** Taps the row of a list showing that position, as a finger does. */
	public static void tapRow(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	public static void longPressRow(ListView list, int position) {
		AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
		l.onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}
}
