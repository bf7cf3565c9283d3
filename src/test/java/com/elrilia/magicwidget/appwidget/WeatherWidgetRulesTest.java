/*
 * Checks how the 4x1 forecast widget draws its current temperature and city name. It is checked
 * first with no city, and then after a city's weather row is rewritten to a below-zero reading and
 * an update broadcast is sent.
 */
package com.elrilia.magicwidget.appwidget;

import static com.elrilia.magicwidget.appwidget.WidgetHost.*;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.StubServerSetup;
import com.elrilia.magicwidget.appwidget.provider.DaysWeather41Provider;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.provider.MagicContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherWidgetRulesTest {

	/**
	 * A forecast widget placed before any city is added shows the unknown city, "--" for the
	 * temperature and the unknown icon; with a city below zero it shows the minus image and the
	 * digits.
	 */
	@Test
	public void noCityThenATemperatureBelowZero() throws Exception {
		setPaidState(1); // the full face needs the paid state
		int id = place(DaysWeather41Provider.class, R.layout.appwidget_days_41);
		// Type 3 with layout 1 saves the bundled forecast theme; its temperature images let a
		// view's content be mapped back to a file name.
		Days41ThemeBean theme = (Days41ThemeBean) configure(id, 3, 1);
		ImagesAtom temp = theme.getmTemp().getmImagesAtom();
		assertEquals(app().getString(R.string.unknown_city), text(id, R.id.city_name));
		// With no city the minus view is hidden and both digit views show the minus image, which
		// draws a dash pair.
		assertEquals(View.GONE, view(id, R.id.now_temp_minus).getVisibility());
		assertEquals("temp_minus.png", shown(id, R.id.now_temp_t2, temp));
		assertEquals("temp_minus.png", shown(id, R.id.now_temp_t1, temp));
		assertEquals("--/--", text(id, R.id.tempHL));
		assertEquals("weather_unknown.png", shown(id, R.id.weather_icon, theme.getmWeatherIcons()));

		StubServerSetup.start();
		addCity("1017", "London");
		ContentValues values = new ContentValues();
		values.put("temp", 23); // -5 °C
		// Writes the reading straight into the city's stored weather row instead of waiting for a
		// fetched value.
		app().getContentResolver().update(MagicContentProvider.TABLE_CODE_WEATHER_INFO_URI, values, "id=?",
				new String[] { "1017" });
		// The update broadcast with status 1 makes the widget redraw from the changed row, and
		// pump lets that redraw finish.
		app().sendBroadcast(new Intent("com.elrilia.magicwidget.ACTION_UPDATE_DATA").putExtra("weather_update_status", 1));
		pump(500);
		assertEquals("London", text(id, R.id.city_name));
		assertEquals("temp_minus.png", shown(id, R.id.now_temp_minus, temp));
		// A one-digit value hides t2: for -5 the minus image moves to its own view and 5 goes to
		// t1.
		assertEquals(View.GONE, view(id, R.id.now_temp_t2).getVisibility());
		assertEquals("number_5.png", shown(id, R.id.now_temp_t1, temp));
	}
}
