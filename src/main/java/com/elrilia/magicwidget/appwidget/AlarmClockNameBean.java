package com.elrilia.magicwidget.appwidget;

import java.util.ArrayList;
import java.util.List;

/**
 * A known clock app's launch activity. A new bean holds in list the known clock apps in the order
 * they are tried when no clock app is bound in the settings.
 */
public class AlarmClockNameBean {

	public List<AlarmClockNameBean> list;

	private String mPackageName;
	private String mTotalName;
	private boolean mIsHasCat;

	public AlarmClockNameBean() {
		list = new ArrayList<AlarmClockNameBean>();
		list.add(new AlarmClockNameBean("com.android.deskclock", "com.android.deskclock.DeskClock", true));
		list.add(new AlarmClockNameBean("com.google.android.deskclock", "com.android.deskclock.DeskClock", true));
		list.add(new AlarmClockNameBean("com.android.alarmclock", "com.android.alarmclock.AlarmClock", false));
		list.add(new AlarmClockNameBean("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage", false));
		list.add(new AlarmClockNameBean("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl", false));
		list.add(new AlarmClockNameBean("com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock", false));
		list.add(new AlarmClockNameBean("com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock", false));
		list.add(new AlarmClockNameBean("com.lge.clock", "com.lge.clock.AlarmClockActivity", false));
	}

	private AlarmClockNameBean(String packageName, String totalName, boolean isHasCat) {
		mPackageName = packageName;
		mTotalName = totalName;
		mIsHasCat = isHasCat;
	}

	public String getPackageName() {
		return mPackageName;
	}

	/**
	 * The activity's fully qualified class name.
	 */
	public String getTotalName() {
		return mTotalName;
	}

	/**
	 * Whether the launch intent gets the launcher category.
	 */
	public boolean isHasCat() {
		return mIsHasCat;
	}
}
