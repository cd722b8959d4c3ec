package com.talleno.shop.merchant.provider;

import android.support.v4.content.FileProvider;

/**
 * fileProvider class for update apk file
 */
public class ApkFileProvider extends FileProvider {
}
