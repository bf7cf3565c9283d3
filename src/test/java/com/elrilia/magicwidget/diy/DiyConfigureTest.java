/*
 * Runs once for each of the six widget types, each paired with its DIY editor and its provider.
 * Each run places a widget, opens the editor through the configure intent and checks that the
 * edited background comes from the bundled style1 folder. It then presses Done. Finally it checks
 * the result intent, the stored widget type, the saved theme and that the placed widget draws the
 * saved background file.
 */
package com.elrilia.magicwidget.diy;

import static com.elrilia.magicwidget.diy.DiyHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.net.Uri;
import android.view.View;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.appwidget.provider.Clock21Provider;
import com.elrilia.magicwidget.appwidget.provider.Clock41Provider;
import com.elrilia.magicwidget.appwidget.provider.Clock42Provider;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather41Provider;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.appwidget.provider.DaysWeather41Provider;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Per widget type: the launcher's configure start shows the bundled theme, Done saves it and
 * places the widget, which draws it. The types share one JVM: each uses its own widget id, and the
 * widget services stop after each.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyConfigureTest {
	/**
	 * The name uses index 2, the type number, so the runs read "type 1" to "type 6".
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "type {2}")
	public static Collection<Object[]> types() {
		// Each row gives the editor class, the provider class and the type number, in the order
		// the constructor takes them.
		return Arrays.asList(new Object[][] {
				{ AppWidgetCurrent42DiyActivity.class, CurrentWeather42Provider.class, 1 },
				{ AppWidgetCurrent41DiyActivity.class, CurrentWeather41Provider.class, 2 },
				{ AppWidgetDays41DiyActivity.class, DaysWeather41Provider.class, 3 },
				{ AppWidgetClock42DiyActivity.class, Clock42Provider.class, 4 },
				{ AppWidgetClock41DiyActivity.class, Clock41Provider.class, 5 },
				{ AppWidgetClock21DiyActivity.class, Clock21Provider.class, 6 } });
	}

	private final Class<? extends Activity> mDiy;
	private final Class<? extends AppWidgetProvider> mProvider;
	private final int mType;

	public DiyConfigureTest(Class<? extends Activity> diy, Class<? extends AppWidgetProvider> provider, int type) {
		mDiy = diy;
		mProvider = provider;
		mType = type;
	}

	@After
	public void stopWidgets() {
		stopServices();
	}

	@Test
	public void configureScreenPlacesTheWidgetWithTheBundledTheme() throws Exception {
		setPaidState(1); // paid state: the widget draws its theme only then
		// Each type gets its own id, so type 3 uses 43 and no run reuses another run's widget.
		int id = 40 + mType;
		place(mProvider, id);
		Activity diy = open(configure(mDiy, id));
		// The background is read by reflection from the theme the editor holds.
		ImageAtom bg = ReflectionHelpers.callInstanceMethod(editedTheme(diy), "getmBackground");
		assertTrue(bg.getmOriginalPath().startsWith("themeres/magic-theme-res-style1/bg/"));
		assertTrue(diy.findViewById(R.id.widget_bg).isShown());

		done(diy);
		assertEquals(Activity.RESULT_OK, shadowOf(diy).getResultCode());
		// The result carries the widget id back. The default 0 matches none of the ids 41 to 46,
		// so a missing extra fails.
		assertEquals(id, shadowOf(diy).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals(mType, WidgetInfoManager.getSingleton().getWidgetInfoBean(id).getmWidgetType());
		ThemeBean saved = WidgetThemeManager.getSingleton().getThemeBean(id);
		ImageAtom savedBg = ReflectionHelpers.callInstanceMethod(saved, "getmBackground");
		assertEquals(bg.getmOriginalPath(), savedBg.getmOriginalPath());
		// The widget's background image must be the file URI of the saved theme's source path.
		assertEquals(Uri.fromFile(new File(savedBg.getmSrcPath())), image(id, R.id.widget_bg));
		assertEquals(View.VISIBLE, view(id, R.id.widget_bg).getVisibility());
	}
}
