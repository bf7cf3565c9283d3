package com.elrilia.magicwidget.appwidget;

import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Intents that open known calendar apps, tried in order when no calendar app is bound in the
 * settings. They are started from a non-Activity context as they are, so each carries NEW_TASK.
 */
public class CalendarComponentNameBean {

	public static List<Intent> sEnterCalendar = new ArrayList<Intent>();

	static {
		String[][] components = {
				{ "com.android.calendar", "com.android.calendar.LaunchActivity" },
				{ "com.google.android.calendar", "com.android.calendar.LaunchActivity" },
				{ "com.htc.calendar", "com.htc.calendar.MonthActivity" },
				{ "com.motorola.blur.calendar", "com.motorola.blur.calendar.CalendarActivity" } };
		for (String[] component : components) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(component[0], component[1]));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sEnterCalendar.add(intent);
		}
	}
}
