package com.haarman.listviewanimations.itemmanipulation;

// Stand-in for the old ListViewAnimations (haarman) dismiss callback, whose API the served 2.6.0 jar no
// longer has: told which rows were animated away, so the owner removes them from its data.

import android.widget.ListView;

public interface OnDismissCallback {

	void onDismiss(ListView listView, int[] reverseSortedPositions);
}
