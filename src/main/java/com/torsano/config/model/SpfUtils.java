package com.torsano.config.model;

import com.torsano.host.HostManager;

/**
 * UrlConfig's store: the default preferences of com.torsano.lib.helper.SpfUtils.
 */
public class SpfUtils {

    private static com.torsano.lib.helper.SpfUtils getSpf() {
        return com.torsano.lib.helper.SpfUtils.getInstance(HostManager.getAppContext());
    }

    /**
     * The stored value, or def when none is stored.
     */
    public static Object get(String key, Object def) {
        com.torsano.lib.helper.SpfUtils spf = getSpf();
        return spf.contains(key) ? spf.getAll().get(key) : def;
    }

    public static void put(String key, String value) {
        getSpf().put(key, value);
    }
}
