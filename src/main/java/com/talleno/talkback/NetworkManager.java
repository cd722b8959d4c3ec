/*
 * Forwards each connectivity broadcast to the Linphone manager, with the connectivity service and
 * the no-connectivity flag (false when the extra is absent). The event is dropped if no manager
 * has been created yet.
 */
package com.talleno.talkback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.linphone.LinphoneManager;

public class NetworkManager extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean noConnectivity = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		if (LinphoneManager.isInstanciated()) {
			LinphoneManager.getInstance().connectivityChanged(cm,
					noConnectivity);
		}

	}

}
