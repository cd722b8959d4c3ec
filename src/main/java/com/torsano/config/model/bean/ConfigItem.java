/*
 * Holds one configuration record as a plain serializable bean. Each private field has a matching
 * getter and setter that store and return the value unchanged, with no validation. Unset fields
 * keep Java defaults: 0 for the ints and null for the strings.
 */
package com.torsano.config.model.bean;

import java.io.Serializable;

/**
 * 
 * 配置项Item
 */
public class ConfigItem implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after the class changes; changing it makes
	 * previously serialized objects fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 5085824807914119446L;

	/**
	 * 配置项ID
	 */
	private int id;
	/**
	 * 使用该配置项的目标app
	 */
	private int targetApp;
	/**
	 * 业务类型
	 */
	private String bizType;
	
	/**
	 * Stored and returned as given; nothing in this class assigns it a meaning or a range.
	 */
	private int systemType;
	
	/**
	 * 安卓的初始化版本
	 */
	private String androidInitVersion;
	/**
	 * 苹果的初始化版本
	 */
	private String iosInitVersion;
	/**
	 * 本条记录的时间
	 */
	private String createTime;
	/**
	 * 最后修改时间
	 */
	private String lastUpdateTime;
	/**
	 * 业务状态
	 */
	private int status;
	/**
	 * 配置内容
	 */
	private String confValue;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTargetApp() {
		return targetApp;
	}

	public void setTargetApp(int targetApp) {
		this.targetApp = targetApp;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public int getSystemType() {
		return systemType;
	}

	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}

	public String getAndroidInitVersion() {
		return androidInitVersion;
	}

	public void setAndroidInitVersion(String androidInitVersion) {
		this.androidInitVersion = androidInitVersion;
	}

	public String getIosInitVersion() {
		return iosInitVersion;
	}

	public void setIosInitVersion(String iosInitVersion) {
		this.iosInitVersion = iosInitVersion;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getConfValue() {
		return confValue;
	}

	public void setConfValue(String confValue) {
		this.confValue = confValue;
	}
}
