/*
 * Callback pair through which a task reports success or its failure exception.
 */
package com.zalsalio;

/**
 * 请求结果回调接口
 */
public interface TaskExcuteResultListener {

	public void onSuccess();

	public void onfailed(Exception e);

}
