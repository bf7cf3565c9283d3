/*
 * Shows one widget theme's detail page and either downloads it from the store or applies or
 * deletes a copy already on the SD card. The intent's mark picks the mode: download mode reads the
 * theme from the featured-theme table and listens to the shared download manager, while apply mode
 * scans the local resource folder. Both modes fill the same name, author, preview, stars and
 * update-time views, and both end in setWidgetInfo when the user applies. Download progress
 * arrives through the listener callbacks, and each is filtered to the theme on this page.
 * onDestroy unregisters the listener and clears the shared holder.
 */
package com.elrilia.magicwidget.store.theme.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.core.view.MagicActivity;
import com.elrilia.magicwidget.diy.theme.ConfigManager;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.diy.themeres.ThemeResScanner;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.provider.MagicContentProvider;
import com.elrilia.magicwidget.store.download.StoreDownloadEntry;
import com.elrilia.magicwidget.store.download.StoreDownloadManager;
import com.elrilia.magicwidget.store.download.StoreDownloadTask;
import com.elrilia.magicwidget.store.download.StoreIDownloadListener;
import com.elrilia.magicwidget.store.theme.ThemeConstants;
import com.elrilia.magicwidget.store.theme.ThemeDataManager;
import com.elrilia.magicwidget.store.theme.model.StoreThemeInfoBean;
import com.elrilia.magicwidget.store.theme.model.ThemeDataHolder;
import com.elrilia.magicwidget.store.theme.util.AsyncImageLoader;
import com.elrilia.magicwidget.store.theme.util.ThemeUtils;
import com.elrilia.magicwidget.util.BitmapLoader;
import com.elrilia.magicwidget.util.Constants;
import com.elrilia.magicwidget.weather.http.model.FeaturedThemeInfoBean;
import com.evrotia.goweather.util.GlobalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主题详情页，包括应用/下载
 */
public class ThemeDetailActivity extends MagicActivity implements View.OnClickListener,
		StoreIDownloadListener {

	/**
	 * Minimum gap in milliseconds between two accepted apply taps, measured with
	 * SystemClock.elapsedRealtime in onClick.
	 */
	private final static int CLICK_TIME_THREADHOLD = 600;

	/**
	 * Root folder of downloaded theme packages, ending in a separator; creatdeleteDialog appends a
	 * resId or a resource name to it to find the folder to delete.
	 */
	private static final String THEME_PATH = Environment
			.getExternalStorageDirectory()
			+ Constants.THEME_RES_ROOT_DIR
			+ File.separator;

	/**
	 * Bucket edges used by judgeDownloadCount to turn an exact download count into a rounded
	 * label.
	 */
	private static final int DOWNLOAD_100 = 100;
	private static final int DOWNLOAD_1000 = 1000;
	private static final int DOWNLOAD_5000 = 5000;
	private static final int DOWNLOAD_10000 = 10000;

	private static final int THEME_ALPHA_ANIMATION_DURATION = 150;

	/**
	 * One fade-in from alpha 0 to 1 over 150 ms, reused for every preview shown by
	 * setImageVisibleAnimation.
	 */
	private Animation mAlphaAnimation;

	private ImageButton mBackBtn; // 返回按钮
	private ImageButton mDeleteBtn; // 删除按钮

	private ImageView mPreview; // 主题预览
	private ImageView mDefaultPreview; // 主题预览
	private Button mDownloadApply; // 下载或应用按钮
	private TextView mThemeName; // 主题名
	private TextView mThemeAuthor; // 主题作者
	private TextView mDownloadCount; // 主题下载次数
	private TextView mUpdateTime; // 主题更新时间
	private View mHotIndexView;
	private ProgressBar mProgressBar; // 主题下载进度条
	private View mScore;
	/**
	 * Five star views; setStarCount(n) lights the first n + 1 of them.
	 */
	private ImageView[] mStar = new ImageView[5];
	private View mApplyProgress;
	/**
	 * Full-screen loading overlay; its visibility is the flag that setLoadingVisibility and
	 * onKeyDown test, and mApplyProgress is always toggled with it.
	 */
	private View mApplyView;
	/**
	 * Loads preview images; a cached drawable is returned at once, otherwise the callback delivers
	 * it later. Released in onDestroy.
	 */
	private AsyncImageLoader mAsyncImageLoader;

	/**
	 * Store record for download mode, from the database or else from ThemeDataHolder; isShownTheme
	 * compares its resId with each download task.
	 */
	private StoreThemeInfoBean mStoreThemeInfoBean = null; // 主题对象
	/**
	 * Local resource bean to apply or delete; in download mode it stays null until the user
	 * applies or deletes.
	 */
	private ThemeResBean mThemeResBean = null;

	/**
	 * Either MARK_DOWNLOAD_VIEW or MARK_APPLY_VIEW; fixed in onCreate and used by onClick to pick
	 * between applying and downloading.
	 */
	private int mMark = ThemeConstants.MARK_DOWNLOAD_VIEW; // 标志是否是直接从下载界面跳转
	/**
	 * True once the theme is on the SD card, so the main button applies instead of downloading.
	 */
	private boolean mIsDownload = false;
	/**
	 * Set when a delete starts, so onDestroy shows the delete-success toast; onKeyDown clears it
	 * if the user backs out of the loading overlay.
	 */
	private boolean mIsDelete = false;
	/**
	 * Set in onDestroy so that image callbacks arriving after the page closes do not touch its
	 * views.
	 */
	private boolean mIsDestroy = false;
	/**
	 * Widget whose theme is changed on apply; with no widget info for this id (0 when the extra is
	 * missing), setWidgetInfo broadcasts instead.
	 */
	protected int mAppWidgetId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_detail_activity);
		mBackBtn = (ImageButton) findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);
		mDeleteBtn = (ImageButton) findViewById(R.id.delete);
		mDeleteBtn.setOnClickListener(this);
		mDeleteBtn.setVisibility(View.GONE);
		mDeleteBtn = new ImageButton(this);

		mPreview = (ImageView) findViewById(R.id.store_theme_icon_preview);
		mDefaultPreview = (ImageView) findViewById(R.id.store_theme_preview_loading);

		mDownloadApply = (Button) findViewById(R.id.store_theme_download);
		mDownloadApply.setOnClickListener(this);

		mThemeName = (TextView) findViewById(R.id.store_theme_name);
		mThemeAuthor = (TextView) findViewById(R.id.store_theme_author);
		mDownloadCount = (TextView) findViewById(R.id.store_theme_download_count);
		mUpdateTime = (TextView) findViewById(R.id.store_theme_update_time);
		mProgressBar = (ProgressBar) findViewById(R.id.store_download_progressbar);
		mProgressBar.setVisibility(View.INVISIBLE);

		mHotIndexView = findViewById(R.id.theme_hot_index);
		mScore = findViewById(R.id.theme_star_score);
		mStar[0] = (ImageView) findViewById(R.id.star_0);
		mStar[1] = (ImageView) findViewById(R.id.star_1);
		mStar[2] = (ImageView) findViewById(R.id.star_2);
		mStar[3] = (ImageView) findViewById(R.id.star_3);
		mStar[4] = (ImageView) findViewById(R.id.star_4);

		mApplyProgress = findViewById(R.id.store_apply_progress_bar);
		mApplyProgress.setVisibility(View.GONE);
		mApplyView = findViewById(R.id.store_apply_progress_view);
		mApplyView.setVisibility(View.GONE);
		mAsyncImageLoader = new AsyncImageLoader();
		mAsyncImageLoader.setmInSampleSize(1);
		mAlphaAnimation = new AlphaAnimation(0f, 1f);
		mAlphaAnimation.setDuration(THEME_ALPHA_ANIMATION_DURATION);

		// Stays empty only when there is no intent; otherwise it takes the extra as given.
		String resId = "";
		// 获取跳转过来的标志位
		Intent intent = getIntent();
		if (intent != null) {
			mMark = intent.getIntExtra("extra_mark_view", ThemeConstants.MARK_DOWNLOAD_VIEW);
			resId = getIntent().getStringExtra("extra_resid");
			mAppWidgetId = intent.getIntExtra("appWidgetId", 0);
		}

		// Only download mode registers for download events; onDestroy removes the listener again.
		// Any other mark value leaves the page unfilled.
		if (mMark == ThemeConstants.MARK_DOWNLOAD_VIEW) { // 如果标识是1，表示是从应用商店详情界面直接过来的
			StoreDownloadManager storeDownloadManager = StoreDownloadManager
					.getInstance(this);
			storeDownloadManager.addDownloadListener(this);

			mDownloadApply.setText(getResources().getString(R.string.store_download));
			mDeleteBtn.setVisibility(View.GONE);
			showDownloadView(resId);
		} else if (mMark == ThemeConstants.MARK_APPLY_VIEW) {
			mDownloadApply.setText(getResources().getString(R.string.store_apply));
			mDeleteBtn.setVisibility(View.VISIBLE);
			showLocalView(resId);
		}
	}

	/**
	 * <br>功能简述:根据resid来获取存储在数据库中的主题信息，显示相应的主题预览、设计者、下载次数以及下载状态
	 * <br>功能详细描述:显示应用商店的预览界面
	 */
	private void showDownloadView(String resId) {
		// The first row whose resid matches supplies the store record; no row leaves
		// mStoreThemeInfoBean null for the fallback below.
		ThemeDataManager themeDataManager = new ThemeDataManager(this.getApplicationContext());
		String[] projection = new String[] { "type_id", "mapid", "widget_img", "download_count",
				"resid", "icon_img_path", "name", "icon_img", "version_num", "designer",
				"price", "size", "update_time", "download_url", "widget_img_path",
				"refresh_img", "refresh_img_path", "temp_num_img", "temp_num_img_path",
				"time_num_img", "time_num_img_path", "detail_img", "detail_img_path",
				"use_back", "score" };

		ArrayList<FeaturedThemeInfoBean> dataList = themeDataManager.queryFeaturedThemeData(
				projection, "resid=?", new String[] { resId });
		if (dataList.size() > 0) {
			FeaturedThemeInfoBean themeinfo = dataList.get(0);
			mStoreThemeInfoBean = ThemeUtils.featuredToStoreThemeInfoBean(themeinfo);
		}

		// Falls back to the bean that the previous screen left in ThemeDataHolder.
		if (mStoreThemeInfoBean == null) {
			mStoreThemeInfoBean = ThemeDataHolder.sStoreThemeInfoBean;
		}
		if (mStoreThemeInfoBean != null) {
			// 得到下载任务
			StoreDownloadManager storeDownloadManager = StoreDownloadManager
					.getInstance(this);
			// An existing task for this resId decides the button's starting state; with no task
			// the button keeps the download label set in onCreate.
			StoreDownloadTask task = storeDownloadManager.getDownloadTaskByResId(resId);
			if (task != null) {
				if (task.getState() == StoreDownloadTask.STATE_STOP
						|| task.getState() == StoreDownloadTask.STATE_DELETE
						|| task.getState() == StoreDownloadTask.STATE_FAIL) {

					if (task.getState() == StoreDownloadTask.STATE_FINISH) {

						mDownloadApply.setBackgroundResource(R.drawable.button_blue_selector);
						mDownloadApply.setText(getResources().getString(R.string.store_apply));
						mDownloadApply.setClickable(true);
						mIsDownload = true;

						// 如果是下载应用,显示卸载按钮
						mDeleteBtn.setVisibility(View.VISIBLE);

					}
				} else {
					// A task that is not stopped, deleted or failed is treated as in progress, so
					// the saved percent is restored and the button is greyed out and disabled.
					mStoreThemeInfoBean.setDownloadState(true);
					mStoreThemeInfoBean.setDisplayPercent(task.getAlreadyDownloadPercent());
					// 显示下载进度
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setSecondaryProgress(task.getAlreadyDownloadPercent());
					mDownloadApply.setBackgroundResource(R.drawable.button_gray);
					mDownloadApply.setText(getResources().getString(
							R.string.store_downloading));
					mDownloadApply.setClickable(false); // 设置该按钮不可点击
				}
			}

			mThemeName.setText(mStoreThemeInfoBean.getmName());
			mThemeAuthor.setText(mStoreThemeInfoBean.getmDesigner());

			// 设置主题预览图
			if (mAsyncImageLoader != null) {
				// A drawable returned at once is shown without animation; if it is null the
				// placeholder stays until the callback fades the loaded image in.
				Drawable drawable = mAsyncImageLoader.loadDrawable(getApplicationContext(),
						mStoreThemeInfoBean.getmDetailImgPath(), "",
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imagePath, String resId) {
								if (!mIsDestroy) {
									if (imageDrawable != null) {
										setImageVisibleAnimation(mPreview, imageDrawable);
										mDefaultPreview.setVisibility(View.GONE);
									}
								}
							}
						});
				if (drawable != null) {
					mPreview.setImageDrawable(drawable);
					mPreview.setVisibility(View.VISIBLE);
					mDefaultPreview.setVisibility(View.GONE);
				} else {
					mDefaultPreview.setVisibility(View.VISIBLE);
					mPreview.setVisibility(View.GONE);
				}
			} else {
				mDefaultPreview.setVisibility(View.VISIBLE);
				mPreview.setVisibility(View.GONE);
			}

			// 处理下载相关
			int downCount = mStoreThemeInfoBean.getmDownloadCount();
			String updateTime = mStoreThemeInfoBean.getmUpdateTime();
			int score = mStoreThemeInfoBean.getmScore();
			// The whole hot-index block is hidden only when there is no download count, no update
			// time and no score.
			if (downCount < 0 && TextUtils.isEmpty(updateTime) && score == 0) {
				mHotIndexView.setVisibility(View.GONE);
			} else {
				if (downCount >= 0) {
					mDownloadCount.setText(judgeDownloadCount(downCount));
				} else {
					mDownloadCount.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(updateTime)) {
					mUpdateTime.setText(updateTime);
				} else {
					mUpdateTime.setVisibility(View.GONE);
				}

				if (score != 0) {
					// Score maps to stars through score / 2 - 1; for example 10 gives 4 and lights
					// all five stars, 6 gives 2 and lights three, and 1 gives -1, which
					// setStarCount clamps to one star.
					setStarCount(score / 2 - 1);
				} else {
					mScore.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * <br>功能简述: 显示本地已经下载的主题预览
	 */
	private void showLocalView(String resId) {
		// The default theme cannot be deleted, and its preview is read from assets, not from the
		// SD card.
		boolean isDefault = ThemeResConfiguration.isDefaultTheme(resId);
		if (isDefault) {
			mDeleteBtn.setVisibility(View.GONE);
		} else {
			mDeleteBtn.setVisibility(View.VISIBLE);
		}

		// Prefers a fresh scan of the SD card; if that finds nothing, it uses the bean passed
		// through ThemeDataHolder.
		mThemeResBean = ThemeResScanner.scanSDRes(resId);
		if (mThemeResBean == null) {
			mThemeResBean = ThemeDataHolder.sThemeResBean;
		}
		if (mThemeResBean != null) {
			mThemeName.setText(mThemeResBean.getmResName());
			mThemeAuthor.setText(mThemeResBean.getmDesigner());
			BitmapLoader bitmapLoader = new BitmapLoader(this);
			bitmapLoader.disableCache();

			// Removes a doubled separator when the folder path already ends in one, for example
			// "dir/" + "/" + "big.png" becomes "dir/big.png".
			String smallPath = mThemeResBean.getmResFolderPath()
					+ File.separator
					+ mThemeResBean.getmBigPreview();
			smallPath = smallPath.replace(File.separator + File.separator,
					File.separator);
			boolean isAsset = false;
			if (isDefault) {
				isAsset = true;
			}
			// 设置主题预览图
			if (mAsyncImageLoader != null) {
				Drawable drawable = mAsyncImageLoader.loadDrawable(getApplicationContext(),
						isAsset, smallPath,
						"", new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imagePath, String resId) {
								if (!mIsDestroy) {
									if (imageDrawable != null) {
										setImageVisibleAnimation(mPreview, imageDrawable);
										mDefaultPreview.setVisibility(View.GONE);
									}
								}
							}
						});
				if (drawable != null) {
					mPreview.setImageDrawable(drawable);
					mPreview.setVisibility(View.VISIBLE);
					mDefaultPreview.setVisibility(View.GONE);
				} else {
					mDefaultPreview.setVisibility(View.VISIBLE);
					mPreview.setVisibility(View.GONE);
				}
			} else {
				mDefaultPreview.setVisibility(View.VISIBLE);
				mPreview.setVisibility(View.GONE);
			}

			// Local themes have no score, so a fixed four stars are shown and the download count
			// is hidden.
			setStarCount(3);
			mDownloadCount.setVisibility(View.GONE);
			// Only non-default themes are looked up in the featured-theme table for an update
			// time.
			if (isDefault) {
				mUpdateTime.setVisibility(View.GONE);
				return;
			}

			String[] projections = new String[] { "resid", "update_time" };
			// Reads update_time for this resId through the content provider; with no row or an
			// empty value the update-time view keeps its layout text.
			Cursor cursor = getContentResolver().query(
					MagicContentProvider.TABLE_FEATURED_THEME_URI, projections, "resid=?",
					new String[] { mThemeResBean.getmResId() }, "_id");
			String updateTimeReult = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnCount = cursor.getColumnCount();
					// Finds the column by name, not by position, before reading it as a string.
					for (int i = 0; i < columnCount; i++) {
						String columnName = cursor.getColumnName(i);
						if ("update_time".equals(columnName)) {
							updateTimeReult = cursor.getString(i);
							break;
						}
					}
				}
				cursor.close();
			}

			if (!TextUtils.isEmpty(updateTimeReult)) {
				mUpdateTime.setText(updateTimeReult);
			}
		}
	}

	/**
	 * <br>功能简述: 判断下载次数
	 * @param downCount
	 * @return
	 */
	private String judgeDownloadCount(int downCount) {
		String downloadCount = "";
		// Each count is rounded to a bucket label, for example 2500 is not under 100 or 1000 but
		// is under 5000, so it reads as "more than 1000"; 50 reads as "less than 100".
		if (downCount < DOWNLOAD_100) {
			downloadCount = getString(R.string.store_theme_download_count_less, DOWNLOAD_100);
		} else if (downCount < DOWNLOAD_1000) {
			downloadCount = getString(R.string.store_theme_download_count_less, DOWNLOAD_1000);
		} else if (downCount < DOWNLOAD_5000) {
			downloadCount = getString(R.string.store_theme_download_count_more, DOWNLOAD_1000);
		} else if (downCount < DOWNLOAD_10000) {
			downloadCount = getString(R.string.store_theme_download_count_more, DOWNLOAD_5000);
		} else {
			downloadCount = getString(R.string.store_theme_download_count_more,
					DOWNLOAD_10000);
		}
		return downloadCount;
	}

	/**
	 * Back closes the page, the main button applies or downloads depending on mMark and
	 * mIsDownload, and the delete button asks creatdeleteDialog to remove the local package.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(mBackBtn)) {
			finish();
		} else if (v.equals(mDownloadApply)) {
			if (mMark == ThemeConstants.MARK_APPLY_VIEW) {
				// Debounce kept in the button's tag: with no tag the last time is 0, so the first
				// tap passes; a second tap 300 ms later fails the 600 ms test and is ignored.
				long lastClickTime = 0;
				if (v.getTag() != null) {
					lastClickTime = ((Long) v.getTag());
				}
				long nowTime = SystemClock.elapsedRealtime();
				if (nowTime - lastClickTime >= CLICK_TIME_THREADHOLD) {
					lastClickTime = nowTime;
					v.setTag(lastClickTime);
					setWidgetInfo(mThemeResBean);
				}
			} else if (mMark == ThemeConstants.MARK_DOWNLOAD_VIEW) {
				if (mIsDownload) { // 如果已经下载，则应用主题
					if (mStoreThemeInfoBean != null) {
						long lastClickTime = 0;
						if (v.getTag() != null) {
							lastClickTime = ((Long) v.getTag());
						}
						long nowTime = SystemClock.elapsedRealtime();
						if (nowTime - lastClickTime >= CLICK_TIME_THREADHOLD) {
							lastClickTime = nowTime;
							v.setTag(lastClickTime);
							// Rescans the SD card because the downloaded package may not have
							// existed when the page opened.
							mThemeResBean = ThemeResScanner.scanSDRes(mStoreThemeInfoBean
									.getmResId()); // 从sd卡中获取当前主题资源
							setWidgetInfo(mThemeResBean); // 设置应用的主题
						}
					}
				} else {
					// Not yet downloaded, so this starts the download; the listener callbacks then
					// update the button.
					downloadTheme(mStoreThemeInfoBean); // 开始下载主题
				}
			}
		} else if (v.equals(mDeleteBtn)) {
			// In download mode no local bean exists yet, so the SD card is scanned for this resId
			// before deleting.
			if (mThemeResBean == null && mMark == ThemeConstants.MARK_DOWNLOAD_VIEW) {
				// 当主题界面是从应用商店跳转进来且还没下载的情况
				mThemeResBean = ThemeResScanner.scanSDRes(mStoreThemeInfoBean.getmResId()); // 从sd卡中获取当前主题资源
			}
			creatdeleteDialog(mThemeResBean);
		}
	}

	/**
	 * <br>功能简述: 删除未被使用的主题包
	 * @param themeBean
	 */
	protected void creatdeleteDialog(final ThemeResBean themeBean) {

		// A theme still used by any widget theme is refused with a toast. Otherwise the overlay is
		// shown and the folder named by resId is deleted, or else the folder named by the resource
		// name. Either way the change-theme broadcast carries the resId and the page closes. If
		// neither folder exists, the overlay stays up until the back key hides it.
		if (themeBean != null) {
			boolean isUse = WidgetThemeManager.getSingleton().isThemeResUseInThemes(
					themeBean);
			if (isUse) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.store_current_theme_is_use), Toast.LENGTH_SHORT)
						.show();
			} else {
				mIsDelete = true;

				setLoadingVisibility(true);

				File delFile = new File(THEME_PATH + themeBean.getmResId());
				if (delFile != null && delFile.exists()) {
					deleteFile(delFile);
					Intent intent = new Intent("com.elrilia.magicwidget.ACTION_CHANGE_THEME");
					intent.putExtra("extra_delete_theme",
							themeBean.getmResId());
					sendBroadcast(intent);
					finish();
				} else {
					delFile = new File(THEME_PATH + themeBean.getmResName());
					if (delFile != null && delFile.exists()) {
						deleteFile(delFile);
						Intent intent = new Intent("com.elrilia.magicwidget.ACTION_CHANGE_THEME");
						intent.putExtra("extra_delete_theme",
								themeBean.getmResId());
						sendBroadcast(intent);
						finish();
					}
				}
			}
		}
	}

	/**
	 * Deletes depth-first: children go before their folder, because java.io.File.delete does not
	 * remove a directory that still has entries.
	 */
	private void deleteFile(File file) {
		if (file != null && file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] childFiles = file.listFiles();
				for (int i = 0; i < childFiles.length; i++) {
					deleteFile(childFiles[i]);
				}
				file.delete();
			}
		}
	}

	/**
	 * <br>功能简述: 根据主题resId为对象的widgetinfo对象并进行主题应用
	 * @param themeResBean
	 */
	private void setWidgetInfo(ThemeResBean themeResBean) {
		// With widget info for mAppWidgetId, it builds a ThemeBean from the resource bean using
		// the widget's style and layout and saves it through ConfigManager; the save callback
		// hides the overlay and closes the page. With no widget info, it only broadcasts the resId
		// and closes the page. A null bean does nothing.
		if (themeResBean != null) {
			WidgetInfoBean widgetInfo = WidgetInfoManager.getSingleton().getWidgetInfoBean(
					mAppWidgetId);
			if (widgetInfo != null) {
				ConfigManager configManager = new ConfigManager(getApplicationContext());
				configManager
						.setOnConfigManagerListener(new ConfigManager.OnConfigManagerListener() {

							@Override
							public void onSaveThemeBeanDone(
									HashMap<WidgetInfoBean, ThemeBean> themeBeans,
									HashMap<WidgetInfoBean, Boolean> result) {
								setLoadingVisibility(false);
								// The success toast appears only if no widget reported a failed
								// save; the page closes either way.
								if (!result.containsValue(Boolean.FALSE)) {
									Toast.makeText(
											ThemeDetailActivity.this,
											ThemeDetailActivity.this
													.getString(R.string.store_theme_apply_success),
											Toast.LENGTH_SHORT).show();
								}
								ThemeDetailActivity.this.finish();
							}
						});
				setLoadingVisibility(true);
				// Element 0 is the style and element 1 is the layout id; see
				// getWidgetStyleAndLayoutId.
				int[] styleLayout = getWidgetStyleAndLayoutId(widgetInfo);
				int style = styleLayout[0];
				int layoutId = styleLayout[1];
				configManager
						.startSaveThemeBean(ThemeConfiguration
								.makeThemeBeanFormThemeResBean(getApplicationContext(),
										themeResBean,
										style, layoutId), widgetInfo);
			} else {
				// No widget to update here, so other screens are told through a broadcast which
				// theme resource to apply.
				applyThemeresBroadcast(themeResBean.getmResId());
				finish();
			}

		}
	}

	/**
	 * <br>功能简述: 给外部页面发送主题应用的广播
	 * @param themeResId
	 */
	private void applyThemeresBroadcast(String themeResId) {
		// Carries only the resource id under extra_theme_res_id.
		Intent intent = new Intent("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES");
		intent.putExtra("extra_theme_res_id", themeResId);
		sendBroadcast(intent);
	}

	/**
	 * <br>功能简述: 设置星级得分
	 * @param count
	 */
	private void setStarCount(int count) {
		// count is the index of the last lit star: negatives clamp to 0, so at least one star is
		// lit, and values of 4 or more light all five.
		count = count < 0 ? 0 : count;
		for (int i = 0; i < mStar.length; i++) {
			if (i <= count) {
				mStar[i].setImageResource(R.drawable.star_select);
			} else {
				mStar[i].setImageResource(R.drawable.star_unselect);
			}
		}
	}

	/**
	 * Changes both views only when the overlay's state actually changes, so repeated calls are
	 * harmless.
	 */
	private void setLoadingVisibility(boolean visility) {
		if (visility) {
			if (mApplyView.getVisibility() != View.VISIBLE) {
				mApplyView.setVisibility(View.VISIBLE);
				mApplyProgress.setVisibility(View.VISIBLE);
			}
		} else {
			if (mApplyView.getVisibility() == View.VISIBLE) {
				mApplyView.setVisibility(View.GONE);
				mApplyProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * <br>功能简述: 下载主题
	 * @param themeInfo 当前主题的对象
	 */
	public void downloadTheme(StoreThemeInfoBean themeInfo) {
		// Without a network it only shows a toast. With a null bean or an empty download URL
		// nothing happens. Otherwise it starts the download with the name, URL, current time,
		// resId and package name, then broadcasts that this resId is about to download.
		if (GlobalUtil.isNetworkOK(this)) {
			if (themeInfo != null) {
				String downloadUrl = themeInfo.getmDownloadUrl();
				String appName = themeInfo.getmName();
				String resId = themeInfo.getmResId();
				if (!TextUtils.isEmpty(downloadUrl)) {
					StoreDownloadEntry.downloadFileDirectly(this, // 实现下载
							appName,
							downloadUrl,
							System.currentTimeMillis(),
							resId,
							this.getPackageName(), null);
					// Sent only after the download was started, with the resId under
					// extra_download_theme.
					Intent intent = new Intent("com.elrilia.magicwidget.ACTION_READY_TO_DOWNLOAD");
					intent.putExtra("extra_download_theme", themeInfo.getmResId());
					sendBroadcast(intent);
				}
			}
		} else { // 网络问题
			Toast.makeText(this, getResources().getString(R.string.addcity_search_no_network), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Waiting, reset and destroy events need no change to this page, so those callbacks are empty.
	 */
	@Override
	public void onWaitDownload(StoreDownloadTask task) {
	}

	@Override
	public void onStartDownload(StoreDownloadTask task) {
		// Greys out and disables the button so a second download cannot start while this one runs.
		if (isShownTheme(task)) {
			mDownloadApply.setBackgroundResource(R.drawable.button_gray);
			mDownloadApply.setText(getResources().getString(R.string.store_downloading));
			mDownloadApply.setClickable(false);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onProgressUpdate(StoreDownloadTask task) { // 更新进度条
		// Keeps the bean's display percent in step with the bar, so a page rebuilt by
		// showDownloadView restores the same value.
		if (isShownTheme(task)) {
			mProgressBar.setSecondaryProgress(task.getAlreadyDownloadPercent());
			if (mStoreThemeInfoBean != null) {
				mStoreThemeInfoBean.setDisplayPercent(task.getAlreadyDownloadPercent());
			}
		}
	}

	@Override
	public void onResetDownloadTask(StoreDownloadTask task) {
	}

	/**
	 * <br>功能简述: 下载完成，设置控件为可应用的状态
	 * 
	 * @param task   下载任务实例
	 */
	@Override
	public void onDownloadComplete(StoreDownloadTask task) {
		if (!isShownTheme(task)) {
			return;
		}
		// The finished package can now be applied: mIsDownload switches onClick to the apply path
		// and the progress is reset to 0.
		mDownloadApply.setBackgroundResource(R.drawable.button_blue_selector);
		mDownloadApply.setText(getResources().getString(R.string.store_apply));
		mDownloadApply.setClickable(true);
		mProgressBar.setSecondaryProgress(0);
		mProgressBar.setVisibility(View.INVISIBLE);
		if (mStoreThemeInfoBean != null) {
			mStoreThemeInfoBean.setDisplayPercent(0);
		}
		mIsDownload = true;
		mDeleteBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 下载失败
	 */
	@Override
	public void onDownloadFail(StoreDownloadTask task) {
		// Failure and stop share one handler, which returns the page to its downloadable state.
		setNoDownloadingState(task);
	}

	@Override
	public void onDownloadStop(StoreDownloadTask task) {
		setNoDownloadingState(task);
	}

	/**
	 * <br>功能简述: 当下载暂停或结束时，设置控件状态为未下载的状态
	 * @param task
	 */
	public void setNoDownloadingState(StoreDownloadTask task) {
		// A failed or stopped download returns the button to its download state. A null task,
		// or another theme's, leaves the views unchanged.
		if (isShownTheme(task)) {
			mDownloadApply.setBackgroundResource(R.drawable.button_blue_selector);
			mDownloadApply.setText(getResources().getString(R.string.store_download));
			mDownloadApply.setClickable(true);
			mProgressBar.setSecondaryProgress(0);
			mProgressBar.setVisibility(View.INVISIBLE);
			if (mStoreThemeInfoBean != null) {
				mStoreThemeInfoBean.setDisplayPercent(0);
			}
		}
	}

	/**
	 * 销毁任务
	 */
	@Override
	public void destory(StoreDownloadTask task) {
	}

	/**
	 * The manager reports every task; only the one for the theme on this page changes its views.
	 */
	private boolean isShownTheme(StoreDownloadTask task) {
		return task != null && mStoreThemeInfoBean != null
				&& TextUtils.equals(task.getResId(), mStoreThemeInfoBean.getmResId());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the overlay is showing, back only hides it and cancels the pending delete flag;
		// the key is consumed and the page stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && mApplyView.getVisibility() == View.VISIBLE) {
			setLoadingVisibility(false);
			mIsDelete = false;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Undoes the listener added in onCreate and drops references held by this page and by
		// ThemeDataHolder.sThemeResBean.
		super.onDestroy();
		// 取消添加的监听器
		StoreDownloadManager storeDownloadManager = StoreDownloadManager
				.getInstance(this);
		storeDownloadManager.removeDownloadListener(this);
		StoreDownloadManager.destory();
		// 将相关的对象置为null
		ThemeDataHolder.sThemeResBean = null;
		mStoreThemeInfoBean = null;
		mThemeResBean = null;

		mAsyncImageLoader.onDestroy();
		// Set after the loader is released; preview callbacks check it and then skip their view
		// updates.
		mIsDestroy = true;

		// A delete that got as far as finish() is reported here, after the page has started
		// closing.
		if (mIsDelete) {
			setLoadingVisibility(false);
			Toast.makeText(getApplicationContext(),
					getApplicationContext().getString(R.string.store_theme_delete_success),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * <br>功能简述:获取widget style和layoutId
	 * @param widgetinfo
	 * @return
	 */
	private int[] getWidgetStyleAndLayoutId(WidgetInfoBean widgetinfo) {
		// Reads the theme currently saved for this widget, which may be null or a bean of another
		// type.
		final WidgetThemeManager manager = WidgetThemeManager.getSingleton();
		final ThemeBean themeBean = manager.getThemeBean(widgetinfo.getmWidgetId());
		int style = 0;
		int layoutid = 0;
		// The widget type (1 to 6) becomes the style with the same number. The layout comes from
		// the widget's current theme only when that theme has the matching bean class; otherwise
		// it is 1. Any other type yields {0, 0}.
		switch (widgetinfo.getmWidgetType()) {
			case 1:
				style = 1;
				if (themeBean == null || !(themeBean instanceof Current42ThemeBean)) {
					layoutid = 1;
				} else {
					Current42ThemeBean themebean = (Current42ThemeBean) themeBean;
					layoutid = themebean.getmStyle();
				}
				break;
			case 2:
				style = 2;
				if (themeBean == null || !(themeBean instanceof Current41ThemeBean)) {
					layoutid = 1;
				} else {
					Current41ThemeBean themebean = (Current41ThemeBean) themeBean;
					layoutid = themebean.getmStyle();
				}
				break;
			case 3:
				style = 3;
				if (themeBean == null || !(themeBean instanceof Days41ThemeBean)) {
					layoutid = 1;
				} else {
					Days41ThemeBean themebean = (Days41ThemeBean) themeBean;
					layoutid = themebean.getmStyle();
				}
				break;
			case 4:
			case 5:
			case 6:
				style = widgetinfo.getmWidgetType();
				// instanceof is false for null, so a missing clock theme also falls back to layout
				// 1.
				layoutid = themeBean instanceof ClockThemeBean ? themeBean.getmStyle() : 1;
				break;

			default:
				break;
		}
		return new int[] { style, layoutid };
	}

	/**
	 * Clears any running fade before restarting the shared animation, so the image always fades in
	 * from zero alpha.
	 */
	private void setImageVisibleAnimation(ImageView imageview, Drawable imageDrawable) {
		if (imageview != null && imageDrawable != null) {
			imageview.setImageDrawable(imageDrawable);
			imageview.clearAnimation();
			imageview.setVisibility(View.VISIBLE);
			imageview.startAnimation(mAlphaAnimation);
		}
	}

}
