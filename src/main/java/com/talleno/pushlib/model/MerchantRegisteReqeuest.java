/*
 * Request body holding only a phone number; @Keep shields it from shrinking.
 */
package com.talleno.pushlib.model;

import android.support.annotation.Keep;

@Keep
public class MerchantRegisteReqeuest {

    private String phone;

    public MerchantRegisteReqeuest(String phone) {
        this.phone = phone;
    }
}
