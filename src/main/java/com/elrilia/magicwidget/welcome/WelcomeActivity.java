/*
 * Shows a splash screen for at least 1.2 seconds, then opens HomeActivity and finishes itself.
 * onCreate records the launch time, decodes the background image off the main thread, and asks the
 * ManagerScheduler singleton whether it is ready; if not, it animates the loading view and waits
 * for the data-ready broadcast. Both paths end in checkStartHome, which waits out the remaining
 * time through mHandler.
 */
package com.elrilia.magicwidget.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilia.magicwidget.R;
import com.elrilia.magicwidget.core.ManagerScheduler;
import com.elrilia.magicwidget.core.view.MagicActivity;
import com.elrilia.magicwidget.core.view.PointsLoadingView;
import com.elrilia.magicwidget.home.HomeActivity;
import com.evrotia.core.util.Loger;

public class WelcomeActivity extends MagicActivity {
	
	private Handler mHandler;
	private final long mStayTime = 1200; // 1.2s
	/**
	 * Launch time in milliseconds, set in onCreate; checkStartHome measures elapsed time against
	 * it.
	 */
	private long mLauncheTime = 0;
	private PointsLoadingView mProgressView;
	private TextView mLoadingTips;
	private ImageView mWelcomeBg;
	/**
	 * Registered only when the scheduler was not ready at creation; on the data-ready action it
	 * hides the loading views and moves on to the home screen.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("com.elrilia.magicwidget.ACTION_DATA_READY".equals(action)) {
					mProgressView.stopLoading();
					mProgressView.setVisibility(View.INVISIBLE);
					mLoadingTips.setVisibility(View.INVISIBLE);
					checkStartHome();
				}
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLauncheTime = System.currentTimeMillis();
		
		
		mHandler = new Handler();
		setContentView(R.layout.welcome_act);
		mProgressView = (PointsLoadingView) findViewById(R.id.loading_progress);
		mLoadingTips = (TextView) findViewById(R.id.loading_text);
		mWelcomeBg = (ImageView) findViewById(R.id.welcome_bg);
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void,Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				try {
					// Decoding in the background keeps the full-screen image off the UI thread; if
					// memory runs out the background simply stays unset.
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mgw_welcome_bg);
				} catch (OutOfMemoryError e) {
					if (Loger.isD()) {
						e.printStackTrace();
					}
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					mWelcomeBg.setImageBitmap(result);
				}
			}
		};
		task.execute();
		ManagerScheduler scheduler = ManagerScheduler.getSingleton();
		if (scheduler.isAllManagerReady()) {
			// Nulled because it was never registered on this path, so onDestroy skips
			// unregisterReceiver, which throws for an unknown receiver.
			mBroadcastReceiver = null;
			mProgressView.stopLoading();
			mProgressView.setVisibility(View.INVISIBLE);
			mLoadingTips.setVisibility(View.INVISIBLE);
			checkStartHome();
		} else {
			mProgressView.startLoading();
			// 如果ManagerScheduler的状态还未ready，就注册Broadcast
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.elrilia.magicwidget.ACTION_DATA_READY");
			registerReceiver(mBroadcastReceiver, filter);
		}
		
	}
	
	/**
	 * 检查是否可进入目标Activity（Welcome显示最小时长:{@link #mStayTime}）
	 */
	private void checkStartHome() {
		long stayTime = System.currentTimeMillis() - mLauncheTime;
		// Example: ready 500 ms after launch gives 1200 - 500 = 700 ms of delay; ready after 1500
		// ms gives -300, so home opens at once.
		long time = mStayTime - stayTime;
		if (time <= 0) {
			gotoHome();
		} else {
			mHandler.postDelayed(new Runnable() {	
				@Override
				public void run() {
					gotoHome();
				}
			}, time);
		}
	}

	private void gotoHome() {
		Intent i = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(i);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending delayed gotoHome so a destroyed activity never starts HomeActivity
		// later.
		mHandler.removeCallbacksAndMessages(null);
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}
	
	
}
