/*
 * Forces the app's Resources to a font scale of 1, so text sizes ignore the system font-size
 * setting.
 */
package com.talleno.shop.merchant.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Ui相關帮助类
 */

public class UiUtil {
    /**
     * 字体大小保持与系统变化无关
     * @param context
     */
    public static void keepFontSize(Context context){
        Resources res = context.getResources();
        Configuration config = new Configuration();
        // A scale of 1 draws sp sizes unscaled.
        config.fontScale=1;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
