/*
 * Tests the current-weather notification end to end. The test turns it on in SettingActivity, runs
 * the MagicService requests that the settings queue, and waits for the notification to show
 * London's fetched weather. It then switches the temperature unit and the text colour, and finally
 * turns the notification off. Settings choices go through the single-choice dialog each row opens.
 * runMagicService replays queued starts on the one service kept in mService. waitForNotification
 * polls the NotificationManager shadow and inflates the notification's RemoteViews to read its
 * texts and colour.
 */
package com.elrilia.magicwidget.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.StubServerSetup;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.service.MagicService;
import com.elrilia.magicwidget.setting.view.SettingActivity;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.evrotia.goweather.city.SearchCityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CurrentWeatherNotificationMangerTest {
	/**
	 * Set at the start of the test, before any helper reads it.
	 */
	private Application mApp;
	/**
	 * Built on the first MagicService start and reused, so later requests reach the same instance,
	 * as repeated startService calls would.
	 */
	private ServiceController<MagicService> mService;

	/** On from the settings: London's weather once fetched, in white text and °C, then °F and black; then off. */
	@Test
	public void notificationFollowsSettingsAndWeather() throws Exception {
		StubServerSetup.start();
		mApp = RuntimeEnvironment.getApplication();
		while (!ManagerScheduler.getSingleton().isAllManagerReady()) {
			idle();
		}
		// London is the only city, so the notification is expected to name it and show its stored
		// description.
		WeatherManger.getSingleton().addMauallyCity(new SearchCityBean("1017", "London", "England", "United Kingdom", "0", null));
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.notification_bar_display_layout).performClick();
		runMagicService();
		// Index 1 of the text-colour list is expected to give white text, which is checked as a
		// brightness above 200.
		choose(settings, R.id.text_color_layout, 1);
		View shown = waitForNotification("°C");
		assertEquals("London", text(shown, R.id.notify_city));
		assertEquals(WeatherManger.getSingleton().getWeatherBean("1017").nowBean.getNowDesp(), text(shown, R.id.notify_desp));
		assertEquals("just now", text(shown, R.id.notify_time));
		assertTrue(brightness(shown) > 200);
		// The small icon is looked up by entry name, built from the Celsius value with a minus
		// turned into an underscore: -3 expects state_notify__3 and 12 expects state_notify_12.
		int celsius = Integer.parseInt(text(shown, R.id.notify_temp).replace("°C", ""));
		assertEquals("state_notify_" + String.valueOf(celsius).replace('-', '_'),
				mApp.getResources().getResourceEntryName(notification().icon));

		choose(settings, R.id.temperature_unit_layout, 1);
		choose(settings, R.id.text_color_layout, 0);
		shown = waitForNotification("°F");
		int fahrenheit = Integer.parseInt(text(shown, R.id.notify_temp).replace("°F", ""));
		// Fahrenheit must be within 2 of celsius × 9/5 + 32, which allows for rounding: 10 °C
		// gives 50, so 49 to 51 °F pass.
		assertTrue(Math.abs(fahrenheit - (celsius * 9 / 5.0 + 32)) < 2);
		// Index 0 of the text-colour list is expected to give dark text, below 60.
		assertTrue(brightness(shown) < 60);

		// A second click toggles the notification off; the service run removes it, so the lookup
		// finds none.
		settings.findViewById(R.id.notification_bar_display_layout).performClick();
		runMagicService();
		assertNull(notification());
	}

	/**
	 * Opens the row's choice dialog, which is then the latest dialog, and clicks the list item at
	 * index, passed as both position and id.
	 */
	private void choose(Activity settings, int row, int index) {
		settings.findViewById(row).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_item_list)).performItemClick(null, index, index);
	}

	/** Runs the MagicService requests started so far on one service, as the system would. */
	private void runMagicService() {
		// Drains the started-service queue; starts of other services are dropped.
		for (Intent started; (started = shadowOf(mApp).getNextStartedService()) != null;) {
			if (started.getComponent().getClassName().equals(MagicService.class.getName())) {
				if (mService == null) {
					mService = Robolectric.buildService(MagicService.class, started).create();
				}
				mService.withIntent(started).startCommand(0, 1);
			}
		}
	}

	/**
	 * Looked up by the manager's own tag and id; null when no such notification is posted.
	 */
	private Notification notification() {
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(CurrentWeatherNotificationManger.WEATEHR_NOTIFICATION_TAG,
				CurrentWeatherNotificationManger.WEATHER_NOTIFICATION_ID);
	}

	/** The notification's view once its temperature carries the unit (the weather arrives in the background). */
	private View waitForNotification(String unit) throws InterruptedException {
		// Up to 1500 rounds of a 20 ms sleep and a looper idle, about 30 s, each round also
		// running any newly queued service starts. Waiting for the unit skips a notification that
		// still shows the previous unit.
		for (int i = 0; i < 1500; i++) {
			idle();
			runMagicService();
			Notification n = notification();
			// contentView is a RemoteViews; applying it builds a real view whose texts can be
			// read.
			View view = n == null ? null : n.contentView.apply(mApp, null);
			if (view != null && text(view, R.id.notify_temp).endsWith(unit)) {
				return view;
			}
		}
		throw new AssertionError("no notification in " + unit);
	}

	/** The city text's grey level, 0 black to 255 white. */
	private static int brightness(View shown) {
		// Only the red channel is read, which equals the grey level only for a grey colour such as
		// the white and black expected here.
		return Color.red(((TextView) shown.findViewById(R.id.notify_city)).getCurrentTextColor());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Sleeps 20 ms so background threads can post, then runs all due main-looper work without
	 * advancing the looper's clock.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
