/*
 * Shows the detail page of one widget theme and lets the user download it, apply it to home-screen
 * widgets or delete its folder from external storage. onCreate reads a view mark and a resource id
 * from the Intent. The download mark loads store data through showDownloadView and registers the
 * page as a download listener; the apply mark loads a local theme folder through showLocalView.
 * onClick then routes the main button to downloadTheme or setWidgetInfo and the delete button to
 * creatdeleteDialog, while the StoreIDownloadListener callbacks move the button and progress bar
 * between the download, downloading and apply states. mStoreThemeInfoBean, mThemeResBean,
 * mIsDownload and mMark are the state these paths share.
 */
package com.elrilia.magicwidget.store.theme;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import com.elrilia.magicwidget.appwidget.AppWidgetUtil;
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
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.elrilia.magicwidget.store.download.StoreDownloadEntry;
import com.elrilia.magicwidget.store.download.StoreDownloadManager;
import com.elrilia.magicwidget.store.download.StoreDownloadTask;
import com.elrilia.magicwidget.store.download.StoreIDownloadListener;
import com.elrilia.magicwidget.store.theme.dialog.ThemeDialog;
import com.elrilia.magicwidget.store.theme.model.StoreThemeInfoBean;
import com.elrilia.magicwidget.store.theme.model.ThemeDataHolder;
import com.elrilia.magicwidget.store.theme.util.AsyncImageLoader;
import com.elrilia.magicwidget.store.theme.util.ThemeUtils;
import com.elrilia.magicwidget.util.BitmapLoader;
import com.elrilia.magicwidget.util.Constants;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.http.model.FeaturedThemeInfoBean;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.evrotia.goweather.util.GlobalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 详情页面
 * 
 */
public class ThemeDetailActivity extends MagicActivity implements View.OnClickListener,
		StoreIDownloadListener {

	/**
	 * Minimum gap in milliseconds between two accepted apply clicks, compared against
	 * SystemClock.elapsedRealtime differences in onClick.
	 */
	private static final int CLICK_TIME_THREADHOLD = 600;

	//返回按钮
	private ImageButton mBackBtn;
	//删除按钮
	private ImageButton mDeleteBtn;

	//主题预览图
	private ImageView mPreview;
	//默认预览图
	private ImageView mDefaultPreview;

	//下载 或者 应用按钮
	private Button mDownloadApply;

	//主题名称
	private TextView mThemeName;
	//主题作者
	private TextView mThemeAuthor;

	//主题下载次数
	private TextView mDownloadCount;
	//主题更新时间
	private TextView mUpdateTime;
	//线上主题
	private StoreThemeInfoBean mStoreThemeInfoBean = null;
	//本地主题
	private ThemeResBean mThemeResBean = null;

	//下载进度条
	private ProgressBar mProgressBar;

	//热度界面UI
	private View mHotIndexView;

	//评分UI
	private View mScore;

	// 画星星
	private ImageView[] mStar = new ImageView[5];

	//UI标志
	private int mMark = ThemeConstants.MARK_DOWNLOAD_VIEW;

	//是否下载完成
	private boolean mIsDownload = false;

	//主题更改进度条
	private View mApplyProgress;

	//主题更改UI
	private View mApplyView;
	//是否删除完成
	private boolean mIsDelete = false;
	//主题预览
	private AsyncImageLoader mAsyncImageLoader;

	//动画
	private Animation mAlphaAnimation;

	//主题渐变动画时间
	private static final int THEME_ALPHA_ANIMATION_DURATION = 150;
	/**
	 * Set in onDestroy; both image-loader callbacks check it so a preview that arrives after the
	 * page is gone does not touch its views.
	 */
	private boolean mIsDestroy = false;
	//本地主题路径
	private static final String THEME_PATH = Environment.getExternalStorageDirectory()
			+ Constants.THEME_RES_ROOT_DIR + File.separator;
	//定义下载次数
	private static final int DOWNLOAD_100 = 100;
	/**
	 * These constants are both the bucket edges judgeDownloadCount compares against and the
	 * numbers it formats into the label text.
	 */
	private static final int DOWNLOAD_1000 = 1000;
	private static final int DOWNLOAD_5000 = 5000;
	private static final int DOWNLOAD_10000 = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_detail_activity);

		mBackBtn = (ImageButton) findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);

		mDeleteBtn = (ImageButton) findViewById(R.id.delete);
		mDeleteBtn.setOnClickListener(this);

		mPreview = (ImageView) findViewById(R.id.store_theme_icon_preview);

		mDefaultPreview = (ImageView) findViewById(R.id.store_theme_preview_loading);

		mDownloadApply = (Button) findViewById(R.id.store_theme_download);
		mDownloadApply.setOnClickListener(this);

		mThemeName = (TextView) findViewById(R.id.store_theme_name);
		mThemeAuthor = (TextView) findViewById(R.id.store_theme_author);

		mDownloadCount = (TextView) findViewById(R.id.store_theme_download_count);
		mUpdateTime = (TextView) findViewById(R.id.store_theme_update_time);

		mProgressBar = (ProgressBar) findViewById(R.id.store_download_progressbar);
		// INVISIBLE rather than GONE keeps the bar's space in the layout, so showing it when a
		// download starts does not shift the other views.
		mProgressBar.setVisibility(View.INVISIBLE);

		mHotIndexView = findViewById(R.id.theme_hot_index);

		mScore = findViewById(R.id.theme_star_score);
		mStar[0] = (ImageView) findViewById(R.id.star_0);
		mStar[1] = (ImageView) findViewById(R.id.star_1);
		mStar[2] = (ImageView) findViewById(R.id.star_2);
		mStar[3] = (ImageView) findViewById(R.id.star_3);
		mStar[4] = (ImageView) findViewById(R.id.star_4);

		mApplyProgress = findViewById(R.id.store_apply_progress_bar);
		// The apply overlay starts hidden; setLoadingVisibility shows it while themes are saved or
		// files are deleted.
		mApplyProgress.setVisibility(View.GONE);

		mApplyView = findViewById(R.id.store_apply_progress_view);
		mApplyView.setVisibility(View.GONE);

		mAsyncImageLoader = new AsyncImageLoader();

		mAsyncImageLoader.setmInSampleSize(1);

		// Fades from transparent to opaque over 150 ms; this one instance is reused by
		// setImageVisibleAnimation for every preview.
		mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		mAlphaAnimation.setDuration(THEME_ALPHA_ANIMATION_DURATION);

		String resId = "";
		Intent intent = getIntent();
		if (intent != null) {
			// The mark defaults to the download view when the extra is missing, so an Intent
			// without it opens the store layout.
			mMark = intent.getIntExtra("extra_mark_view", ThemeConstants.MARK_DOWNLOAD_VIEW);
			resId = intent.getStringExtra("extra_resid");
		}

		//下载界面
		if (mMark == ThemeConstants.MARK_DOWNLOAD_VIEW) {
			// Only the download view registers for download events; in this mode the delete button
			// stays hidden until a finished download is found or reported.
			StoreDownloadManager.getInstance(this).addDownloadListener(this);
			mDownloadApply.setText(getResources().getString(R.string.store_download));
			mDeleteBtn.setVisibility(View.GONE);
			showDownloadView(resId);
			//本地
		} else if (mMark == ThemeConstants.MARK_APPLY_VIEW) {
			mDownloadApply.setText(getResources().getString(R.string.store_apply));
			mDeleteBtn.setVisibility(View.VISIBLE);
			showLocalView(resId);
		}
	}

	/**
	 * 显示下载界面
	 * @param resId
	 */
	private void showDownloadView(String resId) {
		// The store record is read from the local featured-theme table by resid and the first
		// matching row is converted; the static ThemeDataHolder bean is the fallback when no row
		// exists.
		ThemeDataManager themeDataManager = new ThemeDataManager(getApplicationContext());
		String selection = "resid=?";
		String[] projection = { "type_id", "mapid",
				"widget_img", "download_count",
				"resid", "icon_img_path",
				"name", "icon_img",
				"version_num", "designer",
				"price", "size",
				"update_time", "download_url",
				"widget_img_path", "refresh_img",
				"refresh_img_path", "temp_num_img",
				"temp_num_img_path", "time_num_img",
				"time_num_img_path", "detail_img",
				"detail_img_path", "use_back",
				"score" };

		String[] selectionArgs = { resId };

		ArrayList<FeaturedThemeInfoBean> featuredThemeInfoBeans = themeDataManager
				.queryFeaturedThemeData(projection, selection, selectionArgs);
		if (featuredThemeInfoBeans.size() > 0) {
			mStoreThemeInfoBean = ThemeUtils.featuredToStoreThemeInfoBean(featuredThemeInfoBeans
					.get(0));
		}

		if (mStoreThemeInfoBean == null) {
			mStoreThemeInfoBean = ThemeDataHolder.sStoreThemeInfoBean;
		}

		// With no bean from either source, every view keeps its layout default.
		if (mStoreThemeInfoBean != null) {
			StoreDownloadTask task = StoreDownloadManager.getInstance(this).getDownloadTaskByResId(
					resId);
			if (task != null) {
				if (task.getState() == StoreDownloadTask.STATE_STOP
						|| task.getState() == StoreDownloadTask.STATE_DELETE
						|| task.getState() == StoreDownloadTask.STATE_FAIL) {
					//已经下载完成
					if (task.getState() == StoreDownloadTask.STATE_FINISH) {
						mDownloadApply.setBackgroundResource(R.drawable.button_blue_selector);
						mDownloadApply.setText(getResources().getString(R.string.store_apply));
						mDownloadApply.setClickable(true);
						mIsDownload = true;
						mDeleteBtn.setVisibility(View.VISIBLE);
					}
				} else {
					// A task in a running state puts the page straight into the downloading look:
					// the bean is marked as downloading, the bar shows the task's current percent
					// and the button is grayed and unclickable until onDownloadComplete,
					// onDownloadFail or onDownloadStop changes it.
					mStoreThemeInfoBean.setDownloadState(true);
					mStoreThemeInfoBean.setDisplayPercent(task.getAlreadyDownloadPercent());

					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setSecondaryProgress(task.getAlreadyDownloadPercent());

					mDownloadApply.setBackgroundResource(R.drawable.button_gray);
					mDownloadApply.setText(getResources().getString(R.string.store_downloading));
					mDownloadApply.setClickable(false);
				}
			}

			// 设置主题的名字
			mThemeName.setText(mStoreThemeInfoBean.getmName());

			// 设置作者
			mThemeAuthor.setText(mStoreThemeInfoBean.getmDesigner());

			if (mAsyncImageLoader != null) {
				// A non-null return is shown at once; otherwise the loading placeholder stays
				// visible until the callback swaps in the image with a fade.
				Drawable d = mAsyncImageLoader.loadDrawable(getApplicationContext(),
						mStoreThemeInfoBean.getmDetailImgPath(), "",
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imagePath,
									String resId) {
								if (!mIsDestroy && imageDrawable != null) {
									setImageVisibleAnimation(mPreview, imageDrawable);
									mDefaultPreview.setVisibility(View.GONE);
								}
							}
						});
				if (d != null) {
					mPreview.setImageDrawable(d);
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
			// The hot-index block is hidden as a whole only when all three values are missing (a
			// negative count, an empty update time and a zero score); otherwise each missing item
			// hides just its own view.
			int downloadCount = mStoreThemeInfoBean.getmDownloadCount();
			String updateTime = mStoreThemeInfoBean.getmUpdateTime();
			int score = mStoreThemeInfoBean.getmScore();
			if (downloadCount < 0 && TextUtils.isEmpty(updateTime) && score == 0) {
				mHotIndexView.setVisibility(View.GONE);
			} else {
				if (downloadCount >= 0) {
					mDownloadCount.setText(judgeDownloadCount(downloadCount));
				} else {
					mDownloadCount.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(updateTime)) {
					mUpdateTime.setText(updateTime);
				} else {
					mUpdateTime.setVisibility(View.GONE);
				}

				if (score != 0) {
					// Scores are halved and shifted to the index of the highest lit star: score 8
					// gives 8/2-1 = 3, lighting stars 0 to 3; score 1 gives -1, which setStarCount
					// clamps to 0, so any non-zero score lights at least one star.
					setStarCount(score / 2 - 1);
				} else {
					mScore.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 显示本地
	 * @param resId
	 */
	private void showLocalView(String resId) {
		// Default themes cannot be deleted, so the delete button that onCreate made visible is
		// hidden again for them.
		boolean isDefualt = ThemeResConfiguration.isDefaultTheme(resId);
		if (isDefualt) {
			mDeleteBtn.setVisibility(View.GONE);
		} else {
			mDeleteBtn.setVisibility(View.VISIBLE);
		}
		// The theme is rescanned from its SD folder for this resid; the static holder bean is used
		// only when the scan returns null.
		mThemeResBean = ThemeResScanner.scanSDRes(resId);
		if (mThemeResBean == null) {
			mThemeResBean = ThemeDataHolder.sThemeResBean;
		}

		if (mThemeResBean != null) {
			// 设置主题的名字
			mThemeName.setText(mThemeResBean.getmResName());

			// 设置作者
			mThemeAuthor.setText(mThemeResBean.getmDesigner());
			BitmapLoader bitmapLoader = new BitmapLoader(this);
			bitmapLoader.disableCache();
			String detailImg = mThemeResBean.getmResFolderPath() + File.separator
					+ mThemeResBean.getmBigPreview();
			// Collapses a doubled separator when the folder path already ends with one: "dir/" +
			// "/" + "big.png" gives "dir//big.png", which becomes "dir/big.png".
			detailImg = detailImg.replace(File.separator + File.separator, File.separator);
			// Default themes have their preview loaded from assets, signalled by this flag passed
			// to the loader.
			boolean assets = false;
			if (isDefualt) {
				assets = true;
			}

			if (mAsyncImageLoader != null) {
				Drawable d = mAsyncImageLoader.loadDrawable(getApplicationContext(), assets,
						detailImg, "", new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imagePath,
									String resId) {
								if (!mIsDestroy && imageDrawable != null) {
									setImageVisibleAnimation(mPreview, imageDrawable);
									mDefaultPreview.setVisibility(View.GONE);
								}
							}
						});
				if (d != null) {
					mPreview.setImageDrawable(d);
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

			// Local themes carry no score, so a fixed index of 3 lights four of the five stars,
			// and the download count is never shown.
			setStarCount(3);
			mDownloadCount.setVisibility(View.GONE);
			if (isDefualt) {
				mUpdateTime.setVisibility(View.GONE);
			} else {
				// For non-default themes the update time comes from the featured-theme row with
				// the same resid, ordered by _id. Only the first row is read and the column is
				// located by name, so a missing row or column leaves the view with its layout
				// text.
				Cursor themeCursor = null;
				String updateTime = null;
				String selection = "resid=?";
				String[] projection = { "resid",
						"update_time" };

				String[] selectionArgs = { mThemeResBean.getmResId() };

				themeCursor = getContentResolver().query(
						MagicContentProvider.TABLE_FEATURED_THEME_URI, projection, selection,
						selectionArgs, "_id");

				if (themeCursor != null) {
					if (themeCursor.moveToFirst()) {
						int columCount = themeCursor.getColumnCount();
						for (int i = 0; i < columCount; i++) {
							String columName = themeCursor.getColumnName(i);
							if ("update_time".equals(columName)) {
								updateTime = themeCursor.getString(i);
								break;
							}
						}
					}
					// Closed whether or not a row was found.
					themeCursor.close();
				}

				if (!TextUtils.isEmpty(updateTime)) {
					mUpdateTime.setText(updateTime);
				}
			}
		}
	}

	/**
	 * Maps a raw count to one of five bucketed labels: 50 gives the "less" string with 100, 250
	 * the "less" string with 1000, 3000 the "more" string with 1000, 7000 the "more" string with
	 * 5000 and 20000 the "more" string with 10000.
	 */
	private String judgeDownloadCount(int count) {
		if (count < DOWNLOAD_100) {
			return getString(R.string.store_theme_download_count_less, DOWNLOAD_100);
		} else if (count < DOWNLOAD_1000) {
			return getString(R.string.store_theme_download_count_less, DOWNLOAD_1000);
		} else if (count < DOWNLOAD_5000) {
			return getString(R.string.store_theme_download_count_more, DOWNLOAD_1000);
		} else if (count < DOWNLOAD_10000) {
			return getString(R.string.store_theme_download_count_more, DOWNLOAD_5000);
		} else {
			return getString(R.string.store_theme_download_count_more, DOWNLOAD_10000);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBackBtn)) {
			finish();
		} else if (v.equals(mDownloadApply)) {
			//应用
			if (mMark == ThemeConstants.MARK_APPLY_VIEW) {
				// Debounce: the last accepted click time is kept in the button's tag. With no tag
				// it starts at 0, so the first click passes; a click at 10,400 ms after one
				// accepted at 10,000 ms gives 400 < 600 and is dropped without updating the tag.
				long lastClickTime = 0;
				Object tag = v.getTag();
				if (tag != null) {
					lastClickTime = (Long) tag;
				}

				long currentTime = SystemClock.elapsedRealtime();
				if (currentTime - lastClickTime < CLICK_TIME_THREADHOLD) {
					return;
				} else {
					lastClickTime = currentTime;
				}

				v.setTag(lastClickTime);

				// 应用
				setWidgetInfo(mThemeResBean);
				//下载
			} else if (mMark == ThemeConstants.MARK_DOWNLOAD_VIEW) {
				// Before a download finishes, the button starts one; once mIsDownload is set, it
				// applies the downloaded files instead, using the same tag debounce as the apply
				// view.
				if (!mIsDownload) {
					downloadTheme(mStoreThemeInfoBean);
				} else {
					if (mStoreThemeInfoBean != null) {
						long lastClickTime = 0;
						Object tag = v.getTag();
						if (tag != null) {
							lastClickTime = (Long) tag;
						}

						long currentTime = SystemClock.elapsedRealtime();
						if (currentTime - lastClickTime < CLICK_TIME_THREADHOLD) {
							return;
						} else {
							lastClickTime = currentTime;
						}

						v.setTag(lastClickTime);
						// The downloaded folder is scanned by the store resid; a null result makes
						// setWidgetInfo do nothing.
						mThemeResBean = ThemeResScanner.scanSDRes(mStoreThemeInfoBean.getmResId());
						// 应用
						setWidgetInfo(mThemeResBean);
					}
				}
			}
		} else if (v.equals(mDeleteBtn)) {
			// In the download view mThemeResBean is filled only by an apply click, so the
			// downloaded folder is scanned here before deleting it.
			if (mThemeResBean == null && mMark == ThemeConstants.MARK_DOWNLOAD_VIEW) {
				mThemeResBean = ThemeResScanner.scanSDRes(mStoreThemeInfoBean.getmResId());
			}
			creatdeleteDialog(mThemeResBean);
		}
	}

	/**
	 * 删除主题资源
	 */
	protected void creatdeleteDialog(ThemeResBean themeResBean) {
		// No dialog is built: a resource that WidgetThemeManager reports as in use only produces a
		// toast, and otherwise the folder is deleted at once.
		if (themeResBean != null) {
			if (WidgetThemeManager.getSingleton().isThemeResUseInThemes(themeResBean)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.store_current_theme_is_use), Toast.LENGTH_SHORT).show();
			} else {
				// mIsDelete makes onDestroy show the delete-success toast, and the loading overlay
				// stays up until the activity finishes.
				mIsDelete = true;
				setLoadingVisibility(true);
				// The folder is looked up first under the resid and then under the resource name.
				// In both cases the broadcast carries the resid, and finish leads to onDestroy,
				// which reports the deletion.
				File file = new File(THEME_PATH + themeResBean.getmResId());
				if (file != null && file.exists()) {
					deleteFile(file);
					Intent intent = new Intent("com.elrilia.magicwidget.ACTION_CHANGE_THEME");
					intent.putExtra("extra_delete_theme", themeResBean.getmResId());
					sendBroadcast(intent);
					finish();
				} else {
					// If neither folder exists nothing is deleted and the overlay stays up until
					// the back key hides it and clears mIsDelete.
					File f = new File(THEME_PATH + themeResBean.getmResName());
					if (f != null && f.exists()) {
						deleteFile(f);
						Intent intent = new Intent("com.elrilia.magicwidget.ACTION_CHANGE_THEME");
						intent.putExtra("extra_delete_theme", themeResBean.getmResId());
						sendBroadcast(intent);
						finish();
					}
				}
			}
		}
	}

	/**
	 * 删除文件
	 * @param file
	 */
	private void deleteFile(File file) {
		// Deletes depth-first, removing children before their directory, because File.delete does
		// not remove a directory that still has entries. This overload takes a File and is
		// separate from the Context.deleteFile(String) the activity inherits.
		if (file != null && file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
				file.delete();
			}
		}
	}

	/**
	 * 应用主题资源
	 * @param themeResBean
	 */
	private void setWidgetInfo(ThemeResBean themeResBean) {
		// Deleted widgets are filtered out first: no live widgets gives a toast, exactly one is
		// themed directly, and two or more open the multi-choice dialog.
		if (themeResBean != null) {
			ArrayList<WidgetInfoBean> widgetInfoBeanListTemp = WidgetInfoManager.getSingleton()
					.getWidgetInfoBeanList();
			if (widgetInfoBeanListTemp != null && widgetInfoBeanListTemp.size() > 0) {
				ArrayList<WidgetInfoBean> widgetInfoBeanList = new ArrayList<WidgetInfoBean>();
				for (int i = 0; i < widgetInfoBeanListTemp.size(); i++) {
					if (!widgetInfoBeanListTemp.get(i).ismIsDelete()) {
						widgetInfoBeanList.add(widgetInfoBeanListTemp.get(i));
					}
				}

				if (widgetInfoBeanList.size() > 0) {
					if (widgetInfoBeanList.size() == 1) {
						// The listener is set before the save starts; it shows the success toast
						// only when no widget reported FALSE, and hides the overlay either way.
						ConfigManager configManager = new ConfigManager(this);
						configManager
								.setOnConfigManagerListener(new ConfigManager.OnConfigManagerListener() {
									@Override
									public void onSaveThemeBeanDone(
											HashMap<WidgetInfoBean, ThemeBean> ThemeBeans,
											HashMap<WidgetInfoBean, Boolean> results) {
										if (!results.containsValue(Boolean.FALSE)) {
											Toast.makeText(
													ThemeDetailActivity.this,
													getString(R.string.store_theme_apply_success),
													Toast.LENGTH_SHORT).show();
										}
										setLoadingVisibility(false);
									}
								});
						setLoadingVisibility(true);

						WidgetInfoBean widgetInfoBean = widgetInfoBeanList.get(0);
						// The new ThemeBean is built with the widget's type-based style and its
						// current layout from getWidgetStyleAndLayoutId.
						int[] styleAndLayout = getWidgetStyleAndLayoutId(widgetInfoBean);
						int style = styleAndLayout[0];
						int layout = styleAndLayout[1];
						ThemeBean themeBean = ThemeConfiguration.makeThemeBeanFormThemeResBean(
								this, themeResBean, style, layout);

						configManager.startSaveThemeBean(themeBean, widgetInfoBean);
					} else {
						openMultiChoiceTheme(themeResBean, widgetInfoBeanList);
					}
				} else {
					Toast.makeText(this, getString(R.string.store_theme_no_widget_tip),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.store_theme_no_widget_tip),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void openMultiChoiceTheme(final ThemeResBean themeResBean,
			final ArrayList<WidgetInfoBean> widgetInfoBeanList) {
		// items, images and checkedItems are parallel arrays indexed like widgetInfoBeanList;
		// themeBeans keeps the ThemeBean built for each widget so the OK handler can save without
		// rebuilding it.
		String[] items = new String[widgetInfoBeanList.size()];
		Bitmap[] images = new Bitmap[items.length];
		WeatherBean weatherBean = null;
		final boolean[] checkedItems = new boolean[items.length];

		final HashMap<WidgetInfoBean, ThemeBean> themeBeans = new HashMap<WidgetInfoBean, ThemeBean>();
		for (int i = 0; i < widgetInfoBeanList.size(); i++) {
			WidgetInfoBean widgetInfoBean = widgetInfoBeanList.get(i);
			int[] styleAndLayout = getWidgetStyleAndLayoutId(widgetInfoBean);
			int style = styleAndLayout[0];
			int layout = styleAndLayout[1];
			ThemeBean themeBean = ThemeConfiguration.makeThemeBeanFormThemeResBean(this,
					themeResBean, style, layout);
			items[i] = AppWidgetUtil.getWidgetStyleName(this, widgetInfoBean, themeBean);

			// Weather for the preview comes from the widget's own city, else from the first sorted
			// weather bean, else it is null.
			weatherBean = WeatherManger.getSingleton().getWeatherBean(
					widgetInfoBean.getmCurrentCityId());
			if (weatherBean == null) {
				if (WeatherManger.getSingleton().getSortedWeatherBeans().size() > 0) {
					weatherBean = WeatherManger.getSingleton().getSortedWeatherBeans().get(0);
				} else {
					weatherBean = null;
				}
			}
			// The preview is rendered with the widget's current theme from WidgetThemeManager, not
			// the ThemeBean just built, together with the current settings.
			images[i] = AppWidgetUtil.getWidgetPreview(this, widgetInfoBean, WidgetThemeManager
					.getSingleton().getThemeBean(widgetInfoBean.getmWidgetId()), weatherBean,
					SettingManager.getSingleton().getSettingBean());

			themeBeans.put(widgetInfoBean, themeBean);
		}

		new ThemeDialog.Builder(this)
				.setTitle(getString(R.string.store_theme_dialog_title))
				.setMultiChoiceItems(items, checkedItems, images,
						new DialogInterface.OnMultiChoiceClickListener() {
							// This listener does nothing; the OK handler reads the selection only
							// from checkedItems, the array handed to the dialog.
							@Override
							public void onClick(DialogInterface dialog, int which,
									boolean isChecked) {
							}
						}, 3)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The overlay is shown before saving. If nothing was checked it is hidden
						// again at once; otherwise the save callback hides it and shows the
						// success toast only when no result is FALSE.
						setLoadingVisibility(true);
						HashMap<WidgetInfoBean, ThemeBean> saveDatas = new HashMap<WidgetInfoBean, ThemeBean>();
						for (int i = 0; i < checkedItems.length; i++) {
							boolean isSelect = checkedItems[i];
							if (isSelect) {
								WidgetInfoBean widgetInfoBean = widgetInfoBeanList.get(i);
								saveDatas.put(widgetInfoBean, themeBeans.get(widgetInfoBean));
							}
						}

						if (saveDatas.size() > 0) {
							ConfigManager configManager = new ConfigManager(
									ThemeDetailActivity.this);
							configManager
									.setOnConfigManagerListener(new ConfigManager.OnConfigManagerListener() {
										@Override
										public void onSaveThemeBeanDone(
												HashMap<WidgetInfoBean, ThemeBean> ThemeBeans,
												HashMap<WidgetInfoBean, Boolean> results) {
											setLoadingVisibility(false);
											if (!results.containsValue(Boolean.FALSE)) {
												Toast.makeText(
														ThemeDetailActivity.this,
														getString(R.string.store_theme_apply_success),
														Toast.LENGTH_SHORT).show();
											}
										}
									});
							configManager.startSaveThemeBean(saveDatas);
						} else {
							setLoadingVisibility(false);
						}
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	/**
	 * 设置星星
	 * @param value
	 */
	private void setStarCount(int value) {

		// value is the index of the highest lit star. Negatives clamp to 0, so the first star is
		// always lit, and 4 or more lights all five; for example, 2 lights stars 0, 1 and 2.
		if (value < 0) {
			value = 0;
		}

		for (int i = 0; i < mStar.length; i++) {
			if (i <= value) {
				mStar[i].setImageResource(R.drawable.star_select);
			} else {
				mStar[i].setImageResource(R.drawable.star_unselect);
			}
		}

	}

	/**
	 * 显示进度条
	 * @param visility
	 */
	private void setLoadingVisibility(boolean visility) {
		// The guard checks only mApplyView; the progress view is switched with it, so both stay in
		// step while nothing else changes them.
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
	 * 下载主题资源
	 * @param mStoreThemeInfoBean
	 */
	public void downloadTheme(StoreThemeInfoBean mStoreThemeInfoBean) {
		// The parameter shadows the field of the same name. With no network a toast is shown, and
		// with an empty download URL nothing happens. The button and progress bar are not changed
		// here; they change when onStartDownload is called for this theme.
		boolean isNetWorkOk = GlobalUtil.isNetworkOK(this);
		if (isNetWorkOk) {
			if (mStoreThemeInfoBean != null) {
				String downloadUrl = mStoreThemeInfoBean.getmDownloadUrl();
				String name = mStoreThemeInfoBean.getmName();
				String resId = mStoreThemeInfoBean.getmResId();

				if (!TextUtils.isEmpty(downloadUrl)) {
					StoreDownloadEntry.downloadFileDirectly(this, name, downloadUrl,
							System.currentTimeMillis(), resId, getPackageName(), null);

					// After the file is handed to StoreDownloadEntry, a broadcast announces which
					// resid is about to download.
					Intent intent = new Intent("com.elrilia.magicwidget.ACTION_READY_TO_DOWNLOAD");
					intent.putExtra("extra_download_theme",
							mStoreThemeInfoBean.getmResId());
					ThemeDetailActivity.this.sendBroadcast(intent);
				}
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.addcity_search_no_network),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onWaitDownload(StoreDownloadTask task) {
	}

	@Override
	public void onStartDownload(StoreDownloadTask task) {
		if (isShownTheme(task)) {
			// Grays the button and blocks clicks while the download runs; progress then arrives
			// through onProgressUpdate as the bar's secondary progress.
			mDownloadApply.setBackgroundResource(R.drawable.button_gray);
			mDownloadApply.setText(getResources().getString(R.string.store_downloading));
			mDownloadApply.setClickable(false);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onProgressUpdate(StoreDownloadTask task) {
		if (isShownTheme(task)) {
			mProgressBar.setSecondaryProgress(task.getAlreadyDownloadPercent());
			if (mStoreThemeInfoBean != null) {
				// The percent is mirrored onto the bean's display percent, which
				// onDownloadComplete and setNoDownloadingState reset to 0.
				mStoreThemeInfoBean.setDisplayPercent(task.getAlreadyDownloadPercent());
			}
		}
	}

	@Override
	public void onDownloadComplete(StoreDownloadTask task) {
		if (!isShownTheme(task)) {
			return;
		}
		// Switches the button to apply and sets mIsDownload, so the next click applies the theme
		// instead of downloading; delete becomes available.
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

	@Override
	public void onDownloadFail(StoreDownloadTask task) {
		// Fail and stop share one reset back to the download button and leave mIsDownload
		// unchanged.
		setNoDownloadingState(task);
	}

	@Override
	public void onDownloadStop(StoreDownloadTask task) {
		setNoDownloadingState(task);
	}

	@Override
	public void onResetDownloadTask(StoreDownloadTask task) {
	}

	@Override
	public void destory(StoreDownloadTask task) {

	}

	/**
	 * Restores the download-view starting state for the shown theme: a blue, clickable download
	 * button, a hidden, empty progress bar and a display percent of 0.
	 */
	public void setNoDownloadingState(StoreDownloadTask task) {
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
	 * The manager reports every task; only the one for the theme on this page changes its views.
	 */
	private boolean isShownTheme(StoreDownloadTask task) {
		// Returns false for a null task or before a store bean is loaded, as in the apply view.
		return task != null && mStoreThemeInfoBean != null
				&& TextUtils.equals(task.getResId(), mStoreThemeInfoBean.getmResId());
	}

	/**
	 * While the loading overlay is visible, back hides it and clears mIsDelete instead of closing
	 * the page, so no delete-success toast follows; any other key or state gets the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && mApplyView.getVisibility() == View.VISIBLE) {
			setLoadingVisibility(false);
			mIsDelete = false;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is removed and the static resource holder is cleared so that showLocalView
		// on a later page cannot fall back to this theme; mIsDestroy stops late preview callbacks
		// from updating views.
		StoreDownloadManager instance = StoreDownloadManager.getInstance(this);
		instance.removeDownloadListener(this);
		StoreDownloadManager.destory();
		ThemeDataHolder.sThemeResBean = null;
		mStoreThemeInfoBean = null;
		mThemeResBean = null;
		mAsyncImageLoader.onDestroy();
		mIsDestroy = true;
		// A delete started in creatdeleteDialog and not cancelled by the back key is reported as a
		// success here.
		if (mIsDelete) {
			setLoadingVisibility(false);

			//删除成功
			Toast.makeText(getApplicationContext(),
					getApplicationContext().getString(R.string.store_theme_delete_success),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns {style, layout}: style equals the widget type for types 1 to 6, and layout is the
	 * style of the widget's current ThemeBean when it is the class matching that type, else 1. For
	 * example, type 2 with a Current41ThemeBean of style 3 gives {2, 3}, type 2 with no theme
	 * gives {2, 1}, and any other type gives {0, 0}.
	 */
	private int[] getWidgetStyleAndLayoutId(WidgetInfoBean widgetInfoBean) {
		int style = 0;
		int layout = 0;

		ThemeBean themeBean = WidgetThemeManager.getSingleton().getThemeBean(
				widgetInfoBean.getmWidgetId());
		switch (widgetInfoBean.getmWidgetType()) {
			case 1:
				style = 1;
				if (themeBean != null && themeBean instanceof Current42ThemeBean) {
					Current42ThemeBean current42ThemeBean = (Current42ThemeBean) themeBean;
					layout = current42ThemeBean.getmStyle();
				} else {
					layout = 1;
				}
				break;
			case 2:
				style = 2;
				if (themeBean != null && themeBean instanceof Current41ThemeBean) {
					Current41ThemeBean current41ThemeBean = (Current41ThemeBean) themeBean;
					layout = current41ThemeBean.getmStyle();
				} else {
					layout = 1;
				}
				break;
			case 3:
				style = 3;
				if (themeBean != null && themeBean instanceof Days41ThemeBean) {
					Days41ThemeBean days41ThemeBean = (Days41ThemeBean) themeBean;
					layout = days41ThemeBean.getmStyle();
				} else {
					layout = 1;
				}
				break;
			case 4:
			case 5:
			case 6:
				style = widgetInfoBean.getmWidgetType();
				// Types 4 to 6 share the ClockThemeBean check; instanceof is false for null, so a
				// missing theme also gives layout 1.
				layout = themeBean instanceof ClockThemeBean ? themeBean.getmStyle() : 1;
				break;
		}

		return new int[] { style, layout };
	}

	/**
	 * 图片渐现
	 * @param imageView
	 * @param drawable
	 */
	private void setImageVisibleAnimation(ImageView imageView, Drawable drawable) {
		// clearAnimation stops a fade still running on the view before the shared animation
		// restarts from transparent.
		if (imageView != null && drawable != null) {
			imageView.setImageDrawable(drawable);
			imageView.clearAnimation();
			imageView.setVisibility(View.VISIBLE);
			imageView.startAnimation(mAlphaAnimation);
		}
	}
}
