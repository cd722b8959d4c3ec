/*
 * Turns telephony call-state callbacks into calls on one listener held through a weak reference.
 * Idle maps to hangup, ringing to ringing and off-hook to off-hook. A listener that has been
 * garbage-collected simply stops getting events.
 */
package com.torsano.lib.phonestate;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torsano.lib.helper.Lg;

import java.lang.ref.WeakReference;

public class PhoneListener extends PhoneStateListener {

	private WeakReference<IPhoneStateListener> mListener;

	/**
	 * Replaces any earlier listener, since only one is held at a time.
	 */
	public void addListener(IPhoneStateListener listener) {
		mListener = new WeakReference<IPhoneStateListener>(listener);
	}

	/**
	 * The tag is not used: the current listener is cleared whatever is passed.
	 */
	public void removeListener(String tag) {
		if (mListener != null) {
			mListener.clear();
		}
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			Lg.d("notifyHangup");
			notifyHangup();
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			Lg.d("notifyRinging");
			notifyRinging();
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			Lg.d("notifyOffHook");
			notifyOffHook();
			break;
		default:
			break;
		}
	}

	private void notifyHangup() {
		if (mListener != null && mListener.get() != null) {
			mListener.get().onPhoneHangup();
		}
	}

	private void notifyRinging() {
		if (mListener != null && mListener.get() != null) {
			mListener.get().onPhoneRinging();
		}
	}

	private void notifyOffHook() {
		if (mListener != null && mListener.get() != null) {
			mListener.get().onPhoneOffHook();
		}
	}

}
