/*
 * Drives the outgoing-call screen from the JavaScript bridge. call sets up MainActivity and
 * invokes FetchInfoFromJS.jumpToVideoController with the shop and callee details. It then opens
 * the OutCallActivity that request starts. VideoCallEndpoints, installed on the shared backend in
 * setUp, knows the SIP host, shop 12 and two callees, and calls.isOpen reports whether call 1 is
 * still open there. After the shop's account registers, the Linphone peer calls in as the callee,
 * and tests check ringback, prompts, clocks, peer messages and hang-up notices.
 */
package com.talleno.shop.merchant.talkback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReadableNativeMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talleno.call.receiver.CallMessageReceiver;
import com.talleno.shop.merchant.MainActivity;
import com.talleno.shop.merchant.R;
import com.talleno.shop.merchant.reactnative.module.FetchInfoFromJS;
import com.talleno.talkback.api.TalkBackApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubs.server.VideoCallEndpoints;

@RunWith(RobolectricTestRunner.class)
public class OutCallActivityTest extends CallScreenTest {
    private VideoCallEndpoints calls;
    private OutCallActivity screen;

    @Before
    public void setUp() {
        // Shop 12 with xid x1 registers as SIP account m-12. Callee 13900000001 is u-1 and flagged
        // true; 13900000002 is u-2 and flagged false, which offlineCalleeGetsTheNotOnlinePrompt
        // relies on.
        calls = new VideoCallEndpoints("127.0.0.1", 5070, "tcp").install(backend)
                .shop(12, "x1", "m-12", true).user("13900000001", "u-1", true).user("13900000002", "u-2", false);
        // Reports a connected Wi-Fi network, so any connectivity check the app makes before
        // calling finds one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** JavaScript asks to call the user; the backend's answer opens the call screen. */
    private void call(String phone) throws Exception {
        // MainActivity is set up first so the React context used below exists; it is kept in
        // screens for teardown.
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", 12);
        params.put("xid", "x1");
        params.put("url", "");
        params.put("userName", "Li");
        params.put("userPhone", phone);
        ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                .getNativeModule(FetchInfoFromJS.class).jumpToVideoController(new ReadableNativeMap(params), null);
        // The screen start follows the backend's answer, so this polls for the started activity
        // before opening it.
        await("call screen requested", () -> shadowOf(app).peekNextStartedActivity() != null);
        screen = open(OutCallActivity.class, shadowOf(app).getNextStartedActivity());
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private LinphoneCore calleeCallsIn() {
        LinphoneCore lc = LinphoneManager.getLc();
        // The callee calls in from u-1 at the SIP host with video, and the outgoing screen is
        // expected to take that call.
        lc.peerCalls("u-1", "127.0.0.1:5070", true);
        idle(0);
        return lc;
    }

    @Test
    public void screenRingsAcceptsTheCalleesCallAndHangsUp() throws Exception {
        call("13900000001");
        bringUpSip("m-12");
        // Ringback runs once the service is up and m-12 is registered.
        assertTrue("ringback", LinphoneManager.getInstance().isRinging());
        assertEquals("Li", text(R.id.tv_outcall_name_vedio));

        LinphoneCall call = calleeCallsIn().getCurrentCall();
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());
        assertTrue(call.getCurrentParamsCopy().getVideoEnabled());
        assertFalse(LinphoneManager.getInstance().isRinging());
        assertEquals(View.VISIBLE, view(R.id.sv_outcall_videoSurface).getVisibility());
        // 1.5 s of looper time shows as 00:00:01 in the status view, which also serves as the call
        // clock.
        idle(1_500);
        assertEquals("00:00:01", text(R.id.tv_outcall_status_vedio));

        view(R.id.rl_outcall_iv_jieting_hangUp).performClick();
        // The hang-up closes call 1 on the backend; its notice carries callType 1 and msg hangup.
        await("hang-up notice", () -> !calls.isOpen("1"));
        JsonObject notice = hangUps().get(0);
        assertEquals(1, notice.get("callType").getAsInt());
        assertEquals("hangup", notice.get("msg").getAsString());
        assertEquals(0, LinphoneManager.getLc().getCallsNb());
        await("closed", () -> screen.isFinishing());
        assertFalse(TalkBackApi.mIsCalling);
    }

    @Test
    public void screenClosedBeforeTheServiceIsUpIsLeftAloneWhenItComesUp() throws Exception {
        call("13900000001");
        view(R.id.rl_outcall_iv_jieting_hangUp).performClick();
        await("closed", () -> screen.isFinishing());
        // The closed screen is destroyed before the service starts. No ringback follows, and the
        // callee's call that still arrives is ended by the test, leaving none.
        screens.get(screens.size() - 1).pause().stop().destroy();
        bringUpSip("m-12");
        assertFalse("no ringback", LinphoneManager.getInstance().isRinging());

        LinphoneCore lc = calleeCallsIn();
        lc.terminateCall(lc.getCurrentCall());
        idle(0);
        assertEquals(0, lc.getCallsNb());
    }

    @Test
    public void screenPausedWhileRingingStillTakesTheCalleesCall() throws Exception {
        call("13900000001");
        bringUpSip("m-12");
        // A pause and resume while ringing must not stop the screen from taking the callee's call.
        screens.get(screens.size() - 1).pause().resume();
        assertEquals(LinphoneCall.State.StreamsRunning, calleeCallsIn().getCurrentCall().getState());
    }

    @Test
    public void callAfterAnIncomingCallRangOpensBeforeTheServiceIsUp() throws Exception {
        new CallMessageReceiver().onReceive(app, 4045, new JsonParser().parse(
                "{\"typeC\":4045,\"callId\":\"in-1\",\"videoId\":\"v-7\",\"aco\":\"a-9\"}").getAsJsonObject());
        // The incoming screen's start is taken off the queue unopened, so the next peek inside
        // call sees only the outgoing screen.
        shadowOf(app).getNextStartedActivity();
        TalkBackApi.mIsCalling = false; // that call has ended
        call("13900000001");
        bringUpSip("m-12");
        assertTrue("ringback", LinphoneManager.getInstance().isRinging());
    }

    @Test
    public void busyCalleeEndsTheCallWithTheBusyPrompt() throws Exception {
        call("13900000001");
        bringUpSip("m-12");
        // A hang-up push for call 1 while ringing shows the busy status text and plays the busy
        // prompt. The screen stays open until the 250 ms prompt completes, which idle(300) allows.
        new CallMessageReceiver().onReceive(app, 4046,
                new JsonParser().parse("{\"typeC\":4046,\"callId\":\"1\",\"msg\":\"hangup\"}").getAsJsonObject());
        idle(0);
        assertEquals("用户忙碌中...", text(R.id.tv_outcall_status_vedio));
        assertTrue(played.contains(raw(R.raw.talkback_user_busy)));
        assertFalse(screen.isFinishing());
        idle(300);
        assertTrue("closed when the prompt ends", screen.isFinishing());
    }

    @Test
    public void offlineCalleeGetsTheNotOnlinePrompt() throws Exception {
        // No bringUpSip here: the status text and not-online prompt follow from the backend's
        // answer for the offline callee, and the screen closes when the prompt ends.
        call("13900000002");
        assertEquals("用户不在线", text(R.id.tv_outcall_status_vedio));
        assertTrue(played.contains(raw(R.raw.talkback_user_not_online)));
        idle(300);
        assertTrue(screen.isFinishing());
        assertFalse(TalkBackApi.mIsCalling);
    }

    @Test
    public void withoutCameraTheCallIsVoiceOnlyAndNoAnswerHangsUpAfterItsPrompt() throws Exception {
        // With only the camera refused, the audio layout is shown in place of the video one.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        call("13900000001");
        refuseCamera(screen);
        assertEquals(View.VISIBLE, view(R.id.rl_outcall_info_audio).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_outcall_info_vedio).getVisibility());
        bringUpSip("m-12");

        // After 60 s of looper time without an answer, the no-answer text and prompt appear but no
        // notice is sent yet. The notice and close follow the end of the 250 ms prompt.
        idle(60_000);
        assertEquals("用户无应答", text(R.id.tv_outcall_status_audio));
        assertTrue(played.contains(raw(R.raw.talkback_user_not_answer)));
        assertTrue(hangUps().isEmpty());
        idle(300);
        await("hang-up notice", () -> !calls.isOpen("1"));
        await("closed", () -> screen.isFinishing());
    }

    @Test
    public void noAnswerPromptEndingWhileThePageIsPausedStillHangsUp() throws Exception {
        call("13900000001");
        bringUpSip("m-12");
        idle(60_000);
        // Pausing before the prompt ends checks that its completion still hangs up and closes the
        // screen.
        screens.get(screens.size() - 1).pause();
        idle(300);
        await("hang-up notice", () -> !calls.isOpen("1"));
        await("closed", () -> screen.isFinishing());
    }

    @Test
    public void refusingCameraAndMicrophoneClosesTheScreenWithoutStartingTheCall() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        call("13900000001");
        refuse(screen, 2);
        assertTrue(screen.isFinishing());
        assertNull("no SIP service", shadowOf(app).peekNextStartedService());
    }

    @Test
    public void inCallControlsFollowThePeer() throws Exception {
        // With the service already listed as running, no bringUpSip is needed; call alone
        // registers m-12.
        sipAlreadyUp();
        call("13900000001");
        assertEquals("m-12", LinphonePreferences.instance().getAccountUsername(0));
        LinphoneCore lc = calleeCallsIn();
        assertEquals(LinphoneCall.State.StreamsRunning, lc.getCurrentCall().getState());

        view(R.id.ll_outcall_mute).performClick();
        assertTrue(lc.isMicMuted());
        // Turning the camera off sends the peer a, the latest message in its inbox.
        view(R.id.ll_outcall_camera).performClick();
        idle(0);
        assertFalse("camera off", view(R.id.iv_outcall_camera).isSelected());
        assertNull(lc.getPreviewWindow());
        assertEquals("a", lc.peerInbox().get(lc.peerInbox().size() - 1));

        // An a from the peer shows the camera-closed toast and switches to the audio layout.
        lc.peerSends("a");
        idle(0);
        assertEquals(screen.getString(R.string.talkback_other_close_camera), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.rl_outcall_info_audio).getVisibility());

        // The peer's DTMF tone 42 yields the low-network-quality toast, a string from the
        // org.libsdl.app resources.
        lc.peerSendsDtmf(42);
        idle(0);
        assertEquals(screen.getString(org.libsdl.app.R.string.talkback_low_net_quality), ShadowToast.getTextOfLatestToast());

        // The click flips the icon back to selected, yet no preview window is set.
        lc.peerSends("voice_call");
        idle(0);
        view(R.id.ll_outcall_camera).performClick();
        assertTrue("camera locked after the peer chose voice", view(R.id.iv_outcall_camera).isSelected());
        assertNull(lc.getPreviewWindow());
    }

    @Test
    public void reopenedCameraTurnsVideoBackOnAfterThePeerClosedItsOwn() throws Exception {
        sipAlreadyUp();
        call("13900000001");
        // The peer closes its camera with a. Turning the own camera off then drops video after 3 s
        // of looper time, and turning it back on restores video.
        LinphoneCore lc = calleeCallsIn();
        LinphoneCall call = lc.getCurrentCall();
        lc.peerSends("a");
        idle(0);
        view(R.id.ll_outcall_camera).performClick();
        idle(3_000);
        assertFalse("video dropped", call.getCurrentParamsCopy().getVideoEnabled());
        view(R.id.ll_outcall_camera).performClick();
        idle(3_000);
        assertTrue("video back", call.getCurrentParamsCopy().getVideoEnabled());
    }
}
