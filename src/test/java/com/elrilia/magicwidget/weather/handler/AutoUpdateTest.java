/*
 * Adds London and waits for its weather, then confirms that no alarm exists. Clicking the
 * auto-update row in settings must schedule a repeating alarm with the auto-update action and a
 * two-hour interval. Firing that alarm must refresh the stored weather, which shows in
 * refresh_time. A second click must leave no scheduled alarm.
 */
package com.elrilia.magicwidget.weather.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.setting.view.SettingActivity;
import com.elrilia.magicwidget.weather.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** With automatic update on, an alarm every UPDATE_FREQUENCY fetches the weather again. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {

	@Test
	public void autoUpdateAlarmFetchesAgainUntilTurnedOff() throws Exception {
		Context app = AppDriver.start();
		AppDriver.addCity("London");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// No alarm may exist before automatic update is turned on.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.auto_update_layout).performClick();
		AppDriver.pump(500);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals("com.elrilia.magicwidget.ACTION_AUTO_UPDATE", shadowOf(alarm.operation).getSavedIntent().getAction());
		// 2 h × 60 min × 60 s × 1000 ms = 7,200,000 ms.
		assertEquals(2 * 60 * 60 * 1000, alarm.getIntervalMs());

		// Zeroing refresh_time makes a new fetch visible: the wait below ends only when the value
		// changes.
		AppDriver.store("1017", "refresh_time", "0");
		alarms.fireAlarm(alarm);
		AppDriver.pumpUntil(() -> !"0".equals(AppDriver.stored("1017", "refresh_time")));
		// The new refresh time must fall within a minute of now, so it comes from this fetch.
		assertTrue(System.currentTimeMillis() - Long.parseLong(AppDriver.stored("1017", "refresh_time")) < 60000);

		// A second click turns automatic update off again, which must cancel the alarm.
		settings.findViewById(R.id.auto_update_layout).performClick();
		AppDriver.pump(500);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
