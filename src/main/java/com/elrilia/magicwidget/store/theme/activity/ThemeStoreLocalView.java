/*
 * Shows locally installed theme resources in a list with two themes per row, loads each preview
 * image in the background and lets the user either open a theme's detail screen or apply the
 * theme. The host activity fills the list with setAdapterValue, settles the loading and empty
 * states with setProgressBarGone, and can drop one entry with deleteLocalTheme. Applying goes
 * through setWidgetInfo. If the activity's widget id maps to a stored widget, a ThemeBean built
 * with the style and layout from getWidgetStyleAndLayoutId is saved through ConfigManager, and the
 * activity finishes when saving is done; otherwise the theme's res id is broadcast. One overlay
 * serves as both the initial loading indicator and the applying indicator, and onKeyDown lets the
 * back key hide it. onDestroy raises a flag so that image callbacks arriving late no longer touch
 * views.
 */
package com.elrilia.magicwidget.store.theme.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.diy.theme.ConfigManager;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.store.theme.ThemeConstants;
import com.elrilia.magicwidget.store.theme.model.ThemeDataHolder;
import com.elrilia.magicwidget.store.theme.util.AsyncImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ThemeStoreLocalView extends ViewHolder {
	
	/**
	 * Length in milliseconds of the fade-in played when a preview image arrives from the async
	 * loader.
	 */
	private static final int THEME_ALPHA_ANIMATION_DURATION = 300;	
	/**
	 * Minimum gap in milliseconds between two accepted taps on the same view; taps that come
	 * sooner are ignored.
	 */
	private static final int CLICK_TIME_THREADHOLD = 600;
	/**
	 * Flat list of themes; list row n shows the beans at indexes 2n and 2n+1.
	 */
	private ArrayList<ThemeResBean> mBeans = new ArrayList<ThemeResBean>();
	private View mContentView;
	private LayoutInflater mInflater;
	private View mEmptyData;
	/**
	 * mApplyView and mApplyProgress are always shown and hidden together by setLoadingVisibility.
	 */
	private View mApplyView;
	private View mApplyProgress;
	private ListView mListView;
	private AsyncImageLoader mAsyncImageLoader;	
	private Animation mAlphaAnimation;
	
	public ThemeStoreLocalView(ThemeStoreActivity context) {
		mAttachActivity = context;
		mInflater = LayoutInflater.from(mAttachActivity);
		// Inflated without a parent; the host places mRootView into its own layout.
		mRootView = mInflater.inflate(R.layout.store_theme_local_listview,
				null);
		mContentView = mRootView
				.findViewById(R.id.store_content_view);
		mContentView.setVisibility(View.VISIBLE);
		mEmptyData = mRootView.findViewById(R.id.store_not_data);
		mEmptyData.setVisibility(View.GONE);
		mApplyProgress = mRootView.findViewById(R.id.store_apply_progress_bar);
		mApplyProgress.setVisibility(View.GONE);
		mApplyView = mRootView.findViewById(R.id.store_apply_progress_view);
		mApplyView.setVisibility(View.GONE);
		
		mListView = (ListView) mRootView.findViewById(R.id.store_theme_listview_local);
		mStoreThemeListAdapter = new StoreThemeListAdapter();
		mListView.setAdapter(mStoreThemeListAdapter);
		mAsyncImageLoader = new AsyncImageLoader();
		// The overlay stays up until setAdapterValue receives data or setProgressBarGone is
		// called.
		setLoadingVisibility(true);
		
		// A single animation instance is shared by every preview image, so
		// setImageVisibleAnimation clears any running animation before starting it.
		mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		mAlphaAnimation.setDuration(THEME_ALPHA_ANIMATION_DURATION);
	}
	
	/**
	 * 发送更换Theme的广播
	 */
	private void applyThemeresBroadcast(String themeResId) {
		// Used only when no widget info exists for the activity's widget id; the broadcast carries
		// just the res id under "extra_theme_res_id".
		Intent intent = new Intent(
				"com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES");
		intent.putExtra("extra_theme_res_id", themeResId);
		mAttachActivity.sendBroadcast(intent);
	}
	
	/**
	 * A null or empty list is ignored entirely: the overlay stays up and the previous beans
	 * remain, so the caller must then use setProgressBarGone to reveal the empty placeholder.
	 */
	public void setAdapterValue(ArrayList<ThemeResBean> beans) {
		if(beans != null && beans.size() > 0) {
			setLoadingVisibility(false);
			// The caller's list is kept by reference, so the caller's later edits reach the
			// adapter without any notification.
			this.mBeans = beans;
			mStoreThemeListAdapter.notifyDataSetChanged();
		}
	}
		
	/**
	 * Hides the overlay and shows the empty placeholder when there are no beans; otherwise it
	 * hides the placeholder.
	 */
	public void setProgressBarGone() {
		setLoadingVisibility(false);
		if(mBeans != null && mBeans.size() > 0) {
			mEmptyData.setVisibility(View.GONE);
		} else {
			mEmptyData.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes only the first bean whose res id equals themeId and stops there, so duplicates stay;
	 * with no match nothing changes. The empty placeholder is not re-evaluated, even when the last
	 * bean is removed.
	 */
	public void deleteLocalTheme(String themeId) {
		for (int i = 0; i < mBeans.size(); i++) {
			ThemeResBean bean = mBeans.get(i);
			if (bean.getmResId().equals(themeId)) {
				mBeans.remove(i);
				mStoreThemeListAdapter.notifyDataSetChanged();
				break;
			}
		}
	}	
	
	/**
	 * A null bean does nothing. When the activity's widget id has stored widget info, the theme is
	 * converted and saved for that widget; otherwise the res id is broadcast and the overlay is
	 * not shown.
	 */
	private void setWidgetInfo(ThemeResBean themeResBean) {
		if (themeResBean != null) {
			WidgetInfoBean widgetInfoBean = WidgetInfoManager.getSingleton().getWidgetInfoBean(
					mAttachActivity.mAppWidgetId);
			if (widgetInfoBean != null) {
				ConfigManager configManager = new ConfigManager(mAttachActivity);
				configManager.setOnConfigManagerListener(new ConfigManager.OnConfigManagerListener() {

					@Override
					public void onSaveThemeBeanDone(
							HashMap<WidgetInfoBean, ThemeBean> themeBeans,
							HashMap<WidgetInfoBean, Boolean> results) {
						// The success toast appears only when no save result is FALSE; the overlay
						// is hidden and the activity finishes in either case.
						if (!results.containsValue(Boolean.FALSE)) {
							Toast.makeText(
									mAttachActivity,
									mAttachActivity
											.getString(R.string.store_theme_apply_success),
									Toast.LENGTH_SHORT).show();
						}
						setLoadingVisibility(false);
						mAttachActivity.finish();
					}
				});
				// The overlay is shown before saving starts; pressing back hides it through
				// onKeyDown but does not stop the save.
				setLoadingVisibility(true);
				int[] styleAndLayout = getWidgetStyleAndLayoutId(widgetInfoBean);
				int style = styleAndLayout[0];
				int layout = styleAndLayout[1];
				configManager
						.startSaveThemeBean(ThemeConfiguration
								.makeThemeBeanFormThemeResBean(
										mAttachActivity, themeResBean, style,
										layout), widgetInfoBean);
			} else {
				applyThemeresBroadcast(themeResBean.getmResId());
			}
		}
	}
	
	/**
	 * Acts only on an actual change of mApplyView's visibility, and the progress bar simply
	 * follows it.
	 */
	private void setLoadingVisibility(boolean isVisible) {
		if (isVisible) {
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
	 * Returns true, consuming the key, only for back while the overlay is visible; any other key
	 * returns false so the host handles it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mApplyView.getVisibility() == View.VISIBLE) {
			// 处于应用状态
			setLoadingVisibility(false);
			isHandled = true;
		}
		return isHandled;
	}
	
	/**
	 * @return int[] style, layout
	 */
	private int[] getWidgetStyleAndLayoutId(WidgetInfoBean bean) {
		int style = 0;
		int layout = 0;

		ThemeBean themeBean = WidgetThemeManager.getSingleton()
				.getThemeBean(bean.getmWidgetId());
		switch (bean.getmWidgetType()) {
		case 1:
			style = 1;
			layout = 1;
			break;
		case 2:
			style = 2;
			layout = 1;
			if (themeBean != null && themeBean instanceof Current41ThemeBean) {
				layout = ((Current41ThemeBean) themeBean).getmStyle();
			}
			break;
		case 3:
			style = 3;
			layout = 1;
			break;
		case 4:
		case 5:
		case 6:
			style = bean.getmWidgetType();
			layout = themeBean instanceof ClockThemeBean ? themeBean.getmStyle() : 1;
			break;
		}
		return new int[] { style, layout };
	}	
	
	/**
	 * Does nothing if either the view or the drawable is null.
	 */
	private void setImageVisibleAnimation(ImageView iv,
			Drawable drawable) {
		if (iv != null && drawable != null) {
			iv.setImageDrawable(drawable);
			iv.clearAnimation();
			iv.setVisibility(View.VISIBLE);
			iv.startAnimation(mAlphaAnimation);
		}
	}

	private StoreThemeListAdapter mStoreThemeListAdapter;
	/**
	 * Set by onDestroy and checked in every image callback before a view is touched.
	 */
	private boolean mIsDestroy = false;
	private ThemeStoreActivity mAttachActivity;

	/**
	 * Each adapter row holds two cells, a left one that is always filled and a right one that is
	 * filled only when a second bean exists.
	 */
	class StoreThemeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {		
			// Rounds up so that an odd bean count still gets a row; for example, 5 beans give
			// (5+1)/2 = 3 rows, and the last row has only its left cell.
			return (mBeans != null) ? (mBeans.size() + 1) / 2 : 0;
		}

		@Override
		public Object getItem(int position) {			
			return (mBeans != null) ? mBeans.get(position) : null;
		}

		@Override
		public long getItemId(int id) {			
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			// Recycled rows reuse the Holder kept in the tag, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.store_theme_small_preview_item, null);
				holder = new Holder();
				holder.mContentView = convertView.findViewById(R.id.store_content_view);
				holder.mPreviewImg = (ImageView) convertView
						.findViewById(R.id.store_preview_image);
				holder.mThemeTitle = (TextView) convertView
						.findViewById(R.id.store_theme_name);
				holder.mThemeAuthor = (TextView) convertView
						.findViewById(R.id.store_theme_author);
				holder.mDefaultPreview = (ImageView) convertView
						.findViewById(R.id.store_theme_default_preview);
				holder.mApply = (Button) convertView
						.findViewById(R.id.store_theme_download);
				holder.mApply.setBackgroundResource(R.drawable.mgw_store_apply_selector);
				holder.mContentView2 = convertView.findViewById(R.id.store_content_view2);
				holder.mPreviewImg2 = (ImageView) convertView
						.findViewById(R.id.store_preview_image2);
				holder.mThemeTitle2 = (TextView) convertView
						.findViewById(R.id.store_theme_name2);
				holder.mThemeAuthor2 = (TextView) convertView
						.findViewById(R.id.store_theme_author2);
				holder.mDefaultPreview2 = (ImageView) convertView
						.findViewById(R.id.store_theme_default_preview2);
				holder.mApply2 = (Button) convertView
						.findViewById(R.id.store_theme_download2);
				holder.mApply2.setBackgroundResource(R.drawable.mgw_store_apply_selector);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			if (mBeans != null) {
				// The left cell shows the bean at index 2 * position.
				final ThemeResBean themeResBean = mBeans.get(position * 2);
				if (themeResBean != null) {
					holder.mThemeAuthor.setText(themeResBean
							.getmDesigner());
					holder.mThemeTitle.setText(themeResBean.getmResName());				
					String path = themeResBean.getmResFolderPath()
							+ File.separator
							+ themeResBean.getmPreview();
					// Collapses a doubled separator when the folder path already ends with one;
					// for example, "/a/b/" + "/" + "p.png" gives "/a/b//p.png", which becomes
					// "/a/b/p.png".
					path = path.replace(File.separator + File.separator, File.separator);
					final String resId = themeResBean.getmResId();
					// These tags let the async callback find the current views by path and res id.
					// If the row has since been recycled for another theme, the lookup returns
					// null and the result is dropped.
					holder.mPreviewImg.setTag(path);
					holder.mDefaultPreview.setTag(resId);
					
					boolean isAssetFile = false;
					// Default themes are loaded with isAssetFile set to true, and other themes
					// from their path.
					if(ThemeResConfiguration.isDefaultTheme(resId)) {
						isAssetFile = true;
					}
					if (mAsyncImageLoader != null && mAttachActivity != null) {
						// Returns a cached drawable at once, or null; for null, the callback
						// delivers the image later on, together with the path and res id passed in
						// here.
						Drawable cachedImage = mAsyncImageLoader
								.loadDrawable(mAttachActivity.getApplicationContext(), isAssetFile, path, resId,
										new AsyncImageLoader.ImageCallback() {
											@Override
											public void imageLoaded(Drawable imageDrawable,
													String filePath, String defaultId) {
												ImageView imageViewByTag = (ImageView) mListView
														.findViewWithTag(filePath);
												// Skips the update after onDestroy, when the view is
												// gone from the list, or when loading produced no
												// drawable.
												if (!mIsDestroy && imageViewByTag != null
														&& imageDrawable != null) {
													setImageVisibleAnimation(imageViewByTag, imageDrawable);
													
													ImageView defaultImageView = (ImageView) mListView.findViewWithTag(defaultId);
													if (defaultImageView != null) {
														defaultImageView.setVisibility(View.GONE);
													}
												}
			
											}
										});
	
						// A cache hit is shown immediately with no fade-in; a miss shows the
						// default placeholder until the callback arrives.
						if (cachedImage != null) {
							holder.mPreviewImg
									.setImageDrawable(cachedImage);
							holder.mPreviewImg.setVisibility(View.VISIBLE);
							holder.mDefaultPreview
									.setVisibility(View.GONE);
						} else {
							holder.mDefaultPreview
									.setVisibility(View.VISIBLE);
							holder.mPreviewImg
									.setVisibility(View.GONE);
						}
					} else {
						holder.mDefaultPreview
								.setVisibility(View.VISIBLE);
						holder.mPreviewImg.setVisibility(View.GONE);
					}
							
					holder.mContentView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View clickedView) {
							// The time of the last accepted tap is stored as a Long in the view's
							// tag, and no tag counts as 0, so the first tap always passes. For
							// example, taps at 1000 ms and 1400 ms: the second is dropped because
							// 400 < 600.
							Object lastTime = clickedView.getTag();
							long lastClickTime = (lastTime == null) ? 0 : (Long)lastTime;
							long currentClickTime = SystemClock.elapsedRealtime();
							if (currentClickTime - lastClickTime >= CLICK_TIME_THREADHOLD) {
								clickedView.setTag(currentClickTime);
								// The detail screen can read the bean from this static holder, so
								// it is set before the activity is started.
								ThemeDataHolder.sThemeResBean = themeResBean;
								Intent themeDetailIntent = new Intent(
										mAttachActivity,
										ThemeDetailActivity.class);
								// NEW_TASK is added because the activity is started from the
								// application context rather than from an activity.
								themeDetailIntent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								themeDetailIntent.putExtra("extra_resid",
										themeResBean.getmResId());
								// 标记从哪个tab进入详情页
								themeDetailIntent.putExtra("extra_mark_view", ThemeConstants.MARK_APPLY_VIEW);
								// 是否从Widget进入的
								themeDetailIntent.putExtra("appWidgetId", mAttachActivity.mAppWidgetId);
								mAttachActivity.getApplicationContext()
										.startActivity(themeDetailIntent);
							}					
						}
					});
							
					holder.mApply.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View clickedView) {
							Object lastTime = clickedView.getTag();
							long lastClickTime = (lastTime == null) ? 0 : (Long)lastTime;
							long currentClickTime = SystemClock.elapsedRealtime();
							if (currentClickTime - lastClickTime >= CLICK_TIME_THREADHOLD) {
								clickedView.setTag(currentClickTime);
								setWidgetInfo(themeResBean);
							}					
						}
					});
				}

				// The right cell shows the bean at index 2 * position + 1, if that index exists.
				ThemeResBean singleBean = null;
				if (position * 2 + 1 < mBeans.size()) {
					singleBean = mBeans.get(position * 2 + 1);
				}

				if (singleBean != null) {
					holder.mContentView2.setVisibility(View.VISIBLE);
					holder.mThemeAuthor2.setText(singleBean
							.getmDesigner());
					holder.mThemeTitle2.setText(singleBean
							.getmResName());	
					
					String path = singleBean.getmResFolderPath()
							+ File.separator
							+ singleBean.getmPreview();
					path = path.replace(File.separator + File.separator, File.separator);
					final String resId = singleBean.getmResId();
					holder.mPreviewImg2.setTag(path);
					holder.mDefaultPreview2.setTag(resId);
					
					boolean isAssetFile = false;
					if(ThemeResConfiguration.isDefaultTheme(resId)) {
						isAssetFile = true;
					}
					if (mAsyncImageLoader != null && mAttachActivity != null) {
						Drawable cachedImage = mAsyncImageLoader
								.loadDrawable(mAttachActivity.getApplicationContext(), isAssetFile, path, resId,
										new AsyncImageLoader.ImageCallback() {
											@Override
											public void imageLoaded(Drawable imageDrawable,
													String filePath, String defaultId) {
												ImageView imageViewByTag = (ImageView) mListView
														.findViewWithTag(filePath);
												if (!mIsDestroy && imageViewByTag != null
														&& imageDrawable != null) {
													setImageVisibleAnimation(imageViewByTag, imageDrawable);
													
													ImageView defaultImageView = (ImageView) mListView.findViewWithTag(defaultId);
													if (defaultImageView != null) {
														defaultImageView.setVisibility(View.GONE);
													}
												}
			
											}
										});
	
						if (cachedImage != null) {
							holder.mPreviewImg2
									.setImageDrawable(cachedImage);
							holder.mPreviewImg2.setVisibility(View.VISIBLE);
							holder.mDefaultPreview2
									.setVisibility(View.GONE);
						} else {
							holder.mDefaultPreview2
									.setVisibility(View.VISIBLE);
							holder.mPreviewImg2
									.setVisibility(View.GONE);
						}
					} else {
						holder.mDefaultPreview2
								.setVisibility(View.VISIBLE);
						holder.mPreviewImg2.setVisibility(View.GONE);
					}
							
					// A final copy, so the click listeners below can capture the bean.
					final ThemeResBean bean = singleBean;
					holder.mContentView2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View clickedView) {
							Object lastTime = clickedView.getTag();
							long lastClickTime = (lastTime == null) ? 0 : (Long)lastTime;
							long currentClickTime = SystemClock.elapsedRealtime();
							if (currentClickTime - lastClickTime >= CLICK_TIME_THREADHOLD) {
								clickedView.setTag(currentClickTime);
								ThemeDataHolder.sThemeResBean = bean;
								Intent themeDetailIntent = new Intent(
										mAttachActivity,
										ThemeDetailActivity.class);
								themeDetailIntent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								themeDetailIntent.putExtra("extra_resid",
										bean.getmResId());
								// 标记从哪个tab进入详情页
								themeDetailIntent.putExtra("extra_mark_view", ThemeConstants.MARK_APPLY_VIEW);
								// 是否从Widget进入的
								themeDetailIntent.putExtra("appWidgetId", mAttachActivity.mAppWidgetId);
								mAttachActivity.getApplicationContext()
										.startActivity(themeDetailIntent);
							}					
						}
					});
							
					holder.mApply2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View clickedView) {
							Object lastTime = clickedView.getTag();
							long lastClickTime = (lastTime == null) ? 0 : (Long)lastTime;
							long currentClickTime = SystemClock.elapsedRealtime();
							if (currentClickTime - lastClickTime >= CLICK_TIME_THREADHOLD) {
								clickedView.setTag(currentClickTime);
								setWidgetInfo(bean);
							}					
						}
					});		

				} else {
					// INVISIBLE rather than GONE keeps the empty right cell's space, so a lone
					// left cell keeps its width.
					holder.mContentView2.setVisibility(View.INVISIBLE);
				}
			}			
			return convertView;
		}		
		
	}

	/**
	 * Caches the views of both cells of a row; each field ending in 2 belongs to the right cell.
	 */
	private class Holder {
		private View mContentView;
		private ImageView mPreviewImg;
		private TextView mThemeTitle;
		private TextView mThemeAuthor;
		private ImageView mDefaultPreview;
		private Button mApply;
		private View mContentView2;
		private ImageView mPreviewImg2;
		private TextView mThemeTitle2;
		private TextView mThemeAuthor2;
		private ImageView mDefaultPreview2;
		private Button mApply2;
	}	
	
	/**
	 * Clears the list without notifying the adapter and shuts down the image loader; once the flag
	 * is set, image callbacks still in flight change nothing.
	 */
	public void onDestroy() {
		mIsDestroy = true;		
		mBeans.clear();
		if (mAsyncImageLoader != null) {
			mAsyncImageLoader.onDestroy();
		}
	}
}
