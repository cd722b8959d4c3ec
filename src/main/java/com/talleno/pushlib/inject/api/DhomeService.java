/*
 * Retrofit interface with one GET to "cmd"; the token argument goes out as the cmd query
 * parameter, and the result stays untyped.
 */
package com.talleno.pushlib.inject.api;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

/**
 * 域智能家居消息注册服务
 */
public interface DhomeService {

    @GET("cmd")
    Observable<Object> linphoneCmd(@Query("cmd") String token, @Query("mobilenum") String phoneNumber, @Query("islogout") int isLogout);

}
