/*
 * Callbacks for call-state changes, invoked by PhoneListener.
 */
package com.torsano.lib.phonestate;

public interface IPhoneStateListener {

	void onPhoneHangup();

	void onPhoneRinging();

	void onPhoneOffHook();
}
