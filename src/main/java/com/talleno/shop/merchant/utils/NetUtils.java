/*
 * Asks the system ConnectivityManager two questions: whether the Wi-Fi network is connected, and
 * whether the active network is both available and connected. Each check answers false instead of
 * throwing when the system reports no network info.
 */
package com.talleno.shop.merchant.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 获取当前网络连接状态
 */
public class NetUtils {
    /**
     * 判断是否为WiFi连接
     */
    public static boolean isWifi( Context mContext){
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result is treated as "not connected", the same as a Wi-Fi network that exists but
        // is down.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifiInfo != null && wifiInfo.isConnected()){
            return true;
        }else{
            return false;
        }
    }


    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which falls through to false below.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Logged under the tag "jnet" on every call, including the null case.
        Log.i("jnet","network = " + network);
         if(network != null){
             return network.isAvailable() && network.isConnected();
        }
        return false;
    }

}
