/*
 * Normalises URL strings. correctUrl folds runs of slashes or backslashes into one slash except
 * directly after a colon, which keeps "://". removeUrlEndSplit drops one trailing slash.
 */
package com.torsano.config;

import android.text.TextUtils;

public class UrlUtils {

    public static String correctUrl(String src) {
        if (!TextUtils.isEmpty(src)) {
            src = src.replaceAll("([^:])[/\\\\]{2,}", "$1/");
        }
        return src;
    }

    public static String removeUrlEndSplit(String src) {
        if (!TextUtils.isEmpty(src)) {
            int index = src.lastIndexOf("/");
            if (index == src.length() -1) {
                src = src.substring(0, index);
            }
        }
        return src;
    }
}
