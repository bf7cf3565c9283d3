package com.elrilia.magicwidget.diy.themeres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResBean;
import com.elrilia.magicwidget.util.BitmapLoader;
import com.elrilia.magicwidget.util.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeResPackTest {

	/** Every style/layout the six widget types ask for gets all six parts, and their images load. */
	@Test
	public void bundledPackServesEveryWidgetStyle() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<ThemeResBean> packs = new ThemeResScanner(context).scanAssetsRes();
		assertEquals(1, packs.size());
		ThemeResBean pack = packs.get(0);
		assertEquals("magic-theme-res-style1", pack.getmResId());
		BitmapLoader loader = new BitmapLoader(context);
		int[][] styleLayouts = { { 1, 1 }, { 1, 2 }, { 2, 1 }, { 2, 2 }, { 3, 1 }, { 3, 2 }, { 4, 1 }, { 5, 1 },
				{ 5, 2 }, { 6, 1 } };
		for (int[] sl : styleLayouts) {
			WidgetResBean res = pack.getWidgetResBean(sl[0], sl[1]);
			assertNotNull(res.getmBackgroundBean().getImageResBitmap(loader));
			assertNotNull(res.getmWeatherIconsBean().getImage(loader, "weather_rain.png"));
			assertNotNull(res.getmRefreshIconsBean().getImage(loader, "refresh_normal.png"));
			assertNotNull(res.getmTimeBean().getmImagesRes().getImage(loader, "time_divider.png"));
			assertNotNull(res.getmTemperatureBean().getmImagesRes().getImage(loader, "temp_c.png"));
			assertNotNull(res.getmOtherElementBean());
		}
		for (int style = 1; style <= 3; style++) {
			assertNotNull(ThemeConfiguration.makeThemeBeanFormThemeResBean(context, pack, style, 2));
		}
	}

	/** The pack zip TestActivity installs lands in the SD theme folder and scans back. */
	@Test
	public void bundledZipInstallsOnSdCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		File folder = ThemeResUtil.unzipThemeRes(new ZipInputStream(context.getAssets().open("cdb.zip")));
		assertEquals("magic-theme-res-style1", folder.getName());
		assertNotNull(ThemeResScanner.scanSDRes("magic-theme-res-style1").getWidgetResBean(6, 1).getmTimeBean());
	}

	@Test
	public void zipEntryLeavingTheFolderIsRefused() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("../evil.txt"));
		zip.write(1);
		zip.close();
		assertNull(ThemeResUtil.unzipThemeRes(new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		File temporary = new File(Environment.getExternalStorageDirectory(), Constants.THEME_RES_TEMPORARY_DIR);
		assertFalse(new File(temporary.getParentFile(), "evil.txt").exists());
	}
}
