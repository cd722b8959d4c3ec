/*
 * Serializable payload of a call push, filled by Gson from the push JSON; its fields go into the
 * in-call activity's intent extras or, for a hang-up, the whole object is put into a broadcast.
 * Each setter returns this so calls can be chained. @Keep retains the class and its members when
 * the code is shrunk, which Gson's mapping of JSON keys to field names relies on.
 */
package com.talleno.call.models;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class MerchantCallMessage implements Serializable{

    private String callId;

    /**
     * Sent to the in-call activity as the callAccount extra.
     */
    private String videoId;

    /**
     * Sent to the in-call activity as the registAccount extra.
     */
    private String aco;//视频注册所需参数

    private String sipInfo;

    private String msg;

    private String sourceLogo;

    private String sourceName;

    public String getMsg() {
        return msg;
    }

    public MerchantCallMessage setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getAco() {
        return aco;
    }

    public MerchantCallMessage setAco(String aco) {
        this.aco = aco;
        return this;
    }

    public String getSipInfo() {
        return sipInfo;
    }

    public MerchantCallMessage setSipInfo(String sipInfo) {
        this.sipInfo = sipInfo;
        return this;
    }

    public String getCallId() {
        return callId;
    }

    public MerchantCallMessage setCallId(String callId) {
        this.callId = callId;
        return this;
    }

    public String getVideoId() {
        return videoId;
    }

    public MerchantCallMessage setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public String getSourceLogo() {
        return sourceLogo;
    }

    public MerchantCallMessage setSourceLogo(String sourceLogo) {
        this.sourceLogo = sourceLogo;
        return this;
    }

    public String getSourceName() {
        return sourceName;
    }

    public MerchantCallMessage setSourceName(String sourceName) {
        this.sourceName = sourceName;
        return this;
    }

    /**
     * Covers every field; it is logged when a new call opens the panel.
     */
    @Override
    public String toString() {
        return "MerchantCallMessage{" +
                "callId='" + callId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", sourceLogo='" + sourceLogo + '\'' +
                ", aco='" + aco + '\'' +
                ", sourceName='" + sourceName + '\'' +
                ", sipInfo='" + sipInfo + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
