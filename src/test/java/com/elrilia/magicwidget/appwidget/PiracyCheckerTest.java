package com.elrilia.magicwidget.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.elrilia.magicwidget.util.SharedPreferencesManager;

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
		PiracyChecker.destorySingleton();
	}

	private void sendLicenseState(int state) {
		Intent intent = new Intent("com.elrilia.magicwidget.ACTION_CHANGE_LICENSE_STATE");
		intent.putExtra("extra_change_license_state", state);
		mContext.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	/** Refused, then paid, then unknown: unpaid at once, paid, and unknown only within a day. */
	@Test
	public void payStateFollowsLicenceBroadcastsWithGraceOnlyForUnknown() {
		PiracyChecker.initSingleton(mContext);
		PiracyChecker checker = PiracyChecker.getSingleton();
		checker.loadData();
		final ArrayList<Boolean> told = new ArrayList<Boolean>();
		checker.addListener(new PiracyChecker.PayStateListener() {
			@Override
			public void onPayStateChange(boolean isPay) {
				told.add(isPay);
			}
		});

		sendLicenseState(1);
		assertTrue(checker.isPay());
		mContext.sendBroadcast(new Intent("com.elrilia.magicwidget.ACTION_NO_PAID_STATE"));
		ShadowLooper.idleMainLooper();
		assertFalse(checker.isPay());
		sendLicenseState(1);
		assertTrue(checker.isPay());

		// Unknown after non-payment was first seen more than a day ago: no fresh grace.
		SharedPreferencesManager.getInstance(mContext).getGlobalSharedPreferences().edit()
				.putLong("key_no_pay_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
		sendLicenseState(0);
		assertFalse(checker.isPay());
		// Unknown with no record of non-payment: paid while the grace day runs.
		PiracyChecker.resetNoPayTime(mContext);
		sendLicenseState(0);
		assertTrue(checker.isPay());
		assertEquals(Arrays.asList(false, true, false, true), told.subList(told.size() - 4, told.size()));
	}
}
