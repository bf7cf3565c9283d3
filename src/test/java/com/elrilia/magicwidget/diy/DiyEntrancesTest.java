package com.elrilia.magicwidget.diy;

import static com.elrilia.magicwidget.diy.DiyHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.widget.ListView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.ImageAtom;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.home.HomeIntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Remake (entrance 4), widget management (2) and restore (3) open the editor on that widget's theme. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyEntrancesTest {

	@Test
	public void remakeEditAndRestoreTheWidget() throws Exception {
		setPaidState(1); // paid state: the widget draws its theme only then
		remakeEditAndRestore(CurrentWeather42Provider.class, 11, AppWidgetCurrent42DiyActivity.class);
	}

	private static void remakeEditAndRestore(Class<? extends AppWidgetProvider> provider, int id,
			Class<? extends Activity> editor) throws Exception {
		// Placed without a theme, the widget offers to be set up again (remake).
		place(provider, id);
		assertEquals(app().getString(R.string.remake_tip), text(id, R.id.tips));
		view(id, R.id.root_view).performClick();
		Activity remake = open(shadowOf(app()).getNextStartedActivity());
		remake.findViewById(R.id.remake).performClick();
		Activity diy = next(remake);
		assertEquals(editor, diy.getClass());
		assertEquals(4, ((DiyActivity) diy).mEntrance);
		done(diy);
		ThemeBean made = WidgetThemeManager.getSingleton().getThemeBean(id);
		assertShows(id, made);

		// Widget management: tapping the widget edits its saved theme.
		diy = editFromWidgetManagement(id);
		assertEquals(2, ((DiyActivity) diy).mEntrance);
		assertEquals(made.getmThemeId(), ((ThemeBean) editedTheme(diy)).getmThemeId());
		pick(diy, 1);
		done(diy);
		ThemeBean edited = WidgetThemeManager.getSingleton().getThemeBean(id);
		assertNotEquals(bg(made).getmOriginalPath(), bg(edited).getmOriginalPath());
		assertShows(id, edited);

		// Deleted in the app, the widget offers a restore, which brings it back with its theme.
		WidgetInfoManager.getSingleton().logicDelete(WidgetInfoManager.getSingleton().getWidgetInfoBean(id));
		pump(1000);
		assertEquals(app().getString(R.string.restore_tip), text(id, R.id.tips));
		view(id, R.id.root_view).performClick();
		Activity restore = open(shadowOf(app()).getNextStartedActivity());
		restore.findViewById(R.id.restore).performClick();
		diy = next(restore);
		assertEquals(3, ((DiyActivity) diy).mEntrance);
		assertEquals(bg(edited).getmOriginalPath(), bg(editedTheme(diy)).getmOriginalPath());
		done(diy);
		assertFalse(WidgetInfoManager.getSingleton().getWidgetInfoBean(id).ismIsDelete());
		assertShows(id, WidgetThemeManager.getSingleton().getThemeBean(id));
	}

	/** Home's widget management: the user taps the row of this widget. */
	private static Activity editFromWidgetManagement(int id) throws Exception {
		Activity home = open(HomeIntentUtils.toHomeIntent(app()));
		pump(1000);
		setPaidState(1); // paid state again: the licence stand-in refused on the home start
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		ListView widgets = home.findViewById(R.id.widget_list);
		for (int i = 0;; i++) {
			widgets.performItemClick(widgets.getChildAt(i), i, i);
			Intent edit = shadowOf(home).getNextStartedActivity();
			if (edit.getIntExtra("appWidgetId", 0) == id) {
				return open(edit);
			}
		}
	}

	private static ImageAtom bg(Object theme) {
		return ReflectionHelpers.callInstanceMethod(theme, "getmBackground");
	}

	private static void assertShows(int id, ThemeBean theme) {
		assertTrue(image(id, R.id.widget_bg).getPath().endsWith(bg(theme).getmSrcPath()));
	}
}
