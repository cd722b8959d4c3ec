package com.talleno.talkback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.linphone.LinphoneManager;

/**
 * Talkback (SIP) service: keeps the Linphone core up while it runs; TalkBackApi starts it with
 * com.merchant.talkback.action.TALKBACKSERVICE and polls isReady() before it registers the account.
 */
public class LinphoneService extends Service {

    private static volatile boolean sReady = false;

    public static boolean isReady() {
        return sReady;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.createAndStart(this);
        sReady = true;
    }

    @Override
    public void onDestroy() {
        sReady = false;
        LinphoneManager.destroy();
        super.onDestroy();
    }
}
