/*
 * Holds the reply to a face-image import. getResult turns the raw string result into a boolean,
 * while the other fields are plain getters and setters. toString prints all four fields for
 * logging.
 */
package com.talleno.shop.merchant.api;

import android.text.TextUtils;

public class FaceResponse {

    private String md5;
    private String result;
    private String reason;
    private String reason_type;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Compares case-insensitively: "true" or "TRUE" gives true, while "yes", an empty string or
     * null give false.
     */
    public boolean getResult() {
        boolean flag = false;
        if (!TextUtils.isEmpty(result)) {
            String temp = result.toLowerCase();
            if ("true".equals(temp)) {
                flag = true;
            }
        }
        return flag;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason_type() {
        return reason_type;
    }

    public void setReason_type(String reason_type) {
        this.reason_type = reason_type;
    }

    @Override
    public String toString() {
        return "FaceResponse{" +
                "result='" + result + '\'' +
                ", reason='" + reason + '\'' +
                ", reason_type='" + reason_type + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
