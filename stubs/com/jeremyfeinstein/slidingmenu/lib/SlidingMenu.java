package com.jeremyfeinstein.slidingmenu.lib;

// Stand-in for the SlidingMenu library (jfeinstein10), which has no Maven artifact: a layout with a menu on
// the left and a content view that slides right to uncover it, with only the members this app calls.

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View mMenu;
	private View mContent;
	private boolean mMenuShowing;
	private boolean mAnimating;
	private int mBehindOffset;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Only LEFT is used: the menu lies on the left. */
	public void setMode(int mode) {
	}

	/** The menu is never dragged here, so its touch mode changes nothing. */
	public void setTouchModeBehind(int mode) {
	}

	/** With any mode but TOUCHMODE_NONE, a tap on the content still visible beside the open menu closes it. */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** Width of the content left visible beside the open menu. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void setMenu(View menu) {
		mMenu = swap(mMenu, menu, 0);
		mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
	}

	public void setContent(View content) {
		mContent = swap(mContent, content, getChildCount());
	}

	private View swap(View old, View view, int index) {
		if (old != null) {
			removeView(old);
		}
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		addView(view, Math.min(index, getChildCount()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		slide(true, animate);
	}

	public void showContent(boolean animate) {
		slide(false, animate);
	}

	public void toggle(boolean animate) {
		slide(!mMenuShowing, animate);
	}

	/** Moves the content to its place for the new state, then tells the listener of that state. */
	private void slide(boolean showMenu, boolean animate) {
		if (showMenu == mMenuShowing) {
			return;
		}
		mMenuShowing = showMenu;
		if (mMenu != null && showMenu) {
			mMenu.setVisibility(VISIBLE);
		}
		Runnable done = new Runnable() {
			public void run() {
				mAnimating = false;
				if (mMenu != null) {
					mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
				}
				if (mMenuShowing && mOpenedListener != null) {
					mOpenedListener.onOpened();
				} else if (!mMenuShowing && mClosedListener != null) {
					mClosedListener.onClosed();
				}
			}
		};
		if (animate && mContent != null && getWidth() > 0) {
			mAnimating = true;
			mContent.animate().translationX(contentLeft()).setDuration(250).withEndAction(done);
		} else {
			if (mContent != null) {
				mContent.animate().cancel();
				mContent.setTranslationX(contentLeft());
			}
			done.run();
		}
	}

	private int contentLeft() {
		return mMenuShowing ? getWidth() - mBehindOffset : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
		}
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mMenu != null) {
			mMenu.layout(0, 0, mMenu.getMeasuredWidth(), b - t);
		}
		if (mContent != null) {
			mContent.layout(0, 0, r - l, b - t);
			if (!mAnimating) {
				mContent.setTranslationX(contentLeft());
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mMenuShowing && mTouchModeAbove != TOUCHMODE_NONE && ev.getX() >= getWidth() - mBehindOffset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!onInterceptTouchEvent(ev)) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			showContent(true);
		}
		return true;
	}
}
