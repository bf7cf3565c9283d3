/*
 * Shows the user's saved weather cities in a sliding frame and lets them search for, add, locate
 * and delete cities. The saved list is copied from WeatherManger's sorted weather beans into
 * mCityBeans. It is shown through ListAdapter wrapped in an AnimateDismissAdapter, and rebuilt
 * when the registered broadcast receiver reports ready data, a city change or an update. Typing
 * runs a local lookup in a bundled raw city file on every edit. The search key or button starts a
 * network SearchCity whose callbacks are turned into messages for SearchResultHandler. A long
 * press opens a selection mode whose chosen positions sit in mSelectedPositions until
 * resetListState clears them or a delete animates them away. Manual locating goes through the
 * shared LocationHandler and ends in a dialog offering to add the found city.
 */
package com.elrilia.magicwidget.city.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.city.handler.CityConstants;
import com.elrilia.magicwidget.city.handler.LocationHandler;
import com.elrilia.magicwidget.city.handler.SearchCityManager;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.dialog.ConfirmDialog;
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.elrilia.magicwidget.slidingFrame.IMsgPoster;
import com.elrilia.magicwidget.slidingFrame.SlidingFrame;
import com.elrilia.magicwidget.util.BroadcastConstants;
import com.elrilia.magicwidget.util.CommonUtil;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.haarman.listviewanimations.itemmanipulation.AnimateDismissAdapter;
import com.haarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.evrotia.goweather.city.SearchCityBean;
import com.evrotia.goweather.location.ReqLocationListener;
import com.evrotia.goweather.location.SearchCitiesResultBean;
import com.evrotia.goweather.location.SearchCity;
import com.evrotia.goweather.location.SearchCityListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市管理界面
 */
public class CityManagementFrame extends SlidingFrame implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, TextWatcher, View.OnKeyListener, View.OnClickListener,
		ReqLocationListener {
	
	/**
	 * Text colour applied with ForegroundColorSpan to saved city names and to the part of a search
	 * label after the first ", ".
	 */
	private static final int COLOR_LISTVIEW_BG = 0xffdcdcdc;
	/**
	 * Message codes for SearchResultHandler.handleMessage; mSearchCityListener sends one of them
	 * for each network search outcome.
	 */
	private static final int REC_SEARCH_ERROR = 1;
	private static final int REC_DATA_READY = 2;
	private static final int REC_NO_CITY = 3;
	private static final int REC_NO_NETWORK = 4;
	
	/**
	 * Adding a city from the search list is refused once mCityBeans already holds this many
	 * entries.
	 */
	private final static int MAX_CITIES = 9;

	/**
	 * Title bar views. This is built by a field initializer, so its constructor runs after the
	 * SlidingFrame constructor returns and before the frame's constructor body reads its root
	 * view. The location layout starts visible and the divider hidden, which is the normal-mode
	 * state that resetListState restores.
	 */
	private final class TitleHolder extends ViewHolder{
		TitleHolder() {
			mRootView = mAttachActivity.getLayoutInflater().inflate(R.layout.silding_frame_city_management_title, null);
			mBackSureLayout = mRootView.findViewById(R.id.add_city_back_layout);
			mBackSure = (ImageView) mRootView.findViewById(R.id.add_city_back);
			mLocationBtn = (ImageButton) mRootView.findViewById(R.id.add_city_location);
			mLocationProgress = mRootView.findViewById(R.id.add_city_location_progress);
			mMenuDelete = (ImageButton) mRootView.findViewById(R.id.add_city_menu_delete);
			mTitle = (TextView) mRootView.findViewById(R.id.add_city_title);
			mTitle.setText(getString(R.string.home_nav_city_manage));
			mLocationLayout = mRootView.findViewById(R.id.add_city_loacation_layout);
			mLocationLayout.setVisibility(View.VISIBLE);
			mVerticalLine = mRootView.findViewById(R.id.select_mode_vertical_line);
			mVerticalLine.setVisibility(View.GONE);
		}
		
		/**
		 * Back, locate and delete buttons all share the frame's onClick, which tells them apart by
		 * view identity.
		 */
		void setupClickListener(View.OnClickListener l) {
			mBackSureLayout.setOnClickListener(l);
			mLocationBtn.setOnClickListener(l);
			mMenuDelete.setOnClickListener(l);
		}
		
		View mBackSureLayout;
		ImageView mBackSure;
		ImageButton mLocationBtn;
		View mLocationProgress;
		ImageButton mMenuDelete;
		TextView mTitle;
		View mLocationLayout;
		View mVerticalLine;
	}
	
	/**
	 * Row holder used by both adapters; it inflates through mInflater, so rows can only be built
	 * after the constructor has assigned mInflater.
	 */
	final class CityItem extends ViewHolder{
		TextView mCityTitle;
		ImageView mImageView;
		CityItem() {
			mRootView = mInflater.inflate(R.layout.add_city_item, null);
			mCityTitle = (TextView) mRootView.findViewById(R.id.add_city_item_title);
			mImageView = (ImageView) mRootView.findViewById(R.id.add_city_item_button);
		}
	}

	private TitleHolder mTitleHolder = new TitleHolder();

	private LayoutInflater mInflater;

	private View mSearchResultView;

	private ListAdapter mSearchAdapter;

	private View mSearchTipLayout;

	private ListView mSearchList;

	private TextView mSearchTip;

	private ListView mCityList;

	private ListAdapter mCityAdapter;

	private EditText mEditText;

	private ImageButton mCitySearchBtn;

	/**
	 * Network search currently running; firstNetworkSearch cancels the previous one before
	 * starting another, and back or onDestroy cancel it too.
	 */
	private SearchCity mSearchCity = null;

	private SearchCitiesResultBean mSearchResult;

	/**
	 * Set in onDestroy; SearchResultHandler checks it before touching the loading views.
	 */
	private boolean mIsDestroyed = false;

	private View mRemindView;

	private TextView mRemindTextView;

	private View mSearchLoadingView;

	private View mSearchLoadingBar;

	private View mToEditCityMode;

	/**
	 * Becomes true the first time setCityBeans finds WeatherManger's data ready; after that
	 * ACTION_DATA_READY broadcasts no longer reload the list.
	 */
	private boolean mIsDataReady = false;

	/**
	 * True while a locate started from the title button is running; it blocks repeat taps and
	 * tells onDestroy whether this frame is still registered as a location listener.
	 */
	private boolean mClickLocation = false;

	private LocationHandler mLocationHandler;

	/**
	 * Positions in mCityBeans chosen in selection mode, kept in the order they were tapped;
	 * setItemSelect toggles them, so a position is added and removed in turns.
	 */
	private List<Integer> mSelectedPositions = new ArrayList<Integer>();

	private WeatherManger mWeatherManger;
	/**
	 * Both lists belong to the frame and are handed to the adapters by reference, so changing a
	 * list and then notifying is how each ListView refreshes.
	 */
	private List<SearchCityBean> mCityBeans;
	private List<SearchCityBean> mSearchBeans;
	private SearchResultHandler mSeacherResultHandler = null;
	/**
	 * Wraps mCityAdapter to animate row removal; its MyOnDismissCallback removes the beans and
	 * asks WeatherManger to delete the cities.
	 */
	private AnimateDismissAdapter<String> mAnimateDismissAdapter;
	/**
	 * True while the search button shows the clear icon, so the next tap empties the input instead
	 * of searching.
	 */
	private boolean mIsClearBtn = false;

	/**
	 * Wires every view and listener, then registers the broadcast receiver, then loads the saved
	 * cities if weather data is already ready. onDestroy must undo the receiver registration.
	 */
	public CityManagementFrame(int frameId, Activity attachActivity,
			IMsgPoster msgPoster) {
		super(frameId, attachActivity, msgPoster);
		mTitleView = mTitleHolder.getRootView();
		mTitleHolder.setupClickListener(this);

		mRootView = mAttachActivity.getLayoutInflater().inflate(
				R.layout.silding_frame_city_management, null);
		mInflater = mAttachActivity.getLayoutInflater();

		mSearchResultView = mRootView.findViewById(R.id.add_city_search_result);
		mSearchResultView.setVisibility(View.GONE);

		mSearchTipLayout = mRootView.findViewById(R.id.add_city_search_layout);
		mSearchTip = (TextView) mRootView.findViewById(R.id.add_city_search_tip);
		mSearchTip.setText(getString(R.string.add_city_search_result));

		mSearchBeans = new ArrayList<SearchCityBean>();
		// The boolean picks the row style: true renders search labels, false renders saved city
		// names with selection backgrounds and type icons.
		mSearchAdapter = new ListAdapter(mSearchBeans, true);
		mSearchList = (ListView) mRootView.findViewById(R.id.add_city_search_list);
		mSearchList.setOnItemClickListener(this);
		mSearchList.setAdapter(mSearchAdapter);
		// Touching either list hides the keyboard; returning false leaves scrolling and item
		// clicks to the ListView.
		mSearchList.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hineInputMethod();
				return false;
			}
		});

		mCityList = (ListView) mRootView.findViewById(R.id.add_city_list);
		mCityBeans = new ArrayList<SearchCityBean>();
		mCityAdapter = new ListAdapter(mCityBeans, false);
		// The city list is given the animating wrapper instead of mCityAdapter, so later changes
		// to mCityBeans notify both adapters.
		mAnimateDismissAdapter = new AnimateDismissAdapter<String>(mCityAdapter,
				new MyOnDismissCallback());
		mAnimateDismissAdapter.setListView(mCityList);

		mCityList.setAdapter(mAnimateDismissAdapter);
		mCityList.setOnItemLongClickListener(this);
		mCityList.setOnItemClickListener(this);
		mCityList.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hineInputMethod();
				return false;
			}
		});

		mEditText = (EditText) mRootView.findViewById(R.id.add_city_input);
		mEditText.addTextChangedListener(this);
		mEditText.setOnKeyListener(this);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is consumed here; every other editor action
				// returns false.
				boolean consumed = false; // 默认向系统传递按键信息

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
					consumed = true; // 表示按键信息已经被系统处理，系统不再处理

				}
				return consumed;
			}
		});

		mToEditCityMode = mRootView.findViewById(R.id.to_edit_city_mode);
		mToEditCityMode.setVisibility(View.GONE);

		// Passed false at this point, so the title starts with the locate button visible and its
		// progress hidden.
		setLocationBtn(mClickLocation);

		mCitySearchBtn = (ImageButton) mRootView.findViewById(R.id.add_city_search_btn);
		mCitySearchBtn.setOnClickListener(this);

		mRemindView = mRootView.findViewById(R.id.add_city_remind);
		mRemindTextView = (TextView) mRootView.findViewById(R.id.add_city_remind_text);
		mRemindView.setVisibility(View.GONE);
		mSearchLoadingView = mRootView.findViewById(R.id.search_city_progress_view);
		mSearchLoadingView.setVisibility(View.GONE);
		mSearchLoadingBar = mRootView.findViewById(R.id.search_city_progress_bar);
		mSearchLoadingBar.setVisibility(View.GONE);
		// Created before any search can start, because startSearch and mSearchCityListener both
		// post to this handler.
		mSeacherResultHandler = new SearchResultHandler(this);

		mWeatherManger = WeatherManger.getSingleton();
		
		// Each action added here is matched by string in mReceiver.onReceive, so a new action
		// needs a matching branch there.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_CITY_SUCCESS");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_DATA_READY");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_LOCATION_FAIL");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_LOCATION_SAME");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_DATABASE_OPERATION_FAILURE");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_SETTING_FOLLOW_MY_LOCATION");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_UPDATE_DATA");
		
		mAttachActivity.registerReceiver(mReceiver, intentFilter);

		mLocationHandler = LocationHandler.getInstance(mAttachActivity.getApplicationContext());

		// mIsDataReady is still false at this point, so this always tries a first load; if
		// WeatherManger is not ready yet, the ACTION_DATA_READY broadcast loads the list later.
		if (!mIsDataReady) {
			setCityBeans();
		}

	}

	/**
	 * Rebuilds mCityBeans from WeatherManger's sorted weather beans, and does nothing while its
	 * data is not ready. Each weather bean becomes a new SearchCityBean with its id, names, index
	 * and add type. The time zone offset is stored as text, so an offset of 8 becomes "8". Every
	 * selection is cleared, and an open selection mode is closed, because old positions no longer
	 * match the new list.
	 */
	private void setCityBeans() {
		if (mWeatherManger.isDataReady()) {
			mIsDataReady = true;
			mCityBeans.clear();

			ArrayList<WeatherBean> weatherList = mWeatherManger.getSortedWeatherBeans();
			for (int i = 0; i < weatherList.size(); i++) {
				WeatherBean bean = weatherList.get(i);
				SearchCityBean city = new SearchCityBean();
				city.setCityId(bean.getCityId());
				city.setCityName(bean.getCityName());
				city.setCountryName(bean.getCountryName());
				city.setStateName(bean.getStateName());
				city.setTimeZone(bean.nowBean.getTimezoneOffset() + "");
				city.setIndex(bean.getIndex());
				city.setSearchType(bean.getCityAddType());
				mCityBeans.add(city);
			}

			// The reminder strip shows only when at least one city is listed.
			if (mCityBeans.size() > 0) {
				mRemindView.setVisibility(View.VISIBLE);
			} else {
				mRemindView.setVisibility(View.GONE);
			}

			for (int i = 0; i < mCityBeans.size(); i++) {
				mCityBeans.get(i).setSelect(false);
			}
			mSelectedPositions.clear();
			mCityAdapter.notifyDataSetChanged();
			mAnimateDismissAdapter.notifyDataSetChanged();
			// Restores the title and buttons to normal mode if the rebuild happened while the user
			// was selecting.
			if (mCityAdapter.getOpenSelect()) {
				resetListState();
			}
		}
	}

	/**
	 * Handles network search outcomes on the Looper of the thread that created it. It holds the
	 * frame only weakly, so a pending message does not keep a destroyed frame in memory; once the
	 * frame is collected, messages are dropped.
	 */
	static class SearchResultHandler extends Handler {
		WeakReference<CityManagementFrame> mOutClass;

		public SearchResultHandler(CityManagementFrame outClass) {
			mOutClass = new WeakReference<CityManagementFrame>(outClass);
		}

		@Override
		public void handleMessage(Message msg) {
			CityManagementFrame outClass = mOutClass.get();
			if (outClass != null) {
				// The loading overlay is hidden for every message code, but only while the frame
				// and its activity are still alive.
				if (!outClass.mIsDestroyed && !outClass.mAttachActivity.isFinishing()) {
					outClass.setLoadingVisibility(false);
				}

				switch (msg.what) {
				case REC_DATA_READY:
					outClass.mSearchResult = null;
					outClass.mSearchResult = (SearchCitiesResultBean) msg.obj;
					outClass.mSearchBeans.clear();
					// Every network result is tagged FLAG_CITY_ADDED before it is listed;
					// MyOnDismissCallback later uses that same type to choose how a city is
					// deleted.
					for (SearchCityBean city : outClass.mSearchResult
							.getCities()) {
						city.setSearchType(CityConstants.FLAG_CITY_ADDED);
						outClass.mSearchBeans.add(city);
					}
					// Both branches switch the search button to clear mode so the user can wipe
					// the query; the tip saying these are search results shows only for network
					// results.
					if (outClass.mSearchBeans.size() > 0) {
						outClass.setshowClearBtn(true);
						outClass.mSearchResultView.setVisibility(View.VISIBLE);
						outClass.mSearchTip.setVisibility(View.VISIBLE);
						outClass.mSearchTipLayout.setVisibility(View.VISIBLE);
					} else {
						outClass.setshowClearBtn(true);
						outClass.mSearchResultView.setVisibility(View.GONE);
						outClass.showToast(outClass.mAttachActivity
								.getString(R.string.no_more_results));
					}
					if (!outClass.mAttachActivity.isFinishing()) {
						outClass.mSearchAdapter.notifyDataSetChanged();
					}
					break;

				case REC_SEARCH_ERROR:
					outClass.showToast(outClass
							.getString(R.string.addcity_search_server_error));
					break;

				case REC_NO_CITY:
					outClass.setshowClearBtn(true);
					outClass.showToast(outClass.mAttachActivity
							.getString(R.string.no_more_results));
					break;
				case REC_NO_NETWORK:
					outClass.showToast(outClass
							.getString(R.string.addcity_search_no_network));
				}

				super.handleMessage(msg);
			}

		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mIsClearBtn) {
			setshowClearBtn(false);
		}
		if (s.toString().length() == 0) {
			mSearchBeans.clear();
			mSearchAdapter.notifyDataSetChanged();
			mSearchResultView.setVisibility(View.GONE);
		} else {
			SearchCityManager.searchCityInChinese(
					mAttachActivity.getApplicationContext(), s.toString(),
					R.raw.go_city, mSearchBeans);
			mSearchAdapter.notifyDataSetChanged();
			if (mSearchBeans.size() > 0) {
				mSearchResultView.setVisibility(View.VISIBLE);
				mSearchTip.setVisibility(View.GONE);
				mSearchTipLayout.setVisibility(View.GONE);
			} else {
				mSearchResultView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Swaps the search button's icon and with it what the next tap does in onClick.
	 */
	private void setshowClearBtn(boolean showClearBtn) {
		mIsClearBtn = showClearBtn;
		if (mIsClearBtn) {
			mCitySearchBtn.setImageResource(R.drawable.add_city_clear_edittext);
		} else {
			mCitySearchBtn.setImageResource(R.drawable.add_city_search_btn);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Cancels any earlier network search, then starts a new SearchCity for the given text with
	 * mSearchCityListener as its callback.
	 */
	private void firstNetworkSearch(String content) {
		if (mSearchCity != null) {
			mSearchCity.cancel();
		}
		mSearchCity = new SearchCity(mAttachActivity.getApplicationContext(),
				1, mSearchCityListener, content);
		mSearchCity.execute();
	}

	/**
	 * Each callback only posts a message, so all view work happens in SearchResultHandler. A
	 * completed search with an empty city list is reported as REC_NO_CITY, so REC_DATA_READY
	 * always carries at least one city.
	 */
	private SearchCityListener mSearchCityListener = new SearchCityListener() {

		@Override
		public void onSearchNoResult() {
			mSeacherResultHandler.sendEmptyMessage(REC_NO_CITY);
		}

		@Override
		public void onSearchFailed() {
			mSeacherResultHandler.sendEmptyMessage(REC_SEARCH_ERROR);
		}

		@Override
		public void onSearchComplete(SearchCitiesResultBean result, int nextType) {
			if (!result.getCities().isEmpty()) {
				Message msg = new Message();
				msg.what = REC_DATA_READY;
				msg.obj = result;
				mSeacherResultHandler.sendMessage(msg);
			} else {
				mSeacherResultHandler.sendEmptyMessage(REC_NO_CITY);
			}
		}

		@Override
		public void onSearchNoNetWorkConnection() {
			mSeacherResultHandler.sendEmptyMessage(REC_NO_NETWORK);
		}

	};

	@Override
	public void onClick(View v) {
		hineInputMethod();
		if (v.equals(mCitySearchBtn)) {
			if (mIsClearBtn) {
				mEditText.setText("");
				setshowClearBtn(false);
			} else {
				startSearch();
			}
		} else if (v.equals(mTitleHolder.mLocationBtn)) {
			startLocation();
		} else if (v.equals(mTitleHolder.mBackSureLayout)) {
			if (mCityAdapter.getOpenSelect()) {
				resetListState();
			} else {
				back();
			}
		} else if (v.equals(mTitleHolder.mMenuDelete)) {
			if (mCityAdapter.getOpenSelect()) {
				if (mSelectedPositions.size() == 0) {
					showToast(getString(R.string.edit_city_select_one_at_least));
				} else {
					if (mAnimateDismissAdapter != null) {
						// With follow-my-location on (value 1), deleting any city whose type is
						// not FLAG_CITY_ADDED needs a confirmation. Positions that are out of
						// range or null are skipped, and the first qualifying city names the
						// dialog.
						int followMyLocation = SettingManager.getSingleton()
								.getSettingBean().mFollowMyLocation;
						if (followMyLocation == 1) {// 如果勾选了“follow my
													// location”
							boolean isDelLocationCity = false;
							SearchCityBean locationCity = null;
							for (int i = 0; i < mSelectedPositions.size(); i++) {
								int position = mSelectedPositions.get(i);
								if (position < 0
										|| position >= mCityBeans.size()
										|| mCityBeans.get(position) == null) {
									continue;
								}
								if (mCityBeans.get(position).getSearchType() != CityConstants.FLAG_CITY_ADDED) {
									locationCity = mCityBeans.get(position);
									isDelLocationCity = true;
									break;
								}
							}
							if (isDelLocationCity) {
								creatDeleteSureDialog(locationCity);
							} else {
								deleteCityAnimation();
							}
						} else {
							deleteCityAnimation();
						}
					}
				}
			} else {
				showMenu();
			}
		}
	}

	/**
	 * animateDismiss gets the positions before they are cleared. resetListState then leaves
	 * selection mode, and the beans themselves are removed in MyOnDismissCallback.
	 */
	private void deleteCityAnimation() {
		mAnimateDismissAdapter.animateDismiss(mSelectedPositions);
		mSelectedPositions.clear();
		resetListState();
	}

	/**
	 * Blank or whitespace-only input only shows a hint. Otherwise the overlay appears at once and
	 * the network search starts 200 ms later on the handler. The text is read before the delay, so
	 * edits made during it do not change the query.
	 */
	private void startSearch() {
		final String inputContent = mEditText.getText().toString();
		if (inputContent.trim().equals("")) {
			showToast(getString(R.string.addcity_search_input_default));
		} else {
			setLoadingVisibility(true);
			mSeacherResultHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					firstNetworkSearch(inputContent);
					// Local matches are emptied and hidden so that only the network results appear
					// when they arrive.
					mSearchBeans.clear();
					mSearchResultView.setVisibility(View.GONE);
				}
			}, 200);
		}

	}

	/**
	 * Changes the overlay and its bar together, and only when their visibility actually differs.
	 */
	private void setLoadingVisibility(boolean visility) {
		if (visility) {
			if (mSearchLoadingView.getVisibility() != View.VISIBLE) {
				mSearchLoadingView.setVisibility(View.VISIBLE);
				mSearchLoadingBar.setVisibility(View.VISIBLE);
			}
		} else {
			if (mSearchLoadingView.getVisibility() == View.VISIBLE) {
				mSearchLoadingView.setVisibility(View.GONE);
				mSearchLoadingBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Ignored while a manual locate is already running. The request is marked manual and this
	 * frame is registered as a listener before locating starts, so onLocationSuccess reaches it.
	 */
	private void startLocation() {
		if (!mClickLocation) {
			mClickLocation = true;
			setLocationBtn(mClickLocation);
			mLocationHandler.setManuallyLocation(mClickLocation);
			mLocationHandler.addReqLocationListener(this);
			mLocationHandler.startLocation();
		}
	}

	@Override
	public void onLocationTimeout(int locationWay) {

	}

	@Override
	public void onLocationSuccess(SearchCityBean curCity, Location curLocation) {
		finishLocation();
		if (curCity != null) {
			if (isShow() && isOpen() && !isSliding()) {
				curCity.setLabel(curCity.getCityName() + "," + curCity.getStateName()
						+ "(" + curCity.getCountryName() + ")");
				curCity.setSearchType(CityConstants.FLAG_CITY_LOCATIONED);
				creatLocationSuccessDialog(curCity);
			}
		}
	}

	@Override
	public void onLocationNull() {

	}

	@Override
	public void onLocationWayChanged(int switchType) {

	}

	@Override
	public void onLocationFailed(int status) {

	}

	@Override
	public void onLocationLatLngFectched(Location curLocation) {

	}

	/**
	 * Undoes startLocation: clears the manual flag, unregisters this listener and restores the
	 * locate button; mReceiver also calls it when locating fails or finds the same city.
	 */
	private void finishLocation() {
		mLocationHandler.setManuallyLocation(false);
		mLocationHandler.removeReqLocationListener(this);
		mClickLocation = false;
		setLocationBtn(mClickLocation);
	}

	/**
	 * The locate button and its progress indicator are never visible together.
	 */
	private void setLocationBtn(boolean isLocating) {
		if (isLocating) {
			mTitleHolder.mLocationProgress.setVisibility(View.VISIBLE);
			mTitleHolder.mLocationBtn.setVisibility(View.GONE);
		} else {
			mTitleHolder.mLocationProgress.setVisibility(View.GONE);
			mTitleHolder.mLocationBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks before deleting a non-manually-added city while follow-my-location is on. Confirming
	 * runs the delete for all selected positions and turns the setting off; cancelling leaves
	 * selection mode open with its selections.
	 */
	protected void creatDeleteSureDialog(final SearchCityBean searchCityBean) {
		ConfirmDialog deleteSureDialog = new ConfirmDialog(mAttachActivity, 1);
		deleteSureDialog.setTitleText(R.string.tips_title);
		deleteSureDialog.setMessageText(getString(
				R.string.add_city_delete_location_city_tip,
				searchCityBean.getCityName()));
		deleteSureDialog.setOkText(R.string.ok);
		deleteSureDialog.setCancelText(R.string.cancel);
		deleteSureDialog
				.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

					@Override
					public void onConfirm(boolean isConfirm) {
						if (isConfirm) {
							deleteCityAnimation();
							closeFollowMyLocation();
						}
					}
				});
		deleteSureDialog.showDialog();

	}

	/**
	 * Writes 0 both to the stored setting and to the in-memory bean, then broadcasts the change.
	 * The extra set to 1 makes this frame's own receiver skip cancelLocationCity for this
	 * broadcast.
	 */
	private void closeFollowMyLocation() {
		final int val = 0;
		SettingManager mSettingManager = SettingManager.getSingleton();
		mSettingManager.updateTableValues("FOLLOW_MY_LOCATION",
				String.valueOf(val));
		mSettingManager.getSettingBean().mFollowMyLocation = val;
		Intent intent = new Intent(
				"com.elrilia.magicwidget.ACTION_SETTING_FOLLOW_MY_LOCATION");
		intent.putExtra("extra_setting_value", val);
		intent.putExtra("com.elrilia.magicwidget.ACTION_SETTING_NO_TO_DEAL", 1);
		sendBroadcast(intent);
	}

	/**
	 * Confirming hands the located city to WeatherManger.addLocationCity; cancelling adds nothing.
	 */
	protected void creatLocationSuccessDialog(final SearchCityBean searchCityBean) {
		ConfirmDialog locationSureDialog = new ConfirmDialog(mAttachActivity, 1);
		locationSureDialog.setTitleText(R.string.addcity_title_curcity_label);
		locationSureDialog.setMessageText(getString(R.string.addcity_gps_result_ok, searchCityBean.getLabel()));
		locationSureDialog.setOkText(R.string.add);
		locationSureDialog.setCancelText(R.string.cancel);
		locationSureDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm(boolean isConfirm) {
				if (isConfirm) {
					mWeatherManger.addLocationCity(searchCityBean);
				}
			}
		});
		locationSureDialog.showDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		hineInputMethod();
		switch (l.getId()) {
		case R.id.add_city_list:
			if (mCityAdapter.getOpenSelect()) {
				setItemSelect(position, !mCityBeans.get(position).getSelect());
				if (mSelectedPositions.size() <= 0) {
					resetListState();
				}
			}
			break;

		case R.id.add_city_search_list:
			if (mCityBeans.size() < MAX_CITIES) {
				// The bean must be read before the text is cleared, because clearing runs
				// onTextChanged, which empties mSearchBeans.
				SearchCityBean city = mSearchBeans.get(position);
				mEditText.setText("");
				mWeatherManger.addMauallyCity(city);
			} else {
				showToast(mAttachActivity.getResources().getString(R.string.add_city_limitation));
				if(mSearchResultView.getVisibility()==View.VISIBLE){
					mSearchResultView.setVisibility(View.GONE);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> l, View v, int position,
			long id) {
		hineInputMethod();
		if (l instanceof ListView) {
			if (!mCityAdapter.getOpenSelect()) {
				CommonUtil.vibrate(mAttachActivity);
				setListSelect();
				mCityAdapter.setOpenSelect(true);
			}
			setItemSelect(position, !mCityBeans.get(position).getSelect());

			if (mSelectedPositions.size() <= 0) {
				resetListState();
			}

		}
		return true;

	}

	/**
	 * Keeps the bean's flag and mSelectedPositions in step. Removal uses Integer.valueOf so it
	 * removes by value: deselecting position 3 removes the entry 3, not the fourth entry. Then
	 * both adapters and the selected count in the title are refreshed.
	 */
	private void setItemSelect(int position, boolean select) {
		mCityBeans.get(position).setSelect(select);
		if (mCityBeans.get(position).getSelect()) {
			mSelectedPositions.add(position);
		} else {
			mSelectedPositions.remove(Integer.valueOf(position));
		}
		mCityAdapter.notifyDataSetChanged();
		mAnimateDismissAdapter.notifyDataSetChanged();
		setCurrentSelectTotal();
	}

	/**
	 * Renders a list owned by the frame. mCityItem is only a working slot for the row being bound
	 * in getView. Rows are disabled whenever the list is empty.
	 */
	private class ListAdapter extends BaseAdapter {
		private CityItem mCityItem;
		private List<SearchCityBean> mBeans = new ArrayList<SearchCityBean>();
		private boolean mOpenSelect = false;
		private boolean mIsSearch;

		public ListAdapter(List<SearchCityBean> beans, boolean isSearch) {
			// Replaces the initializer's list with the caller's list, so the adapter sees later
			// changes to it.
			mBeans = beans;
			mIsSearch = isSearch;
		}

		@Override
		public int getCount() {
			return mBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return mBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return mBeans != null && mBeans.size() > 0;
		}

		public void setOpenSelect(boolean openSelect) {
			mOpenSelect = openSelect;
		}

		public boolean getOpenSelect() {
			return mOpenSelect;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View titleView;
			if (convertView == null) {
				mCityItem = new CityItem();
				titleView = mCityItem.getRootView();
				titleView.setTag(mCityItem);
			} else {
				titleView = convertView;

				mCityItem = (CityItem) titleView.getTag();
			}
			// Out-of-range positions and null beans leave the recycled row as it was.
			if (mBeans != null && mBeans.size()>0 && position < mBeans.size()){
				SearchCityBean city = mBeans.get(position);
				if (city != null) {
					if (mIsSearch) {
						SpannableStringBuilder style = new SpannableStringBuilder(city.getLabel());
						// The colour starts just after the first ", " in the label. For "A, B", ",
						// " is at index 1, so the span covers from index 3, which is "B". With no
						// ", ", indexOf gives -1 and the span starts at index 1.
						style.setSpan(new ForegroundColorSpan(COLOR_LISTVIEW_BG), 
								city.getLabel().indexOf(", ")+2, city.getLabel().length(), 
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						mCityItem.mCityTitle.setText(style);

						mCityItem.mImageView.setVisibility(View.GONE);

					} else {

						// Rows are recycled, so the background is set in every case; only a
						// selected row in selection mode gets the pressed look.
						if (mOpenSelect) {
							if (city.getSelect()) {
								titleView
								.setBackgroundResource(R.drawable.button_blue_press);
							} else {
								titleView
								.setBackgroundResource(R.drawable.transparent_background);
							}
						} else {
							titleView
							.setBackgroundResource(R.drawable.transparent_background);
						}

						SpannableStringBuilder style = new SpannableStringBuilder(city.getCityName());
						style.setSpan(new ForegroundColorSpan(COLOR_LISTVIEW_BG), 
								0, city.getCityName().length(), 
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						mCityItem.mCityTitle.setText(style);

						// Located cities, including ones both added and located, get the location
						// icon; all others get the square icon.
						if (city.getSearchType() == CityConstants.FLAG_CITY_LOCATIONED
								|| city.getSearchType() == CityConstants.FLAG_CITY_ADDED_AND_LOCATIONED) {
							mCityItem.mImageView
							.setImageResource(R.drawable.mgw_list_item_location);
						} else {
							mCityItem.mImageView
							.setImageResource(R.drawable.mgw_list_item_square);
						}

					}

				}
			}
			
			return titleView;

		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on the Enter key's release in the input field, and consumes it so the field
		// gets no newline; presses and other keys pass through.
		if ((v == mEditText) && (keyCode == KeyEvent.KEYCODE_ENTER)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {// add city
			hineInputMethod();
			startSearch();

			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hineInputMethod();
			if (mSearchLoadingView.getVisibility() == View.VISIBLE) {
				setLoadingVisibility(false);
				if (mSearchCity != null) {
					mSearchCity.cancel();
					mSearchCity = null;
				}
				return true;
			} else if (mSearchResultView.getVisibility() == View.VISIBLE) {
				mSearchResultView.setVisibility(View.GONE);
				return true;
			} else if (mCityAdapter.getOpenSelect()) {
				resetListState();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The title shows how many cities are selected, through a format string with the count as its
	 * argument.
	 */
	private void setCurrentSelectTotal() {
		mTitleHolder.mTitle.setText(getString(R.string.selected,
				mSelectedPositions.size()));
	}

	/**
	 * Switches the title and input to selection mode: locating and searching are hidden, the icons
	 * change to confirm and delete, and the input is cleared and unfocused. Clearing runs
	 * onTextChanged, which also empties the search results. The caller turns on the adapter's
	 * select flag separately.
	 */
	private void setListSelect() {
		mTitleHolder.mLocationLayout.setVisibility(View.GONE);
		mCitySearchBtn.setVisibility(View.INVISIBLE);

		mTitleHolder.mTitle.setText(getString(R.string.add_city_complete));
		mEditText.setClickable(false);
		mTitleHolder.mMenuDelete.setImageResource(R.drawable.magic_widget_delete);
		mTitleHolder.mBackSure.setImageResource(R.drawable.magic_widget_sure);
		mEditText.setText("");
		mEditText.clearFocus();
		
		mToEditCityMode.setVisibility(View.VISIBLE);
		mTitleHolder.mVerticalLine.setVisibility(View.VISIBLE);
		mRemindTextView.setCompoundDrawablesWithIntrinsicBounds(mAttachActivity.getResources().getDrawable(R.drawable.mgw_tips_bulb_on), null, null, null);
	}

	/**
	 * Returns to normal mode, reversing setListSelect and clearing every bean's selection and
	 * mSelectedPositions. Calling it in normal mode just reapplies the same state.
	 */
	private void resetListState() {
		mTitleHolder.mLocationLayout.setVisibility(View.VISIBLE);
		mCitySearchBtn.setVisibility(View.VISIBLE);
		mTitleHolder.mTitle.setText(getString(R.string.home_nav_city_manage));
		mEditText.setClickable(true);
		mCityAdapter.setOpenSelect(false);
		mTitleHolder.mMenuDelete.setImageResource(R.drawable.magic_widget_menu_selector);
		mTitleHolder.mBackSure.setImageResource(R.drawable.magic_wand_nav_close);
		for (int i = 0; i < mCityBeans.size(); i++) {
			mCityBeans.get(i).setSelect(false);
		}
		mSelectedPositions.clear();
		mCityAdapter.notifyDataSetChanged();
		mAnimateDismissAdapter.notifyDataSetChanged();
		mToEditCityMode.setVisibility(View.GONE);
		mTitleHolder.mVerticalLine.setVisibility(View.GONE);
		mRemindTextView.setCompoundDrawablesWithIntrinsicBounds(mAttachActivity.getResources().getDrawable(R.drawable.mgw_tips_bulb_off), null, null, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIsDestroyed = true;
		mSeacherResultHandler.removeCallbacksAndMessages(null);
		if (mSearchCity != null) {
			mSearchCity.cancel();
			mSearchCity = null;
		}
		mAttachActivity.unregisterReceiver(mReceiver);
		mLocationHandler.setManuallyLocation(false);
		if (mClickLocation) {
			mLocationHandler.removeReqLocationListener(this);
		}
	}

	/**
	 * Hides the soft keyboard tied to the input field's window; many click, touch and key paths
	 * call it first.
	 */
	private void hineInputMethod() {
		InputMethodManager imm = (InputMethodManager) mAttachActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hineInputMethod();
		return super.onTouchEvent(event);
	}

	/**
	 * Dispatches the actions registered in the constructor by exact string match.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if (action.equals("com.elrilia.magicwidget.ACTION_CHANGE_CITY_SUCCESS")) {
				int changeResult = intent.getIntExtra("com.elrilia.magicwidget.EXTRA_CHANGE_CITY_STATE", 0);
				// When the state is CHANGE_CITY_MSG and a city id is given, only that city's add
				// type is refreshed from WeatherManger's bean map, and the loop stops at the first
				// match. Any other state rebuilds the whole list. Either way the search results
				// are hidden.
				if (changeResult == BroadcastConstants.CHANGE_CITY_MSG) {
					String cityId = intent.getStringExtra("com.elrilia.magicwidget.EXTRA_ADD_CITY_CITYID");
					if (!TextUtils.isEmpty(cityId)) {
						for (int i = 0; i < mCityBeans.size(); i++) {
							SearchCityBean searchCityBean = mCityBeans.get(i);
							if (cityId.equals(searchCityBean.getCityId())) {
								WeatherBean weatherBean = mWeatherManger.mWeatherBeans.get(cityId);
								searchCityBean.setSearchType(weatherBean.getCityAddType());
								mCityAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				} else {
					setCityBeans();
				}
				mSearchResultView.setVisibility(View.GONE);
				hineInputMethod();
				
			} else if (action.equals("com.elrilia.magicwidget.ACTION_DATA_READY")) {
				// Only the first ready broadcast loads the list; later changes arrive through the
				// other actions.
				if (!mIsDataReady) {
					setCityBeans();
				}
			} else if (action.equals("com.elrilia.magicwidget.ACTION_LOCATION_SAME")) {
				// Still where the location city was found: nothing to add, the locate ends.
				finishLocation();
			} else if (action.equals("com.elrilia.magicwidget.ACTION_LOCATION_FAIL")) {
				finishLocation();
				showToast(mAttachActivity.getString(R.string.cityname_locate_failure));
			} else if (action.equals("com.elrilia.magicwidget.ACTION_DATABASE_OPERATION_FAILURE")) {
				// Each known failure reason maps to its own toast; any other value, including the
				// default 0, shows nothing.
				int failureReason = intent.getIntExtra("com.elrilia.magicwidget.EXTRA_FAILURE_REASON", 0);
				if (failureReason == BroadcastConstants.FAILURE_REASON_ADD_MAUALLY_CITY) {
					showToast(getString(R.string.add_maually_city_failure));
				} else if (failureReason == BroadcastConstants.FAILURE_REASON_DELETE_CITY) {
					showToast(getString(R.string.delete_city_failure));
				} else if (failureReason == BroadcastConstants.FAILURE_REASON_ADD_LOCATION_CITY) {
					showToast(getString(R.string.add_location_city_failure));
				}
				
			} else if (action.equals("com.elrilia.magicwidget.ACTION_SETTING_FOLLOW_MY_LOCATION")) {
				
				// A value of 0 cancels the location city unless the broadcast carries the extra
				// set to 1, as closeFollowMyLocation's does. A value of 1 starts locating through
				// LocationHandler.
				int fag = intent.getIntExtra("extra_setting_value", 0);
				int deal = intent.getIntExtra("com.elrilia.magicwidget.ACTION_SETTING_NO_TO_DEAL", 0);
				if (fag == 0) {
					if (deal != 1) {
						mWeatherManger.cancelLocationCity();
					}
				} else if (fag == 1) {
					mLocationHandler.startLocation();
				}
			} else if (action.equals("com.elrilia.magicwidget.ACTION_UPDATE_DATA")) {
				// The default of 1 means a broadcast without the extra still rebuilds the list.
				int staues = intent.getIntExtra("weather_status", 1);
				if (staues == 1) {
					setCityBeans();
				}
			}
		}
	};
	
	private void showToast(String string) {
		Toast.makeText(mAttachActivity, string, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onSlidingFinish(boolean isOpen) {
		super.onSlidingFinish(isOpen);
		if (!isOpen) {
			hineInputMethod();
			if (mCityAdapter.getOpenSelect()) {
				resetListState();
			}
			
		} else {
			mCityAdapter.notifyDataSetChanged();
			mAnimateDismissAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes dismissed rows from mCityBeans and asks WeatherManger to delete those cities.
	 * Positions arrive largest first, so each removal leaves the smaller indices still valid: for
	 * [4, 1], removing 4 does not shift 1.
	 */
	private class MyOnDismissCallback implements OnDismissCallback {

		@Override
		public void onDismiss(ListView listView, int[] reverseSortedPositions) {
			if (listView.equals(mCityList)) {
				// Several rows are collected and deleted in one deleteCities call; a position past
				// the end of the list is skipped and leaves its slot in the array null.
				if (reverseSortedPositions.length > 1) {
					SearchCityBean[] cities = new SearchCityBean[reverseSortedPositions.length];
					for (int i = 0; i < reverseSortedPositions.length; i++) {
						SearchCityBean city;
						if (reverseSortedPositions[i] < mCityBeans.size()) {
							city = mCityBeans.get(reverseSortedPositions[i]);
							cities[i] = city;
							mCityBeans.remove(reverseSortedPositions[i]);
						}
					}
					mWeatherManger.deleteCities(cities);
				} else if (reverseSortedPositions.length == 1 && reverseSortedPositions[0] < mCityBeans.size()) {
					SearchCityBean city;
					city = mCityBeans.get(reverseSortedPositions[0]);
					mCityBeans.remove(reverseSortedPositions[0]);
					// A single city whose type is not FLAG_CITY_ADDED is deleted with true; a
					// manually added city is deleted with false.
					if (city.getSearchType() != CityConstants.FLAG_CITY_ADDED) {
						mWeatherManger.deleteCity(city, true);
					} else {
						city.setSearchType(CityConstants.FLAG_CITY_ADDED);
						mWeatherManger.deleteCity(city, false);
					}
				}
				// Both adapters are notified because the ListView is bound to the wrapper, not to
				// mCityAdapter.
				mCityAdapter.notifyDataSetChanged();
				mAnimateDismissAdapter.notifyDataSetChanged();
			}
		}

	}
}
