/*
 * Declares the Retrofit POST that sends a FaceRequest as the request body.
 */
package com.talleno.shop.merchant.api;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

public interface FaceService {

    @POST("face_import")
    Observable<FaceResponse> importFaceImg(@Body FaceRequest request);

}
