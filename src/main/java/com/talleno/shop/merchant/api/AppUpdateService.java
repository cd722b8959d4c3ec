/*
 * Declares the Retrofit call that fetches app update information. The result arrives as an RxJava
 * Observable of a BaseResponse wrapping an UpdateBean.
 */
package com.talleno.shop.merchant.api;

import com.talleno.shop.merchant.bean.UpdateBean;
import com.torsano.cbase.http.BaseResponse;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface AppUpdateService {

    /**
     * 获取，app更新信息
     *
     * @param appType 应用类型
     * @param unitId  单位id
     */
    @GET("getVersion")
    Observable<BaseResponse<UpdateBean>> getAppUpdateInfo(@Query("appType") int appType, @Query("unitId") String unitId);
}
