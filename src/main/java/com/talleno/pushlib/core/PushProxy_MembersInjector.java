/*
 * Dagger members injector for PushProxy: it takes a service provider and, on injectMembers, sets
 * the instance's service field from that provider's get().
 */
package com.talleno.pushlib.core;

import com.talleno.pushlib.inject.api.VisibletalkService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PushProxy_MembersInjector implements MembersInjector<PushProxy> {
  private final Provider<VisibletalkService> mVisibletakServiceProvider;

  public PushProxy_MembersInjector(Provider<VisibletalkService> mVisibletakServiceProvider) {  
    assert mVisibletakServiceProvider != null;
    this.mVisibletakServiceProvider = mVisibletakServiceProvider;
  }

  public static MembersInjector<PushProxy> create(Provider<VisibletalkService> mVisibletakServiceProvider) {  
      return new PushProxy_MembersInjector(mVisibletakServiceProvider);
  }

  @Override
  public void injectMembers(PushProxy instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes a value from the provider, which may or may not return the same instance.
    instance.mVisibletakService = mVisibletakServiceProvider.get();
  }

  /**
   * Static variant without the null check on the instance.
   */
  public static void injectMVisibletakService(PushProxy instance, Provider<VisibletalkService> mVisibletakServiceProvider) {  
    instance.mVisibletakService = mVisibletakServiceProvider.get();
  }
}
