package com.elrilia.magicwidget.city.handler;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elrilia.magicwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchCityManagerTest {

	@Test
	public void provinceAndCountryMatchToo() {
		Application app = RuntimeEnvironment.getApplication();
		// Province and country match too
		assertEquals(3, SearchCityManager.searchCityInChinese(app, "Japan", R.raw.go_city, null)
				.size());
		// No city for a text that starts none. (An empty text is not searched: the city screens
		// clear the list instead.)
		assertEquals(0, SearchCityManager.searchCityInChinese(app, "Zq", R.raw.go_city, null)
				.size());
	}
}
