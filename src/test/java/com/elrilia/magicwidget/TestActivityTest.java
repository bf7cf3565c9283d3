/*
 * Checks that, with the SD card mounted, tapping TestActivity's unzip button shows the done toast
 * and leaves the bundled pack's MagicManifest.xml under the external storage directory.
 */
package com.elrilia.magicwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void unzipInstallsBundledPack() {
		// Set before the activity is built, so it sees a mounted card from its first lifecycle
		// call on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		test.findViewById(R.id.unzip).performClick();
		assertEquals("unZipThemeres is done!", ShadowToast.getTextOfLatestToast());
		File pack = new File(Environment.getExternalStorageDirectory(), "MagicWidget/themeres/magic-theme-res-style1");
		assertTrue(new File(pack, "MagicManifest.xml").isFile());
	}
}
