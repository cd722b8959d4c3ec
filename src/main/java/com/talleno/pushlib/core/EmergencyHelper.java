/*
 * Listens for connectivity changes while the push connection is down and calls a retry listener
 * whenever the network is usable again. apply and release are guarded by isRegister, so repeated
 * calls neither register twice nor unregister an absent receiver. OEPushService calls apply on
 * disconnect and release on connect, end and destroy.
 */
package com.talleno.pushlib.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.torsano.lib.helper.Utils;

/**
 * <b>功能描述</b> : 系统广播监听功能，用于长连接重连
 *
 */
public class EmergencyHelper {
    private Context mContext;

    public EmergencyHelper(Context context) {
        this.mContext = context;
    }

    boolean isRegister = false;

    /**
     * 缓存回调接口
     */
    private OnRetryListener mOnRetryListener = null;

    //加入系统广播监听
    public void apply() {
        if (!isRegister) {
            isRegister = true;
            // CONNECTIVITY_ACTION is a sticky broadcast, so registering also delivers the current
            // state at once and can trigger a retry right away.
            mContext.registerReceiver(mAllowReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    //取消系统广播监听
    public void release() {
        if (isRegister) {
            isRegister = false;
            try {
                // Unregistration errors are only printed, so release never throws.
                mContext.unregisterReceiver(mAllowReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 系统广播接收器
     */
    private BroadcastReceiver mAllowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null)
                switch (action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION: {//系统网络变化监听
                        boolean isAvaliable = Utils.isNetworkAvailable(context);//检查网络是否可用
                        log("EmergencyHelper CONNECTIVITY_CHANGE=>" + isAvaliable);
                        // Every broadcast with a usable network calls the listener, so several
                        // changes in a row each trigger a retry.
                        if (isAvaliable) {//如果新网络可用则进行相关的回调
                            notifyRetry();
                        }
                        break;
                    }
                }
        }
    };


    /**
     * 发起回调通知
     */
    private void notifyRetry() {
        // With no listener set, retries are silently skipped.
        if (mOnRetryListener != null) {
            mOnRetryListener.onRetry();
        }
    }


    /**
     * 设置回调接口
     *
     * @param onRetryListener
     * @return
     */
    public EmergencyHelper setOnRetryListener(OnRetryListener onRetryListener) {
        this.mOnRetryListener = onRetryListener;
        return this;
    }

    public interface OnRetryListener {
        void onRetry();
    }

    public void log(String log) {
        PushUtils.log(log);
    }
}
