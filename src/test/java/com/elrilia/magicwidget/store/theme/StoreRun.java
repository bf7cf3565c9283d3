package com.elrilia.magicwidget.store.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.RunApp;
import com.elrilia.magicwidget.StubServerSetup;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.diy.AppWidgetCurrent42DiyActivity;
import com.elrilia.magicwidget.home.HomeActivity;
import com.elrilia.magicwidget.home.HomeIntentUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The system around the store in tests: time passing, the services the app starts, the activities it opens. */
public final class StoreRun {
	private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
	private static int sStartId;

	private StoreRun() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The home screen opened on the store's page (0 featured, 1 all, 2 local). */
	public static Activity openStore(int page) throws Exception {
		start();
		Activity home = Robolectric.buildActivity(HomeActivity.class, HomeIntentUtils.toThemeStoreIntent(app(), page)).setup().get();
		while (shadowOf(home).getNextStartedActivity() != null) {
			// the user guide that home opens on a first start is left aside
		}
		return home;
	}

	/** The app started, the stand-in server up, the storage mounted. */
	public static void start() throws Exception {
		RunApp.warmUpNativeGraphics();
		StubServerSetup.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pumpUntil(() -> ManagerScheduler.getSingleton().isAllManagerReady());
	}

	/** A theme center pack already downloaded: its folder in the theme folder. */
	public static void installPack(String resId) throws Exception {
		Path from = Paths.get("stubs/com/elrilia/magicwidget/stubserver/themes", resId);
		Path to = new File(Environment.getExternalStorageDirectory(), "MagicWidget/themeres/" + resId).toPath();
		Files.createDirectories(to.getParent());
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, to.resolve(from.relativize(f).toString()));
			}
		}
	}

	/** The user drops a 4x2 weather widget on the home screen and saves it in its editor (no city). */
	public static int placeWidget() throws Exception {
		int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(CurrentWeather42Provider.class,
				R.layout.appwidget_current_42);
		Activity editor = Robolectric.buildActivity(AppWidgetCurrent42DiyActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
				.setup().get();
		pump(500);
		editor.findViewById(R.id.diy_done).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel).performClick();
		pumpUntil(editor::isFinishing);
		pump(500);
		return id;
	}

	/** The next activity the app started, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets time pass: the main looper, the background threads and the services the app starts. */
	public static void pump(long ms) {
		for (long t = 0; t < ms; t += step() ? 50 : 0) {
		}
	}

	public static void pumpUntil(BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			step();
		}
	}

	/** Runs one task on the main looper if one is due (false), else lets 50 ms pass (true). */
	@SuppressWarnings("unchecked")
	private static boolean step() {
		if (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			return false;
		}
		try {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (Intent s; (s = shadowOf(app()).getNextStartedService()) != null;) {
				String name = s.getComponent().getClassName();
				ServiceController<? extends Service> c = sServices.get(name);
				if (c == null || shadowOf(c.get()).isStoppedBySelf()) {
					c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), s).create();
					sServices.put(name, c);
				}
				c.get().onStartCommand(s, 0, ++sStartId); // the controller's startCommand would idle the looper
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	/** The shown TextViews' texts under v, in order (empty ones left out). */
	public static String texts(View v) {
		if (!v.isShown()) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + "|" : "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
