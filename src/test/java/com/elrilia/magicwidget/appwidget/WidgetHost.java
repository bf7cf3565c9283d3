package com.elrilia.magicwidget.appwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.core.MagicApplication;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.diy.theme.ConfigManager;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.themeres.ThemeResScanner;
import com.elrilia.magicwidget.product.ProductPayInfo;
import com.elrilia.magicwidget.service.AppWidgetService;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.evrotia.goweather.city.SearchCityBean;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home screen and the system in widget tests: places widgets through the AppWidgetManager
 * shadow, sends the providers their broadcasts, and runs the services the app starts.
 */
public final class WidgetHost {
	private static final Map<Class<?>, ServiceController<? extends Service>> sServices = new HashMap<>();
	private static int sStartId = 1;

	private WidgetHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static ShadowAppWidgetManager awm() {
		return shadowOf(AppWidgetManager.getInstance(app()));
	}

	/** The user drops the widget on the home screen: the host binds an id and the provider updates it. */
	public static int place(Class<? extends AppWidgetProvider> provider, int initialLayout) {
		int id = awm().createWidget(provider, initialLayout);
		pump(300);
		return id;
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

	/** The paid state, as the licence check stores and announces it. */
	public static void setPaidState(int state) {
		ProductPayInfo payInfo = MagicApplication.getProductManager(app())
				.getProductPayInfo("com.elrilia.magicwidget.product.googlemarketpay");
		payInfo.setAlreadyPaid(state);
		app().sendBroadcast(new Intent("com.elrilia.magicwidget.ACTION_CHANGE_LICENSE_STATE")
				.putExtra("extra_change_license_state", state));
		pump(300);
	}

	/**
	 * Lets the main looper, the background threads and the started services run for at least ms,
	 * then until all of them are idle.
	 */
	public static void pump(long ms) {
		long end = System.nanoTime() + ms * 1000000L;
		int quiet = 0;
		while (System.nanoTime() < end || quiet < 3) {
			step();
			quiet = isIdle() ? quiet + 1 : 0;
			if (System.nanoTime() > end + 10000 * 1000000L) {
				throw new AssertionError("the app does not settle");
			}
		}
	}

	private static boolean isIdle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Looper queryWorker = ReflectionHelpers.getStaticField(AsyncQueryHandler.class, "sLooper");
		return shadowOf(Looper.getMainLooper()).isIdle() && shadowOf(app()).peekNextStartedService() == null
				&& pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& (queryWorker == null || shadowOf(queryWorker).isIdle());
	}

	public static void pumpUntil(BooleanSupplier condition) {
		long end = System.nanoTime() + 10000 * 1000000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			step();
		}
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			startService(intent);
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static void startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> controller = sServices.get(cls);
			if (controller == null) {
				controller = Robolectric.buildService(cls, intent).create();
				sServices.put(cls, controller);
			}
			controller.withIntent(intent).startCommand(0, sStartId++);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Moves the clock on, as the time passing would. */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		pump(100);
	}

	public static View view(int widgetId, int viewId) {
		return awm().getViewFor(widgetId).findViewById(viewId);
	}

	public static String text(int widgetId, int viewId) {
		return ((TextView) view(widgetId, viewId)).getText().toString();
	}

	/** The file an image view of the widget shows. */
	public static Uri image(int widgetId, int viewId) {
		return ReflectionHelpers.getField(view(widgetId, viewId), "mUri");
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
