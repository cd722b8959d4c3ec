/*
 * Uploads bean.file with bean.token through the Qiniu UploadManager. It reports success only when
 * the JSON reply has a "hash" field. Anything else, including a null reply, reports onfailed with
 * the ResponseInfo text.
 */
package com.zalsalio.worker;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zalsalio.TaskExcuteResultListener;
import com.zalsalio.bean.TaskBean;
import com.zalsalio.bean.UploadImgTaskBean;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Uploads the image to Qiniu; success is a reply carrying the file's hash.
 */
public class UploadImgTaskWorker implements ITaskWorker {

	@Override
	public void doTask(TaskBean taskBean, final TaskExcuteResultListener listener) {
		UploadImgTaskBean bean = (UploadImgTaskBean) taskBean;
		// Passes no key and no upload options; the result arrives later in complete.
		new UploadManager().put(bean.file, null, bean.token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (response != null && response.has("hash")) {
					listener.onSuccess();
				} else {
					listener.onfailed(new IOException(String.valueOf(info)));
				}
			}
		}, null);
	}
}
