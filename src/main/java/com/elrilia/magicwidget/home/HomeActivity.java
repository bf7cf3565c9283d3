/*
 * Hosts the app's main screen: a sliding menu whose frames are driven by SlidingFrameManger, plus
 * a popup menu anchored under the title container. onCreate wires these helpers, registers a
 * receiver for data-ready and license-state broadcasts, reacts to the current paid state, and
 * picks the first frame from the launch intent. Work that needs every manager ready runs at once
 * when ManagerScheduler already reports them ready, or later when the data-ready broadcast
 * arrives. Key and touch input go first to the popup menu and the sliding frame manager, and
 * frames talk back to this activity through onReceiveMsg.
 */
package com.elrilia.magicwidget.home;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.PiracyChecker;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.core.MagicApplication;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.core.view.MagicActivity;
import com.elrilia.magicwidget.dialog.ConfirmDialog;
import com.elrilia.magicwidget.product.license.ShellLicenseChecker;
import com.elrilia.magicwidget.service.MagicService;
import com.elrilia.magicwidget.service.MagicServiceConstants;
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.slidingFrame.IMsgPoster;
import com.elrilia.magicwidget.slidingFrame.Msg;
import com.elrilia.magicwidget.slidingFrame.SlidingFrameManger;
import com.elrilia.magicwidget.util.SharedPreferencesManager;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.elrilia.magicwidget.weather.util.CommonUtils;
import com.elrilia.magicwidget.weather.util.WeatherUpdateConstants;
import com.elrilia.magicwidget.weather.view.MarkAppActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class HomeActivity extends MagicActivity implements IMsgPoster {

    private static final String TAG_LOG = "HomeActivity";

    private ViewGroup mTitleContainer;

    private SlidingMenu mSlidingMenu;

    private SlidingFrameManger mSlidingFrameManger;

    private PopupMenuView mPopupMenuView;

    /**
     * 调度管理器，能严格管理所有的manager的管理初始化等。
     */
    private ManagerScheduler mManagerScheduler;

    /**
     * Licence 验证
     */
    private ShellLicenseChecker mShellLicenseChecker;

    /**
     * 对话框，提示shell没有付费，不能正常使用
     */
    private ConfirmDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_act);

        mTitleContainer = (ViewGroup) findViewById(R.id.title_container);
        mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingmenulayout);

        // The sliding frame manager gets this activity both as its context and as the IMsgPoster
        // that receives its Msg callbacks.
        mSlidingFrameManger = new SlidingFrameManger(this, this, mSlidingMenu, mTitleContainer);
        mPopupMenuView = new PopupMenuView(this, mTitleContainer);
        mManagerScheduler = ManagerScheduler.getSingleton();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elrilia.magicwidget.ACTION_DATA_READY");
        // 注册收改变licence状态的Broadcast
        filter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_LICENSE_STATE");
        // Registered for the activity's whole life and unregistered in onDestroy; the receiver is
        // a field initializer, so it already exists at this point.
        registerReceiver(mBroadcastReceiver, filter);

        // 全局范围内检测shell是否付费
        int paid = MagicApplication.getProductManager(getApplicationContext()).getPaidState();
        // Paid state -1 shows the unpaid dialog, records the no-pay time and broadcasts the
        // no-paid state; 1 clears the recorded time; any other value changes nothing.
        if (paid == -1) {
            notLicenseDialog();
            PiracyChecker.saveNoPayTime(getApplicationContext());
            Intent intent = new Intent("com.elrilia.magicwidget.ACTION_NO_PAID_STATE");
            sendBroadcast(intent);
        } else if (paid == 1) {
            PiracyChecker.resetNoPayTime(getApplicationContext());
        }

        mShellLicenseChecker = new ShellLicenseChecker(getApplicationContext());
        mShellLicenseChecker.doCheck();

        // If managers are not ready yet, the receiver calls checkUpdateWhenLaunched when the
        // data-ready broadcast arrives.
        if (mManagerScheduler.isAllManagerReady()) {
            checkUpdateWhenLaunched();
        }
        // The launching intent chooses the first frame; onNewIntent repeats this for intents
        // delivered to an existing instance.
        Intent intent = getIntent();
        dealIntent(intent);
        checkThemeAuto();
    }

    /**
     * Builds the unpaid dialog once and reuses it; with cancel hidden, OK is the only button, and
     * confirming opens this app's market details page. It is shown only if not already on screen,
     * so repeated unpaid results never stack dialogs.
     */
    private void notLicenseDialog() {
        if (mDialog == null) {
            mDialog = new ConfirmDialog(this, 1);
            mDialog.setTitleText(R.string.license_not_paid_title);
            mDialog.setMessageText(R.string.license_not_paid_remind);
            mDialog.setCancelVisibility(View.GONE);
            mDialog.setOkText(R.string.ok);
            mDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

                @Override
                public void onConfirm(boolean isConfirm) {
                    if (isConfirm) {
                        gotoMarketDetail("market://details?id=" + "com.elrilia.magicwidget");
                    }
                }
            });
        }

        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.showDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealIntent(intent);
        mSlidingFrameManger.onNewIntent(intent);
    }

    /**
     * The intent is restricted to one package; if that app is missing, startActivity throws
     * ActivityNotFoundException and a short toast is shown instead.
     */
    private void gotoMarketDetail(String marketUri) {
        Uri uri = Uri.parse(marketUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.no_google_market, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Starts MagicService with the featured-content sync request when the stored sync time is more
     * than one day old (86400000 ms = 24 × 60 × 60 × 1000). A missing key reads as 0, so the
     * difference is the whole current time and the service starts.
     */
    private void checkThemeAuto() {
        SharedPreferences preferences = SharedPreferencesManager.getInstance(this)
                .getGlobalSharedPreferences();
        final String KEY_SYNCHRO_TIME = "key_synchro_featured_theme_data_time";
        long synchroTime = preferences.getLong(KEY_SYNCHRO_TIME, 0);
        if (System.currentTimeMillis() - synchroTime > 86400000L) {
            // 立刻开启一次service用来检测是否有精品内容的更新
            Intent intent = new Intent(this, MagicService.class);
            Bundle bundle = new Bundle();
            bundle.putInt(MagicServiceConstants.MAGIC_SERVICE_REQUEST_KEY_CODE,
                    MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_SYNCHRO_FEATURED_AUTO);
            intent.putExtras(bundle);
            getApplicationContext().startService(intent);
        }
    }

    /**
     * A null intent or missing frame_id falls back to FRAME_ID_HOME_NAV, which is mapped to the
     * widget management frame instead of being shown itself; for example, toHomeIntent carries no
     * frame_id and opens widget management, while toCityManagementIntent opens city management.
     */
    private void dealIntent(Intent intent) {
        int frameId = SlidingFrameManger.FRAME_ID_HOME_NAV;
        if (intent != null) {
            frameId = intent.getIntExtra("frame_id", SlidingFrameManger.FRAME_ID_HOME_NAV);
        }
        if (frameId == SlidingFrameManger.FRAME_ID_HOME_NAV) {
            mSlidingFrameManger.showFrame(SlidingFrameManger.FRAME_ID_WIDGET_MANAGEMENT, false);
        } else {
            mSlidingFrameManger.showFrame(frameId, false);
        }
    }

    @SuppressWarnings("unused")
    private boolean checkMarkApp() {

        SharedPreferences sharedPreferences = SharedPreferencesManager.getInstance(
                getApplicationContext()).getGlobalSharedPreferences();

        boolean hasShow = sharedPreferences.getBoolean("key_open_dialog_boolean", true);

        boolean isShow = !hasShow;

        if (isShow) {
            long time = sharedPreferences.getLong("key_first_install_time", 0);
            if (System.currentTimeMillis() >= time && time != 0) {
                // do nothing
            } else {
                isShow = false;
            }
        }

        if (isShow) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("key_open_dialog_boolean", true);
            editor.commit();
            if (!isFinishing()) {
                startActivity(new Intent(getApplicationContext(), MarkAppActivity.class));
            }
        }

        return isShow;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so the analytics tracker covers the time the
        // activity is visible.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 检查是否有已经被删除的widget，如果有，则进行删除操作。
        if (mManagerScheduler.isAllManagerReady()) {
            WidgetInfoManager.getSingleton().checkClearDeletedWidget();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the sliding frame manager and the receiver registered in onCreate; a dialog
        // still showing when its activity is destroyed would leak its window, so it is dismissed
        // first.
        mSlidingFrameManger.destroy();
        unregisterReceiver(mBroadcastReceiver);
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Both key overrides share dispatchKeyEvent, which branches on event.getAction(); the
        // superclass runs only when neither the popup menu nor the sliding frames consumed the
        // key.
        boolean handle = dispatchKeyEvent(keyCode, event);
        if (!handle) {
            handle = super.onKeyUp(keyCode, event);
        }
        return handle;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = dispatchKeyEvent(keyCode, event);
        if (!handle) {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The sliding frame manager sees touches first; only unhandled ones fall to the default
        // activity handling.
        boolean handle = mSlidingFrameManger.onTouchEvent(event);
        if (!handle) {
            handle = super.onTouchEvent(event);

        }
        return handle;
    }

    @Override
    public void onReceiveMsg(Msg msg) {
        // A null message or unknown mWhat is ignored. For the touch-mode, show-frame and
        // frame-to-frame cases, mExtra must hold an Integer, since it is cast and unboxed.
        if (msg != null) {
            switch (msg.mWhat) {
                case Msg.MSG_SLIDING_TOGGLE:
                    mSlidingFrameManger.toggle();
                    break;
                case Msg.MSG_SHOW_MENU:
                    mPopupMenuView.toggleMenu();
                    break;
                case Msg.MSG_SET_SLIDING_CONTENT_TOUCH_MODE:
                    int mode = (Integer) msg.mExtra;
                    mSlidingMenu.setTouchModeAbove(mode);
                    break;
                case Msg.MSG_SHOW_FRAME:
                    int id = (Integer) msg.mExtra;
                    mSlidingFrameManger.showFrame(id, true);
                    break;
                case Msg.MSG_FRAME_TO_FRAME:
                    int otherId = (Integer) msg.mExtra;
                    mSlidingFrameManger.startFrame(otherId);
                    break;
                case Msg.MSG_FRAME_BACK:
                    mSlidingFrameManger.back();
                    break;

            }
        }
    }

    /**
     * On key down the popup menu is asked first, and the sliding frame manager only if the menu
     * declined. On key up the menu's eaten flag is read before onKeyUp, because onKeyUp clears it.
     * Example: Back pressed while the menu is open sets the flag; if a touch outside closed the
     * menu before release, onKeyUp returns false, yet the saved flag still keeps that release from
     * the sliding frames.
     */
    private boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        boolean handle = false;
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP: {
                boolean popupMenuViewEatedKeyDown = mPopupMenuView.isEatedKeyDown();
                handle = mPopupMenuView.onKeyUp(keyCode, event);
                if (!handle && !popupMenuViewEatedKeyDown) {
                    handle = mSlidingFrameManger.dispatchKeyEvent(keyCode, event);
                }
                break;
            }
            case KeyEvent.ACTION_DOWN: {
                handle = mPopupMenuView.onKeyDown(keyCode, event);
                if (!handle) {
                    handle = mSlidingFrameManger.dispatchKeyEvent(keyCode, event);
                }
                break;

            }
        }
        return handle;
    }

    /**
     * Refreshes weather for every bean in the order getSortedWeatherBeans returns, tagged as a
     * launch update, only when the update-on-launch setting equals 1.
     */
    private void checkUpdateWhenLaunched() {
        SettingBean settingBean = SettingManager.getSingleton().getSettingBean();
        if (settingBean.mUpdateWhenLaunch == 1) {
            WeatherManger weatherManger = WeatherManger.getSingleton();
            ArrayList<WeatherBean> beans = weatherManger.getSortedWeatherBeans();
            CommonUtils.refreshWeather(getApplicationContext(), beans,
                    WeatherUpdateConstants.UPDATE_LAUNCH);
        }
    }

    /**
     * Data-ready reruns the launch update check and the deleted-widget cleanup that onCreate and
     * onResume skip until managers are ready.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                if ("com.elrilia.magicwidget.ACTION_DATA_READY".equals(action)) {
                    checkUpdateWhenLaunched();
                    // 检查是否有已经被删除的widget，如果有，则进行删除操作。
                    WidgetInfoManager.getSingleton().checkClearDeletedWidget();
                } else if (action.equals("com.elrilia.magicwidget.ACTION_CHANGE_LICENSE_STATE")) {
                    // 接收到全局范围内检查是否付费的结果的函数
                    int paid = intent.getIntExtra("extra_change_license_state", 0);
                    Log.d(TAG_LOG, "License(paid): " + paid);
                    if (paid == -1) {

                        // The dialog is shown only while the activity is not finishing, but the
                        // no-pay time is saved either way.
                        if (!isFinishing()) {
                            notLicenseDialog();
                        }
                        PiracyChecker.saveNoPayTime(getApplicationContext());
                    } else if (paid == 1) {
                        if (!isFinishing()) {
                            // A paid result dismisses and drops the shown dialog, so a later
                            // unpaid result builds a fresh one; the time reset runs even while
                            // finishing.
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                        PiracyChecker.resetNoPayTime(getApplicationContext());
                    }
                }
            }
        }
    };

}
