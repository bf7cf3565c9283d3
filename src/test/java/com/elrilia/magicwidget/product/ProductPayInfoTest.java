/*
 * Checks ProductManager's stored paid state. It starts at 0, and a -1 set through the product's
 * pay info is read back by a new manager. After the files that write created are overwritten, a
 * new manager reads 0 again.
 */
package com.elrilia.magicwidget.product;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elrilia.magicwidget.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductPayInfoTest {

	private static final String PRODUCT = "com.elrilia.magicwidget.product.googlemarketpay";

	/** The stored paid state is read back by a later start; a damaged file reads as unknown (0). */
	@Test
	public void storedStateIsReadBackAndADamagedFileReadsAsUnknown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Names present before the write, so that only files added by it are overwritten below.
		Set<String> before = new HashSet<String>(Arrays.asList(app.getFilesDir().list()));
		ProductManager manager = new ProductManager(app);
		assertEquals(0, manager.getPaidState());
		manager.getProductPayInfo(PRODUCT).setAlreadyPaid(-1);
		AppHost.awaitStoredPaidState(-1);
		// A fresh ProductManager reads from storage, not from the first manager's memory, so this
		// shows the value persisted.
		assertEquals(-1, new ProductManager(app).getPaidState());

		for (File file : app.getFilesDir().listFiles()) {
			if (!before.contains(file.getName())) {
				// Each new file is replaced by text that is not a valid record.
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write("not a paid-state record".getBytes("utf-8"));
				}
			}
		}
		assertEquals(0, new ProductManager(app).getPaidState());
	}
}
