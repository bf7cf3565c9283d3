/*
 * Runs jobs one at a time, in the order they were created. Constructing a QueueJober enqueues it
 * with the next sequential ID. startQueueJobs starts the first job. Each job's notifyJobDone
 * records it and starts the next job, until the queue is empty and onAllJobDone receives the
 * finished jobs. Subclasses override the three hooks to follow progress.
 */
package com.elrilia.magicwidget.core.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 
 * <br>
 * 类描述:队列管理
 * <br>
 * 功能详细描述:
 * 
 */
public abstract class QueueJoberManager {

	private Queue<QueueJober> mQueueJobers;

	private ArrayList<QueueJober> mDoneJobers;

	/**
	 * IDs start at 1 and go up by one per job added.
	 */
	private int mTemporaryJoberId = 0;

	public QueueJoberManager() {
		mQueueJobers = new LinkedList<QueueJober>();
		mDoneJobers = new ArrayList<QueueJoberManager.QueueJober>();
	}
	
	/**
	 * 
	 * <br>
	 * 类描述: 执行队列任务
	 * <br>
	 * 功能详细描述:
	 * 
	 */
	public void startQueueJobs() {
		// If the queue is empty, onAllJobDone runs at once, with whatever finished list exists.
		QueueJober jober = mQueueJobers.poll();
		if (jober == null) {
			onAllJobDone(mDoneJobers);
		} else {
			// There is no current job yet, so null is passed.
			onBeforeNextJob(null, jober);
			jober.startWork();
		}
	}

	protected void onAllJobDone(ArrayList<QueueJober> jobers) {

	}

	protected void onOneJobDone(QueueJober jober) {

	}

	protected void onBeforeNextJob(QueueJober currentJober, QueueJober nextJober) {

	}

	private void notifyOneJobDone(QueueJober jober) {
		// A repeat call does not add the job to the finished list twice, but it still polls and
		// starts another job.
		if (!mDoneJobers.contains(jober)) {
			mDoneJobers.add(jober);
		}
		onOneJobDone(jober);
		QueueJober nextJober = mQueueJobers.poll();
		if (nextJober == null) {
			// 所有队列任务完成
			onAllJobDone(mDoneJobers);
		} else {
			onBeforeNextJob(jober, nextJober);
			nextJober.startWork();
		}
	}

	private void addQueueJober(QueueJober jober) {
		if (jober != null) {
			if (!mQueueJobers.contains(jober)) {
				jober.mId = ++mTemporaryJoberId;
				mQueueJobers.add(jober);
			}
		}
	}
	
	/**
	 * 队列任务，创建时自动加入所属管理者的队列
	 */
	public abstract class QueueJober {

		private int mId;

		protected boolean mIsJobDone = false;

		public QueueJober() {
			addQueueJober(this);
		}

		/**
		 * 
		 * 功能简述:开始工作
		 * 功能详细描述:
		 * 注意:
		 */
		protected abstract void startWork();

		/**
		 * @return 任务是否做完
		 */
		public boolean isJobDone() {
			return mIsJobDone;
		}

		/**
		 * 工作完毕
		 */
		protected void notifyJobDone() {
			mIsJobDone = true;
			notifyOneJobDone(this);
		}
	}
}
