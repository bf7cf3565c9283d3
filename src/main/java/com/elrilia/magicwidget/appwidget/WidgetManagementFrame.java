/*
 * Shows a sliding page that lists each placed widget as a rendered preview. Tapping a row opens
 * that widget's editor. A long press enters a selection mode, where the chosen rows can be deleted
 * with a dismiss animation. The list model, mItemDatas, is built from the widget info and theme
 * managers once theme data is ready, and broadcasts about theme updates and about added, restored
 * and deleted widgets keep it current. Previews are built one at a time through a queue of
 * LoadPreviewTask runs; each ItemData caches its finished preview and is linked both ways to the
 * ItemView row showing it. When the list is empty, a tips layout replaces it.
 */
package com.elrilia.magicwidget.appwidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.appwidget.model.dao.WidgetInfoManager;
import com.elrilia.magicwidget.core.DataManager;
import com.elrilia.magicwidget.core.IProcessListener;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.diy.AppWidgetClock21DiyActivity;
import com.elrilia.magicwidget.diy.AppWidgetClock41DiyActivity;
import com.elrilia.magicwidget.diy.AppWidgetClock42DiyActivity;
import com.elrilia.magicwidget.diy.AppWidgetCurrent41DiyActivity;
import com.elrilia.magicwidget.diy.AppWidgetCurrent42DiyActivity;
import com.elrilia.magicwidget.diy.AppWidgetDays41DiyActivity;
import com.elrilia.magicwidget.diy.preview.Clock21Preview;
import com.elrilia.magicwidget.diy.preview.Clock41Preview;
import com.elrilia.magicwidget.diy.preview.Clock42Preview;
import com.elrilia.magicwidget.diy.preview.Current41Style1Preview;
import com.elrilia.magicwidget.diy.preview.Current41Style2Preview;
import com.elrilia.magicwidget.diy.preview.Current42Preview;
import com.elrilia.magicwidget.diy.preview.Days41Preview;
import com.elrilia.magicwidget.diy.theme.WidgetThemeManager;
import com.elrilia.magicwidget.diy.theme.model.ClockThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Current42ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.Days41ThemeBean;
import com.elrilia.magicwidget.diy.theme.model.ThemeBean;
import com.elrilia.magicwidget.guide.MagicWidgetGuideActivity;
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.slidingFrame.IMsgPoster;
import com.elrilia.magicwidget.slidingFrame.SlidingFrame;
import com.elrilia.magicwidget.util.BitmapLoader;
import com.elrilia.magicwidget.util.CommonUtil;
import com.elrilia.magicwidget.util.SharedPreferencesManager;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.haarman.listviewanimations.itemmanipulation.AnimateDismissAdapter;
import com.haarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.evrotia.core.util.Loger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * <br>
 * Class:编辑Widget分页 <br>
 */
public class WidgetManagementFrame extends SlidingFrame implements
		OnClickListener, IProcessListener, OnItemClickListener,
		OnItemLongClickListener, OnDismissCallback {

	/**
	 * Holds the list; changeView swaps it with the tips layout depending on whether mItemDatas has
	 * entries.
	 */
	private View mContent;
	private View mDeleteTipLayout;
	private TextView mEditWidgetTips;
	private TitleHolder mTitleHolder;
	private PreviewAdapter mPreviewAdapter;
	/**
	 * This wrapper, not mPreviewAdapter, is set on the ListView, so delete animations run through
	 * it and report back through onDismiss.
	 */
	private AnimateDismissAdapter<ItemData> mAnimateDismissAdapter;
	private ListView mWidgetList;
	/**
	 * Row model for the list: a ListView position is used directly as an index here, so anything
	 * that adds or removes entries must notify the adapter afterwards.
	 */
	private ArrayList<ItemData> mItemDatas;
	private WeatherManger mWeatherManger;
	private SettingManager mSettingManager;
	private WidgetInfoManager mWidgetInfoManager;
	private WidgetThemeManager mWidgetThemeManager;
	/**
	 * A 400 ms fade-in that is replayed on a row when its preview finishes loading.
	 */
	private Animation mAnimation;
	/**
	 * Global preferences that persist how many times the guide has been opened automatically.
	 */
	private SharedPreferences mGlobalSharedPreferences;
	private static final int STATE_NONE = 1;
	private static final int STATE_EDIT = 2;
	/**
	 * Either STATE_NONE, where taps open editors, or STATE_EDIT, where taps toggle selection.
	 */
	private int mState = STATE_NONE;
	private TipsLayout mTipsLayout;
	/**
	 * Widget ids that are queued or loading. SparseIntArray.get returns 0 for a missing key, so a
	 * stored value means a task is already pending and a rebind must not queue another.
	 */
	private SparseIntArray mLoadPreviewTaskMarks = new SparseIntArray();
	private int mAutoForwardGuideCount = 0;
	/**
	 * Set in the constructor when the guide should open automatically, and consumed by the next
	 * onShow.
	 */
	private boolean mAutoForwardGuide = false;
	/**
	 * With a limit of 1, previews are built strictly one after another.
	 */
	private static final int MAX_LOADIND_PREVIEW_TASK_COUNT = 1;
	/**
	 * True from the moment delete starts an animation until onDismiss finishes, so further delete
	 * taps during the animation are ignored.
	 */
	private boolean mProcessDelete = false;
	/**
	 * FIFO queue of items waiting for a preview; entries leave it when nextLoadPreviewTask hands
	 * them to a task.
	 */
	private Queue<ItemData> mLoadPreviewTask = new LinkedList<ItemData>();
	/**
	 * Count of running tasks: raised when a task starts and lowered in onPostExecute.
	 */
	private int mCurrentLoadingPreviewTaskCount = 0;
	
	/**
	 * <br>功能简述:构造
	 * <br>功能详细描述:
	 * <br>注意:SlidingFrame中有一个mRootView变量用于显示彼此
	 * @param frameId
	 * @param attachActivity
	 * @param msgPoster
	 */
	public WidgetManagementFrame(int frameId, Activity attachActivity,
			IMsgPoster msgPoster) {
		super(frameId, attachActivity, msgPoster);

		mAnimation = new AlphaAnimation(0f, 1f);
		mAnimation.setDuration(400);

		// mRootView is the inherited field the base frame shows. It has to be inflated before any
		// of the lookups below.
		mRootView = mAttachActivity.getLayoutInflater().inflate(
				R.layout.silding_frame_widget_management, null);
		mContent = mRootView.findViewById(R.id.content_layout);
		mDeleteTipLayout = mRootView
				.findViewById(R.id.delete_widget_explanation_layout);
		
		// The delete explanation area is made visible once here and stays visible; setState
		// changes only its text.
		mDeleteTipLayout.setVisibility(View.VISIBLE);
		mEditWidgetTips = (TextView) mRootView
				.findViewById(R.id.widget_tips);
		mWidgetList = (ListView) mRootView.findViewById(R.id.widget_list);
		mWidgetList.setOnItemClickListener(this);
		mWidgetList.setOnItemLongClickListener(this);
		mPreviewAdapter = new PreviewAdapter();
		// Passing this frame as the dismiss callback routes the end of every delete animation to
		// onDismiss.
		mAnimateDismissAdapter = new AnimateDismissAdapter<ItemData>(mPreviewAdapter, this);
		mAnimateDismissAdapter.setListView(mWidgetList);
		mWidgetList.setAdapter(mAnimateDismissAdapter);

		mTipsLayout = new TipsLayout(mRootView.findViewById(R.id.tips_layout));
		mTipsLayout.setupClickListener(this);

		mTitleHolder = new TitleHolder();
		// Hands the title bar root to the base frame through its inherited mTitleView field.
		mTitleView = mTitleHolder.getRootView();
		mTitleHolder.setupClickListener(this);

		mItemDatas = new ArrayList<WidgetManagementFrame.ItemData>();
		mWeatherManger = WeatherManger.getSingleton();
		mSettingManager = SettingManager.getSingleton();
		mWidgetInfoManager = WidgetInfoManager.getSingleton();
		mWidgetThemeManager = WidgetThemeManager.getSingleton();

		// When theme data is not ready yet, the list stays empty until onProcessFinish calls
		// initData. The listener is removed again in onDestroy.
		if (mWidgetThemeManager.isDataReady()) {
			initData();
		} else {
			mWidgetThemeManager.registerIProcessListener(this);
		}

		// Placed after the title holder and tips text exist, because setState writes to both.
		setState(STATE_NONE);
		// The four actions handled by mReceiver. The receiver is registered on the activity, and
		// onDestroy must run to unregister it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE");
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_NEW_ADD");
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE");
		filter.addAction("com.elrilia.magicwidget.ACTION_APP_WIDGET_DELETE");
		
		mAttachActivity.registerReceiver(mReceiver, filter);

		SharedPreferencesManager sPManager = SharedPreferencesManager
				.getInstance(mAttachActivity.getApplicationContext());
		mGlobalSharedPreferences = sPManager.getGlobalSharedPreferences();

		// The guide opens by itself only while the stored count is below 3 and no widget is on the
		// desktop. For example, a count of 2 with no widget sets the flag; onShow then opens the
		// guide and stores 3, and later constructions never set it again.
		mAutoForwardGuideCount = mGlobalSharedPreferences.getInt(
				"key_auto_forward_to_guide_count", 0);
		if (mAutoForwardGuideCount < 3) {
			if (!AppWidgetUtil
					.isExistAppWidgetInDesktop(mAttachActivity.getApplicationContext())) {
				mAutoForwardGuide = true;
			}
		}
	}

	@Override
	protected void onShow() {
		super.onShow();

		// The flag is cleared before anything else, so a single show opens the guide only once.
		if (mAutoForwardGuide) {
			mAutoForwardGuide = false;
			gotoUserGuide();
			updateAutoToGuideCount();
		}
		
		// Rebinds the visible rows each time the page is shown.
		mPreviewAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onSlidingFinish(boolean isOpen) {
		super.onSlidingFinish(isOpen);

		// Closing the page leaves edit mode and clears every selection.
		if (!isOpen) {
			done();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the listener and receiver registrations made in the constructor.
		mWidgetThemeManager.unRegisterIProcessListener(this);
		mAttachActivity.unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		// A single listener serves both the title bar buttons and the tips buttons; the clicked
		// view is matched against the holders' fields.
		if (v.equals(mTitleHolder.mMenu)) {
			showMenu();
		} else if (v.equals(mTitleHolder.mBack)) {
			back();
		} else if (v.equals(mTitleHolder.mDone)) {
			done();
		} else if (v.equals(mTitleHolder.mDelete)) {
			delete();
		} else if (v.equals(mTipsLayout.mAddWidget)) {
			gotoAddWidget();
		} else if (v.equals(mTipsLayout.mUserGuide)) {
			gotoUserGuide();
		}
	}

	/**
	 * Raises the in-memory count and persists it. commit writes synchronously, so the new value is
	 * stored before the guide is shown again.
	 */
	private void updateAutoToGuideCount() {
		Editor edit = mGlobalSharedPreferences.edit();
		mAutoForwardGuideCount++;
		edit.putInt("key_auto_forward_to_guide_count",
				mAutoForwardGuideCount);
		edit.commit();
	}

	private void gotoAddWidget() {
		// 跳到桌面
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// Only opens the home screen, where the user can place a widget; the frame itself adds
		// nothing.
		mAttachActivity.startActivity(home);
	}

	private void gotoUserGuide() {
		Intent intent = new Intent(
				mAttachActivity.getApplicationContext(),
				MagicWidgetGuideActivity.class);
		mAttachActivity.startActivity(intent);
	}

	private void gotoDiy(WidgetInfoBean bean) {
		// CLEAR_TOP, plus the widget id extra, so the editor opens for exactly this widget.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("entrance", 2);
		intent.putExtra("appWidgetId",
				bean.getmWidgetId());

		Context packageContext = mAttachActivity
				.getApplicationContext();
		// Type 1 opens the Current42 editor, type 2 the Current41 editor, type 3 the Days41
		// editor and 4 to 6 the clock editors. Other types do nothing.
		switch (bean.getmWidgetType()) {
		case 1:
			intent.setClass(packageContext,
					AppWidgetCurrent42DiyActivity.class);
			mAttachActivity.startActivity(intent);
			break;
		case 2:
			intent.setClass(packageContext,
					AppWidgetCurrent41DiyActivity.class);
			mAttachActivity.startActivity(intent);
			break;
		case 3:
			intent.setClass(packageContext,
					AppWidgetDays41DiyActivity.class);
			mAttachActivity.startActivity(intent);
			break;
		// The clock widgets: 4 Clock42, 5 Clock41, 6 Clock21.
		case 4:
		case 5:
		case 6:
			// Subtracting 4 maps types 4, 5 and 6 to indexes 0, 1 and 2, so type 5 selects index
			// 1. The case labels keep the index inside the array.
			intent.setClass(packageContext, new Class<?>[] { AppWidgetClock42DiyActivity.class,
					AppWidgetClock41DiyActivity.class, AppWidgetClock21DiyActivity.class }[bean.getmWidgetType() - 4]);
			mAttachActivity.startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Leaves edit mode and clears every mIsSelect flag, then redraws the rows so the highlight
	 * goes away.
	 */
	private void done() {
		setState(STATE_NONE);

		for (ItemData itemData : mItemDatas) {
			itemData.mIsSelect = false;
		}

		mPreviewAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks each selected bean deleted and calls logicDelete at once, but collects only positions
	 * here. The rows leave mItemDatas later, in onDismiss, after the animation. For example, with
	 * rows 0 and 2 selected, the positions passed on are [0, 2].
	 */
	private void delete() {
		if (!mProcessDelete) {
			ArrayList<ItemData> arrayList = new ArrayList<WidgetManagementFrame.ItemData>(
					mItemDatas);
			ArrayList<Integer> dismissPositions = new ArrayList<Integer>();
			int index = 0;
			for (ItemData itemData : arrayList) {
				if (itemData.mIsSelect) {
					itemData.mWidgetInfoBean.setmIsDelete(true);
					dismissPositions.add(index);
					mWidgetInfoManager.logicDelete(itemData.mWidgetInfoBean);
				}
				index++;
			}

			// With nothing selected, no animation starts and mProcessDelete stays false.
			if (dismissPositions.size() > 0) {
				mProcessDelete = true;
				mAnimateDismissAdapter.animateDismiss(dismissPositions);
			}
		}
	}

	/**
	 * Both branches sync the title bar. Only edit mode also resets the done text and puts the
	 * delete explanation in the tips area.
	 */
	private void setState(int state) {
		mState = state;

		if (mState == STATE_EDIT) {
			mTitleHolder.setState(mState);
			mTitleHolder.mDoneTips.setText(getString(R.string.diy_done));

			mEditWidgetTips.setText(getString(R.string.delete_widget_explanation));
			mEditWidgetTips.setSelected(true);
		} else {
			mTitleHolder.setState(mState);

			mEditWidgetTips.setText(getString(R.string.edit_widget_tips));
			mEditWidgetTips.setSelected(false);
		}
	}

	/**
	 * INVISIBLE keeps the hidden view's layout space. An empty list also forces STATE_NONE, so the
	 * edit title is not left showing over the tips.
	 */
	private void changeView(boolean hasData) {
		if (hasData) {
			mContent.setVisibility(View.VISIBLE);
			mTipsLayout.setVisibility(View.INVISIBLE);
		} else {
			mContent.setVisibility(View.INVISIBLE);
			mTipsLayout.setVisibility(View.VISIBLE);

			setState(STATE_NONE);
		}
	}

	/**
	 * Rebuilds the model from scratch and drops entries that createItemDataByWidgetInfo rejects.
	 * It notifies the adapter only when rows exist; checkDataCount picks between list and tips
	 * either way.
	 */
	private void initData() {
		ArrayList<WidgetInfoBean> widgetInfoBeanList = mWidgetInfoManager
				.getWidgetInfoBeanList();

		mItemDatas.clear();
		for (WidgetInfoBean widgetInfoBean : widgetInfoBeanList) {
			ItemData itemData = createItemDataByWidgetInfo(widgetInfoBean);
			if (itemData != null) {
				mItemDatas.add(itemData);
			}
		}

		if (mItemDatas.size() > 0) {
			mPreviewAdapter.notifyDataSetChanged();
		}

		checkDataCount();
	}

	/**
	 * Returns null when the info is null, when no theme exists for the widget id, or when the
	 * widget is marked deleted; every caller skips null results.
	 */
	private ItemData createItemDataByWidgetInfo(WidgetInfoBean widgetInfoBean) {
		ItemData itemData = new ItemData();
		itemData.mWidgetInfoBean = widgetInfoBean;

		itemData.mThemeBean = widgetInfoBean == null ? null : mWidgetThemeManager
				.getThemeBean(widgetInfoBean.getmWidgetId());
		if (itemData.mThemeBean == null || itemData.mWidgetInfoBean == null
				|| itemData.mWidgetInfoBean.ismIsDelete()) {
			itemData = null;
		} else {
			DisplayMetrics displayMetrics = mAttachActivity.getResources()
					.getDisplayMetrics();
			// Rows span the screen width. Height is 180dp for types 1 and 4 and 90dp for types 2,
			// 3 and 5; the 2x1 clock (6) is 90dp tall and half the width. For example, at density
			// 2.0 type 1 is 360 px tall and types 2 and 3 are 180 px. Any other type keeps 0 x 0.
			if (itemData.mWidgetInfoBean.getmWidgetType() == 1) {
				itemData.mWidth = displayMetrics.widthPixels;
				itemData.mHeight = (int) (180 * displayMetrics.density);
			} else if (itemData.mWidgetInfoBean.getmWidgetType() == 2) {
				itemData.mWidth = displayMetrics.widthPixels;
				itemData.mHeight = (int) (90 * displayMetrics.density);
			} else if (itemData.mWidgetInfoBean.getmWidgetType() == 3) {
				itemData.mWidth = displayMetrics.widthPixels;
				itemData.mHeight = (int) (90 * displayMetrics.density);
			} else if (itemData.mWidgetInfoBean.getmWidgetType() <= 6) {
				int type = itemData.mWidgetInfoBean.getmWidgetType();
				itemData.mWidth = type == 6 ? displayMetrics.widthPixels / 2 : displayMetrics.widthPixels;
				itemData.mHeight = (int) ((type == 4 ? 180 : 90) * displayMetrics.density);
			}

			// Writes the display name back into the shared bean, so anything reading that bean
			// later sees it too.
			itemData.mWidgetInfoBean.setmWidgetName(AppWidgetUtil
					.getWidgetStyleName(mAttachActivity,
							itemData.mWidgetInfoBean, itemData.mThemeBean));
		}

		return itemData;
	}

	/**
	 * Builds a new, fully bound preview view on each call, choosing the layout and preview class
	 * from the widget type and theme style. It returns null when no branch matches, for example
	 * type 2 with a style other than 1 or 2, or a type above 3 whose theme is not a
	 * ClockThemeBean.
	 */
	private View getWidgetPreview(ItemData itemData) {
		View itemView = null;
		if (itemData.mWidgetInfoBean.getmWidgetType() == 1) {

			// Style 2 uses its own layout; any other style falls back to the default layout.
			if (itemData.mThemeBean.getmStyle() == 2) {
				itemView = mAttachActivity.getLayoutInflater().inflate(
						R.layout.appwidget_current_42_style2, null);
			} else {
				itemView = mAttachActivity.getLayoutInflater().inflate(
						R.layout.appwidget_current_42, null);
			}

			Current42Preview current42Preview = new Current42Preview(
					itemView, mAttachActivity);
			// Unlike the other types, type 1 fills its parent, and fillView sizes the container
			// around it.
			LayoutParams layoutParams = itemView.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				itemView.setLayoutParams(layoutParams);
			} else {
				layoutParams.width = LayoutParams.MATCH_PARENT;
				layoutParams.height = LayoutParams.MATCH_PARENT;
			}

			// Uses the weather for the widget's city; if there is none, the first sorted city; and
			// if no city exists at all, the preview gets null.
			WeatherBean weatherBean = mWeatherManger
					.getWeatherBean(itemData.mWidgetInfoBean
							.getmCurrentCityId());
			if (weatherBean == null) {
				ArrayList<WeatherBean> sortedWeatherBeans = mWeatherManger
						.getSortedWeatherBeans();
				if (sortedWeatherBeans.size() > 0) {
					weatherBean = sortedWeatherBeans.get(0);
				}
			}

			SettingBean settingBean = mSettingManager.getSettingBean();
			current42Preview.setmIsEdit(false);
			// Each preview gets its own loader with caching turned off.
			BitmapLoader bitmapLoader = new BitmapLoader(
					mAttachActivity.getApplicationContext());
			bitmapLoader.disableCache();
			current42Preview.setBitmapLoader(bitmapLoader);
			current42Preview.setmSettingBean(settingBean);
			current42Preview.setmWeatherBean(weatherBean);
			current42Preview
					.setThemeBean((Current42ThemeBean) itemData.mThemeBean);
			current42Preview.setmCityCount(mWeatherManger.getWeaherBeanCount());
			current42Preview.updateAll();
		} else if (itemData.mWidgetInfoBean.getmWidgetType() == 2) {
			// Type 2 chooses between two preview classes by style. Each one receives the item's
			// computed size instead of MATCH_PARENT.
			Current41ThemeBean current41ThemeBean = (Current41ThemeBean) itemData.mThemeBean;

			if (current41ThemeBean.getmStyle() == 1) {
				itemView = mAttachActivity.getLayoutInflater().inflate(
						R.layout.appwidget_current_41_style1, null);
				Current41Style1Preview current41Style1Preview = new Current41Style1Preview(
						itemView, mAttachActivity);
				LayoutParams layoutParams = itemView.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new LayoutParams(itemData.mWidth,
							itemData.mHeight);
					itemView.setLayoutParams(layoutParams);
				} else {
					layoutParams.width = itemData.mWidth;
					layoutParams.height = itemData.mHeight;
				}

				WeatherBean weatherBean = mWeatherManger
						.getWeatherBean(itemData.mWidgetInfoBean
								.getmCurrentCityId());
				if (weatherBean == null) {
					ArrayList<WeatherBean> sortedWeatherBeans = mWeatherManger
							.getSortedWeatherBeans();
					if (sortedWeatherBeans.size() > 0) {
						weatherBean = sortedWeatherBeans.get(0);
					}
				}

				SettingBean settingBean = mSettingManager.getSettingBean();
				current41Style1Preview.setmIsEdit(false);
				BitmapLoader bitmapLoader = new BitmapLoader(
						mAttachActivity.getApplicationContext());
				bitmapLoader.disableCache();
				current41Style1Preview.setBitmapLoader(bitmapLoader);
				current41Style1Preview.setmSettingBean(settingBean);
				current41Style1Preview.setmWeatherBean(weatherBean);
				current41Style1Preview
						.setThemeBean((Current41ThemeBean) itemData.mThemeBean);
				current41Style1Preview.setmCityCount(mWeatherManger
						.getWeaherBeanCount());
				current41Style1Preview.updateAll();
			} else if (current41ThemeBean.getmStyle() == 2) {
				itemView = mAttachActivity.getLayoutInflater().inflate(
						R.layout.appwidget_current_41_style2, null);
				Current41Style2Preview current41Style2Preview = new Current41Style2Preview(
						itemView, mAttachActivity);
				LayoutParams layoutParams = itemView.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new LayoutParams(itemData.mWidth,
							itemData.mHeight);
					itemView.setLayoutParams(layoutParams);
				} else {
					layoutParams.width = itemData.mWidth;
					layoutParams.height = itemData.mHeight;
				}

				WeatherBean weatherBean = mWeatherManger
						.getWeatherBean(itemData.mWidgetInfoBean
								.getmCurrentCityId());
				if (weatherBean == null) {
					ArrayList<WeatherBean> sortedWeatherBeans = mWeatherManger
							.getSortedWeatherBeans();
					if (sortedWeatherBeans.size() > 0) {
						weatherBean = sortedWeatherBeans.get(0);
					}
				}

				SettingBean settingBean = mSettingManager.getSettingBean();
				current41Style2Preview.setmIsEdit(false);
				BitmapLoader bitmapLoader = new BitmapLoader(
						mAttachActivity.getApplicationContext());
				bitmapLoader.disableCache();
				current41Style2Preview.setBitmapLoader(bitmapLoader);
				current41Style2Preview.setmSettingBean(settingBean);
				current41Style2Preview.setmWeatherBean(weatherBean);
				current41Style2Preview
						.setThemeBean((Current41ThemeBean) itemData.mThemeBean);
				current41Style2Preview.setmCityCount(mWeatherManger
						.getWeaherBeanCount());
				current41Style2Preview.updateAll();
			}
		} else if (itemData.mWidgetInfoBean.getmWidgetType() == 3) {

			if (itemData.mThemeBean.getmStyle() == 2) {
				itemView = mAttachActivity.getLayoutInflater().inflate(
						R.layout.appwidget_days_41_style2, null);
			} else {
				itemView = mAttachActivity.getLayoutInflater().inflate(
						R.layout.appwidget_days_41, null);
			}

			// Unlike the others, the days preview takes the style in its constructor to drive its
			// layout.
			Days41Preview days41Preview = new Days41Preview(
					itemData.mThemeBean.getmStyle(), itemView,
					mAttachActivity);
			LayoutParams layoutParams = itemView.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new LayoutParams(itemData.mWidth,
						itemData.mHeight);
				itemView.setLayoutParams(layoutParams);
			} else {
				layoutParams.width = itemData.mWidth;
				layoutParams.height = itemData.mHeight;
			}

			WeatherBean weatherBean = mWeatherManger
					.getWeatherBean(itemData.mWidgetInfoBean
							.getmCurrentCityId());
			if (weatherBean == null) {
				ArrayList<WeatherBean> sortedWeatherBeans = mWeatherManger
						.getSortedWeatherBeans();
				if (sortedWeatherBeans.size() > 0) {
					weatherBean = sortedWeatherBeans.get(0);
				}
			}

			SettingBean settingBean = mSettingManager.getSettingBean();
			days41Preview.setmIsEdit(false);
			BitmapLoader bitmapLoader = new BitmapLoader(
					mAttachActivity.getApplicationContext());
			bitmapLoader.disableCache();
			days41Preview.setBitmapLoader(bitmapLoader);
			days41Preview.setmSettingBean(settingBean);
			days41Preview.setmWeatherBean(weatherBean);
			days41Preview.setThemeBean((Days41ThemeBean) itemData.mThemeBean);
			days41Preview.setmCityCount(mWeatherManger.getWeaherBeanCount());
			days41Preview.updateAll();
		} else if (itemData.mThemeBean instanceof ClockThemeBean) {
			// The clocks (types 4 to 6) show their editors' previews, which need no weather.
			ClockThemeBean clockThemeBean = (ClockThemeBean) itemData.mThemeBean;
			BitmapLoader bitmapLoader = new BitmapLoader(mAttachActivity.getApplicationContext());
			bitmapLoader.disableCache();
			if (itemData.mWidgetInfoBean.getmWidgetType() == 4) {
				itemView = mAttachActivity.getLayoutInflater().inflate(R.layout.appwidget_clock_42, null);
				Clock42Preview clock42Preview = new Clock42Preview(itemView, mAttachActivity);
				clock42Preview.setBitmapLoader(bitmapLoader);
				clock42Preview.setThemeBean(clockThemeBean);
				clock42Preview.updateAll();
			} else if (itemData.mWidgetInfoBean.getmWidgetType() == 5) {
				// Any style other than 2 is treated as style 1.
				int style = clockThemeBean.getmStyle() == 2 ? 2 : 1;
				itemView = mAttachActivity.getLayoutInflater().inflate(style == 2
						? R.layout.appwidget_clock_41_style2_preview_item_view
						: R.layout.appwidget_clock_41_style1_preview_item_view, null);
				Clock41Preview clock41Preview = new Clock41Preview(style,
						itemView.findViewById(R.id.clock_widget_41), mAttachActivity);
				clock41Preview.setBitmapLoader(bitmapLoader);
				clock41Preview.setThemeBean(clockThemeBean);
				clock41Preview.updateAll();
			} else {
				itemView = mAttachActivity.getLayoutInflater().inflate(R.layout.appwidget_clock_21, null);
				Clock21Preview clock21Preview = new Clock21Preview(itemView, mAttachActivity);
				clock21Preview.setBitmapLoader(bitmapLoader);
				clock21Preview.setThemeBean(clockThemeBean);
				clock21Preview.updateAll();
			}
			// Clock views are sized by fresh layout params to the dimensions computed in
			// createItemDataByWidgetInfo.
			itemView.setLayoutParams(new LayoutParams(itemData.mWidth, itemData.mHeight));
		}

		return itemView;
	}

	/**
	 * Queues an item only when its widget id has no mark yet. The id itself is stored as the mark,
	 * and then it tries to start the next task.
	 */
	private void addLoadPreviewTask(ItemData itemData) {
		int widgetId = itemData.mWidgetInfoBean.getmWidgetId();
		if (mLoadPreviewTaskMarks.get(widgetId) == 0) {
			mLoadPreviewTaskMarks.append(widgetId, widgetId);
			mLoadPreviewTask.add(itemData);
			
			nextLoadPreviewTask();
		}
	}

	/**
	 * Starts a task only while fewer than the maximum are running. onPostExecute lowers the count
	 * and calls this again, which chains the queue through one task at a time.
	 */
	private void nextLoadPreviewTask () {
		if (mCurrentLoadingPreviewTaskCount < MAX_LOADIND_PREVIEW_TASK_COUNT 
				&& mLoadPreviewTask.size() > 0) {
			ItemData itemData = mLoadPreviewTask.poll();
			mCurrentLoadingPreviewTaskCount++;
			new LoadPreviewTask().execute(itemData);
		}
	}
	
	/**
	 * Counts the selected rows and shows that count in the title. When the count reaches zero, for
	 * example after deselecting the last row, done leaves edit mode.
	 */
	private void checkSelectCount() {
		int selectCount = 0;
		for (ItemData itemData : mItemDatas) {
			if (itemData.mIsSelect) {
				selectCount++;
			}
		}

		if (selectCount > 0) {
			mTitleHolder.mDoneTips.setText(mAttachActivity.getString(
					R.string.selected, String.valueOf(selectCount)));
		} else {
			mTitleHolder.mDoneTips.setText(getString(R.string.diy_done));
			done();
		}
	}

	/**
	 * Shows the list when there are entries, and the tips otherwise.
	 */
	private void checkDataCount() {
		if (mItemDatas.size() > 0) {
			changeView(true);
		} else {
			changeView(false);
		}
	}
	
	@Override
	public void onProcessProgress(DataManager manager, int whichSection) {
	}

	/**
	 * Runs when theme data becomes ready, and builds the list that the constructor had to
	 * postpone.
	 */
	@Override
	public void onProcessFinish(DataManager manager) {
		initData();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In edit mode a tap toggles the row's selection; otherwise it opens that widget's editor.
		if (mState == STATE_EDIT) {
			ItemData itemData = mItemDatas.get(position);
			itemData.mIsSelect = !itemData.mIsSelect;
			
			mPreviewAdapter.notifyDataSetChanged();

			checkSelectCount();
		} else {
			ItemData itemData = mItemDatas.get(position);
			gotoDiy(itemData.mWidgetInfoBean);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean result = false;

		// Only works from STATE_NONE: it enters edit mode with the pressed row already selected
		// and returns true so the long press is consumed. In edit mode it returns false.
		if (mState == STATE_NONE) {
			CommonUtil.vibrate(mAttachActivity);
			setState(STATE_EDIT);

			ItemData itemData = mItemDatas.get(position);
			itemData.mIsSelect = true;

			// Runs before the redraw, so with one selected row the title already shows a count of
			// 1.
			checkSelectCount();

			mPreviewAdapter.notifyDataSetChanged();
			result = true;
		}

		return result;
	}

	/**
	 * In edit mode, releasing any key leaves edit mode and is consumed; the key code is not
	 * checked.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		if (mState == STATE_EDIT) {
			done();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		
		return result;
	}
	
	/**
	 * The positions arrive sorted high to low, so each removal leaves the lower indexes untouched.
	 * For example, [2, 0] removes index 2 first, and row 0 is still at index 0.
	 */
	@Override
	public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		for (int position : reverseSortedPositions) {
			mItemDatas.remove(position);
		}

		mPreviewAdapter.notifyDataSetChanged();
		// With the dismissed rows gone, the selection count normally drops to zero, which ends
		// edit mode. checkDataCount then shows the tips if no rows remain.
		checkSelectCount();
		checkDataCount();
		
		// Cleared last, which allows the next delete request.
		mProcessDelete = false;
	}
	
	/**
	 * Every action carries the widget id in extra_appwidget_id, read with a default of 0.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_THEME_UPDATE"
						.equals(action)) {
					int widgetId = intent.getIntExtra(
							"extra_appwidget_id", 0);
					// Swaps in the new theme and drops the cached preview, so the next bind queues
					// a rebuild.
					for (ItemData itemData : mItemDatas) {
						if (itemData.mWidgetInfoBean.getmWidgetId() == widgetId) {
							itemData.mThemeBean = mWidgetThemeManager
									.getThemeBean(widgetId);
							// 清楚以前的缓存
							itemData.mPreview = null;
						}
					}

					mPreviewAdapter.notifyDataSetChanged();
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_NEW_ADD"
						.equals(action)) {
					int widgetId = intent.getIntExtra(
							"extra_appwidget_id", 0);
					// An added widget is appended at the end of the list, but only if
					// createItemDataByWidgetInfo accepts it.
					WidgetInfoBean widgetInfoBean = mWidgetInfoManager
							.getWidgetInfoBean(widgetId);
					ItemData itemData = createItemDataByWidgetInfo(widgetInfoBean);
					if (itemData != null) {
						mItemDatas.add(itemData);
						checkDataCount();

						mPreviewAdapter.notifyDataSetChanged();
					}
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_RESTORE"
						.equals(action)) {
					// A restored widget takes the same path as a new one and is appended at the
					// end.
					int widgetId = intent.getIntExtra(
							"extra_appwidget_id", 0);
					WidgetInfoBean widgetInfoBean = mWidgetInfoManager
							.getWidgetInfoBean(widgetId);
					ItemData itemData = createItemDataByWidgetInfo(widgetInfoBean);
                    if (itemData != null) {
                        mItemDatas.add(itemData);
                        checkDataCount();

                        mPreviewAdapter.notifyDataSetChanged();
                    }
				} else if ("com.elrilia.magicwidget.ACTION_APP_WIDGET_DELETE"
						.equals(action)) {
					int widgetId = intent.getIntExtra(
							"extra_appwidget_id", 0);
					// Removes only the first row with a matching id. There is no animation, and
					// the widget info manager is not called.
					ItemData dropItemData = null;
					for (ItemData itemData : mItemDatas) {
						if (itemData.mWidgetInfoBean.getmWidgetId() == widgetId) {
							dropItemData = itemData;
							break;
						}
					}

					if (dropItemData != null) {
						mItemDatas.remove(dropItemData);
						checkDataCount();

						mPreviewAdapter.notifyDataSetChanged();
					}
				}
			}

		}
	};
	
	/**
	 * Builds one preview off the UI thread and attaches it on the UI thread when finished.
	 */
	private class LoadPreviewTask extends AsyncTask<ItemData, Void, ItemData> {
		
		@Override
		protected ItemData doInBackground(ItemData... params) {
			ItemData itemData = params[0];

			try {
				View itemView = getWidgetPreview(itemData);
				itemData.mPreview = itemView;
			} catch (OutOfMemoryError error) {
				if (Loger.isD()) {
					error.printStackTrace();
				}
			}

			return itemData;
		}

		@Override
		protected void onPostExecute(ItemData itemData) {
			// The mark is cleared first, so this widget can be queued again if it still has no
			// preview.
			mLoadPreviewTaskMarks.delete(itemData.mWidgetInfoBean
					.getmWidgetId());
			// The row may have been recycled to show another item while this task ran. The preview
			// is attached only if the row's back link still points to this item; otherwise it
			// stays cached for the next bind.
			if (itemData.mPreview != null && itemData.equals(itemData.mItemView.mItemData)) {
				itemData.mItemView.mPreviewContainer.removeAllViews();
				itemData.addPreviewToParent(itemData.mItemView.mPreviewContainer);
				itemData.mItemView.getRootView().setVisibility(View.VISIBLE);
				// 防止出现由于滚动时重绘刚刚从UI线程切换到ASyncTask线程时出现视图无法消失的状况
				if (Build.VERSION.SDK_INT < 11) {
					mPreviewAdapter.notifyDataSetChanged();
				}
				itemData.mItemView.getRootView().clearAnimation();
				itemData.mItemView.getRootView().startAnimation(mAnimation);
			}
			// Frees the slot and starts the next queued item, if there is one.
			mCurrentLoadingPreviewTaskCount--;
			nextLoadPreviewTask();
		}
	}

	/**
	 * Serves mItemDatas to the dismiss wrapper, and reports each row's widget id as its item id.
	 */
	private class PreviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItemDatas == null ? 0 : mItemDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemDatas == null ? null : mItemDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mItemDatas == null ? -1 : mItemDatas.get(position).mWidgetInfoBean.getmWidgetId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;

			// A new row view is created only when there is nothing to recycle. Recycled views
			// carry their ItemView in the tag.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = itemView.getRootView();
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			ItemData itemData = mItemDatas.get(position);
			// Links the row and the item both ways. The item the row showed before still points
			// here, which is why onPostExecute checks the row's back link.
			itemView.mItemData = itemData;
			itemData.mItemView = itemView;

			itemView.fillView(itemData);
			return convertView;
		}

	}

	/**
	 * One list row: a title plus a container that holds the item's cached preview.
	 */
	private class ItemView extends ViewHolder {

		TextView mTitle;
		ViewGroup mPreviewContainer;
		ItemData mItemData;

		ItemView() {
			mRootView = mAttachActivity
					.getLayoutInflater()
					.inflate(
							R.layout.silding_frame_widget_management_preview_item,
							null);
			mTitle = (TextView) mRootView.findViewById(R.id.title);
			mPreviewContainer = (ViewGroup) mRootView
					.findViewById(R.id.preview_container);
		}

		/**
		 * The container is resized on every bind, because a recycled row may have shown an item of
		 * a different size.
		 */
		void fillView(ItemData itemData) {
			LayoutParams layoutParams = mPreviewContainer.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new LayoutParams(itemData.mWidth,
						itemData.mHeight);
				mPreviewContainer.setLayoutParams(layoutParams);
			} else {
				layoutParams.width = itemData.mWidth;
				layoutParams.height = itemData.mHeight;
			}

			// With no preview yet, the row stays hidden until the load task attaches the preview
			// and fades the row in.
			if (itemData.mPreview == null) {
				addLoadPreviewTask(itemData);
				mRootView.setVisibility(View.INVISIBLE);
			} else {
				mPreviewContainer.removeAllViews();
				itemData.addPreviewToParent(mPreviewContainer);
				mRootView.setVisibility(View.VISIBLE);
			}

			mTitle.setText(AppWidgetUtil.getWidgetStyleName(mAttachActivity,
					itemData.mWidgetInfoBean, itemData.mThemeBean));
			// Selected rows get white text on a translucent blue background. Unselected rows get
			// blue text on the selector background.
			if (itemData.mIsSelect) {
				mTitle.setTextColor(0xFFFFFFFF);
				mRootView.setBackgroundColor(0x905487C9);
			} else {
				mTitle.setTextColor(0xFF5487C9);
				mRootView
						.setBackgroundResource(R.drawable.diy_panel_other_setting_bg_selector);
			}
		}
	}

	/**
	 * Per-widget state: the theme, the cached preview view, the row showing it, the selection flag
	 * and the pixel size.
	 */
	private class ItemData {
		ThemeBean mThemeBean;
		View mPreview;
		ItemView mItemView;
		WidgetInfoBean mWidgetInfoBean;
		boolean mIsSelect = false;
		int mWidth;
		int mHeight;

		/**
		 * A view can have only one parent, so the preview is detached from its old container,
		 * possibly a recycled row, before being added here. Callers empty the target first. If the
		 * current parent is not a ViewGroup, nothing is added.
		 */
		void addPreviewToParent(ViewGroup parent) {
			if (mPreview != null) {
				ViewParent viewParent = mPreview.getParent();
				if (viewParent != null && viewParent instanceof ViewGroup) {
					ViewGroup p = (ViewGroup) viewParent;
					p.removeView(mPreview);
					parent.addView(mPreview);
				} else if (viewParent == null) {
					parent.addView(mPreview);
				}
			}
		}
	}

	/**
	 * The title bar holds two layouts that swap with the state, plus the text that shows the done
	 * label or the selection count.
	 */
	private class TitleHolder extends ViewHolder {
		View mMenu;
		View mBack;
		View mDone;
		View mDelete;
		TextView mDoneTips;
		View mStateNoneLayout;
		View mStateEditLayout;

		TitleHolder() {
			mRootView = mAttachActivity
					.getLayoutInflater()
					.inflate(
							R.layout.silding_frame_widget_management_title,
							null);
			mStateNoneLayout = mRootView.findViewById(R.id.state_none_layout);
			mMenu = mRootView.findViewById(R.id.menu);
			mBack = mRootView.findViewById(R.id.back);
			mStateEditLayout = mRootView.findViewById(R.id.state_edit_layout);
			mDone = mRootView.findViewById(R.id.done);
			mDelete = mRootView.findViewById(R.id.delete);
			mDoneTips = (TextView) mRootView.findViewById(R.id.done_tips);
		}

		void setupClickListener(OnClickListener clickListener) {
			mMenu.setOnClickListener(clickListener);
			mBack.setOnClickListener(clickListener);
			mDone.setOnClickListener(clickListener);
			mDelete.setOnClickListener(clickListener);
		}

		/**
		 * Shows the edit layout only in STATE_EDIT; every other value shows the normal layout.
		 */
		void setState(int state) {
			if (state == STATE_EDIT) {
				mStateEditLayout.setVisibility(View.VISIBLE);
				mStateNoneLayout.setVisibility(View.INVISIBLE);
			} else {
				mStateEditLayout.setVisibility(View.INVISIBLE);
				mStateNoneLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Wraps the empty-list tips view, which was already inflated inside the page root, and its two
	 * buttons.
	 */
	private class TipsLayout extends ViewHolder {
		private View mAddWidget;
		private View mUserGuide;

		TipsLayout(View root) {
			mRootView = root;
			mAddWidget = mRootView.findViewById(R.id.add_widget);
			mUserGuide = mRootView.findViewById(R.id.user_guide);
		}

		void setupClickListener(OnClickListener clickListener) {
			mAddWidget.setOnClickListener(clickListener);
			mUserGuide.setOnClickListener(clickListener);
		}

		void setVisibility(int visibility) {
			mRootView.setVisibility(visibility);
		}
	}
	
}
