package com.elrilia.magicwidget.appwidget;

import static com.elrilia.magicwidget.appwidget.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.home.HomeActivity;
import com.elrilia.magicwidget.product.license.ShellLicenseChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetPayStateTest {

	/**
	 * After the licence check refuses (the stand-in always does), each of the six widgets shows the
	 * unpaid face, which opens the app; once the app is paid, every widget redraws its theme.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void unpaidFacesUntilPaid() throws Exception {
		new ShellLicenseChecker(app()).doCheck();
		pump(300);
		int[] ids = new int[7];
		for (int type = 1; type <= 6; type++) {
			ids[type] = place((Class<? extends AppWidgetProvider>) PROVIDERS[type], LAYOUTS[type]);
			configure(ids[type], type, 1);
			assertEquals(app().getString(R.string.unpay_tip), text(ids[type], R.id.tips));
		}
		view(ids[4], R.id.root_view).performClick();
		assertEquals(new ComponentName(app(), HomeActivity.class),
				Shadows.shadowOf(app()).getNextStartedActivity().getComponent());

		setPaidState(1); // this test needs the paid state: the licence turns paid
		for (int type = 1; type <= 6; type++) {
			assertNull(view(ids[type], R.id.tips));
			assertEquals(android.view.View.VISIBLE, view(ids[type], R.id.widget_bg).getVisibility());
		}
	}
}
