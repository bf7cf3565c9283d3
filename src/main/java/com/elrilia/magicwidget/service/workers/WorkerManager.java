package com.elrilia.magicwidget.service.workers;

import android.os.Handler;
import android.util.SparseArray;

public abstract class WorkerManager {
	
	/**
	 * Shared by all managers and only incremented, so ids stay unique across managers in one
	 * process.
	 */
	private static int sId;
	
	protected SparseArray<Worker> mWorkers = new SparseArray<Worker>();
	protected Handler mHandler = new Handler();
	
	/**
	 * The worker is registered at once; startWork runs later on the thread that created this
	 * manager's Handler.
	 */
	public void consignToWorkerDelayded(final Worker worker, long delayMillis, final Object... params) {
		addWorker(worker);
		if (worker != null) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					worker.startWork(params);
				}
			}, delayMillis);
		}
	}
	
	public void addWorker(Worker worker) {
		// indexOfValue compares by reference. A worker new to this manager re-enters here through
		// setWorkerManager, so the id is assigned once, after any previous manager has removed it.
		if (worker != null && mWorkers.indexOfValue(worker) < 0) {
			worker.setWorkerManager(this);
			if (mWorkers.indexOfValue(worker) < 0) {
				sId++;
				worker.setId(sId);
				mWorkers.append(worker.getId(), worker);
			}
		}
	}
	
	public void removeWorker(Worker worker, boolean isRelease) {
		// Only workers owned by this manager are released or removed.
		if (worker != null && equals(worker.getWorkerManager())) {
			if (isRelease) {
				worker.release();
			}
			mWorkers.delete(worker.getId());
		}
	}
	
	protected abstract void onWorkDone(Worker worker);
}
