/*
 * Carries an outbound call request made of an xid, a user phone string and an integer shop id, all
 * passed to the only constructor; each setter returns this object for chaining.
 */
package com.talleno.shop.merchant.talkback.model;

public class MerchantOutCallReqeuest {
    private String xid;
    private String userPhone;
    /**
     * Held as a primitive int, so it can never be null, unlike the Double shop id in CallUserInfo.
     */
    private int shopId;

    public MerchantOutCallReqeuest(String xid, String userPhone, int shopId) {
        this.xid = xid;
        this.userPhone = userPhone;
        this.shopId = shopId;
    }

    public String getXid() {
        return xid;
    }

    public MerchantOutCallReqeuest setXid(String xid) {
        this.xid = xid;
        return this;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public MerchantOutCallReqeuest setUserPhone(String userPhone) {
        this.userPhone = userPhone;
        return this;
    }

    public int getShopId() {
        return shopId;
    }

    public MerchantOutCallReqeuest setShopId(int shopId) {
        this.shopId = shopId;
        return this;
    }
}
