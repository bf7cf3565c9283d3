/*
 * Walks the weather detail screen from no cities to two. The empty state's add button leads to the
 * city list, a city id in the intent selects that city's page, a null id starts on the first page,
 * and a swipe moves on by one page. shownCity reads the name on whichever page
 * HorizontalScrollGroup reports as current, so the name checks follow the scroll group. The
 * IndicatorView checks confirm that the indicator agrees with it.
 */
package com.elrilia.magicwidget.weather.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.IndicatorView;
import com.elrilia.magicwidget.core.view.scroller.HorizontalScrollGroup;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.weather.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One detail page per city; paging moves the indicator; a city id opens its page. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDetailTest {

	private static String shownCity(Activity home) {
		HorizontalScrollGroup pages = home.findViewById(R.id.detail_scrollGrop);
		View page = pages.getChildAt(pages.getCurScreen());
		return ((TextView) page.findViewById(R.id.city_name)).getText().toString();
	}

	@Test
	public void pagesPerCityFollowTheSwipeAndTheCityIdGiven() throws Exception {
		Application app = AppDriver.start();
		Activity home = AppDriver.home(HomeIntentUtils.toWeatherDetailIntent(app, null));
		assertTrue(home.findViewById(R.id.no_city_layout).isShown());
		home.findViewById(R.id.go_add_city).performClick();
		AppDriver.pump(1000);
		assertTrue(home.findViewById(R.id.add_city_list).isShown());

		AppDriver.addCity("London");
		AppDriver.addCity("Paris");
		// Paris was added second, so id 1020 should open page index 1 of 2.
		home = AppDriver.home(HomeIntentUtils.toWeatherDetailIntent(app, "1020"));
		IndicatorView indicator = home.findViewById(R.id.indicatorView);
		assertEquals(2, indicator.getPointCount());
		assertEquals("Paris", shownCity(home));
		assertEquals(1, indicator.getCurrentIndex());
		// Compares the description on page 1 with Paris's stored row, tying the page to that
		// city's own weather.
		assertEquals(AppDriver.stored("1020", "description"), ((TextView) ((HorizontalScrollGroup) home.findViewById(R.id.detail_scrollGrop))
				.getChildAt(1).findViewById(R.id.weather_description)).getText().toString());

		// A null id opens the first page, which is London's.
		home = AppDriver.home(HomeIntentUtils.toWeatherDetailIntent(app, null));
		assertEquals("London", shownCity(home));
		View pages = home.findViewById(R.id.detail_scrollGrop);
		long t0 = SystemClock.uptimeMillis();
		// Sends eleven touch events 20 ms apart. DOWN comes at 90% of the width, nine MOVEs each
		// step 8% left, and UP lands at 10% after 200 ms: a right-to-left drag across 80% of the
		// page.
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pages.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * 20, action, pages.getWidth() * (0.9f - 0.08f * i), 100, 0));
		}
		// Gives the scroll group time to settle before the current page is read.
		AppDriver.pump(1000);
		assertEquals("Paris", shownCity(home));
		assertEquals(1, ((IndicatorView) home.findViewById(R.id.indicatorView)).getCurrentIndex());
	}
}
