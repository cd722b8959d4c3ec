/*
 * Listens for network connectivity broadcasts and calls a retry callback whenever one arrives
 * while the network is available. apply registers the receiver on the held context and release
 * unregisters it. The isRegister flag makes both calls idempotent, so repeated calls neither
 * register twice nor unregister twice. The listener is set separately through setOnRetryListener
 * and can be set before or after apply.
 */
package com.talleno.pushlib.core.detect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.talleno.pushlib.core.PushUtils;
import com.torsano.lib.helper.Utils;

public class EmergencyHelper {


    /**
     * Tracks whether mAllowReceiver is currently registered; apply and release flip it before they
     * touch the context.
     */
    boolean isRegister = false;

    private Context mContext;

    private OnRetryListener mOnRetryListener = null;

    public EmergencyHelper(Context context) {
        mContext = context;
    }

    public void apply() {
        if(!isRegister) {
            log("emergencyHelper apply");
            isRegister = true;
            mContext.registerReceiver(mAllowReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void release() {
        if(isRegister) {
            isRegister = false;
            log("emergencyHelper release");
            try {
                // Any exception from unregistering is caught and printed; the flag is already
                // cleared, so a later apply registers again.
                mContext.unregisterReceiver(mAllowReceiver);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver mAllowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log("BroadcastReceiver receiver");
            if (action != null) {
                log("BroadcastReceiver receiver " + action);
                switch (action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        boolean isAvaliable = Utils.isNetworkAvailable(context);
                        log("EmergencyHelper CONNECTIVITY_CHANGE=>" + isAvaliable);
                        // Retry fires only when Utils.isNetworkAvailable reports true; a broadcast
                        // for lost connectivity is logged and ignored.
                        if (isAvaliable) {
                            notifyRetry();
                        }
                        break;
                }
            }
        }
    };

    private void notifyRetry() {
        // With no listener set, the retry signal is silently dropped.
        if(mOnRetryListener != null) {
            mOnRetryListener.onRetry();
        }
    }

    public EmergencyHelper setOnRetryListener(OnRetryListener onRetryListener) {
        mOnRetryListener = onRetryListener;
        return this;
    }


    public interface OnRetryListener {
        void onRetry();
    }

    public void log(String msg) {
        PushUtils.log(msg);
    }

}
