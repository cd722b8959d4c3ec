package com.talleno.shop.merchant.utils;

import android.app.Activity;
import android.content.Context;

import com.torsano.lib.helper.Utils;

/**
 * Runtime permission checks and requests for the React modules. The answer arrives in the
 * activity's onRequestPermissionsResult with the request code given.
 */
public class PermissionUtil {

    /**
     * Request code used when the caller gives none.
     */
    public static final int DEFAULT_REQUEST_CODE = 1;

    public static boolean isPermissionExist(Context context, String permission) {
        return Utils.hasPermission(context, permission);
    }

    public static void requestPermission(Activity activity, String permission) {
        requestPermission(activity, permission, DEFAULT_REQUEST_CODE);
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        Utils.requestPermission(activity, requestCode, permission);
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        Utils.requestPermission(activity, requestCode, permissions);
    }
}
