/*
 * Checks the toast that the city management search button shows in each failing case: blank text,
 * no match, an unreachable server and no network. All searches run through one helper on the same
 * home screen.
 */
package com.elrilia.magicwidget.city.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.weather.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The online search's other outcomes each show the code's message. */
@RunWith(RobolectricTestRunner.class)
public class CitySearchFailuresTest {

	private static String search(Activity home, String text) throws Exception {
		// Earlier toasts are cleared first, so the wait ends only on the toast this search raises.
		ShadowToast.reset();
		((EditText) home.findViewById(R.id.add_city_input)).setText(text);
		home.findViewById(R.id.add_city_search_btn).performClick();
		AppDriver.pumpUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void emptyTextNoResultNoNetworkAndUnreachableServer() throws Exception {
		Activity home = AppDriver.home(HomeIntentUtils.toCityManagementIntent(AppDriver.start()));
		assertEquals("Enter a city name", search(home, "  "));
		assertEquals("No more results", search(home, "Zq"));

		String port = System.getProperty("http.proxyPort");
		// Port 1 gives the HTTP proxy nothing to connect to, so the request fails. The saved port
		// is put back right after, so later searches reach the server again.
		System.setProperty("http.proxyPort", "1");
		assertEquals("Server error, please try again", search(home, "Lon"));
		System.setProperty("http.proxyPort", port);

		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the search reports no connection. The saved network is restored,
		// and the last search shows that searching works again.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("No network connection", search(home, "Lon"));
		shadowOf(cm).setActiveNetworkInfo(network);
		assertEquals("No more results", search(home, "Zq"));
	}
}
