/*
 * Stores an old observation for London, loads it into the WeatherManger singleton, then opens
 * London's detail page and presses refresh. Afterwards it checks that the stored temp and ts no
 * longer hold the seeded values and that the shown temperature has changed. It also checks that
 * refresh_time lies within the last minute.
 */
package com.elrilia.magicwidget.weather.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.weather.AppDriver;
import com.elrilia.magicwidget.weather.handler.WeatherManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detail screen's refresh fetches from the server, stores and shows the new weather. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest {

	@Test
	public void refreshStoresAndShowsTheServersNewWeather() throws Exception {
		Application app = AppDriver.start();
		AppDriver.addCity("London");
		// An old observation held: -40 °F from long ago.
		AppDriver.store("1017", "ts", "0");
		AppDriver.store("1017", "temp", "-40");
		WeatherManger.getSingleton().loadData();
		// Waits until the manager's bean returns the seeded -40, so the page opened next starts
		// from the old value.
		AppDriver.pumpUntil(() -> WeatherManger.getSingleton().getWeatherBean("1017").nowBean.getNowTemp(1, 0) == -40);
		Activity home = AppDriver.home(HomeIntentUtils.toWeatherDetailIntent(app, "1017"));
		TextView temp = home.findViewById(R.id.now_temp);
		assertEquals("-40°", temp.getText().toString());

		home.findViewById(R.id.refresh).performClick();
		TextView tips = home.findViewById(R.id.refresh_tips);
		// The tip starting with "Updated at" marks a finished, successful refresh. Stored values
		// are read only after that.
		AppDriver.pumpUntil(() -> tips.getText().toString().startsWith("Updated at"));
		assertNotEquals("-40", AppDriver.stored("1017", "temp"));
		assertNotEquals("0", AppDriver.stored("1017", "ts"));
		assertNotEquals("-40°", temp.getText().toString());
		long refreshed = Long.parseLong(AppDriver.stored("1017", "refresh_time"));
		// refresh_time is parsed as epoch milliseconds, so 60000 allows one minute since the
		// refresh.
		assertTrue(System.currentTimeMillis() - refreshed < 60000);
	}
}
