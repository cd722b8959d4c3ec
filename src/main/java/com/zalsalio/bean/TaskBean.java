package com.zalsalio.bean;

import com.zalsalio.TaskExcuteResultListener;

/**
 * A queued task; listener hears how each run of it ends.
 */
public class TaskBean {

	public TaskExcuteResultListener listener;
}
