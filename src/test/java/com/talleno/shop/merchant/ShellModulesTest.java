/*
 * Calls the React Native modules of a running MainActivity the way JavaScript would, against a
 * stub backend whose video-call endpoints know a few shops and users. Each test reads the outcome
 * from what the app produced: events emitted to JavaScript, alert dialogs, started activities and
 * services, toasts, and the static call flag in TalkBackApi. Wifi is on unless a test turns it
 * off. Asynchronous answers are awaited by polling, with the main looper run between checks.
 */
package com.talleno.shop.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableNativeMap;
import com.talleno.pushlib.OEPushService;
import com.talleno.pushlib.model.PushConfig;
import com.talleno.shop.merchant.reactnative.module.FetchInfoFromJS;
import com.talleno.shop.merchant.reactnative.module.ImeiModule;
import com.talleno.shop.merchant.reactnative.module.TalkbackModule;
import com.talleno.shop.merchant.talkback.model.MerchantOutCallReqeuest;
import com.talleno.shop.merchant.talkback.tools.TalkBackHelper;
import com.talleno.talkback.api.TalkBackApi;
import com.talleno.talkback.utils.SettingsUtils;
import com.torsano.config.model.UrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;
import stubs.server.VideoCallEndpoints;

/** The shell's jobs, called on the running app's modules as JavaScript would. */
@RunWith(RobolectricTestRunner.class)
public class ShellModulesTest {
    /**
     * The shop registered with xid x1 and video id m1. Shops 7 and 8 are registered too, with 8
     * given false as its last flag.
     */
    private static final int SHOP = 12345678;

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ReactContext react;
    private BackendServer backend;
    private VideoCallEndpoints calls;

    @Before
    public void setUp() throws Exception {
        // Static flag; a call left open by an earlier test would make the next request be dropped.
        TalkBackApi.mIsCalling = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken from the app's React Native host once the activity is set up, so modules and
        // emitted events belong to the running app.
        react = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        backend = new BackendServer(0);
        calls = new VideoCallEndpoints("127.0.0.1", 5060, "udp").install(backend)
                .shop(SHOP, "x1", "m1", true).shop(7, "x7", "m7", true).shop(8, "x8", "m8", false)
                .user("13900000001", "u1", true).user("13900000002", "u2", false);
        UrlConfig.setAppHost(backend.url());
        // Every test starts on wifi, which decides whether a call opens at once or asks first.
        wifi(true);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private void wifi(boolean on) {
        // Replaces the wifi entry in the shadow connectivity manager with one that is connected or
        // disconnected as asked.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0,
                        on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private Map.Entry<String, Object> event(String name, Object payload) {
        // Map.Entry equality compares key and value, so this matches an emitted event with the
        // same name and payload.
        return new AbstractMap.SimpleImmutableEntry<>(name, payload);
    }

    private List<Map.Entry<String, Object>> events() {
        return react.getEmittedEvents();
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // At most 1000 checks with 10 ms sleeps, about ten seconds or more. Main-looper tasks run
        // before each check.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError(what);
    }

    /** JavaScript's jumpToVideoController, then waits until the app has acted on the answer. */
    private void jump(int shopId, String xid, String phone, Callable<Boolean> acted) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", shopId);
        params.put("xid", xid);
        params.put("url", "http://img/u.png");
        params.put("userName", "Li");
        params.put("userPhone", phone);
        // The callback throws, so any call to it fails the test; answers must come as events,
        // dialogs or activities.
        react.getNativeModule(FetchInfoFromJS.class).jumpToVideoController(new ReadableNativeMap(params), args -> {
            throw new AssertionError("callback invoked");
        });
        // The condition was built before the call, so it measures change from the state before the
        // request.
        await("answered", acted);
    }

    private Callable<Boolean> newEvent() {
        // The count is taken when newEvent is called, which is before jump sends the request,
        // since arguments are evaluated first.
        int count = events().size();
        return () -> events().size() > count;
    }

    private Callable<Boolean> newDialog() {
        // Clearing the shadow's dialogs keeps an older dialog from satisfying the wait.
        ShadowAlertDialog.reset();
        return () -> dialog() != null;
    }

    private Callable<Boolean> activityStarted() {
        // Peeks rather than takes, so assertOutCallStarted can still read the intent.
        return () -> shadowOf(activity).peekNextStartedActivity() != null;
    }

    private void assertOutCallStarted(boolean online) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talleno.shop.merchant.talkback.OutCallActivity", started.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(online, started.getBooleanExtra("isOnLine", !online));
    }

    private void click(int button) {
        dialog().getButton(button).performClick();
        // Runs what the click posted before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void getImeiAnswersTheDeviceIdWithThePermissionAndAsksWithout() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(" 865000000000001 ");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
        ImeiModule imei = react.getNativeModule(ImeiModule.class);

        // Without the permission an empty imei is emitted and the permission is requested.
        imei.getImei();
        assertEquals(event("imei", ""), events().get(events().size() - 1));
        assertEquals(ImeiModule.IMEI_PERMISSION_REQUEST, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is granted, the result emits the device id with its spaces trimmed.
        activity.onRequestPermissionsResult(99, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(event("imei", "865000000000001"), events().get(events().size() - 1));

        int count = events().size();
        imei.getImei();
        shadowOf(tm).setDeviceId(null);
        // With no device id, the ANDROID_ID, here a1d, is emitted instead.
        imei.getImei();
        // Exactly one event per call.
        assertEquals(count + 2, events().size());
        assertEquals(event("imei", "865000000000001"), events().get(count));
        assertEquals(event("imei", "a1d"), events().get(count + 1));
    }

    @Test
    public void aPermissionResultReachesTheReactListenerInEachApp() {
        for (Class<? extends ReactActivity> app : Arrays.asList(MainActivity.class,
                com.talleno.school.MainActivity.class, com.talleno.parents.MainActivity.class)) {
            ReactActivity screen = Robolectric.buildActivity(app).setup().get();
            List<Integer> answered = new ArrayList<>();
            String[] camera = {Manifest.permission.CAMERA};
            // Each of the three apps' main activities must pass the result to the listener given
            // to requestPermissions.
            screen.requestPermissions(camera, 7, (code, permissions, results) -> answered.add(code));
            screen.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_GRANTED});
            // The message names the activity class whose listener was not reached.
            assertEquals(app.getName(), Arrays.asList(7), answered);
        }
    }

    @Test
    public void setInitPushInfoStartsThePushServiceWithTheConfig() {
        Map<String, Object> params = new HashMap<>();
        params.put("isVideoOpen", 1);
        params.put("phone", "13800000000");
        params.put("xid", "x1");
        // With isVideoOpen 1, a phone and an xid, the module starts OEPushService.
        react.getNativeModule(TalkbackModule.class).setInitPushInfo(new ReadableNativeMap(params));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OEPushService.class.getName(), started.getComponent().getClassName());
        // The request extra is 1, and the config carries the xid and phone sent from JavaScript.
        assertEquals(1, started.getIntExtra("request", 0));
        PushConfig config = (PushConfig) started.getSerializableExtra("config");
        assertEquals("x1", config.getXid());
        assertEquals("13800000000", config.getPhoneNumber());
    }

    @Test
    public void jumpToVideoControllerOpensTheOutgoingCallOnWifi() throws Exception {
        jump(SHOP, "x1", "13900000001", activityStarted());

        BackendServer.Call request = backend.calls().get(0);
        // The out-call request carries the shop and phone from the params.
        assertEquals(SHOP, request.json.get("shopId").getAsInt());
        assertEquals("13900000001", request.json.get("userPhone").getAsString());
        assertOutCallStarted(true);
        assertTrue(TalkBackApi.mIsCalling);
        assertEquals("m1", TalkBackHelper.mMyVideoId);
        assertEquals("1", SettingsUtils.getLinphoneProtype(app));
        assertEquals("127.0.0.1:5060", SettingsUtils.getLinPhoneHost(app));

        // A second request while calling is dropped.
        react.getNativeModule(FetchInfoFromJS.class).jumpToVideoController(
                new ReadableNativeMap(new HashMap<String, Object>()), null);
        // The backend still saw one call, so the request made while calling sent nothing.
        assertEquals(1, backend.calls().size());
    }

    @Test
    public void offWifiTheUserIsAskedFirstAndCancelHangsUp() throws Exception {
        wifi(false);
        // Off wifi the call is not started; a dialog asks first.
        jump(SHOP, "x1", "13900000001", newDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Cancel sends a hang-up as the second backend call, with callId 1, callType 1 and msg
        // hangup, and the endpoints close call 1.
        click(AlertDialog.BUTTON_NEGATIVE);
        await("hung up", () -> backend.calls().size() == 2);
        BackendServer.Call hangUp = backend.calls().get(1);
        assertEquals("1", hangUp.param("callId"));
        assertEquals("1", hangUp.param("callType"));
        assertEquals("hangup", hangUp.param("msg"));
        assertFalse(calls.isOpen("1"));
        assertFalse(TalkBackApi.mIsCalling);

        // The same request confirmed with the positive button starts the online call.
        jump(SHOP, "x1", "13900000001", newDialog());
        click(AlertDialog.BUTTON_POSITIVE);
        assertOutCallStarted(true);
        assertTrue(TalkBackApi.mIsCalling);
    }

    @Test
    public void serverCodesReachJavaScriptTheDialogsOrTheOfflineScreen() throws Exception {
        // Shop 99 is unknown, so the answer goes to JavaScript as an AndroidToRnMessage event of
        // type 1.
        jump(99, "x1", "13900000001", newEvent());
        assertEquals(event("AndroidToRnMessage", "{\"data\":\"\",\"type\":1}"), events().get(events().size() - 1));

        // Shop 8 was registered with false: a dialog with fixed text appears, and confirming it
        // emits type 2.
        jump(8, "x8", "13900000001", newDialog());
        assertEquals("视频看货功能未开启", shadowOf(dialog()).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(event("AndroidToRnMessage", "{\"data\":\"\",\"type\":2}"), events().get(events().size() - 1));

        // Phone 13900000009 is not a registered user, so confirming the dialog emits type 3.
        jump(7, "x7", "13900000009", newDialog());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(event("AndroidToRnMessage", "{\"data\":\"\",\"type\":3}"), events().get(events().size() - 1));

        // User 13900000002, registered with false, gets the offline call screen, and mIsCalling
        // stays false.
        jump(7, "x7", "13900000002", activityStarted());
        assertOutCallStarted(false);
        assertFalse(TalkBackApi.mIsCalling);

        // The user is already in a call with another shop: one button, nothing sent.
        TalkBackHelper.mTakService.getOutCallInfo(new MerchantOutCallReqeuest("x1", "13900000001", SHOP)).toBlocking().single();
        // Counted after the blocking call above opened a call between this user and SHOP.
        int count = events().size();
        jump(7, "x7", "13900000001", newDialog());
        // Only the positive button remains, and confirming it emits no event.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(count, events().size());
    }

    @Test
    public void transportErrorShowsTheNetworkToast() throws Exception {
        // With the backend closed, the request fails before any reply.
        backend.close();
        react.getNativeModule(FetchInfoFromJS.class).jumpToVideoController(new ReadableNativeMap(
                new HashMap<String, Object>() {{ put("shopId", SHOP); }}), null);
        // The toast is the only answer; no call starts and no screen opens.
        await("toast", () -> "网络异常，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TalkBackApi.mIsCalling);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
