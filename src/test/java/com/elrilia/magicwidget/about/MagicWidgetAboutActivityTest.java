package com.elrilia.magicwidget.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.StubServerSetup;
import com.elrilia.magicwidget.download.DownloadManager;
import com.elrilia.magicwidget.download.DownloadService;

import java.io.File;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MagicWidgetAboutActivityTest {
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		StubServerSetup.start();
		mApp = RuntimeEnvironment.getApplication();
	}

	/** Installed 1.0 (code 1), the stand-in offers 1.1: the dialog's OK downloads the apk and opens the installer. */
	@Test
	public void checkUpdateOffersNewerVersionAndDownloadsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity about = Robolectric.buildActivity(MagicWidgetAboutActivity.class).setup().get();
		assertEquals("1.0 Tap to check for updates", text(about.findViewById(R.id.version_update_summary)));
		about.findViewById(R.id.version_update_layout).performClick();
		// The dialog comes from the background check, so this polls until a showing dialog is
		// there.
		Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog());
		assertEquals("Version 1.1 is out: fixes and new widget themes.", text(dialog.findViewById(R.id.confirm_message)));
		dialog.findViewById(R.id.confirm_ok).performClick();
		assertEquals("Download started", ShadowToast.getTextOfLatestToast());

		// No Play Store here: the apk half of the channel's "market||apk" link downloads.
		Intent download = startedDownload();
		// The recorded start intent is handed to a service built here; startCommand runs the
		// download.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// The installer is started only once the download ends in the background, so this polls
		// for it.
		Intent install = waitFor(() -> shadowOf(mApp).getNextStartedActivity());
		File apk = new File(Environment.getExternalStorageDirectory(), "MagicWidget/download/com.elrilia.magicwidget-1.1.apk");
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the download completed: the manager records it under the package's name
		waitFor(() -> DownloadManager.getInstance(mApp).getCompleteIdsByPkgName("com.elrilia.magicwidget"));
	}

	/** A server that ignores the range request sends the whole apk in a plain 200: that is a whole download too. */
	@Test
	public void updateDownloadsFromAServerWithoutRanges() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity about = Robolectric.buildActivity(MagicWidgetAboutActivity.class).setup().get();
		about.findViewById(R.id.version_update_layout).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog()).findViewById(R.id.confirm_ok).performClick();
		Intent download = startedDownload();
		// Switched only after the update check has run and the download intent was taken, so only
		// the download goes through the proxy that drops ranges.
		StubServerSetup.startWithoutRanges();
		try {
			Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
			Intent install = waitFor(() -> shadowOf(mApp).getNextStartedActivity());
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			StubServerSetup.start();
		}
	}

	@Test
	public void rateShareAndCopyrightStartTheirIntents() {
		Activity about = Robolectric.buildActivity(MagicWidgetAboutActivity.class).setup().get();
		about.findViewById(R.id.rate_app_layout).performClick();
		Intent rate = shadowOf(about).getNextStartedActivity();
		assertEquals("market://details?id=com.elrilia.magicwidget", rate.getDataString());
		assertEquals("com.android.vending", rate.getPackage());
		about.findViewById(R.id.share_app_layout).performClick();
		// Share goes through a chooser; the real send intent is its EXTRA_INTENT.
		Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Weather and clock widgets with themes you can make yourself.", share.getStringExtra(Intent.EXTRA_TEXT));
		about.findViewById(R.id.copyright_layout).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
	}

	/** The newest version installed; the market link with a Play Store; no network. */
	@Test
	public void checkUpdateSaysNewestOpensMarketOrNeedsNetwork() throws Exception {
		// Reinstalling the package as code 2 / 1.1 matches the offered version, so the check
		// answers with the newest-version toast.
		PackageInfo installed = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0);
		installed.versionCode = 2;
		installed.versionName = "1.1";
		shadowOf(mApp.getPackageManager()).installPackage(installed);
		Activity about = Robolectric.buildActivity(MagicWidgetAboutActivity.class).setup().get();
		about.findViewById(R.id.version_update_layout).performClick();
		assertEquals("You have the newest version", waitFor(() -> ShadowToast.getTextOfLatestToast()));

		// Back to code 1 so an update is offered again; with a Play Store package installed, OK
		// starts the market link instead of a download.
		installed.versionCode = 1;
		shadowOf(mApp.getPackageManager()).installPackage(installed);
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		shadowOf(mApp.getPackageManager()).installPackage(market);
		about.findViewById(R.id.version_update_layout).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog()).findViewById(R.id.confirm_ok).performClick();
		Intent marketIntent = shadowOf(about).getNextStartedActivity();
		assertEquals("market://details?id=com.elrilia.magicwidget", marketIntent.getDataString());
		// Nothing in the started-services record is a DownloadService.
		assertEquals(null, startedDownload());

		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Application.CONNECTIVITY_SERVICE);
		// A null active network is read as offline; this toast is checked at once, without
		// waitFor.
		shadowOf(cm).setActiveNetworkInfo(null);
		about.findViewById(R.id.version_update_layout).performClick();
		assertEquals("Network unavailable, please try again later", ShadowToast.getTextOfLatestToast());
	}

	private Intent startedDownload() {
		// Takes intents off the record one by one, skipping other services; the ones it takes are
		// gone for later calls, and it answers null once the record is empty.
		for (Intent started; (started = shadowOf(mApp).getNextStartedService()) != null;) {
			if (started.getComponent().getClassName().equals(DownloadService.class.getName())) {
				return started;
			}
		}
		return null;
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/** Idles the main looper until the supplier answers non-null (background work included). */
	private static <T> T waitFor(Supplier<T> supplier) throws InterruptedException {
		// 1500 rounds with a 20 ms sleep give the background work about 30 seconds before the test
		// fails.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = supplier.get();
			// A dialog that is no longer showing counts as not there yet, so an earlier dismissed
			// dialog cannot satisfy the wait.
			if (value != null && !(value instanceof Dialog && !((Dialog) value).isShowing())) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
