/*
 * Checks the MagicService requests HomeActivity makes when it starts. With update-when-launched
 * on, it asks for a weather update of every city, and it asks for a featured theme sync once per
 * day. The test turns the option on through SettingActivity and drains earlier service starts,
 * then starts home and reads the request codes. It runs those requests on a real MagicService and
 * polls until the sync time is stored and both cities have weather. A second home start then must
 * show only the weather request.
 */
package com.elrilia.magicwidget.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.StubServerSetup;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.service.MagicService;
import com.elrilia.magicwidget.setting.view.SettingActivity;
import com.elrilia.magicwidget.util.SharedPreferencesManager;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.evrotia.goweather.city.SearchCityBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** What home asks of MagicService when it starts: the daily theme sync and update-when-launched. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartRequestsTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	/** The request codes of the MagicService starts made so far. */
	private List<Integer> serviceRequests(List<Intent> starts) {
		List<Integer> codes = new ArrayList<Integer>();
		// Drains Robolectric's started-service queue, so each call returns only the starts made
		// since the previous call. Starts of other services are dropped, and a start without the
		// code extra reads as 0.
		for (Intent start; (start = shadowOf(mApp).getNextStartedService()) != null;) {
			if (start.getComponent().getClassName().equals(MagicService.class.getName())) {
				starts.add(start);
				codes.add(start.getIntExtra("magic_service_request_key_code", 0));
			}
		}
		return codes;
	}

	/**
	 * Advances the main looper in 100 ms steps, each after a 20 ms real sleep; settle(100) makes
	 * one step.
	 */
	private static void settle(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void themeSyncRunsOncePerDayAndUpdateWhenLaunchedRefreshesAllCities() throws Exception {
		// Started first, because the service run below fetches weather and themes over the
		// network.
		StubServerSetup.start();
		while (!ManagerScheduler.getSingleton().isAllManagerReady()) {
			settle(100);
		}
		WeatherManger.getSingleton().addMauallyCity(new SearchCityBean("1001", "San Francisco", "", "", "-480", ""));
		WeatherManger.getSingleton().addMauallyCity(new SearchCityBean("1017", "London", "", "", "0", ""));
		// Clicks the update-when-launched row in settings; the request checks below rely on this
		// turning the option on.
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.update_when_launched_layout)
				.performClick();
		List<Intent> starts = new ArrayList<Intent>();
		// The starts made by the setting change are drained and cleared, so the next check sees
		// only home's.
		serviceRequests(starts);
		starts.clear();

		Robolectric.buildActivity(HomeActivity.class, HomeIntentUtils.toHomeIntent(mApp)).setup();
		// The first request carries the weather update: updateWay 3 and a req_arg list holding
		// both added cities. The second, 5, is the one missing on the second start the same day,
		// so it is the theme sync.
		assertEquals(List.of(3, 5), serviceRequests(starts));
		assertEquals(3, starts.get(0).getIntExtra("updateWay", 0));
		assertEquals(2, starts.get(0).getParcelableArrayListExtra("req_arg").size());

		// The service fetches both cities from the weather server and syncs the featured themes.
		ServiceController<MagicService> service = Robolectric.buildService(MagicService.class).create();
		for (Intent start : starts) {
			service.withIntent(start).startCommand(0, 1);
		}
		long synced = 0;
		Set<String> fetched = new HashSet<String>();
		// Polls up to 200 rounds of 100 ms, about 20 s of looper time, until the sync time is
		// stored and both cities have a timestamped nowBean. On a timeout the loop falls through
		// to the assertions, which then fail.
		for (int i = 0; i < 200 && (synced == 0 || fetched.size() < 2); i++) {
			settle(100);
			synced = SharedPreferencesManager.getInstance(mApp).getGlobalSharedPreferences()
					.getLong("key_synchro_featured_theme_data_time", 0);
			// Rebuilt every round from the stored beans, so a city counts only once its saved
			// weather carries a timestamp.
			fetched.clear();
			for (WeatherBean bean : WeatherManger.loadWeatherBeans(mApp)) {
				if (bean.nowBean.getTimestamp() > 0) {
					fetched.add(bean.getCityId());
				}
			}
		}
		assertTrue(synced > 0);
		assertEquals(Set.of("1001", "1017"), fetched);

		// Opened again the same day: the weather is updated again, the themes are not.
		Robolectric.buildActivity(HomeActivity.class, HomeIntentUtils.toHomeIntent(mApp)).setup();
		// starts still holds the earlier intents, but the returned codes cover only this start
		// because the queue was drained before.
		assertEquals(List.of(3), serviceRequests(starts));
	}
}
