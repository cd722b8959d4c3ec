/*
 * Tests OEPushService end to end under Robolectric, against stub backend and push servers. Start
 * and end requests arrive as intents. The tests watch logins, acknowledgement reports, started
 * activities, broadcasts and alarms. Each test builds fresh servers and clears static singletons
 * the service uses, so login and call state from one test does not reach the next. Waiting is done
 * by polling with the main looper run between checks, because replies arrive on other threads and
 * as posted tasks.
 */
package com.talleno.pushlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;

import com.google.gson.JsonObject;
import com.talleno.call.helper.NoticeManager;
import com.talleno.call.models.MerchantCallMessage;
import com.talleno.call.receiver.CallMessageReceiver;
import com.talleno.pushlib.core.PushProxy;
import com.talleno.pushlib.inject.InjectHelper;
import com.talleno.pushlib.model.PushConfig;
import com.talleno.talkback.api.TalkBackApi;
import com.torsano.config.ConfigManager;
import com.torsano.config.model.UrlConfig;
import com.torsano.lib.helper.ACache;
import com.torsano.lib.helper.BroadcastHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;
import stubs.server.PushAccountEndpoint;
import stubs.server.PushServer;

@RunWith(RobolectricTestRunner.class)
public class OEPushServiceTest {
    /**
     * The phone the push account is made for; startAndLogIn sends the same number so that its
     * login counts for deviceId.
     */
    private static final String PHONE = "13800000000";
    /** Generous: a cold first login under a loaded machine takes many seconds. */
    private static final long LIMIT_MS = 60000;

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private PushServer push;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        // The backend is given 0 and its address is read back through url(), so the test fixes no
        // port.
        backend = new BackendServer(0);
        push = new PushServer();
        // Serves the backend's push-account endpoint from the accounts that push holds.
        PushAccountEndpoint.install(backend, push);
        ConfigManager.init(app);
        // Points the app's requests at the stub backend.
        UrlConfig.setAppHost(backend.url());
        // Clearing these statics makes the service build a fresh injection graph and TalkBackApi
        // instance instead of reusing one from an earlier test.
        clearStatic(InjectHelper.class, "sInjectGraph");
        clearStatic(TalkBackApi.class, "instance");
        TalkBackApi.addNoticeServiceHangupCallBack(null);
        // mIsCalling is static and the busy test sets it, so every test starts with no call under
        // way.
        TalkBackApi.mIsCalling = false;
        // Gives every data source a length of 250 ms and no preparation delay, so the ringtone can
        // be prepared and played under the shadow media player.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(250, 0);
            }
        });
        // The account id the push server holds for the phone, used to address pushes and to count
        // logins and disconnects.
        deviceId = push.account(PHONE).id;
    }

    @After
    public void tearDown() throws Exception {
        // Ends the service before the servers stop, so its connection closes while the push server
        // is still up.
        command(new Intent(app, OEPushService.class).putExtra(OEPushService.EXTRA_REQUEST, OEPushService.REQUEST_END));
        push.stop();
        backend.close();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        // The name must match a declared static field of the class, or getDeclaredField throws
        // NoSuchFieldException.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private void command(Intent intent) {
        // Each call builds a new service object, so anything carried across commands lives in
        // statics such as mPushProxy.
        Robolectric.buildService(OEPushService.class, intent).create().startCommand(0, 1);
    }

    private void startAndLogIn() throws Exception {
        PushConfig config = new PushConfig().setXid("x1").setPhoneNumber(PHONE);
        command(new Intent(app, OEPushService.class)
                .putExtra(OEPushService.EXTRA_REQUEST, OEPushService.REQUEST_START)
                .putExtra(OEPushService.EXTRA_CONFIG, config));
        // A login seen by the server does not mean the client has handled the reply, hence the
        // second wait on the proxy's own state.
        assertTrue("logged in", push.awaitLogins(deviceId, 1, LIMIT_MS));
        // Read with get(null), so mPushProxy is a static field shared by every service instance.
        final Field proxy = OEPushService.class.getDeclaredField("mPushProxy");
        proxy.setAccessible(true);
        await("client counts itself connected", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((PushProxy) proxy.get(null)).getCurState() == PushProxy.STATE_CONNECTED;
            }
        });
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // Bounded by wall-clock time rather than attempts. Each pass runs pending main-looper
        // tasks before checking, then sleeps 10 ms so other threads can progress.
        long end = System.currentTimeMillis() + LIMIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        // The message names the condition that never came true, such as "logged in".
        throw new AssertionError(what);
    }

    private void pushAction(String messageId, String action) {
        // Fails at once if push returns false for the device.
        assertTrue(push.push(deviceId, messageId, "call", action));
    }

    @Test
    public void incomingCallPushRingsAndOpensTheCallScreenWithItsExtras() throws Exception {
        startAndLogIn();
        // The action's fields become extras, as the checks below show: aco becomes registAccount
        // and videoId becomes callAccount.
        pushAction("m1", "{\"typeC\":4045,\"callId\":\"c-101\",\"videoId\":\"v-7\",\"aco\":\"a-9\","
                + "\"sipInfo\":\"127.0.0.1_5070_tcp\",\"sourceLogo\":\"http://127.0.0.1/l.png\",\"sourceName\":\"Gate 1\"}");

        await("call screen started", new Callable<Boolean>() {
            public Boolean call() {
                // The flag turns true when the call screen starts, so it serves as the signal to
                // stop waiting.
                return TalkBackApi.mIsCalling;
            }
        });
        // getNextStartedActivity takes the intent off the shadow's queue, so it can be read only
        // once.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("com.talleno.shop.merchant.talkback.InCallActivity", screen.getComponent().getClassName());
        assertEquals("c-101", screen.getStringExtra("callId"));
        assertEquals("a-9", screen.getStringExtra("registAccount"));
        assertEquals("v-7", screen.getStringExtra("callAccount"));
        assertEquals("127.0.0.1_5070_tcp", screen.getStringExtra("sipInfo"));
        assertEquals("http://127.0.0.1/l.png", screen.getStringExtra("sourceLogo"));
        assertEquals("Gate 1", screen.getStringExtra("sourceName"));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue("rings", shadowOf(vibrator).isVibrating());

        // The acknowledgement names the message, the device and state 2.
        JsonObject ack = push.awaitReports(1, LIMIT_MS).get(0);
        assertEquals("m1", ack.get("id").getAsString());
        assertEquals(deviceId, ack.get("uid").getAsString());
        assertEquals(2, ack.get("state").getAsInt());

        // Stopping the ringtone also stops the vibrator, which the last check shows.
        NoticeManager.getNoticeManager().stopRingtone();
        assertFalse("silenced", shadowOf(vibrator).isVibrating());
    }

    @Test
    public void hangUpPushReachesTheLocalBroadcast() throws Exception {
        final List<Intent> received = new ArrayList<>();
        // Registered before startAndLogIn so that a broadcast sent soon after the push cannot be
        // missed.
        BroadcastHelper.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(CallMessageReceiver.ACTION_CALLING), true);
        startAndLogIn();
        pushAction("m2", "{\"typeC\":4046,\"callId\":\"c-102\",\"msg\":\"hangup\"}");

        await("hang-up broadcast", new Callable<Boolean>() {
            public Boolean call() {
                return !received.isEmpty();
            }
        });
        Intent hangUp = received.get(0);
        // The hang-up arrives with the TYPE_HANGUP type and the call's message as serializable
        // data.
        assertEquals(CallMessageReceiver.TYPE_HANGUP, hangUp.getIntExtra(CallMessageReceiver.EXTRA_TYPE, 0));
        assertEquals("c-102", ((MerchantCallMessage) hangUp.getSerializableExtra(CallMessageReceiver.EXTRA_DATA)).getCallId());
    }

    @Test
    public void pushListEntriesAreAckedButNotDelivered() throws Exception {
        startAndLogIn();
        // One list push carries two entries, l1 and l2, of type "call".
        assertTrue(push.pushList(deviceId, "call", "l1", "l2"));

        // Reports may arrive in any order, so the ids are compared as sets.
        List<JsonObject> acks = push.awaitReports(2, LIMIT_MS);
        Set<String> ids = new HashSet<>();
        for (JsonObject ack : acks) {
            ids.add(ack.get("id").getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("l1", "l2")), ids);
        // The entries are acknowledged only; no broadcast reaches the app.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void incomingCallDuringACallIsReportedBusyAndOpensNoScreen() throws Exception {
        final List<String> notices = new ArrayList<>();
        TalkBackApi.addNoticeServiceHangupCallBack(new TalkBackApi.NoticeServiceHangupCallBack() {
            @Override
            public void notice(String callId, int callDirection, String logStatus) {
                notices.add(callId + "/" + callDirection + "/" + logStatus);
            }
        });
        // Set before the login so that the incoming call finds a call already under way.
        TalkBackApi.mIsCalling = true;
        startAndLogIn();
        pushAction("m3", "{\"typeC\":4045,\"callId\":\"c-103\",\"videoId\":\"v-7\",\"aco\":\"a-9\"}");

        await("busy notice", new Callable<Boolean>() {
            public Boolean call() {
                return !notices.isEmpty();
            }
        });
        // The notice joins call id, direction and log status with slashes: here c-103, 2 and
        // video_calling.
        assertEquals("c-103/2/video_calling", notices.get(0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logoutEndsTheConnectionAndForgetsTheConfig() throws Exception {
        startAndLogIn();
        command(new Intent(app, OEPushService.class)
                .putExtra(OEPushService.EXTRA_REQUEST, OEPushService.REQUEST_END)
                .putExtra(OEPushService.EXTRA_CONFIG, true));

        assertTrue("disconnected", push.awaitDisconnected(deviceId, LIMIT_MS));
        // The saved start config lives in ACache under this key and must be gone after the end
        // request.
        assertNull(ACache.get(app).getAsObject("key_push_start_config"));
        // A start with no intent, as a sticky restart brings, and a new startId of 2; with the
        // config gone, no login may follow.
        Robolectric.buildService(OEPushService.class).create().startCommand(0, 2);
        // A second login within 500 ms fails the test.
        assertFalse("a sticky restart stays idle", push.awaitLogins(deviceId, 2, 500));
    }

    @Test
    public void failedAccountFetchIsRetriedThenWatchedUntilTheNetworkReturns() throws Exception {
        // No REQUEST extra and no phone number; the 100 ms retry delay keeps the retries within
        // the polling steps.
        command(new Intent(app, OEPushService.class).putExtra(OEPushService.EXTRA_CONFIG,
                new PushConfig().setXid("x1").setDelayRetryTimeMillis(100)));
        // Three requests: the first fetch and two retries.
        awaitAccountRequests(3);
        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        await("watchdog armed", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(alarms).peekNextScheduledAlarm() != null;
            }
        });
        // The watchdog alarm repeats every 260000 ms, that is 260 s.
        assertEquals(260000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        // Five more simulated seconds bring no fourth request, so the retries stop after two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("two retries only", 3, backend.calls().size());

        // A connectivity broadcast makes the service fetch the account a fourth time.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitAccountRequests(4);
    }

    private void awaitAccountRequests(final int count) throws Exception {
        await(count + " account requests", new Callable<Boolean>() {
            public Boolean call() {
                // Advances the main-looper clock 100 ms per poll so delayed retries come due. The
                // check is for at least count requests, not exactly that many.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return backend.calls().size() >= count;
            }
        });
    }

    @Test
    public void reconnectsAfterTheServerDrops() throws Exception {
        startAndLogIn();
        // The push server closes the device's connection.
        push.drop(deviceId);
        assertTrue("logged in again", push.awaitLogins(deviceId, 2, LIMIT_MS));
        // The reconnect reuses the account already fetched, so the backend saw one call only.
        assertEquals("account fetched once", 1, backend.calls().size());
    }

    @Test
    public void loginNotSentBecauseTheNetworkDroppedIsRetriedWhenItReturns() throws Exception {
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved now so that the network can be restored after the handler clears it.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        final BackendServer.Handler account = PushAccountEndpoint.handler(push);
        backend.route(PushAccountEndpoint.PATH, new BackendServer.Handler() {
            @Override
            public Object handle(BackendServer.Call call) throws Exception {
                // The network drops while the account is on its way, so the login is not sent.
                shadowOf(connectivity).setActiveNetworkInfo(null);
                // Then answers just as the usual account endpoint would.
                return account.handle(call);
            }
        });
        command(new Intent(app, OEPushService.class).putExtra(OEPushService.EXTRA_CONFIG,
                new PushConfig().setXid("x1").setPhoneNumber(PHONE).setDelayRetryTimeMillis(100)));
        Field field = OEPushService.class.getDeclaredField("mPushProxy");
        field.setAccessible(true);
        // Read right after the command, so the service must have set the static proxy by then.
        final PushProxy proxy = (PushProxy) field.get(null);
        await("login attempt over", new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the client leaves STATE_CONNECTING, whatever state it reaches.
                return proxy.getCurState() != PushProxy.STATE_CONNECTING;
            }
        });
        assertFalse("not connected without a login", proxy.getCurState() == PushProxy.STATE_CONNECTED);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Restores the saved network and announces it; the client must then send the login it
        // skipped.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("logged in once the network is back", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // A timeout of 0 only checks the logins seen so far, and the 100 ms idle steps let
                // delayed work run between checks.
                return push.awaitLogins(deviceId, 1, 0);
            }
        });
    }
}
