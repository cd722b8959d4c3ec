/*
 * Posts an ongoing status-bar notification for a call and returns a CallNotify that listens for
 * its broadcasts. The notification's delete and content intents, and an RTC_WAKEUP alarm set
 * keepTime seconds ahead, all broadcast one action with a status extra; the CallNotify's receiver
 * starts the target intent on a click and, on removal or timeout, calls the dismiss listener and
 * releases itself. release cancels the notification, unregisters the receiver, cancels the alarm
 * and marks the notice released. Starting a new notice first releases the previous one, and any
 * exception while building makes startCallNotify return null.
 */
package com.talleno.call.views;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;

import com.talleno.call.R;
import com.talleno.call.callback.OnDismissListener;

public class CallNotifyBuilder {

    private String title;
    private String content;
    /**
     * Fixed id, so each new notice replaces the previous notification in the status bar.
     */
    private int localNotifyId = 4444444;
    /**
     * The notice last started. A new notice releases it first, so only one receiver answers the
     * shared action and the shared alarm.
     */
    private static CallNotify sCallNotify;
    private Intent target;
    private OnDismissListener onDismissListener = null;
    /**
     * Seconds; initAlarm multiplies by 1000, e.g. 30 sets the alarm 30000 ms from now.
     */
    private long keepTime = 30;

    public static CallNotifyBuilder createInstance() {
        return new CallNotifyBuilder();
    }

    public CallNotifyBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CallNotifyBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public CallNotifyBuilder setTarget(Intent target) {
        this.target = target;
        return this;
    }

    /**
     * Values of the status extra, also used as the request codes of the delete and click
     * PendingIntents; their intents share one action and differ only in extras, so distinct codes
     * keep one from replacing the other.
     */
    private static final int STATUS_REMOVED = 1;
    private static final int STATUS_CLICK = 2;
    private final String ACTION_CALL = "com.oeshop.call.calling.notify";

    public CallNotify startCallNotify(Context context) {
        CallNotify notify = null;
        try {
            if (sCallNotify != null) {
                sCallNotify.release();
            }
            Intent deleteIntent = new Intent(ACTION_CALL);
            deleteIntent.putExtra("status", STATUS_REMOVED);
            // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces its extras
            // with this intent's.
            PendingIntent deletePi = PendingIntent.getBroadcast(context, STATUS_REMOVED, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent intent = new Intent(ACTION_CALL);
            intent.putExtra("status", STATUS_CLICK);
            PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context, STATUS_CLICK, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(content)
                    .setSmallIcon(R.drawable.ic_oe_app)
                    .setAutoCancel(false)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setDeleteIntent(deletePi)
                    .setContentIntent(contentPendingIntent);
            Notification notification = builder.build();
            // Ongoing replaces any flags the builder set, and the user cannot swipe the
            // notification away.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(localNotifyId, notification);

            // The fields must be set before registerReceiver, which uses mContext, mAction and
            // keepTime.
            notify = new CallNotify();
            notify.mOnDismissListener = onDismissListener;
            notify.mNotificationManager = notificationManager;
            notify.mNotificationId = localNotifyId;
            notify.mAction = ACTION_CALL;
            notify.mContext = context;
            notify.mTarget = target;
            notify.keepTime = keepTime;
            notify.registerReceiver();
            // Stored only on success; if an exception is thrown, the previous notice has already
            // been released and null is returned.
            sCallNotify = notify;

        } catch (Exception e) {
            e.printStackTrace();
            notify = null;
        }
        return notify;
    }

    /**
     * State of one posted notice and the receiver that answers its broadcasts.
     */
    public static class CallNotify {

        private NotificationManager mNotificationManager;
        private int mNotificationId;
        private String mAction;
        private OnDismissListener mOnDismissListener = null;
        private Context mContext;
        private Intent mTarget;
        private long keepTime;

        public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing status extra counts as a click.
                int status = intent.getIntExtra("status", STATUS_CLICK);
                switch (status) {
                    case STATUS_REMOVED: {
                        if (mOnDismissListener != null) {
                            mOnDismissListener.onDismiss();
                        }
                        // Unregisters this receiver from inside its own onReceive, so later
                        // broadcasts reach it no more.
                        release();
                        break;
                    }
                    case STATUS_CLICK: {
                        // The notice stays posted; only the timeout alarm is cancelled, so it no
                        // longer dismisses itself.
                        context.startActivity(mTarget);
                        cancelAlarm(context);
                        break;
                    }
                }
            }
        };

        /**
         * Registers for the shared action, then arms the timeout alarm; a registration failure is
         * logged and the alarm is still set.
         */
        private void registerReceiver() {
            try {
                mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(mAction));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            initAlarm(mContext);
        }

        private void unregisterReceiver() {
            try {
                mContext.unregisterReceiver(mBroadcastReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            cancelAlarm(mContext);
        }

        public void release() {
            // mNotificationManager marks a live notice, so a second release does nothing.
            if (mNotificationManager != null) {
                mNotificationManager.cancel(mNotificationId);
                unregisterReceiver();
                mContext = null;
                mNotificationManager = null;
                mOnDismissListener = null;
            }
        }

        /**
         * True after release, which clears mContext.
         */
        public boolean isRelease() {
            return mContext == null;
        }

        private void cancelAlarm(Context context) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent intent = getPendingIntent(context);
            try {
                am.cancel(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void initAlarm(Context context) {
            // Clears any alarm already pending for the same PendingIntent before setting the new
            // one.
            cancelAlarm(context);
            PendingIntent pi = getPendingIntent(context);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at wall-clock time and wakes the device; the broadcast carries
            // STATUS_REMOVED, so a timeout is handled like a removal.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + keepTime * 1000, pi);
        }

        private PendingIntent getPendingIntent(Context context) {
            Intent intent = new Intent(mAction);
            intent.putExtra("status", STATUS_REMOVED);
            // Request code 0 with no flags returns the existing matching PendingIntent when one
            // exists, so cancelAlarm matches the one initAlarm set, apart from the delete and
            // click codes 1 and 2.
            return PendingIntent.getBroadcast(context, 0, intent, 0);
        }
    }

    /**
     * Copied into the next notice started; it is called when that notice is removed or times out.
     */
    public CallNotifyBuilder setOnDismissListener(OnDismissListener dismissListener) {
        onDismissListener = dismissListener;
        return this;
    }

}
