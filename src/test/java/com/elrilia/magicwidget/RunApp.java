package com.elrilia.magicwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program as a user would: the stand-in server, the proxy setting that points the app's
 * host names at it, then the LAUNCHER activity; follows each activity it opens and runs each service
 * it starts, runs the steps given in -Dsteps, prints the view tree and writes a screenshot (-Dshot,
 * default target/app.png).
 * Steps, comma separated: "id" clicks the view with that id name, "id=text" types text into it,
 * "text:Label" clicks the row showing that text, "image:name" the one showing that drawable, "item:Text" / "long:Text" taps / long-presses the
 * list row whose text starts with Text, "gps:LAT;LNG" gives the device a location fix, "swipe:id"
 * draws a finger right to left across that view, "net:off" / "net:on" takes the network away / back,
 * "alarms" lets time pass until each scheduled alarm has gone off once,
 * "widget:ProviderName" places that widget and opens its configure screen, "launch" starts the app again,
 * "notification" taps the app's notification,
 * "key:BACK" / "key:MENU" presses a key, "+ms" lets that much time pass, "app:Label" installs another
 * launcher app so named. -Dstart=CLASS starts that activity instead of the LAUNCHER one. The SD card is
 * mounted; an activity started for a result hands it back when it finishes.
 * Not part of the normal test run: mvn -q test -Dtest=RunApp -Dsteps=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
	private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
	private Activity mActivity;
	private int mToasts;
	private NetworkInfo mNetwork;

	@Test
	public void launch() throws Exception {
		StubServerSetup.start();
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.warmUpNativeGraphics();
		// The device's clock shows today, as a phone's does (the host's starts in 1970).
		android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		Intent launch = System.getProperty("start") == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, System.getProperty("start"));
		System.out.println("Application: " + app.getClass().getName());
		open(launch);
		settle(1500);
		for (String step : System.getProperty("steps", "").split(",")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			if (step.startsWith("+")) {
				settle(Long.parseLong(step.substring(1)));
				continue;
			}
			if (step.startsWith("key:")) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4));
				Dialog d = ShadowDialog.getLatestDialog();
				boolean onDialog = d != null && d.isShowing();
				if (onDialog) {
					// As the system does: the dialog's views first, then its own onKeyDown/onKeyUp.
					d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
					d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				} else {
					mActivity.getWindow().superDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
					mActivity.getWindow().superDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
					mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
					mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				}
				System.out.println(step);
				settle(300);
				continue;
			}
			if (step.startsWith("item:") || step.startsWith("long:")) {
				// A list row (its text starts with the given text): tap or long press it.
				View row = findRow(topRoot(), step.substring(5));
				// The top window may be a text handle's popup: then the row is in the activity.
				row = row != null ? row : findRow(mActivity.getWindow().getDecorView(), step.substring(5));
				AdapterView<?> list = row == null ? null : (AdapterView<?>) row.getParent();
				int pos = list == null ? -1 : list.getPositionForView(row);
				System.out.println(step + " -> " + (list == null ? "NOT FOUND" : step.startsWith("item:")
						? list.performItemClick(row, pos, list.getItemIdAtPosition(pos))
						: list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos))));
				settle(300);
				continue;
			}
			if (step.equals("notification")) {
				// The user pulls the status bar down and taps the app's notification.
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
						.get(0).contentIntent.send();
				System.out.println(step);
				settle(500);
				continue;
			}
			if (step.equals("launch")) {
				// The user taps the app's launcher icon again (after leaving it with BACK).
				open(launch);
				settle(1500);
				continue;
			}
			if (step.startsWith("widget:")) {
				// The user drops a widget of that provider on the home screen: the host binds an id,
				// the provider is told, and the launcher opens the widget's configure screen.
				ComponentName provider = new ComponentName(app, app.getPackageName() + ".appwidget.provider." + step.substring(7));
				XmlResourceParser info = app.getResources().getXml(app.getPackageManager().getReceiverInfo(provider,
						PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
				while (info.next() != XmlResourceParser.START_TAG) {
				}
				String ns = "http://schemas.android.com/apk/res/android";
				@SuppressWarnings("unchecked")
				int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget((Class<? extends AppWidgetProvider>)
						Class.forName(provider.getClassName()), info.getAttributeResourceValue(ns, "initialLayout", 0));
				System.out.println(step + " -> id " + id);
				open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, info.getAttributeValue(ns, "configure"))
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
				settle(1000);
				continue;
			}
			if (step.startsWith("app:")) {
				// Another app with a launcher activity, as a device has (e.g. a clock to pick).
				String label = step.substring(4), pkg = "com.example." + label.toLowerCase().replaceAll("\\W", "");
				PackageInfo info = new PackageInfo();
				info.packageName = pkg;
				info.applicationInfo = new ApplicationInfo();
				info.applicationInfo.packageName = pkg;
				info.applicationInfo.nonLocalizedLabel = label;
				shadowOf(app.getPackageManager()).installPackage(info);
				ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
				shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).exported = true;
				IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
				filter.addCategory(Intent.CATEGORY_LAUNCHER);
				shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
				System.out.println(step);
				continue;
			}
			if (step.startsWith("swipe:")) {
				// A finger drawn right to left across the middle of the view with that id (to the next page).
				View v = find(step.substring(6));
				int[] at = new int[2];
				v.getLocationInWindow(at);
				float y = at[1] + v.getHeight() / 2f;
				long t0 = SystemClock.uptimeMillis();
				View root = mActivity.getWindow().getDecorView();
				for (int i = 0; i <= 10; i++) {
					int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
					MotionEvent e = MotionEvent.obtain(t0, t0 + i * 20, action, at[0] + v.getWidth() * (0.9f - 0.08f * i), y, 0);
					root.dispatchTouchEvent(e);
					e.recycle();
				}
				System.out.println(step);
				settle(1000);
				continue;
			}
			if (step.equals("net:off") || step.equals("net:on")) {
				// The device loses or regains its network (Robolectric's ConnectivityManager).
				ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mNetwork == null) {
					mNetwork = cm.getActiveNetworkInfo();
				}
				shadowOf(cm).setActiveNetworkInfo(step.equals("net:on") ? mNetwork : null);
				System.out.println(step);
				settle(300);
				continue;
			}
			if (step.equals("alarms")) {
				// Time passes until each scheduled alarm has gone off once (Robolectric's AlarmManager).
				ShadowAlarmManager alarms = shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
				for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
					System.out.println("alarm " + (alarm.operation == null ? alarm.getTag() : shadowOf(alarm.operation).getSavedIntent())
							+ " every " + alarm.getIntervalMs() + " ms");
					alarms.fireAlarm(alarm);
				}
				settle(1000);
				continue;
			}
			if (step.startsWith("gps:")) {
				// The device gets a location fix "gps:LAT;LNG" (Robolectric's LocationManager).
				String[] latLng = step.substring(4).split(";");
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(Double.parseDouble(latLng[0]));
				fix.setLongitude(Double.parseDouble(latLng[1]));
				fix.setTime(System.currentTimeMillis());
				shadowOf((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
				System.out.println(step);
				settle(300);
				continue;
			}
			String[] nameText = step.split("=", 2);
			String shown = step.substring(step.indexOf(':') + 1);
			int image = step.startsWith("image:") ? mActivity.getResources().getIdentifier(shown, "drawable", mActivity.getPackageName()) : 0;
			View v = step.startsWith("text:") ? findShown(mActivity.getWindow().getDecorView(),
					w -> w instanceof TextView && shown.contentEquals(((TextView) w).getText()))
					: step.startsWith("image:") ? findShown(mActivity.getWindow().getDecorView(), w -> imageRes(w) == image)
					: find(nameText[0]);
			if (v == null) {
				System.out.println(step + " -> NOT FOUND");
			} else if (nameText.length == 2) {
				((TextView) v).setText(nameText[1]);
				System.out.println("type " + step);
			} else {
				System.out.println("click " + step + " -> " + v.performClick());
			}
			settle(300);
		}
		System.out.println("--- " + mActivity.getClass().getName() + " ---");
		View decor = mActivity.getWindow().getDecorView();
		dump(decor, "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("--- dialog ---");
			dump(dialog.getWindow().getDecorView(), "");
		}
		File out = new File(System.getProperty("shot", "target/app.png"));
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		endAnimations(decor);
		decor.draw(new Canvas(bmp));
		out.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screenshot: " + out.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
		// The status bar's custom notifications, as the user would see them pulled down: printed and drawn.
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (n.contentView != null) {
				View v = n.contentView.apply(app, null);
				v.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
				Bitmap nb = Bitmap.createBitmap(v.getWidth(), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
				nb.eraseColor(Color.GRAY);
				v.draw(new Canvas(nb));
				File nf = new File(out.getPath().replaceFirst("(\\.png)?$", "-notification.png"));
				try (FileOutputStream fos = new FileOutputStream(nf)) {
					nb.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}
				System.out.println("--- notification (icon " + app.getResources().getResourceEntryName(n.icon) + ", " + nf + ") ---");
				dump(v, "");
			}
		}
	}

	private void open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("Activity: " + cls.getName());
		if (!mStack.isEmpty()) {
			mStack.peek().pause().stop();
		}
		mStack.push(Robolectric.buildActivity(cls, intent).setup());
		mActivity = mStack.peek().get();
	}

	/** Lets time pass on the main looper, waiting for background work, and follows started activities. */
	private void settle(long ms) throws Exception {
		for (long t = 0; t <= ms; t += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(mActivity).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(mActivity.getPackageName())) {
				if (next.getComponent().equals(mActivity.getComponentName()) && mActivity.getPackageManager()
						.getActivityInfo(mActivity.getComponentName(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
					// A singleTop activity already on top gets the intent in onNewIntent.
					mStack.peek().newIntent(next);
					System.out.println("new intent to " + mActivity.getClass().getName() + ": " + next + " " + next.getExtras());
				} else {
					open(next);
				}
			} else if (next != null) {
				System.out.println("started outside the app: " + next);
			}
			AppHost.startServices();
			if (ShadowToast.shownToastCount() > mToasts) {
				mToasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (mActivity.isFinishing() && mStack.size() > 1) {
				Activity done = mStack.pop().pause().stop().destroy().get();
				try {
					shadowOf(mStack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				} catch (RuntimeException notForResult) {
					// it was not started for a result
				}
				mActivity = mStack.peek().restart().resume().get();
				System.out.println("back to: " + mActivity.getClass().getName());
			}
		}
	}

	private View find(String name) {
		int id = mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName());
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d != null && d.isShowing() && id != 0 ? d.findViewById(id) : null;
		v = v != null || id == 0 ? v : findOnScreen(mActivity.getWindow().getDecorView(), id);
		return v != null || id == 0 ? v : mActivity.findViewById(id);
	}

	/** The first view with this id that the screen shows (a page scrolled away does not count). */
	private static View findOnScreen(View v, int id) {
		if (v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findOnScreen(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Where a tap lands: the showing popup window or dialog, else the activity. */
	private View topRoot() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Dialog d = ShadowDialog.getLatestDialog();
		return popup != null && popup.isShowing() ? popup.getContentView()
				: d != null && d.isShowing() ? d.getWindow().getDecorView() : mActivity.getWindow().getDecorView();
	}

	/**
	 * The nearest clickable view holding a shown view that shows this: a TextView with this text
	 * (rows without their own id), or an ImageView with this drawable (an image carrying its word).
	 */
	private static View findShown(View v, Predicate<View> shows) {
		if (v.isShown() && shows.test(v)) {
			while (!v.isClickable() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findShown(((ViewGroup) v).getChildAt(i), shows);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The drawable resource an ImageView shows, or 0. */
	private static int imageRes(View v) {
		return v instanceof ImageView && ((ImageView) v).getDrawable() != null
				? shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() : 0;
	}

	/** The row of a shown list whose TextView text starts with the given text. */
	private static View findRow(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(text)) {
			while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
				v = (View) v.getParent();
			}
			return v.getParent() instanceof AdapterView ? v : null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findRow(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** View animations (fade-ins) never advance here: no frames are drawn. Show their end state. */
	private static void endAnimations(View v) {
		v.clearAnimation();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			endAnimations(((ViewGroup) v).getChildAt(i));
		}
	}

	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Resources.NotFoundException ignored) {
				// a framework id without a name
			}
		}
		if (v instanceof TextView) {
			sb.append(" \"").append(((TextView) v).getText()).append('"');
		} else if (imageRes(v) >>> 24 == 0x7f) {
			sb.append(" [").append(v.getResources().getResourceEntryName(imageRes(v))).append(']');
		}
		System.out.println(sb);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(RunApp.class).wasSuccessful() ? 0 : 1);
	}
}
