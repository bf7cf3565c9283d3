/*
 * Runs the editing screen for one app widget: two preview layouts sit in a horizontal pager, and a
 * Current41Editor keeps them in step with the operation panels below. onCreate reads an entrance
 * code and widget id, builds the previews, the editor, the panel group and the toolbar, then
 * registers the receiver and the theme-resource listeners. Once the managers are ready, either at
 * once or on ACTION_DATA_READY, dealPreDataReady starts ThemeResManager.loadData. Its finish
 * reaches onProcessFinish, and initData there seeds both previews and shows them. Saving runs
 * through checkNoCityOrSave, an optional city picker and saveDiyData, and onSaveDone closes the
 * screen according to the entrance.
 */
package com.elrilia.magicwidget.diy;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.elrilia.magicwidget.core.utils.PostOffice.IReceiver;
import com.elrilia.magicwidget.core.utils.PostOffice.PMessage;
import com.elrilia.magicwidget.core.utils.PostOffice.PMessager;
import com.elrilia.magicwidget.core.view.ScrollTab;
import com.elrilia.magicwidget.core.view.scroller.HorizontalScrollGroup;
import com.elrilia.magicwidget.core.view.scroller.HorizontalScrollGroup.IEventListener;
import com.elrilia.magicwidget.dialog.ConfirmDialog;
import com.elrilia.magicwidget.dialog.ConfirmDialog.OnConfirmListener;
import com.elrilia.magicwidget.diy.panel.DiyOperatItem;
import com.elrilia.magicwidget.diy.panel.DiyPanelGroup;
import com.elrilia.magicwidget.diy.panel.OperatToolbar;
import com.elrilia.magicwidget.diy.preview.Current41Style1Preview;
import com.elrilia.magicwidget.diy.preview.Current41Style2Preview;
import com.elrilia.magicwidget.diy.theme.ThemeConfiguration;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.diy.themeres.ThemeResConfiguration;
import com.elrilia.magicwidget.diy.themeres.ThemeResManager;
import com.elrilia.magicwidget.diy.themeres.ThemeResManager.ILoadThemeresObserver;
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
 * Acts as its own click, pager, load-progress, post-office and theme-resource listener; onCreate
 * wires each of these callbacks.
 */
public class AppWidgetCurrent41DiyActivity extends DiyActivity implements OnClickListener, IEventListener,
		IProcessListener, IReceiver, ILoadThemeresObserver {

	private HorizontalScrollGroup mHorizontalScrollGroup;
	private Current41Style1Preview mStyle1;
	private Current41Style2Preview mStyle2;
	private View mDiyDone;
	private BitmapLoader mBitmapLoader;
	private WidgetInfoBean mWidgetInfoBean;
	/**
	 * Holds one theme bean per style and is the hub that the previews and panels edit through.
	 */
	private Current41Editor mCurrent41Editor;
	/**
	 * Bean of the style on screen; this class re-reads it from mCurrent41Editor.getmThemeBean()
	 * after each editor change so it matches the editor.
	 */
	private Current41ThemeBean mThemeBean;
	private DiyPanelGroup mDiyPanelGroup;
	private OperatToolbar mOperatToolbar;
	private FunctionAdapter mFunctionAdapter;
	private ThemeResManager mThemeResManager;
	private TextView mStyle1Title;
	private TextView mStyle2Title;

	/**
	 * Request 101 only refreshes the previews' city; request 102 also saves once the picker
	 * returns.
	 */
	static public final int REQUEST_CODE_ADD_CITY = 101;
	public static final int REQUEST_CODE_ADD_CITY_AND_SAVE = 102;
	/**
	 * For entrance 1, SAVE_TOKEN_ADD_CITY turns on the success toast; SAVE_TOKEN_NONE saves
	 * without a toast.
	 */
	private static final int SAVE_TOKEN_NONE = 1;
	private static final int SAVE_TOKEN_ADD_CITY = 2;
	/**
	 * Set by saveDiyData before the editor saves, so onSaveDone sees the token of the save in
	 * progress.
	 */
	private int mSaveToken = SAVE_TOKEN_NONE;
	/**
	 * 0 to 1 alpha over 400 ms, played on the preview that initData shows first.
	 */
	private Animation mAlphaAnim;
	/**
	 * Handles the four actions that onCreate registers; it touches the editor, the panels and
	 * mThemeResManager, which is why it is registered only after they exist.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// Covers the case where the managers became ready after onCreate checked
				// isAllManagerReady.
				if ("com.elrilia.magicwidget.ACTION_DATA_READY".equals(action)) {//数据加载完成
					dealPreDataReady();
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE".equals(action)) {//桌面主题更换了
					WidgetThemeManager widgetThemeManager = WidgetThemeManager.getSingleton();
					int appWidgetId = intent.getIntExtra("extra_appwidget_id", 0);
					ThemeBean themeBean = widgetThemeManager.getThemeBean(appWidgetId);
					// Only updates for the widget being edited count; a bean for any other id is
					// ignored.
					if (themeBean != null && appWidgetId == mWidgetInfoBean.getmWidgetId()) {
						if (themeBean instanceof Current41ThemeBean) {
							mThemeBean = (Current41ThemeBean) themeBean;
							mCurrent41Editor.applyNewTheme(mThemeBean);
							// Re-read after applyNewTheme so that mThemeBean and the panels use
							// the editor's current bean rather than the broadcast one.
							mThemeBean = mCurrent41Editor.getmThemeBean();
							mDiyPanelGroup.initThemeBean(mThemeBean);
							mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
						}
					}
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES".equals(action)) {//应用主题资源
					// Final because the one-off observer below captures it.
					final String resId = intent.getStringExtra("extra_theme_res_id");
					ThemeResBean themeResBean = mThemeResManager.getThemeResBean(resId);
					if (themeResBean != null) {
						applyNewThemere(themeResBean);
					} else {
						// The resource is not loaded yet, so this one-off observer waits for the
						// requested resource to load. It removes itself once that resource is loaded,
						// so later loads don't re-apply a theme.
						mThemeResManager.addILoadThemeresObserver(new ILoadThemeresObserver() {
							@Override
							public void onNewThemeresLoadone(ThemeResBean themeResBean) {
								// Looks the resource up by resId and ignores the argument, since
								// the resource that just loaded may be a different one.
								ThemeResBean requested = mThemeResManager.getThemeResBean(resId);
								if (requested != null) {
									mThemeResManager.removeILoadThemeresObserver(this);
									applyNewThemere(requested);
								}
							}
						});
					}
				} else if ("com.elrilia.magicwidget.ACTION_CHANGE_THEME".equals(action)) {//删除了主题
					String resId = intent.getStringExtra("extra_delete_theme");
					// Panels are refreshed only when removeThemeRes reports that it removed
					// something.
					if (mThemeResManager.removeThemeRes(resId)) {
						mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appwidget_current_41_diy_act);
		mBitmapLoader = new BitmapLoader(getApplicationContext());
		mFunctionAdapter = new ThisFunctionAdapter();
		mAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
		mAlphaAnim.setDuration(400);
		
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra counts as 1. Anything other than 2, 3 or 4 falls to default, which
			// builds fresh type-2 info from the standard EXTRA_APPWIDGET_ID.
			mEntrance = intent.getIntExtra("entrance", 1);
			switch (mEntrance) {
				default :
					mWidgetInfoBean = new WidgetInfoBean();
					mWidgetInfoBean.setmWidgetType(2);
					mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type2_style1_name));
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						int appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
						// Setting RESULT_CANCELED up front means that leaving before a save
						// cancels the placement; onSaveDone replaces it with RESULT_OK.
						mWidgetInfoBean.setmWidgetId(appWidgetId);
						//添加widget取消
						setResult(RESULT_CANCELED, null);
					}
					break;
				case 2 : {
					// Entrance 2 edits a stored widget. The stored theme is cloned, so edits go to
					// the clone until a save.
					int appWidgetId = intent.getIntExtra("appWidgetId", 0);
					mWidgetInfoBean = WidgetInfoManager.getSingleton().getWidgetInfoBean(appWidgetId);
					mThemeBean = (Current41ThemeBean) WidgetThemeManager.getSingleton().getThemeBean(appWidgetId);
					if (mThemeBean != null) {
						mThemeBean = (Current41ThemeBean) mThemeBean.clone();
					}
				}
					break;
				case 3 : {
					// Entrance 3 keeps only the id here; dealPreDataReady fetches the stored info
					// and theme once the managers are ready.
					int appWidgetId = intent.getIntExtra("appWidgetId", 0);
					mWidgetInfoBean = new WidgetInfoBean();
					mWidgetInfoBean.setmWidgetId(appWidgetId);
				}
					break;
				case 4 :
					// Entrance 4 is like default, but it reads the id from "appWidgetId" and sets
					// no cancel result.
					int appWidgetId = intent.getIntExtra("appWidgetId", 0);
					mWidgetInfoBean = new WidgetInfoBean();
					mWidgetInfoBean.setmWidgetId(appWidgetId);
					mWidgetInfoBean.setmWidgetType(2);
					mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type2_style1_name));
					break;
			}
		}
		// Nulling the receiver makes onDestroy skip unregistering it. A missing id lands here
		// because INVALID_APPWIDGET_ID is 0.
		if (mWidgetInfoBean == null || mWidgetInfoBean.getmWidgetId() == 0) {
			mBroadcastReceiver = null;
			finish();
			return;
		}
		mHorizontalScrollGroup = (HorizontalScrollGroup) findViewById(R.id.horizontalScrollGroup);
		LayoutInflater inflater = getLayoutInflater();
		View itemView = inflater.inflate(R.layout.appwidget_current_41_style1_preview_item_view, null);
		mStyle1 = new Current41Style1Preview(itemView.findViewById(R.id.current_widget_41), this);
		// Both previews share the activity's single loader, which onDestroy releases.
		mStyle1.setBitmapLoader(mFunctionAdapter.createBitmapLoader());
		View itemView2 = inflater.inflate(R.layout.appwidget_current_41_style2_preview_item_view, null);
		mStyle2 = new Current41Style2Preview(itemView2.findViewById(R.id.current_widget_41), this);
		mStyle2.setBitmapLoader(mFunctionAdapter.createBitmapLoader());
		//一开始设置预览不可见
		mStyle1.getRootView().setVisibility(View.INVISIBLE);
		// initData makes both previews visible once their themes are set, so unthemed previews
		// aren't shown.
		mStyle2.getRootView().setVisibility(View.INVISIBLE);
		mHorizontalScrollGroup.addView(itemView);
		mHorizontalScrollGroup.addView(itemView2);
		mHorizontalScrollGroup.notifyViewsChanged();
		// Page 0 is style 1 and page 1 is style 2; with cycle mode off, swiping from page 1 cannot
		// wrap back to page 0.
		mHorizontalScrollGroup.getScreenScroller().setCurrentScreen(0);
		mHorizontalScrollGroup.setCycleMode(false);
		mHorizontalScrollGroup.setEventListener(this);

		mCurrent41Editor = new Current41Editor(this, mStyle1, mStyle2, mWidgetInfoBean);
		ViewGroup panelProduceGroup = (ViewGroup) findViewById(R.id.operat_panel_container);
		mDiyPanelGroup = new DiyPanelGroup(this, mCurrent41Editor, mFunctionAdapter, panelProduceGroup);

		// Toolbar tabs follow the order of this array.
		int[] operat = new int[] { DiyOperatItem.OPERAT_TYPE_BG,
				DiyOperatItem.OPERAT_TYPE_WEATHER_ICON, DiyOperatItem.OPERAT_TYPE_TEMP,
				DiyOperatItem.OPERAT_TYPE_TIME, DiyOperatItem.OPERAT_TYPE_TEXT,
				DiyOperatItem.OPERAT_TYPE_REFRESH, DiyOperatItem.OPERAT_TYPE_OTHER };
		mOperatToolbar = new OperatToolbar(operat, (ScrollTab) findViewById(R.id.tool_bar), getLayoutInflater(),
				mDiyPanelGroup);

		mDiyDone = findViewById(R.id.diy_done);
		mDiyDone.setOnClickListener(this);
		mStyle1Title = (TextView) findViewById(R.id.style1_title);
		mStyle2Title = (TextView) findViewById(R.id.style2_title);
		mStyle1Title.setOnClickListener(this);
		mStyle2Title.setOnClickListener(this);
		// Title selection starts on page 0, matching setCurrentScreen(0).
		mStyle1Title.setSelected(true);
		mStyle2Title.setSelected(false);
		mThemeResManager = new ThemeResManager(getApplicationContext());
		// The process listener receives the loadData finish that drives initData, and
		// onProcessFinish removes it again.
		mThemeResManager.registerIProcessListener(this);
		// Kept for the activity's lifetime, so resources loaded later (for example after
		// downloads) refresh the panel lists.
		mThemeResManager.addILoadThemeresObserver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_DATA_READY");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_APPLY_THEME_RES");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_THEME");
		registerReceiver(mBroadcastReceiver, intentFilter);
		ManagerScheduler managerScheduler = ManagerScheduler.getSingleton();
		// If the managers are not ready yet, ACTION_DATA_READY calls dealPreDataReady later
		// instead.
		if (managerScheduler.isAllManagerReady()) {
			dealPreDataReady();
		}
	}
	
	/**
	 * Entrance 3 reads its stored info and theme only here, because they are available only after
	 * the managers are ready; the editor gets the new info bean. The loadData call ends up in
	 * onProcessFinish.
	 */
	private void dealPreDataReady() {
		if (mEntrance == 3) {
			mWidgetInfoBean = WidgetInfoManager.getSingleton().getWidgetInfoBean(
					mWidgetInfoBean.getmWidgetId());
			mCurrent41Editor.setmWidgetInfoBean(mWidgetInfoBean);
			mThemeBean = (Current41ThemeBean) WidgetThemeManager.getSingleton().getThemeBean(mWidgetInfoBean.getmWidgetId());
			if (mThemeBean != null) {
				mThemeBean = (Current41ThemeBean) mThemeBean.clone();
			}
		}
		mThemeResManager.loadData();
	}

	@Override
	protected void onDestroy() {
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		if (mBitmapLoader != null) {
			mBitmapLoader.release();
		}
		// Null when onCreate returned early for a missing widget id.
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
	 * The token has to be stored before save, because onSaveDone reads it.
	 */
	private void saveDiyData(int saveToken) {
		mSaveToken = saveToken;
		mCurrent41Editor.save();
	}

	/**
	 * On success, entrance 1 returns RESULT_OK with the id and asks the service to redraw; 2 and 4
	 * toast, with 4 also redrawing; 3 restores the widget record. Any other entrance does nothing
	 * and stays open. On failure the screen stays open after a toast.
	 */
	public void onSaveDone(boolean success) {
		if (success) {
			switch (mEntrance) {
				case 1 :
					Loger.d("AppWidgetCurrent41DiyActivity", "mAppWidgetId: " + mWidgetInfoBean.getmWidgetId());
					Intent intent = new Intent();
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetInfoBean.getmWidgetId());
					setResult(RESULT_OK, intent);
					requestAppWidgetService();
					// Entrance 1 shows the toast only after a save that went through the no-city
					// path.
					if (mSaveToken == SAVE_TOKEN_ADD_CITY) {
						showToast(R.string.save_success_tip);
					}
					finish();
					break;
				case 2 :
					showToast(R.string.save_success_tip);
					finish();
					break;
				case 3 :
					WidgetInfoManager.getSingleton().restoreWidget(mWidgetInfoBean);
					showToast(R.string.save_success_tip);
					finish();
					break;
				case 4 :
					requestAppWidgetService();
					showToast(R.string.save_success_tip);
					finish();
					break;

				default :
					break;
			}
		} else {
			showToast(R.string.save_fail_tip);
		}
	}

	private void showToast(int resId) {
		showToast(getString(resId));
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts AppWidgetService with request code 2 and the update action for this widget's id
	 * alone.
	 */
	private void requestAppWidgetService() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AppWidgetService.class);
		intent.putExtra("appwidget_service_request_key_code", 2);
		intent.putExtra("appwidget_service_request_key_action", "com.elrilia.magicwidget.action.APPWIDGET_UPDATE");
		int[] appWidgetIds = new int[] { mWidgetInfoBean.getmWidgetId() };
		intent.putExtra("appWidgetIds", appWidgetIds);
		getApplicationContext().startService(intent);
	}

	@Override
	public void onScrollGroupStartScroll(HorizontalScrollGroup group, int startScreenIndex) {
		// Any swipe invalidates the other-text panel's colour picker through the post office.
		PMessage msg = new PMessage(MsgConstants.ADDRESS_DIY_OTHER_TEXT_PANEL);
		msg.mWhat = MsgConstants.WHAT_INVALIDATE_COLOR_PICKER;
		mPostOffice.tryPostMsg(msg);
	}

	@Override
	public void onScrollGroupChange(HorizontalScrollGroup group, int curScreenIndex, int currentScreenOffset) {
		// Any index other than 0 is treated as page 1, so the titles and the stored widget name
		// follow the page.
		if (curScreenIndex == 0) {
			mStyle1Title.setSelected(true);
			mStyle2Title.setSelected(false);
			mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type2_style1_name));
		} else {
			mStyle1Title.setSelected(false);
			mStyle2Title.setSelected(true);
			mWidgetInfoBean.setmWidgetName(getString(R.string.widget_type2_style2_name));
		}
	}

	@Override
	public void onScrollGroupFinishScroll(HorizontalScrollGroup group, int finalScreenIndex) {
		// Maps the page to the editor's 1-based style: page 0 gives style 1, and any other page
		// gives style 2.
		if (finalScreenIndex == 0) {
			mCurrent41Editor.setCurrentStyle(1);
		} else {
			mCurrent41Editor.setCurrentStyle(2);
		}
		mThemeBean = mCurrent41Editor.getmThemeBean();
	}

	@Override
	public void onScrollChanged(HorizontalScrollGroup group, int l, int t, int oldl) {
	}

	/**
	 * Example: with no theme bean, both styles are built from resource "magic-theme-res-style1"
	 * for layouts one and two, with needsave true and style 1. With a saved bean of style 2, both
	 * styles are clones of it and style 2 is shown on page 1 with the fade-in.
	 */
	private void initData() {
		WidgetResViewBean widgetResViewBean = mThemeResManager.getWidgetResViewBean();
		Current41ThemeBean themeBean1;
		Current41ThemeBean themeBean2;
		int style = 1;
		boolean needsave = false;
		if (mThemeBean == null) {
			ThemeResBean themeResBean = mThemeResManager.getThemeResBean("magic-theme-res-style1");
			themeBean1 = (Current41ThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(
					getApplicationContext(), themeResBean,
					ThemeResConfiguration.APP_WIDGET_CURRENT_41_STYLE,
					ThemeResConfiguration.APP_WIDGET_CURRENT_41_LAYOUT_ONE);
			themeBean2 = (Current41ThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(
					getApplicationContext(), themeResBean,
					ThemeResConfiguration.APP_WIDGET_CURRENT_41_STYLE,
					ThemeResConfiguration.APP_WIDGET_CURRENT_41_LAYOUT_TWO);
			needsave = true;
		} else {
			style = mThemeBean.getmStyle();
			// Both start as the same saved bean; setmStyle below is what tells them apart.
			themeBean1 = (Current41ThemeBean) mThemeBean.clone();
			themeBean2 = (Current41ThemeBean) mThemeBean.clone();
		}
		themeBean1.setmStyle(1);
		themeBean2.setmStyle(2);
		mCurrent41Editor.setmThemeBean(themeBean1, themeBean2, needsave);
		mCurrent41Editor.setCurrentStyle(style);
		// Re-read so that the page choice below uses the style the editor settled on.
		mThemeBean = mCurrent41Editor.getmThemeBean();
		mCurrent41Editor.notifyAllDataReady();
		mDiyPanelGroup.initThemeBean(mThemeBean);
		mDiyPanelGroup.notifyDataChange(widgetResViewBean);
		mStyle1.getRootView().setVisibility(View.VISIBLE);
		mStyle2.getRootView().setVisibility(View.VISIBLE);
		if (mThemeBean.getmStyle() == 1) {
			mHorizontalScrollGroup.setCurScreen(0, false);
			mStyle1.getRootView().startAnimation(mAlphaAnim);
		} else {
			mHorizontalScrollGroup.setCurScreen(1, false);
			mStyle2.getRootView().startAnimation(mAlphaAnim);
		}
		// Panels learn the download state and the readiness only after the previews and the panel
		// beans are populated.
		markAllDataReady();
		notifyPanelDownloadingThemeresStateChange(mStoreDownloadManager.isDownloadingThemereses());
		notifyPanelsAllDateReady();
	}
	
	
	@Override
	public void onProcessProgress(DataManager whichDataManager, int present) {
	}

	@Override
	public void onProcessFinish(DataManager whichDataManager) {
		// Unregistering first makes initData run once for this registration.
		mThemeResManager.unRegisterIProcessListener(this);
		initData();
	}

	/**
	 * Example: the stored city has no weather, but the sorted list holds two cities, so the first
	 * one becomes current and the save goes ahead. With an empty list, a dialog offers the picker
	 * (request 102) or a save anyway with SAVE_TOKEN_ADD_CITY.
	 */
	private void checkNoCityOrSave() {
		String currentCityId = mWidgetInfoBean.getmCurrentCityId();
		WeatherBean weatherBean = WeatherManger.getSingleton().getWeatherBean(currentCityId);
		if (weatherBean == null) {
			ArrayList<WeatherBean> subList = WeatherManger.getSingleton().getSortedWeatherBeans();
			if (subList.size() > 0) {
				weatherBean = subList.get(0);
				mWidgetInfoBean.setmCurrentCityId(weatherBean.getCityId());
			}
		}
		if (weatherBean == null) {
			ConfirmDialog confirmDialog = new ConfirmDialog(this, 2);
			confirmDialog.setOnConfirmListener(new OnConfirmListener() {

				@Override
				public void onConfirm(boolean confirm) {
					if (confirm) {
						gotoAddCity(REQUEST_CODE_ADD_CITY_AND_SAVE);
					} else {
						saveDiyData(SAVE_TOKEN_ADD_CITY);
					}
				}
			});
			confirmDialog.setTitleText(R.string.notice_title);
			confirmDialog.setMessageText(R.string.widget_no_add_city);
			confirmDialog.setOkText(R.string.add_city);
			confirmDialog.setCancelText(R.string.widget_cancle_add_city);
			confirmDialog.showDialog();
		} else {
			saveDiyData(SAVE_TOKEN_NONE);
		}
	}

	/**
	 * The result returns through onActivityResult with the given request code.
	 */
	private void gotoAddCity(int requestCode) {
		Intent intent = AddCityActivity.getForResultIntent(getApplicationContext());
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so both branches run even when the picker returns without a
		// city.
		switch (requestCode) {
			case REQUEST_CODE_ADD_CITY : {
				checkUpdateWidgetCurrentCity();
				mCurrent41Editor.notifyCurrentCityChange(mWidgetInfoBean.getmCurrentCityId());
			}
				break;
			case REQUEST_CODE_ADD_CITY_AND_SAVE : {
				checkUpdateWidgetCurrentCity();
				saveDiyData(SAVE_TOKEN_ADD_CITY);
			}
				break;
		}
	}

	/**
	 * Same fallback as checkNoCityOrSave, without the dialog; with no weather at all, the city id
	 * is left unchanged.
	 */
	private void checkUpdateWidgetCurrentCity() {
		String currentCityId = mWidgetInfoBean.getmCurrentCityId();
		WeatherBean weatherBean = WeatherManger.getSingleton().getWeatherBean(currentCityId);
		if (weatherBean == null) {
			ArrayList<WeatherBean> subList = WeatherManger.getSingleton().getSortedWeatherBeans();
			if (subList.size() > 0) {
				weatherBean = subList.get(0);
				mWidgetInfoBean.setmCurrentCityId(weatherBean.getCityId());
			}
		}
	}

	/**
	 * Gives the panels the activity's shared loader, post office and download manager; type 2
	 * matches the setmWidgetType(2) in onCreate.
	 */
	private class ThisFunctionAdapter extends FunctionAdapter {

		@Override
		public BitmapLoader createBitmapLoader() {
			return mBitmapLoader;
		}

		@Override
		public int getEditWidgetType() {
			return 2;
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
			return AppWidgetCurrent41DiyActivity.this;
		}
	}

	/**
	 * Panels ask through the post office; the store request passes the sender's address along with
	 * the widget id.
	 */
	@Override
	public void onReceive(PMessage message) {
		switch (message.mWhat) {
			case MsgConstants.WHAT_ADD_CITY :
				gotoAddCity(REQUEST_CODE_ADD_CITY);
				break;
			case MsgConstants.WHAT_GO_TO_THEME_STORE : {
				int fromId = message.getSenderAddressId();
				gotoThemeStore(fromId, mWidgetInfoBean.getmWidgetId());
			}
				break;
		}
	}

	/**
	 * Entrance 1 always asks before quitting, because leaving returns the cancel result; other
	 * entrances ask only when the editor reports unsaved changes.
	 */
	@Override
	public void onBackPressed() {
		if (mEntrance == 1) {
			confirmQuit();
		} else {
			if (mCurrent41Editor.needSave()) {
				confirmQuit();
			} else {
				super.onBackPressed();
			}
		}

	}

	@Override
	protected PMessager getPMessager() {
		return mPMessager;
	}

	/**
	 * Address of this activity; messages that arrive here are ignored.
	 */
	private PMessager mPMessager = new PMessager(MsgConstants.ADDRESS_CURRENT_41_ACT) {
		@Override
		public void onReceive(PMessage message) {
		}
	};

	@Override
	public void onDownloadComplete(StoreDownloadTask storeDownloadTask) {
		if (storeDownloadTask != null) {
			String resId = storeDownloadTask.getResId();
			// Before the manager's data is ready, a finished download is not loaded here, and a
			// resource that is already loaded is not loaded again.
			if (mThemeResManager.isDataReady() && mThemeResManager.getThemeResBean(resId) == null) {
				mThemeResManager.startLoadThemeRes(resId);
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
	public void onNewThemeresLoadone(ThemeResBean downStoreBean) {
		if (downStoreBean != null) {
			// A null bean causes no refresh.
			mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
		}
	}

	private void notifyPanelsAllDateReady() {
		// All seven panel addresses get the ready notice.
		int[] panelIds = new int[] { MsgConstants.ADDRESS_DIY_BG_PANEL,
				MsgConstants.ADDRESS_DIY_REFRESH_PANEL, MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL,
				MsgConstants.ADDRESS_DIY_TEMP_PANEL, MsgConstants.ADDRESS_DIY_OTHER_TEXT_PANEL,
				MsgConstants.ADDRESS_DIY_OTHER_SETTING_PANEL, MsgConstants.ADDRESS_DIY_TIME_PANEL };
		notifyPanels(panelIds, MsgConstants.WHAT_ALL_DATA_READY, new Object());
	}

	private void notifyPanelDownloadingThemeresStateChange(boolean isDownloadingState) {
		// The download state goes to five panels; the other-text and other-setting panels are left
		// out.
		int[] panelIds = new int[] { MsgConstants.ADDRESS_DIY_BG_PANEL,
				MsgConstants.ADDRESS_DIY_REFRESH_PANEL, MsgConstants.ADDRESS_DIY_WEATHER_ICON_PANEL,
				MsgConstants.ADDRESS_DIY_TEMP_PANEL, MsgConstants.ADDRESS_DIY_TIME_PANEL };
		notifyPanels(panelIds, MsgConstants.WHAT_DOWNLOADING_THEME_RES_STATE_CHANGE, isDownloadingState);
	}

	/**
	 * Builds both layout beans from one resource, as the no-theme branch of initData does, and
	 * then resyncs mThemeBean and the panels; a null resource changes nothing.
	 */
	private void applyNewThemere(ThemeResBean themeResBean) {
		if (themeResBean != null) {
			Current41ThemeBean themeBean1 = (Current41ThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(
					getApplicationContext(), themeResBean,
					ThemeResConfiguration.APP_WIDGET_CURRENT_41_STYLE,
					ThemeResConfiguration.APP_WIDGET_CURRENT_41_LAYOUT_ONE);
			Current41ThemeBean themeBean2 = (Current41ThemeBean) ThemeConfiguration.makeThemeBeanFormThemeResBean(
					getApplicationContext(), themeResBean,
					ThemeResConfiguration.APP_WIDGET_CURRENT_41_STYLE,
					ThemeResConfiguration.APP_WIDGET_CURRENT_41_LAYOUT_TWO);
			mCurrent41Editor.setNewTheme(themeBean1, themeBean2);
			mThemeBean = mCurrent41Editor.getmThemeBean();
			mDiyPanelGroup.initThemeBean(mThemeBean);
			mDiyPanelGroup.notifyDataChange(mThemeResManager.getWidgetResViewBean());
		}
	}

}
