/*
 * Walks the Current 4x2 DIY editor for widget 7 through its background, weather, temperature,
 * time, refresh, text and other panels, and checks the preview after each edit. The city row goes
 * through the add-city screen, and its result is handed back to the editor by hand. Then Done
 * saves, and the test checks both the saved Current42ThemeBean and the views the widget draws. The
 * stub server, paid state and pack must be set up before the widget is placed and the editor
 * opened, because every later check relies on them.
 */
package com.elrilia.magicwidget.diy;

import static com.elrilia.magicwidget.diy.DiyHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.StubServerSetup;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.city.view.AddCityActivity;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Every part the Current 4x2 panels offer is edited, the preview follows, Done saves, the widget shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyEditTest {

	@Test
	public void eachPanelEditsThePreviewAndTheSavedWidget() throws Exception {
		StubServerSetup.start();
		setPaidState(1); // paid state: the widget draws its theme only then
		// Picks from the image panels come from this pack, which is why the saved weather,
		// temperature, time and refresh images are checked for "test-pack" in their paths.
		installPack("test-pack");
		place(CurrentWeather42Provider.class, 7);
		// The launcher's configure intent for id 7; each later lookup, both saved and drawn, uses
		// the same id.
		Activity diy = open(configure(AppWidgetCurrent42DiyActivity.class, 7));
		View preview = diy.findViewById(R.id.current_widget_42);
		ImageView bg = preview.findViewById(R.id.widget_bg);

		// No tool has been tapped yet, so this pick changes the background, and its first pixel
		// must differ afterwards.
		int before = ((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(0, 0);
		pick(diy, 1);
		assertNotEquals(before, ((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(0, 0));
		((SeekBar) inPanel(diy, R.id.transparency_seekbar)).setProgress(40);
		// Progress 40 of 100 gives an alpha of 0.4 × 255 = 102, and the saved background alpha
		// below is 0.4.
		assertEquals(102, bg.getImageAlpha());
		// Each image tool swaps in its own panel, so pick then taps item 1 of that panel.
		for (int tool : new int[] { R.drawable.mgw_diy_operat_item_weather_selector, R.drawable.mgw_diy_operat_item_temp_selector,
				R.drawable.mgw_diy_operat_item_time_selector, R.drawable.mgw_diy_operat_item_refresh_selector }) {
			tool(diy, tool);
			pick(diy, 1);
		}
		// The text panel's colour, shadow and transparency all apply to the date text.
		tool(diy, R.drawable.mgw_diy_operat_item_text_selector);
		((TextView) inPanel(diy, R.id.color_value)).setText("FF0000");
		// This click toggles the shadow, and the saved theme must have it off.
		inPanel(diy, R.id.projection).performClick();
		// One left key step on the text transparency bar, so the saved text alpha ends at 0.95.
		inPanel(diy, R.id.transparency_seekbar).onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DPAD_LEFT));
		TextView date = preview.findViewById(R.id.date);
		// The alpha byte is masked off because the transparency step above also changes it.
		assertEquals(Color.RED & 0xffffff, date.getCurrentTextColor() & 0xffffff);
		tool(diy, R.drawable.mgw_diy_operat_item_other_selector);
		// The 12-hour choice shows the AM/PM view and saves 24-hour as false; the local time click
		// saves local time as false.
		inPanel(diy, R.id.radio_time12).performClick();
		assertTrue(preview.findViewById(R.id.time_am_pm).isShown());
		inPanel(diy, R.id.local_time_checkbox).performClick();
		inPanel(diy, R.id.date_format_layout).performClick();
		// The format list needs time to show before its third style can be tapped, which saves
		// date format 3.
		pump(500);
		inPanel(diy, R.id.format_style3).performClick();
		assertEquals("01/01/1970", date.getText().toString());

		// The city: the row opens the add-city screen; the city added there becomes the widget's.
		inPanel(diy, R.id.date_format_layout).performClick();
		pump(500);
		// The city row starts the add-city screen; the same intent is later passed to
		// receiveResult so the result matches this request.
		inPanel(diy, R.id.city_editor_layout).performClick();
		Intent addCityIntent = shadowOf(diy).getNextStartedActivity();
		AddCityActivity addCity = open(addCityIntent);
		((TextView) addCity.findViewById(R.id.add_city_input)).setText("Madrid");
		addCity.findViewById(R.id.add_city_search_btn).performClick();
		ListView results = addCity.findViewById(R.id.add_city_search_list);
		// The search answers asynchronously, so the test waits for at least one row.
		pumpUntil(() -> results.getCount() > 0);
		results.performItemClick(results.getChildAt(0), 0, 0);
		// The screen has set its result code and intent by the time it is finishing.
		pumpUntil(addCity::isFinishing);
		// Robolectric does not return activity results on its own, so the add-city result is
		// delivered to the editor here.
		shadowOf(diy).receiveResult(addCityIntent, shadowOf(addCity).getResultCode(), shadowOf(addCity).getResultIntent());
		pump(500);
		assertEquals("Madrid", ((TextView) preview.findViewById(R.id.city_name)).getText().toString());

		// Done stores the theme under id 7 and redraws the widget; the checks after it read what
		// was stored and drawn.
		done(diy);
		Current42ThemeBean saved = (Current42ThemeBean) WidgetThemeManager.getSingleton().getThemeBean(7);
		assertTrue(saved.getmBackground().getmOriginalPath().endsWith("bg_2x1.png"));
		assertEquals(0.4f, saved.getmBackground().getmAlpha(), 0.001f);
		assertTrue(saved.getmWeatherIcons().getmImageAtoms().get("weather_rain.png").getmOriginalPath().contains("test-pack"));
		assertTrue(saved.getmTemp().getmImagesAtom().getmImageAtoms().get("temp_c.png").getmOriginalPath().contains("test-pack"));
		assertTrue(saved.getmTime().getmImagesAtom().getmImageAtoms().get("time_am.png").getmOriginalPath().contains("test-pack"));
		assertTrue(saved.getmRefresh().getmImageAtoms().get("refresh_normal.png").getmOriginalPath().contains("test-pack"));
		assertEquals(Color.RED, saved.getmOtherText().getmColor());
		assertFalse(saved.getmOtherText().ismIsShadow());
		assertEquals(0.95f, saved.getmOtherText().getmAlpha(), 0.001f);
		assertFalse(saved.getmSetting().ismIs24Hour());
		assertFalse(saved.getmSetting().ismIsLocalTime());
		assertEquals(3, saved.getmSetting().getmDateFormat());
		// Adding the city also sets the widget's current city id.
		assertNotNull(WidgetInfoManager.getSingleton().getWidgetInfoBean(7).getmCurrentCityId());
		assertEquals("Madrid", text(7, R.id.city_name));
		assertEquals("01/01/1970", text(7, R.id.date));
		// The widget's background is drawn from the saved theme's source copy, not from the pack's
		// original path.
		assertTrue(image(7, R.id.widget_bg).getPath().endsWith(saved.getmBackground().getmSrcPath()));
	}
}
