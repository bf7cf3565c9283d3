/*
 * Drives the editing screen for one home-screen app widget of type 1. Two preview layouts sit as
 * pages in a HorizontalScrollGroup. A Current42Editor holds one theme per layout, and a
 * DiyPanelGroup opened from an OperatToolbar edits them. onCreate reads the entrance mode and
 * widget id from the intent, builds the views and registers a broadcast receiver. Once
 * ManagerScheduler reports all managers ready, or ACTION_DATA_READY arrives, dealPreDataReady
 * starts ThemeResManager loading, and onProcessFinish calls initData to fill the editor and show
 * the previews. Tapping done first makes sure a weather city is set, then saves through the
 * editor, and onSaveDone closes the screen in a way that depends on the entrance.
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
import com.elrilia.magicwidget.dialog.ConfirmDialog;
import com.elrilia.magicwidget.diy.panel.DiyOperatItem;
import com.elrilia.magicwidget.diy.panel.DiyPanelGroup;
import com.elrilia.magicwidget.diy.panel.OperatToolbar;
import com.elrilia.magicwidget.diy.preview.Current42Preview;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.diy.themeres.ThemeResManager;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.service.AppWidgetService;
import com.elrilia.magicwidget.store.download.StoreDownloadManager;
import com.elrilia.magicwidget.store.download.StoreDownloadTask;
import com.elrilia.magicwidget.util.BitmapLoader;
import com.elrilia.magicwidget.util.CommonUtil;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;

/**
 * 
 * 42widget diy主界面
 *
 */
public class AppWidgetCurrent42DiyActivity extends DiyActivity implements View.OnClickListener,
		IProcessListener, PostOffice.IReceiver, HorizontalScrollGroup.IEventListener,
		ThemeResManager.ILoadThemeresObserver {
	/**
	 * Add-city request whose result only refreshes the current city in the editor; the
	 * REQUEST_CODE_ADD_CITY_AND_SAVE result also saves.
	 */
	public static final int REQUEST_CODE_ADD_CITY = 101; // 请求码:添加城市
	public static final int REQUEST_CODE_ADD_CITY_AND_SAVE = 102; // 请求码:添加城市,
																	// 添加完毕后保存
	private final String mLogTag = "AppWidgetCurrent42DiyActivity";
	/**
	 * The token records how a save was started; onSaveDone reads it for entrance 1 to decide
	 * whether to show the success toast.
	 */
	private static final int SAVE_TOKEN_NONE = 1; // 保存标识:正常保存
	private static final int SAVE_TOKEN_ADD_CITY = 2; // 保存标识:提示添加城市,
														// 添加完毕后保存
	private DiyPanelGroup mDiyPanelGroup;
	private OperatToolbar mOperatToolbar;
	private HorizontalScrollGroup mHorizontalScrollGroup;
	private Current42Preview mStyle1;
	private Current42Preview mStyle2;
	private View mDiyDone;
	private TextView mStyle1Title;
	private TextView mStyle2Title;
	/**
	 * The theme of the currently selected style, read back from the editor after each change;
	 * before initData it is a clone of the stored theme, or null when none was saved.
	 */
	private Current42ThemeBean mThemeBean;
	private Current42Editor mCurrent42Editor;
	private BitmapLoader mBitmapLoader;
	private FunctionAdapter mFunctionAdapter;
	private Animation mAlphaAnim;
	private WidgetInfoBean mWidgetInfoBean;
	/**
	 * The activity is both its process listener, so initData runs when loading finishes, and its
	 * load observer, so panels refresh when a new resource loads.
	 */
	private ThemeResManager mThemeResManager;
	/** 保存token */
	private int mSaveToken = SAVE_TOKEN_NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A separate layout is used when CommonUtil.isM9Screen reports a matching screen; the rest
		// of setup looks up the same view ids in either layout.
		if (CommonUtil.isM9Screen(getApplicationContext())) {
			setContentView(R.layout.appwidget_current_42_diy_act_m9);
		} else {
			setContentView(R.layout.appwidget_current_42_diy_act);
		}

		mBitmapLoader = new BitmapLoader(getApplicationContext());
		mFunctionAdapter = new ThisFunctionAdapter();

		// 初始化动画
		mAlphaAnim = new AlphaAnimation(0f, 1.0f);
		// This 400 ms fade-in is started once in initData, on whichever preview is shown first.
		mAlphaAnim.setDuration(400);

		Intent intent = getIntent();
		if (intent != null) {
			// The entrance selects how the widget info is obtained here and how onSaveDone
			// finishes; a missing extra counts as entrance 1.
			mEntrance = intent.getIntExtra("entrance", 1);

			switch (mEntrance) {
			// Entrance 2 edits an existing widget: its stored info and theme are read at once, and
			// the editor works on the result of clone() rather than the manager's bean.
			case 2:
				int appWidgetId = intent
						.getIntExtra(
								AppWidgetManager.EXTRA_APPWIDGET_ID,
								AppWidgetManager.INVALID_APPWIDGET_ID);
				mWidgetInfoBean = WidgetInfoManager.getSingleton()
						.getWidgetInfoBean(appWidgetId);
				mThemeBean = (Current42ThemeBean) WidgetThemeManager
						.getSingleton().getThemeBean(appWidgetId);
				if (mThemeBean != null) {
					mThemeBean = (Current42ThemeBean) mThemeBean.clone();
				}
				break;

			// Entrance 3 keeps only the id for now; dealPreDataReady replaces this bean with the
			// stored one and loads the theme once the managers are ready.
			case 3:
				appWidgetId = intent.getIntExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);

				mWidgetInfoBean = new WidgetInfoBean();
				mWidgetInfoBean.setmWidgetId(appWidgetId);
				break;
			// Entrance 4 builds fresh info like entrance 1 but reads the id straight from the
			// intent and sets no activity result.
			case 4:
				appWidgetId = intent.getIntExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);

				mWidgetInfoBean = new WidgetInfoBean();
				mWidgetInfoBean.setmWidgetId(appWidgetId);
				mWidgetInfoBean.setmWidgetType(1);
				mWidgetInfoBean
						.setmWidgetName(getString(R.string.widget_type1_style1_name));
				break;
			// Entrance 1 and any unknown value: RESULT_CANCELED is set first, so leaving before a
			// successful save reports a cancel; onSaveDone later replaces it with RESULT_OK.
			case 1:
			default:
				mWidgetInfoBean = new WidgetInfoBean();
				mWidgetInfoBean.setmWidgetType(1);
				mWidgetInfoBean
						.setmWidgetName(getString(R.string.widget_type1_style1_name));
				final Bundle extras = intent.getExtras();
				if (extras != null) {
					appWidgetId = extras.getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID,
							AppWidgetManager.INVALID_APPWIDGET_ID);
					mWidgetInfoBean.setmWidgetId(appWidgetId);
					setResult(RESULT_CANCELED, null);
				}
				break;
			}
		}

		// Clearing the receiver here makes onDestroy skip unregistering it.
		if (mWidgetInfoBean == null || mWidgetInfoBean.getmWidgetId() == 0) {
			// A null intent leaves mWidgetInfoBean null, and a missing id extra gives
			// INVALID_APPWIDGET_ID, which is 0; both cases close the screen before any view is
			// built.
			mBroadcastReceiver = null;
			finish();
			return;
		}

		mHorizontalScrollGroup = (HorizontalScrollGroup) findViewById(R.id.horizontalScrollGroup);

		/* 桌面预览 */
		View view1 = getLayoutInflater().inflate(
				R.layout.appwidget_current_42_style1_preview_item_view, null);
		// Each preview wraps the widget view inside its own inflated page; both share the
		// activity's single BitmapLoader through the adapter.
		mStyle1 = new Current42Preview(
				view1.findViewById(R.id.current_widget_42), this);
		mStyle1.setBitmapLoader(mFunctionAdapter.createBitmapLoader());

		View view2 = getLayoutInflater().inflate(
				R.layout.appwidget_current_42_style2_preview_item_view, null);
		mStyle2 = new Current42Preview(
				view2.findViewById(R.id.current_widget_42), this);
		mStyle2.setBitmapLoader(mFunctionAdapter.createBitmapLoader());

		/* 设置预览隐藏，设置数据后，显示 */
		mStyle1.getRootView().setVisibility(View.INVISIBLE);
		mStyle2.getRootView().setVisibility(View.INVISIBLE);

		// The order of adding fixes page 0 as style 1 and page 1 as style 2, which onClick,
		// initData and the scroll callbacks all rely on.
		mHorizontalScrollGroup.addView(view1);
		mHorizontalScrollGroup.addView(view2);
		mHorizontalScrollGroup.notifyViewsChanged();
		mHorizontalScrollGroup.getScreenScroller().setCurrentScreen(0);
		mHorizontalScrollGroup.setCycleMode(false);
		mHorizontalScrollGroup.setEventListener(this);

		// The editor gets both previews and the same WidgetInfoBean instance this activity changes
		// when a city or page changes.
		mCurrent42Editor = new Current42Editor(this, mStyle1, mStyle2,
				mWidgetInfoBean);
		mDiyPanelGroup = new DiyPanelGroup(
				this,
				mCurrent42Editor,
				mFunctionAdapter,
				(ViewGroup) findViewById(R.id.operat_panel_container));

		// These operation types decide which tabs the toolbar offers and which panels
		// DiyPanelGroup can open.
		int[] supportFeatrue = new int[] { DiyOperatItem.OPERAT_TYPE_BG,
				DiyOperatItem.OPERAT_TYPE_WEATHER_ICON, DiyOperatItem.OPERAT_TYPE_TEMP,
				DiyOperatItem.OPERAT_TYPE_TIME, DiyOperatItem.OPERAT_TYPE_TEXT,
				DiyOperatItem.OPERAT_TYPE_REFRESH, DiyOperatItem.OPERAT_TYPE_OTHER };

		mOperatToolbar = new OperatToolbar(
				supportFeatrue,
				(ScrollTab) findViewById(R.id.tool_bar),
				getLayoutInflater(),
				mDiyPanelGroup);

		mDiyDone = findViewById(R.id.diy_done);
		mDiyDone.setOnClickListener(this);

		mStyle1Title = (TextView) findViewById(R.id.style1_title);
		mStyle2Title = (TextView) findViewById(R.id.style2_title);
		mStyle1Title.setOnClickListener(this);
		mStyle2Title.setOnClickListener(this);
		// The starting title selection matches page 0, chosen above.
		mStyle1Title.setSelected(true);
		mStyle2Title.setSelected(false);

		mThemeResManager = new ThemeResManager(getApplicationContext());
		mThemeResManager.registerIProcessListener(this);
		mThemeResManager.addILoadThemeresObserver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elrilia.magicwidget.ACTION_DATA_READY");
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE");
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES");
		filter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_THEME");
		// The receiver is registered before the readiness check, so an ACTION_DATA_READY broadcast
		// sent after this check still reaches dealPreDataReady.
		registerReceiver(mBroadcastReceiver, filter);

		ManagerScheduler scheduler = ManagerScheduler.getSingleton();
		// When the managers are already ready, loading starts now; otherwise it waits for
		// ACTION_DATA_READY.
		if (scheduler.isAllManagerReady()) {
			dealPreDataReady();
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is null only when onCreate finished early without registering it.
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

	@Override
	public void onClick(View v) {
		if (v.equals(mDiyDone)) {
			checkNoCityOrSave();

		} else if (v.equals(mStyle1Title)) {
			mHorizontalScrollGroup.setCurScreen(0, true);

		} else if (v.equals(mStyle2Title)) {
			mHorizontalScrollGroup.setCurScreen(1, true);
		}
	}

	/**
	 * The token is stored before the editor saves, because onSaveDone reads it back afterwards.
	 */
	private void saveDiyData(int token) {
		mSaveToken = token;
		mCurrent42Editor.save();
	}

	/**
	 * On success, entrance 1 returns RESULT_OK with the widget id and asks the service to update
	 * the widget, entrance 3 restores the widget through WidgetInfoManager, and entrance 4 asks
	 * for a service update; entrances 1–4 then close the screen. On failure the screen stays open
	 * with an error toast.
	 */
	public void onSaveDone(boolean bSuccess) {
		if (bSuccess) {
			switch (mEntrance) {
			case 1:
				Loger.d(mLogTag, "mAppWidgetId: " + mWidgetInfoBean.getmWidgetId());

				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetInfoBean.getmWidgetId());
				setResult(RESULT_OK, resultValue);

				requestAppWidgetService();
				// For entrance 1 the toast appears only after the no-city path, meaning the dialog
				// was answered or a city was added.
				if (mSaveToken == SAVE_TOKEN_ADD_CITY) {
					showToast(R.string.save_success_tip);
				}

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
		}else{
			showToast(R.string.save_fail_tip);
		}
	}

	private void showToast(int msgRes) {
		showToast(getString(msgRes));
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The request carries key code 1, the update action and an id array holding only this widget's
	 * id.
	 */
	private void requestAppWidgetService() {
		// 请求Service, 更新Widget
		Intent service = new Intent();
		service.setClass(getApplicationContext(), AppWidgetService.class);
		service.putExtra("appwidget_service_request_key_code", 1);
		service.putExtra(
				"appwidget_service_request_key_action",
				"com.elrilia.magicwidget.action.APPWIDGET_UPDATE");
		service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { mWidgetInfoBean.getmWidgetId() });
		getApplicationContext().startService(service);
	}

	/**
	 * Builds the two style themes. Without a saved theme both come from the
	 * "magic-theme-res-style1" resource, one per layout, and style 1 is current. Otherwise both
	 * are clones of the saved theme and the saved style stays current; for example, a saved style
	 * 2 selects page 1 and fades in the second preview.
	 */
	private void initData() {
		int currentStyle = 1;
		WidgetResViewBean widgetResViewBean = mThemeResManager.getWidgetResViewBean();
		boolean isNewThemeBean = false;
		Current42ThemeBean themeBean0;
		Current42ThemeBean themeBean1;

		if (mThemeBean == null) {// 没有保存过主题
			ThemeResBean themereBean = mThemeResManager
					.getThemeResBean("magic-theme-res-style1");
			themeBean0 = (Current42ThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(
					getApplicationContext(), themereBean,
					ThemeResConfiguration.APP_WIDGET_CURRENT_42_STYLE,
					ThemeResConfiguration.APP_WIDGET_CURRENT_42_LAYOUT_ONE);
			themeBean1 = (Current42ThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(
					getApplicationContext(), themereBean,
					ThemeResConfiguration.APP_WIDGET_CURRENT_42_STYLE,
					ThemeResConfiguration.APP_WIDGET_CURRENT_42_LAYOUT_TWO);
			isNewThemeBean = true;

		} else {// 读取上次保存的主题
			currentStyle = mThemeBean.getmStyle();
			themeBean0 = (Current42ThemeBean) mThemeBean.clone();
			themeBean1 = (Current42ThemeBean) mThemeBean.clone();
		}

		// Each bean's style number is forced to match its page, whatever the source bean held.
		themeBean0.setmStyle(1);
		themeBean1.setmStyle(2);
		mCurrent42Editor.setmThemeBean(themeBean0, themeBean1,
				isNewThemeBean);
		mCurrent42Editor.setCurrentStyle(currentStyle);
		// mThemeBean is read back from the editor so it refers to the theme of the current style.
		mThemeBean = mCurrent42Editor.getmThemeBean();
		mCurrent42Editor.notifyAllDataReady();
		mDiyPanelGroup.initThemeBean(mThemeBean);
		mDiyPanelGroup.notifyDataChange(widgetResViewBean);

		/* 显示预览 */
		mStyle1.getRootView().setVisibility(View.VISIBLE);
		mStyle2.getRootView().setVisibility(View.VISIBLE);

		if (mThemeBean.getmStyle() == 1) {
			mHorizontalScrollGroup.setCurScreen(0, false);
			mStyle1.getRootView().startAnimation(mAlphaAnim);
		} else {
			mHorizontalScrollGroup.setCurScreen(1, false);
			mStyle2.getRootView().startAnimation(mAlphaAnim);
		}

		// Marks the data ready, then sends the store's current download state before the
		// all-data-ready message.
		markAllDataReady();
		notifyPanelDownloadingThemeresStateChange(mStoreDownloadManager.isDownloadingThemereses());
		notifyPanelsAllDateReady();
	}

	@Override
	public void onProcessProgress(DataManager manager, int whichSection) {

	}

	@Override
	public void onProcessFinish(DataManager manager) {
		// The listener is removed before initData, so a later loadData call from another
		// ACTION_DATA_READY does not run initData again.
		mThemeResManager.unRegisterIProcessListener(this);
		initData();
	}

	/** 准备数据 */
	private void dealPreDataReady() {
		// For entrance 3 the stored info replaces the placeholder bean built in onCreate and is
		// handed to the editor; a stored theme is cloned as in entrance 2.
		if (mEntrance == 3) {
			mWidgetInfoBean = WidgetInfoManager.getSingleton().getWidgetInfoBean(mWidgetInfoBean.getmWidgetId());
			mCurrent42Editor.setmWidgetInfoBean(mWidgetInfoBean);
			
			mThemeBean = (Current42ThemeBean) WidgetThemeManager.getSingleton().getThemeBean(mWidgetInfoBean.getmWidgetId());
			if (mThemeBean != null) {
				mThemeBean = (Current42ThemeBean) mThemeBean.clone();
			}
		}

		// When loading completes, the manager calls onProcessFinish.
		mThemeResManager.loadData();
	}

	/** 检查是否已有城市,如果没有则重新添加,或者忽略添加.已有则保存 */
	private void checkNoCityOrSave() {
		// If the widget's city has no weather data, the first sorted weather entry becomes its
		// city. With no weather data at all, a dialog offers to add a city and then save, or to
		// save without a city; either choice leads to the SAVE_TOKEN_ADD_CITY token.
		String currentCityId = mWidgetInfoBean.getmCurrentCityId();
		WeatherManger weatherManger = WeatherManger.getSingleton();
		WeatherBean weatherBean = weatherManger.getWeatherBean(currentCityId);
		if (weatherBean == null) {
			ArrayList<WeatherBean> weatherBeans = weatherManger.getSortedWeatherBeans();
			if (weatherBeans.size() > 0) {
				
				weatherBean = weatherBeans.get(0);
				mWidgetInfoBean.setmCurrentCityId(weatherBean.getCityId());
			}
		}
		
		if (weatherBean == null) {
			ConfirmDialog dialog = new ConfirmDialog(this, 2);
			dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
				@Override
				public void onConfirm(boolean okPressed) {
					if (okPressed) {// 添加城市
						gotoAddCity(REQUEST_CODE_ADD_CITY_AND_SAVE);
					} else {// 忽略添加城市
						saveDiyData(SAVE_TOKEN_ADD_CITY);
					}
				}
			});
			dialog.setTitleText(R.string.notice_title);
			dialog.setMessageText(R.string.widget_no_add_city);
			dialog.setOkText(R.string.add_city);
			dialog.setCancelText(R.string.widget_cancle_add_city);
			dialog.showDialog();
		} else {
			saveDiyData(SAVE_TOKEN_NONE);
		}
	}

	private void gotoAddCity(int requestCode) {
		Intent intent = AddCityActivity.getForResultIntent(getApplicationContext());
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The result code is not checked: both requests re-check the city even if adding was canceled,
	 * and the save request saves either way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_ADD_CITY:
			checkUpdateWidgetCurrentCity();
			mCurrent42Editor.notifyCurrentCityChange(mWidgetInfoBean.getmCurrentCityId());
			break;

		case REQUEST_CODE_ADD_CITY_AND_SAVE:
			checkUpdateWidgetCurrentCity();
			saveDiyData(SAVE_TOKEN_ADD_CITY);
			break;

		default:
			break;
		}
	}

	/**
	 * 检测并更新当前城市变化
	 */
	private void checkUpdateWidgetCurrentCity() {
		// Uses the same fallback as checkNoCityOrSave; with no weather data the city id stays
		// unchanged.
		WeatherBean weatherBean = WeatherManger.getSingleton().getWeatherBean(mWidgetInfoBean.getmCurrentCityId());
		if (weatherBean == null) {
			ArrayList<WeatherBean> weatherBeans = WeatherManger.getSingleton().getSortedWeatherBeans();
			if (weatherBeans.size() > 0) {

				weatherBean = weatherBeans.get(0);
				mWidgetInfoBean.setmCurrentCityId(weatherBean.getCityId());
			}
		}
	}

	/**
	 * Gives the editor and panels the activity's shared objects; createBitmapLoader returns the
	 * single mBitmapLoader each time, and onDestroy releases it.
	 */
	private class ThisFunctionAdapter extends FunctionAdapter {

		@Override
		public BitmapLoader createBitmapLoader() {
			return mBitmapLoader;
		}

		@Override
		public int getEditWidgetType() {
			// Type 1 matches the widget type set on new WidgetInfoBean objects in onCreate.
			return 1;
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
			return AppWidgetCurrent42DiyActivity.this;
		}
	}

	/**
	 * Panels ask the activity to open the add-city screen, or to open the store with the sender's
	 * address and this widget's id.
	 */
	@Override
	public void onReceive(PostOffice.PMessage message) {
		switch (message.mWhat) {
		case MsgConstants.WHAT_ADD_CITY:// 打开添加城市界面
			gotoAddCity(REQUEST_CODE_ADD_CITY);
			break;

		case MsgConstants.WHAT_GO_TO_THEME_STORE:// 打开商店
			gotoThemeStore(message.getSenderAddressId(),
					mWidgetInfoBean.getmWidgetId());
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Entrance 1 always asks before leaving; other entrances ask only when the editor reports
		// unsaved changes.
		if (mEntrance == 1) {
			confirmQuit();

		} else if (mCurrent42Editor.needSave()) {
			confirmQuit();

		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Messages sent to this activity's address are accepted and ignored.
	 */
	private PostOffice.PMessager mPMessager = new PostOffice.PMessager(MsgConstants.ADDRESS_CURRENT_42_ACT) {
		@Override
		public void onReceive(PostOffice.PMessage message) {
		}
	};

	@Override
	protected PostOffice.PMessager getPMessager() {
		return mPMessager;
	}

	/**
	 * When a page starts to scroll, the other-text panel is told to invalidate its color picker.
	 */
	@Override
	public void onScrollGroupStartScroll(HorizontalScrollGroup group, int iCurSel) {
		/* 通知当前操作包 */
		PostOffice.PMessage msg = new PostOffice.PMessage(MsgConstants.ADDRESS_DIY_OTHER_TEXT_PANEL);
		msg.mWhat = MsgConstants.WHAT_INVALIDATE_COLOR_PICKER;
		mPostOffice.tryPostMsg(msg);
	}

	@Override
	public void onScrollGroupChange(HorizontalScrollGroup group, int iCurSel,
			int offset) {
		// Keeps the title selection and the widget name in step with the page: page 0 sets the
		// style 1 name and page 1 the style 2 name.
		if (iCurSel == 0) {
			mStyle1Title.setSelected(true);
			mStyle2Title.setSelected(false);
			mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type1_style1_name));
		} else {
			mStyle1Title.setSelected(false);
			mStyle2Title.setSelected(true);
			mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type1_style2_name));
		}
	}

	@Override
	public void onScrollGroupFinishScroll(HorizontalScrollGroup group, int iCurSel) {
		// The editor's current style changes only when a scroll finishes, and mThemeBean is then
		// read again for that style.
		if (iCurSel == 0) {
			mCurrent42Editor.setCurrentStyle(1);
		} else {
			mCurrent42Editor.setCurrentStyle(2);
		}

		mThemeBean = mCurrent42Editor.getmThemeBean();
	}

	@Override
	public void onScrollChanged(HorizontalScrollGroup group, int newScroll, int oldScroll,
			int currentScreenOffset) {

	}

	@Override
	public void onDownloadComplete(StoreDownloadTask task) {
		if (task != null) {
			String resId = task.getResId();
			// A downloaded resource is loaded only after the manager's data is ready and only when
			// it is not already loaded; when loading finishes, onNewThemeresLoadone refreshes the
			// panels.
			if (mThemeResManager.isDataReady()
					&& mThemeResManager.getThemeResBean(resId) == null) {
				mThemeResManager.startLoadThemeRes(resId);
			}
		}
	}

	@Override
	public void onDownloadTaskCountChange(int count) {
	}

	@Override
	public void onDownloadingStateChange(boolean bAnyTaskDownloading) {
		notifyPanelDownloadingThemeresStateChange(bAnyTaskDownloading);
	}

	@Override
	public void onNewThemeresLoadone(ThemeResBean themereBean) {
		// Each resource that finishes loading refreshes the panels with the manager's current
		// resource view data.
		if (themereBean != null) {
			mDiyPanelGroup.notifyDataChange(mThemeResManager
					.getWidgetResViewBean());
		}
	}

	/** 通知面板: 数据准备完毕 */
	private void notifyPanelsAllDateReady() {
		// All seven panel addresses get the all-data-ready message.
		int[] whichs = new int[] { MsgConstants.ADDRESS_DIY_BG_PANEL,
				MsgConstants.ADDRESS_DIY_REFRESH_PANEL, MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL,
				MsgConstants.ADDRESS_DIY_TEMP_PANEL, MsgConstants.ADDRESS_DIY_OTHER_TEXT_PANEL,
				MsgConstants.ADDRESS_DIY_OTHER_SETTING_PANEL, MsgConstants.ADDRESS_DIY_TIME_PANEL };
		notifyPanels(whichs, MsgConstants.WHAT_ALL_DATA_READY, new Object());
	}

	/** 通知面板: Store正在下载Themeres状态 */
	private void notifyPanelDownloadingThemeresStateChange(boolean bDownloading) {
		// Only these five panels get the download state; the other-text and other-setting panels
		// are left out.
		int[] whichs = new int[] { MsgConstants.ADDRESS_DIY_BG_PANEL,
				MsgConstants.ADDRESS_DIY_REFRESH_PANEL, MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL,
				MsgConstants.ADDRESS_DIY_TEMP_PANEL, MsgConstants.ADDRESS_DIY_TIME_PANEL };

		notifyPanels(whichs, MsgConstants.WHAT_DOWNLOADING_THEME_RES_STATE_CHANGE, bDownloading);
	}

	/**
	 * 应用新主题
	 */
	private void applyNewThemere(ThemeResBean themeResBean) {
		// Builds one theme per layout from the resource, as initData does for a new theme, then
		// hands both to the editor and refreshes the panels; a null resource is ignored.
		if (themeResBean != null) {
			Current42ThemeBean themeBean0 = (Current42ThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(getApplicationContext(),
					themeResBean, ThemeResConfiguration.APP_WIDGET_CURRENT_42_STYLE,
					ThemeResConfiguration.APP_WIDGET_CURRENT_42_LAYOUT_ONE);
			Current42ThemeBean themeBean1 = (Current42ThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(getApplicationContext(),
					themeResBean, ThemeResConfiguration.APP_WIDGET_CURRENT_42_STYLE,
					ThemeResConfiguration.APP_WIDGET_CURRENT_42_LAYOUT_TWO);
			mCurrent42Editor.setNewTheme(themeBean0, themeBean1);
			mThemeBean = mCurrent42Editor.getmThemeBean();
			mDiyPanelGroup.initThemeBean(mThemeBean);
			mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
		}
	}

	/** 接收数据就绪、主题更新、应用及删除Themere的广播 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();

				if ("com.elrilia.magicwidget.ACTION_DATA_READY".equals(action)) {
					// ACTION_DATA_READY can arrive more than once; each arrival calls
					// dealPreDataReady and loadData again.
					dealPreDataReady();

				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE".equals(action)) {
					/* 更换到新的主题 */
					WidgetThemeManager widgetThemeManager = WidgetThemeManager.getSingleton();
					// The id defaults to 0 when the extra is missing. Only a Current42ThemeBean
					// found for the edited widget's id is applied.
					int appWidgetId = intent.getIntExtra("extra_appwidget_id", 0);
					ThemeBean themeBean = widgetThemeManager.getThemeBean(appWidgetId);
					// Applies the theme only when it is a Current42ThemeBean stored for the widget
					// being edited.
					if (themeBean != null && themeBean instanceof Current42ThemeBean && appWidgetId == mWidgetInfoBean.getmWidgetId()) {
						mThemeBean = (Current42ThemeBean) themeBean;
						mCurrent42Editor.applyNewTheme(mThemeBean);
						// The editor may keep its own bean, so mThemeBean is read back before the
						// panels are refreshed.
						mThemeBean = mCurrent42Editor.getmThemeBean();
						mDiyPanelGroup.initThemeBean(mThemeBean);
						mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
					}

				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES".equals(action)) {
					/* 应用新的Themere */
					final String themeresId = intent.getStringExtra("extra_theme_res_id");
					final ThemeResBean themereBean = mThemeResManager.getThemeResBean(themeresId);
					if (themereBean != null) {
						applyNewThemere(themereBean);
					} else {
						// The resource is not loaded yet, so this one-shot observer waits. It
						// unregisters itself once the requested resource is loaded and applies it.
						mThemeResManager.addILoadThemeresObserver(new ThemeResManager.ILoadThemeresObserver() {
							@Override
							public void onNewThemeresLoadone(ThemeResBean themereBean) {
								// Every load callback, whatever resource it reports, looks up the
								// requested id again, so the observer stays registered until that
								// resource is loaded.
								ThemeResBean requested = mThemeResManager.getThemeResBean(themeresId);
								if (requested == null) {
									return;
								}
								mThemeResManager.removeILoadThemeresObserver(this);
								applyNewThemere(requested);
							}
						});
					}

				} else if ("com.elrilia.magicwidget.ACTION_CHANGE_THEME".equals(action)) {
					/* 删除了Themere */
					String themeresId = intent.getStringExtra("extra_delete_theme");
					// The panels are refreshed only when removeThemeRes reports that a resource
					// was removed.
					if (mThemeResManager.removeThemeRes(themeresId)) {
						mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
					}
				}
			}
		}
	};
}
