/*
 * Builds the object graph for the push library by wiring module factories into providers and using
 * them to fill the injected members of PushProxy. The Builder supplies the three modules and
 * creates a default instance for any module not set. initialize chains the providers so each one
 * receives the providers it depends on. Providers wrapped by DoubleCheck compute their value once
 * and return that same instance for the life of this graph.
 */
package com.talleno.pushlib.inject;

import android.app.Application;

import com.google.gson.Gson;
import com.talleno.pushlib.OEPushService;
import com.talleno.pushlib.core.PushProxy;
import com.talleno.pushlib.core.PushProxy_MembersInjector;
import com.talleno.pushlib.inject.api.VisibletalkService;
import com.torsano.cbase.data.AppModule;
import com.torsano.cbase.data.AppModule_ProvideApplicationFactory;
import com.torsano.cnetwork.di.HttpModule;
import com.torsano.cnetwork.di.HttpModule_ProvideCustomGsonConverterFactory;
import com.torsano.cnetwork.di.HttpModule_ProvideGsonFactory;
import com.torsano.cnetwork.di.HttpModule_ProvideOkHttpClientFactory;
import com.torsano.cnetwork.tools.converter.CustomGsonConverter;
import com.squareup.okhttp.OkHttpClient;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerInjectGraph implements InjectGraph {
  private Provider<Application> provideApplicationProvider;
  private Provider<OkHttpClient> provideOkHttpClientProvider;
  private Provider<Gson> provideGsonProvider;
  private Provider<CustomGsonConverter> provideCustomGsonConverterProvider;
  private Provider<VisibletalkService> providePropertyServiceProvider;
  private MembersInjector<PushProxy> pushProxyMembersInjector;

  private DaggerInjectGraph(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static InjectGraph create() {
    return new Builder().build();
  }

  /**
   * Order matters: each provider is created after the providers passed into it, because they are
   * captured at creation time and would otherwise be null.
   */
  private void initialize(final Builder builder) {

    this.provideApplicationProvider =
        DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.appModule));

    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            HttpModule_ProvideOkHttpClientFactory.create(
                builder.httpModule, provideApplicationProvider));

    this.provideGsonProvider = DoubleCheck.provider(HttpModule_ProvideGsonFactory.create(builder.httpModule));

    this.provideCustomGsonConverterProvider =
        DoubleCheck.provider(
            HttpModule_ProvideCustomGsonConverterFactory.create(
                builder.httpModule, provideGsonProvider));

    // Not wrapped in DoubleCheck, so every get calls providePropertyService again, which reuses
    // the instance from getReferenceInstance when it returns one.
    this.providePropertyServiceProvider =
        ProviderModule_ProvidePropertyServiceFactory.create(
            builder.providerModule,
            provideOkHttpClientProvider,
            provideCustomGsonConverterProvider);

    // On each inject call, PushProxy members are filled from the service provider.
    this.pushProxyMembersInjector =
        PushProxy_MembersInjector.create(providePropertyServiceProvider);
  }

  @Override
  public void inject(PushProxy pushInterface) {
    pushProxyMembersInjector.injectMembers(pushInterface);
  }

  @Override
  public void inject(OEPushService oePushService) {
    // No members of OEPushService are injected; the object is left unchanged.
    MembersInjectors.<OEPushService>noOp().injectMembers(oePushService);
  }

  public static final class Builder {
    private com.torsano.cbase.data.AppModule appModule;
    private HttpModule httpModule;
    private ProviderModule providerModule;

    private Builder() {}

    /**
     * Unset modules fall back to no-argument instances, so create() yields a graph built entirely
     * from defaults.
     */
    public InjectGraph build() {
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      if (httpModule == null) {
        this.httpModule = new HttpModule();
      }
      if (providerModule == null) {
        this.providerModule = new ProviderModule();
      }
      return new DaggerInjectGraph(this);
    }

    public Builder appModule(AppModule appModule) {
      // A null module is rejected right here by checkNotNull rather than later at build time.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder httpModule(HttpModule httpModule) {
      this.httpModule = Preconditions.checkNotNull(httpModule);
      return this;
    }

    public Builder providerModule(ProviderModule providerModule) {
      this.providerModule = Preconditions.checkNotNull(providerModule);
      return this;
    }
  }
}
