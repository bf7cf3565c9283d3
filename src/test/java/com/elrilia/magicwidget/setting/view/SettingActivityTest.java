/*
 * Robolectric tests of the settings screen, each driving one kind of row: a choice dialog, a
 * checkbox, or the app picker reached from the settings screen or from a widget service request.
 * Each test checks up to three effects of a change: the text shown on the row, the value stored in
 * setting_info through the content provider, and the last broadcast whose action is the
 * ACTION_SETTING_ prefix plus the key. Storage is written asynchronously, so the helpers poll it
 * while idling the main looper. The app-picker tests first register a fake launcher app in the
 * shadow package manager.
 */
package com.elrilia.magicwidget.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.service.AppWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * The package and activity of the component that installLauncherApp registers, joined by '#'.
	 * An app pick is expected to store and broadcast this exact string.
	 */
	private static final String CLOCK = "com.example.clock#com.example.clock.AlarmActivity";
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// Spins until ManagerScheduler reports every manager ready, idling the main looper on each
		// pass so queued main-thread work can run. There is no upper bound, so a manager that
		// never becomes ready hangs the test here.
		while (!ManagerScheduler.getSingleton().isAllManagerReady()) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void choiceRowStoresBroadcastsAndShowsOnReturn() throws Exception {
		// setup() takes the activity through create, start and resume, so its rows are bound to
		// the stored settings before any click.
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.temperature_unit_layout).performClick();
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.choice_item_list);
		// Picks position 1, the second entry of the choice list. The test expects this entry to
		// show as °F and to be stored and broadcast as 1.
		choices.performItemClick(null, 1, 1);
		assertEquals("°F", text(settings, R.id.temperature_unit));
		assertEquals("1", storedValue("TEMPERATURE_UNIT", "1"));
		assertEquals(1, lastBroadcast("TEMPERATURE_UNIT").getIntExtra("extra_setting_value", -1));
		// Finishing this activity and building a fresh one proves that the row text is read back
		// from storage, not kept in the old views.
		settings.finish();
		assertEquals("°F", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.temperature_unit));
	}

	@Test
	public void checkboxRowStoresBroadcastsAndEnablesItsRow() throws Exception {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// With automatic update off at first, the update-frequency row starts out not clickable;
		// checking the box must enable it.
		assertTrue(!settings.findViewById(R.id.update_frequency_layout).isClickable());
		settings.findViewById(R.id.auto_update_layout).performClick();
		assertTrue(((CheckBox) settings.findViewById(R.id.auto_update)).isChecked());
		assertTrue(settings.findViewById(R.id.update_frequency_layout).isClickable());
		assertEquals("1", storedValue("AUTO_UPDATE", "1"));
		assertEquals(1, lastBroadcast("AUTO_UPDATE").getIntExtra("extra_setting_value", -1));
	}

	/** Clock row: AppListActivity lists the launcher apps of other packages; the pick comes back. */
	@Test
	public void appPickIsListedStoredAndShown() throws Exception {
		// The package must be installed before the list activity queries launcher apps, or the
		// list would be empty.
		installLauncherApp();
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.click_clock_layout).performClick();
		// Tapping the clock row must start an activity for result; the test pins its request code.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(2, request.requestCode);
		Activity apps = Robolectric.buildActivity(AppListActivity.class, request.intent).create().get();
		// The list is built by hand, so the caller is set explicitly; getCallingActivity() then
		// reports the settings screen, as it would after a real start for result.
		shadowOf(apps).setCallingActivity(settings.getComponentName());
		ListView list = loadedList(apps);
		// Only the installed clock app is listed, which matches the class comment: the launcher
		// apps of other packages.
		assertEquals(1, list.getCount());
		assertEquals("Alarm Clock", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.app_name)).getText());
		list.performItemClick(null, 0, 0);
		assertTrue(apps.isFinishing());
		// Robolectric does not carry a result between activities, so the list's result intent is
		// handed to the settings screen's onActivityResult by hand.
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(apps).getResultIntent());
		assertEquals("Alarm Clock", text(settings, R.id.click_clock));
		assertEquals(CLOCK, storedValue("CLICK_CLOCK", CLOCK));
		assertEquals(CLOCK, lastBroadcast("CLICK_CLOCK").getStringExtra("extra_setting_value"));
		assertEquals("Alarm Clock", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.click_clock));
	}

	/** A calendar widget tap with no calendar app opens the list from the service; the pick is still stored. */
	@Test
	public void appPickFromWidgetTapIsStored() throws Exception {
		installLauncherApp();
		// With checkActivities on, startActivity throws for an intent that no registered activity
		// resolves. Only the clock app is installed, so there is no calendar app to open.
		shadowOf(mApp).checkActivities(true);
		Robolectric.buildService(AppWidgetService.class,
				new Intent(mApp, AppWidgetService.class).putExtra("appwidget_service_request_key_code", 6))
				.create().startCommand(0, 1);
		// The service must have fallen back to starting AppListActivity; the test takes that
		// intent as the one the user would see.
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals(AppListActivity.class.getName(), started.getComponent().getClassName());
		Activity apps = Robolectric.buildActivity(AppListActivity.class, started).create().get();
		// No calling activity is set on this path, so the test checks the pick only through
		// storage and broadcast.
		loadedList(apps).performItemClick(null, 0, 0);
		assertEquals(CLOCK, storedValue("CLICK_CALENDAR", CLOCK));
		assertEquals(CLOCK, lastBroadcast("CLICK_CALENDAR").getStringExtra("extra_setting_value"));
	}

	/**
	 * Registers a package labelled Alarm Clock with one exported activity carrying a MAIN/LAUNCHER
	 * filter. A launcher query then resolves it, and the label comes from nonLocalizedLabel.
	 */
	private void installLauncherApp() {
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.clock";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		pkg.applicationInfo.nonLocalizedLabel = "Alarm Clock";
		shadowOf(mApp.getPackageManager()).installPackage(pkg);
		ComponentName clock = new ComponentName(pkg.packageName, "com.example.clock.AlarmActivity");
		shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(clock).exported = true;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(clock, launcher);
	}

	/**
	 * Polls up to 1000 times at 20 ms each (about 20 s) for the asynchronously set adapter. It
	 * returns the list even on timeout, so the caller's assertions fail instead of looping
	 * forever.
	 */
	private static ListView loadedList(Activity apps) throws InterruptedException {
		ListView list = apps.findViewById(R.id.app_list);
		for (int i = 0; i < 1000 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The setting_info value of key once it equals expected (writes are asynchronous), else the last read. */
	private String storedValue(String key, String expected) throws InterruptedException {
		String value = null;
		// value starts as null, so the first query always runs; expected.equals(null) is false, so
		// a missing row keeps the loop going.
		for (int i = 0; i < 1000 && !expected.equals(value); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			try (Cursor c = mApp.getContentResolver().query(MagicContentProvider.TABLE_CODE_SETTING_INFO_URI,
					new String[] {"value"}, "key=?", new String[] {key}, null)) {
				// A missing row yields null rather than an exception from reading an empty cursor.
				value = c.moveToFirst() ? c.getString(0) : null;
			}
		}
		return value;
	}

	/**
	 * Keeps the last recorded broadcast whose action matches, so a setting changed twice reports
	 * its latest value. Returns null if none was sent.
	 */
	private Intent lastBroadcast(String setting) {
		Intent last = null;
		for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
			if (("com.elrilia.magicwidget.ACTION_SETTING_" + setting).equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}
}
