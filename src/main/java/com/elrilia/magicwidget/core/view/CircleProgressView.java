/*
 * A ring whose 270-degree arc turns by repeatedly reposting a runnable on the view's own queue.
 * startProgress and stopProgress switch mIsRunning, and onDraw draws only while it is set. The
 * pending step is dropped on detach and reposted on attach.
 */
package com.elrilia.magicwidget.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress ring: an open arc that turns while the progress runs.
 */
public class CircleProgressView extends View {

	private Paint mPaint;
	private RectF mRect = new RectF();
	private float mStartAngle;
	/**
	 * Stays set while detached, so onAttachedToWindow can resume the turning.
	 */
	private boolean mIsRunning;
	private Runnable mAnim = new Runnable() {

		@Override
		public void run() {
			// 12 degrees every 40 ms: one turn in 1.2 s.
			mStartAngle = (mStartAngle + 12) % 360;
			invalidate();
			postDelayed(this, 40);
		}
	};

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void startProgress() {
		// Clears any pending step first, so a second start does not run two loops at double speed.
		stopProgress();
		mIsRunning = true;
		post(mAnim);
	}

	public void stopProgress() {
		mIsRunning = false;
		removeCallbacks(mAnim);
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mIsRunning) {
			// Removed before posting so the step is never queued twice.
			removeCallbacks(mAnim);
			post(mAnim);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mAnim);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mIsRunning) {
			float half = mPaint.getStrokeWidth() / 2;
			float size = Math.min(getWidth(), getHeight());
			// Inset by half the stroke width so the stroke is not clipped; the square uses the
			// smaller side, anchored at the top left.
			mRect.set(half, half, size - half, size - half);
			canvas.drawArc(mRect, mStartAngle, 270, false, mPaint);
		}
	}
}
