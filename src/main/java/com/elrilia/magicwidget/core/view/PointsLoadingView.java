/*
 * Shows five loading dots, each drawn with the first frame drawable except mCurrentPoint, which
 * uses the second. mAnim advances mCurrentPoint cyclically, redraws, and reposts itself after
 * 1000/mFPS ms, so the animation runs as a self-rescheduling chain on mHandler. startLoading
 * begins the chain and stopLoading cuts it by removing pending callbacks. Visibility changes start
 * or stop it, and reattaching to a window resumes it while mRunning is still set.
 */
package com.elrilia.magicwidget.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.elrilia.magicwidget.R;

public class PointsLoadingView extends View {
	private Drawable mPoint0;
	private Drawable mPoint1;
	private final int mPOINT_COUNT = 5;
	/**
	 * -1 highlights no dot; the first frame moves it to 0.
	 */
	private int mCurrentPoint = -1;
	private int mPointWidth;
	private int mPointHeight;
	private int mGap = 0;
	private int mFPS = 10;
	private Handler mHandler;
	private boolean mRunning = false;
	private Runnable mAnim = new Runnable() {
		
		@Override
		public void run() {
			mCurrentPoint++;
			if (mCurrentPoint >= mPOINT_COUNT) {
				mCurrentPoint = 0;
			}
			invalidate();
			
			nextFrame();
		}
	};
	
	
	public PointsLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PointsLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public PointsLoadingView(Context context) {
		super(context);
		
		init();
	}

	public void setFPS(int FPS) {
		mFPS = FPS;
		
	}
	
	private void init() {
		mPoint0 = getResources().getDrawable(R.drawable.mgw_loading_frame_0);
		mPoint0.setBounds(0, 0, mPoint0.getIntrinsicWidth(), mPoint0.getIntrinsicHeight());
		mPoint1 = getResources().getDrawable(R.drawable.mgw_loading_frame_1);
		mPoint1.setBounds(0, 0, mPoint1.getIntrinsicWidth(), mPoint1.getIntrinsicHeight());
		
		mPointWidth = Math.max(mPoint0.getIntrinsicWidth(), mPoint1.getIntrinsicWidth());
		mPointHeight = Math.max(mPoint0.getIntrinsicHeight(), mPoint1.getIntrinsicHeight());
		
		// The gap equals a dot width, so the measured width is 9 dot widths: 90 px for 10 px dots,
		// whatever the measure spec.
		mGap = mPointWidth;
		
		mHandler = new Handler();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < mPOINT_COUNT; i++) {
			Drawable point;
			if (i == mCurrentPoint) {
				point = mPoint1;
			} else {
				point = mPoint0;
			}
			
			canvas.save();

			// The narrower drawable is centred in its mPointWidth slot, using integer division.
			float x = (mPointWidth-point.getIntrinsicWidth())/2
					+(mGap+mPointWidth)*i;
			float y = (mPointHeight-point.getIntrinsicHeight())/2;
			canvas.translate(x, y);
			
			point.draw(canvas);
			
			canvas.restore();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (mPointWidth+mGap)*(mPOINT_COUNT-1)+mPointWidth;
		setMeasuredDimension(width, mPointHeight);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Becoming visible restarts from no highlighted dot; any other visibility stops the chain.
		if (getVisibility() == View.VISIBLE) {
			resetAnim();
			startLoading();
		} else {
			stopLoading();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mRunning) {
			mHandler.removeCallbacks(mAnim);
			mHandler.post(mAnim);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaching removes pending frames but keeps mRunning, so onAttachedToWindow can resume
		// the animation.
		mHandler.removeCallbacks(mAnim);
		super.onDetachedFromWindow();
	}
	
	
	public void resetAnim() {
		stopLoading();
		mCurrentPoint = -1;
	}
	
	public void startLoading() {
		// Clearing callbacks first keeps repeated calls from running two chains at once.
		stopLoading();
		mRunning = true;
		mHandler.post(mAnim);
	}
	
	public void stopLoading() {
		mHandler.removeCallbacks(mAnim);
		mRunning = false;
	}
	
	private void nextFrame() {
		// mFPS is read on every frame, so setFPS takes effect from the next frame; 10 FPS gives a
		// 100 ms delay.
		mHandler.postDelayed(mAnim, 1000/mFPS);
	}

}
