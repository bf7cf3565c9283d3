/*
 * Walks the store through its failure paths in order, sharing one download button across three
 * attempts. First, with no active network, both pages show only the empty placeholder. Back
 * online, a click made while offline gives a toast. A click while the server cannot be reached
 * ends in a failure notification, and so does one made while external storage is removed, which
 * also leaves no pack folder behind. After each failure the button reads Download again.
 */
package com.elrilia.magicwidget.store.theme;

import static com.elrilia.magicwidget.store.theme.StoreRun.app;
import static com.elrilia.magicwidget.store.theme.StoreRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrilia.magicwidget.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreFailuresTest {

	/** Offline: no themes and a no-network tip; a download the server never answers, or that cannot be installed, fails. */
	@Test
	public void offlineAndFailedDownloadsSaySo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is kept so that it can be restored after each offline step.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network is what the store reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity home = StoreRun.openStore(0);
		ViewGroup pages = home.findViewById(R.id.store_scrollgroup);
		// The test waits on the all page, then expects the featured page to show the same
		// placeholder.
		StoreRun.pumpUntil(() -> texts(pages.getChildAt(1)).equals("No themes to show|"));
		assertEquals("No themes to show|", texts(pages.getChildAt(0)));

		shadowOf(cm).setActiveNetworkInfo(network); // the store opened again, online
		home = StoreRun.openStore(0);
		ViewGroup featured = (ViewGroup) ((ViewGroup) home.findViewById(R.id.store_scrollgroup)).getChildAt(0);
		StoreRun.pumpUntil(() -> texts(featured).contains("Ember"));
		// This button is kept and clicked three times, so every later check is on Sky's download.
		Button download = featured.findViewById(R.id.store_theme_apply); // the banner's: Sky
		shadowOf(cm).setActiveNetworkInfo(null);
		download.performClick();
		// The click fails at once with a toast; no download starts.
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		// The proxy port is saved so the finally block can restore it for later tests, whether or
		// not the wait succeeds.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "9"); // the server is out of reach
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		try {
			download.performClick();
			// The first active notification's ticker must be the title followed by the failure
			// text.
			StoreRun.pumpUntil(() -> notifications.size() > 0 && "Sky--Download failed".equals(
					String.valueOf(notifications.getAllNotifications().get(0).tickerText)));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("Download", download.getText().toString());

		// tried again with the storage gone: downloaded, but not installed
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The earlier failure notification has been cancelled, so size() > 0 can only be met by
		// this attempt's notification.
		download.performClick();
		StoreRun.pumpUntil(() -> notifications.size() > 0 && "Sky--Download failed".equals(
				String.valueOf(notifications.getAllNotifications().get(0).tickerText)));
		assertEquals("Download", download.getText().toString());
		// The download ran, but with storage removed no pack folder may exist.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "MagicWidget/themeres/magic-theme-res-sky").exists());
	}
}
