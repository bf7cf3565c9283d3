package com.elrilia.magicwidget.product.license;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.elrilia.magicwidget.core.MagicApplication;
import com.elrilia.magicwidget.product.ProductManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShellLicenseCheckerTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	private int checkPlayAndAccountFromPaid() {
		ProductManager manager = MagicApplication.getProductManager(mApp);
		// The paid state is set here by the test itself, to see whether the fallback takes it away.
		manager.getProductPayInfo("com.elrilia.magicwidget.product.googlemarketpay").setAlreadyPaid(1);
		new ShellLicenseChecker(mApp).checkPlayAndAccount();
		shadowOf(Looper.getMainLooper()).idle();
		return manager.getPaidState();
	}

	/** With no firm licence answer: unpaid without Play or without a Google account, else unchanged. */
	@Test
	public void fallbackRevokesWithoutPlayOrGoogleAccount() {
		assertEquals(-1, checkPlayAndAccountFromPaid()); // sets the paid state first: this test's own call
		PackageInfo play = new PackageInfo();
		play.packageName = "com.android.vending";
		shadowOf(mApp.getPackageManager()).installPackage(play);
		assertEquals(-1, checkPlayAndAccountFromPaid()); // sets the paid state first: this test's own call
		shadowOf(AccountManager.get(mApp)).addAccount(new Account("user@example.com", "com.google"));
		assertEquals(1, checkPlayAndAccountFromPaid()); // sets the paid state first: this test's own call
	}
}
