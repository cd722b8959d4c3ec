/*
 * Checks device network state through the system ConnectivityManager: isWifi asks about the Wi‑Fi
 * network type specifically, while isConnected looks at whichever network is currently active.
 * Both are stateless static helpers that only log and return a boolean.
 */
package com.talleno.talkback.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetUtils {
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo can give null when the device has no Wi‑Fi network, so the null check
        // below must come before isConnected.
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Log.i("jiaoxw3", "wifiNetInfo.isConnected() = " + wifiNetInfo);
        boolean ret = false;
        if (null != wifiNetInfo && wifiNetInfo.isConnected()) {
            // 判断是否连接成功(wifi)
            ret = true;
            Log.i("jiaoxw3", "wifiNetInfo.isConnected() = " + wifiNetInfo.isConnected());
        } else {
            ret = false;
        }
        return ret;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Log.i("jnet", "network = " + network);
        // Null means there is no active network; true needs it to be both available and connected.
        if (network != null && network.isAvailable() && network.isConnected()) {
            return true;
        }
        return false;
    }
}
