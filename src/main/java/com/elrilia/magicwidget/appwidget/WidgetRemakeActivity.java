/*
 * Confirmation screen for one widget, whose info bean arrives as a parcelable extra. Cancel closes
 * the screen. Remake opens the DIY editor that matches the widget's type, passing entrance 4 and
 * the widget id, and then closes this screen.
 */
package com.elrilia.magicwidget.appwidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.appwidget.model.WidgetInfoBean;
import com.elrilia.magicwidget.core.view.MagicActivity;
import com.elrilia.magicwidget.diy.AppWidgetClock21DiyActivity;
import com.elrilia.magicwidget.diy.AppWidgetClock41DiyActivity;
import com.elrilia.magicwidget.diy.AppWidgetClock42DiyActivity;
import com.elrilia.magicwidget.diy.AppWidgetCurrent41DiyActivity;
import com.elrilia.magicwidget.diy.AppWidgetCurrent42DiyActivity;
import com.elrilia.magicwidget.diy.AppWidgetDays41DiyActivity;

public class WidgetRemakeActivity extends MagicActivity implements View.OnClickListener {

	private WidgetInfoBean mWidgetInfoBean = null;
	private Button mCancle;
	private Button mRemake;

	/**
	 * The "widget_info" key must match the one read back in onCreate.
	 */
	public static Intent createToIntent(Context context, WidgetInfoBean widgetInfoBean) {
		Intent intent = new Intent(context, WidgetRemakeActivity.class);
		intent.putExtra("widget_info", widgetInfoBean);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			mWidgetInfoBean = intent.getParcelableExtra("widget_info");
		}

		// finish only schedules the close, so onCreate still goes on to set the layout and the
		// listeners.
		if (mWidgetInfoBean == null) {
			finish();
		}
		setContentView(R.layout.widget_remake_act);
		mCancle = (Button) findViewById(R.id.cancle);
		mRemake = (Button) findViewById(R.id.remake);
		mCancle.setOnClickListener(this);
		mRemake.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mCancle)) {
			finish();
		} else if (v.equals(mRemake)) {
			gotoDiy(mWidgetInfoBean);
		}
	}

	private void gotoDiy(WidgetInfoBean widgetInfoBean) {
		Intent intent = new Intent();
		// With CLEAR_TOP, an editor already in the task is brought forward and the activities
		// above it are cleared, instead of a second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Entrance 4 marks the remake path; the restore screen sends 3 for the same editors.
		intent.putExtra("entrance", 4);
		intent.putExtra("appWidgetId", widgetInfoBean.getmWidgetId());
		// Only the package and class name taken from the context matter to setClass.
		Context context = getApplicationContext();
		// Type 1 opens the Current42 editor, 2 opens Current41, 3 opens Days41 and 4 to 6 the clock
		// editors, as in ThemeBeanLoader. Any other type leaves this screen open.
		switch (widgetInfoBean.getmWidgetType()) {
			case 1:
				intent.setClass(context, AppWidgetCurrent42DiyActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				intent.setClass(context, AppWidgetDays41DiyActivity.class);
				startActivity(intent);
				finish();
				break;
			case 2:
				intent.setClass(context, AppWidgetCurrent41DiyActivity.class);
				startActivity(intent);
				finish();
				break;
			// The array index is the type minus 4, for example type 5 gives index 1, the Clock41
			// editor; these case labels keep the index between 0 and 2.
			case 4:
			case 5:
			case 6:
				// The clock widgets: 4 Clock42, 5 Clock41, 6 Clock21.
				intent.setClass(context, new Class<?>[] { AppWidgetClock42DiyActivity.class,
						AppWidgetClock41DiyActivity.class, AppWidgetClock21DiyActivity.class }[widgetInfoBean.getmWidgetType() - 4]);
				startActivity(intent);
				finish();
				break;
			default:
				break;
		}
	}
}
