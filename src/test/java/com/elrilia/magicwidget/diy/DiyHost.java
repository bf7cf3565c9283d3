package com.elrilia.magicwidget.diy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.MagicApplication;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The launcher, the system and the user around the DIY screens in tests. */
final class DiyHost {
	private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
	private static int sStartId;

	private DiyHost() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The widgets draw their theme only in the paid state: a test that looks at the widget sets it
	 * here, as the licence check would store and announce it (the licence stays in force otherwise).
	 */
	static void setPaid() {
		MagicApplication.getProductManager(app()).getProductPayInfo("com.elrilia.magicwidget.product.googlemarketpay")
				.setAlreadyPaid(1);
		app().sendBroadcast(new Intent("com.elrilia.magicwidget.ACTION_CHANGE_LICENSE_STATE")
				.putExtra("extra_change_license_state", 1));
	}

	/** The launcher places the widget under this id; the system asks its provider to update it. */
	static void place(Class<? extends AppWidgetProvider> provider, int id) throws Exception {
		AppWidgetManager awm = AppWidgetManager.getInstance(app());
		shadowOf(awm).bindAppWidgetId(id, new ComponentName(app(), provider));
		provider.getDeclaredConstructor().newInstance().onUpdate(app(), awm, new int[] { id });
		pumpUntil(() -> ManagerScheduler.getSingleton().isAllManagerReady());
		pump(300);
	}

	/** The launcher's configure start for a placed widget. */
	static Intent configure(Class<? extends Activity> diy, int id) {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app(), diy)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	/** Creates and shows the activity the intent names, and waits until a DIY screen's data is ready. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		T a = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		if (a instanceof DiyActivity) {
			pumpUntil(() -> ((DiyActivity) a).isAllDataReady());
			pump(500);
		}
		return a;
	}

	/** The activity this one started last, opened. */
	static <T extends Activity> T next(Activity from) throws Exception {
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** Taps the toolbar tool with this label. */
	static void tool(Activity a, String label) {
		ViewGroup tools = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tool_bar)).getChildAt(0);
		for (int i = 0; i < tools.getChildCount(); i++) {
			View item = tools.getChildAt(i);
			if (label.contentEquals(((TextView) item.findViewById(R.id.diy_operat_label)).getText())) {
				item.performClick();
				pump(100);
				return;
			}
		}
		throw new AssertionError("no tool " + label);
	}

	/** The panel shown under the toolbar. */
	static View panel(Activity a) {
		ViewGroup panels = a.findViewById(R.id.operat_panel_container);
		for (int i = 0; i < panels.getChildCount(); i++) {
			if (panels.getChildAt(i).getVisibility() == View.VISIBLE) {
				return panels.getChildAt(i);
			}
		}
		throw new AssertionError("no panel shown");
	}

	/** Taps the item at this position of the shown panel's list. */
	static void pick(Activity a, int position) {
		((ViewGroup) panel(a).findViewById(R.id.horizontalListView)).getChildAt(position).performClick();
		pump(100);
	}

	/** The view with this id in the shown panel. */
	static <V extends View> V inPanel(Activity a, int id) {
		return panel(a).findViewById(id);
	}

	/** The dialog on screen, or null. */
	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Taps Done; with no city yet the screen asks to add one, and the user answers "Not now". */
	static void done(Activity a) {
		a.findViewById(R.id.diy_done).performClick();
		pump(200);
		if (dialog() != null && dialog().findViewById(R.id.confirm_cancel) != null) {
			dialog().findViewById(R.id.confirm_cancel).performClick();
		}
		pumpUntil(a::isFinishing);
		pump(1000);
	}

	/** The editor's theme for the style in view. */
	static <T> T editedTheme(Activity a) {
		return ReflectionHelpers.getField(a, "mThemeBean");
	}

	/** The file an image of the placed widget shows. */
	static Uri widgetImage(int id, int viewId) {
		return ReflectionHelpers.getField(shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id).findViewById(viewId), "mUri");
	}

	static View widgetView(int id, int viewId) {
		return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id).findViewById(viewId);
	}

	/** A theme pack downloaded to the SD card: a copy of the bundled one under another id and title. */
	static void installPack(String uuid) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		copyAssets("themeres/magic-theme-res-style1",
				new File(Environment.getExternalStorageDirectory(), Constants.THEME_RES_ROOT_DIR + "/" + uuid), uuid);
	}

	private static void copyAssets(String from, File to, String uuid) throws Exception {
		for (String child : app().getAssets().list(from)) {
			File target = new File(to, child);
			if (!child.endsWith(".png") && !child.endsWith(".xml")) {
				copyAssets(from + "/" + child, target, uuid);
				continue;
			}
			target.getParentFile().mkdirs();
			try (InputStream in = app().getAssets().open(from + "/" + child); FileOutputStream out = new FileOutputStream(target)) {
				byte[] bytes = in.readAllBytes();
				out.write(child.endsWith(".xml") ? new String(bytes, "UTF-8").replace("magic-theme-res-style1", uuid)
						.replace("title=\"Default\"", "title=\"" + uuid + "\"").getBytes("UTF-8") : bytes);
			}
		}
	}

	/** Stops the services the app started, as the system would: their widget managers let go. */
	static void stopServices() {
		for (ServiceController<? extends Service> c : sServices.values()) {
			c.destroy();
		}
		sServices.clear();
	}

	/** Lets time pass: the main looper, the background threads and the services the app starts. */
	static void pump(long ms) {
		long end = System.nanoTime() + ms * 1_000_000L;
		do {
			step();
		} while (System.nanoTime() < end);
	}

	static void pumpUntil(BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			step();
		}
	}

	@SuppressWarnings("unchecked")
	private static void step() {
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
				c.withIntent(s).startCommand(0, ++sStartId);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
