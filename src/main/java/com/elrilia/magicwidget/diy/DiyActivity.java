/*
 * Base for the DIY editor screens. It ties each screen to the shared store download manager and to
 * a PostOffice that carries messages between the activity and its panels. onCreate registers this
 * activity as an observer and as the receiver at the DIY activity address, and onDestroy removes
 * the observer. Panels are reached through the subclass's PMessager by address, and gotoThemeStore
 * opens the store filtered by the panel that asked.
 */
package com.elrilia.magicwidget.diy;

import android.content.Intent;
import android.os.Bundle;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.utils.PostOffice;
import com.elrilia.magicwidget.core.view.MagicActivity;
import com.elrilia.magicwidget.dialog.ConfirmDialog;
import com.elrilia.magicwidget.store.download.IDownloadManageObserver;
import com.elrilia.magicwidget.store.download.StoreDownloadManager;
import com.elrilia.magicwidget.store.theme.activity.ThemeStoreActivity;

public abstract class DiyActivity extends MagicActivity
		implements PostOffice.IReceiver, IDownloadManageObserver {
	/**
	 * Read by editors through isDestory to avoid touching dialogs after teardown.
	 */
	private boolean mIsDestory = false;
	/**
	 * Separate from any editor's own ready flag; set only through markAllDataReady.
	 */
	private boolean mIsAllDataReady = false;
	protected int mEntrance = 1;
	protected StoreDownloadManager mStoreDownloadManager;
	// 用于管理者消息发送
	protected PostOffice mPostOffice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsDestory = false;
		mStoreDownloadManager = StoreDownloadManager
				.getInstance(getApplicationContext());
		mStoreDownloadManager.addIDownloadManageObserver(this);

		mPostOffice = new PostOffice();
		mPostOffice.register(MsgConstants.ADDRESS_DIY_ACT, this);
		// getPMessager is called during super.onCreate, so a subclass must be able to return its
		// messager by then.
		mPostOffice.register(getPMessager());
	}

	@Override
	protected void onDestroy() {
		mIsDestory = true;
		mStoreDownloadManager.removeIDownloadManageObserver(this);
		// The shared manager is torn down only when no theme resource download is running.
		if (!mStoreDownloadManager.isDownloadingThemereses()) {
			StoreDownloadManager.destory();
		}
		super.onDestroy();
	}

	public boolean isDestory() {
		return mIsDestory;
	}
	
	protected void markAllDataReady() {
		mIsAllDataReady = true;
	}

	public boolean isAllDataReady() {
		return mIsAllDataReady;
	}

	protected void confirmQuit() {
		final ConfirmDialog dialog = new ConfirmDialog(this, 2);
		dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
			@Override
			public void onConfirm(boolean isOk) {
				// Both choices close the dialog; only OK also finishes the activity and drops
				// unsaved edits.
				if (isOk) {
					dialog.dismiss();
					finish();
				} else {
					dialog.dismiss();
				}

			}
		});
		dialog.setTitleText(R.string.notice_title);
		dialog.setMessageText(R.string.config_no_save_tip);
		dialog.setOkText(R.string.ok);
		dialog.setCancelText(R.string.cancel);
		dialog.showDialog();
	}

	protected void gotoThemeStore(int who, int appwidgetId) {
		// 根据入口选择主题商店的分类过滤
		int filter = ThemeStoreActivity.THEME_FILTER_ALL;
		switch (who) {
		case MsgConstants.ADDRESS_DIY_BG_PANEL:
			filter = ThemeStoreActivity.THEME_FILTER_BACKGROUD;
			break;
		case MsgConstants.ADDRESS_DIY_REFRESH_PANEL:
			filter = ThemeStoreActivity.THEME_FILTER_REFRESH_ICON;
			break;
		case MsgConstants.ADDRESS_DIY_TEMP_PANEL:
			filter = ThemeStoreActivity.THEME_FILTER_TEMP_FONT;
			break;
		case MsgConstants.ADDRESS_DIY_TIME_PANEL:
			filter = ThemeStoreActivity.THEME_FILTER_TIME_FONT;
			break;
		case MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL:
			filter = ThemeStoreActivity.THEME_FILTER_WEATHER_ICON;
			break;
		}
		Intent intent = new Intent(getApplicationContext(),
				ThemeStoreActivity.class);
		// The store reads these two extras by their exact keys.
		intent.putExtra("theme_filter", filter);
		intent.putExtra("appWidgetId", appwidgetId);
		startActivity(intent);
	}

	protected void notifyPanels(int[] who, int what, Object extra) {
		for (int i : who) {
			notifyPanel(i, what, extra);
		}
	}

	protected void notifyPanel(int who, int what, Object extra) {
		// The message is addressed to the panel id who and sent through the subclass's messager.
		PostOffice.PMessage msg = new PostOffice.PMessage(who);
		msg.mWhat = what;
		msg.mExtra = extra;
		getPMessager().trySendMsg(msg);
	}

	protected abstract PostOffice.PMessager getPMessager();
}
