/*
 * Checks SettingManager against the setting table. The seeded defaults load as 0, and an update is
 * written to the table and read back after loadData. Deleting the city set as display city moves
 * the display city to the remaining one, both in the bean and in the table, and sends a broadcast
 * carrying the new id. AppDriver starts the app and pumps its work, while stored reads the table
 * directly through the provider.
 */
package com.elrilia.magicwidget.setting.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.weather.AppDriver;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.evrotia.goweather.city.SearchCityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings load from the seeded table, updates persist, the display city follows deletes. */
@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {

	/**
	 * Reads one key's value straight from the provider, bypassing the manager's bean. The key must
	 * exist, because moveToFirst's result is not checked.
	 */
	private static String stored(Application app, String key) {
		Cursor c = app.getContentResolver().query(MagicContentProvider.TABLE_CODE_SETTING_INFO_URI,
				new String[] {"value"}, "key=?", new String[] {key}, null);
		try {
			c.moveToFirst();
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	@Test
	public void loadsSeedPersistsUpdatesAndMovesTheDisplayCityOffADeletedCity() throws Exception {
		Application app = AppDriver.start();
		SettingManager manager = SettingManager.getSingleton();
		SettingBean bean = manager.getSettingBean();
		assertEquals(0, bean.mTempUnit);
		assertEquals(0, bean.mFollowMyLocation);
		assertEquals(0, bean.mAutoUpdate);

		manager.updateTableValues("TEMPERATURE_UNIT", "1");
		// The table is read only after the pump, since the write is not assumed done when
		// updateTableValues returns.
		AppDriver.pump(300);
		assertEquals("1", stored(app, "TEMPERATURE_UNIT"));
		manager.loadData();
		AppDriver.pump(300);
		// The bean fetched before loadData is expected to change in place, so the manager refills
		// one SettingBean rather than replacing it.
		assertEquals(1, bean.mTempUnit);

		AppDriver.addCity("London");
		AppDriver.addCity("Paris");
		manager.updateTableValues("DISPALY_CITY", "1020");
		// The display city is set in both the table and the bean, so the delete handling sees
		// Paris (1020) as the display city.
		bean.mDisplayCity = "1020";
		WeatherManger.getSingleton().deleteCity(new SearchCityBean("1020", "Paris", "", "", "", ""), false);
		AppDriver.pump(300);
		assertEquals("1017", bean.mDisplayCity);
		assertEquals("1017", stored(app, "DISPALY_CITY"));
		Intent told = null;
		// Keeps the last matching broadcast, so an earlier display-city broadcast cannot hide the
		// final value. If none was sent, told stays null and the assertion below fails with a
		// NullPointerException.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			told = "com.elrilia.magicwidget.ACTION_SETTING_DISPLAY_CITY".equals(sent.getAction()) ? sent : told;
		}
		assertEquals("1017", told.getStringExtra("extra_setting_value"));
	}
}
