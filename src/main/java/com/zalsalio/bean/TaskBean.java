package com.zalsalio.bean;

import com.zalsalio.TaskExcuteResultListener;

/**
 * A queued task; lister hears how each run of it ends.
 */
public class TaskBean {

	public TaskExcuteResultListener lister;
}
