/*
 * Dagger factory for CustomGsonConverter. Each get() takes a Gson from its provider and passes it
 * to HttpModule.provideCustomGsonConverter. A null result makes Preconditions.checkNotNull throw
 * NullPointerException with the given message. The constructor's asserts run only when assertions
 * are enabled; create is the static way to build the factory.
 */
package com.torsano.cnetwork.di;

import com.google.gson.Gson;
import com.torsano.cnetwork.tools.converter.CustomGsonConverter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HttpModule_ProvideCustomGsonConverterFactory implements Factory<CustomGsonConverter> {
    private final HttpModule module;

    private final Provider<Gson> gsonProvider;

    public HttpModule_ProvideCustomGsonConverterFactory(HttpModule module, Provider<Gson> gsonProvider) {  assert module != null;
        this.module = module;
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public CustomGsonConverter get() {
        return Preconditions.checkNotNull(
                module.provideCustomGsonConverter(gsonProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CustomGsonConverter> create(HttpModule module, Provider<Gson> gsonProvider) {
        return new HttpModule_ProvideCustomGsonConverterFactory(module, gsonProvider);
    }
}
