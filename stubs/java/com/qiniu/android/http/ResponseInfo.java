/*
 * Stand-in for the Qiniu Android SDK's upload result (com.qiniu.android.http.ResponseInfo):
 * the status of one upload to the local store of UploadManager.
 */
package com.qiniu.android.http;

public final class ResponseInfo {

    private final int statusCode;
    private final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
    }
}
