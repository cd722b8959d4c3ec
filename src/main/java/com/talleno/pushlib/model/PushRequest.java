/*
 * Mutable bean shaped like a push envelope: a code, a request id, an isShort value and a nested
 * Data with a list of PushParams. Its setters return void, unlike PushResponse, and it is not
 * Serializable.
 */
package com.talleno.pushlib.model;

import java.util.List;

public class PushRequest {
    private int code;
    private Data data;
    /**
     * A String rather than a boolean, so any text assigned is stored as is.
     */
    private String isShort;
    private int rId;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getIsShort() {
        return isShort;
    }

    public void setIsShort(String isShort) {
        this.isShort = isShort;
    }

    public int getrId() {
        return rId;
    }

    public void setrId(int rId) {
        this.rId = rId;
    }

    /**
     * Static nested type, so it can be built without a PushRequest; it is a distinct class from
     * PushResponse.Data.
     */
    public static class Data {
        private List<PushParams> pushList;

        public List<PushParams> getPushList() {
            return pushList;
        }

        public void setPushList(List<PushParams> pushList) {
            this.pushList = pushList;
        }
    }
}
