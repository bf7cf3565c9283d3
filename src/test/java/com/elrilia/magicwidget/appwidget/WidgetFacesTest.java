package com.elrilia.magicwidget.appwidget;

import static com.elrilia.magicwidget.appwidget.WidgetHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoDao;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.appwidget.provider.Clock41Provider;
import com.elrilia.magicwidget.diy.AppWidgetClock41DiyActivity;
import com.elrilia.magicwidget.diy.theme.ConfigManager;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.themeres.ThemeResScanner;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetFacesTest {

	@After
	public void stopWidgets() {
		stopServices();
	}

	/**
	 * A 4x1 clock placed without a theme shows the remake face, whose screen opens the clock's DIY
	 * editor; saved there, it draws. Deleted in the app it shows the restore face, whose screen
	 * opens the editor again, and saving restores it (its theme's pack then counts as in use).
	 * Removed from the home screen, it loses its row and its theme.
	 */
	@Test
	public void remakeRestoreAndRemoveAClock() throws Exception {
		setPaidState(1); // the faces below the unpaid one need the paid state
		int id = place(Clock41Provider.class, R.layout.appwidget_clock_41_style1);
		assertEquals(app().getString(R.string.remake_tip), text(id, R.id.tips));
		Intent editor = confirm(id, WidgetRemakeActivity.class, R.id.remake);
		assertEquals(4, editor.getIntExtra("entrance", 0));
		save(editor);
		assertEquals(View.VISIBLE, view(id, R.id.time_imgs).getVisibility());

		WidgetInfoManager infoManager = WidgetInfoManager.getSingleton();
		infoManager.logicDelete(infoManager.getWidgetInfoBean(id));
		pump(300);
		assertEquals(app().getString(R.string.restore_tip), text(id, R.id.tips));
		editor = confirm(id, WidgetRestoreActivity.class, R.id.restore);
		assertEquals(3, editor.getIntExtra("entrance", 0));
		save(editor);
		assertEquals(View.VISIBLE, view(id, R.id.time_imgs).getVisibility());
		assertNotNull(WidgetThemeManager.getSingleton().getThemeBean(id));
		ThemeResBean pack = new ThemeResScanner(app()).scanAssetsRes().get(0);
		assertTrue(WidgetThemeManager.getSingleton().isThemeResUseInThemes(pack));

		remove(id);
		assertNull(new WidgetInfoDao(app().getContentResolver()).query(null, "widget_id=?",
				new String[] { String.valueOf(id) }));
		assertNull(infoManager.getWidgetInfoBean(id));
		assertNull(WidgetThemeManager.getSingleton().getThemeBean(id));
		assertFalse(WidgetThemeManager.getSingleton().isThemeResUseInThemes(pack));
	}

	/** A 4x1 clock whose theme's time turns from a non-image face back to image digits shows the digits again. */
	@Test
	public void clockDigitsReturnAfterANonImageTimeFace() throws Exception {
		setPaidState(1); // the full face needs the paid state
		int id = place(Clock41Provider.class, R.layout.appwidget_clock_41_style1);
		configure(id, 5, 1);
		for (int type : new int[] { 1, 0 }) {
			ClockThemeBean theme = (ClockThemeBean) WidgetThemeManager.getSingleton().getThemeBean(id).clone();
			theme.getmTime().setmType(type);
			new ConfigManager(app()).startSaveThemeBean(theme, WidgetInfoManager.getSingleton().getWidgetInfoBean(id));
			pump(1000);
			assertEquals(type == 0 ? View.VISIBLE : View.INVISIBLE, view(id, R.id.time_imgs).getVisibility());
		}
	}

	/** Taps the widget's face, then the button of the screen it opens; returns the editor's intent. */
	static Intent confirm(int widgetId, Class<? extends Activity> screen, int button) {
		view(widgetId, R.id.root_view).performClick();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		activity.findViewById(button).performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppWidgetClock41DiyActivity.class.getName(), editor.getComponent().getClassName());
		return editor;
	}

	/** The user saves in the DIY editor. */
	static void save(Intent editor) {
		Activity diy = Robolectric.buildActivity(AppWidgetClock41DiyActivity.class, editor).setup().get();
		pump(1000);
		diy.findViewById(R.id.diy_done).performClick();
		pump(1000);
		assertEquals(true, diy.isFinishing());
	}
}
