/*
 * Builds the intents that open HomeActivity at a chosen frame, each with FLAG_ACTIVITY_CLEAR_TOP
 * so activities above an existing HomeActivity in the task are removed. HomeActivity.dealIntent
 * reads the frame_id extra, and an intent without it opens widget management.
 */
package com.elrilia.magicwidget.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elrilia.magicwidget.slidingFrame.SlidingFrameManger;

/**
 * HomeActivity is uses to change frame, logic at HomeActivity.dealIntent() , too.
 * */
public class HomeIntentUtils {

    /**
     * Private, so the class is only used through its static factories.
     */
    private HomeIntentUtils() {

    }

    public static Intent toHomeIntent(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent toWeatherDetailIntent(Context context, String cityId) {
        Intent intent = new Intent(context.getApplicationContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("frame_id", SlidingFrameManger.FRAME_ID_WEATHER_DETAIL);
        // city_id is added only for a non-null, non-empty id; otherwise the extra is absent.
        if (!TextUtils.isEmpty(cityId)) {
            intent.putExtra("city_id", cityId);
        }
        return intent;
    }

    public static Intent toCityManagementIntent(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("frame_id", SlidingFrameManger.FRAME_ID_CITY_MANAGEMENT);
        return intent;
    }

    public static Intent toThemeStoreIntent(Context context, int pageId) {
        Intent intent = new Intent(context.getApplicationContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("frame_id", SlidingFrameManger.FRAME_ID_THEME_STORE);
        // page_id is always set alongside the theme store frame id.
        intent.putExtra("page_id", pageId);
        return intent;
    }
}
