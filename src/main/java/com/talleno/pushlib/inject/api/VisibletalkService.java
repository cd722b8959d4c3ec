/*
 * Retrofit interface with one POST that sends a phone-only request as the body and yields a push
 * account wrapped in a BaseResponse.
 */
package com.talleno.pushlib.inject.api;

import com.talleno.pushlib.model.MerchantRegisteReqeuest;
import com.talleno.pushlib.model.RegisterInfo;
import com.torsano.cbase.http.BaseResponse;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

/**
 * 可视对讲消息注册服务
 */
public interface VisibletalkService {

    /**
     * Relative path, so the full URL depends on the base URL of the RestAdapter that builds this
     * service.
     */
    @POST("merchantUser/getMerchantAppPushAccount")
    Observable<BaseResponse<RegisterInfo>> getPushAccount(@Body
                                                                  MerchantRegisteReqeuest request);

}
