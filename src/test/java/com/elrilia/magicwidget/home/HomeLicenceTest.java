package com.elrilia.magicwidget.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elrilia.magicwidget.AppHost;
import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.provider.CurrentWeather42Provider;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.product.ProductManager;
import com.elrilia.magicwidget.service.AppWidgetService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeLicenceTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private ServiceController<AppWidgetService> mWidgetService;

	/** Lets time pass on the main looper and runs the AppWidgetService starts the app makes. */
	private void settle(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (Intent s; (s = shadowOf(mApp).getNextStartedService()) != null;) {
				if (s.getComponent().getClassName().equals(AppWidgetService.class.getName())) {
					if (mWidgetService == null) {
						mWidgetService = Robolectric.buildService(AppWidgetService.class, s).create();
					}
					mWidgetService.withIntent(s).startCommand(0, 1);
				}
			}
		}
	}

	private String widgetTips(int widgetId) {
		TextView tips = shadowOf(AppWidgetManager.getInstance(mApp)).getViewFor(widgetId).findViewById(R.id.tips);
		return tips == null ? null : tips.getText().toString();
	}

	@Test
	public void refusedLicenceShowsNotPaidDialogAndUnpaidWidgetsUntilPaidStateIsSet() throws Exception {
		while (!ManagerScheduler.getSingleton().isAllManagerReady()) {
			settle(100);
		}
		// A weather widget on the home screen, not set up yet.
		int widgetId = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(CurrentWeather42Provider.class,
				R.layout.appwidget_current_42);
		settle(500);

		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class,
				HomeIntentUtils.toHomeIntent(mApp)).setup();
		settle(1000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(mApp.getString(R.string.license_not_paid_title),
				((TextView) dialog.findViewById(R.id.confirm_title)).getText().toString());
		AppHost.awaitStoredPaidState(-1);
		assertEquals(-1, new ProductManager(mApp).getPaidState());
		assertEquals(mApp.getString(R.string.unpay_tip), widgetTips(widgetId));
		// No market app on this host: OK says so.
		shadowOf(mApp).checkActivities(true);
		dialog.findViewById(R.id.confirm_ok).performClick();
		assertEquals(mApp.getString(R.string.no_google_market), ShadowToast.getTextOfLatestToast());
		first.pause().stop().destroy();

		// Opened again: the stored unpaid state shows the dialog at once.
		Robolectric.buildActivity(HomeActivity.class, HomeIntentUtils.toHomeIntent(mApp)).setup();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		AppHost.setPaidState(1); // the paid state is set here by the test itself, as a licence server's allow would
		settle(1000);
		assertFalse(dialog.isShowing());
		// The widget draws its own face again: here the one asking to set it up.
		assertEquals(mApp.getString(R.string.remake_tip), widgetTips(widgetId));
	}
}
