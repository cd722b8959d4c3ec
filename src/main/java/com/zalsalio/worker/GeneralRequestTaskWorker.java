/*
 * Runs a GeneralRequestTaskBean over OkHttp and maps the reply onto the listener. It builds a GET
 * of bean.url, which becomes a POST when json is set, and enqueues it. The reply body is parsed
 * with Gson into a BaseResponse. Only a non-null reply whose isSuccess holds reports onSuccess;
 * transport errors, parse errors and other replies report onfailed.
 */
package com.zalsalio.worker;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torsano.cbase.http.BaseResponse;
import com.torsano.cnetwork.tools.interceptor.CustomInterceptor;
import com.zalsalio.TaskExcuteResultListener;
import com.zalsalio.bean.GeneralRequestTaskBean;
import com.zalsalio.bean.TaskBean;

import java.io.IOException;

/**
 * Sends the request off the calling thread; success is a reply with code "200".
 */
public class GeneralRequestTaskWorker implements ITaskWorker {

	private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

	@Override
	public void doTask(TaskBean taskBean, final TaskExcuteResultListener listener) {
		// Any other TaskBean subtype throws ClassCastException here, on the caller's thread,
		// before any request is made.
		GeneralRequestTaskBean bean = (GeneralRequestTaskBean) taskBean;
		OkHttpClient client = new OkHttpClient();
		client.interceptors().add(new CustomInterceptor());
		Request.Builder builder = new Request.Builder().url(bean.url);
		// A null json keeps the builder's default GET, while an empty string is still posted.
		if (bean.json != null) {
			builder.post(RequestBody.create(JSON, bean.json));
		}
		// enqueue returns at once, and both callbacks run later on an OkHttp thread, so the
		// listener is called off the calling thread.
		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// Transport failures pass their IOException through unchanged.
				listener.onfailed(e);
			}

			@Override
			public void onResponse(Response response) {
				try {
					// string() reads the whole body. An empty body makes fromJson return null,
					// which falls to the failure branch.
					BaseResponse reply = new Gson().fromJson(response.body().string(), BaseResponse.class);
					if (reply != null && reply.isSuccess()) {
						listener.onSuccess();
					} else {
						// The message holds the HTTP status and, when the reply parsed, its code
						// and desc: status 200 with code 500 and desc "busy" gives "HTTP 200: 500
						// busy".
						listener.onfailed(new IOException("HTTP " + response.code() + ": "
								+ (reply == null ? null : reply.getCode() + " " + reply.getDesc())));
					}
				} catch (Exception e) {
					listener.onfailed(e);
				}
			}
		});
	}
}
