/*
 * Keeps the chosen host environment key in a private SharedPreferences file, reached through a
 * lazily created singleton. The static getter and setter both go through getInstance, which uses
 * double-checked locking to build the single instance. When nothing has been stored, reads fall
 * back to the service_flag string resource.
 */
package com.torsano.host.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsano.config.R;
import com.torsano.host.HostManager;

public class SpfUtils {

    private static final String SPF_HOST_ENVIROMENT = "spf_host_enviroment";
    private final String SPF_NAME = "com.torsano.host";
    private static SpfUtils sSpfUtils = null;
    private SharedPreferences mSpf;

    public static SpfUtils getInstance() {
        if (sSpfUtils == null) {
            synchronized (SpfUtils.class) {
                if (sSpfUtils == null) {
                    sSpfUtils = new SpfUtils();
                }
            }
        }
        return sSpfUtils;
    }

    /**
     * Needs HostManager to have an application context before the first call to any static method
     * here.
     */
    private SpfUtils() {
        mSpf = HostManager.getAppContext().getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
    }

    public static void setHostEnviroment(String enviroment) {
        // commit() writes synchronously, so later reads, including DefaultHost lookups, already
        // see the new key.
        getInstance().mSpf.edit().putString(SPF_HOST_ENVIROMENT, enviroment).commit();
    }

    public static String getHostEnviroment() {
        return getInstance().mSpf.getString(SPF_HOST_ENVIROMENT, HostManager.getAppContext().getString(R.string.service_flag));
    }

}
