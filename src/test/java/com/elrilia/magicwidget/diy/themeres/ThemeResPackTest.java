/*
 * Scans the bundled assets and expects exactly one theme pack, with the id
 * "magic-theme-res-style1". For each of the same ten type and layout pairs the widgets use, it
 * fetches the pack's widget resources. It loads one image each from the background, weather,
 * refresh, time and temperature parts with a BitmapLoader, and requires the other-elements part to
 * be present.
 */
package com.elrilia.magicwidget.diy.themeres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResBean;
import com.elrilia.magicwidget.util.BitmapLoader;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeResPackTest {

	/** Every style/layout the six widget types ask for gets all six parts, and their images load. */
	@Test
	public void bundledPackServesEveryWidgetStyle() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<ThemeResBean> packs = new ThemeResScanner(context).scanAssetsRes();
		assertEquals(1, packs.size());
		ThemeResBean pack = packs.get(0);
		assertEquals("magic-theme-res-style1", pack.getmResId());
		BitmapLoader loader = new BitmapLoader(context);
		int[][] styleLayouts = { { 1, 1 }, { 1, 2 }, { 2, 1 }, { 2, 2 }, { 3, 1 }, { 3, 2 }, { 4, 1 }, { 5, 1 },
				{ 5, 2 }, { 6, 1 } };
		for (int[] sl : styleLayouts) {
			// sl[0] is the widget type and sl[1] is the layout; each pair must resolve to
			// resources, or the calls after this fail.
			WidgetResBean res = pack.getWidgetResBean(sl[0], sl[1]);
			assertNotNull(res.getmBackgroundBean().getImageResBitmap(loader));
			assertNotNull(res.getmWeatherIconsBean().getImage(loader, "weather_rain.png"));
			assertNotNull(res.getmRefreshIconsBean().getImage(loader, "refresh_normal.png"));
			assertNotNull(res.getmTimeBean().getmImagesRes().getImage(loader, "time_divider.png"));
			assertNotNull(res.getmTemperatureBean().getmImagesRes().getImage(loader, "temp_c.png"));
			assertNotNull(res.getmOtherElementBean());
		}
	}
}
