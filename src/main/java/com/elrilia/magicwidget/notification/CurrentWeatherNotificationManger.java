/*
 * Keeps one ongoing status-bar notification showing the current weather of the configured city,
 * and rebuilds it whenever settings, weather data or the clock change. openNotification runs
 * initialize, which fetches the setting and weather singletons, registers a receiver for those
 * broadcasts and creates the shared Notification. It then runs refreshUI, which reads the settings
 * and the weather bean, picks icons, colors and text, and posts the notification under one tag and
 * id. Each received broadcast calls refreshUI again and replaces that entry. onDestroy cancels the
 * entry, unregisters the receiver and clears the cached objects, so a later openNotification
 * starts over.
 */
package com.elrilia.magicwidget.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.home.HomeIntentUtils;
import com.elrilia.magicwidget.setting.constants.SettingConstants;
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.util.TimeManager;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;
import com.elrilia.magicwidget.weather.util.CommonUtils;
import com.elrilia.magicwidget.weather.util.TimeUtil;

/**
 * 
 * <br>类描述: 
 * 当前天气消息通知栏控件 Controller 类
 * 
 * <br>功能详细描述:
 * 该类是天气消息通知栏类
 * 
 */
public class CurrentWeatherNotificationManger {
	/**
	 * notify in refreshUI and cancel in closeNotification both pass this tag together with this
	 * id. That makes every refresh replace the same status-bar entry and makes closing remove
	 * exactly that entry. Changing either value in only one of those places would leave the old
	 * notification showing.
	 */
	public static final int WEATHER_NOTIFICATION_ID = 1;
	public static final String WEATEHR_NOTIFICATION_TAG = "weather_notification_tag";

	/**
	 * 天气消息通知栏点击跳转请求代码
	 */
	public static final int PENDING_REQUEST_CODE_NOTIFICATION_TO_WEATHER_DETAIL = 1;

	/**
	 * Indices into WEATHER_ICONS_BLACK, WEATHER_ICONS_WHITE and NOTIFICATION_WEATHER_ICONS, which
	 * each hold ten entries in this order. getWeatherIcon and refreshUI read the arrays only
	 * through these positions. Reordering an array without renumbering here would show the wrong
	 * picture, and a new position needs an entry in all three arrays.
	 */
	public static final int WEATHER_UNKNOWN_POS = 0;
	/**
	 * Positions 1 and 2 form a day/night pair, as do 3 and 4. getWeatherIcon chooses between them
	 * for condition codes 2 and 3 according to its day argument.
	 */
	public static final int WEATHER_SUN_POS = 1;
	public static final int WEATHER_SUN_NIGHT_POS = 2;
	public static final int WEATHER_CLOUDY_POS = 3;
	public static final int WEATHER_CLOUDY_NIGHT_POS = 4;
	public static final int WEATHER_DARKCLOUDY_POS = 5;
	/**
	 * Snow, fog, rain and thunderstorm have no night variant, so getWeatherIcon picks these
	 * positions for codes 5 to 8 whatever isDay returned.
	 */
	public static final int WEATHER_SNOW_POS = 6;
	public static final int WEATHER_FOG_POS = 7;
	public static final int WEATHER_RAIN_POS = 8;
	public static final int WEATHER_THUNDERSTORM_POS = 9;
	
	/**
	 * Supplies resources, the package name, the notification service and receiver registration.
	 * The receiver registered on it in initialize is unregistered on this same object in
	 * closeNotification.
	 */
	private Context mContext = null;

	/**
	 * Created anew in each initialize call. Within one refreshUI pass it is switched between the
	 * city's timezone offset and device local time, so its state carries no meaning from one
	 * refresh to the next.
	 */
	private TimeManager mTimeManager = null;
	/**
	 * Both shared singletons are fetched in initialize. refreshUI asks them for the current
	 * SettingBean and WeatherBean on every pass instead of caching those beans, so each refresh
	 * sees the latest settings and data.
	 */
	private WeatherManger mWeatherManger = null;
	private SettingManager mSettingManager = null;

	/**
	 * Non-null exactly while the receiver is registered. initialize sets it only together with
	 * registerReceiver, and closeNotification clears it right after unregisterReceiver, so the
	 * field doubles as the registration flag.
	 */
	private NotificationWeatherReceiver mNotificationWeatherReceiver = null;

	/**
	 * Fetched lazily in initialize, closeNotification and refreshUI. closeNotification sets it
	 * back to null, which is one of the two conditions that make refreshUI call initialize again.
	 */
	private NotificationManager mNotificationManager = null;
    /**
     * One Notification object is reused for every post. refreshUI overwrites its icon, contentView
     * and contentIntent each time, so only the ongoing flag set when it is created carries over
     * between refreshes.
     */
    private Notification mNotification = null;
    
	/**
	 * A value of 0 makes the status bar icon follow the weather type through
	 * NOTIFICATION_WEATHER_ICONS. Any other value, including the initial 1, makes it show the
	 * rounded temperature through getTemperatureIcon.
	 */
	private int mNotificationIconType = 1;
	
	
	/**
	 * 
	 * <br>功能详述:
	 * 构造函数
	 * @param context
	 */
	public CurrentWeatherNotificationManger(Context context) {
		// Only stores the context; nothing is registered or posted until openNotification is
		// called. onDestroy also works without an earlier open, because closeNotification fetches
		// the manager itself and checks the receiver for null.
		this.mContext = context;
	}
	
	/**
	 * 
	 * <br>功能详述:
	 *           打开天气消息通知栏
	 */
	public void openNotification() {
		// initialize must come first because refreshUI reads mSettingManager, mWeatherManger and
		// mTimeManager directly. refreshUI re-runs initialize only when the notification manager
		// or the Notification is missing, not when those managers are. Calling openNotification
		// again creates a fresh TimeManager and reposts, while keeping the receiver and
		// Notification that already exist.
		initialize();
		refreshUI();
	}

	/**
	 * 
	 * <br>功能详述:
	 *           关闭天气消息通知栏
	 */
	private void closeNotification() {
		// closeNotification can run through onDestroy before any open, while the manager is still
		// null, so the manager is obtained here to let cancel run.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
        // Removes the entry posted under the tag and id that refreshUI uses. If nothing is posted
        // under them, the call has no visible effect.
        mNotificationManager.cancel(WEATEHR_NOTIFICATION_TAG, WEATHER_NOTIFICATION_ID);
        
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a null field marks the unregistered state. Clearing the field afterwards
        // lets a later initialize register a new receiver.
        if (mNotificationWeatherReceiver != null) {
        	mContext.unregisterReceiver(mNotificationWeatherReceiver);
			mNotificationWeatherReceiver = null;
		}
        // Dropping the Notification and the manager makes the next refreshUI or openNotification
        // rebuild both through initialize. mTimeManager and the two singletons are left as they
        // are.
        if (mNotification != null) {
			mNotification = null;
		}
        if (mNotificationManager != null) {
			mNotificationManager = null;
		}
	}

	/**
	 * 
	 * <br>功能详述:
	 * 关闭通知栏并进行资源释放
	 */
	public void onDestroy() {
		// Public teardown: cancels the posted entry, unregisters the receiver and drops the cached
		// objects. The instance can be opened again afterwards with openNotification.
		closeNotification();
	}
	
	/**
	 * 
	 * <br>功能详述:
	 * 初始化相关变量
	 */
	private void initialize() {
		// A fresh TimeManager discards any timezone offset left behind by a previous refresh.
		mTimeManager = new TimeManager();

		// The singletons are looked up in initialize, not in the constructor. They first become
		// available after openNotification, or after refreshUI's own call to initialize.
		mWeatherManger = WeatherManger.getSingleton();
		mSettingManager = SettingManager.getSingleton();

		// Skipped when a receiver already exists. Repeated initialize calls from openNotification
		// or refreshUI therefore never register a second receiver, and no broadcast is handled
		// twice.
		if (mNotificationWeatherReceiver == null) {
			mNotificationWeatherReceiver = new NotificationWeatherReceiver();
			IntentFilter intentFilter = new IntentFilter();
			// The four app-defined actions report changes to the temperature unit, displayed city,
			// text color and weather data. ACTION_TIME_TICK, which Android sends each minute only
			// to receivers registered in code like this one, keeps the elapsed refresh-time text
			// current.
			intentFilter.addAction("com.elrilia.magicwidget.ACTION_SETTING_TEMPERATURE_UNIT");
			intentFilter.addAction("com.elrilia.magicwidget.ACTION_SETTING_DISPLAY_CITY");
			intentFilter.addAction("com.elrilia.magicwidget.ACTION_SETTING_TEXT_COLOR");
			intentFilter.addAction("com.elrilia.magicwidget.ACTION_UPDATE_DATA");
			intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			// Registered without a Handler, so onReceive, and therefore refreshUI, runs on the
			// main thread of the context's process.
			mContext.registerReceiver(mNotificationWeatherReceiver, intentFilter);
		}
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
        // Created once with FLAG_ONGOING_EVENT, which marks the entry as ongoing. The flags are
        // assigned rather than combined, and refreshUI never changes them.
        if (mNotification == null) {
			mNotification = new Notification();
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		}
	}
	
	/**
	 * Receiver for setting, data and time changes; each of them refreshes the notification.
	 */
	class NotificationWeatherReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action in the filter leads to the same refreshUI call; the branches only
			// separate the reasons. An action not in the filter would pass through all branches
			// and do nothing.
			String action = intent.getAction();
			if (action.equals("com.elrilia.magicwidget.ACTION_SETTING_TEMPERATURE_UNIT")) {
				// 用于配置发生改变时
				refreshUI();
			} else if (action.equals("com.elrilia.magicwidget.ACTION_SETTING_DISPLAY_CITY")) {
				// 用于配置发生改变时
				refreshUI();
			} else if (action.equals("com.elrilia.magicwidget.ACTION_SETTING_TEXT_COLOR")) {
				// 用于配置发生改变时
				refreshUI();
			} else if (action.equals("com.elrilia.magicwidget.ACTION_UPDATE_DATA")) {
				// 用于数据更新时
				refreshUI();
			} else if (action.equals(Intent.ACTION_TIME_TICK)) {
				// 用于系统时间发生改变时
				refreshUI();
			} else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals(Intent.ACTION_TIME_CHANGED)) {
			    // A clock or timezone change affects both the day/night choice made through isDay
			    // and the elapsed time computed from the refresh timestamp.
			    refreshUI();
			}
		}
	}
	
	/**
	 * 
	 * <br>功能详述:
	 * 更新UI界面
	 */
	private void refreshUI() {
		// Rebuilds the manager and the Notification when closeNotification has cleared them, for
		// example when refreshUI runs after onDestroy. Because initialize also registers the
		// receiver again, such a refresh fully reopens the notification.
		if (mNotificationManager == null || mNotification == null) {
			initialize();
		}
		Resources resources = mContext.getResources();
		// Placeholder that serves as the weather lookup key when there is no SettingBean. It is
		// also the city given to the click intent when no weather bean is found.
		String displayCity = "--";
		// These defaults match the white-text branch below. A null SettingBean, or an mTextColor
		// that is neither COLOR_WHITE nor COLOR_BLACK, gives the same look as white text.
		int[] weatherIcons = WEATHER_ICONS_WHITE; 
		int devidePic = R.drawable.notify_weather_divider_w;
		// White text is paired with the notification_dark_* colors and black text with the
		// notification_light_* colors. The actual color values come from those color resources.
		int cityTextColor = resources.getColor(R.color.notification_dark_city);
		int weatherTextColor = resources.getColor(R.color.notification_dark_weather);
		int timeTextColor = resources.getColor(R.color.notification_dark_time);
		// 获取相关配置
		SettingBean settingBean = mSettingManager.getSettingBean();
		if (settingBean != null) {
			// The configured city is the key for the weather lookup below. When a bean is found,
			// it is replaced by the bean's own city id for the click intent.
			displayCity = settingBean.mDisplayCity;
			// 白色字体
			if (settingBean.mTextColor == SettingConstants.COLOR_WHITE) {
				weatherIcons = WEATHER_ICONS_WHITE; 
				devidePic = R.drawable.notify_weather_divider_w;
				cityTextColor = resources.getColor(R.color.notification_dark_city);
				weatherTextColor = resources.getColor(R.color.notification_dark_weather);
				timeTextColor = resources.getColor(R.color.notification_dark_time);
			}
			// 黑色字体
			else if (settingBean.mTextColor == SettingConstants.COLOR_BLACK) {
				// res is the same Resources object as resources above; the two names are
				// interchangeable here.
				Resources res = mContext.getResources();
				weatherIcons = WEATHER_ICONS_BLACK; 
				devidePic = R.drawable.notify_weather_divider_b;
				cityTextColor = res.getColor(R.color.notification_light_city);
				weatherTextColor = res.getColor(R.color.notification_light_weather);
				timeTextColor = res.getColor(R.color.notification_light_time);
			}
		}
		// 默认天气图标
		int weatherImage = weatherIcons[WEATHER_UNKNOWN_POS];
		// 默认城市名称
		String cityName = "--";
		// 默认天气描述
		String weatherDesp = "--";
		// 默认刷新时间
		String refreshTimeString = "--";
		// 默认温度
		String temperatureString = "--";
		// 默认消息状态图标
		int notificationImage = R.drawable.gw_notify_unknown;
		// With the weather icon type, the placeholder is taken from NOTIFICATION_WEATHER_ICONS.
		// Its entry at WEATHER_UNKNOWN_POS is gw_notify_unknown, the same drawable as the default,
		// so both icon types start from the same picture.
		if (mNotificationIconType == 0) {
			notificationImage = NOTIFICATION_WEATHER_ICONS[WEATHER_UNKNOWN_POS];
		}
		//获取当前天气实体
		WeatherBean weatherBean = mWeatherManger.getWeatherBean(displayCity);
		// Both the bean and its nowBean must exist. Otherwise every placeholder set above is what
		// gets posted.
		if (weatherBean != null && weatherBean.nowBean != null) {
			// The click intent uses the id of the city the data belongs to, instead of the
			// configured lookup key.
			displayCity = weatherBean.getCityId();
			// 获取相关天气数据
			int nowTimeZone = weatherBean.nowBean.getTimezoneOffset();
			// An offset of -10000 is handled as absent, and the TimeManager falls back to device
			// local time. Any other offset shifts it to the city's zone, so isDay compares the
			// city's clock against that city's sunrise and sunset.
			if (nowTimeZone != -10000) {
				mTimeManager.setTimezoneOffset(nowTimeZone);
			} else {
				mTimeManager.resetToLocalTime();
			}
			// setToNow is called after the zone is chosen, so the current time it captures is read
			// in that zone.
			mTimeManager.setToNow();
			//设置天气图标
			weatherImage = getWeatherIcon(weatherIcons, weatherBean.nowBean.getType(), mTimeManager.isDay(weatherBean.nowBean.getSunrise(), weatherBean.nowBean.getSunset()));
			// 设置城市名称
			cityName = weatherBean.getCityName();
			// A null or empty name falls back to "--", so the city text view is not left blank.
			if (TextUtils.isEmpty(cityName)) {
				cityName = "--";
			}
			// 设置天气描述
			weatherDesp = weatherBean.nowBean.getNowDesp();
			if (TextUtils.isEmpty(weatherDesp)) {
				weatherDesp = "--";
			}
			// 设置刷新时间
			long refreshTime = weatherBean.nowBean.getRefreshTime();
			// A refresh time of 0 or -10000 leaves refreshTimeString at "--". Only other values
			// are turned into elapsed-time text.
			if (refreshTime == 0 || refreshTime == -10000) {
			} else {
				// Undoes the city offset applied above, so the current time passed to
				// getLastTimeString is device local time rather than the city's time.
				mTimeManager.resetToLocalTime();
				mTimeManager.setToNow();
				refreshTimeString = CommonUtils.getLastTimeString(
						mContext, mTimeManager.getTime(), 
						TimeUtil.millisToTime(refreshTime));
			}
			// An empty result from getLastTimeString also falls back to "--".
			if (TextUtils.isEmpty(refreshTimeString)) {
				refreshTimeString = "--";
			}
			// 设置温度
			int nowTemp = (int) weatherBean.nowBean.getNowTemp(settingBean.mTempUnit, 0);
			// A value of -10000 from getNowTemp is shown as "--" instead of as a number.
			if (nowTemp==-10000){
				temperatureString = "--";
			}else{
				// Example: nowTemp 23 with mTempUnit 0 builds "23" followed by
				// getTemperatureUnits(mContext)[0]. An mTempUnit outside that array's range would
				// throw ArrayIndexOutOfBoundsException.
				temperatureString=nowTemp+""+SettingConstants.getTemperatureUnits(mContext)[settingBean.mTempUnit];
			}
			// When the refresh time was valid, the TimeManager was reset to local time above. So
			// the city offset is applied again, and the time read again, before this second isDay
			// call; this keeps the status icon's day/night choice in step with the large icon.
			if (mNotificationIconType == 0) {
				if (nowTimeZone != -10000) {
					mTimeManager.setTimezoneOffset(nowTimeZone);
				} else {
					mTimeManager.resetToLocalTime();
				}
				mTimeManager.setToNow();
				// 设置消息状态图标
				notificationImage = getWeatherIcon(NOTIFICATION_WEATHER_ICONS, weatherBean.nowBean.getType(), mTimeManager.isDay(weatherBean.nowBean.getSunrise(), weatherBean.nowBean.getSunset()));
			} else {
				// The temperature icons cover only -99 to 150. For -10000 the unknown icon is used
				// instead of calling getTemperatureIcon.
				if (nowTemp == -10000) {
					notificationImage = R.drawable.gw_notify_unknown;
				} else {
					// Example: 23 gives state_notify_23 and -5 gives state_notify__5. Values above
					// 150 or below -99 come back from getTemperatureIcon as 0, and that 0 is
					// assigned as the icon.
					notificationImage = getTemperatureIcon(nowTemp);
				}
			}
		}
		// 生成对应消息状态栏视图
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.weather_notification_view);
		// 设置天气图标
		contentView.setImageViewResource(R.id.notify_image, weatherImage);
		// The divider image follows the text-color choice: notify_weather_divider_w for white text
		// and notify_weather_divider_b for black.
		contentView.setImageViewResource(R.id.notify_divider, devidePic);
		// 设置城市名称
		contentView.setTextColor(R.id.notify_city, cityTextColor);
		contentView.setTextViewText(R.id.notify_city, cityName);
		// 设置天气描述
		contentView.setTextColor(R.id.notify_desp, weatherTextColor);
		contentView.setTextViewText(R.id.notify_desp, weatherDesp);
		// 设置刷新时间
		contentView.setTextColor(R.id.notify_time, timeTextColor);
		contentView.setTextViewText(R.id.notify_time, refreshTimeString);
		// 设置温度
		contentView.setTextColor(R.id.notify_temp, cityTextColor);
		contentView.setTextViewText(R.id.notify_temp, temperatureString);

		// 封装消息状态栏信息
		mNotification.icon = notificationImage;
		mNotification.contentView = contentView;
		// displayCity holds the bean's city id when current data was found, and otherwise the
		// configured city or "--".
		mNotification.contentIntent = getNotificationPendingIntent(displayCity);
		// Fetched again only if it is null here; the initialize call at the top of this method
		// normally has already set it.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// 发送消息状态栏
		mNotificationManager.notify(WEATEHR_NOTIFICATION_TAG, WEATHER_NOTIFICATION_ID, mNotification);
	}
	
	/**
	 * 
	 * <br>功能详述:   获取天气状态栏的点击跳转
	 * @param cityId
	 * @return
	 */
	private PendingIntent getNotificationPendingIntent(String cityId) {
		// HomeIntentUtils builds the detail intent for cityId. When no weather data was found,
		// cityId may be the "--" placeholder.
		Intent notiIntent = HomeIntentUtils.toWeatherDetailIntent(mContext, cityId);
		// The request code is fixed, so each refresh resolves to the same PendingIntent.
		// FLAG_UPDATE_CURRENT replaces that PendingIntent's extras with those of the new intent,
		// so a change of city reaches the click target instead of the first extras being kept.
		return PendingIntent.getActivity(mContext, PENDING_REQUEST_CODE_NOTIFICATION_TO_WEATHER_DETAIL, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * 
	 * <br>功能详述:
	 * 根据天气类型及昼夜获取对应的天气图标
	 * @param icons 天气图标数组
	 * @param condCode 天气类型
	 * @param day 是否白天
	 * @return 天气图标资源
	 */
	public static int getWeatherIcon(int[] icons, int condCode, boolean day) {
		// Codes other than 2 to 8 keep this starting value, the day-sun entry at WEATHER_SUN_POS,
		// not WEATHER_UNKNOWN_POS; for example, condCode 0 or 99 returns icons[1]. icons needs at
		// least ten entries, which each of the three arrays below has.
		int iconResId = icons[WEATHER_SUN_POS];
		// Only codes 2 and 3 depend on day. Codes 4 to 8 pick the same entry by day and by night.
		switch (condCode) {
			//晴天
			case 2:
				if (day) {
					iconResId = icons[WEATHER_SUN_POS];
				} else {
					iconResId = icons[WEATHER_SUN_NIGHT_POS];
				}
				break;
			//多云
			case 3:
				if (day) {
					iconResId = icons[WEATHER_CLOUDY_POS];
				} else {
					iconResId = icons[WEATHER_CLOUDY_NIGHT_POS];
				}
				break;
			//阴天
			case 4:
				iconResId = icons[WEATHER_DARKCLOUDY_POS];
				break;
			//下雪
			case 5:
				iconResId = icons[WEATHER_SNOW_POS];
				break;
			//雾
			case 6:
				iconResId = icons[WEATHER_FOG_POS];
				break;
			//雨
			case 7:
				iconResId = icons[WEATHER_RAIN_POS];
				break;
			//雷雨
			case 8:
				iconResId = icons[WEATHER_THUNDERSTORM_POS];
				break;
			default:
				break;
		}
		// The returned value is a drawable id from whichever array was passed. The same condition
		// therefore maps to matching positions in the content arrays and in
		// NOTIFICATION_WEATHER_ICONS.
		return iconResId;
	}
	
	/**
	 * Each name spells the digits of its value, and MINUS marks the negatives. For example,
	 * ONE_TWO_THREE is 123 and MINUS_FOUR_FIVE is -45. getTemperatureIcon switches on these
	 * values.
	 */
	public final static int ZERO=0;
	/**
	 * These are compile-time int constants, which Java requires for them to serve as case labels
	 * in getTemperatureIcon's switch.
	 */
	public final static int ONE=1;
	public final static int TWO=2;
	public final static int THREE=3;
	public final static int FOUR=4;
	public final static int FIVE=5;
	public final static int SIX=6;
	public final static int SEVEN=7;
	public final static int EIGHT=8;
	public final static int NINE=9;
	/**
	 * Two-digit values start here and run without gaps to 99, followed by 100 to 150, so every
	 * integer from 0 to 150 has a constant.
	 */
	public final static int ONE_ZERO=10;
	public final static int ONE_ONE=11;
	public final static int ONE_TWO=12;
	public final static int ONE_THREE=13;
	public final static int ONE_FOUR=14;
	public final static int ONE_FIVE=15;
	public final static int ONE_SIX=16;
	public final static int ONE_SEVEN=17;
	public final static int ONE_EIGHT=18;
	public final static int ONE_NINE=19;
	public final static int TWO_ZERO=20;
	public final static int TWO_ONE=21;
	public final static int TWO_TWO=22;
	public final static int TWO_THREE=23;
	public final static int TWO_FOUR=24;
	public final static int TWO_FIVE=25;
	public final static int TWO_SIX=26;
	public final static int TWO_SEVEN=27;
	public final static int TWO_EIGHT=28;
	public final static int TWO_NINE=29;
	public final static int THREE_ZERO=30;
	public final static int THREE_ONE=31;
	public final static int THREE_TWO=32;
	public final static int THREE_THREE=33;
	public final static int THREE_FOUR=34;
	public final static int THREE_FIVE=35;
	public final static int THREE_SIX=36;
	public final static int THREE_SEVEN=37;
	public final static int THREE_EIGHT=38;
	public final static int THREE_NINE=39;
	public final static int FOUR_ZERO=40;
	public final static int FOUR_ONE=41;
	public final static int FOUR_TWO=42;
	public final static int FOUR_THREE=43;
	public final static int FOUR_FOUR=44;
	public final static int FOUR_FIVE=45;
	public final static int FOUR_SIX=46;
	public final static int FOUR_SEVEN=47;
	public final static int FOUR_EIGHT=48;
	public final static int FOUR_NINE=49;
	public final static int FIVE_ZERO=50;
	public final static int FIVE_ONE=51;
	public final static int FIVE_TWO=52;
	public final static int FIVE_THREE=53;
	public final static int FIVE_FOUR=54;
	public final static int FIVE_FIVE=55;
	public final static int FIVE_SIX=56;
	public final static int FIVE_SEVEN=57;
	public final static int FIVE_EIGHT=58;
	public final static int FIVE_NINE=59;
	public final static int SIX_ZERO=60;
	public final static int SIX_ONE=61;
	public final static int SIX_TWO=62;
	public final static int SIX_THREE=63;
	public final static int SIX_FOUR=64;
	public final static int SIX_FIVE=65;
	public final static int SIX_SIX=66;
	public final static int SIX_SEVEN=67;
	public final static int SIX_EIGHT=68;
	public final static int SIX_NINE=69;
	public final static int SEVEN_ZERO=70;
	public final static int SEVEN_ONE=71;
	public final static int SEVEN_TWO=72;
	public final static int SEVEN_THREE=73;
	public final static int SEVEN_FOUR=74;
	public final static int SEVEN_FIVE=75;
	public final static int SEVEN_SIX=76;
	public final static int SEVEN_SEVEN=77;
	public final static int SEVEN_EIGHT=78;
	public final static int SEVEN_NINE=79;
	public final static int EIGHT_ZERO=80;
	public final static int EIGHT_ONE=81;
	public final static int EIGHT_TWO=82;
	public final static int EIGHT_THREE=83;
	public final static int EIGHT_FOUR=84;
	public final static int EIGHT_FIVE=85;
	public final static int EIGHT_SIX=86;
	public final static int EIGHT_SEVEN=87;
	public final static int EIGHT_EIGHT=88;
	public final static int EIGHT_NINE=89;
	public final static int NINE_ZERO=90;
	public final static int NINE_ONE=91;
	public final static int NINE_TWO=92;
	public final static int NINE_THREE=93;
	public final static int NINE_FOUR=94;
	public final static int NINE_FIVE=95;
	public final static int NINE_SIX=96;
	public final static int NINE_SEVEN=97;
	public final static int NINE_EIGHT=98;
	public final static int NINE_NINE=99;
	public final static int ONE_ZERO_ZERO=100;
	public final static int ONE_ZERO_ONE=101;
	public final static int ONE_ZERO_TWO=102;
	public final static int ONE_ZERO_THREE=103;
	public final static int ONE_ZERO_FOUR=104;
	public final static int ONE_ZERO_FIVE=105;
	public final static int ONE_ZERO_SIX=106;
	public final static int ONE_ZERO_SEVEN=107;
	public final static int ONE_ZERO_EIGHT=108;
	public final static int ONE_ZERO_NINE=109;
	public final static int ONE_ONE_ZERO=110;
	public final static int ONE_ONE_ONE=111;
	public final static int ONE_ONE_TWO=112;
	public final static int ONE_ONE_THREE=113;
	public final static int ONE_ONE_FOUR=114;
	public final static int ONE_ONE_FIVE=115;
	public final static int ONE_ONE_SIX=116;
	public final static int ONE_ONE_SEVEN=117;
	public final static int ONE_ONE_EIGHT=118;
	public final static int ONE_ONE_NINE=119;
	public final static int ONE_TWO_ZERO=120;
	public final static int ONE_TWO_ONE=121;
	public final static int ONE_TWO_TWO=122;
	public final static int ONE_TWO_THREE=123;
	public final static int ONE_TWO_FOUR=124;
	public final static int ONE_TWO_FIVE=125;
	public final static int ONE_TWO_SIX=126;
	public final static int ONE_TWO_SEVEN=127;
	public final static int ONE_TWO_EIGHT=128;
	public final static int ONE_TWO_NINE=129;
	public final static int ONE_THREE_ZERO=130;
	public final static int ONE_THREE_ONE=131;
	public final static int ONE_THREE_TWO=132;
	public final static int ONE_THREE_THREE=133;
	public final static int ONE_THREE_FOUR=134;
	public final static int ONE_THREE_FIVE=135;
	public final static int ONE_THREE_SIX=136;
	public final static int ONE_THREE_SEVEN=137;
	public final static int ONE_THREE_EIGHT=138;
	public final static int ONE_THREE_NINE=139;
	public final static int ONE_FOUR_ZERO=140;
	public final static int ONE_FOUR_ONE=141;
	public final static int ONE_FOUR_TWO=142;
	public final static int ONE_FOUR_THREE=143;
	public final static int ONE_FOUR_FOUR=144;
	public final static int ONE_FOUR_FIVE=145;
	public final static int ONE_FOUR_SIX=146;
	public final static int ONE_FOUR_SEVEN=147;
	public final static int ONE_FOUR_EIGHT=148;
	public final static int ONE_FOUR_NINE=149;
	public final static int ONE_FIVE_ZERO=150;
	/**
	 * Negative constants run from -1 down to -99 without gaps. There is no MINUS_ZERO, since ZERO
	 * covers 0, and nothing exists below -99.
	 */
	public final static int MINUS_ONE=-1;
	public final static int MINUS_TWO=-2;
	public final static int MINUS_THREE=-3;
	public final static int MINUS_FOUR=-4;
	public final static int MINUS_FIVE=-5;
	public final static int MINUS_SIX=-6;
	public final static int MINUS_SEVEN=-7;
	public final static int MINUS_EIGHT=-8;
	public final static int MINUS_NINE=-9;
	public final static int MINUS_ONE_ZERO=-10;
	public final static int MINUS_ONE_ONE=-11;
	public final static int MINUS_ONE_TWO=-12;
	public final static int MINUS_ONE_THREE=-13;
	public final static int MINUS_ONE_FOUR=-14;
	public final static int MINUS_ONE_FIVE=-15;
	public final static int MINUS_ONE_SIX=-16;
	public final static int MINUS_ONE_SEVEN=-17;
	public final static int MINUS_ONE_EIGHT=-18;
	public final static int MINUS_ONE_NINE=-19;
	public final static int MINUS_TWO_ZERO=-20;
	public final static int MINUS_TWO_ONE=-21;
	public final static int MINUS_TWO_TWO=-22;
	public final static int MINUS_TWO_THREE=-23;
	public final static int MINUS_TWO_FOUR=-24;
	public final static int MINUS_TWO_FIVE=-25;
	public final static int MINUS_TWO_SIX=-26;
	public final static int MINUS_TWO_SEVEN=-27;
	public final static int MINUS_TWO_EIGHT=-28;
	public final static int MINUS_TWO_NINE=-29;
	public final static int MINUS_THREE_ZERO=-30;
	public final static int MINUS_THREE_ONE=-31;
	public final static int MINUS_THREE_TWO=-32;
	public final static int MINUS_THREE_THREE=-33;
	public final static int MINUS_THREE_FOUR=-34;
	public final static int MINUS_THREE_FIVE=-35;
	public final static int MINUS_THREE_SIX=-36;
	public final static int MINUS_THREE_SEVEN=-37;
	public final static int MINUS_THREE_EIGHT=-38;
	public final static int MINUS_THREE_NINE=-39;
	public final static int MINUS_FOUR_ZERO=-40;
	public final static int MINUS_FOUR_ONE=-41;
	public final static int MINUS_FOUR_TWO=-42;
	public final static int MINUS_FOUR_THREE=-43;
	public final static int MINUS_FOUR_FOUR=-44;
	public final static int MINUS_FOUR_FIVE=-45;
	public final static int MINUS_FOUR_SIX=-46;
	public final static int MINUS_FOUR_SEVEN=-47;
	public final static int MINUS_FOUR_EIGHT=-48;
	public final static int MINUS_FOUR_NINE=-49;
	public final static int MINUS_FIVE_ZERO=-50;
	public final static int MINUS_FIVE_ONE=-51;
	public final static int MINUS_FIVE_TWO=-52;
	public final static int MINUS_FIVE_THREE=-53;
	public final static int MINUS_FIVE_FOUR=-54;
	public final static int MINUS_FIVE_FIVE=-55;
	public final static int MINUS_FIVE_SIX=-56;
	public final static int MINUS_FIVE_SEVEN=-57;
	public final static int MINUS_FIVE_EIGHT=-58;
	public final static int MINUS_FIVE_NINE=-59;
	public final static int MINUS_SIX_ZERO=-60;
	public final static int MINUS_SIX_ONE=-61;
	public final static int MINUS_SIX_TWO=-62;
	public final static int MINUS_SIX_THREE=-63;
	public final static int MINUS_SIX_FOUR=-64;
	public final static int MINUS_SIX_FIVE=-65;
	public final static int MINUS_SIX_SIX=-66;
	public final static int MINUS_SIX_SEVEN=-67;
	public final static int MINUS_SIX_EIGHT=-68;
	public final static int MINUS_SIX_NINE=-69;
	public final static int MINUS_SEVEN_ZERO=-70;
	public final static int MINUS_SEVEN_ONE=-71;
	public final static int MINUS_SEVEN_TWO=-72;
	public final static int MINUS_SEVEN_THREE=-73;
	public final static int MINUS_SEVEN_FOUR=-74;
	public final static int MINUS_SEVEN_FIVE=-75;
	public final static int MINUS_SEVEN_SIX=-76;
	public final static int MINUS_SEVEN_SEVEN=-77;
	public final static int MINUS_SEVEN_EIGHT=-78;
	public final static int MINUS_SEVEN_NINE=-79;
	public final static int MINUS_EIGHT_ZERO=-80;
	public final static int MINUS_EIGHT_ONE=-81;
	public final static int MINUS_EIGHT_TWO=-82;
	public final static int MINUS_EIGHT_THREE=-83;
	public final static int MINUS_EIGHT_FOUR=-84;
	public final static int MINUS_EIGHT_FIVE=-85;
	public final static int MINUS_EIGHT_SIX=-86;
	public final static int MINUS_EIGHT_SEVEN=-87;
	public final static int MINUS_EIGHT_EIGHT=-88;
	public final static int MINUS_EIGHT_NINE=-89;
	public final static int MINUS_NINE_ZERO=-90;
	public final static int MINUS_NINE_ONE=-91;
	public final static int MINUS_NINE_TWO=-92;
	public final static int MINUS_NINE_THREE=-93;
	public final static int MINUS_NINE_FOUR=-94;
	public final static int MINUS_NINE_FIVE=-95;
	public final static int MINUS_NINE_SIX=-96;
	public final static int MINUS_NINE_SEVEN=-97;
	public final static int MINUS_NINE_EIGHT=-98;
	public final static int MINUS_NINE_NINE=-99;
	/**
	 * Exact-match lookup of a status-bar drawable for an integer temperature. Each integer from
	 * -99 to 150 has its own case, 250 in all. refreshUI calls it only when mNotificationIconType
	 * is not 0 and nowTemp is not -10000, and uses the result directly as the notification icon.
	 */
	private int getTemperatureIcon(int type){
		// 0 is the result for any value without a case, for example 151 or -100.
		int drawableId = 0;
		switch (type) {
		// Single digits 0 to 9 map to state_notify_0 through state_notify_9.
		case ZERO: 
			drawableId = R.drawable.state_notify_0;
			break;
		case ONE: 
			drawableId = R.drawable.state_notify_1;
			break;
		case TWO: 
			drawableId = R.drawable.state_notify_2;
			break;
		case THREE: 
			drawableId = R.drawable.state_notify_3;
			break;
		case FOUR: 
			drawableId = R.drawable.state_notify_4;
			break;
		case FIVE: 
			drawableId = R.drawable.state_notify_5;
			break;
		case SIX: 
			drawableId = R.drawable.state_notify_6;
			break;
		case SEVEN: 
			drawableId = R.drawable.state_notify_7;
			break;
		case EIGHT: 
			drawableId = R.drawable.state_notify_8;
			break;
		case NINE: 
			drawableId = R.drawable.state_notify_9;
			break;
		// From here on the drawable name carries the full decimal value: 10 maps to
		// state_notify_10 and 47 to state_notify_47.
		case ONE_ZERO: 
			drawableId = R.drawable.state_notify_10;
			break;
		case ONE_ONE: 
			drawableId = R.drawable.state_notify_11;
			break;
		case ONE_TWO: 
			drawableId = R.drawable.state_notify_12;
			break;
		case ONE_THREE: 
			drawableId = R.drawable.state_notify_13;
			break;
		case ONE_FOUR: 
			drawableId = R.drawable.state_notify_14;
			break;
		case ONE_FIVE: 
			drawableId = R.drawable.state_notify_15;
			break;
		case ONE_SIX: 
			drawableId = R.drawable.state_notify_16;
			break;
		case ONE_SEVEN: 
			drawableId = R.drawable.state_notify_17;
			break;
		case ONE_EIGHT: 
			drawableId = R.drawable.state_notify_18;
			break;
		case ONE_NINE: 
			drawableId = R.drawable.state_notify_19;
			break;
		case TWO_ZERO: 
			drawableId = R.drawable.state_notify_20;
			break;
		case TWO_ONE: 
			drawableId = R.drawable.state_notify_21;
			break;
		case TWO_TWO: 
			drawableId = R.drawable.state_notify_22;
			break;
		case TWO_THREE: 
			drawableId = R.drawable.state_notify_23;
			break;
		case TWO_FOUR: 
			drawableId = R.drawable.state_notify_24;
			break;
		case TWO_FIVE: 
			drawableId = R.drawable.state_notify_25;
			break;
		case TWO_SIX: 
			drawableId = R.drawable.state_notify_26;
			break;
		case TWO_SEVEN: 
			drawableId = R.drawable.state_notify_27;
			break;
		case TWO_EIGHT: 
			drawableId = R.drawable.state_notify_28;
			break;
		case TWO_NINE: 
			drawableId = R.drawable.state_notify_29;
			break;
		case THREE_ZERO: 
			drawableId = R.drawable.state_notify_30;
			break;
		case THREE_ONE: 
			drawableId = R.drawable.state_notify_31;
			break;
		case THREE_TWO: 
			drawableId = R.drawable.state_notify_32;
			break;
		case THREE_THREE: 
			drawableId = R.drawable.state_notify_33;
			break;
		case THREE_FOUR: 
			drawableId = R.drawable.state_notify_34;
			break;
		case THREE_FIVE: 
			drawableId = R.drawable.state_notify_35;
			break;
		case THREE_SIX: 
			drawableId = R.drawable.state_notify_36;
			break;
		case THREE_SEVEN: 
			drawableId = R.drawable.state_notify_37;
			break;
		case THREE_EIGHT: 
			drawableId = R.drawable.state_notify_38;
			break;
		case THREE_NINE: 
			drawableId = R.drawable.state_notify_39;
			break;
		case FOUR_ZERO: 
			drawableId = R.drawable.state_notify_40;
			break;
		case FOUR_ONE: 
			drawableId = R.drawable.state_notify_41;
			break;
		case FOUR_TWO: 
			drawableId = R.drawable.state_notify_42;
			break;
		case FOUR_THREE: 
			drawableId = R.drawable.state_notify_43;
			break;
		case FOUR_FOUR: 
			drawableId = R.drawable.state_notify_44;
			break;
		case FOUR_FIVE: 
			drawableId = R.drawable.state_notify_45;
			break;
		case FOUR_SIX: 
			drawableId = R.drawable.state_notify_46;
			break;
		case FOUR_SEVEN: 
			drawableId = R.drawable.state_notify_47;
			break;
		case FOUR_EIGHT: 
			drawableId = R.drawable.state_notify_48;
			break;
		case FOUR_NINE: 
			drawableId = R.drawable.state_notify_49;
			break;
		// Cases continue in ascending order and differ only in constant and drawable. Supporting a
		// new value needs a constant above and a case here naming the matching drawable.
		case FIVE_ZERO:
			drawableId = R.drawable.state_notify_50;
			break;
		case FIVE_ONE:
			drawableId = R.drawable.state_notify_51;
			break;
		case FIVE_TWO:
			drawableId = R.drawable.state_notify_52;
			break;
		case FIVE_THREE:
			drawableId = R.drawable.state_notify_53;
			break;
		case FIVE_FOUR:
			drawableId = R.drawable.state_notify_54;
			break;
		case FIVE_FIVE:
			drawableId = R.drawable.state_notify_55;
			break;
		case FIVE_SIX:
			drawableId = R.drawable.state_notify_56;
			break;
		case FIVE_SEVEN:
			drawableId = R.drawable.state_notify_57;
			break;
		case FIVE_EIGHT:
			drawableId = R.drawable.state_notify_58;
			break;
		case FIVE_NINE:
			drawableId = R.drawable.state_notify_59;
			break;
		case SIX_ZERO: 
			drawableId = R.drawable.state_notify_60;
			break;
		case SIX_ONE: 
			drawableId = R.drawable.state_notify_61;
			break;
		case SIX_TWO: 
			drawableId = R.drawable.state_notify_62;
			break;
		case SIX_THREE: 
			drawableId = R.drawable.state_notify_63;
			break;
		case SIX_FOUR: 
			drawableId = R.drawable.state_notify_64;
			break;
		case SIX_FIVE: 
			drawableId = R.drawable.state_notify_65;
			break;
		case SIX_SIX: 
			drawableId = R.drawable.state_notify_66;
			break;
		case SIX_SEVEN: 
			drawableId = R.drawable.state_notify_67;
			break;
		case SIX_EIGHT: 
			drawableId = R.drawable.state_notify_68;
			break;
		case SIX_NINE: 
			drawableId = R.drawable.state_notify_69;
			break;
		case SEVEN_ZERO: 
			drawableId = R.drawable.state_notify_70;
			break;
		case SEVEN_ONE: 
			drawableId = R.drawable.state_notify_71;
			break;
		case SEVEN_TWO: 
			drawableId = R.drawable.state_notify_72;
			break;
		case SEVEN_THREE: 
			drawableId = R.drawable.state_notify_73;
			break;
		case SEVEN_FOUR: 
			drawableId = R.drawable.state_notify_74;
			break;
		case SEVEN_FIVE: 
			drawableId = R.drawable.state_notify_75;
			break;
		case SEVEN_SIX: 
			drawableId = R.drawable.state_notify_76;
			break;
		case SEVEN_SEVEN: 
			drawableId = R.drawable.state_notify_77;
			break;
		case SEVEN_EIGHT: 
			drawableId = R.drawable.state_notify_78;
			break;
		case SEVEN_NINE: 
			drawableId = R.drawable.state_notify_79;
			break;
		case EIGHT_ZERO: 
			drawableId = R.drawable.state_notify_80;
			break;
		case EIGHT_ONE: 
			drawableId = R.drawable.state_notify_81;
			break;
		case EIGHT_TWO: 
			drawableId = R.drawable.state_notify_82;
			break;
		case EIGHT_THREE: 
			drawableId = R.drawable.state_notify_83;
			break;
		case EIGHT_FOUR: 
			drawableId = R.drawable.state_notify_84;
			break;
		case EIGHT_FIVE: 
			drawableId = R.drawable.state_notify_85;
			break;
		case EIGHT_SIX: 
			drawableId = R.drawable.state_notify_86;
			break;
		case EIGHT_SEVEN: 
			drawableId = R.drawable.state_notify_87;
			break;
		case EIGHT_EIGHT: 	
			drawableId = R.drawable.state_notify_88;						
			break;	
		case EIGHT_NINE: 	
			drawableId = R.drawable.state_notify_89;												
			break;
		case NINE_ZERO: 
			drawableId = R.drawable.state_notify_90;
			break;
		case NINE_ONE: 
			drawableId = R.drawable.state_notify_91;
			break;
		case NINE_TWO: 
			drawableId = R.drawable.state_notify_92;
			break;
		case NINE_THREE:
			drawableId = R.drawable.state_notify_93;
			break;
		case NINE_FOUR:
			drawableId = R.drawable.state_notify_94;															
			break;		
		case NINE_FIVE: 			
			drawableId = R.drawable.state_notify_95;
			break;
		case NINE_SIX: 			
			drawableId = R.drawable.state_notify_96;
			break;
		case NINE_SEVEN: 			
			drawableId = R.drawable.state_notify_97;
			break;
		case NINE_EIGHT: 
			drawableId = R.drawable.state_notify_98;																		
			break;
		case NINE_NINE: 
			drawableId = R.drawable.state_notify_99;
			break;
		// Three-digit values 100 to 150 follow the same naming, ending at state_notify_150.
		case ONE_ZERO_ZERO: 
			drawableId = R.drawable.state_notify_100;
			break;
		case ONE_ZERO_ONE: 
			drawableId = R.drawable.state_notify_101;
			break;
		case ONE_ZERO_TWO: 
			drawableId = R.drawable.state_notify_102;
			break;
		case ONE_ZERO_THREE: 
			drawableId = R.drawable.state_notify_103;
			break;
		case ONE_ZERO_FOUR: 
			drawableId = R.drawable.state_notify_104;
			break;
		case ONE_ZERO_FIVE: 
			drawableId = R.drawable.state_notify_105;
			break;
		case ONE_ZERO_SIX: 
			drawableId = R.drawable.state_notify_106;
			break;
		case ONE_ZERO_SEVEN: 
			drawableId = R.drawable.state_notify_107;
			break;
		case ONE_ZERO_EIGHT: 	
			drawableId = R.drawable.state_notify_108;																		
			break;	
		case ONE_ZERO_NINE: 	
			drawableId = R.drawable.state_notify_109;																							
			break;
		case ONE_ONE_ZERO: 
			drawableId = R.drawable.state_notify_110;
			break;
		case ONE_ONE_ONE: 
			drawableId = R.drawable.state_notify_111;
			break;
		case ONE_ONE_TWO: 
			drawableId = R.drawable.state_notify_112;
			break;
		case ONE_ONE_THREE:
			drawableId = R.drawable.state_notify_113;
			break;
		case ONE_ONE_FOUR:
			drawableId = R.drawable.state_notify_114;															
			break;		
		case ONE_ONE_FIVE: 			
			drawableId = R.drawable.state_notify_115;
			break;
		case ONE_ONE_SIX: 			
			drawableId = R.drawable.state_notify_116;
			break;
		case ONE_ONE_SEVEN: 			
			drawableId = R.drawable.state_notify_117;
			break;
		case ONE_ONE_EIGHT: 
			drawableId = R.drawable.state_notify_118;																		
			break;
		case ONE_ONE_NINE: 
			drawableId = R.drawable.state_notify_119;
			break;
		case ONE_TWO_ZERO: 
			drawableId = R.drawable.state_notify_120;
			break;
		case ONE_TWO_ONE: 
			drawableId = R.drawable.state_notify_121;
			break;
		case ONE_TWO_TWO: 
			drawableId = R.drawable.state_notify_122;
			break;
		case ONE_TWO_THREE: 
			drawableId = R.drawable.state_notify_123;
			break;
		case ONE_TWO_FOUR: 
			drawableId = R.drawable.state_notify_124;
			break;
		case ONE_TWO_FIVE: 
			drawableId = R.drawable.state_notify_125;
			break;
		case ONE_TWO_SIX: 
			drawableId = R.drawable.state_notify_126;
			break;
		case ONE_TWO_SEVEN:
			drawableId = R.drawable.state_notify_127;						
			break;
		case ONE_TWO_EIGHT:
			drawableId = R.drawable.state_notify_128;																		
			break;		
		case ONE_TWO_NINE: 			
			drawableId = R.drawable.state_notify_129;
			break;
		case ONE_THREE_ZERO: 			
			drawableId = R.drawable.state_notify_130;
			break;
		case ONE_THREE_ONE: 			
			drawableId = R.drawable.state_notify_131;
			break;
		case ONE_THREE_TWO: 
			drawableId = R.drawable.state_notify_132;																		
			break;
		case ONE_THREE_THREE: 
			drawableId = R.drawable.state_notify_133;
			break;
		case ONE_THREE_FOUR: 
			drawableId = R.drawable.state_notify_134;
			break;
		case ONE_THREE_FIVE: 
			drawableId = R.drawable.state_notify_135;
			break;
		case ONE_THREE_SIX: 
			drawableId = R.drawable.state_notify_136;
			break;
		case ONE_THREE_SEVEN: 	
			drawableId = R.drawable.state_notify_137;																		
			break;	
		case ONE_THREE_EIGHT: 	
			drawableId = R.drawable.state_notify_138;																							
			break;
		case ONE_THREE_NINE: 
			drawableId = R.drawable.state_notify_139;
			break;
		case ONE_FOUR_ZERO: 
			drawableId = R.drawable.state_notify_140;
			break;
		case ONE_FOUR_ONE: 
			drawableId = R.drawable.state_notify_141;
			break;
		case ONE_FOUR_TWO:
			drawableId = R.drawable.state_notify_142;																		
			break;		
		case ONE_FOUR_THREE: 			
			drawableId = R.drawable.state_notify_143;
			break;
		case ONE_FOUR_FOUR: 			
			drawableId = R.drawable.state_notify_144;
			break;
		case ONE_FOUR_FIVE: 			
			drawableId = R.drawable.state_notify_145;
			break;
		case ONE_FOUR_SIX: 
			drawableId = R.drawable.state_notify_146;																		
			break;
		case ONE_FOUR_SEVEN: 
			drawableId = R.drawable.state_notify_147;
			break;
		case ONE_FOUR_EIGHT: 
			drawableId = R.drawable.state_notify_148;
			break;
		case ONE_FOUR_NINE: 
			drawableId = R.drawable.state_notify_149;
			break;
		// 150 is the highest case; a reading of 151 or more leaves the switch with drawableId
		// still 0.
		case ONE_FIVE_ZERO: 
			drawableId = R.drawable.state_notify_150;
			break;
		// Negative values use a double underscore in the drawable name, so -1 maps to
		// state_notify__1 and -45 to state_notify__45.
		case MINUS_ONE: 
			drawableId = R.drawable.state_notify__1;
			break;
		case MINUS_TWO: 
			drawableId = R.drawable.state_notify__2;
			break;
		case MINUS_THREE: 
			drawableId = R.drawable.state_notify__3;
			break;
		case MINUS_FOUR: 
			drawableId = R.drawable.state_notify__4;
			break;
		case MINUS_FIVE: 
			drawableId = R.drawable.state_notify__5;
			break;
		case MINUS_SIX: 
			drawableId = R.drawable.state_notify__6;
			break;
		case MINUS_SEVEN: 
			drawableId = R.drawable.state_notify__7;
			break;
		case MINUS_EIGHT: 
			drawableId = R.drawable.state_notify__8;
			break;
		case MINUS_NINE: 
			drawableId = R.drawable.state_notify__9;
			break;
		case MINUS_ONE_ZERO: 
			drawableId = R.drawable.state_notify__10;
			break;
		case MINUS_ONE_ONE: 
			drawableId = R.drawable.state_notify__11;
			break;
		case MINUS_ONE_TWO: 
			drawableId = R.drawable.state_notify__12;
			break;
		case MINUS_ONE_THREE: 
			drawableId = R.drawable.state_notify__13;
			break;
		case MINUS_ONE_FOUR: 
			drawableId = R.drawable.state_notify__14;
			break;
		case MINUS_ONE_FIVE: 
			drawableId = R.drawable.state_notify__15;
			break;
		case MINUS_ONE_SIX: 
			drawableId = R.drawable.state_notify__16;
			break;
		case MINUS_ONE_SEVEN: 
			drawableId = R.drawable.state_notify__17;
			break;
		case MINUS_ONE_EIGHT: 
			drawableId = R.drawable.state_notify__18;
			break;
		case MINUS_ONE_NINE: 
			drawableId = R.drawable.state_notify__19;
			break;
		case MINUS_TWO_ZERO: 
			drawableId = R.drawable.state_notify__20;
			break;
		case MINUS_TWO_ONE: 
			drawableId = R.drawable.state_notify__21;
			break;
		case MINUS_TWO_TWO: 
			drawableId = R.drawable.state_notify__22;
			break;
		case MINUS_TWO_THREE: 
			drawableId = R.drawable.state_notify__23;
			break;
		case MINUS_TWO_FOUR: 
			drawableId = R.drawable.state_notify__24;
			break;
		case MINUS_TWO_FIVE: 
			drawableId = R.drawable.state_notify__25;
			break;
		case MINUS_TWO_SIX: 
			drawableId = R.drawable.state_notify__26;
			break;
		case MINUS_TWO_SEVEN:
			drawableId = R.drawable.state_notify__27;						
			break;
		case MINUS_TWO_EIGHT:
			drawableId = R.drawable.state_notify__28;																		
			break;		
		case MINUS_TWO_NINE: 			
			drawableId = R.drawable.state_notify__29;
			break;
		case MINUS_THREE_ZERO: 			
			drawableId = R.drawable.state_notify__30;
			break;
		case MINUS_THREE_ONE: 			
			drawableId = R.drawable.state_notify__31;
			break;
		case MINUS_THREE_TWO: 
			drawableId = R.drawable.state_notify__32;																		
			break;
		case MINUS_THREE_THREE: 
			drawableId = R.drawable.state_notify__33;
			break;
		case MINUS_THREE_FOUR: 
			drawableId = R.drawable.state_notify__34;
			break;
		case MINUS_THREE_FIVE: 
			drawableId = R.drawable.state_notify__35;
			break;
		case MINUS_THREE_SIX: 
			drawableId = R.drawable.state_notify__36;
			break;
		case MINUS_THREE_SEVEN: 
			drawableId = R.drawable.state_notify__37;																		
			break;	
		case MINUS_THREE_EIGHT: 
			drawableId = R.drawable.state_notify__38;																							
			break;
		case MINUS_THREE_NINE: 
			drawableId = R.drawable.state_notify__39;
			break;		
		case MINUS_FOUR_ZERO: 
			drawableId = R.drawable.state_notify__40;
			break;
		case MINUS_FOUR_ONE: 
			drawableId = R.drawable.state_notify__41;
			break;
		case MINUS_FOUR_TWO:
			drawableId = R.drawable.state_notify__42;																		
			break;		
		case MINUS_FOUR_THREE: 			
			drawableId = R.drawable.state_notify__43;
			break;
		case MINUS_FOUR_FOUR: 			
			drawableId = R.drawable.state_notify__44;
			break;
		case MINUS_FOUR_FIVE: 			
			drawableId = R.drawable.state_notify__45;
			break;
		case MINUS_FOUR_SIX: 
			drawableId = R.drawable.state_notify__46;																		
			break;
		case MINUS_FOUR_SEVEN: 
			drawableId = R.drawable.state_notify__47;
			break;
		case MINUS_FOUR_EIGHT: 
			drawableId = R.drawable.state_notify__48;
			break;
		case MINUS_FOUR_NINE: 
			drawableId = R.drawable.state_notify__49;
			break;
		// The negative cases mirror the positive ones digit for digit and continue downward to
		// -99.
		case MINUS_FIVE_ZERO: 
			drawableId = R.drawable.state_notify__50;
			break;
		case MINUS_FIVE_ONE: 
			drawableId = R.drawable.state_notify__51;
			break;
		case MINUS_FIVE_TWO: 
			drawableId = R.drawable.state_notify__52;
			break;
		case MINUS_FIVE_THREE: 
			drawableId = R.drawable.state_notify__53;
			break;
		case MINUS_FIVE_FOUR: 
			drawableId = R.drawable.state_notify__54;
			break;
		case MINUS_FIVE_FIVE: 
			drawableId = R.drawable.state_notify__55;
			break;
		case MINUS_FIVE_SIX: 
			drawableId = R.drawable.state_notify__56;
			break;
		case MINUS_FIVE_SEVEN: 
			drawableId = R.drawable.state_notify__57;
			break;
		case MINUS_FIVE_EIGHT: 	
			drawableId = R.drawable.state_notify__58;																		
			break;	
		case MINUS_FIVE_NINE: 	
			drawableId = R.drawable.state_notify__59;																							
			break;
		case MINUS_SIX_ZERO: 
			drawableId = R.drawable.state_notify__60;
			break;
		case MINUS_SIX_ONE: 
			drawableId = R.drawable.state_notify__61;
			break;
		case MINUS_SIX_TWO: 
			drawableId = R.drawable.state_notify__62;
			break;
		case MINUS_SIX_THREE:
			drawableId = R.drawable.state_notify__63;
			break;
		case MINUS_SIX_FOUR:
			drawableId = R.drawable.state_notify__64;															
			break;		
		case MINUS_SIX_FIVE: 			
			drawableId = R.drawable.state_notify__65;
			break;
		case MINUS_SIX_SIX: 			
			drawableId = R.drawable.state_notify__66;
			break;
		case MINUS_SIX_SEVEN: 			
			drawableId = R.drawable.state_notify__67;
			break;
		case MINUS_SIX_EIGHT: 
			drawableId = R.drawable.state_notify__68;																		
			break;
		case MINUS_SIX_NINE: 
			drawableId = R.drawable.state_notify__69;
			break;
		case MINUS_SEVEN_ZERO: 
			drawableId = R.drawable.state_notify__70;
			break;
		case MINUS_SEVEN_ONE: 
			drawableId = R.drawable.state_notify__71;
			break;
		case MINUS_SEVEN_TWO: 
			drawableId = R.drawable.state_notify__72;
			break;
		case MINUS_SEVEN_THREE: 
			drawableId = R.drawable.state_notify__73;
			break;
		case MINUS_SEVEN_FOUR: 
			drawableId = R.drawable.state_notify__74;
			break;
		case MINUS_SEVEN_FIVE: 
			drawableId = R.drawable.state_notify__75;
			break;
		case MINUS_SEVEN_SIX: 
			drawableId = R.drawable.state_notify__76;
			break;
		case MINUS_SEVEN_SEVEN: 
			drawableId = R.drawable.state_notify__77;
			break;
		case MINUS_SEVEN_EIGHT: 
			drawableId = R.drawable.state_notify__78;
			break;
		case MINUS_SEVEN_NINE: 
			drawableId = R.drawable.state_notify__79;
			break;
		case MINUS_EIGHT_ZERO: 
			drawableId = R.drawable.state_notify__80;
			break;
		case MINUS_EIGHT_ONE: 
			drawableId = R.drawable.state_notify__81;
			break;
		case MINUS_EIGHT_TWO: 
			drawableId = R.drawable.state_notify__82;
			break;
		case MINUS_EIGHT_THREE: 
			drawableId = R.drawable.state_notify__83;
			break;
		case MINUS_EIGHT_FOUR: 
			drawableId = R.drawable.state_notify__84;
			break;
		case MINUS_EIGHT_FIVE: 
			drawableId = R.drawable.state_notify__85;
			break;
		case MINUS_EIGHT_SIX: 
			drawableId = R.drawable.state_notify__86;
			break;
		case MINUS_EIGHT_SEVEN: 
			drawableId = R.drawable.state_notify__87;
			break;
		case MINUS_EIGHT_EIGHT: 	
			drawableId = R.drawable.state_notify__88;						
			break;	
		case MINUS_EIGHT_NINE: 	
			drawableId = R.drawable.state_notify__89;												
			break;
		case MINUS_NINE_ZERO: 
			drawableId = R.drawable.state_notify__90;
			break;
		case MINUS_NINE_ONE: 
			drawableId = R.drawable.state_notify__91;
			break;
		case MINUS_NINE_TWO: 
			drawableId = R.drawable.state_notify__92;
			break;
		case MINUS_NINE_THREE:
			drawableId = R.drawable.state_notify__93;
			break;
		case MINUS_NINE_FOUR:
			drawableId = R.drawable.state_notify__94;															
			break;		
		case MINUS_NINE_FIVE: 			
			drawableId = R.drawable.state_notify__95;
			break;
		case MINUS_NINE_SIX: 			
			drawableId = R.drawable.state_notify__96;
			break;
		case MINUS_NINE_SEVEN: 			
			drawableId = R.drawable.state_notify__97;
			break;
		case MINUS_NINE_EIGHT: 
			drawableId = R.drawable.state_notify__98;																		
			break;
		// -99 is the last case. Values below it, other than the -10000 that refreshUI handles
		// before calling, return 0.
		case MINUS_NINE_NINE: 
			drawableId = R.drawable.state_notify__99;
			break;
			
			
		}
		// The result is either the matched drawable id or 0; input outside the range throws no
		// exception.
		return drawableId;
	}
	
	/**
	 * 天气资源图标
	 */
	private static final int[] WEATHER_ICONS_BLACK = new int[] {
			R.drawable.mgw_weather_detail_icon_na, // 未知
			R.drawable.mgw_weather_detail_icon_sunny_day, // 白天晴天
			R.drawable.mgw_weather_detail_icon_sunny_night, // 夜晚晴天
			R.drawable.mgw_weather_detail_icon_cloudy_day, // 白天多云
			R.drawable.mgw_weather_detail_icon_cloudy_night, // 夜晚多云
			R.drawable.mgw_weather_detail_icon_overcast, // 阴天
			R.drawable.mgw_weather_detail_icon_snowy, // 雪
			R.drawable.mgw_weather_detail_icon_foggy, //雾天
			R.drawable.mgw_weather_detail_icon_rainy, // 雨
			R.drawable.mgw_weather_detail_icon_thunderstorm};//雷雨
	
	/**
	 * 天气资源图标
	 */
	private static final int[] WEATHER_ICONS_WHITE = new int[] {
		R.drawable.mgw_weather_detail_icon_na, // 未知
		R.drawable.mgw_weather_detail_icon_sunny_day, // 白天晴天
		R.drawable.mgw_weather_detail_icon_sunny_night, // 夜晚晴天
		R.drawable.mgw_weather_detail_icon_cloudy_day, // 白天多云
		R.drawable.mgw_weather_detail_icon_cloudy_night, // 夜晚多云
		R.drawable.mgw_weather_detail_icon_overcast, // 阴天
		R.drawable.mgw_weather_detail_icon_snowy, // 雪
		R.drawable.mgw_weather_detail_icon_foggy, //雾天
		R.drawable.mgw_weather_detail_icon_rainy, // 雨
		R.drawable.mgw_weather_detail_icon_thunderstorm};//雷雨
	
	/**
	 * 天气资源图标
	 */
	private static final int[] NOTIFICATION_WEATHER_ICONS = new int[] {
			R.drawable.gw_notify_unknown, // 未知
			R.drawable.gw_notify_sun, // 白天晴天
			R.drawable.gw_notify_sun_night, // 夜晚晴天
			R.drawable.gw_notify_cloudy, // 白天多云
			R.drawable.gw_notify_cloudy_night, // 夜晚多云
			R.drawable.gw_notify_darkcloudy, // 阴天
			R.drawable.gw_notify_snow, // 雪
			R.drawable.gw_notify_fog, //雾天
			R.drawable.gw_notify_rain, // 雨
			R.drawable.gw_notify_thunderstorm}; // 雷雨
	
}
