/*
 * Dagger module for the HTTP stack: one Gson, one OkHttpClient with a disk cache under the
 * application's cache directory, and two converters built on that Gson, one unqualified and one
 * under @HttpAlias("native"). Dagger supplies the Application and Gson arguments from other
 * bindings, and @Singleton keeps one instance of each per component.
 */
package com.torsano.cnetwork.di;

import android.app.Application;

import com.google.gson.Gson;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;
import com.torsano.cnetwork.tools.converter.CustomGsonConverter;
import com.torsano.cnetwork.tools.interceptor.CustomInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class HttpModule {

    @Provides
    @Singleton
    public Gson provideGson() {
        return new Gson();
    }

    /**
     * 8 MB response cache, no kept-alive connections, 5 s read/write and 10 s connect timeouts,
     * every request signed by CustomInterceptor.
     */
    @Provides
    @Singleton
    public OkHttpClient provideOkHttpClient(Application application) {
        OkHttpClient client = new OkHttpClient();
        // The cache lives in <cacheDir>/http and may grow to 8 * 1024 * 1024 = 8,388,608 bytes.
        client.setCache(new Cache(new File(application.getCacheDir(), "http"), 8 * 1024 * 1024));
        client.setConnectionPool(new ConnectionPool(0, 0));
        client.setReadTimeout(5, TimeUnit.SECONDS);
        client.setWriteTimeout(5, TimeUnit.SECONDS);
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.interceptors().add(new CustomInterceptor());
        return client;
    }

    @Provides
    @Singleton
    public CustomGsonConverter provideCustomGsonConverter(Gson gson) {
        return CustomGsonConverter.create(gson);
    }

    /**
     * Built exactly like the unqualified converter; the qualifier only lets an injection point ask
     * for this binding separately.
     */
    @Provides
    @Singleton
    @HttpAlias("native")
    public CustomGsonConverter provideNativeGsonConverter(Gson gson) {
        return CustomGsonConverter.create(gson);
    }
}
