/*
 * Checks the local match list that appears while text is typed, with no button press. In the
 * add-city screen "San" gives 7 go_city matches with San Francisco first. In city management "Tok"
 * gives only Tokyo. Both screens run on the one started app.
 */
package com.elrilia.magicwidget.city.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.weather.AppDriver;
import com.evrotia.goweather.city.SearchCityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Typing in the search box lists the matching go_city cities at once, without the server. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCitySearchTest {

	@Test
	public void typingListsMatchingCitiesInAddCityAndCityManagement() throws Exception {
		Application app = AppDriver.start();
		// The add-city screen is opened with its own for-result intent.
		Activity addCity = Robolectric.buildActivity(AddCityActivity.class, AddCityActivity.getForResultIntent(app)).setup().get();
		((EditText) addCity.findViewById(R.id.add_city_input)).setText("San");
		ListView found = addCity.findViewById(R.id.add_city_search_list);
		assertTrue(found.isShown());
		// The count and the first label come from the contents of the go_city data.
		assertEquals(7, found.getAdapter().getCount());
		assertEquals("San Francisco, California", ((SearchCityBean) found.getAdapter().getItem(0)).getLabel());

		// City management is opened afterwards on the same app.
		Activity home = AppDriver.home(HomeIntentUtils.toCityManagementIntent(app));
		((EditText) home.findViewById(R.id.add_city_input)).setText("Tok");
		found = home.findViewById(R.id.add_city_search_list);
		assertTrue(found.isShown());
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("Tokyo, Tokyo", ((SearchCityBean) found.getAdapter().getItem(0)).getLabel());
	}
}
