/*
 * Dagger factory for HttpModule's OkHttpClient binding. Each get() first asks the Application
 * provider, then passes that result to provideOkHttpClient, so every call builds a fresh client
 * with its own cache and interceptor. A null client throws a NullPointerException with the given
 * message, and the constructor's asserts only run when assertions are enabled.
 */
package com.torsano.cnetwork.di;

import android.app.Application;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HttpModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
    private final HttpModule module;

    private final Provider<Application> applicationProvider;

    public HttpModule_ProvideOkHttpClientFactory(HttpModule module, Provider<Application> applicationProvider) {  assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public OkHttpClient get() {
        return Preconditions.checkNotNull(
                module.provideOkHttpClient(applicationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OkHttpClient> create(HttpModule module, Provider<Application> applicationProvider) {
        return new HttpModule_ProvideOkHttpClientFactory(module, applicationProvider);
    }
}
