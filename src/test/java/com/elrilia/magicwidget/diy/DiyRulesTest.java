package com.elrilia.magicwidget.diy;

import static com.elrilia.magicwidget.diy.DiyHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.appwidget.provider.Clock41Provider;
import com.elrilia.magicwidget.appwidget.provider.Clock42Provider;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.diy.theme.ConfigManager;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.themeres.ThemeResScanner;
import com.elrilia.magicwidget.util.TimeManager;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.evrotia.goweather.city.SearchCityBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Rules the DIY jobs rest on. The tests share one JVM: each uses its own widget id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyRulesTest {

	@After
	public void stopWidgets() {
		stopServices();
	}

	/** The clock panels edit the clock theme (transparency, text) and the chosen second style is what is saved and drawn. */
	@Test
	public void clockPanelsAndSecondStyleAreSaved() throws Exception {
		setPaidState(1); // paid state: the widget draws its theme only then
		place(Clock41Provider.class, 21);
		Activity diy = open(configure(AppWidgetClock41DiyActivity.class, 21));
		diy.findViewById(R.id.style2_title).performClick();
		pump(1500);
		((SeekBar) inPanel(diy, R.id.transparency_seekbar)).setProgress(50);
		ImageView previewBg = ((android.view.ViewGroup) diy.findViewById(R.id.horizontalScrollGroup)).getChildAt(1)
				.findViewById(R.id.widget_bg);
		assertEquals(127, previewBg.getImageAlpha());
		tool(diy, R.drawable.mgw_diy_operat_item_text_selector);
		((TextView) inPanel(diy, R.id.color_value)).setText("00FF00");
		done(diy);
		ClockThemeBean saved = (ClockThemeBean) WidgetThemeManager.getSingleton().getThemeBean(21);
		assertEquals(2, saved.getmStyle());
		assertEquals(0.5f, saved.getmBackground().getmAlpha(), 0.001f);
		assertEquals(Color.GREEN, saved.getmOtherText().getmColor());
		assertEquals(app().getString(R.string.widget_type5_style2_name),
				WidgetInfoManager.getSingleton().getWidgetInfoBean(21).getmWidgetName());
		assertNotNull(view(21, R.id.year));
	}

	/** A theme saved for the placed clock while its editor is open (the store's apply) is edited on, and the edits are kept. */
	@Test
	public void clockEditsAfterAThemeUpdateAreSaved() throws Exception {
		place(Clock42Provider.class, 22);
		done(open(configure(AppWidgetClock42DiyActivity.class, 22)));
		Activity diy = open(new Intent(app(), AppWidgetClock42DiyActivity.class).putExtra("entrance", 2)
				.putExtra("appWidgetId", 22));
		new ConfigManager(app()).startSaveThemeBean(ThemeConfiguration.makeThemeBeanFormThemeResBean(app(),
				new ThemeResScanner(app()).scanAssetsRes().get(0), 4, 1), WidgetInfoManager.getSingleton().getWidgetInfoBean(22));
		pump(1000);
		tool(diy, R.drawable.mgw_diy_operat_item_text_selector);
		((TextView) inPanel(diy, R.id.color_value)).setText("FF0000");
		done(diy);
		assertEquals(Color.RED, ((ClockThemeBean) WidgetThemeManager.getSingleton().getThemeBean(22)).getmOtherText().getmColor());
	}

	/** A theme saved for another clock while this clock's editor is open leaves the editor's theme and edits alone. */
	@Test
	public void aThemeSavedForAnotherClockLeavesTheEditorAlone() throws Exception {
		place(Clock42Provider.class, 24);
		done(open(configure(AppWidgetClock42DiyActivity.class, 24)));
		place(Clock42Provider.class, 25);
		done(open(configure(AppWidgetClock42DiyActivity.class, 25)));
		Activity diy = open(new Intent(app(), AppWidgetClock42DiyActivity.class).putExtra("entrance", 2)
				.putExtra("appWidgetId", 24));
		tool(diy, R.drawable.mgw_diy_operat_item_text_selector);
		((TextView) inPanel(diy, R.id.color_value)).setText("FF0000");
		new ConfigManager(app()).startSaveThemeBean(ThemeConfiguration.makeThemeBeanFormThemeResBean(app(),
				new ThemeResScanner(app()).scanAssetsRes().get(0), 4, 1), WidgetInfoManager.getSingleton().getWidgetInfoBean(25));
		pump(1000);
		done(diy);
		assertEquals(Color.RED, ((ClockThemeBean) WidgetThemeManager.getSingleton().getThemeBean(24)).getmOtherText().getmColor());
	}

	/** Local time with a city whose weather has not come yet (unknown offset): the preview keeps the device's date. */
	@Test
	public void previewKeepsDeviceDateUntilTheCityWeatherComes() throws Exception {
		place(CurrentWeather42Provider.class, 23);
		WeatherManger.getSingleton().addMauallyCity(new SearchCityBean("1013", "Madrid", "", "Spain", "0", ""));
		pump(500);
		Activity diy = open(configure(AppWidgetCurrent42DiyActivity.class, 23));
		TimeManager device = new TimeManager();
		device.setToNow();
		assertEquals(device.formatDate(1), ((TextView) diy.findViewById(R.id.date)).getText().toString());
	}
}
