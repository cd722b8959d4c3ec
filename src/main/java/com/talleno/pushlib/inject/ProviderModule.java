/*
 * Provides the Retrofit-backed VisibletalkService, reusing an instance BaseModule holds when there
 * is one.
 */
package com.talleno.pushlib.inject;

import com.talleno.pushlib.inject.api.VisibletalkService;
import com.torsano.cbase.http.BaseModule;
import com.torsano.cnetwork.tools.converter.CustomGsonConverter;
import com.torsano.config.model.UrlConfig;
import com.squareup.okhttp.OkHttpClient;

import dagger.Module;
import dagger.Provides;

import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

@Module
public class ProviderModule extends BaseModule {


    @Provides
    public VisibletalkService providePropertyService(OkHttpClient okHttpClient, CustomGsonConverter gsonConverter) {
        VisibletalkService service = getReferenceInstance(VisibletalkService.class);
        if(service == null) {
            // The base URL is the app host, then the API service name, then merchant/; the
            // trailing slash makes relative endpoint paths resolve under merchant instead of
            // replacing it.
            service =  new Retrofit.Builder()
                    .baseUrl(UrlConfig.getAppHost() + "/" + UrlConfig.getAppApiSerName() + "/merchant/")
                    .addConverterFactory(gsonConverter)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpClient)
                    .build().create(VisibletalkService.class);
            // Stores the new service so that later calls can take the reuse branch.
            weakReferenceInstance(service, VisibletalkService.class);
        }
        return service;
    }

}
