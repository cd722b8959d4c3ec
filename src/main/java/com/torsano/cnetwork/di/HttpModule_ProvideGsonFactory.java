/*
 * Dagger factory for HttpModule's Gson binding: each get() calls provideGson(), so every call
 * makes a new Gson, and a null result throws a NullPointerException; create() wraps a module in a
 * new factory.
 */
package com.torsano.cnetwork.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HttpModule_ProvideGsonFactory implements Factory<Gson> {
    private final HttpModule module;

    public HttpModule_ProvideGsonFactory(HttpModule module) {  assert module != null;
        this.module = module;
    }

    @Override
    public Gson get() {
        return Preconditions.checkNotNull(
                module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Gson> create(HttpModule module) {
        return new HttpModule_ProvideGsonFactory(module);
    }
}
