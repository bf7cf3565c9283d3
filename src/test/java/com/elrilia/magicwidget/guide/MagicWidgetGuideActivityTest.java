/*
 * Opens the guide screen and taps try-it-now, which must start the home launcher intent while
 * leaving the guide open. Tapping cancel must then finish the guide.
 */
package com.elrilia.magicwidget.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elrilia.magicwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagicWidgetGuideActivityTest {

	@Test
	public void tryItNowGoesToLauncherAndCancelCloses() {
		Activity guide = Robolectric.buildActivity(MagicWidgetGuideActivity.class).setup().get();
		guide.findViewById(R.id.try_it_now).performClick();
		Intent home = shadowOf(guide).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Going to the launcher does not close the guide; only cancel does.
		assertFalse(guide.isFinishing());
		guide.findViewById(R.id.guide_cancel).performClick();
		assertTrue(guide.isFinishing());
	}
}
