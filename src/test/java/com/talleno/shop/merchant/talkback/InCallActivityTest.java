/*
 * Drives the incoming-call screen end to end. A push handed to CallMessageReceiver opens
 * InCallActivity, and bringUpSip registers the pushed account. answer clicks a button, checks that
 * an outgoing SIP call was placed and has the Linphone peer answer it. Tests then check views,
 * call parameters, the peer's inbox and hang-up notices posted to the backend. A static counter
 * gives each test's push a distinct callId, so notices can be matched to their call.
 */
package com.talleno.shop.merchant.talkback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talleno.call.receiver.CallMessageReceiver;
import com.talleno.shop.merchant.R;
import com.talleno.talkback.api.TalkBackApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest extends CallScreenTest {
    /**
     * Static so it keeps counting across the test instances JUnit creates, giving pushed calls ids
     * in-1, in-2 and so on.
     */
    private static int calls;
    private String callId;
    private InCallActivity screen;

    /**
     * Hands the parsed JSON to the receiver as a push would, then runs due main-looper tasks so
     * the screen start or hang-up it triggers takes effect.
     */
    private void push(int typeC, String json) {
        new CallMessageReceiver().onReceive(app, typeC, new JsonParser().parse(json).getAsJsonObject());
        idle(0);
    }

    /** The caller's push opens the screen, which registers the pushed account at the pushed SIP host. */
    private Intent pushedCall() {
        callId = "in-" + ++calls;
        push(4045, "{\"typeC\":4045,\"callId\":\"" + callId + "\",\"videoId\":\"v-7\",\"aco\":\"a-9\","
                + "\"sipInfo\":\"127.0.0.1_5070_tcp\",\"sourceLogo\":\"\",\"sourceName\":\"Gate 1\"}");
        // The receiver's startActivity is only recorded by Robolectric; that recorded intent is
        // what the caller opens.
        return shadowOf(app).getNextStartedActivity();
    }

    private void incomingCall() throws Exception {
        // The screen is opened first, because bringUpSip waits for the service start request the
        // screen makes.
        screen = open(InCallActivity.class, pushedCall());
        bringUpSip("a-9");
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    /**
     * Answering places an outgoing SIP call, checked as OutgoingInit, instead of accepting an
     * incoming one. The peer then answers, and after the looper runs, the call is returned for
     * state and parameter checks.
     */
    private LinphoneCall answer(int button) throws Exception {
        view(button).performClick();
        idle(0);
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        assertEquals(LinphoneCall.State.OutgoingInit, call.getState());
        LinphoneManager.getLc().peerAnswers();
        idle(0);
        return call;
    }

    @Test
    public void incomingCallIsShownAnsweredWithVideoAndHungUpByTheButton() throws Exception {
        incomingCall();
        assertTrue(TalkBackApi.mIsCalling);
        assertEquals("Gate 1", ((TextView) view(R.id.tv_incall_name_audio)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.rl_incall_bottom).getVisibility());
        // Underscores in the pushed sipInfo have become host:port here.
        assertEquals("127.0.0.1:5070", LinphonePreferences.instance().getAccountDomain(0));

        LinphoneCall call = answer(R.id.tv_incall_answer);
        assertEquals("the SIP call goes to the caller's account", "v-7", call.getRemoteAddress().getUserName());
        assertTrue(call.getCurrentParamsCopy().getVideoEnabled());
        assertEquals(View.VISIBLE, view(R.id.rl_incall_bottom_answer).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.sv_incall_videoSurface).getVisibility());
        assertEquals(LinphoneCall.State.StreamsRunning, call.getState());

        view(R.id.tv_incall_answer_hang_up).performClick();
        // await polls because the notice may reach the backend after the click returns.
        await("hang-up notice", () -> hangUps().size() == 1);
        JsonObject notice = hangUps().get(0);
        assertEquals(callId, notice.get("callId").getAsString());
        // The incoming screen's notice carries callType 2 and msg hangUp; the outgoing screen's
        // carries 1 and hangup.
        assertEquals(2, notice.get("callType").getAsInt());
        assertEquals("hangUp", notice.get("msg").getAsString());
        assertEquals(0, LinphoneManager.getLc().getCallsNb());
        assertTrue(screen.isFinishing());
        assertFalse(TalkBackApi.mIsCalling);
    }

    @Test
    public void screenClosedBeforeTheServiceIsUpIsLeftAloneWhenItComesUp() throws Exception {
        // The screen is closed and destroyed before the service starts. Once it comes up, neither
        // the service-start callback nor the hang-up callback may still be held.
        screen = open(InCallActivity.class, pushedCall());
        view(R.id.tv_incall_hang_up).performClick();
        await("closed", () -> screen.isFinishing());
        // Destroyed by hand, so tearDownCall skips this controller.
        screens.get(screens.size() - 1).pause().stop().destroy();
        bringUpSip("a-9");
        idle(0);
        assertNull(TalkBackApi.getInstance(app).getServiceStartCallBack());
        assertNull("the hang-up callback lets the closed screen go", TalkBackApi.getInstance(app).getHangupCallBack());
    }

    @Test
    public void refusingCameraAndMicrophoneClosesTheScreenWithoutStartingTheCall() throws Exception {
        // Denied again because setUpCall granted everything; refuse(screen, 2) then answers with
        // both refused.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        screen = open(InCallActivity.class, pushedCall());
        refuse(screen, 2);
        assertTrue(screen.isFinishing());
        // peek leaves the queue as it is; null means no start was requested at all.
        assertNull("no SIP service", shadowOf(app).peekNextStartedService());
    }

    @Test
    public void permissionAnswerWithoutCameraKeepsThePushedSipHostAndTellsThePeer() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Built directly instead of through open so the controller can pause it. The permission
        // answer arrives while the screen is paused, and the screen is resumed afterwards.
        ActivityController<InCallActivity> controller = Robolectric.buildActivity(InCallActivity.class, pushedCall()).setup();
        screens.add(controller);
        screen = controller.get();
        controller.pause();
        refuseCamera(screen);
        controller.resume();
        bringUpSip("a-9");
        assertEquals("127.0.0.1:5070", LinphonePreferences.instance().getAccountDomain(0));

        answer(R.id.tv_incall_answer);
        assertTrue(LinphoneManager.getLc().peerInbox().contains("camera_close"));
    }

    @Test
    public void callClockRunsOnAfterTheUserLeavesAndComesBack() throws Exception {
        incomingCall();
        answer(R.id.tv_incall_answer);
        // The full pause, stop, restart, resume cycle stands for leaving and coming back. 2.5 s of
        // looper time later the clock shows 00:00:02, counting whole seconds only.
        screens.get(0).pause().stop().restart().resume();
        idle(2_500);
        assertEquals("00:00:02", ((TextView) view(R.id.tv_incall_time_vedio)).getText().toString());
    }

    @Test
    public void voiceAnswerCallsWithoutVideoAndTellsThePeer() throws Exception {
        incomingCall();
        // The voice button answers too, but the call it places has video off, and the peer
        // receives voice_call.
        LinphoneCall call = answer(R.id.tv_incall_changeToVoice);
        assertFalse(call.getCurrentParamsCopy().getVideoEnabled());
        assertEquals(View.VISIBLE, view(R.id.rl_incall_info_audio).getVisibility());
        assertEquals(View.GONE, view(R.id.sv_incall_videoSurface).getVisibility());
        assertTrue(LinphoneManager.getLc().peerInbox().contains("voice_call"));
    }

    @Test
    public void peerHangUpPushEndsOnlyItsOwnCall() throws Exception {
        incomingCall();
        // A hang-up push for another callId must leave this screen open. Only the push carrying
        // this call's id closes it, shows the toast and posts a notice with that id.
        push(4046, "{\"typeC\":4046,\"callId\":\"other\",\"msg\":\"hangup\"}");
        assertFalse(screen.isFinishing());

        push(4046, "{\"typeC\":4046,\"callId\":\"" + callId + "\",\"msg\":\"hangup\"}");
        assertEquals("对方已经挂断", ShadowToast.getTextOfLatestToast());
        await("hang-up notice", () -> hangUps().size() == 1);
        assertEquals(callId, hangUps().get(0).get("callId").getAsString());
        await("closed", () -> screen.isFinishing());
    }

    @Test
    public void unansweredCallClosesAfterSixtySecondsWithoutNotice() throws Exception {
        incomingCall();
        // 59 s of looper time leaves the screen open and the next second closes it, so the
        // unanswered timeout falls between 59 and 60 s.
        idle(59_000);
        assertFalse(screen.isFinishing());
        idle(1_000);
        assertTrue(screen.isFinishing());
        // The real sleep gives any notice request time to reach the backend before checking that
        // none was sent.
        Thread.sleep(200);
        assertTrue(hangUps().isEmpty());
    }

    @Test
    public void secondCallerIsTurnedAwayWithoutClosingTheOpenCall() throws Exception {
        incomingCall();
        // A second push while a call is open is answered with a notice for the second callId and
        // msg video_calling.
        push(4045, "{\"typeC\":4045,\"callId\":\"second\",\"videoId\":\"v-8\",\"aco\":\"a-9\"}");
        await("busy notice", () -> hangUps().size() == 1);
        JsonObject notice = hangUps().get(0);
        assertEquals("second", notice.get("callId").getAsString());
        assertEquals("video_calling", notice.get("msg").getAsString());
        // The sleep and idle let any delayed close reach the open screen before checking that it
        // stayed open and mIsCalling is still set.
        Thread.sleep(500);
        idle(0);
        assertFalse(screen.isFinishing());
        assertTrue(TalkBackApi.mIsCalling);
    }

    @Test
    public void inCallControlsDriveTheCallAndFollowThePeersCamera() throws Exception {
        // Two cameras are registered so the switch button has a second device; one info object
        // serves both ids.
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamera.addCameraInfo(1, info);
        incomingCall();
        answer(R.id.tv_incall_answer);
        LinphoneCore lc = LinphoneManager.getLc();
        // After the camera is turned off and on below, this inbox holds two messages, the second
        // being a.
        List<String> peer = lc.peerInbox();

        idle(2_500);
        assertEquals("00:00:02", ((TextView) view(R.id.tv_incall_time_vedio)).getText().toString());
        screens.get(0).pause().resume();

        // Muting leaves the speaker on; the speaker button then turns it off.
        view(R.id.ll_incall_mute).performClick();
        assertTrue(lc.isMicMuted());
        assertTrue(lc.isSpeakerEnabled());
        view(R.id.ll_incall_speaker).performClick();
        assertFalse(lc.isSpeakerEnabled());

        View capture = view(R.id.sv_incall_videoCaptureSurface);
        // The first click turns the camera off: the icon is unselected, no preview window is set
        // and the capture view is invisible. The second click sets that same capture view as the
        // preview window again.
        view(R.id.ll_incall_camera).performClick();
        assertFalse("camera off", view(R.id.iv_incall_camera).isSelected());
        assertNull(lc.getPreviewWindow());
        assertEquals(View.INVISIBLE, capture.getVisibility());
        view(R.id.ll_incall_camera).performClick();
        assertTrue("camera on", view(R.id.iv_incall_camera).isSelected());
        assertSame(capture, lc.getPreviewWindow());
        assertEquals(2, peer.size());
        assertEquals("a", peer.get(1));

        // Switching moves the video device from 0 to 1.
        view(R.id.ll_incall_change).performClick();
        assertEquals(1, lc.getVideoDevice());

        // Clicking the small own-picture view swaps it to full width; clicking the now-large view
        // hides the bottom bar.
        capture.performClick();
        View large = view(R.id.sv_incall_videoCaptureSurface);
        assertEquals("swapped: own picture full screen", ViewGroup.LayoutParams.MATCH_PARENT, large.getLayoutParams().width);
        large.performClick();
        assertEquals("bars hidden", View.GONE, view(R.id.rl_incall_bottom_answer).getVisibility());

        // Each a from the peer toggles its camera state: the first shows the close toast and hides
        // the remote view, the second shows the open toast and the view again.
        lc.peerSends("a");
        idle(0);
        assertEquals(screen.getString(R.string.talkback_other_close_camera), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, view(R.id.sv_incall_videoSurface).getVisibility());
        lc.peerSends("a");
        idle(0);
        assertEquals(screen.getString(R.string.talkback_other_open_camera), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.sv_incall_videoSurface).getVisibility());
    }

    @Test
    public void cameraButtonSwitchesBetweenVoiceAndOwnPictureWhenThePeerHasNoCamera() throws Exception {
        incomingCall();
        answer(R.id.tv_incall_answer);
        // Once the peer has sent camera_close, the camera button switches between the voice page
        // and the own picture.
        LinphoneManager.getLc().peerSends("camera_close");
        idle(0);
        view(R.id.ll_incall_camera).performClick();
        assertEquals("voice page", View.VISIBLE, view(R.id.rl_incall_info_audio).getVisibility());
        view(R.id.ll_incall_camera).performClick();
        assertEquals("own picture", View.GONE, view(R.id.rl_incall_info_audio).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.sv_incall_videoCaptureSurface).getVisibility());
    }

    @Test
    public void reopenedCameraTurnsVideoBackOnAfterThePeerClosedItsOwn() throws Exception {
        incomingCall();
        LinphoneCall call = answer(R.id.tv_incall_answer);
        // The peer closes its camera with a. Turning the own camera off then drops video from the
        // call after 3 s of looper time, and turning it back on restores video.
        LinphoneManager.getLc().peerSends("a");
        idle(0);
        view(R.id.ll_incall_camera).performClick();
        idle(3_000);
        assertFalse("video dropped", call.getCurrentParamsCopy().getVideoEnabled());
        view(R.id.ll_incall_camera).performClick();
        idle(3_000);
        assertTrue("video back", call.getCurrentParamsCopy().getVideoEnabled());
        view(R.id.tv_incall_answer_hang_up).performClick();
        idle(0);
    }
}
