/*
 * Static helpers for the push client: an info-level logger under one tag, an HmacSHA256 signer
 * that returns lowercase hex, a recorder of the last heartbeat moment, and a formatter that turns
 * epoch milliseconds into local date-time text.
 */
package com.talleno.pushlib.core;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 推送工具类: log, login token signing, heartbeat time and time format.
 */
public class PushUtils {

    private static final String TAG = "OEPush";

    /**
     * Epoch milliseconds of the last recordHeartTime call, 0 until then; volatile so a write on
     * one thread is visible to readers on others.
     */
    private static volatile long sLastHeartTime = 0;

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * HmacSHA256 of data keyed with key, as lowercase hex.
     */
    public static String encryptHMAC(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte becomes
                // exactly two hex digits and a 32-byte digest gives 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void recordHeartTime() {
        sLastHeartTime = System.currentTimeMillis();
    }

    public static String timeToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }
}
