/*
 * Carries a call id, an integer call type and a message, all required by the only constructor;
 * each setter returns this object so updates can be chained.
 */
package com.talleno.shop.merchant.talkback.model;

public class MerchantHangupReqeuest {
    /**
     * These fields have no access modifier, so classes in the same package can read and write them
     * directly.
     */
    String callId;
    int callType;
    String msg;

    public MerchantHangupReqeuest(String callId, int callType, String msg) {
        this.callId = callId;
        this.callType = callType;
        this.msg = msg;
    }

    public String getCallId() {
        return callId;
    }

    public MerchantHangupReqeuest setCallId(String callId) {
        this.callId = callId;
        return this;
    }

    public int getCallType() {
        return callType;
    }

    public MerchantHangupReqeuest setCallType(int callType) {
        this.callType = callType;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public MerchantHangupReqeuest setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
