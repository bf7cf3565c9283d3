/*
 * Flushes queued Google Analytics hits through GAServiceManager.dispatch, then reports done as
 * soon as that call returns.
 */
package com.elrilia.magicwidget.service.workers;

import com.google.analytics.tracking.android.GAServiceManager;

public class GaCaller extends Worker {

	@Override
	public void startWork(Object... params) {
		GAServiceManager.getInstance().dispatch();
		notifyWorkDone();
	}

	@Override
	public void release() {
		
	}

}
