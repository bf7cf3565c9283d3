package com.elrilia.magicwidget.store.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilia.magicwidget.AppHost;
import com.elrilia.magicwidget.home.HomeIntentUtils;

/** The user around the store in tests: its pages and texts; the device is AppHost's. */
public final class StoreRun extends AppHost {
	private StoreRun() {
	}

	/** The home screen opened on the store's page (0 featured, 1 all, 2 local). */
	public static Activity openStore(int page) throws Exception {
		start();
		Activity home = open(HomeIntentUtils.toThemeStoreIntent(app(), page));
		while (shadowOf(home).getNextStartedActivity() != null) {
			// the user guide that home opens on a first start is left aside
		}
		return home;
	}

	/** The user drops a widget on the home screen and saves it in its editor (a weather widget asks for a city: not now). */
	public static int placeWidget(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> diy)
			throws Exception {
		int id = place(provider, layout);
		done(open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(app(), diy).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)));
		return id;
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
