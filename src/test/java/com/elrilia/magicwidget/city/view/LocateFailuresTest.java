/*
 * Runs three locates on the city management screen, and none of them ends by asking to add a city.
 * In the first no provider gives a fix, in the second every provider is disabled, and in the third
 * a fix lands close to the one that found the current location city. Each case ends with the
 * locate button shown again, and the two failures show "Could not find your location".
 */
package com.elrilia.magicwidget.city.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.weather.AppDriver;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.evrotia.goweather.city.SearchCityBean;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A locate ends on every path: no fix from any way, no way enabled, or no move since the last locate. */
@RunWith(RobolectricTestRunner.class)
public class LocateFailuresTest {

	@Test
	public void locateWithoutFixOrProviderFailsAndAnUnmovedLocateEnds() throws Exception {
		Activity home = AppDriver.home(HomeIntentUtils.toCityManagementIntent(AppDriver.start()));
		// No fix: GPS, network and passive time out after 15 + 15 + 50 s.
		home.findViewById(R.id.add_city_location).performClick();
		// While the locate runs, its progress view is shown.
		assertTrue(home.findViewById(R.id.add_city_location_progress).isShown());
		// 81 s is one second past 15 + 15 + 50 = 80 s, so the GPS, network and passive waits have
		// all timed out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(81));
		assertEquals("Could not find your location", ShadowToast.getTextOfLatestToast());
		assertTrue(home.findViewById(R.id.add_city_location).isShown());

		// No way enabled.
		ShadowToast.reset();
		LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		// With every provider disabled, the locate fails within the 300 ms pump. The providers are
		// re-enabled afterwards so the third case can get a fix.
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).setProviderEnabled(provider, false);
		}
		home.findViewById(R.id.add_city_location).performClick();
		AppDriver.pump(300);
		assertEquals("Could not find your location", ShadowToast.getTextOfLatestToast());
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).setProviderEnabled(provider, true);
		}

		// A location city found at this fix before: a fix within 100 m ends the locate, asking nothing.
		home.findViewById(R.id.add_city_location).performClick();
		LocateCityTest.fix(home, 48.85, 2.35);
		// This first locate is left to end; then Paris is set as the location city directly.
		AppDriver.pumpUntil(() -> home.findViewById(R.id.add_city_location).isShown());
		WeatherManger.getSingleton().addLocationCity(new SearchCityBean("1020", "Paris", "", "France", "60", ""));
		AppDriver.pump(300);
		// The latest dialog so far is kept, so the final assertion shows the second locate opened
		// no new one.
		Dialog asked = ShadowDialog.getLatestDialog();
		home.findViewById(R.id.add_city_location).performClick();
		// The new fix differs by 0.0003° latitude (about 33 m) and 0.0002° longitude (about 15 m
		// at this latitude), so it is about 36 m away, inside the 100 m limit.
		LocateCityTest.fix(home, 48.8503, 2.3502);
		AppDriver.pump(1000);
		assertTrue(home.findViewById(R.id.add_city_location).isShown());
		assertEquals(asked, ShadowDialog.getLatestDialog());
	}
}
