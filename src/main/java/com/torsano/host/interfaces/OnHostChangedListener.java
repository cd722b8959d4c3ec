/*
 * Defines the callback that receives the host environment a user picked in the selection dialog.
 */
package com.torsano.host.interfaces;

import com.torsano.host.model.bean.HostEnviroment;

public interface OnHostChangedListener {

    void onHostChanged(HostEnviroment hostEnviroment);
}
