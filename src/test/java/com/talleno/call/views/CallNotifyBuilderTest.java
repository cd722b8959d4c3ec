/*
 * Checks under Robolectric that a second call notice takes the place of the first. After two
 * notices are posted, tapping the one shown starts only the second target.
 */
package com.talleno.call.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallNotifyBuilderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSecondNoticeReplacesTheFirstSoATapOpensOnlyItsTarget() throws Exception {
        CallNotifyBuilder.createInstance().setTitle("Call").setContent("c-101")
                .setTarget(new Intent("first").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).startCallNotify(app);
        CallNotifyBuilder.createInstance().setTitle("Call").setContent("c-102")
                .setTarget(new Intent("second").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).startCallNotify(app);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification the shadow manager holds, which the test expects to carry
        // the second notice's intent.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        shown.contentIntent.send();
        // Running the main looper lets the sent PendingIntent start its activity before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("second", shadowOf(app).getNextStartedActivity().getAction());
        // No further activity was started, so the first target was not launched as well.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
