/*
 * Opens London's detail page with a stored temperature of -40, then refreshes three ways and reads
 * the tip each refresh leaves. The first runs with the HTTP proxy port set to 1, the second with
 * no active network, and the last twice with both restored. The -40 still stored after the first
 * failure shows that a failed refresh leaves stored values alone.
 */
package com.elrilia.magicwidget.weather.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.weather.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A refresh that gets nothing new keeps the stored weather and says why. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateFailuresTest {

	/**
	 * The tip is cleared first so the wait can tell a new message from the last one. The wait also
	 * holds until WeatherHandler reports no update running, so the next refresh cannot overlap
	 * this one.
	 */
	private static String refresh(Activity home) throws Exception {
		TextView tips = home.findViewById(R.id.refresh_tips);
		tips.setText("");
		home.findViewById(R.id.refresh).performClick();
		AppDriver.pumpUntil(() -> !tips.getText().toString().isEmpty() && !WeatherHandler.isUpdatingWeather());
		return tips.getText().toString();
	}

	@Test
	public void unreachableServerNoNetworkAndUnchangedWeather() throws Exception {
		Application app = AppDriver.start();
		AppDriver.addCity("London");
		AppDriver.store("1017", "temp", "-40");
		Activity home = AppDriver.home(HomeIntentUtils.toWeatherDetailIntent(app, "1017"));

		// The old port is saved so it can be put back. The test relies on nothing answering on
		// port 1, so the app's request fails.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		assertEquals("Weather update failed", refresh(home));
		System.setProperty("http.proxyPort", port);
		assertEquals("-40", AppDriver.stored("1017", "temp"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With a null active network the app reports no network. The saved NetworkInfo is restored
		// afterwards so the last refreshes can reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("Network unavailable", refresh(home));
		shadowOf(cm).setActiveNetworkInfo(network);

		// Right after an update, the server's observation is the one held: nothing newer.
		refresh(home);
		assertEquals("Weather is up to date", refresh(home));
	}
}
