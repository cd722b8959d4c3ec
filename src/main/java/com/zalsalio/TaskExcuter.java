/*
 * Drains the shared task queue in a loop. For each task bean it picks a worker by the bean's class
 * and passes a callback that forwards the outcome to the bean's own listener. A failed task is
 * added back to the queue. TaskQueue.add calls excute again, which returns at once while the loop
 * runs, so the running loop picks up the re-added task.
 */
package com.zalsalio;

import android.util.Log;

import com.zalsalio.bean.GeneralRequestTaskBean;
import com.zalsalio.bean.TaskBean;
import com.zalsalio.bean.UploadImgTaskBean;
import com.zalsalio.worker.GeneralRequestTaskWorker;
import com.zalsalio.worker.ITaskWorker;
import com.zalsalio.worker.UploadImgTaskWorker;

/**
 * 单一任务队列执行单元
 */
public class TaskExcuter {
	private static TaskExcuter mySingleton = new TaskExcuter();
	private TaskQueue mTaskQueue;
	private boolean isExcuting;
	private boolean isPause;
	private ITaskWorker mTaskWorker;
	public static final String TAG = "TaskExcuter";

	public static TaskExcuter getInstance() {
		return mySingleton;
	}

	private TaskExcuter() {
		mTaskQueue = TaskQueue.getInstance();

	}

	public void excute() {

		// Guards against re-entry from TaskQueue.add, which calls excute while a task is being
		// handled.
		if (isExcuting) {
			// 已存在任务
			return;
		}

		while (!mTaskQueue.isEmpty()) {

			// Tasks not yet taken stay in the queue until breakPause starts the loop again.
			if (isPause) {
				// 已暂停
				break;
			}

			// 正在工作
			isExcuting = true;

			final TaskBean taskBean = mTaskQueue.getFirst();

			if (taskBean instanceof GeneralRequestTaskBean) {

				mTaskWorker = new GeneralRequestTaskWorker();
			} else if (taskBean instanceof UploadImgTaskBean) {

				mTaskWorker = new UploadImgTaskWorker();
			}

			mTaskWorker.doTask(taskBean, new TaskExcuteResultListener() {

				@Override
				public void onSuccess() {

					taskBean.listener.onSuccess();
					Log.d(TAG, "onSuccess ");
				}

				@Override
				public void onfailed(Exception e) {

					taskBean.listener.onfailed(e);

					// 失败，重新加入队列
					mTaskQueue.add(taskBean);
					e.printStackTrace();
				}
			});

		}
		// 不在工作
		isExcuting = false;
	}

	public void doPause() {
		isPause = true;
	}

	public void breakPause() {
		isPause = false;
		excute();
	}
}
