/*
 * Checks what MagicService does once created. At once it queues an AppWidgetService update naming
 * each placed weather widget and makes the .nomedia file in the app's external folder. After 180 s
 * of looper time it stores a post time and sets an elapsed-realtime alarm that restarts the
 * service with request 1. Replaying that alarm's intent posts again and leaves one scheduled
 * alarm.
 */
package com.elrilia.magicwidget.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.util.Constants;
import com.elrilia.magicwidget.util.SharedPreferencesManager;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MagicServiceTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void workersRunOnTheirSchedule() throws Exception {
		// Reports external storage as mounted, so the service has a place to write the .nomedia
		// file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int widgetId = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(CurrentWeather42Provider.class,
				R.layout.appwidget_current_42);
		// The empty loop drains every start queued before the service exists, so the next start
		// read belongs to the service.
		while (shadowOf(mApp).getNextStartedService() != null) {
			// the starts made so far (the app's own, the provider's)
		}
		ServiceController<MagicService> service = Robolectric.buildService(MagicService.class).create();
		// Runs the work the service's create posted on the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		// At once: the placed weather widgets are asked to update, and the .nomedia file is made.
		Intent update = shadowOf(mApp).getNextStartedService();
		assertEquals(AppWidgetService.class.getName(), update.getComponent().getClassName());
		assertEquals(1, update.getIntExtra("appwidget_service_request_key_code", 0));
		assertEquals("com.elrilia.magicwidget.action.APPWIDGET_UPDATE", update.getStringExtra("appwidget_service_request_key_action"));
		// The id array must hold exactly the one widget created above.
		assertArrayEquals(new int[] { widgetId }, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
		File noMedia = new File(Environment.getExternalStorageDirectory(), Constants.MAGIC_WIDGET_DIR + "/.nomedia");
		// The file may appear after create returns, so it is polled up to 100 times 20 ms, about 2
		// s.
		for (int i = 0; i < 100 && !noMedia.exists(); i++) {
			Thread.sleep(20);
		}
		assertTrue(noMedia.exists());

		// After 3 minutes the statistics post (stand-in SDK), its time saved and an alarm 8 h on.
		SharedPreferences prefs = SharedPreferencesManager.getInstance(mApp).getGlobalSharedPreferences();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		// 179 s pass with no post and no alarm; one more second reaches 180 s and the post
		// happens, which pins the delay between 179 and 180 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
		assertEquals(0, prefs.getLong("key_base_info_post_time", 0));
		assertNull(alarms.getNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long posted = prefs.getLong("key_base_info_post_time", 0);
		assertTrue(posted > 0);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The alarm's PendingIntent is read back as the intent it would send: a MagicService start
		// with request code 1.
		Intent next = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MagicService.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("magic_service_request_key_code", 0));

		// The alarm goes off: the service posts again and sets the next alarm.
		Thread.sleep(5);
		service.withIntent(next).startCommand(0, 2);
		assertTrue(prefs.getLong("key_base_info_post_time", 0) > posted);
		// getNextScheduledAlarm took the first alarm off the shadow's list, so the single alarm
		// counted here is the one set by the second run.
		assertEquals(1, alarms.getScheduledAlarms().size());
	}
}
