/*
 * Static entry point for host settings: init() stores the Application, getAppContext() hands it to
 * code without a context of its own, the environment is read through host.model.SpfUtils, and
 * every host getter delegates to DefaultHost. No host is held here, so each getter calls
 * DefaultHost anew. getAppContext() returns null until init() has run.
 */
package com.torsano.host;

import android.app.Application;
import android.content.Context;

import com.torsano.host.model.DefaultHost;
import com.torsano.host.model.SpfUtils;

/**
 * The chosen host environment and its default hosts (string resources "<env>_pre…_host").
 */
public class HostManager {

    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Context getAppContext() {
        return sApp;
    }

    public static String getHostEnviroment() {
        return SpfUtils.getHostEnviroment();
    }

    public static String getCurServiceVersion() {
        return DefaultHost.getCurServiceVersion();
    }

    public static String getAppHost() {
        return DefaultHost.getDefaultAppHost();
    }

    public static String getPropertyHost() {
        return DefaultHost.getDefaultPropertyHost();
    }

    public static String getWeatherHost() {
        return DefaultHost.getDefaultWeatherHost();
    }

    public static String getIpInfoHost() {
        return DefaultHost.getDefaultIpInfoHost();
    }

    /**
     * A separate IP-info host from getIpInfoHost, read through its own DefaultHost getter.
     */
    public static String getIpInfoHost2() {
        return DefaultHost.getDefaultIpInfoHost2();
    }

    public static String getTalkbackVoipHost() {
        return DefaultHost.getDefaultTalkbackVoipHost();
    }

    public static String getTalkbackP2pHost() {
        return DefaultHost.getDefaultTalkbackP2pHost();
    }

    public static String getStatisticHost() {
        return DefaultHost.getDefaultStatisticHost();
    }

    public static String getDoorStatisticHost() {
        return DefaultHost.getDefaultDoorStatisticHost();
    }

    public static String getPayForClientHost() {
        return DefaultHost.getDefaultPayForClientHost();
    }

    public static String getTalkbackPhoneHost() {
        return DefaultHost.getDefaultTalkbackPhoneHost();
    }

    public static String getFaceRecognitionHost() {
        return DefaultHost.getDefaultFaceRecognitionHost();
    }

    public static String getOrviboHost() {
        return DefaultHost.getDefaultOrviboHost();
    }
}
