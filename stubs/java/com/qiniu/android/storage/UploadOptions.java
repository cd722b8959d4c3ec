/*
 * Stand-in for the Qiniu Android SDK's upload options (com.qiniu.android.storage.UploadOptions);
 * the project passes none, so it holds nothing.
 */
package com.qiniu.android.storage;

public final class UploadOptions {
}
