/*
 * Declares the Retrofit calls the video talkback flow uses: fetching the callee's info, reporting
 * call or answer events, and hanging up. Each returns an Observable of a BaseResponse. The first
 * and third calls send JSON bodies, and the second sends query parameters.
 */
package com.talleno.shop.merchant.apis;

import com.talleno.shop.merchant.talkback.model.MerchantHangupReqeuest;
import com.talleno.shop.merchant.talkback.model.MerchantOutCallReqeuest;
import com.talleno.shop.merchant.talkback.tools.OutCallInfo;
import com.torsano.cbase.http.BaseResponse;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public interface TalkbackService {
    //获取视频通话用户信息
    @POST("merchantUser/getYihaoshequVideoUserId")
    Observable<BaseResponse<OutCallInfo>> getOutCallInfo(@Body MerchantOutCallReqeuest merchantOutCallReqeuest);


    // 发送呼叫或者接听事件告知服务器
    @GET("call/app/receive")
    Observable<BaseResponse> receivePushMsg(@Query("callId") String callId, @Query("callAccount") String callAccount, @Query("type") int type);

    //挂断视频
    @POST("merchantUser/hangUpVideo")
    Observable<BaseResponse> callShutdown(@Body MerchantHangupReqeuest merchantHangupReqeuest);

}
