/*
 * Status receipt for one message, sent as command 3: message id, user id, tag text, an integer
 * state and a time string, all filled through setters, with no getters.
 */
package com.talleno.pushlib.model;

import android.support.annotation.Keep;

/**
 * 消息状态回执 (command 3).
 */
@Keep
public class StateParmas {

    private String id;

    private String uid;

    private String tagsStr;

    private int state;

    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTagsStr(String tagsStr) {
        this.tagsStr = tagsStr;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
