/*
 * Writes debug messages to Logcat under the fixed tag "torsano".
 */
package com.torsano.lib.helper;

import android.util.Log;

public class Lg {

	private static final String TAG = "torsano";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
