/*
 * Adapts providePropertyService to Dagger's Factory interface. Each get pulls current values from
 * the client and converter providers and passes them to the module.
 */
package com.talleno.pushlib.inject;

import com.talleno.pushlib.inject.api.VisibletalkService;
import com.torsano.cnetwork.tools.converter.CustomGsonConverter;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProviderModule_ProvidePropertyServiceFactory implements Factory<VisibletalkService> {
  private final ProviderModule module;
  private final Provider<OkHttpClient> clientProvider;
  private final Provider<CustomGsonConverter> converterProvider;

  public ProviderModule_ProvidePropertyServiceFactory(ProviderModule module,
      Provider<OkHttpClient> clientProvider, Provider<CustomGsonConverter> converterProvider) {  
    // Assertions run only when enabled, so these null checks are not enforced in ordinary runs.
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert converterProvider != null;
    this.converterProvider = converterProvider;
  }

  @Override
  public VisibletalkService get() {  
    // A null service becomes a NullPointerException carrying this message, so callers never
    // receive null.
    return Preconditions.checkNotNull(
        module.providePropertyService(clientProvider.get(), converterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VisibletalkService> create(ProviderModule module,
      Provider<OkHttpClient> clientProvider, Provider<CustomGsonConverter> converterProvider) {  
    // The graph obtains the factory through this method; neither it nor get does any caching.
    return new ProviderModule_ProvidePropertyServiceFactory(module, clientProvider, converterProvider);
  }
}
