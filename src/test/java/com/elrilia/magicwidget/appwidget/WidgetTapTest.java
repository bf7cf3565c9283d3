package com.elrilia.magicwidget.appwidget;

import static com.elrilia.magicwidget.appwidget.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.StubServerSetup;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoDao;
import com.elrilia.magicwidget.appwidget.provider.Clock42Provider;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.home.HomeActivity;
import com.elrilia.magicwidget.setting.view.AppListActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTapTest {

	/**
	 * The user taps a placed 4x2 weather widget and a 4x2 clock: the city name opens city
	 * management (one city) or shows the next city, which is kept for the widget; refresh fetches
	 * the weather again with the progress shown meanwhile; the temperature opens the weather
	 * detail; the clock opens the known clock app, the date the app list (no calendar app).
	 */
	@Test
	public void tapsOnWeatherAndClockWidgets() throws Exception {
		StubServerSetup.start();
		setPaidState(1); // the full faces need the paid state
		shadowOf(app()).checkActivities(true);
		addCity("1017", "London");
		int id = place(CurrentWeather42Provider.class, R.layout.appwidget_current_42);
		configure(id, 1, 1);

		assertEquals(View.GONE, view(id, R.id.next_city_arrow).getVisibility());
		assertEquals(4, tap(id, R.id.city_name_layout, HomeActivity.class).getIntExtra("frame_id", 0));

		addCity("1001", "San Francisco");
		assertEquals(View.VISIBLE, view(id, R.id.next_city_arrow).getVisibility());
		view(id, R.id.city_name_layout).performClick();
		pump(300);
		assertEquals("San Francisco", text(id, R.id.city_name));
		advance(2000);
		assertEquals("1001", new WidgetInfoDao(app().getContentResolver())
				.query(null, "widget_id=?", new String[] { String.valueOf(id) }).getmCurrentCityId());

		final ArrayList<Integer> progressWhileRefreshing = new ArrayList<Integer>();
		final ArrayList<Intent> updates = new ArrayList<Intent>();
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.elrilia.magicwidget.ACTION_REFRESH_STARTED".equals(intent.getAction())) {
					progressWhileRefreshing.add(view(id, R.id.refresh_progress_layout).getVisibility());
				} else {
					updates.add(intent);
				}
			}
		}, new IntentFilter("com.elrilia.magicwidget.ACTION_REFRESH_STARTED") {
			{
				addAction("com.elrilia.magicwidget.ACTION_UPDATE_DATA");
			}
		});
		view(id, R.id.refresh_img).performClick();
		pumpUntil(() -> updates.size() > 0);
		pump(300);
		assertEquals(View.VISIBLE, (int) progressWhileRefreshing.get(0));
		assertEquals(View.INVISIBLE, view(id, R.id.refresh_progress_layout).getVisibility());
		assertEquals(View.VISIBLE, view(id, R.id.refresh_img).getVisibility());
		assertTrue(updates.get(0).getIntExtra("weather_update_status", 0) == 1
				|| updates.get(0).getIntExtra("weather_update_status", 0) == 2);

		Intent detail = tap(id, R.id.now_temp, HomeActivity.class);
		assertEquals(5, detail.getIntExtra("frame_id", 0));
		assertEquals("1001", detail.getStringExtra("city_id"));

		int clock = place(Clock42Provider.class, R.layout.appwidget_clock_42);
		configure(clock, 4, 1);
		assertEquals(1, tap(clock, R.id.date_layout, AppListActivity.class).getIntExtra("binding_app_type", 0));
		installLauncherActivity(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"));
		assertEquals("com.android.deskclock", tap(clock, R.id.clock, null).getComponent().getPackageName());
	}

	/** Another app's launcher activity, as installed on the device. */
	static void installLauncherActivity(ComponentName activity) throws Exception {
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	/** Taps the view and returns the activity it started (of the class given, if any). */
	static Intent tap(int widgetId, int viewId, Class<?> activity) {
		view(widgetId, viewId).performClick();
		pump(300);
		Intent started = shadowOf(app()).getNextStartedActivity();
		if (activity != null) {
			assertEquals(activity.getName(), started.getComponent().getClassName());
		}
		return started;
	}
}
