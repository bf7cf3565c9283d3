/*
 * Drives HomeActivity under Robolectric through its sliding navigation menu, its popup menu and
 * the BACK and MENU keys. After each action it checks which frame view is shown, whether the menu
 * or popup is open, and which screen was started. Both tests first go through startHome, which
 * waits for the app's managers and then builds the activity. settle and press share one timing
 * pattern: they advance the paused main looper in 100 ms steps, so that animations and delayed
 * messages finish before an assertion reads the state.
 */
package com.elrilia.magicwidget.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.about.MagicWidgetAboutActivity;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.feedback.MagicWidgetFeedbackActivity;
import com.elrilia.magicwidget.guide.MagicWidgetGuideActivity;
import com.elrilia.magicwidget.setting.view.SettingActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * Advances the main looper in 100 ms steps until ms is covered, so settle(400) makes four
	 * steps and settle(150) rounds up to two. A 20 ms real sleep per step gives background threads
	 * time to post their results before the looper runs them. An ms of 0 or less does nothing.
	 */
	private static void settle(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Sends a full key press, down then up, because the receiver may act on either event. The 400
	 * ms settle lets any menu or dialog animation the key starts finish before the caller checks.
	 */
	private static void press(Window.Callback target, int keyCode) throws Exception {
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle(400);
	}

	/**
	 * Loops until every manager reports ready, since home reads their data while it sets up; it
	 * never returns if they stay unready. setup runs create, start and resume with the home
	 * intent, and the 500 ms settle runs the start-up work that home posts.
	 */
	private HomeActivity startHome() throws Exception {
		while (!ManagerScheduler.getSingleton().isAllManagerReady()) {
			settle(100);
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeIntentUtils.toHomeIntent(mApp)).setup().get();
		settle(500);
		return home;
	}

	@Test
	public void startShowsWidgetManagementAndTheMenuShowsEachFrame() throws Exception {
		HomeActivity home = startHome();
		// No widget placed yet: the user guide opens by itself.
		assertEquals(MagicWidgetGuideActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The widget management frame is shown without animation, which closes the menu the
		// frame manager opened.
		SlidingMenu menu = home.findViewById(R.id.slidingmenulayout);
		assertFalse(menu.isMenuShowing());
		assertTrue(home.findViewById(R.id.tips_layout).isShown());

		// The title bar's back view opens the menu and the nav icon closes it again; each change
		// gets 400 ms to animate.
		home.findViewById(R.id.back).performClick();
		settle(400);
		assertTrue(menu.isMenuShowing());
		home.findViewById(R.id.nav_icon).performClick();
		settle(400);
		assertFalse(menu.isMenuShowing());

		// Menu order: widgets, store, weather, cities; back on a frame opens the menu again.
		int[] frameViews = { R.id.tips_layout, R.id.store_scrollgroup, R.id.no_city_layout, R.id.add_city_list };
		// The children of nav_list are indexed by frame position, matching frameViews. Item 0 is
		// visited last, so every step switches to a frame different from the current one and the
		// test ends back on widget management.
		LinearLayout navList = home.findViewById(R.id.nav_list);
		for (int item : new int[] { 1, 2, 3, 0 }) {
			// BACK on a shown frame must open the menu before a list item can be clicked. Clicking
			// the item then closes the menu and shows frameViews[item], so item 2 must show
			// no_city_layout.
			press(home, KeyEvent.KEYCODE_BACK);
			assertTrue(menu.isMenuShowing());
			navList.getChildAt(item).performClick();
			settle(400);
			assertFalse(menu.isMenuShowing());
			assertTrue(home.findViewById(frameViews[item]).isShown());
		}
	}

	@Test
	public void popupMenuOpensItsScreensAndKeysActAsCoded() throws Exception {
		HomeActivity home = startHome();
		// Drains the guide start that the first launch makes, so the loop below reads only the
		// starts made by the popup.
		shadowOf(home).getNextStartedActivity();
		int[] items = { R.id.setting, R.id.user_guide, R.id.about, R.id.feedback };
		Class<?>[] screens = { SettingActivity.class, MagicWidgetGuideActivity.class,
				MagicWidgetAboutActivity.class, MagicWidgetFeedbackActivity.class };
		// items[i] and screens[i] pair up by index. Each round reopens the popup from the title
		// bar's menu view, clicks one item, and expects the popup closed and the matching screen
		// started.
		for (int i = 0; i < items.length; i++) {
			home.findViewById(R.id.menu).performClick();
			// The popup is a Dialog, so the latest dialog Robolectric recorded is the one just
			// opened.
			Dialog popup = ShadowDialog.getLatestDialog();
			popup.findViewById(items[i]).performClick();
			assertFalse(popup.isShowing());
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		// MENU opens the popup; MENU or BACK on it closes it.
		press(home, KeyEvent.KEYCODE_MENU);
		// The same dialog object is checked again after the second MENU press, so home must reshow
		// this one popup rather than build a new one.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		// While the popup shows, keys go to the dialog's own dispatch rather than to the
		// activity's.
		press(popup, KeyEvent.KEYCODE_MENU);
		assertFalse(popup.isShowing());
		press(home, KeyEvent.KEYCODE_MENU);
		assertTrue(popup.isShowing());
		press(popup, KeyEvent.KEYCODE_BACK);
		assertFalse(popup.isShowing());
		// Without the popup BACK opens the navigation menu, and BACK on the menu leaves home.
		press(home, KeyEvent.KEYCODE_BACK);
		assertTrue(((SlidingMenu) home.findViewById(R.id.slidingmenulayout)).isMenuShowing());
		// isFinishing is read before the second BACK, to show that the first BACK only opened the
		// menu.
		assertFalse(home.isFinishing());
		press(home, KeyEvent.KEYCODE_BACK);
		assertTrue(home.isFinishing());
	}
}
