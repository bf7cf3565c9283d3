package com.elrilia.magicwidget.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontally scrollable strip of tabs. Each tab is as wide as the strip divided by the visible
 * item count; with the right side half shown, half of one more tab peeks in at the right edge as
 * a hint that the strip scrolls.
 */
public class ScrollTab extends HorizontalScrollView {

	private LinearLayout mContainer;
	private int mVisibleItemCount = 4;
	private boolean mIsShowRightSideHalf = true;

	public ScrollTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		super.addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** Adds a tab at the end of the strip. */
	@Override
	public void addView(View child) {
		mContainer.addView(child, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setVisibleItemCount(int count) {
		mVisibleItemCount = count;
		requestLayout();
	}

	public void setIsShowRightSideHalf(boolean isShow) {
		mIsShowRightSideHalf = isShow;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float visible = mVisibleItemCount + (mIsShowRightSideHalf ? 0.5f : 0);
		int itemWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) / visible);
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			mContainer.getChildAt(i).getLayoutParams().width = itemWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
