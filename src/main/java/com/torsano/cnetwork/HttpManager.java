package com.torsano.cnetwork;

import android.content.Context;

/**
 * Holds the application context the HTTP layer reads (version name of requests).
 */
public class HttpManager {

    private static Context sAppContext;

    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
