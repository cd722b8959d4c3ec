/*
 * Holds a user's call details: an xid, shop id, url, phone and name. Every field starts null under
 * the implicit no-argument constructor and is filled through setters that return this object for
 * chaining.
 */
package com.talleno.shop.merchant.talkback.tools;

public class CallUserInfo {
    private String xid;
    /**
     * Boxed, so it is null until set.
     */
    private Double shopId;
    private String url;
    private String userPhone;
    private String userName;

    public String getUserName() {
        return userName;
    }

    public CallUserInfo setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getXid() {
        return xid;
    }

    public CallUserInfo setXid(String xid) {
        this.xid = xid;
        return this;
    }

    public Double getShopId() {
        return shopId;
    }

    public CallUserInfo setShopId(Double shopId) {
        this.shopId = shopId;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public CallUserInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public CallUserInfo setUserPhone(String userPhone) {
        this.userPhone = userPhone;
        return this;
    }

    @Override
    public String toString() {
        // Quotes every value, the numeric shop id included, and prints unset fields as null, so a
        // shop id of 7.0 appears as shopId='7.0'.
        return "CallUserInfo{" +
                "xid='" + xid + '\'' +
                ", shopId='" + shopId + '\'' +
                ", url='" + url + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
