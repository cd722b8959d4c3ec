/*
 * Sets up and tears down what every call-screen test shares. The app host is pointed at a local
 * HTTP backend, and static call state in TalkBackApi, TalkBackHelper and CallMessageReceiver is
 * reset. Every talkback permission is granted, and a media-player info provider records each
 * played source. Subclasses open screens through open so tearDownCall can destroy them, start the
 * SIP service with bringUpSip or sipAlreadyUp, answer permission requests with refuse, and move
 * the main looper with idle or await. Hang-up notices are read back from the backend's recorded
 * requests by hangUps.
 */
package com.talleno.shop.merchant.talkback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.talleno.call.receiver.CallMessageReceiver;
import com.talleno.shop.merchant.R;
import com.talleno.shop.merchant.talkback.tools.TalkBackHelper;
import com.talleno.shop.merchant.talkback.tools.TalkBackPermission;
import com.talleno.talkback.LinphoneService;
import com.talleno.talkback.api.TalkBackApi;
import com.torsano.config.ConfigManager;
import com.torsano.config.model.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.linphone.LinphonePreferences;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;

/** The call screens' surroundings: backend stand-in, SIP service, granted permissions, prompts. */
abstract class CallScreenTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every data source the shadow media player was asked about; tests check prompts by comparing
     * entries with raw(id).
     */
    final List<DataSource> played = new ArrayList<>();
    /**
     * Each controller opened through open; tearDownCall destroys those still alive, and tests
     * reach the latest one by index to drive its lifecycle.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();
    BackendServer backend;
    /**
     * Set by bringUpSip or sipAlreadyUp and left null when a test never starts the service, which
     * tearDownCall checks before destroying it.
     */
    ServiceController<LinphoneService> sip;

    @Before
    public void setUpCall() throws Exception {
        // The server's url() becomes the app host below, so requests the app builds from that host
        // reach this server and are recorded.
        backend = new BackendServer(0);
        // The hang-up path answers with null; hangUps later reads the request bodies the server
        // recorded for it.
        backend.route("merchant/merchantUser/hangUpVideo", call -> null);
        ConfigManager.init(app);
        UrlConfig.setAppHost(backend.url());
        // Clears the TalkBackApi singleton and the receiver's stored ringtone so a value left by
        // an earlier test is not reused against this test's backend.
        clearStatic(TalkBackApi.class, "instance");
        clearStatic(CallMessageReceiver.class, "systemRingtone");
        // Also clears the hang-up callback, the in-call flag and the helper's service reference;
        // several tests assert on mIsCalling, so it must start false.
        TalkBackApi.addNoticeServiceHangupCallBack(null);
        TalkBackApi.mIsCalling = false;
        TalkBackHelper.mTakService = null;
        // Grants every permission the talkback screens ask for; tests that need a refusal deny it
        // again with denyPermissions before opening a screen.
        shadowOf(app).grantPermissions(TalkBackPermission.getTalkBackAppPermission());
        // Each source the player prepares passes through here, so played collects the ringback and
        // every prompt. The duration sets when completion fires as the looper clock moves: a 250
        // ms prompt has ended by the idle(300) calls tests use.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // the looping ring outlasts every test; a prompt ends after 250 ms
            return new ShadowMediaPlayer.MediaInfo(source.equals(raw(R.raw.ringback)) ? 3_600_000 : 250, 0);
        });
    }

    @After
    public void tearDownCall() {
        // Screens a test already destroyed itself are skipped; the rest are taken through pause,
        // stop and destroy.
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        if (sip != null) sip.destroy();
        // Deletes index 0 until no account is left, because each deletion shifts the remaining
        // accounts down; bringUpSip reads account 0 and needs it to be the current test's account.
        LinphonePreferences prefs = LinphonePreferences.instance();
        while (prefs.getAccountCount() > 0) prefs.deleteAccount(0);
        backend.close();
    }

    /**
     * Sets a static field to null by reflection, private or not; the field must be declared on
     * type itself, otherwise getDeclaredField throws NoSuchFieldException.
     */
    static void clearStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the activity returned is
        // already resumed; the controller is kept for teardown.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Plays the SIP service's start: the service the screen asked for is created. */
    void bringUpSip(final String account) throws Exception {
        // Robolectric only records a startService request. The service is therefore built from
        // that recorded intent and created by hand. The method then waits until registration
        // stores the expected username as account 0.
        await("SIP service started", () -> shadowOf(app).peekNextStartedService() != null);
        sip = Robolectric.buildService(LinphoneService.class, shadowOf(app).getNextStartedService()).create();
        await("account registered", () -> account.equals(LinphonePreferences.instance().getAccountUsername(0)));
    }

    /** The SIP service is already up from an earlier call. */
    void sipAlreadyUp() {
        // Creates the service without a start intent and lists it as running in the shadow
        // ActivityManager, so code that queries running services finds it.
        sip = Robolectric.buildService(LinphoneService.class).create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LinphoneService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    /** The user answers the screen's permission request, refusing only the camera. */
    static void refuseCamera(Activity screen) {
        refuse(screen, 1);
    }

    /** The user answers the screen's permission request, refusing the first `count` asked (camera, microphone). */
    static void refuse(Activity screen, int count) {
        // Builds the answer a permission request returns: the asked names plus one result each.
        // The int array starts at 0, which is PERMISSION_GRANTED, so count 2 marks indices 0 and 1
        // denied and leaves the rest granted. A count above the number asked throws
        // ArrayIndexOutOfBoundsException. The answer goes to the request the screen last started
        // for result.
        String[] asked = TalkBackPermission.getTalkBackAppPermission();
        int[] results = new int[asked.length];
        for (int i = 0; i < count; i++) results[i] = PackageManager.PERMISSION_DENIED;
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
    }

    /**
     * Moves the main looper clock forward by millis and runs every task due by then, so delayed
     * timeouts and media completions fire; idle(0) runs only what is already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 1000 times, running due main-looper tasks and then sleeping 10 ms, so results
     * from other threads can land. If the condition never holds, it fails after about 10 s with
     * what as the message. idle() does not move the clock, so delayed tasks never fire here.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError(what);
    }

    /**
     * Collects the JSON bodies of every recorded request whose path ends in
     * merchantUser/hangUpVideo; matching the suffix accepts any prefix before it.
     */
    List<JsonObject> hangUps() {
        List<JsonObject> out = new ArrayList<>();
        for (BackendServer.Call call : backend.calls()) {
            if (call.path.endsWith("merchantUser/hangUpVideo")) out.add(call.json);
        }
        return out;
    }

    /**
     * Builds the android.resource URI of a raw resource from the package name and numeric id, so
     * it can be compared with the sources recorded in played.
     */
    DataSource raw(int id) {
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id);
    }
}
