/*
 * Drives WidgetInfoManager through one widget row's whole life in a single Robolectric test. Each
 * step checks both the manager's in-memory lookup and the row read back through a WidgetInfoDao on
 * the app's content resolver. The steps must run in this order, because each works on the row the
 * previous one left: rows are inserted and loaded, then one is logically deleted, restored, bound
 * to a city and deleted, and finally the start-up clean-up runs. Manager and AppWidgetUtil
 * requests finish asynchronously, so every step waits with pumpUntil on the state it expects
 * before asserting, and broadcasts are read as the last one the shadow application recorded.
 */
package com.elrilia.magicwidget.appwidget.model.dao;

import static com.elrilia.magicwidget.appwidget.WidgetHost.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.AppWidgetUtil;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.provider.Clock42Provider;
import com.elrilia.magicwidget.core.ManagerScheduler;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetInfoManagerTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Writes and reads widget rows directly, without the manager, so rows can be set up before
	 * loadData and what the manager stored can be checked.
	 */
	private final WidgetInfoDao mDao = new WidgetInfoDao(mApp.getContentResolver());

	/**
	 * WidgetInfoManager loads the stored rows, takes a new one, marks it deleted and restored (each
	 * announced), binds a city to it (MagicService code 8) and deletes it (code 7); the clean-up at
	 * the app's start keeps the rows of placed widgets, clocks included, and drops the others.
	 */
	@Test
	public void rowsLoadAddDeleteRestoreBindAndClean() {
		// Waits until ManagerScheduler reports all managers ready before WidgetInfoManager is
		// used.
		pumpUntil(() -> ManagerScheduler.getSingleton().isAllManagerReady());
		WidgetInfoManager manager = WidgetInfoManager.getSingleton();
		// Id 20 is never created on the shadow AppWidgetManager, so the clean-up at the end finds
		// no placed widget for it.
		assertTrue(mDao.insert(bean(20, 1))); // a widget of an earlier run, no longer placed
		// The clock is really created on the shadow AppWidgetManager, so its id counts as placed
		// when the clean-up runs.
		int clock = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(Clock42Provider.class, R.layout.appwidget_clock_42);
		assertTrue(mDao.insert(bean(clock, 4)));
		manager.loadData();
		// loadData finishes asynchronously, so this polls until both inserted rows are in memory.
		pumpUntil(() -> manager.getWidgetInfoBean(20) != null && manager.getWidgetInfoBean(clock) != null);

		WidgetInfoBean added = bean(21, 2);
		assertTrue(mDao.insert(added));
		// The row is written to the store and handed to the manager separately, so both hold id 21
		// for the steps below.
		manager.addWidgetInfoBean(added);

		manager.logicDelete(added);
		// A logical delete keeps the row and only sets its delete flag, which isDelete reads from
		// the store.
		pumpUntil(() -> isDelete(21));
		assertEquals("com.elrilia.magicwidget.ACTION_APP_WIDGET_LOGIC_DELETE", lastBroadcast().getAction());
		manager.restoreWidget(added);
		pumpUntil(() -> !isDelete(21));
		assertEquals("com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE", lastBroadcast().getAction());

		WidgetInfoBean bound = bean(21, 2);
		bound.setmCurrentCityId("1017");
		AppWidgetUtil.requestBindWidgetCity(mApp, bound);
		// The bind goes through a request, so this polls the stored row until its city id reads
		// 1017; the manager's copy is checked after.
		pumpUntil(() -> "1017".equals(mDao.query(null, "widget_id=?", new String[] { "21" }).getmCurrentCityId()));
		assertEquals("1017", manager.getWidgetInfoBean(21).getmCurrentCityId());

		AppWidgetUtil.requestDeleteWidget(mApp, 21);
		// A real delete removes the row from memory and from the store, and it announces
		// ACTION_APP_WIDGET_DELETE.
		pumpUntil(() -> manager.getWidgetInfoBean(21) == null);
		assertNull(mDao.query(null, "widget_id=?", new String[] { "21" }));
		assertEquals("com.elrilia.magicwidget.ACTION_APP_WIDGET_DELETE", lastBroadcast().getAction());

		// The clean-up compares the stored rows with the placed widget ids: row 20 has no placed
		// widget and is dropped, and the clock row stays.
		manager.checkClearDeletedWidget();
		pumpUntil(() -> manager.getWidgetInfoBean(20) == null);
		assertNotNull(manager.getWidgetInfoBean(clock));
		assertFalse(AppWidgetUtil.isWidgetDeleted(AppWidgetUtil.getWidgetIds(mApp), clock));
		assertTrue(AppWidgetUtil.isExistAppWidgetInDesktop(mApp));
	}

	/**
	 * Each bean gets a theme id made from its widget id, so bean(21, 2) carries "theme21" and type
	 * 2.
	 */
	private static WidgetInfoBean bean(int id, int type) {
		WidgetInfoBean bean = new WidgetInfoBean();
		bean.setmWidgetId(id);
		bean.setmWidgetType(type);
		bean.setmThemeId("theme" + id);
		return bean;
	}

	/**
	 * The query returns null for a missing row, as checked after the delete, so this is only
	 * called while the row for the id exists.
	 */
	private boolean isDelete(int id) {
		return mDao.query(null, "widget_id=?", new String[] { String.valueOf(id) }).ismIsDelete();
	}

	/**
	 * Returns the most recent broadcast; with none recorded, get(-1) throws.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}
}
