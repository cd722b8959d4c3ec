/*
 * Holds one integer request id; setRid returns this so it can be chained.
 */
package com.talleno.pushlib.model;

/**
 * 请求基类
 */
public class BaseRequest {

    private int rid;

    public BaseRequest(int rId) {
        this.rid = rId;
    }

    public int getRid() {
        return rid;
    }

    public BaseRequest setRid(int rid) {
        this.rid = rid;
        return this;
    }
}
