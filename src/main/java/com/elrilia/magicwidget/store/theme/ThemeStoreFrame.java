/*
 * Hosts the theme store as a sliding frame with three horizontally scrolled pages: the chosen and
 * all network theme lists, then the local theme list, with tab headers that follow the current
 * page. The constructor builds the views and registers as a download listener and broadcast
 * receiver, then starts a theme query 200 ms later. Query results arrive in
 * onThemeDataQueryCompleteAll and onThemeDataQueryCompleteLocal. Download callbacks and in-app
 * broadcasts keep each bean's download state and percent in step with StoreDownloadManager in both
 * network lists. The mNeedNetwork flag decides whether a query result also starts the internet
 * theme check, and onDestroy undoes the receiver and listener registrations.
 */
package com.elrilia.magicwidget.store.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.view.scroller.HorizontalScrollGroup;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.slidingFrame.IMsgPoster;
import com.elrilia.magicwidget.slidingFrame.SlidingFrame;
import com.elrilia.magicwidget.store.download.StoreDownloadManager;
import com.elrilia.magicwidget.store.download.StoreDownloadTask;
import com.elrilia.magicwidget.store.download.StoreIDownloadListener;
import com.elrilia.magicwidget.store.theme.model.StoreThemeInfoBean;
import com.elrilia.magicwidget.store.theme.util.OnThemeDataListener;
import com.elrilia.magicwidget.weather.http.model.FeaturedThemeTab;

import java.util.ArrayList;

public class ThemeStoreFrame extends SlidingFrame implements
        OnClickListener,
        HorizontalScrollGroup.IEventListener,
        OnThemeDataListener,
        StoreIDownloadListener {

    public static final String LOG_TAG = "ThemeStoreFrame";

    /**
     * Pages are added to the scroll group in this order, so each constant is both a screen index
     * and a value of the page_id intent extra.
     */
    public static final int STORE_CHOSEN = 0;
    public static final int STORE_ALL = 1;
    public static final int STORE_LOCAL = 2;

    private TitleHolder mTitleHolder;

    private HorizontalScrollGroup mScrollGroup;
    private ThemeStoreNetworkView mThemeStoreChosen;
    private ThemeStoreNetworkView mThemeStoreAll;
    private ThemeStoreLocalView mThemeStoreLocal;
    private View mIndicatorChosen;
    private TextView mIndicatorChosenTV;
    private View mIndicatorAll;
    private TextView mIndicatorAllTV;
    private View mIndicatorLocal;
    private TextView mIndicatorLocalTV;
    /**
     * Set once a theme change broadcast has arrived; if it is already set when the first-pass
     * result is handled, that result also hides the progress bars.
     */
    private boolean mIsNetWorkSearch;
    /**
     * Index of the highlighted tab, -1 until initTab first runs; onKeyDown dispatches on it, so it
     * has to track the visible page.
     */
    private int mIndicator = -1;
    private ThemeDataManager mThemeDataManager;

    /**
     * True from construction until a download callback, a broadcast or a missing download task
     * clears it; while true, a full query result reconciles download states and then asks
     * ThemeDataManager for the internet check.
     */
    private boolean mNeedNetwork;

    public ThemeStoreFrame(int id, Activity attachActivity, IMsgPoster poster) {
        super(id, attachActivity, poster);
        mIsNetWorkSearch = false;
        mTitleHolder = new TitleHolder();
        mTitleView = mTitleHolder.getRootView();
        mTitleHolder.setupClickListener(this);

        mRootView = mAttachActivity.getLayoutInflater().inflate(
                R.layout.silding_frame_theme_store, null);
        mIndicatorChosen = mRootView.findViewById(R.id.store_indicator_chosen_layout);
        mIndicatorChosen.setOnClickListener(this);
        mIndicatorChosenTV = (TextView) mRootView.findViewById(R.id.store_indicator_chosen_text);
        mIndicatorChosenTV.setOnClickListener(this);
        mIndicatorAll = mRootView.findViewById(R.id.store_indicator_all_layout);
        mIndicatorAll.setOnClickListener(this);
        mIndicatorAllTV = (TextView) mRootView.findViewById(R.id.store_indicator_all_text);
        mIndicatorAllTV.setOnClickListener(this);
        mIndicatorLocal = mRootView.findViewById(R.id.store_indicator_local_layout);
        mIndicatorLocal.setOnClickListener(this);
        mIndicatorLocalTV = (TextView) mRootView.findViewById(R.id.store_indicator_local_text);
        mIndicatorLocalTV.setOnClickListener(this);

        // The page_id extra picks the starting tab; values outside 0..2 fall back to the chosen
        // page, so page_id 5 opens STORE_CHOSEN.
        Intent intent = mAttachActivity.getIntent();
        if (intent != null) {
            int i = intent.getIntExtra("page_id", STORE_CHOSEN);
            if (i >= STORE_CHOSEN && i <= STORE_LOCAL) {
                initTab(i);
            } else {
                initTab(STORE_CHOSEN);
            }
        }

        mScrollGroup = (HorizontalScrollGroup) mRootView.findViewById(R.id.store_scrollgroup);
        // A padding factor of 0.2 is the value restored after every finished scroll, while
        // onScrollChanged drops it to 0 on the first page; tripling the drag threshold means a
        // longer horizontal move is needed before dragging starts.
        mScrollGroup.setPaddingFactor(0.2f);
        mScrollGroup.setStartDraggingThreshold(
                mScrollGroup.getStartDraggingThreshold() * 3);
        mThemeStoreChosen = new ThemeStoreNetworkView(mAttachActivity, this, false);
        mThemeStoreAll = new ThemeStoreNetworkView(mAttachActivity, this, true);
        mThemeStoreLocal = new ThemeStoreLocalView(mAttachActivity);
        mScrollGroup.addView(mThemeStoreChosen.getRootView());
        mScrollGroup.addView(mThemeStoreAll.getRootView());
        mScrollGroup.addView(mThemeStoreLocal.getRootView());
        mScrollGroup.setEventListener(this);
        // Starts on the page that initTab highlighted, so the tab and the page agree from the
        // start.
        mScrollGroup.getScreenScroller().setCurrentScreen(mIndicator);
        mScrollGroup.notifyViewsChanged();

        mThemeDataManager = new ThemeDataManager(attachActivity.getApplicationContext());
        // Set before the delayed query below so that its results reach this frame.
        mThemeDataManager.setOnThemeDataListener(this);
        mNeedNetwork = true;
        StoreDownloadManager.getInstance(attachActivity).addDownloadListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elrilia.magicwidget.ACTION_NEW_THEME_FLAG_CHANGE");
        filter.addAction("com.elrilia.magicwidget.ACTION_NEW_THEME_CHANGE_FAILURE");
        filter.addAction("com.elrilia.magicwidget.ACTION_PREVIEW_DOWNLOAD_ITEM_SUCCESS");
        filter.addAction("com.elrilia.magicwidget.ACTION_NOT_NEW_THEME");
        filter.addAction("com.elrilia.magicwidget.ACTION_READY_TO_DOWNLOAD");
        filter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_THEME");
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app reach it; both branches use the application context, which onDestroy also uses
        // to unregister.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mAttachActivity.getApplicationContext().registerReceiver(mReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            mAttachActivity.getApplicationContext().registerReceiver(mReceiver, filter);
        }
        // The first query, with argument true, runs 200 ms after construction rather than inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mThemeDataManager.startQueryTheme(true);
            }
        }, 200);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int i = intent.getIntExtra("page_id", STORE_CHOSEN);
            // Jumps to the requested page without animation; a missing extra selects the chosen
            // page.
            mScrollGroup.setCurScreen(i, false);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Sliding mode is re-derived from the current page each time the frame is shown.
        checkFixSildingMode();
    }

    /**
     * Gives the tab for offset the select background and blue text and greys the other two; a
     * repeat call for the current tab returns at once, and an offset outside 0..2 changes nothing,
     * leaving mIndicator as it was.
     */
    private void initTab(int offset) {
        if (mIndicator == offset) {
            return;
        }
        switch (offset) {
            case STORE_CHOSEN:
                mIndicator = offset;
                mIndicatorChosen.setBackgroundResource(R.drawable.mgw_store_title_bg_select);
                mIndicatorChosenTV.setTextColor(mAttachActivity.getResources().getColor
                        (R.color.store_blue));
                mIndicatorAll.setBackgroundResource(R.drawable.mgw_store_title_bg_unselect);
                mIndicatorAllTV.setTextColor(mAttachActivity.getResources().getColor(R.color
                        .store_gray));
                mIndicatorLocal.setBackgroundResource(R.drawable.mgw_store_title_bg_unselect);
                mIndicatorLocalTV.setTextColor(mAttachActivity.getResources().getColor(R.color
                        .store_gray));
                break;
            case STORE_ALL:
                mIndicator = offset;
                mIndicatorChosen.setBackgroundResource(R.drawable.mgw_store_title_bg_unselect);
                mIndicatorChosenTV.setTextColor(mAttachActivity.getResources().getColor(R.color
                        .store_gray));
                mIndicatorAll.setBackgroundResource(R.drawable.mgw_store_title_bg_select);
                mIndicatorAllTV.setTextColor(mAttachActivity.getResources().getColor(R.color
                        .store_blue));
                mIndicatorLocal.setBackgroundResource(R.drawable.mgw_store_title_bg_unselect);
                mIndicatorLocalTV.setTextColor(mAttachActivity.getResources().getColor(R.color
                        .store_gray));
                break;
            case STORE_LOCAL:
                mIndicator = offset;
                mIndicatorChosen.setBackgroundResource(R.drawable.mgw_store_title_bg_unselect);
                mIndicatorChosenTV.setTextColor(mAttachActivity.getResources().getColor(R.color
                        .store_gray));
                mIndicatorAll.setBackgroundResource(R.drawable.mgw_store_title_bg_unselect);
                mIndicatorAllTV.setTextColor(mAttachActivity.getResources().getColor(R.color
                        .store_gray));
                mIndicatorLocal.setBackgroundResource(R.drawable.mgw_store_title_bg_select);
                mIndicatorLocalTV.setTextColor(mAttachActivity.getResources().getColor(R.color
                        .store_blue));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both a tab layout and its text view switch pages with animation; the highlight is not
        // set here but by initTab when the scroll group reports onScrollGroupChange.
        if (v.equals(mTitleHolder.mMenu)) {
            showMenu();
        } else if (v.equals(mTitleHolder.mBack)) {
            back();
        } else if (v.equals(mIndicatorChosen) || v.equals(mIndicatorChosenTV)) {
            mScrollGroup.setCurScreen(STORE_CHOSEN, true);
        } else if (v.equals(mIndicatorAll) || v.equals(mIndicatorAllTV)) {
            mScrollGroup.setCurScreen(STORE_ALL, true);
        } else if (v.equals(mIndicatorLocal) || v.equals(mIndicatorLocalTV)) {
            mScrollGroup.setCurScreen(STORE_LOCAL, true);
        }
    }

    @Override
    public void onScrollGroupStartScroll(HorizontalScrollGroup group, int indicatedScreen) {
        checkFixSildingMode();
    }

    @Override
    public void onScrollGroupChange(HorizontalScrollGroup group, int indicatedScreen, int
            currentScreenScroll) {
        // Keeps the highlighted tab and mIndicator in step with the page the scroll group reports.
        initTab(indicatedScreen);
        checkFixSildingMode();
    }

    @Override
    public void onScrollGroupFinishScroll(HorizontalScrollGroup group, int indicatedScreen) {
        // Restores the 0.2 padding factor that onScrollChanged drops to 0 on the first page.
        mScrollGroup.setPaddingFactor(0.2f);
    }

    @Override
    public void onScrollChanged(HorizontalScrollGroup group, int newScroll, int oldScroll,
                                int currentScreenScroll) {
        // While the first page is current and its scroll offset is zero or more, padding is
        // removed and the group is pinned to screen 0 in scroll mode 1; any other position uses
        // scroll mode 3.
        if (mScrollGroup.getCurScreen() == 0 && currentScreenScroll >= 0) {
            mScrollGroup.setPaddingFactor(0);
            mScrollGroup.setCurScreen(0, false);
            mScrollGroup.setScrollMode(1);
        } else {
            mScrollGroup.setScrollMode(3);
        }
    }

    /**
     * Tab 0 feeds the chosen page and tab 1 the all page; any further tabs are ignored.
     */
    @Override
    public void onThemeDataQueryCompleteAll(ArrayList<FeaturedThemeTab> featuredThemeTabs) {
        // 返回来的数据是否正确，通过featuredThemeTabs的size进行判断，返回长度应该为2
        if (featuredThemeTabs.size() < 2) {
            // A result with fewer than two tabs updates no list; only the progress bars are
            // hidden.
            setProgressBarGone();
            return;
        } else {
            // First-pass handling: before display, each bean with a running download task is
            // marked as downloading with its current percent, so downloads started earlier show
            // their progress.
            if (mNeedNetwork) {
                boolean hasDownloadTask = false;
                for (int i = 0; i < 2; i++) {
                    FeaturedThemeTab tab = featuredThemeTabs.get(i);
                    ArrayList<StoreThemeInfoBean> storeThemeInfoBean = tab
                            .getmStoreThemeInfoBean();
                    if (storeThemeInfoBean != null && storeThemeInfoBean.size() > 0) {
                        for (int j = 0; j < storeThemeInfoBean.size(); j++) {
                            StoreThemeInfoBean infoBean = storeThemeInfoBean.get(j);
                            StoreDownloadTask downloadTask = StoreDownloadManager.
                                    getInstance(mAttachActivity).
                                    getDownloadTaskByResId(infoBean.getmResId());
                            if (downloadTask != null) {
                                // A task counts as running unless it is stopped, deleted, failed
                                // or finished; any existing task, running or not, sets
                                // hasDownloadTask.
                                if (downloadTask.getState() != StoreDownloadTask.STATE_STOP &&
                                        downloadTask.getState() != StoreDownloadTask.STATE_DELETE &&
                                        downloadTask.getState() != StoreDownloadTask.STATE_FAIL &&
                                        downloadTask.getState() != StoreDownloadTask.STATE_FINISH) {
                                    infoBean.setDownloadState(true);
                                    infoBean.setDisplayPercent(downloadTask
                                            .getAlreadyDownloadPercent());
                                }
                                hasDownloadTask = true;
                            }
                        }
                    }
                }
                // When no bean in either tab has a task, the static StoreDownloadManager.destory
                // is called.
                if (!hasDownloadTask) {
                    StoreDownloadManager.destory();
                }
                mThemeStoreChosen.setDataReady(featuredThemeTabs.get(0).getmStoreThemeInfoBean());
                mThemeStoreAll.setDataReady(featuredThemeTabs.get(1).getmStoreThemeInfoBean());
                // Only this first-pass branch starts the internet check; later results, with
                // mNeedNetwork cleared, just refresh both lists and hide the progress bars.
                mThemeDataManager.checkThemeByInternet(mAttachActivity.getApplicationContext());
                // Otherwise the bars stay up until a later broadcast or query result hides them.
                if (mIsNetWorkSearch) {
                    setProgressBarGone();
                }
            } else {
                mThemeStoreChosen.setDataReady(featuredThemeTabs.get(0).getmStoreThemeInfoBean());
                mThemeStoreAll.setDataReady(featuredThemeTabs.get(1).getmStoreThemeInfoBean());
                setProgressBarGone();
            }
        }

    }

    @Override
    public void onThemeDataQueryCompleteLocal(ArrayList<ThemeResBean> bean) {
        // Local theme results go straight to the local page's adapter.
        mThemeStoreLocal.setAdapterValue(bean);
    }

    /**
     * Sliding mode is 1 on the first page and 2 on every other page; this runs when the frame is
     * shown, when a scroll starts and when the page changes.
     */
    public void checkFixSildingMode() {
        if (mScrollGroup.getCurScreen() == 0) {
            setSlidingMode(1);
        } else {
            setSlidingMode(2);
        }
    }

    /**
     * Reacts to the six in-app actions registered in the constructor.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.elrilia.magicwidget.ACTION_NEW_THEME_FLAG_CHANGE")) {
                Log.i(LOG_TAG, "BroadcastConstants.ACTION_NEW_THEME_FLAG_CHANGE 1");
                // mNeedNetwork is cleared before the re-query, so its result takes the plain
                // display branch and hides the progress bars.
                mNeedNetwork = false;
                mThemeDataManager.startQueryTheme(true);
                mIsNetWorkSearch = true;
            } else if (action.equals("com.elrilia.magicwidget.ACTION_NEW_THEME_CHANGE_FAILURE")) {
                Log.i(LOG_TAG, "BroadcastConstants.ACTION_NEW_THEME_CHANGE_FAILURE 0");
                // A failed change stops further internet checks and hides the progress bars at
                // once.
                mNeedNetwork = false;
                mIsNetWorkSearch = true;
                setProgressBarGone();
            } else if (action.equals(
                    "com.elrilia.magicwidget.ACTION_PREVIEW_DOWNLOAD_ITEM_SUCCESS")) {
                if (mNeedNetwork) {
                    mNeedNetwork = false;
                }
                String resId = intent
                        .getStringExtra("extra_download_theme_resid");
                String path = intent
                        .getStringExtra("extra_download_theme_path");
                // Both network lists receive the resId and file path of the downloaded preview.
                mThemeStoreChosen.refreshOneWidgetPreview(resId, path);
                mThemeStoreAll.refreshOneWidgetPreview(resId, path);
            } else if (action.equals(
                    "com.elrilia.magicwidget.ACTION_NOT_NEW_THEME")) {
                setProgressBarGone();
            } else if (action.equals(
                    "com.elrilia.magicwidget.ACTION_READY_TO_DOWNLOAD")) {
                String resId = intent
                        .getStringExtra("extra_download_theme");
                // With a resId, only that theme is reconciled. Its index in the chosen list picks
                // the refresh: above 0 the list is redrawn, exactly 0 updates the banner, and -1
                // does nothing, so a match at index 3 redraws the list. The all list is redrawn
                // for any match.
                if (!TextUtils.isEmpty(resId)) {
                    int i = readytoDownload(resId, mThemeStoreChosen.getBeans());
                    if (i > 0) {
                        mThemeStoreChosen.notifyDataSetChanged();
                    } else if (i == 0) {
                        mThemeStoreChosen.setBannerDownloadState();
                    }
                    if (readytoDownload(resId, mThemeStoreAll.getBeans()) >= 0) {
                        mThemeStoreAll.notifyDataSetChanged();
                    }
                } else {
                    // Without a resId, every bean in both lists is reconciled, and a list is
                    // redrawn only if some bean in it has a task.
                    if (readytoDownload(mThemeStoreChosen.getBeans())) {
                        mThemeStoreChosen.notifyDataSetChanged();
                    }
                    if (readytoDownload(mThemeStoreAll.getBeans())) {
                        mThemeStoreAll.notifyDataSetChanged();
                    }
                }
            } else if (action.equals(
                    "com.elrilia.magicwidget.ACTION_CHANGE_THEME")) {
                String resId = intent
                        .getStringExtra("extra_delete_theme");
                mThemeStoreLocal.deleteLocalTheme(resId);
                // The changed theme is removed from the local page, and each network page is told
                // with its own tag, 1 for chosen and 2 for all.
                mThemeStoreChosen.deleteLocalThemeToAllHere("1", resId);
                mThemeStoreAll.deleteLocalThemeToAllHere("2", resId);
            }
        }
    };

    // returns the index of the bean matching resId, or -1 if there is none
    private int readytoDownload(String resId, ArrayList<StoreThemeInfoBean> beans) {
        // The task is looked up once. When there is none, the list is not scanned, mNeedNetwork is
        // cleared and a fresh query starts, so the result is -1; since the broadcast handler calls
        // this for both lists, a missing task starts two queries.
        StoreDownloadTask downloadTask = StoreDownloadManager.
                getInstance(mAttachActivity).
                getDownloadTaskByResId(resId);
        int status = -1;
        if (downloadTask != null) {
            for (int i = 0; i < beans.size(); i++) {
                StoreThemeInfoBean infoBean = beans.get(i);
                // Only the first matching bean is updated. Here a finished task still counts as
                // running and gets its percent, while a stopped, deleted or failed one is reset to
                // not downloading at 0 percent, and both network pages get finishDownload
                // whichever list is being scanned.
                if (infoBean.getmResId().equals(resId)) {
                    status = i;
                    if (downloadTask.getState() != StoreDownloadTask.STATE_STOP &&
                            downloadTask.getState() != StoreDownloadTask.STATE_DELETE &&
                            downloadTask.getState() != StoreDownloadTask.STATE_FAIL) {
                        infoBean.setDownloadState(true);
                        infoBean.setDisplayPercent(downloadTask
                                .getAlreadyDownloadPercent());
                        break;
                    } else {
                        if (downloadTask.getState() != StoreDownloadTask.STATE_FINISH) {
                            infoBean.setDownloadState(false);
                            infoBean.setDisplayPercent(0);
                            mThemeStoreChosen
                                    .finishDownload(resId);
                            mThemeStoreAll
                                    .finishDownload(resId);
                        }
                        break;
                    }
                }
            }
        } else {
            mNeedNetwork = false;
            mThemeDataManager.startQueryTheme(true);
        }
        return status;
    }

    /**
     * Returns true if any bean has a task; a null or empty list gives false. As above, finished
     * tasks keep their percent, and each stopped, deleted or failed task resets its bean, clears
     * mNeedNetwork and starts its own query with argument false.
     */
    private boolean readytoDownload(ArrayList<StoreThemeInfoBean> beans) {
        boolean isChange = false;
        if (beans != null && beans.size() > 0) {
            for (int j = 0; j < beans.size(); j++) {
                StoreThemeInfoBean infoBean = beans.get(j);
                StoreDownloadTask downloadTask = StoreDownloadManager.
                        getInstance(mAttachActivity).
                        getDownloadTaskByResId(infoBean.getmResId());
                if (downloadTask != null) {
                    isChange = true;
                    if (downloadTask.getState() != StoreDownloadTask.STATE_STOP &&
                            downloadTask.getState() != StoreDownloadTask.STATE_DELETE &&
                            downloadTask.getState() != StoreDownloadTask.STATE_FAIL) {
                        infoBean.setDownloadState(true);
                        infoBean.setDisplayPercent(downloadTask.getAlreadyDownloadPercent());
                    } else {
                        if (downloadTask.getState() != StoreDownloadTask.STATE_FINISH) {
                            infoBean.setDownloadState(false);
                            infoBean.setDisplayPercent(0);
                            mNeedNetwork = false;
                            mThemeDataManager.startQueryTheme(false);
                            mThemeStoreChosen.finishDownload(downloadTask.getResId());
                            mThemeStoreAll.finishDownload(downloadTask.getResId());
                        }
                    }
                }
            }
        }
        return isChange;
    }

    /**
     * Hides the progress bars on all three pages.
     */
    private void setProgressBarGone() {
        mThemeStoreChosen.setProgressBarGone();
        mThemeStoreAll.setProgressBarGone();
        mThemeStoreLocal.setProgressBarGone();
    }

    /**
     * Inflates the title bar with its menu and back buttons; as an inner class it reads the outer
     * mAttachActivity, so it is only built after the SlidingFrame constructor has run.
     */
    private class TitleHolder extends ViewHolder {
        View mMenu;
        View mBack;

        TitleHolder() {
            mRootView = mAttachActivity.getLayoutInflater().inflate(
                    R.layout.silding_frame_theme_store_title, null);
            mMenu = mRootView.findViewById(R.id.menu);
            mBack = mRootView.findViewById(R.id.back);
        }

        void setupClickListener(OnClickListener listener) {
            mMenu.setOnClickListener(listener);
            mBack.setOnClickListener(listener);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same application context used for registration; the views are
        // destroyed and this listener is removed before the static destory call.
        mAttachActivity.getApplicationContext()
                .unregisterReceiver(mReceiver);
        mThemeStoreChosen.onDestroy();
        mThemeStoreAll.onDestroy();
        mThemeStoreLocal.onDestroy();
        StoreDownloadManager manager = StoreDownloadManager.
                getInstance(mAttachActivity);
        manager.removeDownloadListener(this);
        StoreDownloadManager.destory();
    }

    @Override
    public void onWaitDownload(StoreDownloadTask downloadTask) {
        // Waiting and started downloads both put the task's theme into the downloading state on
        // both network pages.
        mThemeStoreChosen.startDownloading(downloadTask);
        mThemeStoreAll.startDownloading(downloadTask);
    }

    @Override
    public void onStartDownload(StoreDownloadTask downloadTask) {
        mThemeStoreChosen.startDownloading(downloadTask);
        mThemeStoreAll.startDownloading(downloadTask);
    }

    @Override
    public void onProgressUpdate(StoreDownloadTask downloadTask) {
        mThemeStoreChosen.updateProgressBar(downloadTask);
        mThemeStoreAll.updateProgressBar(downloadTask);
    }

    @Override
    public void onDownloadComplete(StoreDownloadTask downloadTask) {
        // A completed download clears mNeedNetwork and resets both lists, then starts a query with
        // argument false; its result reloads the lists without the internet check, and both pages
        // get finishDownload.
        mNeedNetwork = false;
        mThemeStoreChosen.setNoDownloadingState(downloadTask);
        mThemeStoreAll.setNoDownloadingState(downloadTask);
        mThemeDataManager.startQueryTheme(false);
        mThemeStoreChosen.finishDownload(downloadTask.getResId());
        mThemeStoreAll.finishDownload(downloadTask.getResId());
    }

    @Override
    public void onDownloadFail(StoreDownloadTask downloadTask) {
        // A failed download only resets the downloading state; no query is started.
        mNeedNetwork = false;
        mThemeStoreChosen.setNoDownloadingState(downloadTask);
        mThemeStoreAll.setNoDownloadingState(downloadTask);
    }

    @Override
    public void onDownloadStop(StoreDownloadTask downloadTask) {
        // A stopped download is handled like a failed one, with no new query.
        mNeedNetwork = false;
        mThemeStoreChosen.setNoDownloadingState(downloadTask);
        mThemeStoreAll.setNoDownloadingState(downloadTask);
    }

    /**
     * Task reset notifications need no action in this frame.
     */
    @Override
    public void onResetDownloadTask(StoreDownloadTask downloadTask) {
    }

    /**
     * Task destruction notifications need no action in this frame.
     */
    @Override
    public void destory(StoreDownloadTask downloadTask) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Keys go to the page of the highlighted tab; the frame's own handling runs only while
        // mIndicator is still -1.
        switch (mIndicator) {
            case STORE_CHOSEN:
                flag = mThemeStoreChosen.onKeyDown(keyCode, event);
                break;
            case STORE_ALL:
                flag = mThemeStoreAll.onKeyDown(keyCode, event);
                break;
            case STORE_LOCAL:
                flag = mThemeStoreLocal.onKeyDown(keyCode, event);
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

}
