package com.zalsalio.worker;

import com.zalsalio.TaskExcuteResultListener;
import com.zalsalio.bean.TaskBean;

/**
 * Runs one task and reports exactly once: onSuccess or onfailed.
 */
public interface ITaskWorker {

	void doTask(TaskBean taskBean, TaskExcuteResultListener listener);
}
