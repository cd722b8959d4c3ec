/*
 * Sends the user to a settings screen for this app's permissions, trying a vendor
 * permission-editor intent keyed by package name before the standard details page.
 */
package com.talleno.shop.merchant.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtils {

    /**
     * 打开应用权限管理：MIUI 的权限编辑页，没有时打开系统的应用详情页
     */
    public static void gotoMiuiPermission(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        // resolveActivity returns null when no installed activity handles the intent, so checking
        // first keeps startActivity from throwing ActivityNotFoundException on devices without
        // that editor.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
