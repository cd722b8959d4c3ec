/*
 * Callback run when a call prompt or call notice is dismissed.
 */
package com.talleno.call.callback;

public interface OnDismissListener {
    void onDismiss();
}
