package com.elrilia.magicwidget.store.theme;

import static com.elrilia.magicwidget.store.theme.StoreRun.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.provider.Clock42Provider;
import com.elrilia.magicwidget.diy.AppWidgetClock42DiyActivity;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.themeres.ThemeResScanner;
import com.elrilia.magicwidget.diy.themeres.ThemeResUtil;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Its own class: the app's singletons live for one JVM, and this one places a clock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyThemeToClockTest {

	/** For a clock, the store builds a clock theme for a placed clock widget and it redraws. */
	@Test
	public void applyFromTheStoreReachesAPlacedClock() throws Exception {
		StoreRun.start();
		StoreRun.installPack("magic-theme-res-ember");
		Activity home = StoreRun.openStore(2);
		ViewGroup local = (ViewGroup) ((ViewGroup) home.findViewById(R.id.store_scrollgroup)).getChildAt(2);
		StoreRun.pumpUntil(() -> texts(local).contains("Ember"));
		StoreRun.setPaidState(1); // this test sets the paid state itself
		int id = StoreRun.placeWidget(Clock42Provider.class, R.layout.appwidget_clock_42, AppWidgetClock42DiyActivity.class);
		ThemeResBean ember = ThemeResScanner.scanSDRes("magic-theme-res-ember");
		assertFalse(ThemeResUtil.themeResBeused(ember, WidgetThemeManager.getSingleton().getThemeBean(id)));

		local.findViewById(R.id.store_theme_download2).performClick();
		StoreRun.pumpUntil(() -> "Theme applied".equals(ShadowToast.getTextOfLatestToast()));
		StoreRun.pump(500);
		assertTrue(ThemeResUtil.themeResBeused(ember, WidgetThemeManager.getSingleton().getThemeBean(id)));
	}
}
