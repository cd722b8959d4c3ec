package com.torsano.config.model.bean;

import java.io.Serializable;

/**
 * confValue of a ConfigItem: the host and service name of its bizType.
 */
public class ConfigValue implements Serializable {

	private String host;

	private String serviceName;

	public String getHost() {
		return host;
	}

	public String getServiceName() {
		return serviceName;
	}
}
