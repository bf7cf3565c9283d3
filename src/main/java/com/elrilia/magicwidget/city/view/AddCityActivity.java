/*
 * Lets the user find and add weather cities: typing runs an offline lookup, the search key or
 * button runs a network search, and the location button can offer the current city. Results go
 * into mSearchBeans and the cities already added into mCityBeans, each shown through its own
 * ListAdapter instance over that shared list. Network results come back through
 * mSearchCityListener and are passed as messages to SearchResultHandler, which updates the views
 * on the thread that created it. Cities are added through WeatherManger, and the city list is
 * rebuilt when the broadcasts registered in onCreate arrive; they are unregistered in onDestroy.
 */
package com.elrilia.magicwidget.city.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.elrilia.magicwidget.core.view.MagicActivity;
import com.elrilia.magicwidget.core.view.viewholder.ViewHolder;
import com.elrilia.magicwidget.dialog.ConfirmDialog;
import com.elrilia.magicwidget.util.BroadcastConstants;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.evrotia.goweather.city.SearchCityBean;
import com.evrotia.goweather.location.ReqLocationListener;
import com.evrotia.goweather.location.SearchCitiesResultBean;
import com.evrotia.goweather.location.SearchCity;
import com.evrotia.goweather.location.SearchCityListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddCityActivity extends MagicActivity implements OnItemClickListener,
		TextWatcher, OnKeyListener, OnClickListener, ReqLocationListener {
	
	/**
	 * Message codes sent by mSearchCityListener to SearchResultHandler; REC_NO_CITY has no case in
	 * handleMessage, so it only hides the loading overlay.
	 */
	private static final int REC_SEARCH_ERROR = 1;
	private static final int REC_DATA_READY = 2;
	private static final int REC_NO_CITY = 3;
	private static final int REC_NO_NETWORK = 4;
	/**
	 * Limit checked in onItemClick against mCityBeans.size(): with 9 cities already listed, a tap
	 * on a search result shows a toast instead of adding.
	 */
	private static final int MAX_CITIES = 9;
	/**
	 * ARGB color for the gray part of each row title: the area after ", " in search labels, or the
	 * whole name in the city list.
	 */
	private static final int COLOR_LISTVIEW_BG = 0xffdcdcdc;
	private ListView mCityList; //已添加的城市列表
	private List<SearchCityBean> mCityBeans;
	private SearchCitiesResultBean mSearchResult; //搜索到的城市列表
	
	private ImageButton mCitySearchBtn; //搜索按钮
	private SearchCity mSearchCity = null; //用于在线搜索的类
	private EditText mEditText; //键入搜索关键词的文本框
	private ImageButton mLocationBtn; //获取当前位置城市的按钮
	private View mLocationProgress; //显示自动定位进程的条
	private ListAdapter mCityAdapter; //列表绑定器
	private LayoutInflater mInflater;
	/**
	 * Set in onDestroy and read by SearchResultHandler, so the loading overlay is not touched once
	 * the activity is destroyed.
	 */
	private boolean mIsDestroyed = false;
	private View mSearchLoadingView; //搜索过程中显示的遮罩层
	private View mSearchLoadingBar; //显示搜索进程的条
	private WeatherManger mWeatherManger;
	private SearchResultHandler mSeacherResultHandler; //搜索后用于UI处理的handler
	private boolean mIsDataReady = false; //标记数据是否准备完毕
	private View mSearchResultView; //展示搜索结果的一个布局
	private View mSearchTipLayout; //展示搜索提示tip的一个布局
	private TextView mSearchTip; //提示文字
	private ListView mSearchList; //搜索出来的城市列表
	private ListAdapter mSearchAdapter; //搜索列表绑定器
	private List<SearchCityBean> mSearchBeans;
	private boolean mClickLocation = false; //标记是否通过点击屏幕上的位置按钮来触发定位
	private LocationHandler mLocationHandler;
	/**
	 * True after a network search returned cities; onClick then clears the text instead of
	 * searching, and onTextChanged resets it on the next edit.
	 */
	private boolean mIsClearBtn = false; //表征搜索按钮当前是否为清除文本内容的按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_city_layout);
		mInflater = getLayoutInflater();
		
	    //GPS定位相关的初始化
		mLocationBtn = (ImageButton) findViewById(R.id.add_city_location);
		mLocationBtn.setOnClickListener(this);
		mLocationProgress = findViewById(R.id.add_city_location_progress);
		
		// 搜索城市模块部分的初始化
		mSearchResultView = findViewById(R.id.add_city_search_result);
		mSearchResultView.setVisibility(View.GONE);
		mSearchTipLayout = findViewById(R.id.add_city_search_layout);
		mSearchTip  = (TextView) findViewById(R.id.add_city_search_tip);
		mSearchTip.setText(getString(R.string.add_city_search_result));
		mSearchBeans = new ArrayList<SearchCityBean>();
		mSearchAdapter = new ListAdapter(mSearchBeans, true);
		mSearchList = (ListView) findViewById(R.id.add_city_search_list);
		mSearchList.setOnItemClickListener(this);
		mSearchList.setAdapter(mSearchAdapter);
		mSearchList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the ListView, so scrolling and item clicks
				// still work after the keyboard is hidden.
				hineInputMethod();
				return false;
			}
		});
		mSearchLoadingView = findViewById(R.id.search_city_progress_view);
		mSearchLoadingView.setVisibility(View.GONE);
		mSearchLoadingBar = findViewById(R.id.search_city_progress_bar);
		mSearchLoadingBar.setVisibility(View.GONE);
		
	    //城市列表相关初始化
		mCityList = (ListView) findViewById(R.id.add_city_list);
		mCityList.setOnItemClickListener(this);
		mCityBeans = new ArrayList<SearchCityBean>();
		mCityAdapter = new ListAdapter(mCityBeans, false);
		mCityList.setAdapter(mCityAdapter);
		mCityList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hineInputMethod();
				return false;
			}
		});
		mEditText = (EditText) findViewById(R.id.add_city_input);
		mEditText.addTextChangedListener(this);
		mEditText.setOnKeyListener(this);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action starts the network search; returning false lets the
				// editor keep its default handling too.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
				}
				return false;
			}
		});
		// Start with the location button visible and its progress view hidden.
		setLocationBtn(false);
		mCitySearchBtn = (ImageButton) findViewById(R.id.add_city_search_btn);
		mCitySearchBtn.setOnClickListener(this);
		// Created on the main thread, so its messages and the delayed runnable from startSearch
		// run there and may touch views.
		mSeacherResultHandler = new SearchResultHandler(this);
		
		//注册广播接收器
		mWeatherManger = WeatherManger.getSingleton();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_CHANGE_CITY_SUCCESS");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_DATA_READY");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_LOCATION_FAIL");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_LOCATION_SAME");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_DATABASE_OPERATION_FAILURE");
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_SETTING_FOLLOW_MY_LOCATION"); //定位开关的广播Action
		intentFilter.addAction("com.elrilia.magicwidget.ACTION_UPDATE_DATA"); //更新完每个城市对应的天气数据之后，发该广播出来
		// From API 33 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, intentFilter);
		}
		// If WeatherManger already has data, the list is filled now; otherwise ACTION_DATA_READY
		// fills it later.
		mLocationHandler = LocationHandler.getInstance(this);
		if(!mIsDataReady) { //防止不必要的重复添加
			setCityBeans();
		}
		// Default result for the caller; the shown code never sets another result, so closing the
		// screen always reports RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED, new Intent());
	}
	
	/**
	 * 根据已排序的天气数据重建城市列表
	 */
	private void setCityBeans() {
		// When data is not ready nothing changes and mIsDataReady stays false, so a later
		// ACTION_DATA_READY still triggers the build.
		if(mWeatherManger.isDataReady()) { //数据未准备好时不处理
			mIsDataReady = true;
			mCityBeans.clear();
			ArrayList<WeatherBean> weatherList = mWeatherManger.getSortedWeatherBeans();
			int i;
			for(i = 0; i < weatherList.size(); i++) {
				WeatherBean bean = weatherList.get(i);
				SearchCityBean city = new SearchCityBean();
				city.setCityId(bean.getCityId());
				city.setCityName(bean.getCityName());
				city.setCountryName(bean.getCountryName());		
				city.setStateName(bean.getStateName());
				// The timezone offset is stored as its decimal string, e.g. an offset of 8 becomes
				// "8".
				city.setTimeZone(bean.nowBean.getTimezoneOffset() + "");
				city.setIndex(bean.getIndex());
				city.setSearchType(bean.getCityAddType());
				mCityBeans.add(city);
			}
			// Clears any selection flag on the fresh beans so getView shows them unselected when
			// selection mode is on.
			for(i = 0; i < mCityBeans.size(); i++) {
				mCityBeans.get(i).setSelect(false);
			}
			mCityAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	/**
	 * Runs on each edit, including setText("") from onClick and onItemClick, which therefore also
	 * empties and hides the offline results.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit after a network search turns the button back from clear into search.
		if(mIsClearBtn) {
			setshowClearBtn(false); 
		}
		if(s.toString().length() == 0) {
			mSearchBeans.clear();
			mSearchAdapter.notifyDataSetChanged();
			mSearchResultView.setVisibility(View.GONE);
		} else {
			// Offline lookup of the typed text in the bundled raw city data, given mSearchBeans to
			// work on; its size is then checked to decide whether to show the results.
			SearchCityManager.searchCityInChinese(this, s.toString(), R.raw.go_city, mSearchBeans);
			mSearchAdapter.notifyDataSetChanged();
			if(mSearchBeans.size() > 0) {
				mSearchResultView.setVisibility(View.VISIBLE);
				mSearchTip.setVisibility(View.GONE);
				// Offline results hide the tip line, which SearchResultHandler shows only for
				// network results.
				mSearchTipLayout.setVisibility(View.GONE); //直接显示离线搜索结果
			} else {
				mSearchResultView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Swaps the icon of the search button and records the mode that onClick reads.
	 */
	private void setshowClearBtn(boolean showClearBtn) {
		mIsClearBtn = showClearBtn;
		if(showClearBtn) {
			mCitySearchBtn.setImageResource(R.drawable.add_city_clear_edittext);
		} else {
			mCitySearchBtn.setImageResource(R.drawable.add_city_search_btn);
		}
	}

	/**
	 * 当用户点击搜索键后,触发在线搜索事件
	 */
	private void firstNetworkSearch(String keyword) {
		// Cancels a search still running before starting one for the new keyword.
		if(mSearchCity != null) {
			mSearchCity.cancel();
		}
		// The listener methods below only post messages, so every view change for a network search
		// happens in SearchResultHandler.handleMessage.
		mSearchCity = new SearchCity(this, 1, mSearchCityListener,
				keyword);
		mSearchCity.execute();
	}
	
	/**
	 * 搜索返回结果监听
	 */
	private SearchCityListener mSearchCityListener = new SearchCityListener() {
		/**
		 * 当搜索有结果时；
		 */
		@Override
		public void onSearchComplete(SearchCitiesResultBean searchResultBean, int searchType) {
			// A result with an empty city list is treated like onSearchNoResult and sent as
			// REC_NO_CITY.
			if(!searchResultBean.getCities().isEmpty()) {
				Message msg = new Message();
				msg.what = REC_DATA_READY;
				msg.obj = searchResultBean;
				mSeacherResultHandler.sendMessage(msg);
			} else { //如果都没有搜索结果
				mSeacherResultHandler.sendEmptyMessage(REC_NO_CITY);
			}
		}

		/**
		 * 当无网络时
		 */
		@Override
		public void onSearchNoNetWorkConnection() {
			mSeacherResultHandler.sendEmptyMessage(REC_NO_NETWORK);
		}

		/**
		 * 当出现网络故障时
		 */
		@Override
		public void onSearchFailed() {
			mSeacherResultHandler.sendEmptyMessage(REC_SEARCH_ERROR);
		}

		/**
		 * 当没有找到搜索结果时
		 */
		@Override
		public void onSearchNoResult() {
			mSeacherResultHandler.sendEmptyMessage(REC_NO_CITY);
		}
	};
	
	/**
	 * 绑定事件
	 */
	@Override
	public void onClick(View v) {
		hineInputMethod();
		// In clear mode the button empties the text (which also hides offline results through
		// onTextChanged); otherwise it starts the network search.
		if(v.equals(mCitySearchBtn)) {
			if(mIsClearBtn) {
				mEditText.setText("");
				setshowClearBtn(false);
			} else {
				startSearch();
			}
		} else if(v.equals(mLocationBtn)) {
			startLocation();
		}
	}
	
	/**
	 * 开始在线搜索任务
	 */
	private void startSearch() {
		final String inputContent = mEditText.getText().toString();
		// Blank input is rejected after trimming, e.g. "   " becomes "" and only a toast is shown.
		if(inputContent.trim().equals("")) { //键入搜索关键词才能触发在线搜索事件
			showToast(getString(R.string.addcity_search_input_default));
		} else {
			setLoadingVisibility(true);
			// The search starts 200 ms after the overlay appears; the runnable is posted on the
			// result handler, so onDestroy's removeCallbacksAndMessages drops it if the screen
			// closes first.
			mSeacherResultHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					firstNetworkSearch(inputContent);
					// Offline results are cleared when the network search begins, so only network
					// results fill the list afterwards.
					mSearchBeans.clear(); //每次进行在线搜索时，都清空其上次在线过程中产生的搜索离线结果
					mSearchResultView.setVisibility(View.GONE);
				}
			}, 200);
		}
	}
	
	/**
	 * 设置加载条显示隐藏属性
	 */
	private void setLoadingVisibility(boolean visility) {
		// Both views are switched only when the overlay's state actually changes, so repeated
		// calls do nothing.
		if(visility == true) {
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
	 * 开始定位并显示定位进度
	 */
	private void startLocation() {
		// mClickLocation blocks a second request while one is in progress; finishLocation resets
		// it.
		if (!mClickLocation) {
			mClickLocation = true;
			setLocationBtn(true);
			// Marks the request as user-triggered and registers this activity for callbacks;
			// finishLocation and onDestroy undo both.
			mLocationHandler.setManuallyLocation(true);
			mLocationHandler.addReqLocationListener(this);
			mLocationHandler.startLocation();
		}
	}
	
	@Override
	public void onLocationTimeout(int locationWay) {}

	@Override
	public void onLocationSuccess(final SearchCityBean curCity, final Location curLocation) {
		// Callbacks arriving while the activity is finishing are ignored, including the cleanup in
		// finishLocation.
		if (!isFinishing()) {
			finishLocation();
			if(curCity != null) {
				// Builds the dialog label as name,state(country); city "A", state "B", country "C"
				// gives "A,B(C)".
				curCity.setLabel(curCity.getCityName() + "," + curCity.getStateName() + "(" + curCity.getCountryName() + ")");
				curCity.setSearchType(CityConstants.FLAG_CITY_LOCATIONED);
				creatLocationSuccessDialog(curCity);
			}
		}
	}
	
	/**
	 * 去掉GPS那个加载进程
	 */
	private void finishLocation() {
		// Reverses every step of startLocation and shows the button again; also reached from the
		// ACTION_LOCATION_SAME and ACTION_LOCATION_FAIL broadcasts.
		mLocationHandler.setManuallyLocation(false);
		mLocationHandler.removeReqLocationListener(this);
		mClickLocation = false;
		setLocationBtn(false);
	}

	/**
	 * Shows exactly one of the progress view and the button: progress while locating, button
	 * otherwise.
	 */
	private void setLocationBtn(boolean isLocating) {
		if (isLocating) {
			mLocationProgress.setVisibility(View.VISIBLE);
			mLocationBtn.setVisibility(View.GONE);
		} else {
			mLocationProgress.setVisibility(View.GONE);
			mLocationBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 在GPS定位服务获取天气数据城市后的再次确认
	 */
	protected void creatLocationSuccessDialog(final SearchCityBean city) {
		
		// The located city is added only when the user confirms; cancelling drops it without
		// further action.
		ConfirmDialog dialog = new ConfirmDialog(this, 1);
		dialog.setTitleText(R.string.addcity_title_curcity_label);
		String message = getString(R.string.addcity_gps_result_ok, city.getLabel());
		dialog.setMessageText(message);
		dialog.setOkText(R.string.add);
		dialog.setCancelText(R.string.cancel);
		dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm(boolean isConfirm) {
				// The city list is not touched here; it is rebuilt when the broadcast about the
				// change arrives.
				if(isConfirm) {
					mWeatherManger.addLocationCity(city);
				}
			}
		});
		dialog.showDialog();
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
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		hineInputMethod();
		// Only the search result list acts on clicks; taps on the added-city list fall to default
		// and do nothing.
		switch (l.getId()) {
		case R.id.add_city_search_list: //在线搜索结果列表点击后的事件
			if (mCityBeans.size() < MAX_CITIES) {
				// Bounds check against mSearchBeans, which the adapter shares, so a stale position
				// cannot reach get().
				if (position >= 0 && position < mSearchBeans.size()) {
					SearchCityBean city = mSearchBeans.get(position);
					// The text is cleared before adding, which through onTextChanged empties and
					// hides the search results.
					mEditText.setText("");
					mWeatherManger.addMauallyCity(city);
				}
			} else {
				showToast(getString(R.string.add_city_limitation));
				if(mSearchResultView.getVisibility() == View.VISIBLE) {
					mSearchResultView.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 当点击回车键时的软键盘隐藏功能
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes Enter on key down in the edit box so it only hides the keyboard; searching
		// happens through the IME search action.
		if (v == mEditText && keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			hineInputMethod();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first stops a running search (hiding the overlay and cancelling), then hides
		// visible results, and only then goes to the default behavior that leaves the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			hineInputMethod();
			if(mSearchLoadingView.getVisibility() == View.VISIBLE) {
				setLoadingVisibility(false);
				if(mSearchCity != null) {
					mSearchCity.cancel();
					mSearchCity = null;
				}
				return true;
			} else if(mSearchResultView.getVisibility() == View.VISIBLE) {
				mSearchResultView.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	static class SearchResultHandler extends Handler {
		/**
		 * Weak reference so a pending message does not hold the activity; handleMessage does
		 * nothing once it has been collected.
		 */
		WeakReference<AddCityActivity> mOutClass; //弱引用外部Activity
		
		public SearchResultHandler(AddCityActivity outClass) {
			mOutClass = new WeakReference<AddCityActivity>(outClass);
		}

		@Override
		public void handleMessage(Message msg) {
			AddCityActivity outClass = mOutClass.get();
			if(outClass != null) {
				// The overlay is hidden for every message code, so errors, empty results and data
				// all end the loading state.
				if(!outClass.mIsDestroyed && !outClass.isFinishing()) {
					outClass.setLoadingVisibility(false);
				}
				switch (msg.what) {
				case REC_SEARCH_ERROR: //二者错误提示对用户而言，是不一样的
					outClass.showToast(outClass.getString(R.string.addcity_search_server_error));
					break;
				case REC_NO_NETWORK:
					outClass.showToast(outClass.getString(R.string.addcity_search_no_network));
					break;
				case REC_DATA_READY:
					outClass.mSearchResult = null;
					outClass.mSearchResult = (SearchCitiesResultBean) msg.obj;
					outClass.mSearchBeans.clear();
					// Each network result is marked FLAG_CITY_ADDED before being shown, replacing
					// any offline results in the list.
					for(SearchCityBean city : outClass.mSearchResult.getCities()) {
						city.setSearchType(CityConstants.FLAG_CITY_ADDED);
						outClass.mSearchBeans.add(city);
					}
					if(outClass.mSearchBeans.size() > 0) {
						// A non-empty network result switches the search button to clear mode and
						// shows the result view with its tip.
						outClass.setshowClearBtn(true);
						outClass.mSearchResultView.setVisibility(View.VISIBLE); //进行在线搜索后,在搜索信息栏及搜索结果栏都显示在线搜索结果
						outClass.mSearchTip.setVisibility(View.VISIBLE);
						outClass.mSearchTipLayout.setVisibility(View.VISIBLE);
					} else {
						outClass.mSearchResultView.setVisibility(View.GONE);
					}
					if(!outClass.isFinishing()) {
						outClass.mSearchAdapter.notifyDataSetChanged();
					}
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIsDestroyed = true;
		// Drops pending results and the delayed search runnable so none of them run against a
		// destroyed activity.
		mSeacherResultHandler.removeCallbacksAndMessages(null);
		if(mSearchCity != null) {
			mSearchCity.cancel();
			mSearchCity = null;
		}
		unregisterReceiver(mReceiver);
		mLocationHandler.setManuallyLocation(false);
		// The listener is still registered only while a request is in progress; otherwise
		// finishLocation already removed it.
		if(mClickLocation) {
			mLocationHandler.removeReqLocationListener(this);
		}
	}
	
	private void hineInputMethod() {
		// Hides the soft keyboard using the edit box's window token, whichever view triggered the
		// call.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hineInputMethod();
		return super.onTouchEvent(event);
	}
	
	private void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Row holder inflated once per new row view and stored in the view's tag for reuse by getView.
	 */
	final class CityItem extends ViewHolder {
		TextView mCityTitle;
		ImageView mImageView;
		
		CityItem() {
			mRootView = mInflater.inflate(R.layout.add_city_item, null);
			mCityTitle = (TextView) mRootView.findViewById(R.id.add_city_item_title);
			mImageView = (ImageView) mRootView.findViewById(R.id.add_city_item_button);
		}
	}
	
	/**
	 * 城市列表与搜索结果列表共用的适配器，搜索结果不显示定位图标
	 */
	private class ListAdapter extends BaseAdapter {
		private CityItem mCityItem;
		private List<SearchCityBean> mBeans;
		private boolean mOpenSelect = false;
		private boolean mIsSearch;
		
		/**
		 * mBeans refers to the list passed in, so changes made to mSearchBeans or mCityBeans
		 * appear after notifyDataSetChanged.
		 */
		public ListAdapter(List<SearchCityBean> beans, boolean isSearch) {
			mBeans = new ArrayList<SearchCityBean>();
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
			// Every row counts as clickable while the list is non-empty.
			return mBeans != null && mBeans.size() > 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its CityItem in the tag, so inflation happens only for new
			// rows.
			if(convertView == null) {
				mCityItem = new CityItem();
				convertView = mCityItem.getRootView();
				convertView.setTag(mCityItem);
			} else {
				mCityItem = (CityItem) convertView.getTag();
			}
			if(mBeans != null && mBeans.size() > 0) {
				if(position < mBeans.size()) {
					SearchCityBean city = mBeans.get(position);
					if(city != null) {
						SpannableStringBuilder style;
						if(mIsSearch) { //在线搜索城市结果,该处不用显示定位图标;
							style = new SpannableStringBuilder(city.getLabel());
							// Colors the text after the first ", " gray; for "Paris, France" the
							// span starts at index 7, and a label without ", " gets indexOf -1, so
							// the span starts at index 1.
							style.setSpan(new ForegroundColorSpan(COLOR_LISTVIEW_BG), city.getLabel().indexOf(", ") + 2,
									city.getLabel().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							mCityItem.mImageView.setVisibility(View.GONE); //该图片不显示
						} else { //城市列表新添加城市,最右边有一个图标;
							// With mOpenSelect on, selected cities get the pressed background and
							// others a transparent one; otherwise every row uses the default
							// clickable background.
							if (mOpenSelect) {
								if (city.getSelect()) {
									convertView.setBackgroundResource(R.drawable.button_blue_press);
								} else {
									convertView.setBackgroundResource(R.drawable.transparent_background);
								}
							} else {
								convertView.setBackgroundResource(R.drawable.button_title_click_bg);
							}
							style = new SpannableStringBuilder(city.getCityName());
							style.setSpan(new ForegroundColorSpan(COLOR_LISTVIEW_BG), 0,
									city.getCityName().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							// Cities added by location, alone or as well as manually, show the
							// location icon; all others show the square icon.
							if(city.getSearchType() == CityConstants.FLAG_CITY_LOCATIONED
									|| city.getSearchType() == CityConstants.FLAG_CITY_ADDED_AND_LOCATIONED) {
								mCityItem.mImageView.setImageResource(R.drawable.mgw_list_item_location);
							} else {
								mCityItem.mImageView.setImageResource(R.drawable.mgw_list_item_square);
							}
						}
						mCityItem.mCityTitle.setText(style);
					}
				}
			}
			return convertView;
		}
	}
	
	/**
	 * 接收城市变更、数据就绪、定位失败等广播并刷新界面
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.elrilia.magicwidget.ACTION_CHANGE_CITY_SUCCESS")) {
				int changecityState = intent.getIntExtra("com.elrilia.magicwidget.EXTRA_CHANGE_CITY_STATE", 0);
				// For CHANGE_CITY_MSG only the matching city's add type is updated from
				// WeatherManger; any other state rebuilds the whole list.
				if(changecityState == BroadcastConstants.CHANGE_CITY_MSG) {
					String cityId = intent.getStringExtra("com.elrilia.magicwidget.EXTRA_ADD_CITY_CITYID");
					if(!TextUtils.isEmpty(cityId)) {
						for(int i = 0; i < mCityBeans.size(); i++) {
							SearchCityBean searchCityBean = mCityBeans.get(i);
							if(cityId.equals(searchCityBean.getCityId())) { //找到该城市在城市列表中的相应位置;
								WeatherBean weatherBean = mWeatherManger.mWeatherBeans.get(cityId);
								searchCityBean.setSearchType(weatherBean.getCityAddType());
								mCityAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				} else {
					setCityBeans();
					// After a rebuild, a list of exactly one city closes the screen, e.g. when the
					// first city has just been added.
					if(mCityBeans.size() == 1) {
						finish();
					}
				}
				mSearchResultView.setVisibility(View.GONE);
				hineInputMethod();
			} else if(action.equals("com.elrilia.magicwidget.ACTION_DATA_READY")) {
				// Only builds the list if it was not built yet, in onCreate or by an earlier
				// broadcast.
				if(!mIsDataReady) { //防止不必要的重复添加
					setCityBeans();
				}
			} else if(action.equals("com.elrilia.magicwidget.ACTION_LOCATION_SAME")) {
				// Still where the location city was found: nothing to add, the locate ends.
				finishLocation();
			} else if(action.equals("com.elrilia.magicwidget.ACTION_LOCATION_FAIL")) {
				finishLocation();
				showToast(getString(R.string.cityname_locate_failure));
			} else if (action.equals("com.elrilia.magicwidget.ACTION_DATABASE_OPERATION_FAILURE")) {
				int reason = intent.getIntExtra("com.elrilia.magicwidget.EXTRA_FAILURE_REASON", 0);
				// Each known failure reason maps to its own toast; other reasons, including a
				// missing extra (0), show nothing.
				if (reason == BroadcastConstants.FAILURE_REASON_ADD_MAUALLY_CITY) {
					showToast(getString(R.string.add_maually_city_failure));
				} else if (reason == BroadcastConstants.FAILURE_REASON_DELETE_CITY) {
					showToast(getString(R.string.delete_city_failure));
				} else if (reason == BroadcastConstants.FAILURE_REASON_ADD_LOCATION_CITY) {
					showToast(getString(R.string.add_location_city_failure));
				}
			} else if (action.equals("com.elrilia.magicwidget.ACTION_SETTING_FOLLOW_MY_LOCATION")) {
				int fag = intent.getIntExtra("extra_setting_value", 0);
				int deal = intent.getIntExtra("com.elrilia.magicwidget.ACTION_SETTING_NO_TO_DEAL", 0);
				// Setting value 0 cancels the location city unless the extra asks for no action
				// (1); value 1 starts a new location request without the progress view or dialog
				// of startLocation.
				if (fag == 0) {
					if (deal != 1) {
						mWeatherManger.cancelLocationCity();
					}
				} else if (fag == 1) {
					mLocationHandler.startLocation();
				}
			} else if (action.equals("com.elrilia.magicwidget.ACTION_UPDATE_DATA")) {
				// A missing status defaults to 1, so an update without it still rebuilds the city
				// list.
				int staues = intent.getIntExtra("weather_status", 1);
				if(staues == 1) {
					setCityBeans();
				}
			}
		}
		
	};
	
	/**
	 * 启动添加城市Activity(for result)
	 */
	public static Intent getForResultIntent(Context context) {
		// Builds an explicit intent for this activity with no extras.
		Intent intent = new Intent(context, AddCityActivity.class);
		return intent;
	}
	
}
