/*
 * Checks that each intent HomeIntentUtils builds brings home to the right frame and page. It
 * covers two cases: the intent starts the activity, or it reaches an already open one through
 * newIntent. Once the managers are ready, two cities are added so that weather detail pages exist.
 * The test then opens the theme store on page 2 and feeds weather detail, city management and
 * store page 1 intents to the same controller. After each intent it reads the shown view and the
 * scroll group's current screen.
 */
package com.elrilia.magicwidget.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.core.view.scroller.HorizontalScrollGroup;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.evrotia.goweather.city.SearchCityBean;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The intents the widgets and the notification build (HomeIntentUtils) into a new or an open home. */
@RunWith(RobolectricTestRunner.class)
public class HomeIntentTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * Advances the main looper in 100 ms steps, each after a 20 ms real sleep, so posted work and
	 * animations finish; settle(400) makes four steps.
	 */
	private static void settle(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void intentsOpenTheirFrameCityAndPageAlsoWhenHomeIsOpen() throws Exception {
		while (!ManagerScheduler.getSingleton().isAllManagerReady()) {
			settle(100);
		}
		// London is added second, and the test expects it as page 1 of the detail scroll group.
		WeatherManger.getSingleton().addMauallyCity(new SearchCityBean("1001", "San Francisco", "", "", "-480", ""));
		WeatherManger.getSingleton().addMauallyCity(new SearchCityBean("1017", "London", "", "", "0", ""));

		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
				HomeIntentUtils.toThemeStoreIntent(mApp, 2)).setup();
		settle(500);
		Activity home = controller.get();
		HorizontalScrollGroup store = home.findViewById(R.id.store_scrollgroup);
		assertTrue(store.isShown());
		assertEquals(2, store.getCurScreen());

		// newIntent delivers to the running activity, so home and the store view found earlier
		// stay valid and are reused below.
		controller.newIntent(HomeIntentUtils.toWeatherDetailIntent(mApp, "1017"));
		settle(400);
		HorizontalScrollGroup cities = home.findViewById(R.id.detail_scrollGrop);
		assertTrue(cities.isShown());
		assertEquals(1, cities.getCurScreen());

		controller.newIntent(HomeIntentUtils.toCityManagementIntent(mApp));
		settle(400);
		assertTrue(home.findViewById(R.id.add_city_list).isShown());

		// Returning to the store with page 1 checks that the page is also set on a scroll group
		// that is already built, not only at first show.
		controller.newIntent(HomeIntentUtils.toThemeStoreIntent(mApp, 1));
		settle(400);
		assertTrue(store.isShown());
		assertEquals(1, store.getCurScreen());
	}
}
