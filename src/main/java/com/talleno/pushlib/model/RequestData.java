/*
 * Outgoing request envelope with a request id, a command number and a param whose type T varies by
 * command, filled only through setters.
 */
package com.talleno.pushlib.model;

import android.support.annotation.Keep;

/**
 * 发往推送服务器的请求: {"rId", "command", "param"}.
 */
@Keep
public class RequestData<T> {

    private int rId;

    private int command;

    private T param;

    public void setrId(int rId) {
        this.rId = rId;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setParam(T param) {
        this.param = param;
    }
}
