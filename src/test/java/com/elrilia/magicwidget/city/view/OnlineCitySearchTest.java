/*
 * Types "Lon" on city management, presses the search button and waits for the server's results. It
 * then taps the single London result and checks that London joins the city list with its state and
 * weather stored.
 */
package com.elrilia.magicwidget.city.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.weather.AppDriver;
import com.evrotia.goweather.city.SearchCityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search button asks the weather server; a tapped result is added with its weather. */
@RunWith(RobolectricTestRunner.class)
public class OnlineCitySearchTest {

	@Test
	public void searchButtonListsServerCitiesAndTheTappedOneIsAddedWithWeather() throws Exception {
		Activity home = AppDriver.home(HomeIntentUtils.toCityManagementIntent(AppDriver.start()));
		((EditText) home.findViewById(R.id.add_city_input)).setText("Lon");
		home.findViewById(R.id.add_city_search_btn).performClick();
		ListView found = home.findViewById(R.id.add_city_search_list);
		// Online results come with the "Search results" tip (typed-text matches come without).
		AppDriver.pumpUntil(() -> home.findViewById(R.id.add_city_search_tip).isShown());
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("London, England, United Kingdom", ((SearchCityBean) found.getAdapter().getItem(0)).getLabel());

		// Tapping the result adds London (1017); the test then waits for its weather.
		AppDriver.tapRow(found, 0);
		AppDriver.weatherFor("1017");
		ListView cities = home.findViewById(R.id.add_city_list);
		assertEquals(1, cities.getAdapter().getCount());
		assertEquals("London", ((TextView) cities.getChildAt(0).findViewById(R.id.add_city_item_title)).getText().toString());
		// The state comes from the server result, and a non-null temp shows the weather was saved.
		assertEquals("England", AppDriver.stored("1017", "state"));
		assertNotNull(AppDriver.stored("1017", "temp"));
	}
}
