/*
 * Declares two form-encoded Retrofit POSTs to the same "update" endpoint. Both return the raw
 * response body as a String. updateStudent sends the same fields plus an "id" field.
 */
package com.talleno.shop.merchant.api;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

public interface UpdateInfoService {

    @FormUrlEncoded
    @POST("update")
    Observable<String> update(@Field("token") String token, @Field("faceUrl") String faceUrl,
                              @Field("sign") String sign, @Field("appKey") String appKey,
                              @Field("ttid") String ttid, @Field("v") String v);

    /**
     * Identical to update except that it adds the "id" form field.
     */
    @FormUrlEncoded
    @POST("update")
    Observable<String> updateStudent(@Field("token") String token, @Field("faceUrl") String faceUrl,
                                     @Field("sign") String sign, @Field("appKey") String appKey,
                                     @Field("ttid") String ttid, @Field("v") String v, @Field("id")String id);

}
