/*
 * Checks the city management locate button. A simulated GPS fix in Paris leads to a confirm dialog
 * naming the city, and OK adds Paris (1020) as the location city. The fix helper is reused by the
 * other locate tests in this package.
 */
package com.elrilia.magicwidget.city.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.weather.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The locate button takes the device's fix, asks the server its city, confirms and adds it. */
@RunWith(RobolectricTestRunner.class)
public class LocateCityTest {

	/** The device's location provider reports a fix there. */
	static void fix(Context context, double lat, double lng) {
		// Builds a GPS-provider Location with only latitude and longitude set, then has the shadow
		// LocationManager report it.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	@Test
	public void locateConfirmsTheFixCityAndAddsItAsLocationCity() throws Exception {
		Activity home = AppDriver.home(HomeIntentUtils.toCityManagementIntent(AppDriver.start()));
		// The dialog already on screen after start is kept, so the wait below ends only when a
		// newer dialog, the confirm, appears.
		Dialog notPaid = ShadowDialog.getLatestDialog();
		home.findViewById(R.id.add_city_location).performClick();
		fix(home, 48.85, 2.35);
		AppDriver.pumpUntil(() -> ShadowDialog.getLatestDialog() != notPaid);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("You are in Paris,Ile-de-France(France). Add this city?",
				((TextView) confirm.findViewById(R.id.confirm_message)).getText().toString());

		// OK adds the city. Once weather for 1020 has arrived, its row stores add_type "2" and the
		// list item reads Paris.
		confirm.findViewById(R.id.confirm_ok).performClick();
		AppDriver.weatherFor("1020");
		assertEquals("2", AppDriver.stored("1020", "add_type"));
		assertEquals("Paris", ((TextView) home.findViewById(R.id.add_city_item_title)).getText().toString());
	}
}
