/*
 * Runs over every widget type and layout pair, builds a theme bean from the bundled pack, and
 * saves it through ConfigManager for a new widget info, as the editor does. Saving is
 * asynchronous, so the test waits for the listener's result for that info. It then checks that the
 * bean is no longer hanging, its background source file exists, and its theme id matches the
 * info's. Its JSON must also match the bean that loadThemeBean reads back, and its style name must
 * match the string resource for the type and layout.
 */
package com.elrilia.magicwidget.diy.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrilia.magicwidget.appwidget.AppWidgetUtil;
import com.elrilia.magicwidget.appwidget.WidgetHost;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.diy.theme.converter.ConfigJsonConverter;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.themeres.ThemeResScanner;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemeConfigTest {
	/**
	 * Indexed by widget type, so slot 0 is unused; types 4, 5 and 6 all build a ClockThemeBean.
	 */
	private static final Class<?>[] BEANS = { null, Current42ThemeBean.class, Current41ThemeBean.class,
			Days41ThemeBean.class, ClockThemeBean.class, ClockThemeBean.class, ClockThemeBean.class };

	/**
	 * The bundled pack gives a theme bean for every widget type and layout; each, saved for a widget
	 * the way the DIY editor saves it, reloads with the same configuration and is named by its
	 * type and style.
	 */
	@Test
	public void packThemesForEveryWidgetTypeSaveAndReloadTheSame() {
		Context context = RuntimeEnvironment.getApplication();
		ThemeResBean pack = new ThemeResScanner(context).scanAssetsRes().get(0);
		// Pairs of {widget type, layout}; for example, {5, 2} expects a ClockThemeBean named by
		// widget_type5_style2_name.
		int[][] typeLayouts = { { 1, 1 }, { 1, 2 }, { 2, 1 }, { 2, 2 }, { 3, 1 }, { 3, 2 }, { 4, 1 }, { 5, 1 },
				{ 5, 2 }, { 6, 1 } };
		// Each of the ten pairs saves under its own id, 30 through 39.
		int widgetId = 30;
		for (int[] typeLayout : typeLayouts) {
			ThemeBean theme = ThemeConfiguration.makeThemeBeanFormThemeResBean(context, pack, typeLayout[0],
					typeLayout[1]);
			assertEquals(BEANS[typeLayout[0]], theme.getClass());
			assertEquals(typeLayout[0], theme.getmWidgetType());
			assertEquals(typeLayout[1], theme.getmStyle());

			WidgetInfoBean info = new WidgetInfoBean();
			info.setmWidgetId(widgetId++);
			info.setmWidgetType(typeLayout[0]);
			// A one-slot array, because the lambda cannot assign a local; the listener copies this
			// info's result into it.
			final boolean[] saved = { false };
			ConfigManager configManager = new ConfigManager(context);
			configManager.setOnConfigManagerListener((datas, results) -> saved[0] = results.get(info));
			configManager.startSaveThemeBean(theme, info);
			WidgetHost.pumpUntil(() -> saved[0]);
			assertFalse(theme.ismIsHanging());
			assertTrue(new File(((ImageAtom) ReflectionHelpers.callInstanceMethod(theme, "getmBackground"))
					.getmSrcPath()).isFile());
			assertEquals(info.getmThemeId(), theme.getmThemeId());
			// The beans are compared through their serialized JSON, since a reloaded bean is a new
			// object.
			assertEquals(json(theme), json(WidgetThemeManager.loadThemeBean(context, info)));
			assertEquals(context.getString(context.getResources().getIdentifier("widget_type" + typeLayout[0]
					+ "_style" + typeLayout[1] + "_name", "string", context.getPackageName())),
					AppWidgetUtil.getWidgetStyleName(context, info, theme));
		}
	}

	/**
	 * The converter has one beanToStream per bean class, so the cast picks the overload; every
	 * type from 4 up falls to the clock branch.
	 */
	private static String json(ThemeBean theme) {
		ConfigJsonConverter converter = new ConfigJsonConverter();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (theme instanceof Current42ThemeBean) {
			converter.beanToStream((Current42ThemeBean) theme, out);
		} else if (theme instanceof Current41ThemeBean) {
			converter.beanToStream((Current41ThemeBean) theme, out);
		} else if (theme instanceof Days41ThemeBean) {
			converter.beanToStream((Days41ThemeBean) theme, out);
		} else {
			converter.beanToStream((ClockThemeBean) theme, out);
		}
		return out.toString();
	}
}
