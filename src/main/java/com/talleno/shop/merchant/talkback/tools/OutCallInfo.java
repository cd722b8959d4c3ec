/*
 * Holds the values describing an outbound call: two video ids, a call id and the SIP host, port
 * and connect way. All are strings that start null and are filled through setters returning this
 * object so they can be chained.
 */
package com.talleno.shop.merchant.talkback.tools;

public class OutCallInfo {
    private String myVideoId;
    private String userVideoId;
    private String callId;
    private String sipHost;
    /**
     * Kept as a String, so any text is accepted and no numeric range is checked here.
     */
    private String sipPort;
    private String sipConnectWay;

    public String getMyVideoId() {
        return myVideoId;
    }

    public OutCallInfo setMyVideoId(String myVideoId) {
        this.myVideoId = myVideoId;
        return this;
    }

    public String getUserVideoId() {
        return userVideoId;
    }

    public OutCallInfo setUserVideoId(String userVideoId) {
        this.userVideoId = userVideoId;
        return this;
    }

    public String getCallId() {
        return callId;
    }

    public OutCallInfo setCallId(String callId) {
        this.callId = callId;
        return this;
    }

    public String getSipHost() {
        return sipHost;
    }

    public OutCallInfo setSipHost(String sipHost) {
        this.sipHost = sipHost;
        return this;
    }

    public String getSipPort() {
        return sipPort;
    }

    public OutCallInfo setSipPort(String sipPort) {
        this.sipPort = sipPort;
        return this;
    }

    public String getSipConnectWay() {
        return sipConnectWay;
    }

    /**
     * Stored as given, with no check against a set of allowed connect ways.
     */
    public OutCallInfo setSipConnectWay(String sipConnectWay) {
        this.sipConnectWay = sipConnectWay;
        return this;
    }
}
