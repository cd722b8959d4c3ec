/*
 * Declares the singleton-scoped injection component over the app, HTTP and provider modules, with
 * one inject method for each of its two target types.
 */
package com.talleno.pushlib.inject;

import com.talleno.pushlib.OEPushService;
import com.talleno.pushlib.core.PushProxy;
import com.torsano.cbase.data.AppModule;
import com.torsano.cnetwork.di.HttpModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = {
                AppModule.class,
                HttpModule.class,
                ProviderModule.class
        }
)
public interface InjectGraph {
    void inject(PushProxy pushProxy);
    void inject(OEPushService pushService);
}
