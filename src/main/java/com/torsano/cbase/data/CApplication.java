/*
 * Contract for the application object to expose its app and HTTP modules as untyped Objects.
 */
package com.torsano.cbase.data;

public interface CApplication {

    Object getAppModule();

    Object getHttpModule();
}
