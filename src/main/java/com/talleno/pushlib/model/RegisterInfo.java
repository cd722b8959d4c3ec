package com.talleno.pushlib.model;

import android.support.annotation.Keep;

/**
 * 推送账号: the push server's address and the login credentials the backend hands out.
 */
@Keep
public class RegisterInfo {

    private String id;

    private String token;

    private String privateKey;

    private String host;

    private int port;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
