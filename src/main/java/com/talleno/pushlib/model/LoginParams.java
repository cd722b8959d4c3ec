/*
 * Carries the id and token sent as the param of a login request, command 1, both set once in the
 * constructor.
 */
package com.talleno.pushlib.model;

import android.support.annotation.Keep;

/**
 * 登录参数 (command 1).
 */
@Keep
public class LoginParams {

    private String id;

    private String token;

    public LoginParams(String id, String token) {
        this.id = id;
        this.token = token;
    }
}
