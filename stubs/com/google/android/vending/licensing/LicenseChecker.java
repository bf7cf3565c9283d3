package com.google.android.vending.licensing;

// Stand-in for the Play licensing library (LVL), which has no Maven artifact, in place of the licence
// server: there is none to ask, so every check is refused. It never allows; the key is not read.

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	/** Answers at once with NOT_LICENSED; the caller's callback moves the result to its own thread. */
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	/** No service connection is held, so there is nothing to release. */
	public void onDestroy() {
	}
}
