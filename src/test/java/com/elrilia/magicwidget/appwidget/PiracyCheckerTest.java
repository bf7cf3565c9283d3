/*
 * Drives the PiracyChecker singleton with licence broadcasts under Robolectric and checks that
 * isPay and every registered PayStateListener follow each change; the singleton is created inside
 * the test and destroyed after it.
 */
package com.elrilia.magicwidget.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PiracyCheckerTest {

	private Context mContext = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Destroys the singleton so that the next test's initSingleton starts from a fresh
		// instance.
		PiracyChecker.destorySingleton();
	}

	/**
	 * Broadcasts a licence state, then idles the main looper so the receiver has run before the
	 * caller asserts.
	 */
	private void sendLicenseState(int state) {
		Intent intent = new Intent("com.elrilia.magicwidget.ACTION_CHANGE_LICENSE_STATE");
		intent.putExtra("extra_change_license_state", state);
		mContext.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	/** Paid, then refused, then paid, then unknown: only the paid state counts as paid. */
	@Test
	public void payStateFollowsLicenceBroadcasts() {
		PiracyChecker.initSingleton(mContext);
		PiracyChecker checker = PiracyChecker.getSingleton();
		// loadData runs before the first check, which expects the unpaid state.
		checker.loadData();
		assertFalse(checker.isPay());
		final ArrayList<Boolean> told = new ArrayList<Boolean>();
		checker.addListener(new PiracyChecker.PayStateListener() {
			@Override
			public void onPayStateChange(boolean isPay) {
				// Records each notified state in order, so the final check proves one call per
				// change.
				told.add(isPay);
			}
		});

		sendLicenseState(1); // this test sets the paid state itself
		assertTrue(checker.isPay());
		mContext.sendBroadcast(new Intent("com.elrilia.magicwidget.ACTION_NO_PAID_STATE"));
		ShadowLooper.idleMainLooper();
		assertFalse(checker.isPay());
		sendLicenseState(1); // this test sets the paid state itself
		assertTrue(checker.isPay());
		sendLicenseState(0);
		assertFalse(checker.isPay());
		assertEquals(Arrays.asList(true, false, true, false), told);
	}
}
