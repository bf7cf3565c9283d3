package com.elrilia.magicwidget.city.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elrilia.magicwidget.R;
import com.evrotia.goweather.city.SearchCityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchCityManagerTest {

	@Test
	public void listsEveryCityStartingWithTheText() {
		Application app = RuntimeEnvironment.getApplication();
		List<SearchCityBean> found = SearchCityManager.searchCityInChinese(app, "San",
				R.raw.go_city, null);
		assertEquals(7, found.size());
		for (SearchCityBean city : found) {
			assertTrue(city.getCityName(), city.getCityName().startsWith("San"));
		}
		SearchCityBean first = found.get(0);
		assertEquals("1001", first.getCityId());
		assertEquals("San Francisco, California", first.getLabel());

		// Province and country match too
		assertEquals(3, SearchCityManager.searchCityInChinese(app, "Japan", R.raw.go_city, null)
				.size());
		// No city for a text that starts none. (An empty text is not searched: the city screens
		// clear the list instead.)
		assertEquals(0, SearchCityManager.searchCityInChinese(app, "Zq", R.raw.go_city, null)
				.size());
	}
}
