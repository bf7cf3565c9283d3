/*
 * Base for data holders that load their data and then tell registered listeners they are done. A
 * subclass implements loadData and calls notifyDataReady when its data is in. That call sets the
 * ready flag and calls onProcessFinish on each listener. Registering, removing and notifying all
 * lock on the same instance, and a listener may be registered only once.
 */
package com.elrilia.magicwidget.core;

import java.util.ArrayList;

/**
 * 数据管理者基类，数据加载完毕后通知已注册的监听者
 * 
 */
public abstract class DataManager {

	protected int mManagerId;

	/**
	 * Once set by notifyDataReady, the flag stays true, because nothing in this class clears it.
	 */
	protected boolean mIsDataReady = false;

	protected ArrayList<IProcessListener> mIProcessListeners;

	public DataManager(int managerId) {
		mManagerId = managerId;
		mIsDataReady = false;
		mIProcessListeners = new ArrayList<IProcessListener>();
	}

	public abstract void loadData();

	/**
	 * 标记数据已就绪，并通知监听者（遍历副本，允许回调中注销）
	 */
	protected synchronized void notifyDataReady() {
		mIsDataReady = true;

		ArrayList<IProcessListener> ls = new ArrayList<IProcessListener>(mIProcessListeners);
		for (IProcessListener l : ls) {
			// Callbacks run while this instance's lock is held, so a listener that unregisters
			// itself on the same thread re-enters the lock rather than blocking.
			l.onProcessFinish(this);
		}
	}

	/**
	 * 获取DataManager ID
	 * 
	 * @return
	 */
	public int getManagerId() {
		return mManagerId;
	}

	public void setmManagerId(int managerId) {
		mManagerId = managerId;
	}

	/**
	 * 关闭数据钩子
	 * 
	 * @param l
	 */
	public synchronized void unRegisterIProcessListener(IProcessListener l) {
		mIProcessListeners.remove(l);
	}

	/**
	 * 添加数据钩子
	 * 
	 * @param l
	 */
	public synchronized void registerIProcessListener(IProcessListener l) {
		// Matching uses equals, so a second registration of the same listener throws instead of
		// being ignored.
		if (mIProcessListeners.contains(l)) {
			throw new IllegalStateException(l.getClass()
					+ "has register before, did you forget to call unRegisterIProcessListener?");
		}
		mIProcessListeners.add(l);
	}

	public boolean isDataReady() {
		return mIsDataReady;
	}

}
