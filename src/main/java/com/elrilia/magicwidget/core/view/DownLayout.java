/*
 * A FrameLayout whose first child sits above its own top edge by mMaxDownDistance pixels and is
 * revealed by scrolling the layout to a negative scrollY. scrollDown and scrollUp set mState and
 * start a Scroller animation. computeScroll then applies the scroller's current y each frame, with
 * the clamp that belongs to the current state. onInterceptTouchEvent switches mState to manual
 * control once a vertical drag passes a density-scaled threshold, but it never intercepts, so the
 * children still receive every event.
 */
package com.elrilia.magicwidget.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.evrotia.core.util.Loger;

import java.util.ArrayList;

public class DownLayout extends FrameLayout {
	
	public interface DownLayoutListener{
		void onScroll(boolean isManualControl, int downedDistance);
		void onStartScroll(boolean isManualControl, int downedDistance);
		void onStopScroll(boolean isManualControl, int downedDistance);
	}
	
	private final String mLogTag = "DownLayout";
	
	/** scroller object */
	private Scroller mScroller;
	/** detect user's gesture */
	private VelocityTracker mVelocityTracker; 
	/** the maximum velocity of fling */
	private int mMaxVelocity;     				
	/** position where the pointer went down */
	private PointF mPointerDown;
	/** pointer id */
	private int mPointerId;
	/** the threshold to trigger gesture */
	private float mHandleThreshold;				   
	/** the stolen touch events */
	private ArrayList<MotionEvent> mStealTouchEvents; 	
	/** the child which will scroll down  */
	private View mHeadChildView;  
	/** internal listener */
	private DownLayoutListener mDownLayoutListener;
	/** the user unable to scroll down */
	private boolean mIsForceIgnoreTouchEvent;
	
	/**
	 * The states run 0 to 3 and select which clamp computeScroll applies to the scroller's current
	 * y.
	 */
	private static final int STATE_UNCERTAIN = 0;					   // uncertain state
	private static final int STATE_MANUAL_CONTROL = STATE_UNCERTAIN + 1;	 	   // manual scroll down or up
	private static final int STATE_SCROLL_UP = STATE_MANUAL_CONTROL + 1;		   // scroll up to the initial position
	private static final int STATE_SCROLL_DOWN = STATE_SCROLL_UP + 1;		   // scroll down to the maximum position
	
	private static final float DEFAULT_HANDLE_THRESHOLD = 20;
	
	private int mState = STATE_UNCERTAIN;			   // init state
	private boolean mIsHandle = false;
	/**
	 * -1 means not yet set, and the first layout with a child replaces it with that child's
	 * height.
	 */
	private int mMaxDownDistance = -1;
	private boolean mIsCareTouchEvent = true;
	
	public DownLayout(Context context) {
		super(context);
		init();
	}
	
	public DownLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	private void init() {
		mScroller = new Scroller(getContext());
		// The dp threshold is scaled by display density, so on a density-2 screen a drag must
		// exceed 40 px.
		mHandleThreshold = DEFAULT_HANDLE_THRESHOLD * getResources().getDisplayMetrics().density;
		mPointerDown = new PointF();
		
		mMaxVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
		mStealTouchEvents = new ArrayList<MotionEvent>();
	}
	
	public boolean isIsForceIgnoreTouchEvent() {
		return mIsForceIgnoreTouchEvent;
	}

	public void setIsForceIgnoreTouchEvent(boolean mIsForceIgnoreTouchEvent) {
		this.mIsForceIgnoreTouchEvent = mIsForceIgnoreTouchEvent;
	}
	
	public DownLayoutListener getDownLayoutListener() {
		return mDownLayoutListener;
	}

	public void setDownLayoutListener(DownLayoutListener downLayoutListener) {
		this.mDownLayoutListener = downLayoutListener;
	}
	
	public int getMaxDownDistance() {
		return mMaxDownDistance;
	}

	public void setMaxDownDistance(int maxDownDistance) {
		// Zero, negative or unchanged values are ignored; an accepted value requests layout so
		// onLayout re-offsets the head child by the new distance.
		if(maxDownDistance > 0 && mMaxDownDistance != maxDownDistance) {
			this.mMaxDownDistance = maxDownDistance;
			requestLayout();
		}
	}
	
	/**
	 * <br>功能简述:手动触发向上滚动事件
	 */
	public void scrollUp() {
		// The state is set first so that computeScroll clamps at 0 while the animation started by
		// handleScrollUp runs.
		mState = STATE_SCROLL_UP;
		handleScrollUp();
	}
	
	/**
	 * <br>功能简述:手动触发向下滚动事件
	 */
	public void scrollDown(final int downDy) {
		// The target scrollY is -downDy: from scrollY 0 with downDy 150 the scroller moves dy -150
		// over 1500 ms, at 10 ms per pixel; computeScroll stops short at -mMaxDownDistance.
		if(downDy > 0) {
			mState = STATE_SCROLL_DOWN;
			
			mScroller.forceFinished(true);
			mScroller.abortAnimation();

			final int dy = -downDy - getScrollY();
			final int duration = Math.abs(dy * 10);
			mScroller.startScroll(getScrollX(), getScrollY(), 0, dy, duration);
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(getChildCount() > 0) {
			// super.onLayout has just placed the children at their normal positions, so this
			// offset does not build up over passes; a 300 px child at top 0 moves to -300..0, and
			// scrollY -300 shows it fully.
			mHeadChildView = getChildAt(0);
			if(mMaxDownDistance == -1) {
				mMaxDownDistance = mHeadChildView.getHeight();
			}
			// move the head child above the visible area
			final int left = mHeadChildView.getLeft();  
			final int top = mHeadChildView.getTop() - mMaxDownDistance;
			final int right = mHeadChildView.getRight();
			final int bottom = mHeadChildView.getBottom() - mMaxDownDistance;
			mHeadChildView.layout(left, top, right, bottom);
		}
	}

	@Override
	public void computeScroll() {
		mScroller.computeScrollOffset();
		int newScrollY = mScroller.getCurrY();
		switch (mState) {
		case STATE_UNCERTAIN:
			// do nothing here
			break;
		case STATE_MANUAL_CONTROL:
			// scroll to point
			if(newScrollY <= 0 && newScrollY >= -mMaxDownDistance) {
				scrollTo(getScrollX(), newScrollY);
				invalidate();
			} 
			// already scrolled to the invalid point 
			else {
				// keep the DownLayout top edge from exceeding the normal position
				if(newScrollY > 0) {
					scrollTo(getScrollX(), 0);
				} 
				// scrolled done 
				else if(newScrollY < -mMaxDownDistance) {  
					scrollTo(getScrollX(), -mMaxDownDistance);
				}
			}
			break;
		case STATE_SCROLL_UP:
			// Each in-range step invalidates so computeScroll runs again on the next draw;
			// reaching 0 pins scrollY there and stops.
			if(newScrollY < 0) {
				scrollTo(getScrollX(), newScrollY);
				invalidate();
			} else {
				scrollTo(getScrollX(), 0);
			}
			break;
		case STATE_SCROLL_DOWN:
			// With mMaxDownDistance 300, a scroller y of -320 fails this check and scrollY is
			// pinned at -300.
			if(Math.abs(newScrollY) < mMaxDownDistance) {
				scrollTo(getScrollX(), newScrollY);
				invalidate();
			} else {
				scrollTo(getScrollX(), -mMaxDownDistance);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Loger.d(mLogTag, "dispatchTouchEvent： " + ev.getAction());
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Loger.d(mLogTag, "onInterceptTouchEvent: " + ev.getAction());
		int action = ev.getAction();
		int mask = action & MotionEvent.ACTION_MASK;
		switch (mask) {
		case MotionEvent.ACTION_DOWN: {
			// The first pointer's id is kept so that MOVE events measure that same pointer. If the
			// lookup throws IllegalArgumentException, the previous y stays in place.
			mPointerId = ev.getPointerId(0);
			try {
				mPointerDown.y = ev.getY(ev.findPointerIndex(mPointerId));
			} catch (IllegalArgumentException e) {
				if(Loger.isD()) {
					e.printStackTrace();
				}
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			try {
				// The distance is absolute, so a drag up or down past the threshold sets manual
				// control; nothing here resets it.
				float delta = Math.abs(mPointerDown.y - ev.getY(ev.findPointerIndex(mPointerId))); 
				if(delta > mHandleThreshold){
					mIsHandle = true;
					mState = STATE_MANUAL_CONTROL;
				}
			} catch (IllegalArgumentException e) {
				if(Loger.isD()) {
					e.printStackTrace();
				}
			}
			break;
		}
		}
		// Returning false in every case leaves all events, including the drag that changed the
		// state, to the children.
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * <br>功能简述: reset all state
	 * <br>功能详细描述: reset mState to init and clear mIsHandle
	 */
	private void resetAllState() {
		mState = STATE_UNCERTAIN;
		mIsHandle = false;
	}
	
	private void handleScrollUp() {
		mScroller.forceFinished(true);
		mScroller.abortAnimation();

		// The target is scrollY 0: from -200 the scroller moves dy 200 over 2000 ms.
		final int dy = -getScrollY();
		final int duration = Math.abs(dy * 10);
		mScroller.startScroll(getScrollX(), getScrollY(), 0, dy, duration);
		invalidate();
	}
	
	private void handleManualScroll() {
		// The velocity is in px/s, capped at the fling maximum, and negated because a downward
		// finger motion needs a negative scroll delta.
		mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
		float velY = 0;
		try {
			velY = -mVelocityTracker.getYVelocity(mPointerId);
		} catch (IllegalArgumentException e) {
			if(Loger.isD()) {
				e.printStackTrace();
			}
		}
		// A finger moving down at 1000 px/s gives dy -8, applied over 2 ms.
		final int dy = (int) (velY * 0.008f); 
		mScroller.forceFinished(true);
		mScroller.abortAnimation();
		
		mScroller.startScroll(getScrollX(), getScrollY(), 0, dy, 2);
		invalidate();
	}
	
	/**
	 * <br>功能简述: judge whether the the DownLayout is scrolled down
	 * @return true if the DownLayout is scrolled down, and false otherwise
	 */
	private boolean isTaut() {
		return getScrollY() < 0;
	}
	
	/**
	 * <br>功能简述: get the velocity tracker
	 * @param event
	 */
	private void acquireVelocityTracker(final MotionEvent event) {
		// The tracker is obtained lazily and reused until releaseVelocityTracker recycles it and
		// nulls it.
		if(mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}
	
	/**
	 * <br>功能简述: release the velocity tracker
	 */
	private void releaseVelocityTracker() {
		if(mVelocityTracker != null) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
	
	/**
	 * <br>功能简述: dispatch the stolen touch events again
	 */
	private void recedeMotionEvent() {
		for(MotionEvent event : mStealTouchEvents) {
			dispatchTouchEvent(event);
		}
	}
	
}
