package com.elrilia.magicwidget.appwidget;

import static com.elrilia.magicwidget.appwidget.WidgetHost.*;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.StubServerSetup;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather41Provider;
import com.elrilia.magicwidget.diy.theme.ConfigManager;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.setting.view.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetUpdatesTest {

	/**
	 * A placed 4x1 weather widget follows, without a restart: new weather (50 °F), the temperature
	 * unit set to °F in the settings, and a text colour changed in the DIY editor.
	 */
	@Test
	public void newWeatherSettingAndThemeReachAPlacedWidget() throws Exception {
		StubServerSetup.start();
		setPaidState(1); // the full face needs the paid state
		addCity("1017", "London");
		int id = place(CurrentWeather41Provider.class, R.layout.appwidget_current_41_style1);
		Current41ThemeBean theme = (Current41ThemeBean) configure(id, 2, 1);

		// The weather update writes the new observation, then tells the app (as WeatherHandler does).
		ContentValues values = new ContentValues();
		values.put("temp", 50);
		values.put("low", 41);
		values.put("high", 59);
		app().getContentResolver().update(MagicContentProvider.TABLE_CODE_WEATHER_INFO_URI, values, "id=?",
				new String[] { "1017" });
		app().sendBroadcast(new Intent("com.elrilia.magicwidget.ACTION_UPDATE_DATA").putExtra("weather_update_status", 1));
		pump(500);
		assertEquals("number_1.png", shown(id, R.id.now_temp_t2, theme.getmTemp().getmImagesAtom()));
		assertEquals("number_0.png", shown(id, R.id.now_temp_t1, theme.getmTemp().getmImagesAtom()));
		assertEquals("5°/15°", text(id, R.id.tempHL));

		// The settings screen's temperature unit row, set to °F.
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.temperature_unit_layout).performClick();
		((ListView) dialog().findViewById(R.id.choice_item_list)).performItemClick(null, 1, 1);
		pump(500);
		assertEquals("number_5.png", shown(id, R.id.now_temp_t2, theme.getmTemp().getmImagesAtom()));
		assertEquals("temp_f.png", shown(id, R.id.now_temp_unit, theme.getmTemp().getmImagesAtom()));
		assertEquals("41°/59°", text(id, R.id.tempHL));

		// The DIY editor, opened on the placed widget, saves a red text colour.
		Current41ThemeBean edited = (Current41ThemeBean) WidgetThemeManager.getSingleton().getThemeBean(id).clone();
		edited.getmOtherText().setmColor(0xFFFF0000);
		new ConfigManager(app()).startSaveThemeBean(edited, WidgetInfoManager.getSingleton().getWidgetInfoBean(id));
		pump(1000);
		assertEquals(0xFFFF0000, ((TextView) view(id, R.id.city_name)).getCurrentTextColor());
	}
}
