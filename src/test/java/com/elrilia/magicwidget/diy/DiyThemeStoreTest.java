package com.elrilia.magicwidget.diy;

import static com.elrilia.magicwidget.diy.DiyHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.store.theme.activity.ThemeStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A theme chosen in the store for this widget comes back to the editor, then to the widget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyThemeStoreTest {

	@Test
	public void storeThemeGoesToThePreviewThenTheWidget() throws Exception {
		setPaidState(1); // paid state: the widget draws its theme only then
		installPack("test-pack");
		place(CurrentWeather42Provider.class, 12);
		// A widget being configured has no saved theme yet: the store hands the pack back to the editor.
		Activity diy = open(configure(AppWidgetCurrent42DiyActivity.class, 12));
		applyFromStore(diy, "test-pack");
		assertTrue(((Current42ThemeBean) editedTheme(diy)).getmBackground().getmOriginalPath().contains("/test-pack/"));
		done(diy);
		Current42ThemeBean saved = (Current42ThemeBean) WidgetThemeManager.getSingleton().getThemeBean(12);
		assertTrue(saved.getmBackground().getmOriginalPath().contains("/test-pack/"));
		assertTrue(image(12, R.id.widget_bg).getPath().endsWith(saved.getmBackground().getmSrcPath()));

		// A placed widget: the store saves the pack for it, and the open editor shows what was saved.
		diy = open(new Intent(app(), AppWidgetCurrent42DiyActivity.class).putExtra("entrance", 2).putExtra("appWidgetId", 12));
		applyFromStore(diy, "Default");
		saved = (Current42ThemeBean) WidgetThemeManager.getSingleton().getThemeBean(12);
		assertTrue(saved.getmBackground().getmOriginalPath().startsWith("themeres/magic-theme-res-style1/"));
		assertEquals(saved.getmThemeId(), ((Current42ThemeBean) editedTheme(diy)).getmThemeId());
		assertTrue(image(12, R.id.widget_bg).getPath().endsWith(saved.getmBackground().getmSrcPath()));
	}

	/** The background panel's "More" opens the store on backgrounds for this widget; the pack is applied there. */
	private static void applyFromStore(Activity diy, String title) throws Exception {
		inPanel(diy, R.id.shop_icon).performClick();
		Intent toStore = shadowOf(diy).getNextStartedActivity();
		assertEquals(ThemeStoreActivity.class.getName(), toStore.getComponent().getClassName());
		assertEquals(1, toStore.getIntExtra("theme_filter", 0));
		Activity store = open(toStore);
		store.findViewById(R.id.store_indicator_local_layout).performClick();
		pumpUntil(() -> tile(store.findViewById(R.id.store_theme_listview_local), title) != null);
		tile(store.findViewById(R.id.store_theme_listview_local), title).performClick();
		pumpUntil(store::isFinishing);
		pump(1000);
	}

	/** The apply button of the store tile showing this title. */
	private static View tile(View v, String title) {
		if (v instanceof TextView && v.isShown() && title.contentEquals(((TextView) v).getText())) {
			View cell = (View) v.getParent().getParent();
			View apply = cell.findViewById(R.id.store_theme_download);
			return apply != null ? apply : cell.findViewById(R.id.store_theme_download2);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = tile(((ViewGroup) v).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
