/*
 * Opens the store on its featured page and waits for the all page to list Forest, which shows the
 * theme center's answer has been stored and displayed. It then compares the featured and all pages
 * using StoreRun.texts, the shown non-empty TextView texts each followed by '|'. Finally it polls
 * the featured_theme table until five rows carry a preview path, and checks that each file is
 * non-empty.
 */
package com.elrilia.magicwidget.store.theme;

import static com.elrilia.magicwidget.store.theme.StoreRun.app;
import static com.elrilia.magicwidget.store.theme.StoreRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.ViewGroup;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.provider.MagicContentProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeaturedThemesTest {

	/** The store asks the theme center, keeps tabs and themes, fetches previews, lists them. */
	@Test
	public void storeListsTheThemeCentersThemes() throws Exception {
		Activity home = StoreRun.openStore(0);
		ViewGroup pages = home.findViewById(R.id.store_scrollgroup);
		StoreRun.pumpUntil(() -> texts(pages.getChildAt(1)).contains("Forest"));
		// featured page: the banner, then rows of two; all page: rows of two
		assertEquals("Sky|Ana Lund|Download|Ember|Theo Marsh|", texts(pages.getChildAt(0)));
		assertEquals("Sky|Ana Lund|Ember|Theo Marsh|Forest|Mia Okafor|", texts(pages.getChildAt(1)));
		// Previews are fetched after the lists show, so the rows with paths are polled for rather
		// than counted at once.
		StoreRun.pumpUntil(() -> previews().length == 5);
		for (String path : previews()) {
			assertTrue(path, new File(path).length() > 0);
		}
	}

	private static String[] previews() {
		Cursor c = app().getContentResolver().query(MagicContentProvider.TABLE_FEATURED_THEME_URI,
				new String[] { "widget_img_path" }, "widget_img_path is not null", null, "_id");
		// Sized by the cursor's row count and filled in _id order.
		String[] paths = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			paths[i] = c.getString(0);
		}
		c.close();
		return paths;
	}
}
