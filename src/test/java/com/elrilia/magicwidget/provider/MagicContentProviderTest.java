/*
 * Exercises MagicContentProvider's widget-info and setting tables through a ContentResolver. The
 * steps are WidgetInfoDao insert, query and a partial update, a two-operation applyBatch, a plain
 * delete, and a read of the seeded settings. All steps share one database, so later checks depend
 * on earlier ones; for example, the batch's delete removes widget 7, which the DAO inserted.
 */
package com.elrilia.magicwidget.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;

import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

// A plain Application: the data layer alone, without the app's start-up managers.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagicContentProviderTest {

	@Test
	public void tablesByContentUri() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		WidgetInfoDao dao = new WidgetInfoDao(cr);
		// Selection args for widget_id 7, reused for every lookup of the first row.
		String[] byId = { "7" };

		WidgetInfoBean bean = new WidgetInfoBean();
		bean.setmWidgetId(7);
		bean.setmWidgetType(1);
		bean.setmThemeId("theme1");
		bean.setmCurrentCityId("1001");
		assertTrue(dao.insert(bean));
		assertEquals("1001", dao.query(null, "widget_id=?", byId).getmCurrentCityId());

		bean.setmCurrentCityId("1002");
		// Only current_city_id is listed, so the theme set at insert must survive, as the reads
		// below check.
		assertTrue(dao.update(bean, new String[] { "current_city_id" }, "widget_id=?", byId));
		WidgetInfoBean read = dao.query(null, "widget_id=?", byId);
		assertEquals("1002", read.getmCurrentCityId());
		assertEquals("theme1", read.getmThemeId());

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(MagicContentProvider.TABLE_WIDGET_INFO_URI)
				.withValue("widget_id", 8).withValue("widget_type", 3).build());
		ops.add(ContentProviderOperation.newDelete(MagicContentProvider.TABLE_WIDGET_INFO_URI)
				.withSelection("widget_id=?", byId).build());
		// applyBatch returns one result per operation, so a length of 2 means both the insert and
		// the delete ran.
		assertEquals(2, cr.applyBatch(MagicContentProvider.URI_AUTHORITY, ops).length);
		// query returns null when no row matches, as it does for the deleted widget 7.
		assertNull(dao.query(null, "widget_id=?", byId));
		assertEquals(3, dao.query(null, "widget_id=?", new String[] { "8" }).getmWidgetType());

		// delete returns the number of removed rows; widget 8 is the only row left.
		assertEquals(1, cr.delete(MagicContentProvider.TABLE_WIDGET_INFO_URI, "widget_id=?",
				new String[] { "8" }));

		HashMap<String, String> settings = new HashMap<String, String>();
		Cursor c = cr.query(MagicContentProvider.TABLE_CODE_SETTING_INFO_URI,
				new String[] { "key", "value" }, null, null, null);
		// Collected into a map keyed by setting name, so 11 counts distinct keys in the freshly
		// seeded table.
		while (c.moveToNext()) {
			settings.put(c.getString(0), c.getString(1));
		}
		c.close();
		assertEquals(11, settings.size());
		assertEquals("7200000", settings.get("UPDATE_FREQUENCY"));
		assertEquals("", settings.get("DISPALY_CITY"));
	}
}
