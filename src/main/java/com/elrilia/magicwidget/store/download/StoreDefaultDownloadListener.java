/*
 * Shows one download task in the status bar: a queued notice, a connecting notice at start,
 * throttled progress updates, and a final notice for completion, failure or stop. Every notice is
 * posted under NOTIFY_TAG with the task id as its id, so each one replaces the previous notice for
 * that task. onStartDownload has to run before the progress and final callbacks, because it builds
 * the texts and the stop, delete and restart pending intents they reuse, and these stay null until
 * then. Below API 14 the code drives a RemoteViews layout on one Notification; from API 14 on it
 * uses a NotificationCompat.Builder. The queued and final notices use the done layout whatever the
 * API level.
 */
package com.elrilia.magicwidget.store.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.store.theme.ThemeConstants;
import com.elrilia.magicwidget.store.theme.ThemeDetailActivity;
import com.elrilia.magicwidget.store.theme.ThemeStoreFrame;

/**
 * 系统状态栏下载通知提醒
 * 
 * 
 */
public class StoreDefaultDownloadListener implements StoreIDownloadListener {
	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	private PendingIntent mStopPendingIntent = null;
	private PendingIntent mDeletePendingIntent = null;
	private PendingIntent mRestartPendingIntent = null;
	/**
	 * The next progress threshold. A post happens only when the task's percent passes it, and
	 * after each post it grows by PERCENT_COUNT_INCREMENT.
	 */
	private int mPercentCount = 0;
	/**
	 * The last percent shown. onStartDownload also displays it, so it reads 0 on a first start and
	 * after onResetDownloadTask.
	 */
	private int mDisplayPercent = 0;
	private static final int PERCENT_COUNT_INCREMENT = 5;
	private static final int MAX_PERCENT_COUNT = 100;
	private static final String NOTIFY_TAG = "com.gau.go.launcherex.gowidget.powersave.download.NOTYFY_TAG";
	private Context mContext = null;
	/**
	 * These texts are formatted per task in onStartDownload and read by the later callbacks.
	 * Before that call they are null.
	 */
	private String mConnectingText = null;
	private String mLoadingText = null;
	private String mStopText = null;
	private String mFailText = null;
	private String mStartTickerText = null;
	private String mStopTickerText = null;
	private String mFailTickerText = null;
	private String mCompleteTickerText = null;
	private RemoteViews mNotificationRemoteViews = null;
	private static final String DOWNLOAD_TICKER_FORMAT_STRING = "%1$s--%2$s";
	private static final String DOWNLOAD_INFOR_FORMAT_STRING = "%1$s--%2$s(%3$s)";
	private static final int MIN_SDK = 14;// android 4.0
	/**
	 * Read once at construction. Every callback branches on it to pick the RemoteViews path or the
	 * builder path.
	 */
	private int mSdkVertion = Build.VERSION.SDK_INT;
	/**
	 * Static, so all instances share one counter, and each pending intent built in onStartDownload
	 * gets its own request code.
	 */
	private static long sRequestCode = 0;
	private NotificationCompat.Builder mBuilder;

	/**
	 * A null context leaves every field unset, and the null checks in the posting callbacks then
	 * make them do nothing. Only one of mNotificationRemoteViews and mBuilder is created, matching
	 * the SDK test the callbacks repeat.
	 */
	public StoreDefaultDownloadListener(Context context) {
		if (context != null) {
			mContext = context;
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (mSdkVertion < MIN_SDK) {
				mNotificationRemoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification_layout);
			} else {
				mBuilder = new NotificationCompat.Builder(context);
			}
		}
	}

	/**
	 * Pre-increment under the class lock returns 1, 2, 3 and so on across the whole process, and
	 * no two callers ever get the same value. Callers cast the result to int.
	 */
	private static synchronized long nextRequestCode() {
		return ++sRequestCode;
	}

	@Override
	public void onWaitDownload(StoreDownloadTask downloadTask) {
		// 提醒已添加到下载管理队列中
		if (downloadTask != null && mNotificationManager != null && mContext != null) {
			// The ticker follows DOWNLOAD_TICKER_FORMAT_STRING. For a task named "a.zip" it is
			// "a.zip--" followed by the queued text.
			Notification notification = new Notification(R.drawable.ic_launcher, String.format(DOWNLOAD_TICKER_FORMAT_STRING,
					downloadTask.getDownloadName(), mContext.getString(R.string.download_add_to_download_queue)), System
					.currentTimeMillis());
			Intent intent = HomeIntentUtils.toThemeStoreIntent(mContext, ThemeStoreFrame.STORE_LOCAL);
			// Every waiting notice shares this pending intent under request code 0, so it is
			// updated, not cancelled, and earlier notices keep working.
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// This local RemoteViews shadows the field, so the progress layout held in
			// mNotificationRemoteViews is not touched by the queued notice.
			RemoteViews mNotificationRemoteViews = new RemoteViews(mContext.getPackageName(),
					R.layout.download_notification_done_layout);
			mNotificationRemoteViews.setImageViewResource(R.id.downloadImageView, R.drawable.ic_launcher);
			mNotificationRemoteViews.setTextViewText(R.id.downloadTextView, mContext.getString(R.string.download_waiting));
			notification.contentView = mNotificationRemoteViews;
			notification
					.setLatestEventInfo(mContext, downloadTask.getDownloadName(), mContext.getString(R.string.download_waiting), pendingIntent);
			// Auto-cancel lets a tap on the queued notice dismiss it while it opens the local
			// store screen.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(NOTIFY_TAG, (int) downloadTask.getId(), notification);
		}
	}

	@Override
	public void onStartDownload(StoreDownloadTask downloadTask) {
		if (mContext != null && downloadTask != null && mNotificationManager != null) {
			// Texts for all later states are built here from the task name.
			// DOWNLOAD_INFOR_FORMAT_STRING with name N, state S and hint H gives "N--S(H)", and
			// the ticker format gives "N--S".
			String downloadName = downloadTask.getDownloadName();
			//下载中
			mLoadingText = String.format(DOWNLOAD_INFOR_FORMAT_STRING, downloadTask.getDownloadName(), mContext
					.getString(R.string.downloading), mContext.getString(R.string.download_touch_stop));
			//停止下载
			mStopText = String.format(DOWNLOAD_INFOR_FORMAT_STRING, downloadTask.getDownloadName(), mContext
					.getString(R.string.download_stop), mContext.getString(R.string.download_touch_restart));
			//下载失败
			mFailText = String.format(DOWNLOAD_INFOR_FORMAT_STRING, downloadTask.getDownloadName(), mContext.getString(R.string.download_fail),
					mContext.getString(R.string.download_touch_retry));
			//连接中
			mConnectingText = String.format(DOWNLOAD_TICKER_FORMAT_STRING, downloadName,
					mContext.getString(R.string.download_connecting));

			mStartTickerText = String.format(DOWNLOAD_TICKER_FORMAT_STRING, downloadName, mContext.getString(R.string.begin_download));

			mStopTickerText = String.format(DOWNLOAD_TICKER_FORMAT_STRING, downloadName, mContext.getString(R.string.download_stop));

			mFailTickerText = String.format(DOWNLOAD_TICKER_FORMAT_STRING, downloadName, mContext.getString(R.string.download_fail));
			
			mCompleteTickerText = String.format(DOWNLOAD_TICKER_FORMAT_STRING, downloadName, mContext.getString(R.string.store_theme_download_finish));
			// 停止下载的pending意图
			Intent stopIntent = new Intent(mContext, StoreDownloadService.class);
			stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle stopBundle = new Bundle();
			stopBundle.putInt(StoreDownloadConstants.DOWNLOAD_SERVICE_REQUEST_KEY_CODE, StoreDownloadConstants.DOWNLOAD_SERVICE_CODE_DOWNLOAD_STOP);
			// The service identifies the task by this id key. The delete and restart intents below
			// carry the same key and differ only in the request code value.
			stopBundle.putLong("download_StoreDownloadTask_id_key", downloadTask.getId());
			stopIntent.putExtras(stopBundle);
			// Request codes from nextRequestCode() keep these intents apart across tasks. With
			// FLAG_CANCEL_CURRENT, a later call that uses the same code replaces the earlier intent.
			mStopPendingIntent = PendingIntent.getService(mContext, (int) nextRequestCode(), stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			// 删除下载的pending意图
			Intent deleteIntent = new Intent(mContext, StoreDownloadService.class);
			deleteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle deleteBundle = new Bundle();
			deleteBundle
					.putInt(StoreDownloadConstants.DOWNLOAD_SERVICE_REQUEST_KEY_CODE, StoreDownloadConstants.DOWNLOAD_SERVICE_CODE_DOWNLOAD_DELETE);
			deleteBundle.putLong("download_StoreDownloadTask_id_key", downloadTask.getId());
			deleteIntent.putExtras(deleteBundle);
			mDeletePendingIntent = PendingIntent.getService(mContext, (int) nextRequestCode(), deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			// 重新启动下载的pending意图
			Intent restartIntent = new Intent(mContext, StoreDownloadService.class);
			restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle restartBundle = new Bundle();
			restartBundle.putInt(StoreDownloadConstants.DOWNLOAD_SERVICE_REQUEST_KEY_CODE,
					StoreDownloadConstants.DOWNLOAD_SERVICE_CODE_DOWNLOAD_RESTART);
			restartBundle.putLong("download_StoreDownloadTask_id_key", downloadTask.getId());
			restartIntent.putExtras(restartBundle);
			mRestartPendingIntent = PendingIntent.getService(mContext, (int) nextRequestCode(), restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			// 启动应用的pending意图
			Intent startIntent = new Intent();
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startIntent.setComponent(new ComponentName(mContext.getPackageName(),
					"com.elrilia.magicwidget.welcome.WelcomeActivity"));
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Every task uses the fixed request code 4 with FLAG_UPDATE_CURRENT, so they all share
			// one PendingIntent to the welcome screen, which is only updated.
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 4, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			if (mSdkVertion < MIN_SDK) {
				if (mNotificationRemoteViews != null) {
					mNotification = new Notification(R.drawable.ic_launcher, mStartTickerText, System.currentTimeMillis());
					mNotification.contentIntent = pendingIntent;
					// Ongoing keeps the notice from being swiped away. If it is cleared anyway,
					// mDeletePendingIntent sends the delete code to the service.
					mNotification.flags = Notification.FLAG_ONGOING_EVENT;
					mNotification.deleteIntent = mDeletePendingIntent;
					mNotificationRemoteViews.setCharSequence(R.id.downloadTextView, "setText", mConnectingText);
					mNotificationRemoteViews.setCharSequence(R.id.downloadProgressTextView, "setText", mDisplayPercent + "%");
					mNotification.contentView = mNotificationRemoteViews;
					mNotificationManager.notify(NOTIFY_TAG, (int) downloadTask.getId(), mNotification);
				}
			} else {
				// 兼容android 4.0
				if (mBuilder == null) {
					return;
				}
				// The builder is a field and is reused, so the ongoing flag and delete intent set
				// here carry into the progress posts, which change only the title, text, progress
				// and content intent.
				mBuilder.setContentIntent(pendingIntent).setDeleteIntent(mDeletePendingIntent).setOngoing(true).setOnlyAlertOnce(false)
						.setContentTitle(mConnectingText).setContentText(mDisplayPercent + "%").setVibrate(new long[1]).setSmallIcon(R.drawable.ic_launcher);
				mNotificationManager.notify(NOTIFY_TAG, (int) downloadTask.getId(), mBuilder.build());
			}
		}
	}

	@Override
	public void onProgressUpdate(StoreDownloadTask downloadTask) {
		if (mContext != null && downloadTask != null && mNotificationManager != null) {
			// Trace with an increment of 5: at percent 3 (3 > 0) it posts and the count becomes 5;
			// 4 is skipped; 6 posts and the count becomes 10. The count grows by 5 per post no
			// matter how far the percent jumped, so after a jump from 6 to 40 the next several
			// updates each post. Once the count reaches 100, every update posts.
			if (downloadTask.getAlreadyDownloadPercent() > mPercentCount || mPercentCount >= MAX_PERCENT_COUNT) {
				mPercentCount += PERCENT_COUNT_INCREMENT;
				mDisplayPercent = downloadTask.getAlreadyDownloadPercent();
				if (mSdkVertion < MIN_SDK) {
					if (mNotification != null && mNotificationRemoteViews != null) {
						// While downloading, a tap on the notice sends the stop request instead of
						// opening the app.
						mNotification.contentIntent = mStopPendingIntent;
						mNotificationRemoteViews.setCharSequence(R.id.downloadTextView, "setText", mLoadingText);
						mNotificationRemoteViews.setInt(R.id.downloadProgressBar, "setProgress", mDisplayPercent);
						mNotificationRemoteViews.setCharSequence(R.id.downloadProgressTextView, "setText", mDisplayPercent + "%");
						mNotification.contentView = mNotificationRemoteViews;
						mNotificationManager.notify(NOTIFY_TAG, (int) downloadTask.getId(), mNotification);
					}
				} else {
					// 兼容android 4.0
					if (mBuilder == null) {
						return;
					}
					// A progress max of MAX_PERCENT_COUNT matches the 0 to 100 percent scale that
					// mDisplayPercent holds.
					mBuilder.setContentTitle(mLoadingText).setContentText(mDisplayPercent + "%").setOnlyAlertOnce(false)
							.setProgress(MAX_PERCENT_COUNT, mDisplayPercent, false).setContentIntent(mStopPendingIntent).setVibrate(new long[1]);
					mNotificationManager.notify(NOTIFY_TAG, (int) downloadTask.getId(), mBuilder.build());
				}
			}
		}
	}

	@Override
	public void onDownloadComplete(StoreDownloadTask downloadTask) {
		if (mContext != null && mNotificationManager != null && downloadTask != null) {
			// The ongoing progress notice is cancelled first, and then a fresh auto-cancel notice
			// is posted under the same id.
			mNotificationManager.cancel(NOTIFY_TAG, (int) downloadTask.getId());
			Intent intent = new Intent(mContext.getApplicationContext(), ThemeDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("extra_resid", downloadTask.getResId());
			intent.putExtra("extra_mark_view", ThemeConstants.MARK_APPLY_VIEW);
			// The task id serves as the request code, so each finished task gets its own detail
			// intent carrying its resource id and the apply-view mark.
			PendingIntent downCompletedIntent = PendingIntent.getActivity(mContext, (int) downloadTask.getId(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification finishNotification = new Notification(R.drawable.ic_launcher, mCompleteTickerText, System.currentTimeMillis());
			RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_done_layout);
			contentView.setImageViewResource(R.id.downloadImageView, R.drawable.ic_launcher);
			contentView.setTextViewText(R.id.downloadTextView, mCompleteTickerText);
			finishNotification.contentView = contentView;
			finishNotification.setLatestEventInfo(mContext, downloadTask.getDownloadName(), mCompleteTickerText, downCompletedIntent);
			finishNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(NOTIFY_TAG, (int) downloadTask.getId(), finishNotification);
		}
	}

	@Override
	public void onDownloadFail(StoreDownloadTask downloadTask) {

		if (mContext != null && downloadTask != null && mNotificationManager != null) {
			// A tap on the failure notice fires mRestartPendingIntent from onStartDownload and
			// asks the service to restart this task.
			mNotificationManager.cancel(NOTIFY_TAG, (int) downloadTask.getId());
			Notification finishNotification = new Notification(R.drawable.ic_launcher, mFailTickerText, System.currentTimeMillis());
			RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_done_layout);
			contentView.setImageViewResource(R.id.downloadImageView, R.drawable.ic_launcher);
			contentView.setTextViewText(R.id.downloadTextView, mFailTickerText);
			finishNotification.contentView = contentView;
			finishNotification.setLatestEventInfo(mContext, mFailText, mFailTickerText, mRestartPendingIntent);
			finishNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(NOTIFY_TAG, (int) downloadTask.getId(), finishNotification);
		}

	}

	@Override
	public void onDownloadStop(StoreDownloadTask downloadTask) {
		if (mContext != null && mNotificationManager != null && downloadTask != null) {
			// A task in the delete state gets no stop notice, and this method neither cancels nor
			// posts anything for it.
			if (downloadTask.getState() == StoreDownloadTask.STATE_DELETE) {
				return;
			}
			mNotificationManager.cancel(NOTIFY_TAG, (int) downloadTask.getId());
			Notification finishNotification = new Notification(R.drawable.ic_launcher, mStopTickerText, System.currentTimeMillis());
			RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_done_layout);
			contentView.setImageViewResource(R.id.downloadImageView, R.drawable.ic_launcher);
			contentView.setTextViewText(R.id.downloadTextView, mStopTickerText);
			finishNotification.contentView = contentView;
			finishNotification.setLatestEventInfo(mContext, mStopText, mStopTickerText, mRestartPendingIntent);
			finishNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(NOTIFY_TAG, (int) downloadTask.getId(), finishNotification);
		}
	}

	@Override
	public void onResetDownloadTask(StoreDownloadTask downloadTask) {
		// Clearing both values lets the next progress update post from 0 and the next start show
		// 0%.
		mPercentCount = 0;
		mDisplayPercent = 0;
	}

	@Override
	public void destory(StoreDownloadTask downloadTask) {
		// The notice is cancelled only for tasks below 100 percent, so a completion notice stays
		// visible. mNotificationManager is dropped only in this branch.
		if (mNotificationManager != null && downloadTask != null && downloadTask.getAlreadyDownloadPercent() < MAX_PERCENT_COUNT) {
			mNotificationManager.cancel(NOTIFY_TAG, (int) downloadTask.getId());
			mNotificationManager = null;
		}
		// The remaining per-task state is cleared unconditionally. With mContext null, the posting
		// callbacks on this instance do nothing afterwards.
		mNotification = null;
		mStopPendingIntent = null;
		mDeletePendingIntent = null;
		mRestartPendingIntent = null;
		mContext = null;
		mConnectingText = null;
		mLoadingText = null;
		mStopText = null;
		mFailText = null;
		mStartTickerText = null;
		mStopTickerText = null;
		mFailTickerText = null;
		mCompleteTickerText = null;
		mNotificationRemoteViews = null;
	}
}
