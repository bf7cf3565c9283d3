/*
 * Runs a Play licensing check and turns its outcome into an integer result code for an
 * ICheckLicenseListener: 1 licensed, 4 not licensed, 3 package name mismatch, 5 no Play store, 6
 * no Google account, 2 Play and account present but the check was inconclusive. Every licensing
 * callback is reposted through mHandler, so the listener and the paid-state update run on the
 * thread that built the instance. Codes 1, 3, 4, 5 and 6 also compare the product manager's paid
 * state with the result, and sendLicenseStateChange stores and broadcasts it when it differs. Set
 * the listener before doCheck, and call onDestroy last because it clears mContext.
 */
package com.elrilia.magicwidget.product.license;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.elrilia.magicwidget.core.MagicApplication;
import com.elrilia.magicwidget.product.ProductPayInfo;
import com.elrilia.magicwidget.product.util.ICheckLicenseListener;
import com.elrilia.magicwidget.statistics.StatisticsUtil;

public class ShellLicenseChecker {

	private static final String TAG_LOG = "ShellLicenseChecker";

	private Context mContext;
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;

	// Placeholder salt: replace with 20 random bytes
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0 };

	private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwKpjrrkem1EnOfZmVeZGvdwe7jIYii0iwZGo46HsSBF2WQu9wHTbEVxlLkbVRsTFMzNeM2DGZmMDtZiiOLJM3VneU1w5Vj6Sqey3P9Aht4zGdSu04Ce/6h2PlXyLE6VzZiOvv4M0w2YEfmHWDK3k/T/tRD4pRrMrzdZkNivyrq2k+MISFEqQOZWKja+kfLEsfzUCMEiSM9kvoLeqsFeMGW0jT1YNw0DNLiIm6OmvCiFk/L0LgYN9uNa5ieu3QjuGlxbMcCuptQvrAF+rdm/XnDaHhyH6hgz+dSPKXH0fht83h54saypLXBxcwEXlcgPqeiNhXHsh+R440TgzcuzM3QIDAQAB";

	private ICheckLicenseListener mICheckLicenseListener;
	
	/**
	 * Built with no Looper argument, so it binds to the constructing thread's looper; the
	 * constructor must run on a thread that has one.
	 */
	Handler mHandler = new Handler();

	public ShellLicenseChecker(Context context) {
		mContext = context;

		String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// Try to use more data here. ANDROID_ID is a single point of attack.
		mChecker = new LicenseChecker(mContext, new ServerManagedPolicy(mContext, new AESObfuscator(SALT, mContext
				.getPackageName(), deviceId)),
				// // Your public licensing key.
				BASE64_PUBLIC_KEY);
	}

 
	public void doCheck() {
		// On a mismatched package the code reports 3 and marks unpaid, then still falls through to
		// checkAccess, so the callback may report a second result later.
		if(!"com.elrilia.magicwidget".equals(mContext.getPackageName())) {
			if (mICheckLicenseListener != null) {
				mICheckLicenseListener.checkResult(3);
			}
			
			int paid = MagicApplication.getProductManager(mContext.getApplicationContext()).getPaidState();
			// The broadcast is sent only when the stored state differs, so an already unpaid state
			// (-1) produces none.
			if (paid != -1) {
				sendLicenseStateChange(-1);
			}
		}
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * Fallback for inconclusive licensing results: with no Play store it reports 5, with Play but
	 * no Google account 6, both also marking unpaid; with both present it reports 2 and leaves the
	 * paid state unchanged.
	 */
	public void checkPlayAndAccount() {
		if (StatisticsUtil.isExistGoogleMarket(mContext)) {
			//  get google account
			AccountManager accountManager = AccountManager.get(mContext);
			Account[] accounts = accountManager.getAccounts();
			boolean hasGoogleAccount = false;
			for (Account ac : accounts) {
				Log.d("account", ac.type);
				// Only accounts whose type equals "com.google", ignoring case, count as Google
				// accounts.
				if (ac.type != null && ac.type.compareToIgnoreCase("com.google") == 0) {
					hasGoogleAccount = true;
					break;
				}
			}

			// 没有google账号
			if (!hasGoogleAccount) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (mICheckLicenseListener != null) {
							mICheckLicenseListener.checkResult(6);
						}
						
						int paid = MagicApplication.getProductManager(mContext.getApplicationContext())
								.getPaidState();
						if (paid != -1) {
							sendLicenseStateChange(-1);
						}
					}
				});
				return;
			}
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (mICheckLicenseListener != null) {
						mICheckLicenseListener.checkResult(2);
					}
				}
			});
			return;
		}

		// 不存在google play
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (mICheckLicenseListener != null) {
					mICheckLicenseListener.checkResult(5);
				}
				
				int paid = MagicApplication.getProductManager(mContext.getApplicationContext()).getPaidState();
				if (paid != -1) {
					sendLicenseStateChange(-1);
				}
			}
		});
	}
	
	
	/**
	 * 发送授权状态变化
	 * @param status
	 */
	private void sendLicenseStateChange(int status) {
		 ProductPayInfo paidInfo = MagicApplication.getProductManager(mContext).getProductPayInfo("com.elrilia.magicwidget.product.googlemarketpay");
		
		// Only -1, 1 and 0 are accepted; any other status returns before the pay info is changed
		// or a broadcast is sent.
		switch (status) {
			case -1:
				break;
			case 1:
				break;
			case 0:
				break;

			default:
				return;
		}
		paidInfo.setAlreadyPaid(status);
		
		Intent intent = new Intent("com.elrilia.magicwidget.ACTION_CHANGE_LICENSE_STATE");
		intent.putExtra("extra_change_license_state", status);
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow(int reason) {
			Log.d(TAG_LOG, "allow licensing: " + reason);
			
			// allow calls with any other reason are logged and produce no listener call.
			if (reason == Policy.LICENSED) {
				Log.d(TAG_LOG, "really paid");
				// 付费了
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (mICheckLicenseListener != null) {
							mICheckLicenseListener.checkResult(1);
						}
						
						int paid = MagicApplication.getProductManager(mContext.getApplicationContext()).getPaidState();
						if (paid != 1) {
							sendLicenseStateChange(1);
						}
					}
				});
			}
		}

		public void dontAllow(int reason) {
			Log.d(TAG_LOG, "dontAllow licensing: " + reason);
			// Only NOT_LICENSED counts as a definite refusal; any other reason is treated as
			// inconclusive and goes to checkPlayAndAccount.
			if (reason == Policy.NOT_LICENSED) {
				// 没有付费
				Log.d(TAG_LOG, "really not paid");
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (mICheckLicenseListener != null) {
							mICheckLicenseListener.checkResult(4);
						}
						
						int paid = MagicApplication.getProductManager(mContext.getApplicationContext()).getPaidState();
						if (paid != -1) {
							sendLicenseStateChange(-1);
						}
					}
				});

				
			} else {
				checkPlayAndAccount();
			}
		}

		public void applicationError(int errorCode) {
			Log.d(TAG_LOG, "applicationError licensing: " + errorCode);
			// Every error code, 7 included, leads to checkPlayAndAccount.
			if (errorCode == 7) {
				checkPlayAndAccount();
			} else {
				checkPlayAndAccount();
			}
		}
	}

	

	public void setICheckLicenseListener(ICheckLicenseListener checkLicenseListener) {
		mICheckLicenseListener = checkLicenseListener;
	}

	/**
	 * Clears the context before shutting down the LicenseChecker, so no method of this instance
	 * may be called afterwards.
	 */
	public void onDestroy() {
		mContext = null;
		mChecker.onDestroy();
	}
}
