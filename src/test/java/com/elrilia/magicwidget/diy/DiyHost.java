package com.elrilia.magicwidget.diy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrilia.magicwidget.AppHost;
import com.elrilia.magicwidget.R;

import java.util.Arrays;

import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/** The launcher and the user around the DIY screens in tests; the rest of the device is AppHost's. */
final class DiyHost extends AppHost {
	private DiyHost() {
	}

	/** The launcher places the widget under this id (a class's tests share the app's statics: each takes its own ids). */
	public static int place(Class<? extends AppWidgetProvider> provider, int id) {
		ReflectionHelpers.setStaticField(ShadowAppWidgetManager.class, "nextWidgetId", id);
		return AppHost.place(provider, LAYOUTS[Arrays.asList(PROVIDERS).indexOf(provider)]);
	}

	/** The launcher's configure start for a placed widget. */
	static Intent configure(Class<? extends Activity> diy, int id) {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app(), diy)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	/** Taps the toolbar tool showing this image (R.drawable.mgw_diy_operat_item_*_selector, each with its word). */
	static void tool(Activity a, int image) {
		ViewGroup tools = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tool_bar)).getChildAt(0);
		for (int i = 0; i < tools.getChildCount(); i++) {
			View item = tools.getChildAt(i);
			if (shadowOf(((ImageView) item.findViewById(R.id.diy_operat)).getDrawable()).getCreatedFromResId() == image) {
				item.performClick();
				pump(100);
				return;
			}
		}
		throw new AssertionError("no tool " + image);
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

	/** The editor's theme for the style in view. */
	static <T> T editedTheme(Activity a) {
		return ReflectionHelpers.getField(a, "mThemeBean");
	}
}
