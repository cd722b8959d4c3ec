/*
 * Holds a merchant's xid, phone number and a Double isVideoOpen value, each null until set through
 * setters that return this object so calls can be chained.
 */
package com.talleno.shop.merchant.talkback.tools;

public class MerchantInfo {
    private String xid;
    private String phoneNumber;
    private Double isVideoOpen;

    public String getXid() {
        return xid;
    }

    public MerchantInfo setXid(String xid) {
        this.xid = xid;
        return this;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public MerchantInfo setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public Double getIsVideoOpen() {
        return isVideoOpen;
    }

    public MerchantInfo setIsVideoOpen(Double isVideoOpen) {
        this.isVideoOpen = isVideoOpen;
        return this;
    }

    @Override
    public String toString() {
        // Single-quotes each value, so an isVideoOpen of 1.0 prints as isVideoOpen='1.0' and an
        // unset one as isVideoOpen='null'.
        return "MerchantInfo{" +
                "xid='" + xid + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", isVideoOpen='" + isVideoOpen + '\'' +
                '}';
    }
}
