/*
 * Push connection settings with defaults, sent whole to OEPushService as a Serializable intent
 * extra. Apart from setDeviceId, every setter returns this, so a config can be built in one
 * chained expression. The time fields carry no units except the two whose names end in Millis, so
 * check the reader before changing a default.
 */
package com.talleno.pushlib.model;

import java.io.Serializable;

/**
 * 推送服务配置
 */
public class PushConfig implements Serializable {

    /**
     * 连接超时时间
     */
    private long connectTimeoutMillis = 10000;

    /**
     * Starts as null, unlike deviceId, so anything that reads the unit id must handle a missing
     * value.
     */
    private String unitId = null;
    /**
     * 重连时间
     */
    private int delayRetryTimeMillis = 2000;

    /**
     * 发送心跳包时间间隔
     */
    private int keepAliveTimeInterval = 300;

    /**
     * 心跳包超时时间
     */
    private int keepAliveResponseTimeout = 10;

    /**
     * 重连次数
     */
    private int delayRetryCount = 2;
    /**
     * 检查连接有效性的间隔时间
     */
    private long checkAliveInterval = 260000;

    /**
     * 推送消息接收器Intent
     */
    private String messageReceiverIntent = "com.shopmerchant.push.MessageReceiver";

    /**
     * xid and phoneNumber have no defaults. MainActivity.startPushService sets both and leaves
     * every other field at its default.
     */
    private String xid;

    private String phoneNumber;

    /**
     * Defaults to an empty string, so getDeviceId returns null only if setDeviceId was given null.
     */
    private String deviceId = "";

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a setter chain and must be
     * its own statement.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    /**
     * A long, so large timeouts need no cast; delayRetryTimeMillis is an int and tops out near
     * 24.8 days.
     */
    public PushConfig setConnectTimeoutMillis(long connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        return this;
    }

    public String getUnitId() {
        return unitId;
    }

    public PushConfig setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    public int getDelayRetryTimeMillis() {
        return delayRetryTimeMillis;
    }

    public PushConfig setDelayRetryTimeMillis(int delayRetryTimeMillis) {
        this.delayRetryTimeMillis = delayRetryTimeMillis;
        return this;
    }

    public int getKeepAliveTimeInterval() {
        return keepAliveTimeInterval;
    }

    public PushConfig setKeepAliveTimeInterval(int keepAliveTimeInterval) {
        this.keepAliveTimeInterval = keepAliveTimeInterval;
        return this;
    }

    public int getKeepAliveResponseTimeout() {
        return keepAliveResponseTimeout;
    }

    public String getMessageReceiverIntent() {
        return messageReceiverIntent;
    }

    public PushConfig setMessageReceiverIntent(String messageReceiverIntent) {
        this.messageReceiverIntent = messageReceiverIntent;
        return this;
    }

    /**
     * Pairs with getKeepAliveResponseTimeout above; the pair is split by the message receiver
     * accessors.
     */
    public PushConfig setKeepAliveResponseTimeout(int keepAliveResponseTimeout) {
        this.keepAliveResponseTimeout = keepAliveResponseTimeout;
        return this;
    }

    public long getCheckAliveInterval() {
        return checkAliveInterval;
    }

    /**
     * A long holding 260000 by default, set apart from keepAliveTimeInterval, which is an int
     * defaulting to 300.
     */
    public PushConfig setCheckAliveInterval(long checkAliveInterval) {
        this.checkAliveInterval = checkAliveInterval;
        return this;
    }

    public int getDelayRetryCount() {
        return delayRetryCount;
    }

    public PushConfig setDelayRetryCount(int delayRetryCount) {
        this.delayRetryCount = delayRetryCount;
        return this;
    }

    public String getXid() {
        return xid;
    }

    public PushConfig setXid(String xid) {
        this.xid = xid;
        return this;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Last field set by MainActivity.startPushService; the returned this is passed straight into
     * the intent extra.
     */
    public PushConfig setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }
}
