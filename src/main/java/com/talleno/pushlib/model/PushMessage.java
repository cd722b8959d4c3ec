/*
 * An incoming push message with request id, command and params; only the params are exposed,
 * through getParam.
 */
package com.talleno.pushlib.model;

import android.support.annotation.Keep;

/**
 * 推送消息: {"rId", "command", "param"}.
 */
@Keep
public class PushMessage {

    private int rId;

    private int command;

    private PushParams param;

    public PushParams getParam() {
        return param;
    }
}
