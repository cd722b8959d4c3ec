package com.torsano.lib.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * local = true keeps the broadcast inside the process (LocalBroadcastManager).
 */
public class BroadcastHelper {

	public static void sendBroadcast(Context context, Intent intent, boolean local) {
		if (local) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} else {
			context.sendBroadcast(intent);
		}
	}

	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean local) {
		if (local) {
			LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Drops the receiver from whichever side it was registered on.
	 */
	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// registered locally only
		}
	}
}
