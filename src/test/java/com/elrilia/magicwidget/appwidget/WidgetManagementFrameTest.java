/*
 * Places a current-weather widget and a clock through their configure screens, opens the home
 * screen and drives its widget list. It checks both rows with their preview and style name, a tap
 * that opens the first widget's editor, selection by long press followed by delete, and the guide
 * offered once no rows remain. Time moves only through settle, which lets background work and the
 * main looper run together.
 */
package com.elrilia.magicwidget.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.appwidget.provider.Clock41Provider;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.diy.AppWidgetClock41DiyActivity;
import com.elrilia.magicwidget.diy.AppWidgetCurrent42DiyActivity;
import com.elrilia.magicwidget.guide.MagicWidgetGuideActivity;
import com.elrilia.magicwidget.home.HomeActivity;
import com.elrilia.magicwidget.home.HomeIntentUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetManagementFrameTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * Each 100 ms step sleeps 20 ms of real time so worker threads can progress, then advances the
	 * main looper by 100 ms; ms is rounded up to whole steps, and 0 runs no step.
	 */
	private static void settle(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The user places a widget and sets it up in its configure screen (a weather widget: "Not now" to adding a city). */
	private int place(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> configure)
			throws Exception {
		// Robolectric's shadow manager creates the widget and returns its id, which the configure
		// screen then receives as EXTRA_APPWIDGET_ID.
		int widgetId = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(provider, layout);
		Activity diy = Robolectric.buildActivity(configure,
				new Intent(mApp, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
		settle(1000);
		diy.findViewById(R.id.diy_done).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The latest dialog may belong to an earlier step or may lack the cancel button, so it is
		// tapped only while it is showing and holds confirm_cancel.
		if (ask != null && ask.isShowing() && ask.findViewById(R.id.confirm_cancel) != null) {
			ask.findViewById(R.id.confirm_cancel).performClick();
		}
		settle(1000);
		return widgetId;
	}

	@Test
	public void listsPlacedWidgetsOpensTheEditorDeletesAndOffersTheGuideWhenEmpty() throws Exception {
		// Waits in 100 ms steps until the managers report ready; if they never do, the loop never
		// ends.
		while (!ManagerScheduler.getSingleton().isAllManagerReady()) {
			settle(100);
		}
		int first = place(CurrentWeather42Provider.class, R.layout.appwidget_current_42, AppWidgetCurrent42DiyActivity.class);
		int second = place(Clock41Provider.class, R.layout.appwidget_clock_41_style1, AppWidgetClock41DiyActivity.class);
		Activity home = Robolectric.buildActivity(HomeActivity.class, HomeIntentUtils.toHomeIntent(mApp)).setup().get();
		settle(1500);

		// Both rows, the clock's too, each with its live preview and its style name.
		ListView list = home.findViewById(R.id.widget_list);
		assertTrue(list.isShown());
		assertEquals(2, list.getChildCount());
		// Rows are expected in placement order: the weather widget's style name first and the
		// clock's second.
		String[] names = { mApp.getString(R.string.widget_type1_style1_name), mApp.getString(R.string.widget_type5_style1_name) };
		for (int i = 0; i < 2; i++) {
			assertTrue(list.getChildAt(i).isShown());
			assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
			// Each preview container holds exactly one live preview view.
			assertEquals(1, ((ViewGroup) list.getChildAt(i).findViewById(R.id.preview_container)).getChildCount());
		}

		// A tap opens the widget's editor.
		list.performItemClick(list.getChildAt(0), 0, first);
		Intent editor = shadowOf(home).getNextStartedActivity();
		assertEquals(AppWidgetCurrent42DiyActivity.class.getName(), editor.getComponent().getClassName());
		// The editor receives entrance 2 and the tapped row's widget id.
		assertEquals(2, editor.getIntExtra("entrance", 0));
		assertEquals(first, editor.getIntExtra("appWidgetId", 0));

		// A long press selects, delete removes the chosen one.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, second);
		assertTrue(home.findViewById(R.id.state_edit_layout).isShown());
		assertEquals(mApp.getString(R.string.selected, "1"), ((TextView) home.findViewById(R.id.done_tips)).getText().toString());
		home.findViewById(R.id.delete).performClick();
		settle(1500);
		assertEquals(1, list.getChildCount());
		// Delete keeps the stored row but flags it as deleted, and the list drops it.
		assertTrue(WidgetInfoManager.getSingleton().getWidgetInfoBean(second).ismIsDelete());

		// With none left it offers the guide.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, first);
		home.findViewById(R.id.delete).performClick();
		settle(1500);
		// With every row deleted, the list gives way to the tips layout, whose guide button starts
		// the guide activity.
		assertTrue(home.findViewById(R.id.tips_layout).isShown());
		home.findViewById(R.id.user_guide).performClick();
		assertEquals(MagicWidgetGuideActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
