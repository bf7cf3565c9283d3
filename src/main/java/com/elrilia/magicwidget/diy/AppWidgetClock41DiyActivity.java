/*
 * Lets the user customise one clock widget's theme in two styles, shown as two swipeable previews
 * that share one Clock41Editor, while a tab bar of operation panels edits the style on screen.
 * onCreate uses the launch intent's "entrance" mode to resolve the widget id and any stored theme,
 * builds the previews, editor, panels and a disabled toolbar, and registers for broadcasts. Once
 * every manager is ready, dealPreDataReady starts ThemeResManager loading, and its finish callback
 * runs initData to seed both styles and reveal the previews. mThemeBean is re-read from the editor
 * after every change, and mEntrance decides how a save ends the activity.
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
import com.elrilia.magicwidget.core.view.scroller.HorizontalScrollGroup;
import com.elrilia.magicwidget.diy.panel.DiyOperatItem;
import com.elrilia.magicwidget.diy.panel.DiyPanelGroup;
import com.elrilia.magicwidget.diy.panel.OperatToolbar;
import com.elrilia.magicwidget.diy.preview.Clock41Preview;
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

public class AppWidgetClock41DiyActivity extends DiyActivity implements View.OnClickListener, IProcessListener, PostOffice.IReceiver, HorizontalScrollGroup.IEventListener, ThemeResManager.ILoadThemeresObserver {

	private final String mLogTag = "AppWidgetClock41DiyActivity";

	/**
	 * Holds the two preview pages: screen 0 is style 1 and screen 1 is style 2; the scroll
	 * callbacks below rely on this order.
	 */
	private HorizontalScrollGroup mHorizontalScrollGroup;
	private Clock41Preview mStyle1;
	private Clock41Preview mStyle2;

	private TextView mStyle1Title;
	private TextView mStyle2Title;

	private View mDiyDone;

	private OperatToolbar mOperatToolbar;
	private DiyPanelGroup mDiyPanelGroup;
	private Clock41Editor mEditor;

	/**
	 * Holds the cloned stored theme (or null) until initData runs; after that it is the editor's
	 * current-style theme.
	 */
	private ClockThemeBean mThemeBean;
	private FunctionAdapter mFunctionAdapter;
	private Animation mAlphaAnim;

	private WidgetInfoBean mWidgetInfoBean;

	private BitmapLoader mBitmapLoader;

	private ThemeResManager mThemeResManager;

	/**
	 * Builds the whole screen but loads no theme data itself; the previews stay invisible and the
	 * toolbar disabled until initData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.appwidget_clock_41_diy_act);
		mBitmapLoader = new BitmapLoader(getApplicationContext());
		mFunctionAdapter = new ThisFunctionAdapter();
		mAlphaAnim = new AlphaAnimation(0, 1);
		mAlphaAnim.setDuration(400);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra counts as entrance 1, a new widget being configured.
			mEntrance = intent.getIntExtra("entrance", 1);

			switch (mEntrance) {
			// Editing an existing widget: the stored theme is read now and cloned, so edits go to
			// the result of clone() rather than the bean WidgetThemeManager returned.
			case 2:
				// A missing id falls back to 0, which equals INVALID_APPWIDGET_ID, so the check
				// below finishes the activity.
				int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				mWidgetInfoBean = WidgetInfoManager.getSingleton().getWidgetInfoBean(widgetId);
				mThemeBean = (ClockThemeBean) WidgetThemeManager.getSingleton().getThemeBean(widgetId);
				if (mThemeBean != null) {
					mThemeBean = (ClockThemeBean) mThemeBean.clone();
				}
				break;
			// Restore mode keeps only the id here; dealPreDataReady looks up the real info and
			// theme once the managers are ready.
			case 3:
				int restoreWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				mWidgetInfoBean = new WidgetInfoBean();
				mWidgetInfoBean.setmWidgetId(restoreWidgetId);
				break;
			// Entrance 4 builds a fresh type-5 widget under the style-1 name for the id it was
			// given, without setting a cancel result.
			case 4:
				int mainWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				mWidgetInfoBean = new WidgetInfoBean();
				mWidgetInfoBean.setmWidgetId(mainWidgetId);
				mWidgetInfoBean.setmWidgetType(5);
				mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type5_style1_name));
				break;
			// Entrance 1 and any unknown value configure a new widget; a RESULT_CANCELED preset
			// means backing out tells the widget host that setup was not completed.
			default:
				mWidgetInfoBean = new WidgetInfoBean();
				mWidgetInfoBean.setmWidgetType(5);
				mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type5_style1_name));
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					int appwidgetId = bundle.getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID,
							AppWidgetManager.INVALID_APPWIDGET_ID);

					mWidgetInfoBean.setmWidgetId(appwidgetId);
					setResult(RESULT_CANCELED, null);
				}
				break;
			}
		}
		// Nulling the receiver makes onDestroy skip the unregister.
		if (mWidgetInfoBean == null || mWidgetInfoBean.getmWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// and registration happens only further down.
			mBroadcastReceiver = null;
			finish();
			return;
		}

		mHorizontalScrollGroup = (HorizontalScrollGroup) findViewById(R.id.horizontalScrollGroup);
		// Inflated without a parent because the scroll group becomes the parent when addView runs
		// below.
		View style1 = getLayoutInflater().inflate(R.layout.appwidget_clock_41_style1_preview_item_view, null);

		mStyle1 = new Clock41Preview(1, style1.findViewById(R.id.clock_widget_41), this);
		// Both previews get the activity's single BitmapLoader through the adapter, so onDestroy
		// releases just that one.
		mStyle1.setBitmapLoader(mFunctionAdapter.createBitmapLoader());

		View style2 = getLayoutInflater().inflate(R.layout.appwidget_clock_41_style2_preview_item_view, null);
		mStyle2 = new Clock41Preview(2, style2.findViewById(R.id.clock_widget_41), this);
		mStyle2.setBitmapLoader(mFunctionAdapter.createBitmapLoader());
		mStyle1.getRootView().setVisibility(View.INVISIBLE);
		mStyle2.getRootView().setVisibility(View.INVISIBLE);

		mHorizontalScrollGroup.addView(style1);
		mHorizontalScrollGroup.addView(style2);
		mHorizontalScrollGroup.notifyViewsChanged();
		mHorizontalScrollGroup.getScreenScroller().setCurrentScreen(0);
		
		// With cycling off, swiping past style 2 does not wrap back to style 1.
		mHorizontalScrollGroup.setCycleMode(false);
		mHorizontalScrollGroup.setEventListener(this);

		mEditor = new Clock41Editor(this, mStyle1, mStyle2, mWidgetInfoBean);
		mDiyPanelGroup = new DiyPanelGroup(this, mEditor, mFunctionAdapter,
				(ViewGroup) findViewById(R.id.operat_panel_container));

		// Four tabs, and the visible count equals the array length, so every tab fits without
		// scrolling.
		int[] handleIds = {DiyOperatItem.OPERAT_TYPE_BG, DiyOperatItem.OPERAT_TYPE_TIME,
				DiyOperatItem.OPERAT_TYPE_TEXT, DiyOperatItem.OPERAT_TYPE_OTHER};
		ScrollTab scrollTab = (ScrollTab) findViewById(R.id.tool_bar);
		scrollTab.setVisibleItemCount(handleIds.length);
		scrollTab.setIsShowRightSideHalf(false);
		mOperatToolbar = new OperatToolbar(handleIds, scrollTab, getLayoutInflater(), mDiyPanelGroup);
		mOperatToolbar.setEnabled(false);

		mDiyDone = findViewById(R.id.diy_done);
		mDiyDone.setOnClickListener(this);
		
		mStyle1Title = (TextView) findViewById(R.id.style1_title);
		mStyle2Title = (TextView) findViewById(R.id.style2_title);
		
		mStyle1Title.setOnClickListener(this);
		mStyle2Title.setOnClickListener(this);
		
		mStyle1Title.setSelected(true);
		mStyle2Title.setSelected(false);

		mThemeResManager = new ThemeResManager(getApplicationContext());
		
		mThemeResManager.setThemeresSortRule(new int[] {2, 1});
		// The process listener leads to onProcessFinish and then initData; the observer delivers
		// onNewThemeresLoadone for each theme resource loaded later.
		mThemeResManager.registerIProcessListener(this);
		mThemeResManager.addILoadThemeresObserver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elrilia.magicwidget.ACTION_DATA_READY");
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE");
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES");
		filter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_THEME");
		registerReceiver(mBroadcastReceiver, filter);

		ManagerScheduler scheduler = ManagerScheduler.getSingleton();
		// If the managers are not ready yet, the ACTION_DATA_READY broadcast calls
		// dealPreDataReady later instead.
		if (scheduler.isAllManagerReady()) {
			dealPreDataReady();
		}
	}

	/**
	 * The null checks cover an early finish in onCreate, where the theme manager is never created
	 * and the receiver field was nulled.
	 */
	@Override
	protected void onDestroy() {
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		if (mBitmapLoader != null) {
			mBitmapLoader.release();
		}
		if (mThemeResManager != null) {
			mThemeResManager.unRegisterIProcessListener(this);
			mThemeResManager.removeILoadThemeresObserver(this);
		}
		super.onDestroy();
	}

	/**
	 * Title taps only scroll the group; the title selection and widget name change in
	 * onScrollGroupChange once the screen changes.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(mDiyDone)) {
			saveDiyData();
		} else if (v.equals(mStyle1Title)) {
			mHorizontalScrollGroup.setCurScreen(0, true);
		} else if (v.equals(mStyle2Title)) {
			mHorizontalScrollGroup.setCurScreen(1, true);
		}
	}

	private void saveDiyData() {
		mEditor.save();
	}

	/**
	 * Handles the save result by entrance mode; on failure, or for an unknown entrance, the
	 * activity stays open so the user can retry or leave.
	 */
	public void onSaveDone(boolean isSuccess) {
		if (isSuccess) {
			switch (mEntrance) {
			case 1: {
				Loger.d(mLogTag, "mAppWidgetId: "
						+ mWidgetInfoBean.getmWidgetId());
				// For a new widget, the host keeps it only if RESULT_OK comes back with the widget
				// id, so the result is set before finish.
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						mWidgetInfoBean.getmWidgetId());
				setResult(RESULT_OK, resultValue);

				requestAppWidgetService();

				showToast(R.string.save_success_tip);
				finish();
			}
				break;

			case 2: {
				showToast(R.string.save_success_tip);
				finish();
			}
				break;

			case 3: {
				// Restore mode hands the rebuilt info bean back to WidgetInfoManager before
				// closing.
				WidgetInfoManager.getSingleton().restoreWidget(mWidgetInfoBean);
				showToast(R.string.save_success_tip);
				finish();
			}
				break;

			case 4: {
				requestAppWidgetService();

				showToast(R.string.save_success_tip);
				finish();
			}
				break;
			default:
				break;
			}

		} else {
			showToast(R.string.save_fail_tip);
		}
	}

	private void showToast(int resId) {
		showToast(getString(resId));
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks AppWidgetService to redraw this one widget, passing its id as a one-element array under
	 * EXTRA_APPWIDGET_IDS.
	 */
	private void requestAppWidgetService() {
		// 让AppWidgetService去更新资源
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AppWidgetService.class);
		intent.putExtra("appwidget_service_request_key_code", 8);
		intent.putExtra("appwidget_service_request_key_action",
				"com.elrilia.magicwidget.action.APPWIDGET_UPDATE");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				new int[] { mWidgetInfoBean.getmWidgetId() });
		getApplicationContext().startService(intent);
	}

	@Override
	public void onProcessProgress(DataManager manager, int whichSection) {

	}

	@Override
	public void onProcessFinish(DataManager manager) {
		// Unregistering first means a later finish notification from the manager cannot run
		// initData a second time.
		mThemeResManager.unRegisterIProcessListener(this);
		initData();
	}

	/**
	 * Seeds both style themes and shows the previews. A new widget builds style 1 and style 2 from
	 * the same theme resource; an existing one clones its saved theme twice and relabels the
	 * copies. For example, a saved theme with style 2 gives two copies set to styles 1 and 2, the
	 * editor current style 2, and screen 1 faded in.
	 */
	private void initData() {
		int style = 1;

		mThemeResManager.sortThemeResBeansByType();
		WidgetResViewBean resBean = mThemeResManager.getWidgetResViewBean();
		boolean isNewInstance = false;
		ClockThemeBean theme1 = null;
		ClockThemeBean theme2 = null;
		if (mThemeBean == null) {
			ThemeResBean themeRes = mThemeResManager.getThemeResBean("magic-theme-res-style1");
			if (themeRes == null) {
				// If the named resource is not loaded, a built-in default is used, so theme1 and
				// theme2 are never built from null.
				themeRes = ThemeResManager.makeDefaultThemeResBeanRes1(getApplicationContext());
			} 
			theme1 = (ClockThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(
					getApplicationContext(), themeRes,
					5, 1);
			
			theme2 = (ClockThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(
					getApplicationContext(), themeRes,
					5, 2);
			
			isNewInstance = true;
		} else {
			style = mThemeBean.getmStyle();
			theme1 = (ClockThemeBean) mThemeBean.clone();
			theme2 = (ClockThemeBean) mThemeBean.clone();
		}
		theme1.setmStyle(1);
		theme2.setmStyle(2);
		
		mEditor.setmThemeBean(theme1, theme2, isNewInstance);
		mEditor.setCurrentStyle(style);
		
		// The editor picks which of the two themes is current, so the field is re-read instead of
		// kept as theme1.
		mThemeBean = mEditor.getmThemeBean();

		mEditor.notifyAllDataReady();
		
		mDiyPanelGroup.initThemeBean(mThemeBean);
		mDiyPanelGroup.notifyDataChange(resBean);
		markAllDataReady();
		// Panels get the current download state here, since the download callback only reports
		// later changes.
		notifyPanelDownloadingThemeresStateChange(mStoreDownloadManager.isDownloadingThemereses());
		
		notifyPanelsAllDateReady();
		
		mOperatToolbar.setEnabled(true);
		mStyle1.getRootView().setVisibility(View.VISIBLE);
		mStyle2.getRootView().setVisibility(View.VISIBLE);
		if (mThemeBean.getmStyle() == 1) {
			// The jump has no scroll animation; the page appears through the 400 ms alpha fade
			// instead.
			mHorizontalScrollGroup.setCurScreen(0, false);
			mStyle1.getRootView().startAnimation(mAlphaAnim);
		} else {
			mHorizontalScrollGroup.setCurScreen(1, false);
			mStyle2.getRootView().startAnimation(mAlphaAnim);
		}
	}

	/**
	 * Runs when the managers report ready. For restore mode it replaces the id-only info bean with
	 * the stored one and points the editor at it, and then starts the theme-resource load that
	 * ends in onProcessFinish.
	 */
	private void dealPreDataReady() {
		if (mEntrance == 3) {
			mWidgetInfoBean = WidgetInfoManager.getSingleton().getWidgetInfoBean(mWidgetInfoBean.getmWidgetId());
			mEditor.setmWidgetInfoBean(mWidgetInfoBean);
			mThemeBean = (ClockThemeBean) WidgetThemeManager.getSingleton().getThemeBean(mWidgetInfoBean.getmWidgetId());
			if (mThemeBean != null) {
				mThemeBean = (ClockThemeBean) mThemeBean.clone();
			}
		}
		mThemeResManager.loadData();
	}

	/**
	 * The new city comes back through startActivityForResult under the given request code.
	 */
	private void gotoAddCity(int requestCode) {
		Intent intent = AddCityActivity.getForResultIntent(getApplicationContext());
		startActivityForResult(intent, requestCode);
	}

	public static final int REQUEST_CODE_ADD_CITY = 101;
	public static final int REQUEST_CODE_ADD_CITY_AND_SAVE = 102;

	/**
	 * Handles panel requests: adding a city, or opening the theme store with the sender's address
	 * and this widget's id.
	 */
	@Override
	public void onReceive(PostOffice.PMessage msg) {
		switch (msg.mWhat) {
		case MsgConstants.WHAT_ADD_CITY:
			gotoAddCity(REQUEST_CODE_ADD_CITY);
			break;

		case MsgConstants.WHAT_GO_TO_THEME_STORE:
			gotoThemeStore(msg.getSenderAddressId(), mWidgetInfoBean.getmWidgetId());
			break;

		default:
			break;
		}
	}

	/**
	 * A new widget always asks before quitting; other modes ask only when the editor reports
	 * unsaved changes.
	 */
	@Override
	public void onBackPressed() {
		if (mEntrance == 1) {
			confirmQuit();
		} else if (mEditor.needSave()) {
			confirmQuit();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected PostOffice.PMessager getPMessager() {
		return mPMessager;
	}

	/**
	 * This messenger ignores incoming messages and is used here only to send from
	 * setDateFormatEnabled.
	 */
	private PostOffice.PMessager mPMessager = new PostOffice.PMessager(19) {
		
		@Override
		public void onReceive(PostOffice.PMessage msg) {
		}
	};

	// 数据就绪及主题变化时的广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			if ("com.elrilia.magicwidget.ACTION_DATA_READY".equals(action)) {
				dealPreDataReady();
			} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE".equals(action)) {
				WidgetThemeManager themeManager = WidgetThemeManager.getSingleton();
				// A missing id becomes INVALID_APPWIDGET_ID, which never matches a valid widget,
				// so the update is ignored.
				final int appWidgetid = intent.getIntExtra("extra_appwidget_id",
						AppWidgetManager.INVALID_APPWIDGET_ID);
				ThemeBean themeBean = themeManager.getThemeBean(appWidgetid);
				// Only a clock theme for this same widget replaces the editor's theme, and it is
				// cloned first so edits work on a copy.
				if (themeBean != null && themeBean instanceof ClockThemeBean && appWidgetid == mWidgetInfoBean.getmWidgetId()) {
					mThemeBean = (ClockThemeBean) themeBean;
					mThemeBean = (ClockThemeBean) mThemeBean.clone();
					mEditor.applyNewTheme(mThemeBean);
					mThemeBean = mEditor.getmThemeBean();
					mDiyPanelGroup.initThemeBean(mThemeBean);
					mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
				}
			} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES".equals(action)) {
				final String themeResId = intent.getStringExtra("extra_theme_res_id");
				ThemeResBean bean = mThemeResManager.getThemeResBean(themeResId);
				// If the resource is already loaded it is applied at once; otherwise a one-time
				// observer waits for the requested id.
				if (bean != null) {
					// 主题资源已经加载好了
					applyNewThemere(bean);
						
				} else {
					// 主题资源未加载好，等待加载好主题资源再应用
					mThemeResManager.addILoadThemeresObserver(new ThemeResManager.ILoadThemeresObserver() {
						
						@Override
						public void onNewThemeresLoadone(ThemeResBean themeResBean) {
							ThemeResBean requested = mThemeResManager.getThemeResBean(themeResId);
							if (requested != null) {
								// The observer removes itself only once the requested id is found,
								// so loads of other resources leave it registered.
								mThemeResManager.removeILoadThemeresObserver(this);
								applyNewThemere(requested);
							}
						}
					});
				}
			} else if ("com.elrilia.magicwidget.ACTION_CHANGE_THEME".equals(action)) {
				String delThemeResId = intent.getStringExtra("extra_delete_theme");
				// The list is re-sorted and the panels refreshed only when the resource was
				// actually removed.
				if (mThemeResManager.removeThemeRes(delThemeResId)) {
					// 从主题管理器中去除主题资源成功
					mThemeResManager.sortThemeResBeansByType();
					mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
				}
			}
		}
	};

	/**
	 * At the start of every swipe, the other-text panel is told to invalidate its color picker.
	 */
	@Override
	public void onScrollGroupStartScroll(HorizontalScrollGroup scrollGroup, int destScreen) {
		PostOffice.PMessage msg = new PostOffice.PMessage(MsgConstants.ADDRESS_DIY_OTHER_TEXT_PANEL);
		msg.mWhat = MsgConstants.WHAT_INVALIDATE_COLOR_PICKER;
		mPostOffice.tryPostMsg(msg);
	}

	/**
	 * When a swipe settles, the editor switches to the style on screen, and the setting panel's
	 * date format is enabled only for style 1.
	 */
	@Override
	public void onScrollGroupFinishScroll(HorizontalScrollGroup scrollGroup, int curScreen) {
		if (curScreen == 0) {
			mEditor.setCurrentStyle(1);
			setDateFormatEnabled(true);
		} else {
			mEditor.setCurrentStyle(2);
			setDateFormatEnabled(false);
		}
		mThemeBean = mEditor.getmThemeBean();
	}

	/**
	 * The widget name follows the screen, so a save stores the name of the style that was shown
	 * last.
	 */
	@Override
	public void onScrollGroupChange(HorizontalScrollGroup scrollGroup, int currentScreen, int screenCount) {
		if (currentScreen == 0) {
			mStyle1Title.setSelected(true);
			mStyle2Title.setSelected(false);
			mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type5_style1_name));
		} else {
			mStyle1Title.setSelected(false);
			mStyle2Title.setSelected(true);
			mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type5_style2_name));
		}
	}

	@Override
	public void onScrollChanged(HorizontalScrollGroup scrollGroup, int l, int t, int currentScreen) {
		
	}

	/**
	 * Links the shared panels to this activity: widget type 5, the shared loader, post office and
	 * download manager, and the style of the editor's current theme.
	 */
	private class ThisFunctionAdapter extends FunctionAdapter {

		@Override
		public BitmapLoader createBitmapLoader() {
			return mBitmapLoader;
		}

		@Override
		public int getEditWidgetType() {
			return 5;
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
		public DiyActivity getDiyActivity() {
			return AppWidgetClock41DiyActivity.this;
		}

		@Override
		public int getEditWidgetStyle() {
			return mEditor.getmThemeBean().getmStyle();
		}
	}

	/**
	 * A finished download is loaded only when the manager's data exists and the id is not already
	 * loaded, which prevents a second load of the same resource.
	 */
	@Override
	public void onDownloadComplete(StoreDownloadTask downloadTask) {
		if (downloadTask != null) {
			String resId = downloadTask.getResId();
			
			if (mThemeResManager.isDataReady() && mThemeResManager.getThemeResBean(resId) == null) {
				mThemeResManager.startLoadThemeRes(resId);
			}
		}
	}

	@Override
	public void onDownloadTaskCountChange(int count) {
		
	}

	@Override
	public void onDownloadingStateChange(boolean downloading) {
		notifyPanelDownloadingThemeresStateChange(downloading);
	}

	/**
	 * Each newly loaded theme resource refreshes the resource list shown in the panels.
	 */
	@Override
	public void onNewThemeresLoadone(ThemeResBean themeResBean) {
		if (themeResBean != null) {
			// 刷新主题资源List
			mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
		}
	}

	/**
	 * Sends the all-data-ready message to seven panel addresses; the payload is only a placeholder
	 * Object.
	 */
	private void notifyPanelsAllDateReady() {
		notifyPanels(new int[]{MsgConstants.ADDRESS_DIY_BG_PANEL,
				MsgConstants.ADDRESS_DIY_REFRESH_PANEL, MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL,
				MsgConstants.ADDRESS_DIY_TEMP_PANEL, MsgConstants.ADDRESS_DIY_OTHER_TEXT_PANEL,
				MsgConstants.ADDRESS_DIY_OTHER_SETTING_PANEL, MsgConstants.ADDRESS_DIY_TIME_PANEL}, 
				MsgConstants.WHAT_ALL_DATA_READY, new Object());
	}
	
	/**
	 * Only five panels are told, without the other-text and other-setting panels, and the payload
	 * is the boolean state.
	 */
	private void notifyPanelDownloadingThemeresStateChange(boolean downloading) {
		notifyPanels(new int[]{MsgConstants.ADDRESS_DIY_BG_PANEL,
				MsgConstants.ADDRESS_DIY_REFRESH_PANEL, MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL,
				MsgConstants.ADDRESS_DIY_TEMP_PANEL, MsgConstants.ADDRESS_DIY_TIME_PANEL}, 
				MsgConstants.WHAT_DOWNLOADING_THEME_RES_STATE_CHANGE, downloading);
	}
	
	/**
	 * Builds both style themes from the chosen resource and copies the editor's current settings
	 * onto both, so switching the look keeps the user's settings.
	 */
	private void applyNewThemere(ThemeResBean themeResBean) {
		if (themeResBean != null) {
			ClockThemeBean theme1 = (ClockThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(
					getApplicationContext(), themeResBean,
					5, 1);
			
			ClockThemeBean theme2 = (ClockThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(
					getApplicationContext(), themeResBean,
					5, 2);
			
			// 保留原来的设置
			theme1.setmSetting(mEditor.getmThemeBean().getmSetting());
			theme2.setmSetting(mEditor.getmThemeBean().getmSetting());
			
			mEditor.setNewTheme(theme1, theme2);
			mThemeBean = mEditor.getmThemeBean();
			
			mDiyPanelGroup.initThemeBean(mThemeBean);
			mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
		}
	}
	
	/**
	 * Sends the flag to the other-setting panel through mPMessager; true is sent for style 1 and
	 * false for style 2.
	 */
	private void setDateFormatEnabled(boolean onlyTime) {
		PostOffice.PMessage msg = new PostOffice.PMessage(MsgConstants.ADDRESS_DIY_OTHER_SETTING_PANEL);
		msg.mWhat = 6;
		msg.mExtra = onlyTime;
		mPMessager.trySendMsg(msg);
	}
}
