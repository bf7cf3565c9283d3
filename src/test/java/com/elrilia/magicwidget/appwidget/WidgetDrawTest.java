/*
 * Places each of the six widget types in turn, saves the bundled theme for it, and compares what
 * the host shows with the theme's images and with values the test computes itself. Types 4 to 6
 * are checked against the device clock, and type 6 has no date check. Types 1 to 3 are checked
 * against London's zone, which is taken from the stored weather's offset. Type 3 is checked for
 * tomorrow's weekday and forecast instead of the time and date. Helpers fetch theme parts by
 * reflection and build the expected digit file names and date strings.
 */
package com.elrilia.magicwidget.appwidget;

import static com.elrilia.magicwidget.appwidget.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetProvider;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.View;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.StubServerSetup;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.TypefaceAtom;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.ForecastBean;
import com.elrilia.magicwidget.weather.model.WeatherBean;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetDrawTest {
	/**
	 * Indexed by nowBean's weather type; the empty entry fills index 0.
	 */
	private static final String[] ICONS = { "", "unknown", "clear", "cloudy", "overcast", "snow", "fog", "rain",
			"thunderstorm" };

	/**
	 * The user adds London, then places each of the six widgets and saves the bundled theme for it:
	 * each draws the theme's background, the clocks the device's time and date, the weather widgets
	 * London's time, date, name, temperature digits, icon and (forecast widget) the next days.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void sixPlacedWidgetsDrawThemeTimeAndWeather() throws Exception {
		StubServerSetup.start();
		setPaidState(1); // the full faces need the paid state
		addCity("1017", "London");
		WeatherBean london = WeatherManger.loadWeatherBeans(app()).get(0);
		// The stored offset is treated as minutes, so it is multiplied by 60 to give the seconds
		// that ZoneOffset takes.
		ZoneOffset londonZone = ZoneOffset.ofTotalSeconds(london.nowBean.getTimezoneOffset() * 60);
		// Captured before the loop as a fallback for the minute check below.
		ZonedDateTime londonBefore = ZonedDateTime.now(londonZone);
		SystemClock.setCurrentTimeMillis(1772718420000L); // the device clock
		Time device = new Time();
		device.setToNow();
		// The int cast gives the whole-number string that the drawn digits are compared with.
		int nowTemp = (int) london.nowBean.getNowTemp(0, 0);
		for (int type = 1; type <= 6; type++) {
			int id = place((Class<? extends AppWidgetProvider>) PROVIDERS[type], LAYOUTS[type]);
			ThemeBean theme = configure(id, type, 1);
			assertEquals(((ImageAtom) part(theme, "Background")).getSrcPathUri(), image(id, R.id.widget_bg));
			if (type >= 4) {
				assertTime(id, images(theme, "Time"), device.hour, device.minute);
				if (type != 6) {
					assertDate(id, LocalDate.of(device.year, device.month + 1, device.monthDay));
				}
				continue;
			}
			ZonedDateTime londonNow = ZonedDateTime.now(londonZone);
			if (type != 3) {
				// If the widget drew a minute that has already passed by this read, the check
				// falls back to the time captured before the loop.
				try {
					assertTime(id, images(theme, "Time"), londonNow.getHour(), londonNow.getMinute());
				} catch (AssertionError minuteTurned) {
					assertTime(id, images(theme, "Time"), londonBefore.getHour(), londonBefore.getMinute());
				}
				assertDate(id, londonNow.toLocalDate());
			}
			assertEquals("London", text(id, R.id.city_name));
			ImagesAtom temp = images(theme, "Temp");
			StringBuilder digits = new StringBuilder();
			// Reads the visible views from left to right and joins them, so minus followed by
			// number_5 gives "-5"; hidden views add nothing.
			for (int view : new int[] { R.id.now_temp_minus, R.id.now_temp_t3, R.id.now_temp_t2, R.id.now_temp_t1 }) {
				if (view(id, view).getVisibility() == View.VISIBLE) {
					digits.append(shown(id, view, temp).replace("temp_minus.png", "-").replaceAll("number_|\\.png", ""));
				}
			}
			assertEquals(String.valueOf(nowTemp), digits.toString());
			assertEquals("temp_c.png", shown(id, R.id.now_temp_unit, temp));
			String icon = shown(id, R.id.weather_icon, ((ImagesAtom) part(theme, "WeatherIcons")));
			// Prefix match, so type 2 expects a name that starts with weather_clear.
			assertTrue(icon, icon.startsWith("weather_" + ICONS[london.nowBean.getType()]));
			if (type == 3) {
				LocalDate tomorrow = londonNow.toLocalDate().plusDays(1);
				assertEquals(tomorrow.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
						text(id, R.id.day1_weather_week));
				// Only the forecast entry dated tomorrow is checked, as low°/high° in whole
				// degrees, so 3 and 9 give "3°/9°"; if no entry matches, nothing is asserted.
				for (ForecastBean day : london.forecastBeans) {
					if (LocalDate.of(day.getYear(), day.getMonth(), day.getDay()).equals(tomorrow)) {
						assertEquals((int) day.getLowTemp(0, 0) + "°/" + (int) day.getHighTemp(0, 0) + "°",
								text(id, R.id.day1_weather_tempHL));
					}
				}
			}
		}
	}

	static Object part(ThemeBean theme, String name) {
		// Calls the getter named getm plus the part, so "Background" calls getmBackground.
		return ReflectionHelpers.callInstanceMethod(theme, "getm" + name);
	}

	static ImagesAtom images(ThemeBean theme, String name) {
		return ((TypefaceAtom) part(theme, name)).getmImagesAtom();
	}

	/** The image digits HH MM (24-hour clock, the theme's default). */
	static void assertTime(int id, ImagesAtom time, int hour, int minute) {
		// Splits the hour and minute into tens and units, so 9:05 expects number_0, number_9,
		// number_0 and number_5.
		String[] expected = { "number_" + hour / 10 + ".png", "number_" + hour % 10 + ".png",
				"number_" + minute / 10 + ".png", "number_" + minute % 10 + ".png" };
		String[] shown = { shown(id, R.id.time_h1, time), shown(id, R.id.time_h2, time),
				shown(id, R.id.time_m1, time), shown(id, R.id.time_m2, time) };
		assertEquals(Arrays.asList(expected), Arrays.asList(shown));
	}

	/** The theme's default date format yyyy/MM/dd and the short weekday. */
	static void assertDate(int id, LocalDate date) {
		// Pads the year to four digits and the month and day to two; the weekday is checked in
		// short English form.
		assertEquals(String.format(Locale.ENGLISH, "%04d/%02d/%02d", date.getYear(), date.getMonthValue(),
				date.getDayOfMonth()), text(id, R.id.date));
		assertEquals(date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH), text(id, R.id.week));
	}
}
