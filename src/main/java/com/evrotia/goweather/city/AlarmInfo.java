/*
 * Plain holder for one alarm text string with getter and setter.
 */
package com.evrotia.goweather.city;

public class AlarmInfo {
    private String mAlarmInfo;
    public String getAlarmInfo() {
        return mAlarmInfo;
    }

    public void setAlarmInfo(String alarm_info) {
        this.mAlarmInfo = alarm_info;
    }
}
