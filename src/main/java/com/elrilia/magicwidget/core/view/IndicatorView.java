/*
 * Draws a horizontal row of mCount indicator dots, using the on drawable at mCurrentIndex and the
 * off drawable elsewhere, with both drawables taken from XML attributes or from resource ids.
 * addPoint, removePoint and setPointCount change the count and request a new layout through
 * reLayout, while setCurrentIndex only redraws. Measuring sizes the row from the larger intrinsic
 * size of the two drawables plus padding and gaps, and onDraw centres that row within the padded
 * width.
 */
package com.elrilia.magicwidget.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.elrilia.magicwidget.R;

public class IndicatorView extends View {
	
	private Drawable mOn;
	private Drawable mOff;
	private int mCurrentIndex = 0;
	private int mCount = 0;
	private int mGap;
	
	
	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public IndicatorView(Context context) {
		super(context);
		init(null);
	}
	
	private void init(AttributeSet attrs) {
		Context ctx = getContext();
		if (attrs != null) {
			TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
			// A missing attribute leaves mOn or mOff null; measuring then counts the dots as
			// zero-sized and onDraw draws nothing.
			mOn = a.getDrawable(R.styleable.IndicatorView_PointOnState);
			mOff = a.getDrawable(R.styleable.IndicatorView_PointOffState);
			mGap = a.getDimensionPixelSize(R.styleable.IndicatorView_Gap, 0);
			a.recycle();
		}
	}
	
	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public void setCurrentIndex(int mCurrentIndex) {
		// Out-of-range indexes are ignored, and the size is unchanged, so invalidate is enough.
		if (mCurrentIndex >= 0 && mCurrentIndex < mCount) {
			this.mCurrentIndex = mCurrentIndex;
			invalidate();
		}
	}
	
	public void addPoint() {
		mCount++;
		reLayout();
	}
	
	private void decPoint() {
		mCount--;
		if (mCount < 0) {
			mCount = 0;
		}
		// An index left past the end falls back to 0.
		if (mCurrentIndex > mCount-1) {
			mCurrentIndex = 0;
		}
		
		reLayout();
	}
	
	public void setPointCount(int count) {
		mCount = count;
		reLayout();
	}
	
	public boolean removePoint(int index) {
		if (index < mCount && index >= 0) {
			// Removing a dot before the current one shifts the current index back: with count 5,
			// current 3 and index 1 removed, current becomes 2 and count becomes 4. Removing the
			// current last dot (4 of 5) resets current to 0.
			if (index < mCurrentIndex) {
				mCurrentIndex--;
			}
			decPoint();
			return true;
		}
		return false;
	}
	
	public int getPointCount() {
		return mCount;
	}

	public int getGap() {
		return mGap;
	}

	public void setGap(int mGap) {
		// A negative gap is ignored, but layout is still requested.
		if (mGap >= 0) {
			this.mGap = mGap;
		}
		reLayout();
	}
	
	public void setDrawableIds(int onId, int offId) {
		mOn = getContext().getResources().getDrawable(onId);
		mOff = getContext().getResources().getDrawable(offId);
		reLayout();
	}
	
	private void reLayout() {
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	private int measureWidth(int widthMeasureSpec) {
		int result = 0;
		int specModel = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		
		if (specModel == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			int largeWidth = 0;
			if (mOn != null && mOff != null) {
				int on = mOn.getIntrinsicWidth();
				int off = mOff.getIntrinsicWidth();
				largeWidth = Math.max(on, off);
			}
			
			// With no padding, width 10, gap 5 and 4 dots, the content width is 5*3 + 10*4 = 55.
			result = getPaddingLeft()+getPaddingRight() + mGap*(mCount-1) +
					largeWidth*mCount;
			if (specModel == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		
		return result;
	}
	
	private int measureHeight(int heightMeasureSpec) {
		int result = 0;
		int specModel = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		
		if (specModel == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			int largeHeight = 0;
			if (mOn != null && mOff != null) {
				int on = mOn.getIntrinsicHeight();
				int off = mOff.getIntrinsicHeight();
				largeHeight = Math.max(on, off);
			}
			result = getPaddingTop()+getPaddingBottom() + largeHeight;
			if (specModel == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// setPointCount can drop the count below the current index; drawing is skipped in that
		// case.
		if (mCount < 1 || mCurrentIndex > mCount-1) {
			return;
		}
		
		if (mOn != null && mOff != null) {
			int sX = getPaddingLeft();
			int xY = getPaddingTop();
			int width = Math.max(mOn.getIntrinsicWidth(), mOff.getIntrinsicWidth());
			int height = Math.max(mOn.getIntrinsicHeight(), mOff.getIntrinsicHeight());
			mOn.setBounds(0, 0, width, height);
			mOff.setBounds(0, 0, width, height);
			
			int midRegionWidth = getWidth()-getPaddingLeft()-getPaddingRight(); //可容纳view的区域
			
			int allWidthNeed = mGap*(mCount-1)+width*mCount;
			// With 100 px available and 55 needed, the row starts 22 px in, using integer
			// division.
			sX += (midRegionWidth-allWidthNeed)/2; // 起点需要调整以适应中间
			for (int i = 0; i < mCount; i++) {
				canvas.save();
				canvas.translate(sX+(mGap+width)*i, xY);
				if (i == mCurrentIndex) {
					mOn.draw(canvas);
				} else {
					mOff.draw(canvas);
				}
				canvas.restore();
			}
		}
		
	}

}
