package com.elrilia.magicwidget.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.elrilia.magicwidget.core.MagicApplication;
import com.elrilia.magicwidget.util.SharedPreferencesManager;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;

/**
 * The widget side of the licence check. Its pay state follows the app's stored paid state
 * (ProductManager: 1 paid, -1 not paid, 0 unknown) and the licence-state broadcasts:
 * <ul>
 * <li>1: paid.</li>
 * <li>-1: not paid.</li>
 * <li>0: the check has not answered yet; not paid.</li>
 * </ul>
 * The no-pay time records the first time the app was seen without a confirmed payment; it is kept
 * until a payment is confirmed (resetNoPayTime).
 * Listeners are told on the main thread whenever the result of isPay() changes.
 */
public class PiracyChecker {

	public static interface PayStateListener {
		void onPayStateChange(boolean isPay);
	}

	private static final String KEY_NO_PAY_TIME = "key_no_pay_time";

	private static PiracyChecker sPiracyChecker = null;

	private Context mContext;
	private int mPaidState = 0;
	private boolean mIsPay = false;
	private boolean mIsLoaded = false;
	private ArrayList<PayStateListener> mListeners = new ArrayList<PayStateListener>();
	private BroadcastReceiver mLicenseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_NO_PAID_STATE carries no extra: it is only sent for the not-paid state.
			mPaidState = intent.getIntExtra("extra_change_license_state", -1);
			updatePayState();
		}
	};

	private PiracyChecker(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized void initSingleton(Context context) {
		if (sPiracyChecker == null) {
			sPiracyChecker = new PiracyChecker(context);
		}
	}

	public static PiracyChecker getSingleton() {
		if (sPiracyChecker == null) {
			throw new IllegalStateException("PiracyChecker had not yet init, make sure call initSingleton() to init it");
		}
		return sPiracyChecker;
	}

	public static void destorySingleton() {
		if (sPiracyChecker != null) {
			sPiracyChecker.destroy();
			sPiracyChecker = null;
		}
	}

	private void destroy() {
		if (mIsLoaded) {
			mContext.unregisterReceiver(mLicenseReceiver);
		}
		mListeners.clear();
	}

	/**
	 * Reads the stored paid state and starts following the licence broadcasts.
	 */
	public void loadData() {
		if (!mIsLoaded) {
			mIsLoaded = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_LICENSE_STATE");
			filter.addAction("com.elrilia.magicwidget.ACTION_NO_PAID_STATE");
			mContext.registerReceiver(mLicenseReceiver, filter);
		}
		mPaidState = MagicApplication.getProductManager(mContext).getPaidState();
		updatePayState();
	}

	public boolean isPay() {
		return mIsPay;
	}

	public void addListener(PayStateListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	private void updatePayState() {
		boolean isPay = mPaidState == 1;
		Loger.d("PiracyChecker", "paid state: " + mPaidState + ", isPay: " + isPay);
		if (isPay != mIsPay) {
			mIsPay = isPay;
			for (PayStateListener listener : new ArrayList<PayStateListener>(mListeners)) {
				listener.onPayStateChange(isPay);
			}
		}
	}

	/**
	 * Records the first time the app was seen without a confirmed payment; a later call keeps that
	 * first time.
	 */
	public static void saveNoPayTime(Context context) {
		SharedPreferences preferences = getPreferences(context);
		if (preferences.getLong(KEY_NO_PAY_TIME, 0) == 0) {
			preferences.edit().putLong(KEY_NO_PAY_TIME, System.currentTimeMillis()).commit();
		}
	}

	/**
	 * Payment confirmed: forgets the no-pay time.
	 */
	public static void resetNoPayTime(Context context) {
		getPreferences(context).edit().remove(KEY_NO_PAY_TIME).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return SharedPreferencesManager.getInstance(context).getGlobalSharedPreferences();
	}
}
