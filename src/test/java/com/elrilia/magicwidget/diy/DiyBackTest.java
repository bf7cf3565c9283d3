/*
 * Checks Back on the DIY editor using the DiyHost helpers. While a widget is being placed, Back
 * always asks: Cancel stays, and OK closes with RESULT_CANCELED. Reopening a placed widget for
 * editing (entrance 2) closes without a dialog when nothing changed. After an edit, Back asks, and
 * OK discards the edit, so the saved background stays the bundled one. A second test checks that
 * an edited clock also asks.
 */
package com.elrilia.magicwidget.diy;

import static com.elrilia.magicwidget.diy.DiyHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.provider.Clock42Provider;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Back with unsaved edits asks (ConfirmDialog) before discarding them; with none it just closes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyBackTest {

	@After
	public void stopWidgets() {
		stopServices();
	}

	@Test
	public void backAsksOnlyWhenThereIsSomethingToLose() throws Exception {
		// Widget 8 is placed first, then the editor opens through the configure intent, as for a
		// new placement.
		place(CurrentWeather42Provider.class, 8);
		Activity diy = open(configure(AppWidgetCurrent42DiyActivity.class, 8));
		// A widget being placed is lost on Back: always asked. "Cancel" stays, "OK" cancels the placement.
		back(diy);
		assertEquals(app().getString(R.string.config_no_save_tip),
				((TextView) dialog().findViewById(R.id.confirm_message)).getText().toString());
		// Cancel closes only the dialog; the editor stays open.
		dialog().findViewById(R.id.confirm_cancel).performClick();
		assertFalse(diy.isFinishing());
		back(diy);
		dialog().findViewById(R.id.confirm_ok).performClick();
		assertTrue(diy.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(diy).getResultCode());

		// A fresh configure ended with Done saves the bundled theme and places widget 8. The edit
		// intent then reopens the editor on that widget with entrance 2.
		done(open(configure(AppWidgetCurrent42DiyActivity.class, 8)));
		Intent edit = new Intent(app(), AppWidgetCurrent42DiyActivity.class).putExtra("entrance", 2).putExtra("appWidgetId", 8);
		diy = open(edit);
		back(diy);
		// dialog() is null here: an untouched editor asks nothing and just finishes.
		assertNull(dialog());
		assertTrue(diy.isFinishing());

		diy = open(edit);
		// pick(diy, 1) makes an edit, so the following Back has something to lose.
		pick(diy, 1);
		back(diy);
		dialog().findViewById(R.id.confirm_ok).performClick();
		assertTrue(diy.isFinishing());
		// After OK discards the edit, the stored background still ends with bg_4x2.png, the
		// bundled one saved by Done. It is read by reflection.
		assertTrue(((ImageAtom) ReflectionHelpers.callInstanceMethod(WidgetThemeManager.getSingleton().getThemeBean(8),
				"getmBackground")).getmOriginalPath().endsWith("bg_4x2.png"));
	}

	/** Clock themes are compared too: an edited clock asks on Back. */
	@Test
	public void editedClockAsksOnBack() throws Exception {
		place(Clock42Provider.class, 9);
		done(open(configure(AppWidgetClock42DiyActivity.class, 9)));
		Activity diy = open(new Intent(app(), AppWidgetClock42DiyActivity.class).putExtra("entrance", 2)
				.putExtra("appWidgetId", 9));
		// Opens the "other" tool panel and switches to 12-hour time, which edits the clock theme.
		tool(diy, R.drawable.mgw_diy_operat_item_other_selector);
		inPanel(diy, R.id.radio_time12).performClick();
		back(diy);
		// Back leaves the editor open and shows a dialog; Cancel keeps it open.
		assertFalse(diy.isFinishing());
		dialog().findViewById(R.id.confirm_cancel).performClick();
		assertFalse(diy.isFinishing());
	}

	/**
	 * Dispatches Back as a down event followed by an up event, like a real key press. The 200 ms
	 * pump lets the dialog or the finish take effect before the caller checks.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pump(200);
	}
}
