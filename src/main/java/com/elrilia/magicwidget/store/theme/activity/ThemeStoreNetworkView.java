/*
 * Shows the online theme store as a list. A filtered list of theme beans is kept in mBeans and
 * drawn two per row by StoreThemeAdapter. When mMark is false, the first bean is instead shown in
 * a larger banner header above the rows. Data arrives through setDataReady and setProgressBarGone,
 * and download events arrive through startDownloading, updateProgressBar, setNoDownloadingState
 * and finishDownload; each finds the bean by resource id, updates its state and redraws either the
 * banner or the affected row. Preview images come from an AsyncImageLoader: a returned drawable is
 * shown at once, and a later callback fades the image in unless onDestroy has set mIsDestroy.
 */
package com.elrilia.magicwidget.store.theme.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.store.download.StoreDownloadEntry;
import com.elrilia.magicwidget.store.download.StoreDownloadTask;
import com.elrilia.magicwidget.store.theme.ThemeConstants;
import com.elrilia.magicwidget.store.theme.ThemeDataManager;
import com.elrilia.magicwidget.store.theme.model.StoreThemeInfoBean;
import com.elrilia.magicwidget.store.theme.model.ThemeDataHolder;
import com.elrilia.magicwidget.store.theme.util.AsyncImageLoader;
import com.elrilia.magicwidget.store.theme.util.ThemeUtils;
import com.elrilia.magicwidget.weather.http.model.FeaturedThemeInfoBean;
import com.evrotia.goweather.util.GlobalUtil;

import java.util.ArrayList;

/**
 * 主题商店 联网界面
 */
public class ThemeStoreNetworkView extends ViewHolder {

    /**
     * Minimum gap in milliseconds between two accepted taps on the same list card; closer taps are
     * ignored.
     */
    private static final int CLICK_TIME_THREADHOLD = 600;
    /**
     * Length in milliseconds of the fade-in used when a preview loaded later replaces the
     * placeholder.
     */
    private static final int THEME_ALPHA_ANIMATION_DURATION = 300;

    private Context mContext;
    private LayoutInflater mInflater;
    private ThemeStoreActivity mThemeStoreActivity;
    /**
     * Themes currently shown, already passed through themeDataFilter; every banner and row index
     * below is computed from positions in this list.
     */
    private ArrayList<StoreThemeInfoBean> mBeans = new ArrayList<StoreThemeInfoBean>();
    /**
     * When true the list has no banner and the two-column rows start at bean 0; when false bean 0
     * goes to the banner header and the rows start at bean 1.
     */
    private boolean mMark = true;
    private View mProgressView;
    private View mEmptyData;
    private View mContextView;
    private BannerHolder mBannerView;
    private ListView mListView;
    private StoreThemeAdapter mStoreThemeAdapter;
    /**
     * Set by onDestroy so that image callbacks arriving later leave the views alone.
     */
    private boolean mIsDestroy = false;
    /**
     * One of the ThemeStoreActivity filter constants; it picks which beans themeDataFilter keeps
     * and, for the weather icon filter, which image the rows preview.
     */
    private int mThemeFilter;
    private AsyncImageLoader mAsyncImageLoader;

    // 动画部分
    private Animation mAlphaAnimation;

    /**
     * Handler bound to the thread that constructed this view; row progress updates are posted
     * through it to updateItemViewPercent.
     */
    private Handler mUpdateHandler = new Handler();
    /**
     * One reused runnable, so a pending post reads whichever position and percent were set last
     * before it runs.
     */
    private UpdateRunnable mUpdateRunnable = new UpdateRunnable();

    /**
     * Starts with only the progress indicator visible; the content and empty views stay gone until
     * setDataReady or setProgressBarGone change them.
     */
    public ThemeStoreNetworkView(Context context, ThemeStoreActivity themeStoreActivity, boolean mark,
                                 int themeFilter) {
        mContext = context;
        mMark = mark;
        mThemeFilter = themeFilter;
        mThemeStoreActivity = themeStoreActivity;

        mInflater = LayoutInflater.from(context);
        mRootView = mInflater.inflate(R.layout.store_theme_network_listview, null);
        mProgressView = mRootView.findViewById(R.id.store_progress_bar);
        mProgressView.setVisibility(View.VISIBLE);
        mEmptyData = mRootView.findViewById(R.id.store_not_data);
        mEmptyData.setVisibility(View.GONE);

        mContextView = mRootView.findViewById(R.id.store_content);
        mContextView.setVisibility(View.GONE);

        mBannerView = new BannerHolder();
        mListView = (ListView)mRootView.findViewById(R.id.store_theme_listview_network);
        mStoreThemeAdapter = new StoreThemeAdapter();
        // The banner header is attached before setAdapter, the order older platform versions
        // require. In banner mode it shifts every row down by one list position, which
        // updateItemViewPercent accounts for.
        if (!mMark) {
            mListView.addHeaderView(mBannerView.getRootView());
        }
        mListView.setAdapter(mStoreThemeAdapter);

        mAsyncImageLoader = new AsyncImageLoader();

        mAlphaAnimation = new AlphaAnimation(0f, 1f);
        mAlphaAnimation.setDuration(THEME_ALPHA_ANIMATION_DURATION);
    }

    public void notifyDataSetChanged() {
        mStoreThemeAdapter.notifyDataSetChanged();
    }

    public ArrayList<StoreThemeInfoBean> getBeans() {
        return mBeans;
    }

    /**
     * 下载完成回调
     *
     * @param resId
     */
    public void finishDownload(String resId) {
        // Returns early when there is no list or no id to match.
        if (mBeans == null || mBeans.size() <= 0 || TextUtils.isEmpty(resId)) {
            return;
        }

        // Only the first bean with the matching id is removed; the loop breaks right after, so the
        // shifted indexes are never revisited.
        for (int i = 0; i < mBeans.size(); i++) {
            StoreThemeInfoBean bean = mBeans.get(i);
            if (bean != null && bean.getmResId().equals(resId)) {
                // 从mBeans去除下载好的主题
                mBeans.remove(i);
                mStoreThemeAdapter.notifyDataSetChanged();
                if (!mMark) {
                    // In banner mode, removing index 0 empties the banner, so the next bean moves
                    // up into it (it was the left card of the first row). When no bean is left,
                    // the whole content gives way to the empty view. Removing any other index only
                    // needs the adapter refresh above.
                    if (i == 0) {
                        if (mBeans.size() > 0) {
                            // 刷新置顶位置的数据
                            setBannerData(mBeans.get(0));
                        } else {
                            // 设置有数据界面为不可见
                            mBannerView.getRootView().setVisibility(View.GONE);
                            mContextView.setVisibility(View.GONE);
                            // 显示空数据界面
                            mEmptyData.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Without a banner, the content only needs hiding once the last bean is gone.
                    if (mBeans.size() <= 0) {
                        mContextView.setVisibility(View.GONE);
                        mEmptyData.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }
    }

    /**
     * Re-adds a theme from the local featured-theme table, matching both resource id and featured
     * type. Only the first matching row is used, and nothing changes when none match.
     */
    public void deleteLocalThemeToAllHere(String featureType, String resId) {
        ThemeDataManager themeDataManager = new ThemeDataManager(mContext);
        // Columns read back for the featured-theme row, which ThemeUtils then converts to a store
        // bean.
        String mColumns[] = {
            "type_id", "mapid",
            "widget_img", "download_count",
            "resid", "icon_img_path",
            "name", "icon_img",
            "version_num", "designer",
            "price", "size",
            "update_time", "download_url",
            "featured_type", "widget_img_path",
            "refresh_img", "refresh_img_path",
            "temp_num_img", "temp_num_img_path",
            "time_num_img", "time_num_img_path",
            "detail_img", "detail_img_path",
            "use_back", "score" };
        ArrayList<FeaturedThemeInfoBean> datas = themeDataManager.queryFeaturedThemeData(mColumns,
                "resid=? and featured_type=?", new String[] { resId, featureType });

        if (datas.size() > 0) {
            StoreThemeInfoBean storeThemeInfoBean = ThemeUtils.featuredToStoreThemeInfoBean(datas.get(0));
            // The bean is appended at the end, so in banner mode it lands in the last row unless
            // the list was empty.
            mBeans.add(storeThemeInfoBean);
            // When it is the only bean, the empty view is swapped for the content. In banner mode
            // a lone bean belongs in the banner, since rows start at index 1 and getCount gives
            // 1/2 = 0 rows.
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
     * Builds a new list holding the beans that fit mThemeFilter. The result is never null: it is
     * empty for null or empty input, and also empty for an unrecognised filter value, because the
     * default case adds nothing. Under THEME_FILTER_BACKGROUD only beans whose use-back value
     * equals 1 are kept; under the icon and font filters a bean is kept when the matching image
     * field is non-empty.
     */
    private ArrayList<StoreThemeInfoBean> themeDataFilter(ArrayList<StoreThemeInfoBean> storeThemeInfoBeans) {
        ArrayList<StoreThemeInfoBean> filteredThemeInfoBeans = new ArrayList<StoreThemeInfoBean>();
        if (storeThemeInfoBeans == null || storeThemeInfoBeans.size() <= 0) {
            return filteredThemeInfoBeans;
        }

        switch (mThemeFilter) {
            case ThemeStoreActivity.THEME_FILTER_ALL:
                for (StoreThemeInfoBean bean : storeThemeInfoBeans) {
                    filteredThemeInfoBeans.add(bean);
                }
                break;
            case ThemeStoreActivity.THEME_FILTER_BACKGROUD:
                for (StoreThemeInfoBean bean : storeThemeInfoBeans) {
                    int useBack = bean.getmUseBack();
                    if (useBack == 1) {
                        filteredThemeInfoBeans.add(bean);
                    }
                }
                break;
            case ThemeStoreActivity.THEME_FILTER_WEATHER_ICON:
                for (StoreThemeInfoBean bean : storeThemeInfoBeans) {
                    String iconimg = bean.getmIconImg();
                    if (!TextUtils.isEmpty(iconimg)) {
                        filteredThemeInfoBeans.add(bean);
                    }
                }
                break;
            case ThemeStoreActivity.THEME_FILTER_REFRESH_ICON:
                for (StoreThemeInfoBean bean : storeThemeInfoBeans) {
                    String refreshImg = bean.getmRefreshImg();
                    if (!TextUtils.isEmpty(refreshImg)) {
                        filteredThemeInfoBeans.add(bean);
                    }
                }
                break;
            case ThemeStoreActivity.THEME_FILTER_TEMP_FONT:
                for (StoreThemeInfoBean bean : storeThemeInfoBeans) {
                    String tempNumImg = bean.getmTempNumImg();
                    if (!TextUtils.isEmpty(tempNumImg)) {
                        filteredThemeInfoBeans.add(bean);
                    }
                }
                break;
            case ThemeStoreActivity.THEME_FILTER_TIME_FONT:
                for (StoreThemeInfoBean bean : storeThemeInfoBeans) {
                    String timeNumImg = bean.getmTimeNumImg();
                    if (!TextUtils.isEmpty(timeNumImg)) {
                        filteredThemeInfoBeans.add(bean);
                    }
                }
                break;
            default:
                break;
        }

        return filteredThemeInfoBeans;
    }

    /**
     * Replaces the shown themes with the filtered result of a fresh load and redraws the banner
     * and rows. When the filter leaves nothing, it hides the content but leaves the progress and
     * empty views to setProgressBarGone.
     */
    public void setDataReady(ArrayList<StoreThemeInfoBean> storeThemeInfoBeans) {
        ArrayList<StoreThemeInfoBean> beans = themeDataFilter(storeThemeInfoBeans);

        if (beans != null && beans.size() > 0) {
            mContextView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
            // A reload would otherwise lose the progress of running downloads, so download state
            // and shown percent are copied from old beans to new beans with the same resource id.
            // For example, if old bean "a" was downloading at 40 and the new list also holds "a",
            // the new "a" starts as downloading at 40.
            if (mBeans.size() > 0) {
                // 备份原来的mBeans
                ArrayList<StoreThemeInfoBean> backupBeans = new ArrayList<StoreThemeInfoBean>();
                for (StoreThemeInfoBean bean : mBeans) {
                    backupBeans.add(bean);
                }

                for (StoreThemeInfoBean infoBean : beans) {
                    if (infoBean != null) {
                        for (StoreThemeInfoBean bean : backupBeans) {
                            if (bean != null) {
                                if (infoBean.getmResId().equals(bean.getmResId())) {
                                    infoBean.setDownloadState(bean.getDownloadState());
                                    infoBean.setDisplayPercent(bean.getDisplayPercent());
                                    // Stops at the first old bean with that id.
                                    break;
                                }
                            }
                        }
                    }
                }

                mBeans = beans;

            } else {
                mBeans = beans;
            }
            // In banner mode bean 0 goes to the banner, and the adapter then shows the rest
            // starting from index 1.
            if (!mMark) {
                StoreThemeInfoBean bean = beans.get(0);
                // 设置第一个的数据
                setBannerData(bean);
            }
            mStoreThemeAdapter.notifyDataSetChanged();
        } else {
            // mBeans becomes the empty filtered list here, so getCount returns 0.
            mBeans = beans;
            mContextView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the loading state and shows the empty view exactly when mBeans holds no theme; the
     * content view is not touched.
     */
    public void setProgressBarGone() {
        if (mProgressView.getVisibility() == View.VISIBLE) {
            mProgressView.setVisibility(View.GONE);
        }
        // 没有数据的界面显示
        if (mBeans != null && mBeans.size() > 0) {
            mEmptyData.setVisibility(View.GONE);
        } else {
            mEmptyData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新一项数据的大图(resId主题包的名字,path预览图路径)
     *
     * @param resId
     * @param path
     */
    public void refreshOneWidgetPreview(String resId, String path) {
        // Records a new preview image path for the bean with this resource id and redraws wherever
        // that bean appears.
        if (TextUtils.isEmpty(resId) || TextUtils.isEmpty(path)) {
            return;
        }

        for (int i = 0; i < this.mBeans.size(); i++) {
            StoreThemeInfoBean bean = mBeans.get(i);
            if (bean != null && resId.equals(bean.getmResId())) {
                bean.setmWidgetImgPath(path);
                // Without a banner every bean lives in a row, so a list refresh redraws it.
                if (mMark) {
                    notifyDataSetChanged();
                    break;
                }
                // In banner mode bean 0 is drawn by the banner, which the adapter does not redraw,
                // so its image is reloaded here with sample size 1.
                if (i == 0) {
                    if (mAsyncImageLoader != null && mContext != null) {
                        mAsyncImageLoader.setmInSampleSize(1);
                        // A non-null return is shown immediately; otherwise the placeholder stays
                        // until the callback delivers an image, and the callback does nothing
                        // after onDestroy.
                        Drawable cachedImage = mAsyncImageLoader.loadDrawable(mContext.getApplicationContext(),
                                path, "",
                                new AsyncImageLoader.ImageCallback() {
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
                            // No drawable yet: the default placeholder is shown until the callback
                            // arrives.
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
                break;
            }
        }

    }

    /**
     * Fills the banner header with one bean: tapping the card opens its detail screen, the button
     * starts its download, and the button and progress bar mirror the bean's stored download
     * state. The banner root is made visible even for a null bean, which only skips the binding.
     */
    private void setBannerData(final StoreThemeInfoBean storeThemeInfoBean) {
        mBannerView.getRootView().setVisibility(View.VISIBLE);
        if (storeThemeInfoBean != null) {
            mBannerView.mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the bean through this static holder; the intent
                    // carries only the resource id and the view mark.
                    ThemeDataHolder.sStoreThemeInfoBean = storeThemeInfoBean;
                    Intent intent = new Intent(mContext.getApplicationContext(), ThemeDetailActivity.class);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("extra_resid", storeThemeInfoBean.getmResId());
                    intent.putExtra("extra_mark_view", ThemeConstants.MARK_DOWNLOAD_VIEW);
                    mContext.getApplicationContext().startActivity(intent);
                }
            });
            // The banner always previews the widget image, unlike rows under the weather icon
            // filter.
            String imagePath = storeThemeInfoBean.getmWidgetImgPath();
            if (mAsyncImageLoader != null && mContext != null) {
                mAsyncImageLoader.setmInSampleSize(1);
                Drawable cachedImage = mAsyncImageLoader.loadDrawable(mContext.getApplicationContext(), imagePath,
                        "",
                        new AsyncImageLoader.ImageCallback() {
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
            mBannerView.mDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    downloadTheme(storeThemeInfoBean);
                }
            });
            // Applies the bean's saved state, so a banner rebuilt during a download still shows
            // the grey button and its progress.
            setBannerDownloadState(storeThemeInfoBean.getDownloadState(), storeThemeInfoBean.getDisplayPercent());
        }
    }

    /**
     * Starts a direct download for a theme with a non-empty download URL, passing its name, the
     * current time, its resource id and this app's package name; without network only a toast is
     * shown. Neither the bean nor the button state is changed here; startDownloading does that.
     */
    public void downloadTheme(StoreThemeInfoBean storeThemeInfoBean) {
        // 提示用户检查网络情况
        if (GlobalUtil.isNetworkOK(mContext)) {
            // 开始下载
            if (storeThemeInfoBean != null) {
                final String downloadUrl = storeThemeInfoBean.getmDownloadUrl();
                final String themeName = storeThemeInfoBean.getmName();
                final String resId = storeThemeInfoBean.getmResId();
                if (!TextUtils.isEmpty(downloadUrl)) {
                    StoreDownloadEntry.downloadFileDirectly(mContext, themeName, downloadUrl,
                            System.currentTimeMillis(), resId,
                            mContext.getPackageName(),
                            null);
                }
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.addcity_search_no_network), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Marks the bean with the task's resource id as downloading at 0 percent. It redraws the
     * banner for bean 0 in banner mode, or the rows otherwise. Null tasks, empty ids and unknown
     * ids are ignored.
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

                // Without a banner, rows hold every bean, so the adapter redraw is enough.
                if (mMark) {
                    mStoreThemeAdapter.notifyDataSetChanged();
                    break;
                }

                if (i == 0) {
                    setBannerDownloadState(true, 0);
                } else {
                    mStoreThemeAdapter.notifyDataSetChanged();
                }

                break;
            }
        }

    }

    /**
     * Pushes download progress into the bean and into its visible progress bar without rebuilding
     * the list. An update is applied only once the task percent reaches the bean's next-percent
     * value or 95, which limits redraws; at 96, for example, it always applies.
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
                if (downloadTask.getAlreadyDownloadPercent() >= bean.getNextPercent()
                        || downloadTask.getAlreadyDownloadPercent() >= 95) {
                    // The stored percent lets getView draw the right progress when the row is
                    // bound again later.
                    bean.setDisplayPercent(downloadTask.getAlreadyDownloadPercent());
                    if (mMark) {
                        // Row updates go through the handler and touch only one progress bar,
                        // which avoids a full adapter refresh on every progress tick.
                        mUpdateRunnable.setPositionPercent(i, downloadTask.getAlreadyDownloadPercent());
                        mUpdateHandler.post(mUpdateRunnable);
                        break;
                    }

                    if (i == 0) {
                        // Banner progress is set directly, since the banner is not part of the
                        // adapter.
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
     * Finds the list child that shows bean itemIndex and sets its left or right progress bar. Rows
     * hold two beans, and child indexes count from the first visible position, with the banner
     * header at list position 0 in banner mode. Example in banner mode: bean 4 is in row (4-1)/2 =
     * 1, which is list position 2; with first visible position 1 it is child 1, and as an even
     * index it is the right card.
     */
    private void updateItemViewPercent(int itemIndex, int percent) {
        boolean leftView = true;
        int visiblePosition = mListView.getFirstVisiblePosition();
        int positon = -1;
        if (mMark) {
            positon = itemIndex / 2 - visiblePosition;
        } else {
            positon = (itemIndex - 1) / 2 - visiblePosition + 1;
        }

        // A negative index means the row has scrolled above the screen, and a null child means it
        // is below. Either way the stored percent is drawn when the row is next bound.
        if (positon >= 0) {
            View v = mListView.getChildAt(positon);
            if (v == null) {
                return;
            }

            // Without a banner, even indexes are left cards. With one, bean 0 is the banner, so
            // odd indexes are left cards and even ones are right cards.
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
                ProgressBar progressBar = (ProgressBar)v.findViewById(R.id.download_progressbar);
                if (progressBar != null) {
                    progressBar.setSecondaryProgress(percent);
                }
            } else {
                ProgressBar progressBar2 = (ProgressBar)v.findViewById(R.id.download_progressbar2);
                if (progressBar2 != null) {
                    progressBar2.setSecondaryProgress(percent);
                }
            }
        }
    }

    /**
     * Resets the bean with the task's resource id to not downloading at 0 percent, and redraws the
     * banner or rows the same way startDownloading does.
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
                    break;
                }

                if (i == 0) {
                    setBannerDownloadState(false, 0);
                } else {
                    mStoreThemeAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Re-applies bean 0's stored download state to the banner; does nothing without a banner or
     * without beans.
     */
    public void setBannerDownloadState() {
        if (!mMark) {
            if (mBeans != null && mBeans.size() > 0) {
                StoreThemeInfoBean bean = mBeans.get(0);
                if (bean != null) {
                    setBannerDownloadState(bean.getDownloadState(), bean.getDisplayPercent());
                }
            }
        }
    }

    /**
     * While downloading, the button is grey, shows the downloading text, ignores clicks and the
     * progress bar is visible. Otherwise the button is clickable again and the bar is INVISIBLE,
     * which keeps its space in the layout. The percent is written in both cases, so passing 0
     * clears old progress.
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
     * Never consumes a key event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Shows the drawable and restarts the shared fade; clearAnimation first drops any fade still
     * running on that view.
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
     * Views of the banner header, inflated once and reused for whichever bean is currently first.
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
            mPreviewImg = (ImageView)mRootView.findViewById(R.id.store_preview_image);
            mThemeTitle = (TextView)mRootView.findViewById(R.id.store_theme_name);
            mThemeAuthor = (TextView)mRootView.findViewById(R.id.store_theme_author);
            mDownload = (Button)mRootView.findViewById(R.id.store_theme_apply);
            // Shows the download label before any bean is bound.
            mDownload.setText(mContext.getResources().getString(R.string.store_download));
            mProgressBar0 = (ProgressBar)mRootView.findViewById(R.id.download_progressbar0);
            mDefaultPreview = (ImageView)mRootView.findViewById(R.id.store_theme_preview_default);
        }
    }

    /**
     * Serves rows that each show two themes. Without a banner, row p shows beans 2p and 2p+1, so 5
     * beans give (5+1)/2 = 3 rows, the last with an empty right card. With a banner, row p shows
     * beans 2p+1 and 2p+2, so 5 beans give 5/2 = 2 rows for beans 1 to 4, and 4 beans also give 2
     * rows with the last right card empty.
     */
    class StoreThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mMark) {
                return mBeans == null ? 0 : (mBeans.size() + 1) / 2;
            }
            return mBeans == null ? 0 : mBeans.size() / 2;
        }

        @Override
        public Object getItem(int position) {
            if (mMark) {
                return mBeans == null ? null : mBeans.get(position);
            }
            return mBeans == null ? null : mBeans.get(position + 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row inflates both cards and caches their views in a Holder on the row's tag;
            // recycled rows reuse that Holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.store_theme_small_preview_item, null);
                holder = new Holder();
                holder.mContentView = convertView.findViewById(R.id.store_content_view);
                holder.mPreviewImg = (ImageView)convertView.findViewById(R.id.store_preview_image);
                holder.mThemeTitle = (TextView)convertView.findViewById(R.id.store_theme_name);
                holder.mThemeAuthor = (TextView)convertView.findViewById(R.id.store_theme_author);
                holder.mDownload = (Button)convertView.findViewById(R.id.store_theme_download);
                holder.mProgressBar = (ProgressBar)convertView.findViewById(R.id.download_progressbar);
                holder.mDefaultPreview = (ImageView)convertView.findViewById(R.id.store_theme_default_preview);

                holder.mContentView2 = convertView.findViewById(R.id.store_content_view2);
                holder.mPreviewImg2 = (ImageView)convertView.findViewById(R.id.store_preview_image2);
                holder.mThemeTitle2 = (TextView)convertView.findViewById(R.id.store_theme_name2);
                holder.mThemeAuthor2 = (TextView)convertView.findViewById(R.id.store_theme_author2);
                holder.mDownload2 = (Button)convertView.findViewById(R.id.store_theme_download2);
                holder.mProgressBar2 = (ProgressBar)convertView.findViewById(R.id.download_progressbar2);
                holder.mDefaultPreview2 = (ImageView)convertView
                        .findViewById(R.id.store_theme_default_preview2);
                convertView.setTag(holder);
            } else {
                holder = (Holder)convertView.getTag();
            }

            if (mBeans != null) {
                StoreThemeInfoBean storeThemeInfoBean;
                if (mMark) {
                    // Left card's bean, following the row layout described on the adapter.
                    storeThemeInfoBean = mBeans.get(position * 2);
                } else {
                    storeThemeInfoBean = mBeans.get(position * 2 + 1);
                }

                if (storeThemeInfoBean != null) {
                    holder.mThemeAuthor.setText(storeThemeInfoBean.getmDesigner());
                    holder.mThemeTitle.setText(storeThemeInfoBean.getmName());
                    String imagePath = storeThemeInfoBean.getmWidgetImgPath();
                    // Under the weather icon filter, the card previews the icon image instead of
                    // the widget image.
                    if (mThemeFilter == ThemeStoreActivity.THEME_FILTER_WEATHER_ICON) {
                        imagePath = storeThemeInfoBean.getmIconImgPath();
                    }
                    String resId = storeThemeInfoBean.getmResId();
                    // These tags record which image path and resource id this recycled row
                    // currently shows. The load callback looks views up by these tags, so a row
                    // already rebound to another theme is not found and does not get the late
                    // image.
                    holder.mPreviewImg.setTag(imagePath);
                    holder.mDefaultPreview.setTag(resId);
                    // 填充预览图
                    if (mAsyncImageLoader != null && mContext != null) {
                        // Row cards load with sample size 2, the banner with 1.
                        mAsyncImageLoader.setmInSampleSize(2);
                        Drawable cachedImage = mAsyncImageLoader.loadDrawable(
                                mContext.getApplicationContext(), imagePath, resId,
                                new AsyncImageLoader.ImageCallback() {
                                    @Override
                                    public void imageLoaded(Drawable cachedImage, String imagePath, String resId) {
                                        ImageView imageView = (ImageView)mListView.findViewWithTag(imagePath);
                                        if (!mIsDestroy && imageView != null) {
                                            if (cachedImage != null) {
                                                setImageVisibleAnimation(imageView, cachedImage);
                                                ImageView defaultPreview = (ImageView)mListView
                                                        .findViewWithTag(resId);
                                                if (defaultPreview != null) {
                                                    defaultPreview.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    }
                                });
                        // A returned drawable is shown immediately; otherwise the placeholder
                        // stays until the callback replaces it.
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

                    // 设置按钮状态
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
                        holder.mDownload.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                downloadTheme(bean);
                            }
                        });
                    }

                    final StoreThemeInfoBean bean = storeThemeInfoBean;
                    holder.mContentView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 防止短时间多次点击，响应多次的逻辑
                            long lastClickTime = 0;
                            Object object = v.getTag();
                            if (object != null) {
                                lastClickTime = (Long)object;
                            }
                            long current = SystemClock.elapsedRealtime();
                            // 两次点击时间小于点击阀值，则不响应点击
                            if (current - lastClickTime < CLICK_TIME_THREADHOLD) {
                                return;
                            }
                            lastClickTime = current;
                            v.setTag(lastClickTime);

                            // Same hand-off to the detail screen as the banner card.
                            ThemeDataHolder.sStoreThemeInfoBean = bean;
                            Intent intent = new Intent(mContext.getApplicationContext(), ThemeDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("extra_resid", bean.getmResId());
                            intent.putExtra("extra_mark_view", ThemeConstants.MARK_DOWNLOAD_VIEW);
                            mContext.getApplicationContext().startActivity(intent);
                        }
                    });
                }
                // Right card's bean; it stays null when the list ends inside this row.
                StoreThemeInfoBean storeThemeInfoBean2 = null;
                if (mMark) {
                    if (position * 2 + 1 < mBeans.size()) {
                        storeThemeInfoBean2 = mBeans.get(position * 2 + 1);
                    }
                } else {
                    if (position * 2 + 2 < mBeans.size()) {
                        storeThemeInfoBean2 = mBeans.get(position * 2 + 2);
                    }
                }

                if (storeThemeInfoBean2 != null) {
                    holder.mContentView2.setVisibility(View.VISIBLE);
                    holder.mThemeAuthor2.setText(storeThemeInfoBean2.getmDesigner());
                    holder.mThemeTitle2.setText(storeThemeInfoBean2.getmName());
                    String imagePath = storeThemeInfoBean2.getmWidgetImgPath();
                    if (mThemeFilter == ThemeStoreActivity.THEME_FILTER_WEATHER_ICON) {
                        imagePath = storeThemeInfoBean2.getmIconImgPath();
                    }
                    String resId = storeThemeInfoBean2.getmResId();
                    holder.mPreviewImg2.setTag(imagePath);
                    holder.mDefaultPreview2.setTag(resId);
                    if (mAsyncImageLoader != null && mContext != null) {
                        mAsyncImageLoader.setmInSampleSize(2);
                        Drawable cachedImage = mAsyncImageLoader.loadDrawable(
                                mContext.getApplicationContext(), imagePath, resId,
                                new AsyncImageLoader.ImageCallback() {
                                    @Override
                                    public void imageLoaded(Drawable cachedImage, String imagePath, String resId) {
                                        ImageView imageView = (ImageView)mListView.findViewWithTag(imagePath);
                                        if (!mIsDestroy && imageView != null) {
                                            if (cachedImage != null) {
                                                setImageVisibleAnimation(imageView, cachedImage);
                                                ImageView defaultPreview = (ImageView)mListView
                                                        .findViewWithTag(resId);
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

                    if (storeThemeInfoBean2.getDownloadState()) {
                        holder.mDownload2.setBackgroundResource(R.drawable.mgw_store_downloading_bg);
                        holder.mDownload2.setClickable(false);
                        holder.mProgressBar2.setVisibility(View.VISIBLE);
                        holder.mProgressBar2.setSecondaryProgress(storeThemeInfoBean2.getDisplayPercent());
                        holder.mDownload2.setOnClickListener(null);
                    } else {
                        holder.mDownload2.setBackgroundResource(R.drawable.mgw_store_download_bg);
                        holder.mDownload2.setClickable(true);
                        holder.mProgressBar2.setVisibility(View.INVISIBLE);

                        final StoreThemeInfoBean bean = storeThemeInfoBean2;
                        holder.mDownload2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                downloadTheme(bean);
                            }
                        });
                    }

                    final StoreThemeInfoBean bean = storeThemeInfoBean2;
                    holder.mContentView2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 防止短时间多次点击，响应多次的逻辑
                            long lastClickTime = 0;
                            Object object = v.getTag();
                            if (object != null) {
                                lastClickTime = (Long)object;
                            }
                            long current = SystemClock.elapsedRealtime();
                            // 两次点击时间小于点击阀值，则不响应点击
                            if (current - lastClickTime < CLICK_TIME_THREADHOLD) {
                                return;
                            }
                            lastClickTime = current;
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
                    // INVISIBLE rather than GONE keeps the space of the missing card in the row.
                    holder.mContentView2.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }
    }

    /**
     * View cache for one row: the first group is the left card, and the group ending in 2 is the
     * right card.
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
     * Marks the view destroyed so pending image callbacks skip their updates. It empties the theme
     * list, so later download events find no bean and getCount returns 0, and it releases the
     * image loader.
     */
    public void onDestroy() {
        mIsDestroy = true;
        if (mBeans != null) {
            mBeans.clear();
        }

        if (mAsyncImageLoader != null) {
            mAsyncImageLoader.onDestroy();
        }

    }

    /**
     * Carries one bean index and percent to updateItemViewPercent through mUpdateHandler.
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
}
