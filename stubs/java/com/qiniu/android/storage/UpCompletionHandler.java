/*
 * Stand-in for the Qiniu Android SDK's upload callback (com.qiniu.android.storage.UpCompletionHandler).
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    /** response is null when the upload failed. */
    void complete(String key, ResponseInfo info, JSONObject response);
}
