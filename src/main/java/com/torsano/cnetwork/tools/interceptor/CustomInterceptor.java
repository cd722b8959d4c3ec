/*
 * Rewrites every outgoing URL in two passes: first it sets v to the app's version name, device to
 * android and ttid from Const, replacing any earlier values of those names, then it copies every
 * query parameter into a map and adds the signature of that map under Const.SignField. The request
 * goes on with only its URL changed.
 */
package com.torsano.cnetwork.tools.interceptor;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.torsano.cnetwork.HttpManager;
import com.torsano.cnetwork.model.Const;
import com.torsano.lib.helper.SecurityUtils;
import com.torsano.lib.helper.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds the common query parameters v, device and ttid to every request, then signs all query
 * parameters into "sign".
 */
public class CustomInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.httpUrl().newBuilder()
                .setQueryParameter("v", Utils.getVersionName(HttpManager.getAppContext()))
                .setQueryParameter("device", "android")
                .setQueryParameter("ttid", Const.TID_ANDROID)
                .build();
        Map<String, String> params = new HashMap<String, String>();
        // queryParameter returns the first value of a repeated name, so the map holds one value
        // per name.
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        url = url.newBuilder()
                .setQueryParameter(Const.SignField, SecurityUtils.signParams(params, Const.SHOP_SIGN))
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
