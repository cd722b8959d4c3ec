/*
 * Content of one push message: id, tag text, read and execute times and an action held as JSON
 * text, all read through getters only. Being Serializable, it can travel whole in a Bundle or
 * Intent extra.
 */
package com.talleno.pushlib.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 推送消息内容; action is a JSON object as text.
 */
@Keep
public class PushParams implements Serializable {

    private String id;

    private String tagsStr;

    private String readTime;

    private String executeTime;

    private String action;

    public String getId() {
        return id;
    }

    public String getTagsStr() {
        return tagsStr;
    }

    public String getReadTime() {
        return readTime;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public String getAction() {
        return action;
    }
}
