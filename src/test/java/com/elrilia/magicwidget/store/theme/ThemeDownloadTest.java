/*
 * Opens the all page and starts Ember's download from its tile. Each poll records the highest
 * progress found in any notification, until Ember shows on the local page. The test then checks
 * the finished ticker, the pack's manifest file on external storage, and that Ember is gone from
 * the featured and all pages. A second test repeats the download against a stub server that
 * answers without ranges.
 */
package com.elrilia.magicwidget.store.theme;

import static com.elrilia.magicwidget.store.theme.StoreRun.app;
import static com.elrilia.magicwidget.store.theme.StoreRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.ViewGroup;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.StubServerSetup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {

	/** A tile's download shows progress in the notification, installs the pack, lists it as local. */
	@Test
	public void downloadInstallsThePackAndNotifies() throws Exception {
		Activity home = StoreRun.openStore(1);
		ViewGroup pages = home.findViewById(R.id.store_scrollgroup);
		StoreRun.pumpUntil(() -> texts(pages.getChildAt(1)).contains("Forest"));
		pages.getChildAt(1).findViewById(R.id.store_theme_download2).performClick(); // Ember, right of Sky

		ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		// EXTRA_PROGRESS is read with getInt, so a notification without it counts as 0. Only a
		// value above 0 proves progress was shown.
		int[] progress = { 0 };
		StoreRun.pumpUntil(() -> {
			for (Notification n : notifications.getAllNotifications()) {
				progress[0] = Math.max(progress[0], n.extras.getInt(Notification.EXTRA_PROGRESS));
			}
			// The wait ends once the installed pack is listed on the local page.
			return texts(pages.getChildAt(2)).contains("Ember");
		});
		assertTrue("notified progress " + progress[0], progress[0] > 0);
		// The first notification's ticker carries the theme title and the finished text.
		assertEquals("Ember--Download finished", notifications.getAllNotifications().get(0).tickerText.toString());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MagicWidget/themeres/magic-theme-res-ember/MagicManifest.xml").isFile());
		assertFalse(texts(pages.getChildAt(0)).contains("Ember"));
		// With Ember installed, the all page keeps only Sky and Forest.
		assertEquals("Sky|Ana Lund|Forest|Mia Okafor|", texts(pages.getChildAt(1)));
	}

	/** A server that ignores the range request sends the whole pack in a plain 200: it installs as well. */
	@Test
	public void downloadFromAServerWithoutRangesInstalls() throws Exception {
		Activity home = StoreRun.openStore(1);
		ViewGroup pages = home.findViewById(R.id.store_scrollgroup);
		StoreRun.pumpUntil(() -> texts(pages.getChildAt(1)).contains("Forest"));
		// The list was loaded from the normal server first; only the download hits the no-range
		// server. The finally block restarts the normal stub for later tests.
		StubServerSetup.startWithoutRanges();
		try {
			pages.getChildAt(1).findViewById(R.id.store_theme_download2).performClick(); // Ember
			StoreRun.pumpUntil(() -> texts(pages.getChildAt(2)).contains("Ember"));
		} finally {
			StubServerSetup.start();
		}
	}
}
