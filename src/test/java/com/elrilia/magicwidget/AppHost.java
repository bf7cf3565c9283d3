package com.elrilia.magicwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrilia.magicwidget.appwidget.provider.Clock21Provider;
import com.elrilia.magicwidget.appwidget.provider.Clock41Provider;
import com.elrilia.magicwidget.appwidget.provider.Clock42Provider;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather41Provider;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.appwidget.provider.DaysWeather41Provider;
import com.elrilia.magicwidget.core.MagicApplication;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.diy.DiyActivity;
import com.elrilia.magicwidget.product.EncryptArithmetic;
import com.elrilia.magicwidget.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device around the app in tests: time passing, the services the app starts, the activities it
 * opens, the home screen's widgets, the paid state and theme packs on the SD card. The drivers of
 * each area extend it with their own steps.
 */
public class AppHost {
	/** The provider and initial layout of each widget type (1 to 6). */
	public static final Class<?>[] PROVIDERS = { null, CurrentWeather42Provider.class, CurrentWeather41Provider.class,
			DaysWeather41Provider.class, Clock42Provider.class, Clock41Provider.class, Clock21Provider.class };
	public static final int[] LAYOUTS = { 0, R.layout.appwidget_current_42, R.layout.appwidget_current_41_style1,
			R.layout.appwidget_days_41, R.layout.appwidget_clock_42, R.layout.appwidget_clock_41_style1,
			R.layout.appwidget_clock_21 };
	private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
	private static int sStartId;

	protected AppHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app started as on a device: the stand-in server up, the SD card mounted, the app's data loaded. */
	public static Application start() throws Exception {
		warmUpNativeGraphics();
		StubServerSetup.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pumpUntil(() -> ManagerScheduler.getSingleton().isAllManagerReady());
		return app();
	}

	/**
	 * Native graphics look their JNI classes up on first use, and a first use on two of the app's
	 * threads at once aborts the JVM ("JniConstants: Class not found"): use them once on this thread.
	 */
	public static void warmUpNativeGraphics() throws Exception {
		File png = File.createTempFile("warm", ".png");
		try (FileOutputStream fos = new FileOutputStream(png)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		try (FileInputStream in = new FileInputStream(png)) {
			BitmapFactory.decodeFileDescriptor(in.getFD());
		}
		png.delete();
	}

	/**
	 * Lets time pass: ms on the clock, in 50 ms steps, and at least ms in real time for the background
	 * threads, then until the main looper, the background threads and the started services are idle.
	 */
	public static void pump(long ms) {
		long end = System.nanoTime() + ms * 1_000_000L;
		for (long t = 0; t < ms; t += step(50) ? 50 : 0) {
		}
		for (int quiet = 0; System.nanoTime() < end || quiet < 3; quiet = isIdle() ? quiet + 1 : 0) {
			step(0);
			if (System.nanoTime() > end + 20_000_000_000L) {
				throw new AssertionError("the app does not settle");
			}
		}
	}

	/**
	 * Lets time pass until the condition holds with no task due on the main looper (20 s at most in
	 * real time); the condition is asked after each task.
	 */
	public static void pumpUntil(BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean() || !shadowOf(Looper.getMainLooper()).isIdle()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			step(50);
		}
	}

	/** Runs one task on the main looper if one is due (false), else lets ms pass and runs the started services (true). */
	private static boolean step(long ms) {
		if (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			return false;
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		startServices();
		return true;
	}

	private static boolean isIdle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Looper queryWorker = ReflectionHelpers.getStaticField(AsyncQueryHandler.class, "sLooper");
		return shadowOf(Looper.getMainLooper()).isIdle() && shadowOf(app()).peekNextStartedService() == null
				&& pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& (queryWorker == null || shadowOf(queryWorker).isIdle());
	}

	/** Runs the services the app started: onCreate once (again after stopSelf), onStartCommand per start. */
	@SuppressWarnings("unchecked")
	public static void startServices() {
		try {
			for (Intent s; (s = shadowOf(app()).getNextStartedService()) != null;) {
				String name = s.getComponent().getClassName();
				ServiceController<? extends Service> c = sServices.get(name);
				if (c == null || shadowOf(c.get()).isStoppedBySelf()) {
					c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), s).create();
					sServices.put(name, c);
				}
				c.get().onStartCommand(s, 0, ++sStartId); // the controller's startCommand would idle the looper
			}
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Stops the services the app started, as the system would: their widget managers let go. */
	public static void stopServices() {
		for (ServiceController<? extends Service> c : sServices.values()) {
			c.destroy();
		}
		sServices.clear();
	}

	/** Creates and shows the activity the intent names; a DIY screen once its data is ready. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		T a = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		if (a instanceof DiyActivity) {
			pumpUntil(() -> ((DiyActivity) a).isAllDataReady());
			pump(500);
		}
		return a;
	}

	/** The activity this one started last, opened. */
	public static <T extends Activity> T next(Activity from) throws Exception {
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** The dialog on screen, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Taps Done; with no city yet the screen asks to add one, and the user answers "Not now". */
	public static void done(Activity a) {
		a.findViewById(R.id.diy_done).performClick();
		pump(200);
		if (dialog() != null && dialog().findViewById(R.id.confirm_cancel) != null) {
			dialog().findViewById(R.id.confirm_cancel).performClick();
		}
		pumpUntil(a::isFinishing);
		pump(1000);
	}

	public static ShadowAppWidgetManager awm() {
		return shadowOf(AppWidgetManager.getInstance(app()));
	}

	/** The user drops the widget on the home screen: the host binds an id and the provider updates it. */
	public static int place(Class<? extends AppWidgetProvider> provider, int initialLayout) {
		int id = awm().createWidget(provider, initialLayout);
		pumpUntil(() -> ManagerScheduler.getSingleton().isAllManagerReady());
		pump(300);
		return id;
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

	/**
	 * The paid state, as the licence check stores and announces it (the licence stays in force
	 * otherwise). Only a test that needs it sets it, in its own call, and says so there.
	 */
	public static void setPaidState(int state) {
		MagicApplication.getProductManager(app()).getProductPayInfo("com.elrilia.magicwidget.product.googlemarketpay")
				.setAlreadyPaid(state);
		app().sendBroadcast(new Intent("com.elrilia.magicwidget.ACTION_CHANGE_LICENSE_STATE")
				.putExtra("extra_change_license_state", state));
		pump(300);
	}

	/**
	 * Waits until the paid-state file, written on a background thread, holds this state. Only then
	 * may a new ProductManager read it: one that finds no file, or one half written, writes a new one.
	 */
	public static void awaitStoredPaidState(int state) throws Exception {
		for (int i = 0; i < 500; i++) {
			for (File file : app().getFilesDir().listFiles()) {
				try {
					if (new String(EncryptArithmetic.tripleDesDencrypt(Files.readAllBytes(file.toPath())), "utf-8")
							.contains("<paid>" + state + "</paid>")) {
						return;
					}
				} catch (Exception notThePaidStateFile) {
					// another file, or this one half written
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("paid state " + state + " not stored");
	}

	/**
	 * A theme pack downloaded to the SD card: the stand-in server's pack of that id, or else a copy
	 * of the bundled one under that id and title.
	 */
	public static void installPack(String id) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Path from = Paths.get("stubs/com/elrilia/magicwidget/stubserver/themes", id);
		boolean bundled = !Files.exists(from);
		from = bundled ? Paths.get("src/main/assets/themeres/magic-theme-res-style1") : from;
		Path to = new File(Environment.getExternalStorageDirectory(), Constants.THEME_RES_ROOT_DIR + "/" + id).toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(target);
				} else if (bundled && f.toString().endsWith(".xml")) {
					Files.writeString(target, Files.readString(f).replace("magic-theme-res-style1", id)
							.replace("title=\"Default\"", "title=\"" + id + "\""));
				} else {
					Files.copy(f, target);
				}
			}
		}
	}
}
