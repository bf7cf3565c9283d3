/*
 * Builds one child view per adapter item whenever the data changes, measures and lays them side by
 * side from a clamped scroll offset, scrolls them by dragging past the touch slop, and reports
 * taps through performItemClick; unlike lucasr's TwoWayView, it is horizontal only and has no
 * fling.
 */
package libs.org.lucasr.twowayview;

// Stand-in for TwoWayView (lucasr), bundled by the app under libs.* and absent from the first commit: a
// horizontal list that lays out every item of its adapter in a row, scrolls by dragging, and reports taps.

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class TwoWayView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged;
	/** How far the row is scrolled: the first item starts this many pixels left of the padding. */
	private int mScroll;
	/** Set by setSelection before layout: the item to show, and its left edge inside the padding. */
	private int mPendingPosition = -1;
	private int mPendingOffset;
	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final OnClickListener mItemClick = new OnClickListener() {
		public void onClick(View v) {
			int position = indexOfChild(v);
			if (position >= 0) {
				performItemClick(v, position, mAdapter.getItemId(position));
			}
		}
	};

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		removeAllViewsInLayout();
		mScroll = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// This stub always gives null, unlike lucasr's TwoWayView, which returns the child at the
		// selected position.
		return null;
	}

	/** Scrolls so that the item at position is the first one shown. */
	@Override
	public void setSelection(int position) {
		setSelectionFromOffset(position, 0);
	}

	/** Scrolls so that the item at position starts offset pixels from the left padding. */
	public void setSelectionFromOffset(int position, int offset) {
		mPendingPosition = position;
		mPendingOffset = offset;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			View[] old = new View[getChildCount()];
			for (int i = 0; i < old.length; i++) {
				old[i] = getChildAt(i);
			}
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			// Every item gets a view here, shown or not; lucasr's TwoWayView builds only the
			// visible ones and recycles the rest.
			for (int i = 0; i < count; i++) {
				boolean reuse = i < old.length && mAdapter.getViewTypeCount() == 1;
				View child = mAdapter.getView(i, reuse ? old[i] : null, this);
				child.setOnClickListener(mItemClick);
				LayoutParams lp = child.getLayoutParams() != null ? child.getLayoutParams() : generateDefaultLayoutParams();
				addViewInLayout(child, -1, lp, true);
			}
		}
		int vertical = getPaddingTop() + getPaddingBottom();
		int contentWidth = getPaddingLeft() + getPaddingRight();
		int contentHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, vertical, lp.height));
			contentWidth += child.getMeasuredWidth();
			contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), resolveSize(contentHeight + vertical, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mPendingPosition >= 0 && mPendingPosition < getChildCount()) {
			int left = 0;
			for (int i = 0; i < mPendingPosition; i++) {
				left += getChildAt(i).getMeasuredWidth();
			}
			mScroll = left - mPendingOffset;
		}
		mPendingPosition = -1;
		mScroll = clampScroll(mScroll);
		int x = getPaddingLeft() - mScroll;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/** Keeps the row from scrolling past its first or last item. */
	private int clampScroll(int scroll) {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		int max = width - (getWidth() - getPaddingLeft() - getPaddingRight());
		return Math.max(0, Math.min(scroll, max));
	}

	private void scrollRow(int dx) {
		int scroll = clampScroll(mScroll + dx);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(mScroll - scroll);
		}
		mScroll = scroll;
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mDragging || Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					if (!mDragging) {
						mDragging = true;
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					scrollRow((int) (mLastX - ev.getX()));
					mLastX = ev.getX();
				}
				return true;
			default:
				mDragging = false;
				return true;
		}
	}
}
