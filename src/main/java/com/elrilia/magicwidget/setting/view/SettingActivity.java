/*
 * Shows the widget settings screen and writes each change through the shared SettingManager.
 * initViews binds the layout and registers the activity as the click listener for every row, then
 * initData fills each row from the current SettingBean. A row click does one of three things: it
 * toggles a 0/1 flag, opens a SingleChoiceDialog whose chosen index goes to a setter, or starts
 * AppListActivity for a result that onActivityResult hands to a setter. Each setter stores the
 * value under a table key and mirrors it into the SettingBean. It then announces the change by
 * broadcast (the notification bar uses a MagicService request instead) and refreshes its row.
 * initViews must run before initData, because initData and the setters write to the views and
 * mContext that initViews sets up.
 */
package com.elrilia.magicwidget.setting.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.city.handler.CityConstants;
import com.elrilia.magicwidget.city.handler.LocationHandler;
import com.elrilia.magicwidget.core.view.MagicActivity;
import com.elrilia.magicwidget.dialog.SingleChoiceDialog;
import com.elrilia.magicwidget.service.MagicService;
import com.elrilia.magicwidget.service.MagicServiceConstants;
import com.elrilia.magicwidget.setting.constants.SettingConstants;
import com.elrilia.magicwidget.setting.handler.SettingManager;
import com.elrilia.magicwidget.setting.model.SettingBean;
import com.elrilia.magicwidget.weather.handler.WeatherManger;
import com.elrilia.magicwidget.weather.model.WeatherBean;

import java.util.ArrayList;

/**
 * One activity serves as the click listener for all setting rows, and onClick tells the rows apart
 * by comparing the clicked view with the stored row views.
 */
public class SettingActivity extends MagicActivity implements View.OnClickListener {

    /**
     * Application context assigned in initViews; it is used for string arrays, broadcasts and
     * starting MagicService, so it must be set before initData or any setter runs.
     */
    private Context mContext;
    /**
     * Shared settings singleton, assigned in initData; onClick and every setter read or update its
     * SettingBean.
     */
    private SettingManager mSettingManager;
    /**
     * Created lazily, then rebuilt from the sorted weather beans in initData and again on every
     * display-city click, so the dialog reflects cities added or removed since.
     */
    private WeatherCities mWeatherCities;

    /**
     * Each setting has a clickable row (the Layout field, matched in onClick) and a value view;
     * rows that can be disabled also keep a title view so both can be greyed.
     */
    private View mBackButton;
    private View mTemperatureUnitLayout;
    private TextView mTemperatureUnit;
    private View mWindUnitLayout;
    private TextView mWindUnit;
    private View mNotificationBarDisplayLayout;
    private CheckBox mNotificationBarDisplay;
    private View mDisplayCityLayout;
    private TextView mDisplayCityTitle;
    private TextView mDisplayCity;
    private View mTextColorLayout;
    private TextView mTextColorTitle;
    private TextView mTextColor;
    private View mFollowMyLocationLayout;
    private CheckBox mFollowMyLocation;
    private View mUpdateWhenLaunchedLayout;
    private CheckBox mUpdateWhenLaunched;
    private View mAutoUpdateLayout;
    private CheckBox mAutoUpdate;
    private View mUpdateFrequencyLayout;
    private TextView mUpdateFrequencyTitle;
    private TextView mUpdateFrequency;
    private View mClickClockLayout;
    private TextView mClickClock;
    private View mClickCalendarLayout;
    private TextView mClickCalendar;

    /**
     * Holds parallel, index-aligned lists of choosable city ids and labels, so one dialog index
     * picks both, plus the position of the current display city, or -1.
     */
    class WeatherCities {
        public int selectedIndex = -1;
        public ArrayList<String> cityIds = new ArrayList<String>();
        public ArrayList<String> cityNames = new ArrayList<String>();

        /**
         * Rebuilds the lists from scratch, so repeated calls never accumulate entries. Example:
         * beans [A of type ADDED, B of type ADDED_AND_LOCATIONED] with selected id equal to B's id
         * give ids [A, MY_LOCATION_CITY_ID, B] and selectedIndex 2. Beans with any other add type
         * are skipped.
         */
        public void init(ArrayList<WeatherBean> weatherBeans, String selectedCityId) {
            selectedIndex = -1;
            cityIds.clear();
            cityNames.clear();
            // A null list leaves both lists empty and selectedIndex at -1, which callers treat as
            // nothing to choose.
            if (weatherBeans == null) {
                return;
            }

            int size = weatherBeans.size();
            for (int i = 0; i < size; i++) {
                WeatherBean weatherBean = weatherBeans.get(i);
                // Add type 1: plain city, 2: my-location city, 3: both
                if (weatherBean.getCityAddType() == CityConstants.FLAG_CITY_ADDED) {
                    String cityId = weatherBean.getCityId();
                    cityIds.add(cityId);
                    cityNames.add(weatherBean.getCityName());
                    // The selection is matched by id, so its index is the position of the entry
                    // just appended.
                    if (cityId.equals(selectedCityId)) {
                        selectedIndex = cityIds.size() - 1;
                    }
                } else if (weatherBean.getCityAddType() == CityConstants.FLAG_CITY_LOCATIONED) {
                    // A located city is listed under the shared my-location id instead of its own
                    // id, and its label gets a string suffix appended.
                    String cityId = CityConstants.MY_LOCATION_CITY_ID;
                    cityIds.add(cityId);
                    cityNames.add(weatherBean.getCityName() + mContext.getString(R.string.follow_my_location_city_name_end));
                    if (cityId.equals(selectedCityId)) {
                        selectedIndex = cityIds.size() - 1;
                    }
                } else if (weatherBean.getCityAddType() == CityConstants.FLAG_CITY_ADDED_AND_LOCATIONED) {
                    // A city that is both added and located yields two entries, the my-location
                    // entry first and then the plain one, so either id can be the selected one.
                    String cityId = CityConstants.MY_LOCATION_CITY_ID;
                    cityIds.add(cityId);
                    cityNames.add(weatherBean.getCityName() + mContext.getString(R.string.follow_my_location_city_name_end));
                    if (cityId.equals(selectedCityId)) {
                        selectedIndex = cityIds.size() - 1;
                    }
                    cityId = weatherBean.getCityId();
                    cityIds.add(cityId);
                    cityNames.add(weatherBean.getCityName());
                    if (cityId.equals(selectedCityId)) {
                        selectedIndex = cityIds.size() - 1;
                    }
                }
            }

            // If the stored city is no longer present, the first entry is selected instead, so
            // selectedIndex stays -1 only when the list is empty.
            if (selectedIndex == -1 && cityIds.size() > 0) {
                selectedIndex = 0;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initData fills them.
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        // Read fresh on every click so that toggles invert the currently stored value, not the
        // value from when the screen opened.
        SettingBean settingBean = mSettingManager.getSettingBean();
        if (v.equals(mBackButton)) {
            finish();
        } else if (v.equals(mTemperatureUnitLayout)) {
            // The stored unit value serves directly as the preselected index into the unit name
            // array, and the chosen index is stored back as the new value.
            SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this, SingleChoiceDialog.STYLE_BLACK);
            singleChoiceDialog.setTitleText(R.string.setting_temperature_unit);
            singleChoiceDialog.setChoiceList(SettingConstants.getTemperatureUnits(mContext),
                    settingBean.mTempUnit);
            singleChoiceDialog.setOnChoiceItemSelectListener(
                    new SingleChoiceDialog.OnChoiceItemSelectListener() {
                        @Override
                        public void onChoiceItemSelect(SingleChoiceDialog.ChoiceItemInfo choiceItemInfo,
                                                       int selectIndex) {
                            setTemperatureUnit(selectIndex);
                        }
                    });
            singleChoiceDialog.showDialog();
        } else if (v.equals(mWindUnitLayout)) {
            // Same index-as-value scheme as the temperature unit, using the wind unit names.
            SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this, SingleChoiceDialog.STYLE_BLACK);
            singleChoiceDialog.setTitleText(R.string.setting_wind_unit);
            singleChoiceDialog.setChoiceList(SettingConstants.getWindUnits(mContext),
                    settingBean.mWindUnit);
            singleChoiceDialog.setOnChoiceItemSelectListener(
                    new SingleChoiceDialog.OnChoiceItemSelectListener() {
                        @Override
                        public void onChoiceItemSelect(SingleChoiceDialog.ChoiceItemInfo choiceItemInfo,
                                                       int selectIndex) {
                            setWindUnit(selectIndex);
                        }
                    });
            singleChoiceDialog.showDialog();
        } else if (v.equals(mNotificationBarDisplayLayout)) {
            // Toggle: any nonzero stored value becomes 0 and 0 becomes 1; for example, stored 1
            // gives 0, which also greys the display city and text color rows.
            setNotificationBarDisplay(settingBean.mNotificationBarDisplay != 0 ? 0 : 1);
        } else if (v.equals(mDisplayCityLayout)) {
            if (mWeatherCities == null) {
                mWeatherCities = new WeatherCities();
            }

            // The list is rebuilt here because cities may have changed since initData; with no
            // cities, selectedIndex stays -1 and no dialog opens.
            mWeatherCities.init(WeatherManger.getSingleton().getSortedWeatherBeans(), settingBean.mDisplayCity);
            if (mWeatherCities != null && mWeatherCities.selectedIndex != -1) {
                SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this, SingleChoiceDialog.STYLE_BLACK);
                singleChoiceDialog.setTitleText(R.string.setting_display_city);
                // The dialog shows the names, and the same index later picks the matching id from
                // cityIds.
                singleChoiceDialog.setChoiceList(mWeatherCities.cityNames.toArray(new String[mWeatherCities.cityNames.size()]),
                        mWeatherCities.selectedIndex);
                singleChoiceDialog.setOnChoiceItemSelectListener(
                        new SingleChoiceDialog.OnChoiceItemSelectListener() {
                            @Override
                            public void onChoiceItemSelect(SingleChoiceDialog.ChoiceItemInfo choiceItemInfo,
                                                           int selectIndex) {
                                // The size check keeps the index within the lists as they stood
                                // when the dialog opened.
                                if (mWeatherCities != null && mWeatherCities.cityIds.size() > selectIndex) {
                                    setDisplayCity(mWeatherCities.cityIds.get(selectIndex), mWeatherCities.cityNames.get(selectIndex));
                                }
                            }
                        });
                singleChoiceDialog.showDialog();
            }
        } else if (v.equals(mTextColorLayout)) {
            // Text color is also stored as the index of its name in the color name list.
            SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this, SingleChoiceDialog.STYLE_BLACK);
            singleChoiceDialog.setTitleText(R.string.setting_text_color);
            singleChoiceDialog.setChoiceList(SettingConstants.getTextColorNames(mContext),
                    settingBean.mTextColor);
            singleChoiceDialog.setOnChoiceItemSelectListener(
                    new SingleChoiceDialog.OnChoiceItemSelectListener() {
                        @Override
                        public void onChoiceItemSelect(SingleChoiceDialog.ChoiceItemInfo choiceItemInfo,
                                                       int selectIndex) {
                            setTextColor(selectIndex);
                        }
                    });
            singleChoiceDialog.showDialog();
        } else if (v.equals(mFollowMyLocationLayout)) {
            setFollowMyLocation(settingBean.mFollowMyLocation != 0 ? 0 : 1);
        } else if (v.equals(mUpdateWhenLaunchedLayout)) {
            setUpdateWhenLaunched(settingBean.mUpdateWhenLaunch != 0 ? 0 : 1);
        } else if (v.equals(mAutoUpdateLayout)) {
            setAutoUpdate(settingBean.mAutoUpdate != 0 ? 0 : 1);
        } else if (v.equals(mUpdateFrequencyLayout)) {
            SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this, SingleChoiceDialog.STYLE_BLACK);
            singleChoiceDialog.setTitleText(R.string.setting_update_frequency);
            // Frequency is stored as an actual value, not an index, so it is mapped to its list
            // position for preselection; setUpdateFrequency maps the chosen index back to a value.
            singleChoiceDialog.setChoiceList(SettingConstants.getUpdateFrequencyNames(mContext),
                    SettingConstants.getUpdateFrequencyIndex(settingBean.mAutoUpdateFreq));
            singleChoiceDialog.setOnChoiceItemSelectListener(
                    new SingleChoiceDialog.OnChoiceItemSelectListener() {
                        @Override
                        public void onChoiceItemSelect(SingleChoiceDialog.ChoiceItemInfo choiceItemInfo,
                                                       int selectIndex) {
                            setUpdateFrequency(selectIndex);
                        }
                    });
            singleChoiceDialog.showDialog();
        } else if (v.equals(mClickClockLayout)) {
            // AppListActivity receives the binding type and the current binding value; the type
            // constant also serves as the request code, which lets onActivityResult route the
            // reply.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(this, AppListActivity.class);
            intent.putExtra("binding_app_type", SettingConstants.CLOCK_BINDING_APP);
            intent.putExtra("binding_app_value", mSettingManager.getSettingBean().mClickClock);
            startActivityForResult(intent, SettingConstants.CLOCK_BINDING_APP);
        } else if (v.equals(mClickCalendarLayout)) {
            // Same request as for the clock row, keyed by the calendar binding type.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(this, AppListActivity.class);
            intent.putExtra("binding_app_type", SettingConstants.CALENDAR_BINDING_APP);
            intent.putExtra("binding_app_value", mSettingManager.getSettingBean().mClickCalendar);
            startActivityForResult(intent, SettingConstants.CALENDAR_BINDING_APP);
        }
    }

    /**
     * Persists the index as a string and updates the in-memory bean so later clicks see it. It
     * then broadcasts the index and shows the unit name, so which must be a valid index into the
     * unit names.
     */
    private void setTemperatureUnit(int which) {
        mSettingManager.updateTableValues("TEMPERATURE_UNIT", String.valueOf(which));
        mSettingManager.getSettingBean().mTempUnit = which;
        Intent intent = new Intent("com.elrilia.magicwidget.ACTION_SETTING_TEMPERATURE_UNIT");
        intent.putExtra("extra_setting_value", which);
        mContext.sendBroadcast(intent);
        mTemperatureUnit.setText(SettingConstants.getTemperatureUnits(mContext)[which]);
    }

    private void setWindUnit(int which) {
        mSettingManager.updateTableValues("WIND_UNIT", String.valueOf(which));
        mSettingManager.getSettingBean().mWindUnit = which;
        Intent intent = new Intent("com.elrilia.magicwidget.ACTION_SETTING_WIND_UNIT");
        intent.putExtra("extra_setting_value", which);
        mContext.sendBroadcast(intent);
        mWindUnit.setText(SettingConstants.getWindUnits(mContext)[which]);
    }

    /**
     * Unlike the other setters, this one sends the change to MagicService as a start request
     * carrying the notification change code and the new value, not as a broadcast.
     */
    private void setNotificationBarDisplay(int which) {
        mSettingManager.updateTableValues("NOTIFICATION_BAR_DISPALY", String.valueOf(which));
        mSettingManager.getSettingBean().mNotificationBarDisplay = which;

        //service change notification bar icon
        Intent intent = new Intent(getApplicationContext(), MagicService.class);
        intent.putExtra(MagicServiceConstants.MAGIC_SERVICE_REQUEST_KEY_CODE,
                MagicServiceConstants.MAGIC_SERVICE_REQUEST_CODE_NOTIFICATION_CHANGE);
        intent.putExtra(MagicServiceConstants.EXTRA_NOTIFICATION_CHANGE, which);
        mContext.startService(intent);

        // getBoolValues maps the stored 0/1 to the checkbox state.
        mNotificationBarDisplay.setChecked(SettingConstants.getBoolValues()[which]);

        // The display city and text color rows only apply while the notification bar is shown, so
        // they are disabled when the value is 0.
        if (which == 0) {
            enableNotificationSettings(false);
        } else {
            enableNotificationSettings(true);
        }
    }

    /**
     * initData also calls this with an empty id and name when no city exists, which stores an
     * empty id and hides the value view.
     */
    private void setDisplayCity(String id, String name) {
        mSettingManager.updateTableValues("DISPALY_CITY", id);
        mSettingManager.getSettingBean().mDisplayCity = id;
        //Broadcast the new display city
        Intent intent = new Intent("com.elrilia.magicwidget.ACTION_SETTING_DISPLAY_CITY");
        intent.putExtra("extra_setting_value", id);
        mContext.sendBroadcast(intent);

        mDisplayCity.setText(name);
        // An empty name hides the value view instead of leaving a blank value line.
        if (TextUtils.isEmpty(mDisplayCity.getText())) {
            mDisplayCity.setVisibility(View.GONE);
        } else {
            mDisplayCity.setVisibility(View.VISIBLE);
        }
    }

    private void setTextColor(int which) {
        mSettingManager.updateTableValues("TEXT_COLOR", String.valueOf(which));
        mSettingManager.getSettingBean().mTextColor = which;

        //Broadcast the new text color
        Intent intent = new Intent("com.elrilia.magicwidget.ACTION_SETTING_TEXT_COLOR");
        intent.putExtra("extra_setting_value", which);
        mContext.sendBroadcast(intent);

        mTextColor.setText(SettingConstants.getTextColorNames(mContext)[which]);
    }

    private void setFollowMyLocation(int which) {
        mSettingManager.updateTableValues("FOLLOW_MY_LOCATION", String.valueOf(which));
        mSettingManager.getSettingBean().mFollowMyLocation = which;

        //Broadcast the new follow-my-location state
        Intent intent = new Intent("com.elrilia.magicwidget.ACTION_SETTING_FOLLOW_MY_LOCATION");
        intent.putExtra("extra_setting_value", which);
        mContext.sendBroadcast(intent);

        mFollowMyLocation.setChecked(SettingConstants.getBoolValues()[which]);

        // Turning follow-my-location on starts a location request right away; turning it off does
        // not stop anything here.
        if (SettingConstants.getBoolValues()[which]) {
            LocationHandler.getInstance(getApplicationContext()).startLocation();
        }
    }

    /**
     * Plain 0/1 flag: stored, broadcast and reflected in the checkbox, with no dependent rows.
     */
    private void setUpdateWhenLaunched(int which) {
        mSettingManager.updateTableValues("UPDATE_WHEN_LAUNCHED", String.valueOf(which));
        mSettingManager.getSettingBean().mUpdateWhenLaunch = which;

        //Broadcast the new update-when-launched state
        Intent intent = new Intent("com.elrilia.magicwidget.ACTION_SETTING_UPDATE_WHEN_LAUNCHED");
        intent.putExtra("extra_setting_value", which);
        mContext.sendBroadcast(intent);

        mUpdateWhenLaunched.setChecked(SettingConstants.getBoolValues()[which]);
    }

    private void setAutoUpdate(int which) {
        mSettingManager.updateTableValues("AUTO_UPDATE", String.valueOf(which));
        mSettingManager.getSettingBean().mAutoUpdate = which;

        //Broadcast the new auto update state
        Intent intent = new Intent("com.elrilia.magicwidget.ACTION_SETTING_AUTO_UPDATE");
        intent.putExtra("extra_setting_value", which);
        mContext.sendBroadcast(intent);

        mAutoUpdate.setChecked(SettingConstants.getBoolValues()[which]);

        // The frequency row can only be used while auto update is on.
        if (which == 0) {
            enableAutoUpdateSettings(false);
        } else {
            enableAutoUpdateSettings(true);
        }
    }

    private void setUpdateFrequency(int which) {
        // which is a list index; the value stored and broadcast is the frequency at that index in
        // UPDATE_FREQUENCYS.
        int updateFrequency = SettingConstants.UPDATE_FREQUENCYS[which];
        mSettingManager.updateTableValues("UPDATE_FREQUENCY", String.valueOf(updateFrequency));
        mSettingManager.getSettingBean().mAutoUpdateFreq = updateFrequency;

        //Broadcast the new update frequency
        Intent intent = new Intent("com.elrilia.magicwidget.ACTION_SETTING_UPDATE_FREQUENCY");
        intent.putExtra("extra_setting_value", updateFrequency);
        mContext.sendBroadcast(intent);

        mUpdateFrequency.setText(SettingConstants.getUpdateFrequencyNames(mContext)[which]);
    }

    /**
     * id is the binding string returned by AppListActivity; initData later derives the package
     * name from it when it looks up the label.
     */
    private void setClickClock(String id, String name) {
        mSettingManager.updateTableValues("CLICK_CLOCK", String.valueOf(id));
        mSettingManager.getSettingBean().mClickClock = id;

        //Broadcast the new clock binding
        Intent intent = new Intent("com.elrilia.magicwidget.ACTION_SETTING_CLICK_CLOCK");
        intent.putExtra("extra_setting_value", id);
        mContext.sendBroadcast(intent);

        mClickClock.setText(name);
        if (TextUtils.isEmpty(mClickClock.getText())) {
            mClickClock.setVisibility(View.GONE);
        } else {
            mClickClock.setVisibility(View.VISIBLE);
        }
    }

    private void setClickCalendar(String id, String name) {
        mSettingManager.updateTableValues("CLICK_CALENDAR", String.valueOf(id));
        mSettingManager.getSettingBean().mClickCalendar = id;

        //Broadcast the new calendar binding
        Intent intent = new Intent("com.elrilia.magicwidget.ACTION_SETTING_CLICK_CALENDAR");
        intent.putExtra("extra_setting_value", id);
        mContext.sendBroadcast(intent);

        mClickCalendar.setText(name);
        if (TextUtils.isEmpty(mClickCalendar.getText())) {
            mClickCalendar.setVisibility(View.GONE);
        } else {
            mClickCalendar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disabling turns off clickability and greys the title and value colors; the listener stays
     * registered, but a non-clickable view does not fire it on touch.
     */
    private void enableNotificationSettings(boolean enable) {
        mDisplayCityLayout.setClickable(enable);
        mTextColorLayout.setClickable(enable);

        if (enable) {
            mDisplayCityTitle.setTextColor(getResources().getColor(R.color.setting_item_title_color));
            mDisplayCity.setTextColor(getResources().getColor(R.color.setting_item_value_color));
            mTextColorTitle.setTextColor(getResources().getColor(R.color.setting_item_title_color));
            mTextColor.setTextColor(getResources().getColor(R.color.setting_item_value_color));
        } else {
            mDisplayCityTitle.setTextColor(getResources().getColor(R.color.setting_item_title_disable_color));
            mDisplayCity.setTextColor(getResources().getColor(R.color.setting_item_value_disable_color));
            mTextColorTitle.setTextColor(getResources().getColor(R.color.setting_item_title_disable_color));
            mTextColor.setTextColor(getResources().getColor(R.color.setting_item_value_disable_color));
        }
    }

    /**
     * Same enable scheme as the notification rows, applied to the update frequency row alone.
     */
    private void enableAutoUpdateSettings(boolean enable) {
        mUpdateFrequencyLayout.setClickable(enable);

        if (enable) {
            mUpdateFrequencyTitle.setTextColor(getResources().getColor(R.color.setting_item_title_color));
            mUpdateFrequency.setTextColor(getResources().getColor(R.color.setting_item_value_color));
        } else {
            mUpdateFrequencyTitle.setTextColor(getResources().getColor(R.color.setting_item_title_disable_color));
            mUpdateFrequency.setTextColor(getResources().getColor(R.color.setting_item_value_disable_color));
        }
    }

    /**
     * Routes by request code, which equals the binding type sent to AppListActivity. Only
     * RESULT_OK replies are applied, with the binding value and display name read from the
     * returned extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SettingConstants.CALENDAR_BINDING_APP:
                switch (resultCode) {
                    case RESULT_OK:
                        Bundle bundle = data.getExtras();
                        setClickCalendar(bundle.getString("binding_app_value"),
                                bundle.getString("binding_app_name"));
                        break;
                    default:
                        break;
                }
                break;
            case SettingConstants.CLOCK_BINDING_APP:
                switch (resultCode) {
                    case RESULT_OK:
                        Bundle bundle = data.getExtras();
                        setClickClock(bundle.getString("binding_app_value"),
                                bundle.getString("binding_app_name"));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // The layout must be set before any findViewById lookup.
        setContentView(R.layout.setting_layout);

        // The application context is kept, not the activity, for broadcasts, resource strings and
        // the service start.
        mContext = getApplicationContext();

        mBackButton = findViewById(R.id.back);
        // Every row uses this activity as its listener, and onClick separates them by view
        // identity.
        mBackButton.setOnClickListener(this);

        mTemperatureUnitLayout = findViewById(R.id.temperature_unit_layout);
        mTemperatureUnitLayout.setOnClickListener(this);
        mTemperatureUnit = (TextView) findViewById(R.id.temperature_unit);

        mWindUnitLayout = findViewById(R.id.wind_unit_layout);
        mWindUnitLayout.setOnClickListener(this);
        mWindUnit = (TextView) findViewById(R.id.wind_unit);

        mNotificationBarDisplayLayout = findViewById(R.id.notification_bar_display_layout);
        mNotificationBarDisplayLayout.setOnClickListener(this);
        mNotificationBarDisplay = (CheckBox) findViewById(R.id.notification_bar_display);

        mDisplayCityLayout = findViewById(R.id.display_city_layout);
        mDisplayCityLayout.setOnClickListener(this);
        mDisplayCityTitle = (TextView) findViewById(R.id.display_city_title);
        mDisplayCity = (TextView) findViewById(R.id.display_city);

        mTextColorLayout = findViewById(R.id.text_color_layout);
        mTextColorLayout.setOnClickListener(this);
        mTextColorTitle = (TextView) findViewById(R.id.text_color_title);
        mTextColor = (TextView) findViewById(R.id.text_color);

        mFollowMyLocationLayout = findViewById(R.id.follow_my_location_layout);
        mFollowMyLocationLayout.setOnClickListener(this);
        mFollowMyLocation = (CheckBox) findViewById(R.id.follow_my_location);

        mUpdateWhenLaunchedLayout = findViewById(R.id.update_when_launched_layout);
        mUpdateWhenLaunchedLayout.setOnClickListener(this);
        mUpdateWhenLaunched = (CheckBox) findViewById(R.id.update_when_launched);

        mAutoUpdateLayout = findViewById(R.id.auto_update_layout);
        mAutoUpdateLayout.setOnClickListener(this);
        mAutoUpdate = (CheckBox) findViewById(R.id.auto_update);

        mUpdateFrequencyLayout = findViewById(R.id.update_frequency_layout);
        mUpdateFrequencyLayout.setOnClickListener(this);
        mUpdateFrequencyTitle = (TextView) findViewById(R.id.update_frequency_title);
        mUpdateFrequency = (TextView) findViewById(R.id.update_frequency);

        mClickClockLayout = findViewById(R.id.click_clock_layout);
        mClickClockLayout.setOnClickListener(this);
        mClickClock = (TextView) findViewById(R.id.click_clock);

        mClickCalendarLayout = findViewById(R.id.click_calendar_layout);
        mClickCalendarLayout.setOnClickListener(this);
        mClickCalendar = (TextView) findViewById(R.id.click_calendar);
    }

    /**
     * Fills each row from the SettingBean without saving settings, with one exception. The display
     * city goes through setDisplayCity, so it is stored and broadcast again, and may be replaced
     * by the fallback first city or by an empty id.
     */
    protected void initData() {
        mSettingManager = SettingManager.getSingleton();
        SettingBean settingBean = mSettingManager.getSettingBean();

        // Stored unit and color values index directly into their name arrays.
        mTemperatureUnit.setText(SettingConstants.getTemperatureUnits(mContext)[settingBean.mTempUnit]);
        mWindUnit.setText(SettingConstants.getWindUnits(mContext)[settingBean.mWindUnit]);

        boolean notificationBarDisPlay = SettingConstants
                .getBoolValues()[settingBean.mNotificationBarDisplay];
        mNotificationBarDisplay.setChecked(notificationBarDisPlay);
        // The enable state follows the stored value, so the dependent rows start greyed when
        // notification display is off.
        enableNotificationSettings(notificationBarDisPlay);

        String displayCityName = "";
        String displayCityId = "";
        if (mWeatherCities == null) {
            mWeatherCities = new WeatherCities();
        }
        mWeatherCities.init(WeatherManger.getSingleton().getSortedWeatherBeans(), settingBean.mDisplayCity);
        if (mWeatherCities != null && mWeatherCities.selectedIndex != -1) {
            displayCityId = mWeatherCities.cityIds.get(mWeatherCities.selectedIndex);
            displayCityName = mWeatherCities.cityNames.get(mWeatherCities.selectedIndex);
        }
        // When no city is available, both strings stay empty.
        setDisplayCity(displayCityId, displayCityName);

        mTextColor.setText(SettingConstants.getTextColorNames(mContext)[settingBean.mTextColor]);
        mFollowMyLocation.setChecked(SettingConstants.getBoolValues()[settingBean.mFollowMyLocation]);
        mUpdateWhenLaunched.setChecked(SettingConstants.getBoolValues()[settingBean.mUpdateWhenLaunch]);

        boolean autoUpdate = SettingConstants.getBoolValues()[settingBean.mAutoUpdate];
        mAutoUpdate.setChecked(autoUpdate);
        enableAutoUpdateSettings(autoUpdate);
        // The stored frequency is mapped back to its list index to pick the label.
        mUpdateFrequency.setText(SettingConstants.getUpdateFrequencyNames(mContext)[SettingConstants.getUpdateFrequencyIndex(settingBean.mAutoUpdateFreq)]);

        // Binding values are split on '#'; the first part is the package name
        String clockAppPackage = "";
        String clockAppName = "";
        // The package part is looked up to get the app label; if the lookup fails, the name stays
        // empty and the value view is hidden.
        if (!TextUtils.isEmpty(settingBean.mClickClock)) {
            String[] clockStr = settingBean.mClickClock.split("#");
            if (!TextUtils.isEmpty(clockStr[0]) && !TextUtils.isEmpty(clockStr[1])) {
                clockAppPackage = clockStr[0];
                try {
                    PackageManager pm = getPackageManager();
                    // getApplicationInfo throws NameNotFoundException when the package is not
                    // installed, for example after the bound app was removed.
                    clockAppName = String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(clockAppPackage, 0)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        mClickClock.setText(clockAppName);
        if (TextUtils.isEmpty(mClickClock.getText())) {
            mClickClock.setVisibility(View.GONE);
        } else {
            mClickClock.setVisibility(View.VISIBLE);
        }

        // Same label lookup as for the clock binding, applied to the calendar binding.
        String calendarAppPackage = "";
        String calendarAppName = "";
        if (!TextUtils.isEmpty(settingBean.mClickCalendar)) {
            String[] calendarStr = settingBean.mClickCalendar.split("#");
            if (!TextUtils.isEmpty(calendarStr[0]) && !TextUtils.isEmpty(calendarStr[1])) {
                calendarAppPackage = calendarStr[0];
                try {
                    PackageManager pm = getPackageManager();
                    calendarAppName = String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(calendarAppPackage, 0)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty calendar app name hides the value view, matching the clock row.
        mClickCalendar.setText(calendarAppName);
        if (TextUtils.isEmpty(mClickCalendar.getText())) {
            mClickCalendar.setVisibility(View.GONE);
        } else {
            mClickCalendar.setVisibility(View.VISIBLE);
        }
    }

}
