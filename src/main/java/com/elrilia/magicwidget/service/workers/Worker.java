/*
 * Base class for one-shot jobs that a WorkerManager registers, starts, and is told about when they
 * finish. A subclass signals completion through notifyWorkDone. That method sets the done flag,
 * informs the manager, and then informs the optional monitor.
 */
package com.elrilia.magicwidget.service.workers;

public abstract class Worker {
	
	public interface WorkerMonitor {
		public void onWorkDone(Worker worker);
	}
	
	protected WorkerMonitor mWorkerMonitor;
	protected WorkerManager mWorkerManager;
	protected int mId;
	protected boolean mIsWorkDone = false;
	
	public abstract void startWork(Object... params);

	public abstract void release();
	
	public WorkerMonitor getWorkerMonitor() {
		return mWorkerMonitor;
	}
	
	public void setWorkerMonitor(WorkerMonitor workerMonitor) {
		mWorkerMonitor = workerMonitor;
	}
	
	public WorkerManager getWorkerManager() {
		return mWorkerManager;
	}
	
	/**
	 * Leaving the old manager removes this worker without releasing it. Joining the new one calls
	 * addWorker, which calls back into this method; the inequality check ends that round trip
	 * instead of looping.
	 */
	public void setWorkerManager(WorkerManager workerManager) {
		if (mWorkerManager != workerManager) {
			if (mWorkerManager != null) {
				mWorkerManager.removeWorker(this, false);
			}
			mWorkerManager = workerManager;
			if (mWorkerManager != null) {
				mWorkerManager.addWorker(this);
			}
		}
	}
	
	public int getId() {
		return mId;
	}
	
	public void setId(int id) {
		mId = id;
	}
	
	public boolean isWorkDone() {
		return mIsWorkDone;
	}
	
	protected void notifyWorkDone() {
		mIsWorkDone = true;
		if (mWorkerManager != null) {
			mWorkerManager.onWorkDone(this);
		}
		if (mWorkerMonitor != null) {
			mWorkerMonitor.onWorkDone(this);
		}
	}
}
