package com.elrilia.magicwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program as a user would: the stand-in server, the proxy setting that points the app's
 * host names at it, then the LAUNCHER activity; follows each activity it opens, runs the steps given
 * in -Dsteps, prints the view tree and writes a screenshot (-Dshot, default target/app.png).
 * Steps, comma separated: "id" clicks the view with that id name, "id=text" types text into it,
 * "key:BACK" / "key:MENU" presses a key, "+ms" lets that much time pass.
 * Not part of the normal test run: mvn -q test -Dtest=RunApp -Dsteps=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
	private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
	private Activity mActivity;

	@Test
	public void launch() throws Exception {
		StubServerSetup.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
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
				(onDialog ? d.getWindow() : mActivity.getWindow()).superDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				(onDialog ? d.getWindow() : mActivity.getWindow()).superDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				if (!onDialog) {
					mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
					mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				}
				System.out.println(step);
				settle(300);
				continue;
			}
			String[] nameText = step.split("=", 2);
			View v = find(nameText[0]);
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
		decor.draw(new Canvas(bmp));
		out.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screenshot: " + out.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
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
				open(next);
			} else if (next != null) {
				System.out.println("started outside the app: " + next);
			}
			if (mActivity.isFinishing() && mStack.size() > 1) {
				mStack.pop().pause().stop().destroy();
				mActivity = mStack.peek().restart().resume().get();
				System.out.println("back to: " + mActivity.getClass().getName());
			}
		}
	}

	private View find(String name) {
		int id = mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName());
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d != null && d.isShowing() && id != 0 ? d.findViewById(id) : null;
		return v != null || id == 0 ? v : mActivity.findViewById(id);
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
