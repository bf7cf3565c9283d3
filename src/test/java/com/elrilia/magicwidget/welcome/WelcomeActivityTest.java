/*
 * Starts the splash screen under Robolectric and waits on the ManagerScheduler singleton until it
 * reports all managers ready. Between checks it sleeps 20 ms and idles the main looper, so work
 * posted there can run. It then advances the looper by 1300 ms and looks at what the splash
 * started. A normal launch must open home and finish the splash, while back pressed first must
 * open nothing.
 */
package com.elrilia.magicwidget.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.home.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void splashOpensHomeOnceDataIsReady() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher intent must name WelcomeActivity, so the test starts the same screen the
		// app starts.
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		while (!ManagerScheduler.getSingleton().isAllManagerReady()) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The test takes 1300 ms of looper time as enough to pass the splash's minimum stay, so
		// any delayed start of home has run by this point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** Back on the splash before its minimum stay is over: home does not open afterwards. */
	@Test
	public void backOnTheSplashOpensNoHome() throws Exception {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		while (!ManagerScheduler.getSingleton().isAllManagerReady()) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		splash.get().onBackPressed();
		// The splash is taken through pause, stop and destroy after back. A start still pending
		// would have to fire after destruction, and a null next activity shows that none did.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
