package com.elrilia.magicwidget.weather.handler;

import static com.elrilia.magicwidget.store.theme.StoreRun.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.store.theme.StoreRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeaturedThemeHandlerTest {

	/** The first sync keeps tabs and themes and flags them new; the next finds nothing new; the daily check waits. */
	@Test
	public void syncFlagsOnlyNewThemes() throws Exception {
		StoreRun.start();
		FeaturedThemeHandler handler = new FeaturedThemeHandler(app());
		handler.checkNewTheme();
		StoreRun.pumpUntil(() -> actions().contains("ACTION_NEW_THEME_FLAG_CHANGE"));
		assertEquals(3, rows(MagicContentProvider.TABLE_FEATURED_THEME_TAB_URI));
		assertEquals(5, rows(MagicContentProvider.TABLE_FEATURED_THEME_URI)); // 2 featured, 3 in all

		shadowOf(app()).clearBroadcastIntents();
		handler.checkNewTheme();
		StoreRun.pumpUntil(() -> !actions().isEmpty());
		assertEquals("[ACTION_NOT_NEW_THEME]", actions().toString());
		assertEquals(5, rows(MagicContentProvider.TABLE_FEATURED_THEME_URI));

		shadowOf(app()).clearBroadcastIntents();
		handler.checkNewThemeAuto(); // synced less than a day ago: no request
		assertEquals("[ACTION_NOT_NEW_THEME]", actions().toString());
	}

	private static List<String> actions() {
		List<String> actions = new ArrayList<>();
		// a copy: the handler's worker thread may broadcast meanwhile
		for (Intent intent : new ArrayList<>(shadowOf(app()).getBroadcastIntents())) {
			if (intent != null && intent.getAction().contains("THEME")) {
				actions.add(intent.getAction().replace("com.elrilia.magicwidget.", ""));
			}
		}
		return actions;
	}

	private static int rows(Uri table) {
		Cursor c = app().getContentResolver().query(table, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}
}
