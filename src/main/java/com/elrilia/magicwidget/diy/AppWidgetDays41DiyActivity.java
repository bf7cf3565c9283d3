/*
 * Lets the user restyle a widget in two layout styles, shown as two screens of a horizontal
 * scroller, before saving it. onCreate works out which widget is being edited from the "entrance"
 * extra. It then builds both previews, the panel group and the toolbar around one Days41Editor,
 * and registers a broadcast receiver. Once all managers are ready, either at once or on the
 * data-ready broadcast, dealPreDataReady asks ThemeResManager to load, and its finish callback
 * runs initData, which builds the two theme beans and reveals the previews. Saving goes through
 * the editor, which reports back through onSaveDone, where the entrance decides the result, the
 * service request and the toast.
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
import com.elrilia.magicwidget.diy.preview.Days41Preview;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.diy.themeres.ThemeResManager;
import com.elrilia.magicwidget.diy.themeres.model.ThemeResBean;
import com.elrilia.magicwidget.diy.themeres.model.WidgetResViewBean;
import com.elrilia.magicwidget.service.AppWidgetService;
import com.elrilia.magicwidget.store.download.StoreDownloadManager;
import com.elrilia.magicwidget.store.download.StoreDownloadTask;
import com.elrilia.magicwidget.util.BitmapLoader;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;

/**
 * 日期桌面小控件编辑页
 */
public class AppWidgetDays41DiyActivity extends DiyActivity implements
		View.OnClickListener, IProcessListener, PostOffice.IReceiver,
		HorizontalScrollGroup.IEventListener, ThemeResManager.ILoadThemeresObserver {
	/**
	 * 启动添加城市界面的请求号
	 */
	public final static int REQUEST_CODE_ADD_CITY = 101;
	/**
	 * Request code for the add-city screen when a save should follow; onActivityResult saves
	 * whatever result code comes back.
	 */
	public final static int REQUEST_CODE_ADD_CITY_AND_SAVE = 102;
	/**
	 * Save tokens record why a save was started; onSaveDone reads them, and only
	 * SAVE_TOKEN_ADD_CITY adds a success toast on entrance 1.
	 */
	private final static int SAVE_TOKEN_NONE = 1;
	private final static int SAVE_TOKEN_ADD_CITY = 2;
	/**
	 * Log的标识
	 */
	private final String mLogTag = "AppWidgetDays41DiyActivity";
	/**
	 * 应用图片载入管理
	 */
	private BitmapLoader mBitmapLoader;
	/**
	 * Fade from transparent to opaque over 400 ms, played once in initData on the preview of the
	 * current style.
	 */
	private Animation mAlphaAnim;
	/**
	 * Gives the panels and previews access to this activity's bitmap loader, post office and
	 * download manager.
	 */
	private FunctionAdapter mFunctionAdapter;
	/**
	 * 日期控件预览控件
	 */
	private Days41Preview mStyle1;
	/**
	 * Preview for style 2, placed on screen 1 of the scroller.
	 */
	private Days41Preview mStyle2;
	/**
	 * 水平滚动布局
	 */
	private HorizontalScrollGroup mHorizontalScrollGroup;
	/**
	 * 面板Group
	 */
	private DiyPanelGroup mDiyPanelGroup;
	/**
	 * 底栏布局
	 */
	private OperatToolbar mOperatToolbar;
	/**
	 * The widget being edited; onCreate finishes at once if it is null or its id is 0. For
	 * entrance 3 it is replaced in dealPreDataReady by the stored record.
	 */
	private WidgetInfoBean mWidgetInfoBean;
	/**
	 * Holds the beans of both styles and the current style; every theme change in this activity
	 * goes through it.
	 */
	private Days41Editor mDays41Editor;
	/**
	 * Bean of the current style, reread from the editor after each call that can change it; it
	 * stays null until initData unless entrance 2 found a saved theme.
	 */
	private Days41ThemeBean mThemeBean;
	/**
	 * The two titles act as tabs: tapping scrolls the group, and scrolling updates their selected
	 * state.
	 */
	private TextView mStyle1Title;
	private TextView mStyle2Title;
	private View mDiyDone;
	/**
	 * Set by saveDiyData before the editor saves, so onSaveDone knows which path started the save.
	 */
	private int mSaveToken = SAVE_TOKEN_NONE;
	/**
	 * Loads theme resources; onProcessFinish fires once its loadData completes.
	 */
	private ThemeResManager mThemeResManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appwidget_days_41_diy_act);
		mBitmapLoader = new BitmapLoader(getApplicationContext());
		mFunctionAdapter = new ThisFunctionAdapter();
		mAlphaAnim = new AlphaAnimation(0, 1);
		mAlphaAnim.setDuration(400);
		// Entrance 1 is the default when the extra is missing; cases 2 to 4 take the widget id
		// from the same extra, with 0 as the fallback.
		Intent intent = getIntent();
		if (intent != null) {
			mEntrance = intent.getIntExtra("entrance", 1);
			switch (mEntrance) {
			case 2:
				// Editing an existing widget: the saved record and theme are read now, and the
				// theme is cloned so edits don't work on the instance WidgetThemeManager returned.
				int savedAppWidgetId = intent.getIntExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				mWidgetInfoBean = WidgetInfoManager.getSingleton()
						.getWidgetInfoBean(savedAppWidgetId);
				mThemeBean = (Days41ThemeBean) WidgetThemeManager.getSingleton()
						.getThemeBean(savedAppWidgetId);
				if (mThemeBean != null) {
					mThemeBean = (Days41ThemeBean) mThemeBean.clone();
				}
				break;
			case 3:
				// Restoring: only the id is known here; the stored record and theme are read later
				// in dealPreDataReady, once the managers are ready.
				int restoreAppWidgetId = intent.getIntExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				mWidgetInfoBean = new WidgetInfoBean();
				mWidgetInfoBean.setmWidgetId(restoreAppWidgetId);
				break;
			case 4:
				// New widget from another path: type 3 and the style 1 name, with no saved theme,
				// so initData builds the default one.
				int newAppWidgetId = intent.getIntExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				mWidgetInfoBean = new WidgetInfoBean();
				mWidgetInfoBean.setmWidgetId(newAppWidgetId);
				mWidgetInfoBean.setmWidgetType(3);
				mWidgetInfoBean
						.setmWidgetName(getString(R.string.widget_type3_style1_name));
				break;
			default:
				// Widget configuration path: a missing id becomes INVALID_APPWIDGET_ID, which is 0
				// and so triggers the finish check below.
				mWidgetInfoBean = new WidgetInfoBean();
				mWidgetInfoBean.setmWidgetType(3);
				mWidgetInfoBean
						.setmWidgetName(getString(R.string.widget_type3_style1_name));
				Bundle extras = intent.getExtras();
				if (extras != null) {
					int appWidgetId = extras.getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID,
							AppWidgetManager.INVALID_APPWIDGET_ID);
					mWidgetInfoBean.setmWidgetId(appWidgetId);
					// 把返回值提前预设为取消
					setResult(RESULT_CANCELED, null);
				}
				break;
			}
		}
		// The receiver is nulled so that onDestroy skips unregistering it.
		if (mWidgetInfoBean == null || mWidgetInfoBean.getmWidgetId() == 0) {
			mBroadcastReceiver = null;
			finish();
			return;
		}
		mHorizontalScrollGroup = (HorizontalScrollGroup) findViewById(R.id.horizontalScrollGroup);
		//添加预览控件
		View style1ItemView = getLayoutInflater().inflate(
				R.layout.appwidget_days_41_style1_preview_item_view, null);
		// The first argument is the style number the preview renders; both previews share the one
		// loader from mFunctionAdapter.
		mStyle1 = new Days41Preview(1,
				style1ItemView.findViewById(R.id.days_widget_41), this);
		mStyle1.setBitmapLoader(mFunctionAdapter.createBitmapLoader());
		View style2ItemView = getLayoutInflater().inflate(
				R.layout.appwidget_days_41_style2_preview_item_view, null);
		mStyle2 = new Days41Preview(2,
				style2ItemView.findViewById(R.id.days_widget_41), this);
		mStyle2.setBitmapLoader(mFunctionAdapter.createBitmapLoader());
		// Both previews stay hidden until initData has given them a theme and fades the current
		// one in.
		mStyle1.getRootView().setVisibility(View.INVISIBLE);
		mStyle2.getRootView().setVisibility(View.INVISIBLE);

		mHorizontalScrollGroup.addView(style1ItemView);
		mHorizontalScrollGroup.addView(style2ItemView);
		mHorizontalScrollGroup.notifyViewsChanged();
		// Starts on the style 1 screen; with cycle mode off, the two screens don't wrap around.
		mHorizontalScrollGroup.getScreenScroller().setCurrentScreen(0);
		mHorizontalScrollGroup.setCycleMode(false);
		
		mHorizontalScrollGroup.setEventListener(this);
		// 业务逻辑类
		mDays41Editor = new Days41Editor(this, mStyle1, mStyle2, mWidgetInfoBean);
		mDiyPanelGroup = new DiyPanelGroup(this, mDays41Editor,
				mFunctionAdapter, (ViewGroup) findViewById(R.id.operat_panel_container));
		// The toolbar gets one tab per panel type, in this order.
		int[] panelTyps = new int[] { DiyOperatItem.OPERAT_TYPE_BG,
				DiyOperatItem.OPERAT_TYPE_WEATHER_ICON, DiyOperatItem.OPERAT_TYPE_TEMP,
				DiyOperatItem.OPERAT_TYPE_TEXT, DiyOperatItem.OPERAT_TYPE_REFRESH,
				DiyOperatItem.OPERAT_TYPE_OTHER };
		mOperatToolbar = new OperatToolbar(panelTyps,
				(ScrollTab) findViewById(R.id.tool_bar), getLayoutInflater(),
				mDiyPanelGroup);
		mDiyDone = findViewById(R.id.diy_done);
		mDiyDone.setOnClickListener(this);
		mStyle1Title = (TextView) findViewById(R.id.style1_title);
		mStyle2Title = (TextView) findViewById(R.id.style2_title);
		mStyle1Title.setOnClickListener(this);
		mStyle2Title.setOnClickListener(this);
		// Matches the starting screen 0; onScrollGroupChange keeps the two titles in step
		// afterwards.
		mStyle1Title.setSelected(true);
		mStyle2Title.setSelected(false);
		mThemeResManager = new ThemeResManager(getApplicationContext());
		// The process listener makes loadData end in initData; onProcessFinish removes it again so
		// that later loads don't rerun initData.
		mThemeResManager.registerIProcessListener(this);
		mThemeResManager.addILoadThemeresObserver(this);
		// 注册接收广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_DATA_READY");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_THEME");
		// The receiver is registered before the readiness check, so a data-ready broadcast that
		// comes after the check still reaches it.
		registerReceiver(mBroadcastReceiver, intentFilter);
		ManagerScheduler scheduler = ManagerScheduler.getSingleton();
		// If the managers are not ready yet, the ACTION_DATA_READY broadcast calls
		// dealPreDataReady instead.
		if (scheduler.isAllManagerReady()) {
			dealPreDataReady();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Null when onCreate finished early before registering.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		if (mBitmapLoader != null) {
			mBitmapLoader.release();
		}
		// The process listener may already be gone, since onProcessFinish removes it.
		if (mThemeResManager != null) {
			mThemeResManager.removeILoadThemeresObserver(this);
			mThemeResManager.unRegisterIProcessListener(this);
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(mDiyDone)) {
			checkNoCityOrSave();
		} else if (v.equals(mStyle1Title)) {
			// Animated scroll; the title states and widget name update in onScrollGroupChange.
			mHorizontalScrollGroup.setCurScreen(0, true);
		} else if (v.equals(mStyle2Title)) {
			mHorizontalScrollGroup.setCurScreen(1, true);
		}
	}
	
	private void saveDiyData(int token) {
		// The token is stored before saving because the outcome arrives separately in onSaveDone.
		mSaveToken = token;
		mDays41Editor.save();
	}
	
	/**
	 * <br>
	 * 功能简述: 保存完成后的处理
	 */
	public void onSaveDone(boolean isSuccess) {
		// Entrance 1 replaces the canceled result preset in onCreate with RESULT_OK and the widget
		// id, then asks the service to draw the widget. Entrance 3 restores the widget to its
		// desktop, and entrance 4 only requests the update. After a failure the activity stays
		// open.
		if (isSuccess) {
			switch (mEntrance) {
			case 1:
				Loger.d(mLogTag,
						"mAppWidgetId: " + mWidgetInfoBean.getmWidgetId());
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						mWidgetInfoBean.getmWidgetId());
				setResult(RESULT_OK, resultValue);
				requestAppWidgetService();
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
				// 恢复widget所在桌面
				WidgetInfoManager.getSingleton()
						.restoreWidget(mWidgetInfoBean);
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
	
	private void showToast(int stringResId) {
		showToast(getString(stringResId));
	}
	
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Starts AppWidgetService with request code 3 and the update action, for this widget id only.
	 */
	private void requestAppWidgetService() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AppWidgetService.class);
		intent.putExtra("appwidget_service_request_key_code", 3);
		intent.putExtra("appwidget_service_request_key_action",
				"com.elrilia.magicwidget.action.APPWIDGET_UPDATE");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				new int[] { mWidgetInfoBean.getmWidgetId() });
		getApplicationContext().startService(intent);
	}
	
	/**
	 * With no saved theme, both beans come from the "magic-theme-res-style1" resource, built for
	 * layout one and layout two, and are marked new. Otherwise both are clones of the saved bean
	 * and its style is kept. Example: a saved bean of style 2 gives two clones restyled 1 and 2,
	 * the current style is 2, and screen 1 fades in.
	 */
	private void initData() {
		int style = 1;
		WidgetResViewBean widgetResViewBean = mThemeResManager
				.getWidgetResViewBean();
		boolean isNew = false;
		Days41ThemeBean themeBean1;
		Days41ThemeBean themeBean2;
		if (mThemeBean == null) {
			ThemeResBean themeResBean = mThemeResManager
					.getThemeResBean("magic-theme-res-style1");

			themeBean1 = (Days41ThemeBean) ThemeConfiguration
					.makeThemeBeanFormThemeResBean(getApplicationContext(),
							themeResBean, ThemeResConfiguration.APP_WIDGET_DAYS_41_STYLE,
							ThemeResConfiguration.APP_WIDGET_DAYS_41_LAYOUT_ONE);
			themeBean2 = (Days41ThemeBean) ThemeConfiguration
					.makeThemeBeanFormThemeResBean(getApplicationContext(),
							themeResBean, ThemeResConfiguration.APP_WIDGET_DAYS_41_STYLE,
							ThemeResConfiguration.APP_WIDGET_DAYS_41_LAYOUT_TWO);
			isNew = true;
		} else {
			style = mThemeBean.getmStyle();
			// TODO　这里的clone需要处理到底层
			themeBean1 = (Days41ThemeBean) mThemeBean.clone();
			themeBean2 = (Days41ThemeBean) mThemeBean.clone();
		}
		// Overrides the style copied from the source so that each bean matches its preview.
		themeBean1.setmStyle(1);
		themeBean2.setmStyle(2);
		mDays41Editor.setmThemeBean(themeBean1, themeBean2, isNew);
		mDays41Editor.setCurrentStyle(style);
		// Read back after setCurrentStyle, so it is the bean of the style just chosen.
		mThemeBean = mDays41Editor.getmThemeBean();
		mDays41Editor.notifyAllDataReady();
		mDiyPanelGroup.initThemeBean(mThemeBean);
		mDiyPanelGroup.notifyDataChange(widgetResViewBean);

		mStyle1.getRootView().setVisibility(View.VISIBLE);
		mStyle2.getRootView().setVisibility(View.VISIBLE);

		// The jump is not animated; only the fade shows.
		if (mThemeBean.getmStyle() == 1) {
			mHorizontalScrollGroup.setCurScreen(0, false);
			mStyle1.getRootView().startAnimation(mAlphaAnim);
		} else {
			mHorizontalScrollGroup.setCurScreen(1, false);
			mStyle2.getRootView().startAnimation(mAlphaAnim);
		}

		// The downloading state is sent before the data-ready message, right after the base class
		// is marked ready.
		markAllDataReady();
		notifyPanelDownloadingThemeresStateChange(mStoreDownloadManager.isDownloadingThemereses());
		notifyPanelsAllDateReady();
	}
	
	public void onProcessProgress(DataManager dataManager, int whichSection) {
	}
	
	public void onProcessFinish(DataManager dataManager) {
		// Removing the listener first means initData runs only once for this activity.
		mThemeResManager.unRegisterIProcessListener(this);
		initData();
	}
	
	private void dealPreDataReady() {
		// Only now can a restored widget's stored record and theme be read; the bean built in
		// onCreate held just the id.
		if (mEntrance == 3) {
			mWidgetInfoBean = WidgetInfoManager.getSingleton()
					.getWidgetInfoBean(mWidgetInfoBean.getmWidgetId());
			mDays41Editor.setmWidgetInfoBean(mWidgetInfoBean);
			mThemeBean = (Days41ThemeBean) WidgetThemeManager.getSingleton()
					.getThemeBean(mWidgetInfoBean.getmWidgetId());
			if (mThemeBean != null) {
				mThemeBean = (Days41ThemeBean) mThemeBean.clone();
			}
		}
		// Completion arrives in onProcessFinish.
		mThemeResManager.loadData();
	}
	
	/**
	 * If the widget's city has no weather data, the first of the sorted weather beans becomes its
	 * city. Example: an unknown city id with two beans in the list takes the first bean's city and
	 * saves with SAVE_TOKEN_NONE. With no beans at all a dialog offers to add a city first;
	 * declining saves anyway.
	 */
	private void checkNoCityOrSave() {
		String cityId = mWidgetInfoBean.getmCurrentCityId();
		WeatherBean weatherBean = WeatherManger.getSingleton()
				.getWeatherBean(cityId);
		if (weatherBean == null) {
			ArrayList<WeatherBean> weatherBeans = WeatherManger.getSingleton()
					.getSortedWeatherBeans();
			if (weatherBeans.size() > 0) {
				weatherBean = weatherBeans.get(0);
				mWidgetInfoBean.setmCurrentCityId(weatherBean.getCityId());
			}
		}
		if (weatherBean == null) {
			ConfirmDialog dialog = new ConfirmDialog(this, 2);
			dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
				
				public void onConfirm(boolean isConfirm) {
					if (isConfirm) {
						gotoAddCity(REQUEST_CODE_ADD_CITY_AND_SAVE);
					} else {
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
	
	/**
	 * <br>
	 * 功能简述:启动添加城市界面
	 */
	private void gotoAddCity(int requestCode) {
		Intent intent = AddCityActivity.getForResultIntent(getApplicationContext());
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored. A plain add rechecks the city and pushes it to the previews;
		// the add-and-save path saves with the add-city token, so entrance 1 also shows the
		// success toast.
		switch (requestCode) {
		case REQUEST_CODE_ADD_CITY:
			checkUpdateWidgetCurrentCity();
			mDays41Editor.notifyCurrentCityChange(mWidgetInfoBean
					.getmCurrentCityId());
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
	 * Same fallback as checkNoCityOrSave without the dialog; with no weather beans the city id is
	 * left unchanged.
	 */
	private void checkUpdateWidgetCurrentCity() {
		String cityId = mWidgetInfoBean.getmCurrentCityId();
		WeatherBean weatherBean = WeatherManger.getSingleton()
				.getWeatherBean(cityId);
		if (weatherBean == null) {
			ArrayList<WeatherBean> weatherBeans = WeatherManger.getSingleton()
					.getSortedWeatherBeans();
			if (weatherBeans.size() > 0) {
				WeatherBean weatherBean0 = weatherBeans.get(0);
				mWidgetInfoBean.setmCurrentCityId(weatherBean0.getCityId());
			}
		}
	}
	
	/**
	 * Messages from the panels: a request to add a city, or to open the theme store for the
	 * sending panel and this widget.
	 */
	public void onReceive(PostOffice.PMessage pMessage) {
		switch (pMessage.mWhat) {
		case MsgConstants.WHAT_ADD_CITY:
			gotoAddCity(REQUEST_CODE_ADD_CITY);
			break;
		case MsgConstants.WHAT_GO_TO_THEME_STORE:
			gotoThemeStore(pMessage.getSenderAddressId(), mWidgetInfoBean.getmWidgetId());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Entrance 1 always asks before quitting; the other entrances ask only when the editor
		// reports unsaved changes.
		if (mEntrance == 1) {
			confirmQuit();
		} else {
			if (mDays41Editor.needSave()) {
				confirmQuit();
			} else {
				super.onBackPressed();
			}
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("com.elrilia.magicwidget.ACTION_DATA_READY".equals(action)) {
					dealPreDataReady();
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE"
						.equals(action)) {
					WidgetThemeManager manager = WidgetThemeManager
							.getSingleton();
					int appWidgetId = intent.getIntExtra(
							"extra_appwidget_id",
							AppWidgetManager.INVALID_APPWIDGET_ID);
					ThemeBean themeBean = manager.getThemeBean(appWidgetId);
					// Applied only when the update is for this widget and holds a Days41ThemeBean;
					// the editor then decides what mThemeBean becomes.
					if (appWidgetId == mWidgetInfoBean.getmWidgetId()
							&& themeBean != null && themeBean instanceof Days41ThemeBean) {
						mThemeBean = (Days41ThemeBean) themeBean;
						mDays41Editor.applyNewTheme(mThemeBean);
						mThemeBean = mDays41Editor.getmThemeBean();
						mDiyPanelGroup.initThemeBean(mThemeBean);
						mDiyPanelGroup
								.notifyDataChange(mThemeResManager.getWidgetResViewBean());
					}
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES"
						.equals(action)) {
					// Final so that the observer below can check the same id later.
					final String themeresId = intent
							.getStringExtra("extra_theme_res_id");
					ThemeResBean themeResBean = mThemeResManager
							.getThemeResBean(themeresId);
					if (themeResBean != null) {
						applyNewThemere(themeResBean);
					} else {
						// 应用主题时该主题资源没有加载好的情况
						mThemeResManager
								.addILoadThemeresObserver(new ThemeResManager.ILoadThemeresObserver() {
									public void onNewThemeresLoadone(
											ThemeResBean loadedThemeResBean) {
										ThemeResBean requestedThemeResBean = mThemeResManager
												.getThemeResBean(themeresId);
										if (requestedThemeResBean != null) {
											mThemeResManager
													.removeILoadThemeresObserver(this);
											applyNewThemere(requestedThemeResBean);
										}
									}
								});
					}
				} else if ("com.elrilia.magicwidget.ACTION_CHANGE_THEME".equals(action)) {
					// Panels are refreshed only when removeThemeRes reports that something was
					// removed.
					String themeResId = intent
							.getStringExtra("extra_delete_theme");
					if (mThemeResManager.removeThemeRes(themeResId)) {
						mDiyPanelGroup
								.notifyDataChange(mThemeResManager.getWidgetResViewBean());
					}
				}
			}
		}
	};
	/**
	 * Returned by getPMessager under this activity's address; its onReceive ignores every message.
	 */
	private PostOffice.PMessager mPMessager = new PostOffice.PMessager(MsgConstants.ADDRESS_DAYS_41_ACT) {
		@Override
		public void onReceive(PostOffice.PMessage msg) {
		}
	};

	
	
	/**
	 * Any scroll start tells the other-text panel to redraw its color picker.
	 */
	public void onScrollGroupStartScroll(HorizontalScrollGroup scrollGroup,
			int iCurSel) {
		PostOffice.PMessage message = new PostOffice.PMessage(MsgConstants.ADDRESS_DIY_OTHER_TEXT_PANEL);
		message.mWhat = MsgConstants.WHAT_INVALIDATE_COLOR_PICKER;
		mPostOffice.tryPostMsg(message);
	}
	
	
	/**
	 * Titles and widget name follow the screen: 0 is style 1, any other index is style 2.
	 */
	public void onScrollGroupChange(HorizontalScrollGroup scrollGroup,
			int iCurSel, int currentScreenOffset) {
		if (iCurSel == 0) {
			mStyle1Title.setSelected(true);
			mStyle2Title.setSelected(false);
			mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type3_style1_name));
		} else {
			mStyle1Title.setSelected(false);
			mStyle2Title.setSelected(true);
			mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type3_style2_name));
		}
	}
	
	
	public void onScrollChanged(HorizontalScrollGroup scrollGroup,
			int newScroll, int maxScroll, int iScrollItemWidth) {
	}
	
	
	/**
	 * The editor's style switches only when the scroll finishes, and mThemeBean is reread to
	 * follow it.
	 */
	public void onScrollGroupFinishScroll(HorizontalScrollGroup scrollGroup,
			int iCurSel) {
		if (iCurSel == 0) {
			mDays41Editor.setCurrentStyle(1);
		} else {
			mDays41Editor.setCurrentStyle(2);
		}
		mThemeBean = mDays41Editor.getmThemeBean();
	}
	
	@Override
	protected PostOffice.PMessager getPMessager() {
		return mPMessager;
	}
	
	/**
	 * Hands out this activity's shared objects; the one BitmapLoader it returns is released in
	 * onDestroy.
	 */
	private class ThisFunctionAdapter extends FunctionAdapter {
		
		
		public BitmapLoader createBitmapLoader() {
			return mBitmapLoader;
		}
		
		
		public int getEditWidgetType() {
			// Type 3 matches the widget type set in onCreate.
			return 3;
		}
		
		
		public PostOffice getPostOffice() {
			return mPostOffice;
		}
		
		
		public StoreDownloadManager getStoreDownloadManager() {
			return mStoreDownloadManager;
		}
		
		
		public DiyActivity getDiyActivity() {
			return AppWidgetDays41DiyActivity.this;
		}
	}
	
	
	public void onDownloadComplete(StoreDownloadTask downloadTask) {
		// A downloaded resource is loaded only if the manager has finished loading and doesn't
		// know the id yet; onNewThemeresLoadone then refreshes the panels.
		if (downloadTask != null) {
			String resId = downloadTask.getResId();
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
	public void onDownloadingStateChange(boolean isDownloading) {
		// Forwards the download state to the panels that show theme resources.
		notifyPanelDownloadingThemeresStateChange(isDownloading);
	}
	
	@Override
	public void onNewThemeresLoadone(ThemeResBean themeResBean) {
		// Refreshes the resource list of every panel after each resource load.
		if (themeResBean != null) {
			mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
		}
	}
	
	/**
	 * Sends the all-data-ready message to seven panel addresses; the payload is a new Object.
	 */
	private void notifyPanelsAllDateReady() {
		notifyPanels(
				new int[] { MsgConstants.ADDRESS_DIY_BG_PANEL,
				MsgConstants.ADDRESS_DIY_REFRESH_PANEL, MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL,
				MsgConstants.ADDRESS_DIY_TEMP_PANEL, MsgConstants.ADDRESS_DIY_OTHER_TEXT_PANEL,
				MsgConstants.ADDRESS_DIY_OTHER_SETTING_PANEL, MsgConstants.ADDRESS_DIY_TIME_PANEL },
				MsgConstants.WHAT_ALL_DATA_READY, new Object());
	}
	
	/**
	 * <br>功能简述:通知Panel主题资源下载状态变化
	 * @param isDownloading
	 */
	private void notifyPanelDownloadingThemeresStateChange(boolean isDownloading) {
		notifyPanels(new int[] { MsgConstants.ADDRESS_DIY_BG_PANEL,
				MsgConstants.ADDRESS_DIY_REFRESH_PANEL, MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL,
				MsgConstants.ADDRESS_DIY_TEMP_PANEL, MsgConstants.ADDRESS_DIY_TIME_PANEL },
				MsgConstants.WHAT_DOWNLOADING_THEME_RES_STATE_CHANGE, isDownloading);
	}
	
	/**
	 * <br>功能简述:使用下载的主题资源
	 * @param themeResBean
	 */
	private void applyNewThemere(ThemeResBean themeResBean) {
		// Builds beans for both layouts from the resource and hands them to the editor, then
		// rereads mThemeBean and refreshes the panels; a null resource is ignored.
		if (themeResBean != null) {
			Days41ThemeBean themeBean1 = (Days41ThemeBean) ThemeConfiguration
					.makeThemeBeanFormThemeResBean(getApplicationContext(),
							themeResBean, ThemeResConfiguration.APP_WIDGET_DAYS_41_STYLE,
							ThemeResConfiguration.APP_WIDGET_DAYS_41_LAYOUT_ONE);
			Days41ThemeBean themeBean2 = (Days41ThemeBean) ThemeConfiguration
					.makeThemeBeanFormThemeResBean(getApplicationContext(),
							themeResBean, ThemeResConfiguration.APP_WIDGET_DAYS_41_STYLE,
							ThemeResConfiguration.APP_WIDGET_DAYS_41_LAYOUT_TWO);
			mDays41Editor.setNewTheme(themeBean1, themeBean2);
			mThemeBean = mDays41Editor.getmThemeBean();
			mDiyPanelGroup.initThemeBean(mThemeBean);
			mDiyPanelGroup
					.notifyDataChange(mThemeResManager.getWidgetResViewBean());
		}
	}
}
