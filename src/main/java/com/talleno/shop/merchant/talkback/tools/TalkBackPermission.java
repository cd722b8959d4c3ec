package com.talleno.shop.merchant.talkback.tools;

import android.Manifest;

/**
 * Permissions the call screens ask for before a call; the screens test each of them.
 */
public class TalkBackPermission {

    public static String[] getTalkBackAppPermission() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK};
    }
}
