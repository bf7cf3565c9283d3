/*
 * Toggles the settings screen's follow-my-location row with London already added. Turning it on
 * locates a simulated fix at Tokyo and stores Tokyo (1030) as the location city with add_type "2".
 * Turning it off removes that city, and London keeps add_type "1".
 */
package com.elrilia.magicwidget.city.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.setting.view.SettingActivity;
import com.elrilia.magicwidget.weather.AppDriver;
import com.elrilia.magicwidget.weather.handler.WeatherManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Following my location locates and adds the location city; turning it off removes it. */
@RunWith(RobolectricTestRunner.class)
public class FollowMyLocationTest {

	@Test
	public void followingLocatesTheLocationCityAndStoppingRemovesIt() throws Exception {
		Application app = AppDriver.start();
		AppDriver.addCity("London");
		// Straight to the settings: no city screen is open.
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

		// The first click turns following on. Tokyo's fix is then reported to the locate the click
		// started, and the test waits for Tokyo's weather.
		settings.findViewById(R.id.follow_my_location_layout).performClick();
		LocateCityTest.fix(app, 35.68, 139.69);
		AppDriver.weatherFor("1030");
		assertEquals("2", AppDriver.stored("1030", "add_type"));
		assertEquals("Tokyo", WeatherManger.getSingleton().getLocationCity().getCityName());

		// The second click turns following off; after 500 ms Tokyo's row and the location city are
		// both gone.
		settings.findViewById(R.id.follow_my_location_layout).performClick();
		AppDriver.pump(500);
		assertNull(AppDriver.stored("1030", "id"));
		assertNull(WeatherManger.getSingleton().getLocationCity());
		assertEquals("1", AppDriver.stored("1017", "add_type"));
	}
}
