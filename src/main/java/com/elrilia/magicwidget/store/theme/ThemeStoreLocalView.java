/*
 * Shows the locally installed themes in a two-column list and applies a chosen theme to the live
 * home-screen widgets. The constructor starts with the loading overlay shown; setAdapterValue
 * fills the list and hides it, and setProgressBarGone hides it and shows the empty placeholder
 * when there is nothing to list. Each adapter row binds two themes and loads their previews
 * through AsyncImageLoader, whose callback finds the target views by their tags. Tapping a card
 * hands the theme to ThemeDetailActivity through the static ThemeDataHolder, while tapping its
 * apply button goes through setWidgetInfo, which saves to the single live widget or opens a
 * multi-choice dialog when there are several. onKeyDown lets back dismiss the overlay, and
 * onDestroy sets a flag that late image callbacks check before touching any view.
 */
package com.elrilia.magicwidget.store.theme;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.elrilia.magicwidget.appwidget.AppWidgetUtil;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.diy.theme.ConfigManager;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.elrilia.magicwidget.store.theme.dialog.ThemeDialog;
import com.elrilia.magicwidget.store.theme.model.ThemeDataHolder;
import com.elrilia.magicwidget.store.theme.util.AsyncImageLoader;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The inflated layout is stored in mRootView, inherited from ViewHolder, and everything else here
 * is looked up inside that one view tree.
 */
public class ThemeStoreLocalView extends ViewHolder {

	/**
	 * Source list for the adapter, read two entries per row; setAdapterValue replaces the
	 * reference, so later removals in deleteLocalTheme and the clear in onDestroy act on the list
	 * the caller passed in.
	 */
	private ArrayList<ThemeResBean> mBeans = new ArrayList<ThemeResBean>();
	private LayoutInflater mInflater;
	private Context mContext;
	private ListView mListView;
	private StoreThemeListAdapter mStoreThemeListAdapter;
	private AsyncImageLoader mAsyncImageLoader;
	private View mEmptyData;
	private View mApplyProgress;
	private View mApplyView;
	private View mContentView;
	/**
	 * Checked by the image-loaded callbacks, so a preview arriving after onDestroy does not touch
	 * the list's views.
	 */
	private boolean mIsDestroy = false;

	/**
	 * One animation instance shared by every preview, fading from transparent to opaque over
	 * THEME_ALPHA_ANIMATION_DURATION milliseconds.
	 */
	private Animation mAlphaAnimation;
	private static final int THEME_ALPHA_ANIMATION_DURATION = 300;
	/**
	 * Minimum gap in milliseconds between two accepted taps on the same view; each clickable view
	 * keeps its last accepted tap time in its own tag.
	 */
	private static final int CLICK_TIME_THREADHOLD = 600;

	/**
	 * Hidden views start in a known state here so the overlay toggle below has a defined starting
	 * point.
	 */
	public ThemeStoreLocalView(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(R.layout.store_theme_local_listview, null);
		mContentView = mRootView.findViewById(R.id.store_content_view);
		mContentView.setVisibility(View.VISIBLE);
		mEmptyData = mRootView.findViewById(R.id.store_not_data);
		mEmptyData.setVisibility(View.GONE);
		mApplyProgress = mRootView
				.findViewById(R.id.store_apply_progress_bar);
		mApplyProgress.setVisibility(View.GONE);
		mApplyView = mRootView.findViewById(R.id.store_apply_progress_view);
		mApplyView.setVisibility(View.GONE);

		mListView = (ListView) mRootView.findViewById(R.id.store_theme_listview_local);

		mStoreThemeListAdapter = new StoreThemeListAdapter();
		mListView.setAdapter(mStoreThemeListAdapter);

		mAsyncImageLoader = new AsyncImageLoader();

		// The overlay was just set GONE, so this call shows it; it stays up until setAdapterValue
		// gets a non-empty list or setProgressBarGone is called.
		setLoadingVisibility(true);
		mAlphaAnimation = new AlphaAnimation(0, 1);
		mAlphaAnimation.setDuration(THEME_ALPHA_ANIMATION_DURATION);
	}

	/**
	 * A null or empty list is ignored: the previous list and the overlay both stay, so the caller
	 * must then call setProgressBarGone to show the empty state.
	 */
	public void setAdapterValue(ArrayList<ThemeResBean> beans) {
		if (beans != null) {
			if (beans.size() > 0) {

				setLoadingVisibility(false);

				mBeans = beans;
				mStoreThemeListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Ends the loading state whether or not data arrived, and shows the placeholder only when the
	 * current list is null or empty.
	 */
	public void setProgressBarGone() {
		setLoadingVisibility(false);

		if (null != mBeans && mBeans.size() > 0) {
			mEmptyData.setVisibility(View.GONE);
		} else {
			mEmptyData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes only the first theme whose id equals resId and refreshes the list; if no theme
	 * matches, nothing changes.
	 */
	public void deleteLocalTheme(String resId) {
		for (int i = 0; i < mBeans.size(); i++) {
			ThemeResBean bean = mBeans.get(i);
			if (bean.getmResId().equals(resId)) {
				mBeans.remove(i);
				mStoreThemeListAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Each list row shows two themes side by side, so the row count is the theme count rounded up
	 * to an even number and halved.
	 */
	class StoreThemeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mBeans != null) {
				// Example: 5 themes give (5 + 1) / 2 = 3 rows; row 2 shows index 4 on the left and
				// hides the right slot.
				return (mBeans.size() + 1) / 2;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (mBeans != null) {
				return mBeans.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are recycled through the Holder stored in the view's tag; row n binds theme 2n
		 * on the left and 2n + 1 on the right when that index exists.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.store_theme_small_preview_item, null);
				holder = new Holder();

				holder.mContentView = convertView.findViewById(R.id.store_content_view);
				holder.mPreviewImg = (ImageView) convertView.findViewById(R.id.store_preview_image);
				holder.mThemeTitle = (TextView) convertView.findViewById(R.id.store_theme_name);
				holder.mThemeAuthor = (TextView) convertView.findViewById(R.id.store_theme_author);
				holder.mDefaultPreview = (ImageView) convertView.findViewById(R.id.store_theme_default_preview);
				holder.mApply = (Button) convertView.findViewById(R.id.store_theme_download);
				holder.mApply.setBackgroundResource(R.drawable.mgw_store_apply_selector);
				
				holder.mContentView2 = convertView.findViewById(R.id.store_content_view2);
				holder.mPreviewImg2 = (ImageView) convertView.findViewById(R.id.store_preview_image2);
				holder.mThemeTitle2 = (TextView) convertView.findViewById(R.id.store_theme_name2);
				holder.mThemeAuthor2 = (TextView) convertView.findViewById(R.id.store_theme_author2);
				holder.mDefaultPreview2 = (ImageView) convertView.findViewById(R.id.store_theme_default_preview2);
				holder.mApply2 = (Button) convertView.findViewById(R.id.store_theme_download2);
				holder.mApply2.setBackgroundResource(R.drawable.mgw_store_apply_selector);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (mBeans != null) {
				// The left index is always in range: for n themes the last row is ceil(n / 2) - 1,
				// and twice that is at most n - 1.
				final ThemeResBean themeResBean = mBeans.get(position * 2);
				if (themeResBean != null) {
					holder.mThemeAuthor.setText(themeResBean.getmDesigner());
					holder.mThemeTitle.setText(themeResBean.getmResName());

					// Preview path is the theme folder plus the preview file name; a doubled
					// separator, as when the folder already ends in one, is collapsed to a single
					// one.
					String imagePath = themeResBean.getmResFolderPath()
							+ File.separator + themeResBean.getmPreview();
					imagePath = imagePath.replace(File.separator + File.separator, File.separator);
					
					String resId = themeResBean.getmResId();
					// These tags are how the async callback finds its views: it looks up the view
					// tagged with its url argument to show the image and the one tagged with its
					// path argument to hide. A recycled row gets new tags on rebinding, so a late
					// result for its old theme no longer matches.
					holder.mPreviewImg.setTag(imagePath);
					holder.mDefaultPreview.setTag(resId);

					boolean isAssets = false;
					// Built-in themes, as reported by ThemeResConfiguration, are loaded with the
					// isAssets flag set.
					if (ThemeResConfiguration.isDefaultTheme(resId)) {
						// 内置
						isAssets = true;
					}
					if (mAsyncImageLoader != null && mContext != null) {
						// A non-null return is shown at once; on null the placeholder stays
						// visible and the image appears only if the callback later finds its
						// views.
						Drawable cacheDrawable = mAsyncImageLoader.loadDrawable(mContext.getApplicationContext(), isAssets, imagePath, resId, new AsyncImageLoader.ImageCallback() {
							
							@Override
							public void imageLoaded(Drawable roundedImage, String url, String path) {
								// findViewWithTag only searches the rows currently attached to the
								// list, so a row scrolled away or rebound yields null and the
								// result is dropped.
								ImageView imageView = (ImageView) mListView.findViewWithTag(url);
								if (!mIsDestroy &&  imageView != null && roundedImage != null) {
									setImageVisibleAnimation(imageView,
											roundedImage);

									ImageView tImageView = (ImageView) mListView
											.findViewWithTag(path);
									if (tImageView != null) {
										tImageView.setVisibility(View.GONE);
									}
								}
							}
						});
						if (cacheDrawable != null) {
							holder.mPreviewImg.setImageDrawable(cacheDrawable);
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

					// Listeners are set on every bind because a recycled row can now show a
					// different theme; each listener captures the theme for this bind.
					holder.mContentView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Debounce: the tag is null on the first tap, so lastTime is 0 and the
							// tap passes. Example: taps at 1000 ms and 1400 ms of elapsed time;
							// 400 is below 600, so the second tap is ignored and the stored time
							// stays 1000.
							Object object = v.getTag();
							long lastTime = 0;
							if (object != null) {
								lastTime = (Long) object;
							}
							
							long current = SystemClock.elapsedRealtime();
							if (current - lastTime >= CLICK_TIME_THREADHOLD) {
								lastTime = current;
								v.setTag(lastTime);
								// The full theme object goes through the static holder; the intent
								// itself carries only the id and the view marker.
								ThemeDataHolder.sThemeResBean = themeResBean;
								Intent intent = new Intent(mContext, ThemeDetailActivity.class);
								// The activity is started from the application context, which
								// Android only allows with FLAG_ACTIVITY_NEW_TASK.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("extra_resid", themeResBean.getmResId());
						        intent.putExtra("extra_mark_view", ThemeConstants.MARK_APPLY_VIEW);
								mContext.getApplicationContext().startActivity(intent);
							}
						}
					});

					// Same debounce as the card, but the button keeps its own tap time, so a card
					// tap does not block an apply tap.
					holder.mApply.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Object object = v.getTag();
							long lastTime = 0;
							if (object != null) {
								lastTime = (Long) object;
							}
							
							long current = SystemClock.elapsedRealtime();
							if (current - lastTime >= CLICK_TIME_THREADHOLD) {
								lastTime = current;
								v.setTag(lastTime);
								setWidgetInfo(themeResBean);
							}
						}
					});
				}
				
				// The right slot exists only when its index is in range, which fails just on the
				// last row of an odd-sized list.
				ThemeResBean themeResBean2 = null;
				if (position * 2 + 1 < mBeans.size()) {
					themeResBean2 = mBeans.get(position * 2 + 1);
				}
				
				if (themeResBean2 != null) {
					holder.mContentView2.setVisibility(View.VISIBLE);
					holder.mThemeAuthor2.setText(themeResBean2.getmDesigner());
					holder.mThemeTitle2.setText(themeResBean2.getmResName());

					String imagePath = themeResBean2.getmResFolderPath()
							+ File.separator + themeResBean2.getmPreview();
					imagePath = imagePath.replace(File.separator + File.separator, File.separator);
					
					String resId = themeResBean2.getmResId();
					holder.mPreviewImg2.setTag(imagePath);
					holder.mDefaultPreview2.setTag(resId);

					boolean isAssets = false;
					if (ThemeResConfiguration.isDefaultTheme(resId)) {
						// 内置
						isAssets = true;
					}
					if (mAsyncImageLoader != null && mContext != null) {
						Drawable cacheDrawable = mAsyncImageLoader.loadDrawable( mContext.getApplicationContext(), isAssets, imagePath, resId, new AsyncImageLoader.ImageCallback() {
							
							@Override
							public void imageLoaded(Drawable roundedImage, String url, String path) {
								ImageView imageView = (ImageView) mListView.findViewWithTag(url);
								if (!mIsDestroy && imageView != null && roundedImage != null) {
									setImageVisibleAnimation(imageView,
											roundedImage);

									ImageView tImageView = (ImageView) mListView
											.findViewWithTag(path);
									if (tImageView != null) {
										tImageView.setVisibility(View.GONE);
									}
								}
							}
						});
						if (cacheDrawable != null) {
							holder.mPreviewImg2.setImageDrawable(cacheDrawable);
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

					// Copied into a final local so the anonymous listeners below can capture it;
					// themeResBean2 is assigned twice and cannot be captured itself.
					final ThemeResBean bean = themeResBean2;
					holder.mContentView2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Object object = v.getTag();
							long lastTime = 0;
							if (object != null) {
								lastTime = (Long) object;
							}
							
							long current = SystemClock.elapsedRealtime();
							if (current - lastTime >= CLICK_TIME_THREADHOLD) {
								lastTime = current;
								v.setTag(lastTime);
								ThemeDataHolder.sThemeResBean = bean;
								Intent intent = new Intent(mContext, ThemeDetailActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("extra_resid", bean.getmResId());
						        intent.putExtra("extra_mark_view", ThemeConstants.MARK_APPLY_VIEW);
								mContext.getApplicationContext().startActivity(intent);
							}
						}
					});

					holder.mApply2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Object object = v.getTag();
							long lastTime = 0;
							if (object != null) {
								lastTime = (Long) object;
							}
							
							long current = SystemClock.elapsedRealtime();
							if (current - lastTime >= CLICK_TIME_THREADHOLD) {
								lastTime = current;
								v.setTag(lastTime);
								setWidgetInfo(bean);
							}
						}
					});
				} else {
					// INVISIBLE rather than GONE, so the empty right slot keeps its space in the
					// row layout.
					holder.mContentView2.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}
	}

	/**
	 * Views of both halves of one row, cached so recycled rows skip the findViewById lookups.
	 */
	private class Holder {
		private ImageView mPreviewImg;
		private TextView mThemeTitle;
		private TextView mThemeAuthor;
		private ImageView mDefaultPreview;
		private Button mApply;
		
		private ImageView mPreviewImg2;
		private TextView mThemeTitle2;
		private TextView mThemeAuthor2;
		private ImageView mDefaultPreview2;
		private Button mApply2;
		
		private View mContentView;
		private View mContentView2;
	}

	/**
	 * Only widgets not flagged as deleted count. With none the user gets a toast; with exactly one
	 * the theme is saved to it directly; with more a dialog lets the user pick.
	 */
	private void setWidgetInfo(final ThemeResBean themeResBean) {
		if (themeResBean != null) {
			ArrayList<WidgetInfoBean> oriList = WidgetInfoManager.getSingleton().getWidgetInfoBeanList();
			if (oriList != null && oriList.size() > 0) {
				ArrayList<WidgetInfoBean> widgetInfoBeanList = new ArrayList<WidgetInfoBean>();
				for (int i = 0; i < oriList.size(); i++) {
					if (!oriList.get(i).ismIsDelete()) {
						widgetInfoBeanList.add(oriList.get(i));
					}
				}
				if (widgetInfoBeanList.size() > 0) {
					if (widgetInfoBeanList.size() == 1) {
						ConfigManager configManager = new ConfigManager(mContext);
						configManager
								.setOnConfigManagerListener(new ConfigManager.OnConfigManagerListener() {

									@Override
									public void onSaveThemeBeanDone(
											HashMap<WidgetInfoBean, ThemeBean> datas,
											HashMap<WidgetInfoBean, Boolean> results) {
										
										// The success toast needs every result to be true: {A:
										// true} shows it, {A: true, B: false} does not. An empty
										// result map also counts as success. The overlay is hidden
										// either way.
										if (!results.containsValue(Boolean.FALSE)) {
											Toast.makeText(
													mContext,
													mContext.getString(R.string.store_theme_apply_success),
													Toast.LENGTH_SHORT).show();
										}

										setLoadingVisibility(false);
									}
								});

						setLoadingVisibility(true);

						WidgetInfoBean widgetInfoBean = widgetInfoBeanList.get(0);
						// Type and style come from the widget's current theme, so the new theme is
						// built for the same widget kind and layout variant.
						int[] widgetStyleAndLayoutId = getWidgetStyleAndLayoutId(widgetInfoBean);
						int contentType = widgetStyleAndLayoutId[0];
						int contentStyle = widgetStyleAndLayoutId[1];

						configManager.startSaveThemeBean(
								ThemeConfiguration.makeThemeBeanFormThemeResBean(
										mContext, themeResBean, contentType, contentStyle), widgetInfoBean);
					} else {
						// 多选桌面
						openMultiChoiceTheme(themeResBean, widgetInfoBeanList);
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getString(R.string.store_theme_no_widget_tip),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						mContext,
						mContext.getString(R.string.store_theme_no_widget_tip),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds a theme for every candidate widget up front and keeps it in themeBeansMap, so
	 * confirming the dialog only looks up the checked entries. The labels use the new theme, while
	 * the preview bitmaps render each widget with its current theme.
	 */
	private void openMultiChoiceTheme(
			final ThemeResBean themeResBean,
			final ArrayList<WidgetInfoBean> widgetInfoBeanList) {
		String[] names = new String[widgetInfoBeanList.size()];
		Bitmap[] bitmaps = new Bitmap[names.length];
		// Passed to the dialog as its checked state and read back by the OK handler; the item
		// listener below is empty, so this array is the only route for the choices.
		final boolean[] booleans = new boolean[names.length];
		final HashMap<WidgetInfoBean, ThemeBean> themeBeansMap = new HashMap<WidgetInfoBean, ThemeBean>();
		for (int i = 0; i < widgetInfoBeanList.size(); i++) {
			WidgetInfoBean widgetInfoBean = widgetInfoBeanList
					.get(i);
			int[] widgetStyleAndLayoutId = getWidgetStyleAndLayoutId(widgetInfoBean);
			int contentType = widgetStyleAndLayoutId[0];
			int contentStyle = widgetStyleAndLayoutId[1];
			ThemeBean themeBean = ThemeConfiguration.makeThemeBeanFormThemeResBean(
					mContext, themeResBean, contentType, contentStyle);
			names[i] = AppWidgetUtil.getWidgetStyleName(mContext, widgetInfoBean,
					themeBean);
			WeatherBean weatherBean = WeatherManger.getSingleton()
					.getWeatherBean(widgetInfoBean.getmCurrentCityId());
			// Falls back to the first sorted weather entry when the widget's city has none, and
			// stays null if there are no entries at all.
			if (weatherBean == null) {
				if (WeatherManger.getSingleton().getSortedWeatherBeans()
						.size() > 0) {
					weatherBean = WeatherManger.getSingleton()
							.getSortedWeatherBeans().get(0);
				}
			}
			// The cast requires this view to have been created with an Activity as its context.
			bitmaps[i] = AppWidgetUtil.getWidgetPreview((Activity) mContext,
					widgetInfoBean, WidgetThemeManager.getSingleton()
							.getThemeBean(widgetInfoBean.getmWidgetId()),
					weatherBean, SettingManager.getSingleton().getSettingBean());

			themeBeansMap.put(widgetInfoBean, themeBean);
		}
		new ThemeDialog.Builder(mContext)
				.setTitle(
						mContext.getString(R.string.store_theme_dialog_title))
				.setMultiChoiceItems(names, booleans, bitmaps,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which, boolean isChecked) {
							}
						}, 3)
				.setPositiveButton(mContext.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The overlay goes up first; if nothing is checked it is hidden
								// again at once and no save starts.
								setLoadingVisibility(true);
								HashMap<WidgetInfoBean, ThemeBean> themeBeans = new HashMap<WidgetInfoBean, ThemeBean>();
								for (int i = 0; i < booleans.length; i++) {
									if (booleans[i]) {
										WidgetInfoBean widgetInfoBean = widgetInfoBeanList
												.get(i);
										themeBeans.put(widgetInfoBean,
												themeBeansMap
														.get(widgetInfoBean));
									}
								}
								if (themeBeans.size() > 0) {
									ConfigManager configManager = new ConfigManager(
											mContext);
									configManager
											.setOnConfigManagerListener(new ConfigManager.OnConfigManagerListener() {

												@Override
												public void onSaveThemeBeanDone(
														HashMap<WidgetInfoBean, ThemeBean> beans,
														HashMap<WidgetInfoBean, Boolean> results) {
													// Hidden before the result check, so the overlay
													// clears even when some widget failed to save.
													setLoadingVisibility(false);
													if (!results.containsValue(Boolean.FALSE)) {
														Toast.makeText(
																mContext,
																mContext.getString(R.string.store_theme_apply_success),
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											});
									configManager
											.startSaveThemeBean(themeBeans);
								} else {
									setLoadingVisibility(false);
								}
							}
						})
				.setNegativeButton(mContext.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}

	/**
	 * Overlay and spinner always change together, and the overlay's current state gates the
	 * change, so repeated calls with the same value do nothing.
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
	 * Back is consumed only while the overlay is showing, and then it just hides it; the save
	 * already in progress is not stopped here. Otherwise false is returned so the caller handles
	 * the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean eated = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mApplyView.getVisibility() == View.VISIBLE) {
				setLoadingVisibility(false);
				eated = true;
			}
		}
		return eated;
	}

	/**
	 * Returns a two-element array {type, style}. Example: a type 2 widget whose current theme is a
	 * Current41ThemeBean with style 3 gives {2, 3}; if its theme is of another class it gives {2,
	 * 1}.
	 */
	private int[] getWidgetStyleAndLayoutId(WidgetInfoBean widgetInfoBean) {
		// 当前主题样式的序号,从1开始
		ThemeBean themeBean = WidgetThemeManager.getSingleton().getThemeBean(widgetInfoBean.getmWidgetId());
		int contentType = 0;
		int contentStyle = 0;
		// Type 1 keeps its style only from a Current42ThemeBean, type 2 from a Current41ThemeBean
		// and type 3 from a Days41ThemeBean, a clock (4, 5, 6) from a ClockThemeBean. Otherwise the
		// style falls back to 1. Any other type returns {0, 0}.
		switch (widgetInfoBean.getmWidgetType()) {
		case 1:
			contentType = 1;
			if (themeBean != null && themeBean instanceof Current42ThemeBean) {
				Current42ThemeBean current42ThemeBean = (Current42ThemeBean) themeBean;
				contentStyle = current42ThemeBean.getmStyle();
			} else {
				contentStyle = 1;
			}
			break;

		case 2: {
			contentType = 2;
			if (themeBean != null && themeBean instanceof Current41ThemeBean) {
				Current41ThemeBean current41ThemeBean = (Current41ThemeBean) themeBean;
				contentStyle = current41ThemeBean.getmStyle();
			} else {
				contentStyle = 1;
			}
			break;
		}

		case 3: {
			contentType = 3;
			if (themeBean != null && themeBean instanceof Days41ThemeBean) {
				Days41ThemeBean days41ThemeBean = (Days41ThemeBean) themeBean;
				contentStyle = days41ThemeBean.getmStyle();
			} else {
				contentStyle = 1;
			}
			break;
		}

		case 4:
		case 5:
		case 6:
			contentType = widgetInfoBean.getmWidgetType();
			// No null check is needed because instanceof is false for null, so a widget without a
			// theme gets style 1.
			contentStyle = themeBean instanceof ClockThemeBean ? themeBean.getmStyle() : 1;
			break;
		}
		return new int[] { contentType, contentStyle };
	}

	/**
	 * The preview was GONE while the placeholder showed, so it is made visible here. Clearing any
	 * running animation first lets the shared fade restart on this view.
	 */
	private void setImageVisibleAnimation(ImageView imageView,
			Drawable roundedImage) {
		if (imageView != null && roundedImage != null) {
			imageView.setImageDrawable(roundedImage);
			imageView.clearAnimation();
			imageView.setVisibility(View.VISIBLE);
			imageView.startAnimation(mAlphaAnimation);
		}
	}
	
	/**
	 * The flag is set before the list is cleared, so image callbacks that arrive from now on
	 * ignore the views.
	 */
	public void onDestroy() {
		mIsDestroy = true;
		mBeans.clear();
		
		if (mAsyncImageLoader != null) {
			mAsyncImageLoader.onDestroy();
		}
	}

}
