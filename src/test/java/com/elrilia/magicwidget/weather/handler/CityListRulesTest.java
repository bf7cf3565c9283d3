/*
 * Drives the city list through the WeatherManger singleton and the city-management screen, then
 * reads each city's stored add_type and id back through AppDriver. The single test runs its steps
 * in order, and each step depends on the rows left by the one before. London is added by hand,
 * three location cities follow one after another, then seven manual ids are added, and a final
 * search pick must be refused.
 */
package com.elrilia.magicwidget.weather.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.weather.AppDriver;
import com.evrotia.goweather.city.SearchCityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Add types (1 manual, 2 location, 3 both), one location city at a time, and at most 9 cities. */
@RunWith(RobolectricTestRunner.class)
public class CityListRulesTest {

	/**
	 * All three city positions in the constructor get the same name. The two fields after the name
	 * stay empty, and the next one is "0".
	 */
	private static SearchCityBean city(String id, String name) {
		return new SearchCityBean(id, name, "", "", "0", name);
	}

	@Test
	public void addTypesMergeOneLocationCityAndNineCitiesAtMost() throws Exception {
		Activity home = AppDriver.home(HomeIntentUtils.toCityManagementIntent(AppDriver.start()));
		WeatherManger manger = WeatherManger.getSingleton();
		AppDriver.addCity("London");
		manger.addLocationCity(city("1017", "London"));
		AppDriver.pump(300);
		// London was added by hand first and then located, so its add_type of 3 means both.
		assertEquals("3", AppDriver.stored("1017", "add_type"));

		// A new location city: London stays as a manual city, Paris only located.
		manger.addLocationCity(city("1020", "Paris"));
		AppDriver.pump(300);
		assertEquals("1", AppDriver.stored("1017", "add_type"));
		assertEquals("2", AppDriver.stored("1020", "add_type"));
		// The next one replaces Paris, which was only located.
		manger.addLocationCity(city("1030", "Tokyo"));
		AppDriver.pump(300);
		// A null id means no row is stored for 1020 any more.
		assertNull(AppDriver.stored("1020", "id"));
		assertEquals("2", AppDriver.stored("1030", "add_type"));

		for (String id : new String[] {"1001", "1002", "1003", "1004", "1005", "1006", "1007"}) {
			manger.addMauallyCity(city(id, id));
		}
		AppDriver.pump(1000);
		ListView cities = home.findViewById(R.id.add_city_list);
		// London (manual), Tokyo (located) and the seven ids make 9, which is the cap from the
		// class comment.
		assertEquals(9, cities.getAdapter().getCount());
		((EditText) home.findViewById(R.id.add_city_input)).setText("Mad");
		// The first search result for "Mad" would be a tenth city. The toast and the missing row
		// for 1013, the id the test expects for that result, show it was refused.
		AppDriver.tapRow((ListView) home.findViewById(R.id.add_city_search_list), 0);
		assertEquals("You cannot add more cities", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.stored("1013", "id"));
	}
}
