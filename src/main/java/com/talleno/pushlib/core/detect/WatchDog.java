/*
 * Schedules a repeating wake-up alarm that broadcasts a private action, and starts the service
 * described by the notify intent each time that broadcast arrives. Set the interval and the notify
 * intent first, then call watch, which registers the receiver and arms the alarm only once. stop
 * cancels the alarm and unregisters the receiver. The PendingIntent is built once and cached, so
 * cancel and setRepeating always refer to the same alarm.
 */
package com.talleno.pushlib.core.detect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talleno.pushlib.core.PushUtils;

public class WatchDog {

    private final String ACTION_ALARM = "com.oeshop.push.watchdog.arouse";

    private Intent mNotifyIntent;

    private PendingIntent mPendingIntent;

    /**
     * Default repeat period in milliseconds: 10*60*1000 = 600000, ten minutes.
     */
    private long mIntervalTime = 10*60*1000l;

    private boolean mIsOpen = false;

    /**
     * Read only when watch arms the alarm, so a change made after watch applies only after stop
     * and a new watch.
     */
    public WatchDog setIntervalTime(long time) {
        mIntervalTime = time;
        return this;
    }

    public WatchDog setNotifyIntent(Intent intent) {
        mNotifyIntent = intent;
        return this;
    }

    public WatchDog watch(Context context) {
        if (!mIsOpen) {
            mIsOpen = true;
            registerReceiver(context);
            initAlarm(context);
        }
        return this;
    }

    private void registerReceiver(Context context) {
        context.registerReceiver(mMsgReceiver, new IntentFilter(ACTION_ALARM));
    }

    private void unregisterReceiver(Context context) {
        try{
            context.unregisterReceiver(mMsgReceiver);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }



    private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushUtils.log("WatchDog receive");
            context.startService(mNotifyIntent);
        }
    };

    public void stop(Context context) {
        // The alarm is cancelled even when not open, so calling stop repeatedly does no harm.
        cancelAlarm(context);
        if (mIsOpen) {
            mIsOpen = false;
            unregisterReceiver(context);
        }
    }

    private void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getPendingIntent(context);
        try {
            am.cancel(pi);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAlarm(Context context) {
        // Clears any earlier schedule for this PendingIntent before setting the new one.
        cancelAlarm(context);
        PendingIntent pi = getPendingIntent(context);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger comes one interval after the current wall-clock time and wakes the
        // device; with the default it fires ten minutes after watch and every ten minutes after
        // that.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+mIntervalTime, mIntervalTime, pi);
    }

    private PendingIntent getPendingIntent(Context context) {
        if (mPendingIntent == null) {
            Intent intent = new Intent(ACTION_ALARM);
            mPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        }
        return mPendingIntent;
    }

}
