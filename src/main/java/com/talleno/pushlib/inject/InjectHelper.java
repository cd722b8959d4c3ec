/*
 * Lazily creates one shared injection graph built from the application context. The graph is held
 * through a soft reference, so it can be reclaimed under memory pressure and rebuilt on the next
 * request.
 */
package com.talleno.pushlib.inject;

import android.app.Application;
import android.content.Context;

import com.torsano.cbase.data.AppModule;
import com.torsano.cnetwork.di.HttpModule;

import java.lang.ref.SoftReference;

public class InjectHelper {

    private static SoftReference<InjectGraph> sInjectGraph = null;

    public static InjectGraph getInjectGraph(Context context) {
        InjectGraph injectGraph = sInjectGraph == null ? null : sInjectGraph.get();
        if(injectGraph == null) {
            synchronized (InjectHelper.class) {
                // Rechecked under the lock so that a thread that waited reuses the graph another
                // thread has just built.
                injectGraph = sInjectGraph == null ? null : sInjectGraph.get();
                if(injectGraph == null) {
                    Application application = (Application) context.getApplicationContext();
                    injectGraph = DaggerInjectGraph.builder().appModule(new AppModule(application)).httpModule(new HttpModule()).providerModule(new ProviderModule()).build();
                    sInjectGraph = new SoftReference<InjectGraph>(injectGraph);
                }
            }
        }
        return injectGraph;
    }

}
