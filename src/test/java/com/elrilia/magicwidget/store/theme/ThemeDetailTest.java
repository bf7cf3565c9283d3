/*
 * Two tests of the theme detail page. The first opens Sky from the featured banner and checks the
 * page's texts and preview, with delete hidden. It then clicks download and watches the button
 * move from Download through Downloading, with visible progress, to Apply, after which delete is
 * shown. The second starts Ember's download from the all page and opens Sky's detail. When Ember
 * lands locally, Sky's page must still read Download with delete hidden.
 */
package com.elrilia.magicwidget.store.theme;

import static com.elrilia.magicwidget.store.theme.StoreRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.elrilia.magicwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailTest {

	/** A theme's previews and information, then its state: not downloaded, downloading, downloaded. */
	@Test
	public void detailShowsTheThemeAndItsDownloadState() throws Exception {
		Activity home = StoreRun.openStore(0);
		ViewGroup pages = home.findViewById(R.id.store_scrollgroup);
		StoreRun.pumpUntil(() -> texts(pages.getChildAt(0)).contains("Ember"));
		// Gives the previews time to load, so the icon preview is shown when the detail opens.
		StoreRun.pump(1000); // the previews
		pages.getChildAt(0).findViewById(R.id.store_content_view).performClick();
		ThemeDetailActivity detail = StoreRun.next(home);

		// Reads every shown text of the whole window, from the title bar down to the button.
		assertEquals("Theme details|Sky|Ana Lund|Over 1000 downloads|2024-05-12|Download|", texts(detail.getWindow().getDecorView()));
		assertTrue(detail.findViewById(R.id.store_theme_icon_preview).isShown());
		assertEquals(View.GONE, detail.findViewById(R.id.delete).getVisibility());
		Button button = detail.findViewById(R.id.store_theme_download);
		ProgressBar progress = detail.findViewById(R.id.store_download_progressbar);
		button.performClick();
		// Held in an array so the lambda can update it. It records the highest secondary progress
		// seen while the bar is shown and the button reads Downloading, and it must end above 0.
		int[] seen = { 0 };
		StoreRun.pumpUntil(() -> {
			if (progress.isShown() && "Downloading".contentEquals(button.getText())) {
				seen[0] = Math.max(seen[0], progress.getSecondaryProgress());
			}
			// The wait ends once the button reads Apply, the downloaded state.
			return "Apply".contentEquals(button.getText());
		});
		assertTrue("progress shown: " + seen[0], seen[0] > 0);
		assertTrue(detail.findViewById(R.id.delete).isShown());
	}

	/** Another theme's download, started on the list, runs and ends while this page is open: the page stays as it was. */
	@Test
	public void anotherThemesDownloadLeavesThePageAlone() throws Exception {
		Activity home = StoreRun.openStore(1);
		ViewGroup pages = home.findViewById(R.id.store_scrollgroup);
		StoreRun.pumpUntil(() -> texts(pages.getChildAt(1)).contains("Forest"));
		// Ember's download starts first; Sky's detail is opened while it runs.
		pages.getChildAt(1).findViewById(R.id.store_theme_download2).performClick(); // Ember, right of Sky
		pages.getChildAt(1).findViewById(R.id.store_content_view).performClick(); // Sky
		ThemeDetailActivity detail = StoreRun.next(home);
		// Ember appearing on the local page marks its download as finished.
		StoreRun.pumpUntil(() -> texts(pages.getChildAt(2)).contains("Ember"));
		assertEquals("Download", ((Button) detail.findViewById(R.id.store_theme_download)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.delete).getVisibility());
	}
}
