/*
 * Tests the TalkBackApi singleton with a Robolectric-built LinphoneService. setUp initialises
 * config, clears the static singleton by reflection and stores the SIP server IP and port.
 * tearDown destroys any service built, deletes every Linphone account and clears the singleton
 * again, so no test inherits another's state. The tests poll with a 30-second limit for one of
 * three things: a started-service intent, the registration callback (idling the main looper
 * meanwhile), or a log line under "TalkBackApi".
 */
package com.talleno.talkback.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talleno.talkback.LinphoneService;
import com.talleno.talkback.utils.SettingsUtils;
import com.torsano.config.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.PayloadType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TalkBackApiTest {
    /** Generous, for a loaded machine. */
    private static final long LIMIT_MS = 30000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that build the service; tearDown skips destroy while it is null.
     */
    private ServiceController<LinphoneService> sip;

    @Before
    public void setUp() throws Exception {
        ConfigManager.init(app);
        resetSingleton();
        SettingsUtils.setLinPhoneIP(app, "127.0.0.1");
        SettingsUtils.setLinPhonePort(app, "5070");
    }

    @After
    public void tearDown() throws Exception {
        if (sip != null) sip.destroy();
        LinphonePreferences prefs = LinphonePreferences.instance();
        while (prefs.getAccountCount() > 0) prefs.deleteAccount(0);
        resetSingleton();
    }

    /**
     * Writes null into the private static "instance" field, so the next getInstance builds a new
     * object.
     */
    static void resetSingleton() throws Exception {
        Field f = TalkBackApi.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void startsTheSipServiceSavesTheAccountAndCallsBackWhenReady() throws Exception {
        TalkBackApi api = TalkBackApi.getInstance(app);
        // With no account set, starting is refused and returns false.
        assertFalse("no account, no start", api.startTalkBackService());

        // An AtomicInteger lets the polling loop read a count that the callback bumps.
        final AtomicInteger registered = new AtomicInteger();
        api.addLinphoneServiceStartCallBack(new TalkBackApi.LinphoneServiceStartCallBack() {
            @Override
            public void doRegiste() {
                registered.incrementAndGet();
            }
        });
        assertTrue(api.setAccount("1001").startTalkBackService());

        // Robolectric records startService intents instead of running them, so the test builds the
        // service from the recorded intent itself.
        Intent started = awaitStartedService();
        assertEquals("com.merchant.talkback.action.TALKBACKSERVICE", started.getAction());
        sip = Robolectric.buildService(LinphoneService.class, started).create();
        long end = System.currentTimeMillis() + LIMIT_MS;
        // Sleeps and idles the main looper in turn until the callback fires or the limit passes.
        while (registered.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly one call: the callback must not fire again once the service is ready.
        assertEquals(1, registered.get());
        LinphonePreferences prefs = LinphonePreferences.instance();
        assertEquals(1, prefs.getAccountCount());
        assertEquals("1001", prefs.getAccountUsername(0));
        assertEquals("127.0.0.1:5070", prefs.getAccountDomain(0));
        // With no transport setting stored, the account uses TCP; the next test stores "1" and
        // gets UDP.
        assertEquals(LinphoneAddress.TransportType.LinphoneTransportTcp, prefs.getAccountTransport(0));
        assertTrue(prefs.isEchoCancellationEnabled());
        LinphoneCore lc = LinphoneManager.getLc();
        // Each video codec must be enabled if and only if its MIME type is VP8; the MIME string is
        // the failure message.
        for (PayloadType pt : lc.getVideoCodecs()) {
            assertEquals(pt.getMime(), pt.getMime().equals("VP8"), lc.isPayloadTypeEnabled(pt));
        }
    }

    @Test
    public void savedAccountFollowsTheTransportSettingAndReplacesTheOldOne() throws Exception {
        // Built without an intent, so the service is up before any account is saved.
        sip = Robolectric.buildService(LinphoneService.class).create();
        TalkBackApi api = TalkBackApi.getInstance(app);
        LinphonePreferences prefs = LinphonePreferences.instance();

        api.saveCreatedAccount("1001", "1001", "127.0.0.1:5070");
        SettingsUtils.setLinphoneProtype(app, "1");
        // Saving the same account again after the transport setting changes leaves one account,
        // now on UDP.
        api.saveCreatedAccount("1001", "1001", "127.0.0.1:5070");
        assertEquals(1, prefs.getAccountCount());
        assertEquals(LinphoneAddress.TransportType.LinphoneTransportUdp, prefs.getAccountTransport(0));

        // A different username still leaves a single account, now with that username.
        api.saveCreatedAccount("1002", "1002", "127.0.0.1:5070");
        assertEquals(1, prefs.getAccountCount());
        assertEquals("1002", prefs.getAccountUsername(0));
    }

    @Test
    public void startWithTheServiceUpAndNoCallbackSavesTheAccountAndEnds() throws Exception {
        sip = Robolectric.buildService(LinphoneService.class).create();
        // Lists LinphoneService among the shadow ActivityManager's running services, so the API
        // sees the service as already up.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LinphoneService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        final AtomicReference<Throwable> crash = new AtomicReference<>();
        // Swaps in a handler that records uncaught exceptions, so a crash on another thread fails
        // the assertions below; finally restores the old handler.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            assertTrue(TalkBackApi.getInstance(app).setAccount("1001").startTalkBackService());
            long end = System.currentTimeMillis() + LIMIT_MS;
            // Stops on a crash, on the expected log line, or at the limit, whichever comes first.
            while (crash.get() == null && !logged("logout saveCreatedAccount out") && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }

        assertNull(crash.get());
        assertTrue(logged("logout saveCreatedAccount out"));
        assertEquals("1001", LinphonePreferences.instance().getAccountUsername(0));
    }

    /**
     * Exact match against messages logged under the "TalkBackApi" tag.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkBackApi")) {
            if (msg.equals(item.msg)) return true;
        }
        return false;
    }

    /**
     * getNextStartedService removes the intent it returns, so each recorded start is seen once; an
     * AssertionError is thrown after the limit.
     */
    private Intent awaitStartedService() throws InterruptedException {
        long end = System.currentTimeMillis() + LIMIT_MS;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) return intent;
            Thread.sleep(10);
        }
        throw new AssertionError("SIP service not started");
    }
}
