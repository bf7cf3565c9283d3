/*
 * Installs the Forest pack and opens the store on its local page. Forest must be listed locally
 * with its preview and left out of the all page, and the bundled pack's detail must hide delete.
 * Deleting Forest from its detail closes the page, removes its folder, drops it from the local
 * list, and offers it again on the all page.
 */
package com.elrilia.magicwidget.store.theme;

import static com.elrilia.magicwidget.store.theme.StoreRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.elrilia.magicwidget.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalThemesTest {

	/** Installed packs listed with their previews; an unused one deleted; the bundled one is not deletable. */
	@Test
	public void localListShowsPacksAndDeletesAnUnusedOne() throws Exception {
		StoreRun.start();
		// Installed before the store opens, so the local list is built with Forest in it.
		StoreRun.installPack("magic-theme-res-forest");
		Activity home = StoreRun.openStore(2);
		ViewGroup pages = home.findViewById(R.id.store_scrollgroup);
		ViewGroup local = (ViewGroup) pages.getChildAt(2);
		// Waiting for Sky on the all page makes sure the online list has arrived before the test
		// checks that Forest is absent from it.
		StoreRun.pumpUntil(() -> texts(pages.getChildAt(1)).contains("Sky"));
		assertEquals("Default|Magic Widget|Forest|Mia Okafor|", texts(local));
		assertFalse(texts(pages.getChildAt(1)).contains("Forest")); // installed: not offered again
		StoreRun.pump(500);
		// The first local row holds two packs side by side: store_content_view is the bundled
		// pack, store_content_view2 is Forest.
		View row = ((ViewGroup) local.findViewById(R.id.store_theme_listview_local)).getChildAt(0);
		assertTrue(row.findViewById(R.id.store_preview_image2).isShown());

		row.findViewById(R.id.store_content_view).performClick(); // the bundled pack
		ThemeDetailActivity bundled = StoreRun.next(home);
		assertEquals(View.GONE, bundled.findViewById(R.id.delete).getVisibility());
		bundled.finish();

		row.findViewById(R.id.store_content_view2).performClick(); // Forest
		ThemeDetailActivity forest = StoreRun.next(home);
		assertEquals("Apply", ((android.widget.Button) forest.findViewById(R.id.store_theme_download)).getText().toString());
		forest.findViewById(R.id.delete).performClick();
		assertTrue(forest.isFinishing());
		// Gives the deletion and the list refresh time to run before the folder and the pages are
		// checked.
		StoreRun.pump(300);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "MagicWidget/themeres/magic-theme-res-forest").exists());
		assertEquals("Default|Magic Widget|", texts(local));
		assertTrue(texts(pages.getChildAt(1)).contains("Forest")); // offered again
	}
}
