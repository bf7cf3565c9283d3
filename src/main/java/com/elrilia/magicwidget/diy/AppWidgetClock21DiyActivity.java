/*
 * Hosts the editor for one clock widget of type 6, used when a widget is first placed, when an
 * existing one is edited or restored, and when one is created from inside the app. onCreate reads
 * the entrance mode and widget id from the launching intent, and initViews builds the preview, the
 * editor, the panel group and the toolbar. After that, data loads in a fixed order: a data-ready
 * check or broadcast leads to dealPreDataReady, then to ThemeResManager.loadData, then to
 * onProcessFinish, then to initData. initData picks the starting theme, shows the preview and
 * enables the toolbar. Broadcasts and download callbacks later swap themes or refresh the panels,
 * and onSaveDone ends the activity in a way that depends on the entrance mode.
 */
package com.elrilia.magicwidget.diy;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.city.view.AddCityActivity;
import com.elrilia.magicwidget.core.DataManager;
import com.elrilia.magicwidget.core.IProcessListener;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.core.utils.PostOffice;
import com.elrilia.magicwidget.core.view.ScrollTab;
import com.elrilia.magicwidget.diy.panel.DiyOperatItem;
import com.elrilia.magicwidget.diy.panel.DiyPanelGroup;
import com.elrilia.magicwidget.diy.panel.OperatToolbar;
import com.elrilia.magicwidget.diy.preview.Clock21Preview;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.themeres.ThemeResManager;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.service.AppWidgetService;
import com.elrilia.magicwidget.store.download.StoreDownloadManager;
import com.elrilia.magicwidget.store.download.StoreDownloadTask;
import com.elrilia.magicwidget.util.BitmapLoader;
import com.evrotia.core.util.Loger;

public class AppWidgetClock21DiyActivity extends DiyActivity implements View.OnClickListener, IProcessListener, PostOffice.IReceiver, ThemeResManager.ILoadThemeresObserver {

    private final String mLogTag = "AppWidgetClock42DiyActivity";

    /**
     * Passed to gotoAddCity when the add-city panel message arrives.
     */
    public static final int REQUEST_CODE_ADD_CITY = 101;
    public static final int REQUEST_CODE_ADD_CITY_AND_SAVE = 102;

    private WidgetInfoBean mWidgetInfoBean;

    /**
     * The working theme being edited, re-read from mEditor after every change so it always matches
     * the bean the editor and panels hold.
     */
    private ClockThemeBean mThemeBean;

    private Clock21Editor mEditor;

    private FunctionAdapter mFunctionAdapter;


    private View mDiyDone;

    private BitmapLoader mBitmapLoader;

    private OperatToolbar mOperatToolbar;

    /**
     * 分组盛装编辑Panel控件
     */
    private DiyPanelGroup mDiyPanelGroup;


    /**
     * Fade-in run once on the preview root when initData first makes it visible.
     */
    private Animation mAlphaAnim;
    private Clock21Preview mStyle1;

    private TextView mStyle1Title;

    private ThemeResManager mThemeResManager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appwidget_clock_21_diy_act);

        // Owned by this activity and released in onDestroy; ThisFunctionAdapter hands this same
        // instance to the preview.
        mBitmapLoader = new BitmapLoader(getApplicationContext());
        mFunctionAdapter = new ThisFunctionAdapter();
        mAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
        mAlphaAnim.setDuration(400);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 1, which falls into the default branch, the same path
            // used when a launcher places a new widget.
            mEntrance = intent.getIntExtra("entrance", 1);
            switch (mEntrance) {
                default: {
                    mWidgetInfoBean = new WidgetInfoBean();
                    mWidgetInfoBean.setmWidgetType(6);
                    mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type6_style1_name));
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // AppWidgetManager.INVALID_APPWIDGET_ID is 0, so a missing id ends in the
                        // finish check below.
                        int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                        mWidgetInfoBean.setmWidgetId(appWidgetId);
                        // Following the app widget configure contract, the result is set to
                        // cancelled up front, so leaving before a successful save makes the host
                        // drop the new widget.
                        setResult(RESULT_CANCELED, null);
                    }
                    break;
                }
                case 2:
                    int widgetId = intent.getIntExtra("appWidgetId", 0);
                    mWidgetInfoBean = WidgetInfoManager.getSingleton().getWidgetInfoBean(widgetId);
                    WidgetThemeManager wtm = WidgetThemeManager.getSingleton();
                    mThemeBean = (ClockThemeBean) wtm.getThemeBean(widgetId);
                    if (mThemeBean != null) {
                        // The editor works on a clone of the stored theme, not the bean the theme
                        // manager holds.
                        mThemeBean = (ClockThemeBean) mThemeBean.clone();
                    }
                    break;
                case 3:
                    // Only the id is known at this point; the stored widget info and theme are
                    // reloaded in dealPreDataReady once the managers are ready.
                    widgetId = intent.getIntExtra("appWidgetId", 0);
                    mWidgetInfoBean = new WidgetInfoBean();
                    mWidgetInfoBean.setmWidgetId(widgetId);
                    break;
                case 4: {
                    int appWidgetId = intent.getIntExtra("appWidgetId", 0);
                    mWidgetInfoBean = new WidgetInfoBean();
                    mWidgetInfoBean.setmWidgetId(appWidgetId);
                    mWidgetInfoBean.setmWidgetType(6);
                    mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type6_style1_name));
                    break;
                }
            }
        }

        // A null intent, an unknown widget in mode 2, or an id of 0 all end here. The receiver is
        // nulled because initViews, which registers it, is skipped, and onDestroy would otherwise
        // unregister a receiver that was never registered.
        if (mWidgetInfoBean == null || mWidgetInfoBean.getmWidgetId() == 0) {
            mBroadcastReceiver = null;
            finish();
            return;
        }

        initViews();
    }

    private void initViews() {
        View view = findViewById(R.id.widget_preview);

        // 定制界面的预览图，宽度占屏幕的一半
        int widgetPreviewWidth = getResources().getDisplayMetrics().widthPixels / 2;
        view.getLayoutParams().width = widgetPreviewWidth;
        view.requestLayout();

        mStyle1 = new Clock21Preview(view, this);
        //预览共享同一个BitmapLoader
        BitmapLoader bitmapLoader = mFunctionAdapter.createBitmapLoader();
        mStyle1.setBitmapLoader(bitmapLoader);
        // Kept invisible until initData has a theme to draw, then faded in.
        mStyle1.getRootView().setVisibility(View.INVISIBLE);

        mEditor = new Clock21Editor(this, mStyle1, mStyle1, mWidgetInfoBean);


        mDiyPanelGroup = new DiyPanelGroup(this, mEditor, mFunctionAdapter, (ViewGroup) findViewById(R.id.operat_panel_container));

        int[] tools21 = new int[]{DiyOperatItem.OPERAT_TYPE_BG, DiyOperatItem.OPERAT_TYPE_TIME, DiyOperatItem.OPERAT_TYPE_OTHER};
        ScrollTab scrollTab = (ScrollTab) findViewById(R.id.tool_bar);
        scrollTab.setVisibleItemCount(tools21.length);
        scrollTab.setIsShowRightSideHalf(false);
        mOperatToolbar = new OperatToolbar(tools21, scrollTab, getLayoutInflater(), mDiyPanelGroup);
        // Disabled so that no panel opens before initData has given the editor a theme.
        mOperatToolbar.setEnabled(false);


        mDiyDone = findViewById(R.id.diy_done);
        mDiyDone.setOnClickListener(this);

        mStyle1Title = (TextView) findViewById(R.id.style1_title);
        mStyle1Title.setSelected(true);

        mThemeResManager = new ThemeResManager(getApplicationContext());
        // Must be set before sortThemeResBeansByType runs in initData and in the CHANGE_THEME
        // branch.
        mThemeResManager.setThemeresSortRule(new int[]{2, 1});
        mThemeResManager.registerIProcessListener(this);
        mThemeResManager.addILoadThemeresObserver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elrilia.magicwidget.ACTION_DATA_READY");
        intentFilter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE");
        intentFilter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES");
        intentFilter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_THEME");
        // ACTION_DATA_READY starts loading when the managers were not ready yet; the other actions
        // change the theme while editing.
        registerReceiver(mBroadcastReceiver, intentFilter);


        ManagerScheduler mManagerScheduler = ManagerScheduler.getSingleton();
        boolean ready = mManagerScheduler.isAllManagerReady();
        // When the managers are not ready yet, loading waits for the ACTION_DATA_READY broadcast
        // instead.
        if (ready) {
            dealPreDataReady();
        }
    }

    @Override
    protected void onDestroy() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mBitmapLoader != null) {
            // This also releases the loader used by the preview, because createBitmapLoader
            // returns this same object.
            mBitmapLoader.release();
        }
        if (mThemeResManager != null) {
            mThemeResManager.unRegisterIProcessListener(this);
            mThemeResManager.removeILoadThemeresObserver(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mDiyDone)) {
            saveDiyData();
        }
    }

    private void saveDiyData() {
        mEditor.save();
    }

    /**
     * Receives the save outcome. On failure, or for an unknown entrance, the activity stays open
     * so the user can retry. Mode 1 returns RESULT_OK with the id to the widget host, mode 3
     * restores the widget record, and modes 1 and 4 ask the service to redraw the widget.
     */
    public void onSaveDone(boolean success) {
        if (success) {
            switch (mEntrance) {
                case 1:
                    Loger.d(mLogTag, "mAppWidgetId: " + mWidgetInfoBean.getmWidgetId());

                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetInfoBean.getmWidgetId());
                    // Replaces the RESULT_CANCELED set in onCreate, so the host keeps the newly
                    // placed widget.
                    setResult(RESULT_OK, resultValue);

                    requestAppWidgetService();

                    showToast(R.string.save_success_tip);
                    finish();
                    break;
                case 2:
                    showToast(R.string.save_success_tip);
                    finish();
                    break;
                case 3:
                    WidgetInfoManager.getSingleton().restoreWidget(mWidgetInfoBean);
                    showToast(R.string.save_success_tip);
                    finish();
                    break;
                case 4:
                    requestAppWidgetService();
                    showToast(R.string.save_success_tip);
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            showToast(R.string.save_fail_tip);
        }
    }

    private void showToast(int id) {
        showToast(getString(id));
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void requestAppWidgetService() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), AppWidgetService.class);
        intent.putExtra("appwidget_service_request_key_code", 9);
        intent.putExtra("appwidget_service_request_key_action", "com.elrilia.magicwidget.action.APPWIDGET_UPDATE");
        // Only this widget is asked to update, through the standard EXTRA_APPWIDGET_IDS array.
        int[] mAppWidgetIds = new int[]{mWidgetInfoBean.getmWidgetId()};
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mAppWidgetIds);
        getApplicationContext().startService(intent);
    }

    /**
     * Runs once the theme resources have loaded. With no saved theme, it builds one from the
     * "magic-theme-res-style1" resource, or from a built-in default when that is absent, and marks
     * it as needing a save. Otherwise it starts from a clone of the saved theme and keeps its
     * style.
     */
    private void initData() {
        int style = 1;
        mThemeResManager.sortThemeResBeansByType();
        WidgetResViewBean widgetResViewBean = mThemeResManager.getWidgetResViewBean();

        ClockThemeBean themeBean;
        boolean isNeedSave = false;

        if (mThemeBean == null) {
            ThemeResBean themeResBean = mThemeResManager.getThemeResBean("magic-theme-res-style1");
            if (themeResBean == null) {
                themeResBean = ThemeResManager.makeDefaultThemeResBeanRes1(getApplicationContext());
            }
            themeBean = (ClockThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(getApplicationContext(), themeResBean, 6, 1);
            isNeedSave = true;
        } else {
            style = mThemeBean.getmStyle();
            themeBean = (ClockThemeBean) mThemeBean.clone();
        }
        // The bean's own style is always set to 1. The saved style, or 1 for a new theme, goes to
        // the editor through setCurrentStyle instead.
        themeBean.setmStyle(1);

        mEditor.setmThemeBean(themeBean, themeBean, isNeedSave);
        mEditor.setCurrentStyle(style);
        // Read back because the editor may hold a different instance than the one passed in.
        mThemeBean = mEditor.getmThemeBean();

        mEditor.notifyAllDataReady();
        mDiyPanelGroup.initThemeBean(mThemeBean);
        mDiyPanelGroup.notifyDataChange(widgetResViewBean);

        mStyle1.getRootView().setVisibility(View.VISIBLE);
        mStyle1.getRootView().startAnimation(mAlphaAnim);

        // Panels are told that data is ready and whether downloads are running only after
        // initThemeBean, so they never see a missing theme.
        markAllDataReady();
        notifyPanelDownloadingThemeresStateChange(mStoreDownloadManager.isDownloadingThemereses());
        notifyPanelsAllDateReady();
        mOperatToolbar.setEnabled(true);
    }

    @Override
    public void onProcessProgress(DataManager object, int progress) {

    }

    @Override
    public void onProcessFinish(DataManager object) {
        // Unregistered first so that initData runs only once, even if the manager finishes another
        // load later.
        mThemeResManager.unRegisterIProcessListener(this);
        initData();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.elrilia.magicwidget.ACTION_DATA_READY".equals(action)) {
                    dealPreDataReady();
                } else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE".equals(action)) {
                    WidgetThemeManager themeManager = WidgetThemeManager.getSingleton();
                    int appWidgetId = intent.getIntExtra("extra_appwidget_id", 0);
                    ThemeBean theBean = themeManager.getThemeBean(appWidgetId);

                    // The update is applied only when it targets the widget being edited and
                    // carries a clock theme. The stored bean is cloned before the editor takes it.
                    if (theBean != null && theBean instanceof ClockThemeBean && appWidgetId == mWidgetInfoBean.getmWidgetId()) {
                        mThemeBean = (ClockThemeBean) theBean;
                        mThemeBean = (ClockThemeBean) mThemeBean.clone();
                        mEditor.applyNewTheme(mThemeBean);

                        mThemeBean = mEditor.getmThemeBean();
                        mDiyPanelGroup.initThemeBean(mThemeBean);
                        mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
                    }
                } else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES".equals(action)) {
                    final String resId = intent.getStringExtra("extra_theme_res_id");
                    ThemeResBean themeResBean = mThemeResManager.getThemeResBean(resId);
                    if (themeResBean != null) {
                        applyNewThemere(themeResBean);
                    } else {
                        // If the requested resource is not loaded yet, a one-shot observer waits
                        // for it. It checks the requested id on every load, not just the bean
                        // passed in, and removes itself once that id resolves.
                        mThemeResManager.addILoadThemeresObserver(new ThemeResManager.ILoadThemeresObserver() {

                            @Override
                            public void onNewThemeresLoadone(ThemeResBean themeResBean) {
                                ThemeResBean requested = mThemeResManager.getThemeResBean(resId);
                                if (requested != null) {
                                    mThemeResManager.removeILoadThemeresObserver(this);
                                    applyNewThemere(requested);
                                }
                            }
                        });
                    }
                } else if ("com.elrilia.magicwidget.ACTION_CHANGE_THEME".equals(action)) {
                    String deleteThemeId = intent.getStringExtra("extra_delete_theme");
                    // Panels are re-sorted and refreshed only when something was actually removed.
                    boolean result = mThemeResManager.removeThemeRes(deleteThemeId);
                    if (result) {
                        //重新排序
                        mThemeResManager.sortThemeResBeansByType();
                        mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // A first placement always asks before leaving, since leaving discards the new widget.
        // Other modes ask only when the editor has unsaved changes.
        if (mEntrance == 1) {
            confirmQuit();
        } else {
            boolean needSave = mEditor.needSave();
            if (needSave) {
                confirmQuit();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onReceive(PostOffice.PMessage message) {
        switch (message.mWhat) {
            case MsgConstants.WHAT_ADD_CITY: {
                gotoAddCity(REQUEST_CODE_ADD_CITY);
                break;
            }
            case MsgConstants.WHAT_GO_TO_THEME_STORE:
                // The sender address is passed on along with the widget id, for use by
                // gotoThemeStore.
                gotoThemeStore(message.getSenderAddressId(), mWidgetInfoBean.getmWidgetId());
                break;
            default:
                break;
        }
    }

    private void gotoAddCity(int requestCode) {
        Intent intent = AddCityActivity.getForResultIntent(getApplicationContext());
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returned from getPMessager; its own onReceive ignores every message.
     */
    private PostOffice.PMessager mPMessager = new PostOffice.PMessager(20) {

        @Override
        public void onReceive(PostOffice.PMessage message) {
        }

    };

    private void dealPreDataReady() {
        // In restore mode only the id was known until now, so the stored widget info and a clone
        // of its theme are fetched and the editor is given the full bean.
        if (mEntrance == 3) {
            mWidgetInfoBean = WidgetInfoManager.getSingleton().getWidgetInfoBean(mWidgetInfoBean.getmWidgetId());
            mEditor.setmWidgetInfoBean(mWidgetInfoBean);
            WidgetThemeManager wtm = WidgetThemeManager.getSingleton();
            mThemeBean = (ClockThemeBean) wtm.getThemeBean(mWidgetInfoBean.getmWidgetId());
            if (mThemeBean != null) {
                mThemeBean = (ClockThemeBean) mThemeBean.clone();
            }
        }


        // Completion arrives in onProcessFinish, which calls initData.
        mThemeResManager.loadData();
    }

    @Override
    protected PostOffice.PMessager getPMessager() {
        return mPMessager;
    }

    @Override
    public void onDownloadComplete(StoreDownloadTask task) {
        if (task != null) {
            String resId = task.getResId();
            // Acts only once the manager's data is ready and the downloaded resource is not loaded
            // yet. The panel refresh then happens in onNewThemeresLoadone.
            if (mThemeResManager.isDataReady()) {
                ThemeResBean themeResBean = mThemeResManager.getThemeResBean(resId);
                if (themeResBean == null) {
                    mThemeResManager.startLoadThemeRes(resId);
                }
            }
        }
    }

    @Override
    public void onDownloadTaskCountChange(int count) {

    }

    @Override
    public void onDownloadingStateChange(boolean isDownloading) {
        notifyPanelDownloadingThemeresStateChange(isDownloading);
    }

    @Override
    public void onNewThemeresLoadone(ThemeResBean themeResBean) {
        if (themeResBean != null) {
            mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
        }
    }

    private void notifyPanelsAllDateReady() {
        // Seven panel addresses receive the all-ready message.
        notifyPanels(new int[]{MsgConstants.ADDRESS_DIY_BG_PANEL,
                MsgConstants.ADDRESS_DIY_REFRESH_PANEL, MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL,
                MsgConstants.ADDRESS_DIY_TEMP_PANEL, MsgConstants.ADDRESS_DIY_OTHER_TEXT_PANEL,
                MsgConstants.ADDRESS_DIY_OTHER_SETTING_PANEL, MsgConstants.ADDRESS_DIY_TIME_PANEL},
                MsgConstants.WHAT_ALL_DATA_READY, new Object());
    }

    private void notifyPanelDownloadingThemeresStateChange(boolean downloading) {
        // Two fewer panels than the all-ready broadcast: the other-text and other-setting panels
        // are not sent the download state.
        notifyPanels(new int[]{MsgConstants.ADDRESS_DIY_BG_PANEL,
                MsgConstants.ADDRESS_DIY_REFRESH_PANEL, MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL,
                MsgConstants.ADDRESS_DIY_TEMP_PANEL, MsgConstants.ADDRESS_DIY_TIME_PANEL},
                MsgConstants.WHAT_DOWNLOADING_THEME_RES_STATE_CHANGE, downloading);
    }

    /**
     * Expects the editor to already hold a theme, since it copies that theme's settings. It builds
     * a fresh type-6 clock theme from the resource, keeps the user's settings object so a theme
     * change does not reset them, and then refreshes the panels.
     */
    private void applyNewThemere(ThemeResBean themeResBean) {
        if (themeResBean != null) {
            ClockThemeBean themeBean = (ClockThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(getApplicationContext(), themeResBean, 6, 1);
            //把用户原先设置的信息放置到新的主题中去
            themeBean.setmSetting(mEditor.getmThemeBean().getmSetting());
            mEditor.setNewTheme(themeBean, themeBean);
            mThemeBean = mEditor.getmThemeBean();
            mDiyPanelGroup.initThemeBean(mThemeBean);
            mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
        }
    }

    /**
     * Gives the panel group and the preview access to the activity's shared services. The widget
     * type 6 returned here matches the type set in onCreate and used to build themes.
     */
    private class ThisFunctionAdapter extends FunctionAdapter {

        @Override
        public int getEditWidgetType() {
            return 6;
        }

        @Override
        public PostOffice getPostOffice() {
            return mPostOffice;
        }

        @Override
        public StoreDownloadManager getStoreDownloadManager() {
            return mStoreDownloadManager;
        }

        @Override
        public BitmapLoader createBitmapLoader() {
            // Returns the single activity-owned loader instead of creating one, so every caller
            // shares the instance released in onDestroy.
            return mBitmapLoader;
        }

        @Override
        public DiyActivity getDiyActivity() {
            return AppWidgetClock21DiyActivity.this;
        }

    }
}
