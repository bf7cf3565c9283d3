package com.google.android.vending.licensing;

// Stand-in for the Play licensing library (LVL), which has no Maven artifact: how a licence check answers.

public interface LicenseCheckerCallback {

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
