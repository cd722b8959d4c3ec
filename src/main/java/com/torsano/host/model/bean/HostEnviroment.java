package com.torsano.host.model.bean;

/**
 * One row of the host dialog: the shown name and the environment value that is stored.
 */
public class HostEnviroment {

    private String hostName;
    private String hostValue;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostValue() {
        return hostValue;
    }

    public void setHostValue(String hostValue) {
        this.hostValue = hostValue;
    }
}
