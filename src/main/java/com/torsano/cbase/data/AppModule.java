/*
 * Provides, as a singleton, the Application given to its constructor; the no-argument constructor
 * leaves that field null.
 */
package com.torsano.cbase.data;

import android.app.Application;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AppModule {

    private Application mApplication;

    public AppModule() {
    }

    public AppModule(Application application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    public Application provideApplication() {
        return mApplication;
    }
}
