/*
 * Drives the city management screen with two searched cities and one location city. Two cities are
 * deleted through long-press selection. The location city is then deleted with follow-my-location
 * on. After each step the list count, the stored rows and the follow setting are checked.
 */
package com.elrilia.magicwidget.city.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.elrilia.magicwidget.weather.AppDriver;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.evrotia.goweather.city.SearchCityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** City management lists the cities; long press selects; delete removes them everywhere. */
@RunWith(RobolectricTestRunner.class)
public class DeleteCitiesTest {

	@Test
	public void selectedCitiesAreDeletedAndTheLocationCityAsksFirst() throws Exception {
		Activity home = AppDriver.home(HomeIntentUtils.toCityManagementIntent(AppDriver.start()));
		AppDriver.addCity("London");
		AppDriver.addCity("Madrid");
		// Tokyo (id 1030) is added as the location city rather than through a search. That makes
		// three rows, with Tokyo ending up as the one left after the first delete.
		SearchCityBean tokyo = new SearchCityBean("1030", "Tokyo", "Tokyo", "Japan", "540", "Tokyo");
		WeatherManger.getSingleton().addLocationCity(tokyo);
		AppDriver.weatherFor("1030");
		ListView cities = home.findViewById(R.id.add_city_list);
		assertEquals(3, cities.getAdapter().getCount());

		// A long press enters select mode with row 0 selected; tapping row 1 selects a second row,
		// hence "2 selected".
		AppDriver.longPressRow(cities, 0);
		AppDriver.pump(100);
		// Select mode keeps the list on screen.
		assertEquals(3, cities.getChildCount());
		AppDriver.tapRow(cities, 1);
		TextView title = home.findViewById(R.id.add_city_title);
		assertEquals("2 selected", title.getText().toString());
		home.findViewById(R.id.add_city_menu_delete).performClick();
		AppDriver.pump(1000);
		// London (1017) and Madrid (1013) are gone from the list and from storage, and only
		// Tokyo's row stays.
		assertEquals(1, cities.getAdapter().getCount());
		assertNull(AppDriver.stored("1017", "id"));
		assertNull(AppDriver.stored("1013", "id"));

		// With follow-my-location on, deleting the location city asks first and turns following off.
		SettingManager.getSingleton().getSettingBean().mFollowMyLocation = 1;
		AppDriver.longPressRow(cities, 0);
		home.findViewById(R.id.add_city_menu_delete).performClick();
		// With following on, the delete opens a confirm dialog instead of deleting at once. OK
		// removes Tokyo's row and sets mFollowMyLocation back to 0.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Delete Tokyo? It is your location city.",
				((TextView) ask.findViewById(R.id.confirm_message)).getText().toString());
		ask.findViewById(R.id.confirm_ok).performClick();
		AppDriver.pump(1000);
		assertEquals(0, cities.getAdapter().getCount());
		assertNull(AppDriver.stored("1030", "id"));
		assertEquals(0, SettingManager.getSingleton().getSettingBean().mFollowMyLocation);
	}
}
