package com.haarman.listviewanimations.itemmanipulation;

// Stand-in for the old ListViewAnimations (haarman) AnimateDismissAdapter, whose API the served 2.6.0 jar no
// longer has: wraps an adapter, fades out the rows to delete, then hands their positions to the callback.

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AnimateDismissAdapter<T> extends BaseAdapter {

	private final BaseAdapter mAdapter;
	private final OnDismissCallback mCallback;
	private ListView mListView;

	public AnimateDismissAdapter(BaseAdapter adapter, OnDismissCallback callback) {
		mAdapter = adapter;
		mCallback = callback;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	/** Fades out the visible rows among positions, then calls onDismiss with all positions, highest first. */
	public void animateDismiss(Collection<Integer> positions) {
		List<Integer> sorted = new ArrayList<Integer>(positions);
		Collections.sort(sorted, Collections.reverseOrder());
		final int[] reverseSorted = new int[sorted.size()];
		final List<View> views = new ArrayList<View>();
		for (int i = 0; i < reverseSorted.length; i++) {
			reverseSorted[i] = sorted.get(i);
			View view = mListView.getChildAt(reverseSorted[i] + mListView.getHeaderViewsCount() - mListView.getFirstVisiblePosition());
			if (view != null) {
				views.add(view);
			}
		}
		if (views.isEmpty()) {
			mCallback.onDismiss(mListView, reverseSorted);
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f).setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				for (View view : views) {
					view.setAlpha((Float) animation.getAnimatedValue());
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The row views are reused for the remaining rows, so they become opaque again.
				for (View view : views) {
					view.setAlpha(1f);
				}
				mCallback.onDismiss(mListView, reverseSorted);
			}
		});
		animator.start();
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mAdapter.getView(position, convertView, parent);
	}

	// The list observes the wrapped adapter, so a change reported by either one reaches it.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}
}
