/*
 * Runs the DIY editing screen for the 4x2 clock widget (widget type 4): it works out which widget
 * is being edited from the launching intent, waits for the managers and theme resources to load,
 * gives Clock42Editor a working theme copy, and saves through the editor. Theme data flows from
 * WidgetThemeManager or ThemeResManager into mThemeBean, then into the editor, and is read back
 * from the editor before DiyPanelGroup gets it, so the panels and the editor edit one bean.
 * Loading runs dealPreDataReady, then the asynchronous ThemeResManager.loadData, then
 * onProcessFinish, then initData. While the screen is open, app broadcasts apply theme updates,
 * apply theme resources and remove deleted ones. The entrance code decides how a successful save
 * ends the screen.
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
import com.elrilia.magicwidget.diy.preview.Clock42Preview;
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
import com.elrilia.magicwidget.util.CommonUtil;
import com.evrotia.core.util.Loger;

/**
 * <br>类描述: 迷你大时钟4*2模块diy
 */
public class AppWidgetClock42DiyActivity extends DiyActivity implements View.OnClickListener,
	IProcessListener, PostOffice.IReceiver, ThemeResManager.ILoadThemeresObserver {
	
	private final String mLogTag = "AppWidgetClock42DiyActivity";
	
	private View mDiyDone;
	
	/**
	 * Receives mStyle1 as both of its preview arguments and owns the working theme; saving goes
	 * through its save method.
	 */
	private Clock42Editor mEditor;
	
	private FunctionAdapter mFunctionAdapter;
	
	private Clock42Preview mStyle1;

	private DiyPanelGroup mDiyPanelGroup;

	private OperatToolbar mOperatToolbar;

	private BitmapLoader mBitmapLoader;

	/**
	 * Working clock theme: a clone of the saved theme (entrances 2 and 3), or null until initData
	 * builds one; after each theme change it is reassigned to the editor's bean.
	 */
	private ClockThemeBean mThemeBean;

	private Animation mAlphaAnim;

	private TextView mStyle1Title;

	private ThemeResManager mThemeResManager;

	/**
	 * Request code for the AddCityActivity started when a panel sends WHAT_ADD_CITY.
	 */
	public static final int REQUEST_CODE_ADD_CITY = 101;

	public static final int REQUEST_CODE_ADD_CITY_AND_SAVE = 102;

	/**
	 * Handles four app actions; onCreate sets this field to null when there is no widget to edit,
	 * so onDestroy does not unregister a receiver that was never registered.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("com.elrilia.magicwidget.ACTION_DATA_READY".equals(action)) {
					dealPreDataReady();
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE".equals(action)) {
					
					WidgetThemeManager themeManager = WidgetThemeManager.getSingleton();
					// A missing extra gives 0, and onCreate finishes whenever the edited widget id
					// is 0.
					int appWidgetIds = intent.getIntExtra("extra_appwidget_id", 0);
					ThemeBean themeBean = themeManager.getThemeBean(appWidgetIds);
					// Updates for other widgets and themes that are not clock themes are ignored;
					// instanceof also guards the cast below.
					if (themeBean != null && themeBean instanceof ClockThemeBean && appWidgetIds == mWidgetInfoBean.getmWidgetId()) {
						mThemeBean = (ClockThemeBean) themeBean;
						// Cloned so the editor works on a copy, not the instance the theme manager
						// returned.
						mThemeBean = (ClockThemeBean) mThemeBean.clone();
						
						mEditor.applyNewTheme(mThemeBean);
						
						// The panels are given the editor's bean rather than the local copy, so
						// both edit the same object.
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
						// The resource is not loaded yet, so a one-shot observer waits; it ignores
						// loads until the requested id appears, then removes itself before
						// applying it.
						mThemeResManager.addILoadThemeresObserver(new ThemeResManager.ILoadThemeresObserver() {
							
							@Override
							public void onNewThemeresLoadone(ThemeResBean themeResBean) {
								ThemeResBean requested = mThemeResManager.getThemeResBean(resId);
								if (requested == null) {
									return;
								}
								mThemeResManager.removeILoadThemeresObserver(this);
								applyNewThemere(requested);
							}
						});
					}
				} else if ("com.elrilia.magicwidget.ACTION_CHANGE_THEME".equals(action)) {
					String deleteThemereId = intent.getStringExtra("extra_delete_theme");
					// Panels are refreshed only when a resource was actually removed, and the list
					// is re-sorted first.
					if (mThemeResManager.removeThemeRes(deleteThemereId)) {
						mThemeResManager.sortThemeResBeansByType();
						mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
					}
				}
			}
		}
	};

	private WidgetInfoBean mWidgetInfoBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (CommonUtil.isM9Screen(getApplicationContext())) {
			setContentView(R.layout.appwidget_clock_42_diy_act);
		} else {
			setContentView(R.layout.appwidget_clock_42_diy_act);
		}
		
		//固定属性
		mBitmapLoader = new BitmapLoader(getApplicationContext());
		// Gives the preview and panels the activity's shared bitmap loader, post office and
		// download manager.
		mFunctionAdapter = new ThisFunctionAdapter();
		// Fade-in of 400 ms used when initData first shows the preview.
		mAlphaAnim = new AlphaAnimation(0, 1);
		mAlphaAnim.setDuration(400);
		
		Intent intent = getIntent();
		if (intent != null) {
			// Entrance codes as handled below: 2 edits an existing widget, 3 restores one, 4 sets
			// up a new type-4 widget for a given id, and anything else, 1 by default, acts as the
			// widget configuration screen.
			mEntrance = intent.getIntExtra("entrance", 1);
			switch (mEntrance) {
			// The widget's info and saved theme are read at once; if no theme is stored, initData
			// later builds a default one.
			case 2:
				int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				WidgetInfoManager widgetInfoManager = WidgetInfoManager.getSingleton();
				mWidgetInfoBean = widgetInfoManager.getWidgetInfoBean(widgetId);
				WidgetThemeManager themeManager = WidgetThemeManager.getSingleton();
				mThemeBean = (ClockThemeBean) themeManager.getThemeBean(widgetId);
				if (mThemeBean != null) {
					mThemeBean = (ClockThemeBean) mThemeBean.clone();
				}
				break;
			// Only the id is kept here; dealPreDataReady fetches the stored info and theme once
			// the managers are ready.
			case 3:
				int restoreWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				mWidgetInfoBean = new WidgetInfoBean();
				mWidgetInfoBean.setmWidgetId(restoreWidgetId);
				break;
			case 4:
				int mainWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				mWidgetInfoBean = new WidgetInfoBean();
				mWidgetInfoBean.setmWidgetId(mainWidgetId);
				mWidgetInfoBean.setmWidgetType(4);
				mWidgetInfoBean.setmWidgetName(this.getString(R.string.widget_type4_style1_name));
				break;
			// Follows the app widget configuration contract: the result is RESULT_CANCELED up
			// front, so leaving without saving cancels placement, and only onSaveDone sets
			// RESULT_OK.
			default:
				mWidgetInfoBean = new WidgetInfoBean();
				mWidgetInfoBean.setmWidgetType(4);
				mWidgetInfoBean.setmWidgetName(this.getString(R.string.widget_type4_style1_name));

				Bundle extras = intent.getExtras();
				if (extras != null) {
					// Without the extra the id is INVALID_APPWIDGET_ID, which is 0, so the check
					// below closes the screen.
					int appWidgetId = extras.getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID,
							AppWidgetManager.INVALID_APPWIDGET_ID);
					mWidgetInfoBean.setmWidgetId(appWidgetId);
					setResult(RESULT_CANCELED, null);
				}
				break;
			}
		}
		
		if (mWidgetInfoBean == null || mWidgetInfoBean.getmWidgetId() == 0) {
			mBroadcastReceiver = null;
			finish();
			return;
		}

		View rootView = findViewById(R.id.widget_preview);
		mStyle1 = new Clock42Preview(rootView, this);
		mStyle1.setBitmapLoader(mFunctionAdapter.createBitmapLoader());
		// Kept invisible until initData has a theme to draw, then faded in.
		mStyle1.getRootView().setVisibility(View.INVISIBLE);

		mEditor = new Clock42Editor(this, mStyle1, mStyle1, mWidgetInfoBean);
		ViewGroup panelContainer = (ViewGroup) findViewById(R.id.operat_panel_container);
		mDiyPanelGroup = new DiyPanelGroup(this, mEditor, mFunctionAdapter, panelContainer);
		final int toolbarTypes[] = new int[] { DiyOperatItem.OPERAT_TYPE_BG,
				DiyOperatItem.OPERAT_TYPE_TIME, DiyOperatItem.OPERAT_TYPE_TEXT,
				DiyOperatItem.OPERAT_TYPE_OTHER };
		ScrollTab toolBar = (ScrollTab) findViewById(R.id.tool_bar);
		// One visible slot per tab, so all four tabs fit without scrolling.
		toolBar.setVisibleItemCount(toolbarTypes.length);
		toolBar.setIsShowRightSideHalf(false);
		mOperatToolbar = new OperatToolbar(toolbarTypes, toolBar, getLayoutInflater(),
				mDiyPanelGroup);
		// Disabled until initData has given the panels a theme.
		mOperatToolbar.setEnabled(false);
		mDiyDone = findViewById(R.id.diy_done);
		mDiyDone.setOnClickListener(this);
		mStyle1Title = (TextView) findViewById(R.id.style1_title);
		mStyle1Title.setSelected(true);
		
		mThemeResManager = new ThemeResManager(getApplicationContext());
		mThemeResManager.setThemeresSortRule(new int[] { 2, 1 });
		// The process listener makes onProcessFinish start initData once loadData completes; the
		// load observer refreshes panels when single resources load later.
		mThemeResManager.registerIProcessListener(this);
		mThemeResManager.addILoadThemeresObserver(this);
		
		//注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elrilia.magicwidget.ACTION_DATA_READY");
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE");
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES");
		filter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_THEME");
		registerReceiver(mBroadcastReceiver, filter);
		
		ManagerScheduler scheduler = ManagerScheduler.getSingleton();
		// If the managers are already ready, loading starts here instead of waiting for the
		// data-ready broadcast.
		if (scheduler.isAllManagerReady()) {
			dealPreDataReady();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		if (mBroadcastReceiver != null)
			unregisterReceiver(mBroadcastReceiver);
		if (mBitmapLoader != null)
			mBitmapLoader.release();
		// Null when onCreate returned early, in which case nothing was registered.
		if (mThemeResManager != null) {
			mThemeResManager.unRegisterIProcessListener(this);
			mThemeResManager.removeILoadThemeresObserver(this);
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(mDiyDone)) {
			saveDiyData();
		}
	}
	
	private void saveDiyData() {
		mEditor.save();
	}
	
	/**
	 * On success the end depends on the entrance: 1 returns RESULT_OK with the widget id, 3 hands
	 * the info bean to restoreWidget, 1 and 4 ask AppWidgetService to refresh the widget, and
	 * other codes keep the screen open. On failure a fail toast is shown and the screen stays.
	 */
	public void onSaveDone(boolean success) {
		if (success) {
			switch (mEntrance) {
			case 1:
				Loger.d(mLogTag, "mAppWidgetId: " + mWidgetInfoBean.getmWidgetId());
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						mWidgetInfoBean.getmWidgetId());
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
				WidgetInfoManager widgetInfoManager = WidgetInfoManager.getSingleton();
				widgetInfoManager.restoreWidget(mWidgetInfoBean);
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

	private void showToast(int resId) {
		showToast(getString(resId));
	}
	
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 请开启{@link AppWidgetService}服务接口，请求刷新本widget
	 * 
	 */
	private void requestAppWidgetService() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AppWidgetService.class);
		int requestCode = 7;
		intent.putExtra("appwidget_service_request_key_code", requestCode);
		intent.putExtra("appwidget_service_request_key_action",
				"com.elrilia.magicwidget.action.APPWIDGET_UPDATE");

		// Only this widget's id goes in the ids extra.
		int[] appWidgetIds = new int[] { mWidgetInfoBean.getmWidgetId() };
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

		getApplicationContext().startService(intent);
	}
	
	@Override
	public void onProcessProgress(DataManager who, int progress) {
	}

	@Override
	public void onProcessFinish(DataManager who) {
		// Unregistered first, so a later load run caused by another data-ready broadcast does not
		// call initData again.
		mThemeResManager.unRegisterIProcessListener(this);
		initData();
	}

	/**
	 * Builds the editor's theme after resources load, then enables the editor, panels, preview and
	 * toolbar in that order. With no saved theme it uses the magic-theme-res-style1 resource, or
	 * the built-in default resource if it is absent, and marks the theme new; otherwise it clones
	 * the saved theme.
	 */
	private void initData() {
		int style = 1;
		
		mThemeResManager.sortThemeResBeansByType();
		WidgetResViewBean widgetResViewBean = mThemeResManager.getWidgetResViewBean();
		
		ClockThemeBean themeBean = null;
		boolean isNew = false;
		if (mThemeBean == null) {
			ThemeResBean themeResBean = mThemeResManager.getThemeResBean("magic-theme-res-style1");
			if (themeResBean == null) {
				themeResBean = ThemeResManager.makeDefaultThemeResBeanRes1(getApplicationContext());
			}

			int widgetType = 4;
			themeBean = (ClockThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(
					getApplicationContext(), themeResBean, widgetType, 1);
			isNew = true;
		} else {
			// The saved style is read before the bean is reset: a saved style of 2 gives a bean
			// with style 1 while setCurrentStyle still receives 2.
			style = mThemeBean.getmStyle();
			themeBean = (ClockThemeBean) mThemeBean.clone();
		}
		
		// 为迷你时钟4*2重置样式，并重置
		themeBean.setmStyle(1);
		
		// The same bean fills both theme arguments, as the one preview filled both preview
		// arguments in onCreate.
		mEditor.setmThemeBean(themeBean, themeBean, isNew);
		mEditor.setCurrentStyle(style);
		
		mThemeBean = mEditor.getmThemeBean();
		mEditor.notifyAllDataReady();

		mDiyPanelGroup.initThemeBean(mThemeBean);
		mDiyPanelGroup.notifyDataChange(widgetResViewBean);

		mStyle1.getRootView().setVisibility(View.VISIBLE);
		mStyle1.getRootView().startAnimation(mAlphaAnim);

		// The base activity is marked ready before the panels are told, and the current download
		// state is sent so the panels show it from the start.
		markAllDataReady();
		notifyPanelDownloadingThemeresStateChange(mStoreDownloadManager.isDownloadingThemereses());
		notifyPanelsAllDateReady();
		
		mOperatToolbar.setEnabled(true);
	}

	/**
	 * Runs on each data-ready broadcast and possibly once from onCreate. For a restore it replaces
	 * the placeholder info bean, which holds only the id, with the stored one and fetches the
	 * stored theme before loading starts.
	 */
	private void dealPreDataReady() {
		if (mEntrance == 3) {
			WidgetInfoManager widgetInfoManager = WidgetInfoManager.getSingleton();
			mWidgetInfoBean = widgetInfoManager.getWidgetInfoBean(mWidgetInfoBean.getmWidgetId());
			mEditor.setmWidgetInfoBean(mWidgetInfoBean);

			WidgetThemeManager themeManager = WidgetThemeManager.getSingleton();
			mThemeBean = (ClockThemeBean) themeManager.getThemeBean(mWidgetInfoBean.getmWidgetId());
			if (mThemeBean != null) {
				mThemeBean = (ClockThemeBean) mThemeBean.clone();
			}
		}

		mThemeResManager.loadData(); // 异步加载
	}

	private void gotoAddCity(int requestCode) {
		Intent intent = AddCityActivity.getForResultIntent(getApplicationContext());
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onReceive(PostOffice.PMessage msg) {
		switch (msg.mWhat) {
		case MsgConstants.WHAT_ADD_CITY:
			gotoAddCity(REQUEST_CODE_ADD_CITY);
			break;
		case MsgConstants.WHAT_GO_TO_THEME_STORE:
			// The sending panel's address is passed to gotoThemeStore together with this widget's
			// id.
			int senderId = msg.getSenderAddressId();
			gotoThemeStore(senderId, mWidgetInfoBean.getmWidgetId());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returned from getPMessager; its own onReceive does nothing.
	 */
	private PostOffice.PMessager mPMessager = new PostOffice.PMessager(18) {

		@Override
		public void onReceive(PostOffice.PMessage msg) {
		}
		
	};

	@Override
	protected PostOffice.PMessager getPMessager() {
		return mPMessager;
	}

	@Override
	public void onDownloadComplete(StoreDownloadTask task) {
		if (task != null) {
			String resId = task.getResId();
			// A finished download is loaded only when the resource list is ready and does not
			// already hold that id.
			if (mThemeResManager.isDataReady()
					&& mThemeResManager.getThemeResBean(resId) == null) {
				mThemeResManager.startLoadThemeRes(resId);
			}
		}
	}

	@Override
	public void onDownloadTaskCountChange(int count) {
		// nothing
	}

	@Override
	public void onDownloadingStateChange(boolean downloading) {
		// Forwarded to the same panels that initData informs.
		notifyPanelDownloadingThemeresStateChange(downloading);
	}

	@Override
	public void onNewThemeresLoadone(ThemeResBean newThemereBean) {
		if (newThemereBean != null) {
			// Refreshes the panels' resource list once a new resource has loaded.
			mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
		}
	}

	private void notifyPanelsAllDateReady() {
		// Sent to seven panel addresses, with a plain Object as payload.
		notifyPanels(new int[] { MsgConstants.ADDRESS_DIY_BG_PANEL,
				MsgConstants.ADDRESS_DIY_REFRESH_PANEL, MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL,
				MsgConstants.ADDRESS_DIY_TEMP_PANEL, MsgConstants.ADDRESS_DIY_OTHER_TEXT_PANEL,
				MsgConstants.ADDRESS_DIY_OTHER_SETTING_PANEL, MsgConstants.ADDRESS_DIY_TIME_PANEL },
				MsgConstants.WHAT_ALL_DATA_READY, new Object());
	}

	private void notifyPanelDownloadingThemeresStateChange(boolean downloading) {
		// Goes to five panels; the other-text and other-setting panels get no download state.
		notifyPanels(new int[] { MsgConstants.ADDRESS_DIY_BG_PANEL,
				MsgConstants.ADDRESS_DIY_REFRESH_PANEL, MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL,
				MsgConstants.ADDRESS_DIY_TEMP_PANEL, MsgConstants.ADDRESS_DIY_TIME_PANEL },
				MsgConstants.WHAT_DOWNLOADING_THEME_RES_STATE_CHANGE,
				downloading);
	}
	
	private void applyNewThemere(ThemeResBean themeResBean) {
		if (themeResBean != null) {
			// Builds a fresh type-4, style-1 theme from the resource, then copies getmSetting from
			// the current editor theme, so applying a resource keeps that setting value.
			ClockThemeBean themeBean = (ClockThemeBean) ThemeConfiguration
					.makeThemeBeanFormThemeResBean(getApplicationContext(), themeResBean,
							4, 1);
			themeBean.setmSetting(mEditor.getmThemeBean().getmSetting());
			// Both editor theme arguments again get the same bean, and the field and panels are
			// then synced to the editor's bean.
			mEditor.setNewTheme(themeBean, themeBean);
			mThemeBean = mEditor.getmThemeBean();
			mDiyPanelGroup.initThemeBean(mThemeBean);
			mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
		}
	}
	
	/**
	 * Exposes the activity's shared objects to the panels and preview and reports the edited
	 * widget type.
	 */
	private class ThisFunctionAdapter extends FunctionAdapter {
		
		@Override
		public BitmapLoader createBitmapLoader() {
			return mBitmapLoader;
		}
		
		@Override
		public int getEditWidgetType() {
			// Widget type 4, as set on every new info bean in onCreate and used when themes are
			// built.
			return 4;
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
			return AppWidgetClock42DiyActivity.this;
		}
	}

	@Override
	public void onBackPressed() {
		// Entrance 1 always asks before leaving, since leaving cancels the placement; other
		// entrances ask only when the editor reports unsaved changes.
		if (mEntrance == 1) {
			confirmQuit();
		} else {
			if (mEditor.needSave()) {
				confirmQuit();
			} else {
				super.onBackPressed();
			}
		}
	}
}
