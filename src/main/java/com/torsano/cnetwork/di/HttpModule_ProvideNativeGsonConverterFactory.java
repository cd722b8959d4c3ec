/*
 * Dagger factory that also yields a CustomGsonConverter, but gets it from
 * HttpModule.provideNativeGsonConverter. Each get() pulls a Gson from the provider and passes it
 * in. A null result makes checkNotNull throw NullPointerException. The constructor asserts work
 * only with assertions enabled, and create builds a new factory each time it is called.
 */
package com.torsano.cnetwork.di;

import com.google.gson.Gson;
import com.torsano.cnetwork.tools.converter.CustomGsonConverter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HttpModule_ProvideNativeGsonConverterFactory implements Factory<CustomGsonConverter> {
    private final HttpModule module;

    private final Provider<Gson> gsonProvider;

    public HttpModule_ProvideNativeGsonConverterFactory(HttpModule module, Provider<Gson> gsonProvider) {  assert module != null;
        this.module = module;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public CustomGsonConverter get() {
        return Preconditions.checkNotNull(
                module.provideNativeGsonConverter(gsonProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CustomGsonConverter> create(HttpModule module, Provider<Gson> gsonProvider) {
        return new HttpModule_ProvideNativeGsonConverterFactory(module, gsonProvider);
    }
}
