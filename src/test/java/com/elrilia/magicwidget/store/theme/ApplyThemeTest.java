package com.elrilia.magicwidget.store.theme;

import static com.elrilia.magicwidget.store.theme.StoreRun.app;
import static com.elrilia.magicwidget.store.theme.StoreRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.view.ViewGroup;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.diy.AppWidgetCurrent42DiyActivity;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.themeres.ThemeResScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyThemeTest {

	/** A local pack applied from the store frame redraws the placed widget; the pack is then in use. */
	@Test
	public void applyFromTheStoreRedrawsThePlacedWidget() throws Exception {
		StoreRun.start();
		StoreRun.installPack("magic-theme-res-ember");
		Activity home = StoreRun.openStore(2);
		ViewGroup local = (ViewGroup) ((ViewGroup) home.findViewById(R.id.store_scrollgroup)).getChildAt(2);
		StoreRun.pumpUntil(() -> texts(local).contains("Ember"));
		// the widget draws its themed face only in the paid state: this test sets it (after home's licence check)
		StoreRun.setPaidState(1);
		int id = StoreRun.placeWidget(CurrentWeather42Provider.class, R.layout.appwidget_current_42, AppWidgetCurrent42DiyActivity.class);
		Object before = background(id);

		local.findViewById(R.id.store_theme_download2).performClick(); // Ember's apply, right of the bundled pack
		StoreRun.pumpUntil(() -> "Theme applied".equals(ShadowToast.getTextOfLatestToast()));
		StoreRun.pump(500);
		assertTrue(WidgetThemeManager.getSingleton().isThemeResUseInThemes(ThemeResScanner.scanSDRes("magic-theme-res-ember")));
		assertNotEquals(before, background(id));

		// in use now: its detail refuses to delete it
		((ViewGroup) local.findViewById(R.id.store_theme_listview_local)).getChildAt(0).findViewById(R.id.store_content_view2)
				.performClick();
		ThemeDetailActivity detail = StoreRun.next(home);
		detail.findViewById(R.id.delete).performClick();
		assertEquals("This theme is in use", ShadowToast.getTextOfLatestToast());
		assertTrue(ThemeResScanner.scanSDRes("magic-theme-res-ember") != null);
	}

	static Object background(int widgetId) {
		return ReflectionHelpers.getField(shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId)
				.findViewById(R.id.widget_bg), "mUri");
	}
}
