package com.elrilia.magicwidget.store.theme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.ViewGroup;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.diy.AppWidgetCurrent42DiyActivity;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.themeres.ThemeResScanner;
import com.elrilia.magicwidget.store.theme.StoreRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeStoreActivityTest {

	/** Job 4 (DIY editor's store): a local pack chosen there goes back to the editor, which saves it. */
	@Test
	public void packChosenInTheEditorsStoreGoesBackToTheEditor() throws Exception {
		StoreRun.start();
		StoreRun.installPack("magic-theme-res-ember");
		int id = shadowOf(AppWidgetManager.getInstance(StoreRun.app())).createWidget(CurrentWeather42Provider.class,
				R.layout.appwidget_current_42);
		Activity editor = Robolectric.buildActivity(AppWidgetCurrent42DiyActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
				.setup().get();
		StoreRun.pump(500);
		editor.findViewById(R.id.shopping).performClick();
		ThemeStoreActivity store = StoreRun.next(editor);
		assertEquals("Backgrounds|", StoreRun.texts(store.findViewById(R.id.store_indicator_all_text)));
		ViewGroup local = (ViewGroup) ((ViewGroup) store.findViewById(R.id.store_scrollgroup)).getChildAt(1);
		StoreRun.pumpUntil(() -> StoreRun.texts(local).contains("Ember"));
		local.findViewById(R.id.store_theme_download2).performClick(); // Ember's apply, right of the bundled pack
		StoreRun.pump(300);
		assertTrue(store.isFinishing());

		editor.findViewById(R.id.diy_done).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel).performClick();
		StoreRun.pumpUntil(editor::isFinishing);
		assertTrue(WidgetThemeManager.getSingleton().isThemeResUseInThemes(ThemeResScanner.scanSDRes("magic-theme-res-ember")));
	}
}
