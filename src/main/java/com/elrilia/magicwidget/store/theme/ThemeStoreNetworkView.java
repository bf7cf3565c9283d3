/*
 * Shows store themes as a two-column ListView, optionally with the first theme in a large banner
 * header, and keeps each theme's download button and progress bar in step with download events.
 * When the mark flag is false, bean 0 goes to the banner and the remaining beans are paired into
 * rows from index 1. When it is true, there is no banner and pairing starts at index 0. The owner
 * fills the list through setDataReady, ends loading with setProgressBarGone, and later forwards
 * download start, progress, stop and finish events; each handler finds the bean by resource id and
 * refreshes either the banner or the grid. Preview images load through one shared AsyncImageLoader
 * whose callbacks stop touching views after onDestroy.
 */
package com.elrilia.magicwidget.store.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.store.download.StoreDownloadEntry;
import com.elrilia.magicwidget.store.download.StoreDownloadTask;
import com.elrilia.magicwidget.store.theme.model.StoreThemeInfoBean;
import com.elrilia.magicwidget.store.theme.model.ThemeDataHolder;
import com.elrilia.magicwidget.store.theme.util.AsyncImageLoader;
import com.elrilia.magicwidget.store.theme.util.AsyncImageLoader.ImageCallback;
import com.elrilia.magicwidget.store.theme.util.ThemeUtils;
import com.elrilia.magicwidget.weather.http.model.FeaturedThemeInfoBean;
import com.evrotia.goweather.util.GlobalUtil;

import java.util.ArrayList;

public class ThemeStoreNetworkView extends ViewHolder {
	/**
	 * Length of the fade-in applied to a preview image once it finishes loading, in milliseconds.
	 */
	private static final int THEME_ALPHA_ANIMATION_DURATION = 300;
	/**
	 * Minimum gap, in SystemClock.elapsedRealtime milliseconds, between two accepted taps on the
	 * same grid cell; quicker repeat taps are dropped so the detail screen is not started twice.
	 */
	private static final int CLICK_TIME_THREADHOLD = 600;
	/**
	 * Themes in display order. Download events find their entry here by resource id, and the
	 * adapter reads it by index, so this order decides the banner bean (index 0 when the mark flag
	 * is false) and the row and column of every grid cell.
	 */
	private ArrayList<StoreThemeInfoBean> mBeans = new ArrayList<StoreThemeInfoBean>();
	/**
	 * Layout mode for the whole view: false puts the first bean in a banner header and the rest in
	 * the grid, true puts every bean in the grid. It is fixed at construction because the header
	 * is added only there.
	 */
	private boolean mMark = false;
	private AsyncImageLoader mAsyncImageLoader;
	private LayoutInflater mInflater;
	private Context mContext;
	private View mProgressView;
	private View mEmptyData;
	private View mContextView;
	private BannerHolder mBannerView;
	private ListView mListView;
	private StoreThemeAdapter mStoreThemeAdapter;
	/**
	 * Set by onDestroy; image callbacks check it so a late load does not touch the views of a
	 * destroyed screen.
	 */
	private boolean mIsDestroy = false;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds this view; grid progress updates go through it.
	 */
	private Handler mUpdateHandler = new Handler();
	/**
	 * One runnable reused for every progress post; each post runs with whatever position and
	 * percent were last stored in it.
	 */
	private UpdateRunnable mUpdateRunnable = new UpdateRunnable();
	private ThemeStoreFrame mThemeStoreFrame;
	private Animation mAlphaAnimation;

	/**
	 * Lets the owner redraw the grid after changing bean fields it reached through getBeans.
	 */
	public void notifyDataSetChanged() {
		mStoreThemeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Starts in the loading state, with the spinner shown and the empty placeholder and content
	 * hidden, until setDataReady and setProgressBarGone switch them.
	 */
	public ThemeStoreNetworkView(Context context, ThemeStoreFrame themeStoreFrame, boolean mark) {
		mContext = context;
		mMark = mark;
		mThemeStoreFrame = themeStoreFrame;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(R.layout.store_theme_network_listview, null);
		mProgressView = mRootView.findViewById(R.id.store_progress_bar);
		mProgressView.setVisibility(View.VISIBLE);
		mEmptyData = mRootView.findViewById(R.id.store_not_data);
		mEmptyData.setVisibility(View.GONE);
		mContextView = mRootView.findViewById(R.id.store_content);
		mContextView.setVisibility(View.GONE);
		mBannerView = new BannerHolder();
		mListView = (ListView) mRootView.findViewById(R.id.store_theme_listview_network);
		mStoreThemeAdapter = new StoreThemeAdapter();
		// The banner is added as a list header before setAdapter, which older ListView versions
		// require; with it in place, list position 0 is the banner and grid row r sits at list
		// position r + 1.
		if (!mMark) {
			mListView.addHeaderView(mBannerView.getRootView());
		}
		mListView.setAdapter(mStoreThemeAdapter);
		mAsyncImageLoader = new AsyncImageLoader();
		// One fade-in instance is shared by every image that setImageVisibleAnimation shows.
		mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		mAlphaAnimation.setDuration(THEME_ALPHA_ANIMATION_DURATION);
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made by the caller appear on the next
	 * adapter refresh.
	 */
	public ArrayList<StoreThemeInfoBean> getBeans() {
		return mBeans;
	}
	
	/**
	 * Drops the first bean whose resource id matches the finished download. If it was the banner
	 * bean (index 0 in banner mode), the new first bean is promoted into the banner; when no beans
	 * remain, the banner and content give way to the empty placeholder. In grid-only mode, only an
	 * emptied list changes the placeholders.
	 */
	public void finishDownload(String resId) {
		if (mBeans == null || mBeans.size() <= 0 || TextUtils.isEmpty(resId)) {
			return;
		}
		for (int i = 0; i < mBeans.size(); i++) {
			StoreThemeInfoBean bean = mBeans.get(i);
			if (bean != null && bean.getmResId().equals(resId)) {
				// Removal shifts every later bean down one slot: with beans A, B, C in banner
				// mode, removing A makes B the banner and leaves C alone in the first grid row.
				mBeans.remove(i);
				mStoreThemeAdapter.notifyDataSetChanged();
				if (!mMark) {
					if (i == 0) {
						if (mBeans.size() > 0) {
							setBannerData(mBeans.get(0));
						} else {
							mBannerView.getRootView().setVisibility(View.GONE);
							mContextView.setVisibility(View.GONE);
							mEmptyData.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (mBeans.size() <= 0) {
						mContextView.setVisibility(View.GONE);
						mEmptyData.setVisibility(View.VISIBLE);
					}
				}
				// Stops at the first match; the loop index no longer lines up with the list after
				// the removal.
				break;
			}
		}
	}
	
	/**
	 * Reads the stored featured-theme row for this resource id and featured type through
	 * ThemeDataManager and appends it as a store entry at the end of the list. Only the first
	 * matching row is used, and nothing changes if no row matches.
	 */
	public void deleteLocalThemeToAllHere(String featureType, String resId) {
		ThemeDataManager themeDataManager = new ThemeDataManager(mContext);
		// Column names passed as the projection of the featured-theme query.
		String[] projection = new String[] {
				"type_id",
				"mapid",
				"widget_img",
				"download_count",
				"resid",
				"icon_img_path",
				"name",
				"icon_img",
				"version_num",
				"designer",
				"price",
				"size",
				"update_time",
				"download_url",
				"featured_type",
				"widget_img_path",
				"refresh_img",
				"refresh_img_path",
				"temp_num_img",
				"temp_num_img_path",
				"time_num_img",
				"time_num_img_path",
				"detail_img",
				"detail_img_path",
				"use_back",
				"score"
				};
		ArrayList<FeaturedThemeInfoBean> featuredThemesArray = themeDataManager.queryFeaturedThemeData(
				projection, "resid=? and featured_type=?",
				new String[] {resId, featureType});
		if (featuredThemesArray.size() > 0) {
			StoreThemeInfoBean storeThemeInfoBean = ThemeUtils.featuredToStoreThemeInfoBean(featuredThemesArray.get(0));
			mBeans.add(storeThemeInfoBean);
			// A list that was empty until now was showing the empty placeholder, so content is
			// switched on. In banner mode a single bean fills only the banner (the grid has 1 / 2
			// = 0 rows), so the banner is bound instead of refreshing the adapter.
			if (mBeans.size() == 1) {
				mEmptyData.setVisibility(View.GONE);
				mContextView.setVisibility(View.VISIBLE);
				if (mMark) {
					mStoreThemeAdapter.notifyDataSetChanged();
				} else {
					setBannerData(storeThemeInfoBean);
				}
			} else {
				mStoreThemeAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Replaces the list with a freshly loaded one while keeping the download progress that the old
	 * beans already carried.
	 */
	public void setDataReady(ArrayList<StoreThemeInfoBean> beans) { 
		if (beans != null && beans.size() > 0) {
			mContextView.setVisibility(View.VISIBLE);
			mProgressView.setVisibility(View.GONE);
			// Copies the downloading flag and shown percent from the old bean with the same
			// resource id onto each new bean, so a theme that is mid-download keeps its grey
			// button and progress after a reload. For example, if old bean X shows 40 percent and
			// the new list contains X again, the new X shows 40 instead of 0. The matching costs
			// old-count times new-count comparisons.
			if (mBeans.size() > 0) {
				ArrayList<StoreThemeInfoBean> backupBeans = new ArrayList<StoreThemeInfoBean>();
				for (StoreThemeInfoBean bean : mBeans) {
					backupBeans.add(bean);
				}
				for (StoreThemeInfoBean infoBean : beans) {
					if (infoBean == null) {
						continue;
					}
					for (StoreThemeInfoBean bean : backupBeans) {
						if (bean != null && infoBean.getmResId().equals(bean.getmResId())) {
							infoBean.setDownloadState(bean.getDownloadState());
							infoBean.setDisplayPercent(bean.getDisplayPercent());
							break;
						}
					}
				}
				mBeans = beans;
			} else {
				mBeans = beans;
			}
			// In banner mode the first new bean takes the banner.
			if (!mMark) {
				StoreThemeInfoBean bean = beans.get(0);
				setBannerData(bean);
			}
			mStoreThemeAdapter.notifyDataSetChanged();
		} else {
			// A null or empty result is stored as given and the content hidden; the spinner and
			// the empty placeholder are left to setProgressBarGone.
			mBeans = beans;
			mContextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Ends the loading state and picks between the empty placeholder and content by whether beans
	 * are present; setDataReady does not show the placeholder itself, so this call decides it.
	 */
	public void setProgressBarGone() {
		if (mProgressView.getVisibility() == View.VISIBLE) {
			mProgressView.setVisibility(View.GONE);
		}
		if (mBeans != null && mBeans.size() > 0) {
			mEmptyData.setVisibility(View.GONE);
		} else {
			mEmptyData.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Records a new local preview path for the theme with this resource id and redraws it. The
	 * banner reloads its image directly, and a grid bean is redrawn through the adapter, whose
	 * getView loads from the new path.
	 */
	public void refreshOneWidgetPreview(String resId, String path) {
		if (TextUtils.isEmpty(resId) || TextUtils.isEmpty(path)) {
			return;
		}
		Drawable cachedImage;
		for (int i = 0; i < mBeans.size(); i++) {
			StoreThemeInfoBean bean = mBeans.get(i);
			if (bean == null) {
				continue;
			}
			if (resId.equals(bean.getmResId())) {
				bean.setmWidgetImgPath(path);
				if (mMark) {
					notifyDataSetChanged();
				} else {
					if (i == 0) {
						if (mAsyncImageLoader != null && mContext != null) {
							// Follows the same loading path as setBannerData, run again here
							// because only the image path changed.
							mAsyncImageLoader.setmInSampleSize(1);
							// A non-null return is treated as an image that is ready now;
							// otherwise the default preview stays up and the callback fades the
							// image in later, unless the view was destroyed in the meantime.
							cachedImage = mAsyncImageLoader.loadDrawable(
									mContext.getApplicationContext(), path, "", new ImageCallback() {
								@Override
								public void imageLoaded(Drawable cachedImage, String imagePath, String resId) {
									if (!mIsDestroy) {
										if (cachedImage != null) {
											setImageVisibleAnimation(mBannerView.mPreviewImg, cachedImage);
											mBannerView.mDefaultPreview.setVisibility(View.GONE);
										}
									}
								}
							});
							if (cachedImage != null) {
								mBannerView.mPreviewImg.setImageDrawable(cachedImage);
								mBannerView.mPreviewImg.setVisibility(View.VISIBLE);
								mBannerView.mDefaultPreview.setVisibility(View.GONE);
							} else {
								mBannerView.mDefaultPreview.setVisibility(View.VISIBLE);
								mBannerView.mPreviewImg.setVisibility(View.GONE);
							}
						} else {
							mBannerView.mDefaultPreview.setVisibility(View.VISIBLE);
							mBannerView.mPreviewImg.setVisibility(View.GONE);
						}
					} else {
						notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Binds one bean to the banner header: a tap opens its detail screen, the button starts its
	 * download, and the preview, title, designer and download state are filled in. With a null
	 * bean the banner is only made visible and keeps its previous content.
	 */
	private void setBannerData(final StoreThemeInfoBean storeThemeInfoBean) {
		mBannerView.getRootView().setVisibility(View.VISIBLE);
		if (storeThemeInfoBean != null) {
			mBannerView.mContentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail screen gets the whole bean through the static ThemeDataHolder
					// field and the resource id as an extra. NEW_TASK is needed because the
					// activity is started from the application context rather than from an
					// activity.
					ThemeDataHolder.sStoreThemeInfoBean = storeThemeInfoBean;
					Intent intent = new Intent(mContext.getApplicationContext(), ThemeDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("extra_resid", storeThemeInfoBean.getmResId());
					intent.putExtra("extra_mark_view", ThemeConstants.MARK_DOWNLOAD_VIEW);
					mContext.getApplicationContext().startActivity(intent);
				}
			});
			String imagePath = storeThemeInfoBean.getmWidgetImgPath();
			Drawable cachedImage;
			if (mAsyncImageLoader != null && mContext != null) {
				// The loader is shared, so its sample size is set right before each load: 1 here
				// for the full-size banner, 2 for the smaller grid previews.
				mAsyncImageLoader.setmInSampleSize(1);
				cachedImage = mAsyncImageLoader.loadDrawable(mContext.getApplicationContext(),
						imagePath, "", new ImageCallback() {
					@Override
					public void imageLoaded(Drawable cachedImage, String imagePath, String resId) {
						if (!mIsDestroy) {
							if (cachedImage != null) {
								setImageVisibleAnimation(mBannerView.mPreviewImg, cachedImage);
								mBannerView.mDefaultPreview.setVisibility(View.GONE);
							}
						}
					}
				});
				if (cachedImage != null) {
					mBannerView.mPreviewImg.setImageDrawable(cachedImage);
					mBannerView.mPreviewImg.setVisibility(View.VISIBLE);
					mBannerView.mDefaultPreview.setVisibility(View.GONE);
				} else {
					mBannerView.mDefaultPreview.setVisibility(View.VISIBLE);
					mBannerView.mPreviewImg.setVisibility(View.GONE);
				}
			} else {
				mBannerView.mDefaultPreview.setVisibility(View.VISIBLE);
				mBannerView.mPreviewImg.setVisibility(View.GONE);
			}
			mBannerView.mThemeTitle.setText(storeThemeInfoBean.getmName());
			mBannerView.mThemeAuthor.setText(storeThemeInfoBean.getmDesigner());
			mBannerView.mDownload.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					downloadTheme(storeThemeInfoBean);
				}
			});
			setBannerDownloadState(storeThemeInfoBean.getDownloadState(), storeThemeInfoBean.getDisplayPercent());
		}
	}
	
	/**
	 * Starts a direct download of the theme file through StoreDownloadEntry, passing the current
	 * wall-clock time in milliseconds and this app's package name. Without network it only shows a
	 * toast, and a bean with an empty download URL is skipped without any message. This method
	 * changes no button state itself; startDownloading does that.
	 */
	public void downloadTheme(StoreThemeInfoBean storeThemeInfoBean) {
		if (GlobalUtil.isNetworkOK(mContext)) {
			if (storeThemeInfoBean != null) {
				String url = storeThemeInfoBean.getmDownloadUrl();
				String name = storeThemeInfoBean.getmName();
				String resId = storeThemeInfoBean.getmResId();
				if (!TextUtils.isEmpty(url)) {
					StoreDownloadEntry.downloadFileDirectly(mContext, name, url,
							System.currentTimeMillis(), resId, mContext.getPackageName(), null);
				}
			}
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.addcity_search_no_network),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Marks the bean matching the task's resource id as downloading at 0 percent and greys out its
	 * button. Bean 0 in banner mode is updated in the banner directly; every other bean is redrawn
	 * through an adapter refresh.
	 */
	public void startDownloading(StoreDownloadTask downloadTask) {
		if (downloadTask == null) {
			return;
		}
		String resId = downloadTask.getResId();
		if (TextUtils.isEmpty(resId)) {
			return;
		}
		for (int i = 0; i < mBeans.size(); i++) {
			StoreThemeInfoBean bean = mBeans.get(i);
			if (bean != null && bean.getmResId().equals(resId)) {
				bean.setDownloadState(true);
				bean.setDisplayPercent(0);
				if (mMark) {
					mStoreThemeAdapter.notifyDataSetChanged();
				} else {
					if (i == 0) {
						setBannerDownloadState(true, 0);
					} else {
						mStoreThemeAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Pushes a new percent to the task's bean, but only once the percent reaches the bean's
	 * next-percent threshold or 95. Smaller steps return early without redrawing. The banner bar
	 * is set in place, while a grid cell's bar is updated by a post to mUpdateHandler, which
	 * changes just that bar without rebinding the whole list.
	 */
	public void updateProgressBar(StoreDownloadTask downloadTask) {
		if (downloadTask == null) {
			return;
		}
		String resId = downloadTask.getResId();
		if (TextUtils.isEmpty(resId)) {
			return;
		}
		for (int i = 0; i < mBeans.size(); i++) {
			StoreThemeInfoBean bean = mBeans.get(i);
			if (bean != null && bean.getmResId().equals(resId)) {
				// For example, with a threshold of 20 a task at 15 percent is skipped, while one
				// at 96 percent is shown whatever the threshold.
				if (downloadTask.getAlreadyDownloadPercent() >= bean.getNextPercent()
						|| downloadTask.getAlreadyDownloadPercent() >= 95) {
					bean.setDisplayPercent(downloadTask.getAlreadyDownloadPercent());
				} else {
					return;
				}
				if (mMark) {
					mUpdateRunnable.setPositionPercent(i, downloadTask.getAlreadyDownloadPercent());
					mUpdateHandler.post(mUpdateRunnable);
				} else {
					if (i == 0) {
						mBannerView.mProgressBar0.setSecondaryProgress(downloadTask.getAlreadyDownloadPercent());
					} else {
						mUpdateRunnable.setPositionPercent(i, downloadTask.getAlreadyDownloadPercent());
						mUpdateHandler.post(mUpdateRunnable);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Maps a bean index to its on-screen row and column and sets that cell's progress bar without
	 * a full adapter refresh. Rows scrolled out of view have no child view and are skipped; their
	 * percent is still kept in the bean for the next getView.
	 */
	private void updateItemViewPercent(int itemIndex, int percent) {
		int visiblePosition = mListView.getFirstVisiblePosition();
		int positon;
		if (mMark) {
			// Grid-only mode: beans 2r and 2r + 1 share row r, so bean 5 is in row 2. The first
			// visible position is subtracted because getChildAt counts only the children on
			// screen.
			positon = itemIndex / 2 - visiblePosition;
		} else {
			// Banner mode: bean 0 is the header at list position 0, and beans 2r + 1 and 2r + 2
			// share row r at list position r + 1. For example, bean 4 with nothing scrolled gives
			// (4 - 1) / 2 + 1 = 2, the third child.
			positon = (itemIndex - 1) / 2 - visiblePosition + 1;
		}
		if (positon < 0) {
			return;
		}
		View v = mListView.getChildAt(positon);
		if (v == null) {
			return;
		}
		// Left cells hold even indices in grid-only mode and odd indices in banner mode, so bean 4
		// in the banner example above is a right cell.
		boolean leftView = true;
		if (mMark) {
			if (itemIndex % 2 == 1) {
				leftView = false;
			}
		} else {
			if (itemIndex % 2 == 0) {
				leftView = false;
			}
		}
		if (leftView) {
			ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.download_progressbar);
			if (progressBar != null) {
				progressBar.setSecondaryProgress(percent);
			}
		} else {
			ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.download_progressbar2);
			if (progressBar != null) {
				progressBar.setSecondaryProgress(percent);
			}
		}
	}
	
	/**
	 * Reverses startDownloading for the task's bean, restoring the clickable download button and
	 * the hidden progress bar at 0, in the banner or the grid by the same index rule.
	 */
	public void setNoDownloadingState(StoreDownloadTask downloadTask) {
		if (downloadTask == null) {
			return;
		}
		String resId = downloadTask.getResId();
		if (TextUtils.isEmpty(resId)) {
			return;
		}
		for (int i = 0; i < mBeans.size(); i++) {
			StoreThemeInfoBean bean = mBeans.get(i);
			if (bean != null && bean.getmResId().equals(resId)) {
				bean.setDownloadState(false);
				bean.setDisplayPercent(0);
				if (mMark) {
					mStoreThemeAdapter.notifyDataSetChanged();
				} else {
					if (i == 0) {
						setBannerDownloadState(false, 0);
					} else {
						mStoreThemeAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Redraws the banner button from bean 0's stored state; it does nothing in grid-only mode or
	 * when there are no beans.
	 */
	public void setBannerDownloadState() {
		if (mMark) {
			return ;
		}
		if (mBeans != null && mBeans.size() > 0) {
			StoreThemeInfoBean bean = mBeans.get(0);
			if (bean != null) {
				setBannerDownloadState(bean.getDownloadState(), bean.getDisplayPercent());
			}
		}
	}
	
	/**
	 * Downloading shows a grey, unclickable button with the progress bar visible; idle restores
	 * the clickable button and hides the bar with INVISIBLE, which keeps its space. The percent
	 * goes to the secondary progress in both cases.
	 */
	private void setBannerDownloadState(boolean isDownloading, int percent) {
		if (isDownloading) {
			mBannerView.mDownload.setBackgroundResource(R.drawable.button_gray);
			mBannerView.mDownload.setText(mContext.getResources().getString(R.string.store_downloading));
			mBannerView.mDownload.setClickable(false);
			mBannerView.mProgressBar0.setVisibility(View.VISIBLE);
			mBannerView.mProgressBar0.setSecondaryProgress(percent);
		} else {
			mBannerView.mDownload.setBackgroundResource(R.drawable.button_blue_selector);
			mBannerView.mDownload.setText(mContext.getResources().getString(R.string.store_download));
			mBannerView.mDownload.setClickable(true);
			mBannerView.mProgressBar0.setVisibility(View.INVISIBLE);
			mBannerView.mProgressBar0.setSecondaryProgress(percent);
		}
	}
	
	/**
	 * Serves grid rows of two beans each from mBeans, leaving out the banner bean in banner mode.
	 */
	class StoreThemeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (mMark) {
				// Grid-only mode rounds up so that a lone last bean gets its own row: 5 beans give
				// 3 rows. Banner mode leaves out bean 0, so n beans give n / 2 rows; for example,
				// 5 beans give 2 rows holding beans 1 to 4.
				return mBeans == null ? 0 : (mBeans.size() + 1) / 2;
			} else {
				return mBeans == null ? 0 : mBeans.size() / 2;
			}
		}

		@Override
		public Object getItem(int position) {
			if (mMark) {
				return mBeans == null ? null : mBeans.get(position);
			} else {
				return mBeans == null ? null : mBeans.get(position + 1);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled row's Holder when there is one and binds the left and right cells of
		 * this row; each cell gets its own preview load, download button state and tap handler.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.store_theme_small_preview_item, null);
				holder = new Holder();
				holder.mContentView = convertView.findViewById(R.id.store_content_view);
				holder.mPreviewImg = (ImageView) convertView.findViewById(R.id.store_preview_image);
				holder.mThemeTitle = (TextView) convertView.findViewById(R.id.store_theme_name);
				holder.mThemeAuthor = (TextView) convertView.findViewById(R.id.store_theme_author);
				holder.mDownload = (Button) convertView.findViewById(R.id.store_theme_download);
				holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.download_progressbar);
				holder.mDefaultPreview = (ImageView) convertView.findViewById(R.id.store_theme_default_preview);
				
				holder.mContentView2 = convertView.findViewById(R.id.store_content_view2);
				holder.mPreviewImg2 = (ImageView) convertView.findViewById(R.id.store_preview_image2);
				holder.mThemeTitle2 = (TextView) convertView.findViewById(R.id.store_theme_name2);
				holder.mThemeAuthor2 = (TextView) convertView.findViewById(R.id.store_theme_author2);
				holder.mDownload2 = (Button) convertView.findViewById(R.id.store_theme_download2);
				holder.mProgressBar2 = (ProgressBar) convertView.findViewById(R.id.download_progressbar2);
				holder.mDefaultPreview2 = (ImageView) convertView.findViewById(R.id.store_theme_default_preview2);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// the left item
			if (mBeans != null) {
				StoreThemeInfoBean storeThemeInfoBean;
				if (mMark) {
					storeThemeInfoBean = mBeans.get(position * 2);
				} else {
					storeThemeInfoBean = mBeans.get(position * 2 + 1);
				}
				if (storeThemeInfoBean != null) {
					holder.mThemeAuthor.setText(storeThemeInfoBean.getmDesigner());
					holder.mThemeTitle.setText(storeThemeInfoBean.getmName());
					String imagePath = storeThemeInfoBean.getmWidgetImgPath();
					final String resId = storeThemeInfoBean.getmResId();
					// The image view is tagged with its path and the default preview with the
					// resource id, so the async callback looks up whichever cell currently shows
					// that path rather than the recycled view that started the load.
					holder.mPreviewImg.setTag(imagePath);
					holder.mDefaultPreview.setTag(resId);
					Drawable cachedImage;
					if (mAsyncImageLoader != null && mContext != null) {
						// Grid previews load at sample size 2, set right before the call because
						// the loader is shared with the banner.
						mAsyncImageLoader.setmInSampleSize(2);
						cachedImage = mAsyncImageLoader.loadDrawable(mContext.getApplicationContext(),
								imagePath, resId, new ImageCallback() {
							@Override
							public void imageLoaded(Drawable cachedImage, String imagePath, String resId) {
								ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imagePath);
								if (!mIsDestroy && imageViewByTag != null) {
									if (cachedImage != null) {
										setImageVisibleAnimation(imageViewByTag, cachedImage);
										ImageView defaultPreview = (ImageView) mListView.findViewWithTag(resId);
										if (defaultPreview != null) {
											defaultPreview.setVisibility(View.GONE);
										}
									}
								}
							}
						});
						if (cachedImage != null) {
							holder.mPreviewImg.setImageDrawable(cachedImage);
							holder.mPreviewImg.setVisibility(View.VISIBLE);
							holder.mDefaultPreview.setVisibility(View.GONE);
						} else {
							holder.mDefaultPreview.setVisibility(View.VISIBLE);
							holder.mPreviewImg.setVisibility(View.GONE);
						}
					} else {
						holder.mDefaultPreview.setVisibility(View.VISIBLE);
						holder.mPreviewImg.setVisibility(View.GONE);
					}
					// While downloading, the click listener is removed as well as clickability, so
					// tapping the button starts nothing until the bean's state is reset.
					if (storeThemeInfoBean.getDownloadState()) {
						holder.mDownload.setBackgroundResource(R.drawable.mgw_store_downloading_bg);
						holder.mDownload.setClickable(false);
						holder.mProgressBar.setVisibility(View.VISIBLE);
						holder.mProgressBar.setSecondaryProgress(storeThemeInfoBean.getDisplayPercent());
						holder.mDownload.setOnClickListener(null);
					} else {
						holder.mDownload.setBackgroundResource(R.drawable.mgw_store_download_bg);
						holder.mDownload.setClickable(true);
						holder.mProgressBar.setVisibility(View.INVISIBLE);
						final StoreThemeInfoBean bean = storeThemeInfoBean;
						holder.mDownload.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								downloadTheme(bean);
							}
						});
					}
					final StoreThemeInfoBean bean = storeThemeInfoBean;
					holder.mContentView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The last accepted tap time is stored as a Long in the cell's own
							// tag. With taps at 10,000 and 10,400 ms, the second is dropped (400 <
							// 600); a tap at 10,700 ms opens the screen again.
							Object tag = v.getTag();
							long lastClickTime = 0;
							if (tag != null) {
								lastClickTime = (Long) tag;
							}
							long time = SystemClock.elapsedRealtime();
							if (time - lastClickTime < CLICK_TIME_THREADHOLD) {
								return;
							}
							lastClickTime = time;
							v.setTag(lastClickTime);
							ThemeDataHolder.sStoreThemeInfoBean = bean;
							Intent intent = new Intent(mContext.getApplicationContext(), ThemeDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("extra_resid", bean.getmResId());
							intent.putExtra("extra_mark_view", ThemeConstants.MARK_DOWNLOAD_VIEW);
							mContext.getApplicationContext().startActivity(intent);
						}
					});
				}
			}
			// the right item
			if (mBeans != null) {
				StoreThemeInfoBean storeThemeInfoBean;
				if (mMark) {
					// The right cell may fall past the end of the list, as in the last grid-only
					// row with an odd bean count; it is then hidden with INVISIBLE, which keeps
					// its space in the row.
					if (position * 2 + 1 < mBeans.size()) {
						storeThemeInfoBean = mBeans.get(position * 2 + 1);
					} else {
						storeThemeInfoBean = null;
					}
				} else {
					if (position * 2 + 2 < mBeans.size()) {
						storeThemeInfoBean = mBeans.get(position * 2 + 2);
					} else {
						storeThemeInfoBean = null;
					}
				}
				if (storeThemeInfoBean != null) {
					holder.mContentView2.setVisibility(View.VISIBLE);
					holder.mThemeAuthor2.setText(storeThemeInfoBean.getmDesigner());
					holder.mThemeTitle2.setText(storeThemeInfoBean.getmName());
					String imagePath = storeThemeInfoBean.getmWidgetImgPath();
					final String resId = storeThemeInfoBean.getmResId();
					holder.mPreviewImg2.setTag(imagePath);
					holder.mDefaultPreview2.setTag(resId);
					Drawable cachedImage;
					if (mAsyncImageLoader != null && mContext != null) {
						mAsyncImageLoader.setmInSampleSize(2);
						cachedImage = mAsyncImageLoader.loadDrawable(mContext.getApplicationContext(),
								imagePath, resId, new ImageCallback() {
							@Override
							public void imageLoaded(Drawable cachedImage, String imagePath, String resId) {
								ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imagePath);
								if (!mIsDestroy && imageViewByTag != null) {
									if (cachedImage != null) {
										setImageVisibleAnimation(imageViewByTag, cachedImage);
										ImageView defaultPreview = (ImageView) mListView.findViewWithTag(resId);
										if (defaultPreview != null) {
											defaultPreview.setVisibility(View.GONE);
										}
									}
								}
							}
						});
						if (cachedImage != null) {
							holder.mPreviewImg2.setImageDrawable(cachedImage);
							holder.mPreviewImg2.setVisibility(View.VISIBLE);
							holder.mDefaultPreview2.setVisibility(View.GONE);
						} else {
							holder.mDefaultPreview2.setVisibility(View.VISIBLE);
							holder.mPreviewImg2.setVisibility(View.GONE);
						}
					} else {
						holder.mDefaultPreview2.setVisibility(View.VISIBLE);
						holder.mPreviewImg2.setVisibility(View.GONE);
					}
					if (storeThemeInfoBean.getDownloadState()) {
						holder.mDownload2.setBackgroundResource(R.drawable.mgw_store_downloading_bg);
						holder.mDownload2.setClickable(false);
						holder.mProgressBar2.setVisibility(View.VISIBLE);
						holder.mProgressBar2.setSecondaryProgress(storeThemeInfoBean.getDisplayPercent());
						holder.mDownload2.setOnClickListener(null);
					} else {
						holder.mDownload2.setBackgroundResource(R.drawable.mgw_store_download_bg);
						holder.mDownload2.setClickable(true);
						holder.mProgressBar2.setVisibility(View.INVISIBLE);
						final StoreThemeInfoBean bean = storeThemeInfoBean;
						holder.mDownload2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								downloadTheme(bean);
							}
						});
					}
					final StoreThemeInfoBean bean = storeThemeInfoBean;
					holder.mContentView2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Object tag = v.getTag();
							long lastClickTime = 0;
							if (tag != null) {
								lastClickTime = (Long) tag;
							}
							long time = SystemClock.elapsedRealtime();
							if (time - lastClickTime < CLICK_TIME_THREADHOLD) {
								return;
							}
							lastClickTime = time;
							v.setTag(lastClickTime);
							ThemeDataHolder.sStoreThemeInfoBean = bean;
							Intent intent = new Intent(mContext.getApplicationContext(), ThemeDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("extra_resid", bean.getmResId());
							intent.putExtra("extra_mark_view", ThemeConstants.MARK_DOWNLOAD_VIEW);
							mContext.getApplicationContext().startActivity(intent);
						}
					});
				} else {
					holder.mContentView2.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	}
	
	/**
	 * View references for one grid row: fields without a suffix belong to the left cell, and those
	 * ending in 2 belong to the right cell.
	 */
	private class Holder {
		private View mContentView;
		private ImageView mPreviewImg;
		private TextView mThemeTitle;
		private TextView mThemeAuthor;
		private Button mDownload;
		private ProgressBar mProgressBar;
		private ImageView mDefaultPreview;
		
		private View mContentView2;
		private ImageView mPreviewImg2;
		private TextView mThemeTitle2;
		private TextView mThemeAuthor2;
		private Button mDownload2;
		private ProgressBar mProgressBar2;
		private ImageView mDefaultPreview2;
	}
	
	/**
	 * Views of the banner header, built once in the outer constructor; its action button is
	 * relabeled as a download button.
	 */
	private class BannerHolder extends ViewHolder {
		private View mContentView;
		private ImageView mPreviewImg;
		private TextView mThemeTitle;
		private TextView mThemeAuthor;
		private Button mDownload;
		private ProgressBar mProgressBar0;
		private ImageView mDefaultPreview;
		
		BannerHolder() {
			mRootView = mInflater.inflate(R.layout.store_theme_banner_preview_item, null);
			mContentView = mRootView.findViewById(R.id.store_content_view);
			mPreviewImg = (ImageView) mRootView.findViewById(R.id.store_preview_image);
			mThemeTitle = (TextView) mRootView.findViewById(R.id.store_theme_name);
			mThemeAuthor = (TextView) mRootView.findViewById(R.id.store_theme_author);
			mDownload = (Button) mRootView.findViewById(R.id.store_theme_apply);
			mDownload.setText(mContext.getResources().getString(R.string.store_download));
			mProgressBar0 = (ProgressBar) mRootView.findViewById(R.id.download_progressbar0);
			mDefaultPreview = (ImageView) mRootView.findViewById(R.id.store_theme_preview_default); 
		}
	}
	
	/**
	 * Consumes no key, so every key event is left to the caller.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Sets the drawable and replays the shared fade-in; clearAnimation first stops any animation
	 * already running on this view.
	 */
	private void setImageVisibleAnimation(ImageView imageView, Drawable cachedImage) {
		if (imageView != null && cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
			imageView.clearAnimation();
			imageView.setVisibility(View.VISIBLE);
			imageView.startAnimation(mAlphaAnimation);
		}
	}
	
	/**
	 * Carries a bean index and percent to updateItemViewPercent on the handler's thread.
	 */
	class UpdateRunnable implements Runnable {
		private int mPosition;
		private int mPercent;
		
		public void setPositionPercent(int position, int percent) {
			mPosition = position;
			mPercent = percent;
		}
		
		@Override
		public void run() {
			updateItemViewPercent(mPosition, mPercent);
		}
	}
	
	/**
	 * Flags destruction so pending image callbacks do nothing, empties the list, and shuts down
	 * the image loader.
	 */
	public void onDestroy() {
		mIsDestroy = true;
		mBeans.clear();
		if (mAsyncImageLoader != null) {
			mAsyncImageLoader.onDestroy();
		}
	}
}
