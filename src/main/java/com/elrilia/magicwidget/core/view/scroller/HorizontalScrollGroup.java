package com.elrilia.magicwidget.core.view.scroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Paged horizontal group: every child is one screen as wide as the group. A drag moves the
 * screens, and on release the group snaps to the nearest screen, or to the next/previous one on
 * a fling.
 */
public class HorizontalScrollGroup extends ViewGroup {

	public interface IEventListener {
		/** A drag or an animated scroll starts from curScreen. */
		void onScrollGroupStartScroll(HorizontalScrollGroup group, int curScreen);

		/**
		 * The screen nearest to the view changed (mid-swipe too). currentScreenScroll is that
		 * screen's left edge relative to the group's left edge.
		 */
		void onScrollGroupChange(HorizontalScrollGroup group, int currentScreen, int currentScreenScroll);

		/** The scroll has settled on curScreen. */
		void onScrollGroupFinishScroll(HorizontalScrollGroup group, int curScreen);

		void onScrollChanged(HorizontalScrollGroup group, int newScroll, int oldScroll, int currentScreenScroll);
	}

	/** Bit of the scroll mode: the user may drag towards the next screens. */
	private static final int SCROLL_TO_NEXT = 1;
	/** Bit of the scroll mode: the user may drag towards the previous screens. */
	private static final int SCROLL_TO_PREVIOUS = 2;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private IEventListener mEventListener;
	private ScreenScroller mScreenScroller = new ScreenScroller();
	private int mCurScreen;
	private boolean mCycleMode;
	/** How far, as a part of the width, the first and last screens may be dragged past. */
	private float mPaddingFactor;
	private int mScrollMode = SCROLL_TO_NEXT | SCROLL_TO_PREVIOUS;
	private int mStartDraggingThreshold;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private boolean mIsDragging;
	private float mDownX;
	private float mDownY;
	private float mLastX;

	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			if (!mScroller.computeScrollOffset()) {
				return;
			}
			scrollTo(mScroller.getCurrX(), 0);
			setIndicatedScreen(getNearestScreen());
			if (mScroller.isFinished()) {
				if (mEventListener != null) {
					mEventListener.onScrollGroupFinishScroll(HorizontalScrollGroup.this, mCurScreen);
				}
			} else {
				postOnAnimation(this);
			}
		}
	};

	public HorizontalScrollGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mStartDraggingThreshold = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/** Sets the current screen without animation. */
	public class ScreenScroller {
		public void setCurrentScreen(int screen) {
			gotoScreen(screen, false, false);
		}
	}

	public ScreenScroller getScreenScroller() {
		return mScreenScroller;
	}

	/** Call after adding or removing screens. */
	public void notifyViewsChanged() {
		gotoScreen(mCurScreen, false, false);
		requestLayout();
	}

	public void setEventListener(IEventListener listener) {
		mEventListener = listener;
	}

	public void setCycleMode(boolean cycleMode) {
		mCycleMode = cycleMode;
	}

	public void setPaddingFactor(float paddingFactor) {
		mPaddingFactor = paddingFactor;
	}

	/** 1 drag to next screens only, 2 drag to previous screens only, 3 both. */
	public void setScrollMode(int scrollMode) {
		mScrollMode = scrollMode;
	}

	public int getStartDraggingThreshold() {
		return mStartDraggingThreshold;
	}

	public void setStartDraggingThreshold(int threshold) {
		mStartDraggingThreshold = threshold;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void setCurScreen(int screen, boolean animate) {
		gotoScreen(screen, animate, animate);
	}

	private void gotoScreen(int screen, boolean animate, boolean notifyStart) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		// Out of range: stops at the first or last screen.
		screen = Math.max(0, Math.min(screen, count - 1));
		mScroller.forceFinished(true);
		removeCallbacks(mScrollStep);
		int dx = screen * getWidth() - getScrollX();
		if (animate && dx != 0) {
			if (notifyStart && mEventListener != null) {
				mEventListener.onScrollGroupStartScroll(this, mCurScreen);
			}
			mScroller.startScroll(getScrollX(), 0, dx, 0);
			postOnAnimation(mScrollStep);
		} else {
			scrollTo(screen * getWidth(), 0);
			setIndicatedScreen(screen);
			if (animate && mEventListener != null) {
				mEventListener.onScrollGroupFinishScroll(this, mCurScreen);
			}
		}
	}

	private int getNearestScreen() {
		int width = getWidth();
		if (width == 0) {
			return mCurScreen;
		}
		int screen = Math.round(getScrollX() / (float) width);
		return Math.max(0, Math.min(screen, getChildCount() - 1));
	}

	private void setIndicatedScreen(int screen) {
		if (screen != mCurScreen) {
			mCurScreen = screen;
			if (mEventListener != null) {
				mEventListener.onScrollGroupChange(this, screen, screen * getWidth() - getScrollX());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (!mIsDragging && mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mEventListener != null) {
			mEventListener.onScrollChanged(this, l, oldl, mCurScreen * getWidth() - l);
		}
	}

	/** Starts a drag once the finger has moved far enough sideways in a direction the mode allows. */
	private boolean checkStartDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (!mIsDragging && Math.abs(dx) > mStartDraggingThreshold && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
				&& (mScrollMode & (dx < 0 ? SCROLL_TO_NEXT : SCROLL_TO_PREVIOUS)) != 0) {
			mIsDragging = true;
			mLastX = ev.getX();
			mScroller.forceFinished(true);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mEventListener != null) {
				mEventListener.onScrollGroupStartScroll(this, mCurScreen);
			}
		}
		return mIsDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				mIsDragging = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				return checkStartDrag(ev);
			default:
				return mIsDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (checkStartDrag(ev)) {
					int width = getWidth();
					int pad = (int) (mPaddingFactor * width);
					int scroll = getScrollX() + (int) (mLastX - ev.getX());
					mLastX = ev.getX();
					scrollTo(Math.max(-pad, Math.min(scroll, (getChildCount() - 1) * width + pad)), 0);
					setIndicatedScreen(getNearestScreen());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsDragging) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
					float velocity = mVelocityTracker.getXVelocity();
					float position = getWidth() == 0 ? mCurScreen : getScrollX() / (float) getWidth();
					// A fling to the right goes to the screen on the left and the reverse.
					int screen = velocity > mMinFlingVelocity ? (int) Math.floor(position)
							: velocity < -mMinFlingVelocity ? (int) Math.ceil(position) : Math.round(position);
					mIsDragging = false;
					gotoScreen(screen, true, false);
				}
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				break;
		}
		return true;
	}
}
