package com.elrilia.magicwidget.appwidget;

import static com.elrilia.magicwidget.appwidget.WidgetDrawTest.assertTime;
import static com.elrilia.magicwidget.appwidget.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.View;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.appwidget.provider.Clock21Provider;
import com.elrilia.magicwidget.diy.theme.ConfigManager;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ImagesAtom;
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.elrilia.magicwidget.setting.view.AppListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWidgetRulesTest {

	/**
	 * A 2x1 clock moves on with each minute's tick while the screen is on and catches up when it
	 * turns on again; a 12-hour theme shows 1 PM as 01 with the PM image; its tap opens the app list
	 * to choose a clock app until one is bound in the settings, then that app.
	 */
	@Test
	public void ticksScreenTwelveHourThemeAndBoundClockApp() throws Exception {
		setPaidState(1); // the full face needs the paid state
		shadowOf(app()).checkActivities(true);
		Time time = new Time();
		time.set(0, 47, 13, 5, 2, 2026);
		long oneFortySeven = time.toMillis(false);
		SystemClock.setCurrentTimeMillis(oneFortySeven);
		int id = place(Clock21Provider.class, R.layout.appwidget_clock_21);
		ImagesAtom digits = ((ClockThemeBean) configure(id, 6, 1)).getmTime().getmImagesAtom();
		assertTime(id, digits, 13, 47);

		tick(oneFortySeven + 60000, Intent.ACTION_TIME_TICK);
		assertTime(id, digits, 13, 48);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		tick(oneFortySeven + 120000, Intent.ACTION_TIME_TICK);
		assertTime(id, digits, 13, 48);
		tick(oneFortySeven + 120000, Intent.ACTION_SCREEN_ON);
		assertTime(id, digits, 13, 49);

		ClockThemeBean twelveHour = (ClockThemeBean) WidgetThemeManager.getSingleton().getThemeBean(id).clone();
		twelveHour.getmSetting().setmIs24Hour(false);
		new ConfigManager(app()).startSaveThemeBean(twelveHour, WidgetInfoManager.getSingleton().getWidgetInfoBean(id));
		pump(1000);
		assertTime(id, digits, 1, 49);
		assertEquals(View.VISIBLE, view(id, R.id.time_am_pm).getVisibility());
		assertEquals("time_pm.png", shown(id, R.id.time_am_pm, digits));

		view(id, R.id.clock).performClick();
		pump(300);
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(AppListActivity.class.getName(), chooser.getComponent().getClassName());
		assertEquals(2, chooser.getIntExtra("binding_app_type", 0));

		// The settings screen binds a clock app, as chosen in the app list.
		ComponentName bound = new ComponentName("com.example.clock", "com.example.clock.Main");
		WidgetTapTest.installLauncherActivity(bound);
		SettingManager.getSingleton().updateTableValues("CLICK_CLOCK", "com.example.clock#com.example.clock.Main");
		app().sendBroadcast(new Intent("com.elrilia.magicwidget.ACTION_SETTING_CLICK_CLOCK")
				.putExtra("extra_setting_value", "com.example.clock#com.example.clock.Main"));
		pump(300);
		view(id, R.id.clock).performClick();
		pump(300);
		assertEquals(bound, shadowOf(app()).getNextStartedActivity().getComponent());
	}

	/** The device clock moves on and the system sends the broadcast. */
	private static void tick(long now, String action) {
		SystemClock.setCurrentTimeMillis(now);
		app().sendBroadcast(new Intent(action));
		pump(200);
	}
}
