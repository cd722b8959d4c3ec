/*
 * Sends all logging to Android's log under one fixed tag, so every talkback message can be
 * filtered together. The two-argument forms put the caller's tag in front of the message, e.g.
 * i("A", "b") logs "A: b".
 */
package com.talleno.shop.merchant.talkback.tools;

import android.util.Log;

public class TalkbackLog {
    private static final String TAG = "0easy";
    private static final boolean DEBUG = true;

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
    public static void v(String msg) {
        Log.v(TAG, msg);
    }
    public static void d(String msg) {
        Log.d(TAG, msg);
    }
    public static void w(String msg) {
        Log.w(TAG, msg);
    }
    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }
    public static void v(String tag, String msg) {
        Log.v(TAG, tag + ": " + msg);
    }
    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }
    public static void w(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }
    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

}
