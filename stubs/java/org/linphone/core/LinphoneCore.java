// Stand-in for the Linphone SDK core (not served): no SIP or media, only the state the app sets
// (calls, listeners, speaker, microphone, preview window, video device, codecs) and its events, which
// reach the listeners on the main thread. The far end is played by the caller (a test or a run)
// through the peer* methods: it calls in, answers, sends text and DTMF.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {
    public enum EcCalibratorStatus { Done, Failed, DoneNoEcho }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<LinphoneCoreListenerBase> listeners = new CopyOnWriteArrayList<>();
    private final List<LinphoneCall> calls = new CopyOnWriteArrayList<>();
    private final List<String> peerInbox = new CopyOnWriteArrayList<>();
    private final PayloadType[] audioCodecs = {new PayloadType("opus", 48000), new PayloadType("speex", 16000),
            new PayloadType("speex", 8000), new PayloadType("PCMU", 8000), new PayloadType("PCMA", 8000),
            new PayloadType("iLBC", 8000), new PayloadType("G722", 8000)};
    private final PayloadType[] videoCodecs = {new PayloadType("VP8", 90000), new PayloadType("H264", 90000)};
    private volatile long lastTaskTime = System.currentTimeMillis();
    private LinphoneChatRoom chatRoom;
    private boolean speakerEnabled, micMuted, networkReachable = true;
    private Object previewWindow;
    private int videoDevice;

    public void addListener(LinphoneCoreListenerBase listener) {
        if (listener != null) listeners.add(listener);
    }

    public void removeListener(LinphoneCoreListenerBase listener) {
        listeners.remove(listener);
    }

    public int getCallsNb() {
        return calls.size();
    }

    public LinphoneCall getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /** Places a call to user@domain; the far end answers through peerAnswers. */
    public LinphoneCall invite(LinphoneAddress to, boolean video) {
        final LinphoneCall call = new LinphoneCall(to, video);
        post(new Runnable() {
            public void run() {
                calls.add(call);
                setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
            }
        });
        return call;
    }

    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        if (call == null) return;
        if (params != null) call.params = new LinphoneCallParams(params.getVideoEnabled());
        establish(call);
    }

    public void terminateCall(LinphoneCall call) {
        if (call != null) release(call, "Call terminated");
    }

    /**
     * This stub only swaps in a copy of the params: nothing is sent to the far end and no
     * callState event follows, unlike the Linphone core, which renegotiates the running call with
     * the far end. The copy means later changes to the caller's params object do not reach the
     * call.
     */
    public void updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (call != null && params != null) call.params = new LinphoneCallParams(params.getVideoEnabled());
    }

    public LinphoneCallParams createDefaultCallParameters() {
        return new LinphoneCallParams(isVideoEnabled());
    }

    /**
     * Always true in this stub, with no setting behind it, unlike the Linphone core, where it
     * reports whether video was enabled; so createDefaultCallParameters always asks for video
     * here.
     */
    public boolean isVideoEnabled() {
        return true;
    }

    public void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public void muteMic(boolean mute) {
        micMuted = mute;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    /** The stand-in renders no video. */
    public void setVideoWindow(Object window) {
    }

    public void setPreviewWindow(Object window) {
        previewWindow = window;
    }

    public Object getPreviewWindow() {
        return previewWindow;
    }

    public int getVideoDevice() {
        return videoDevice;
    }

    public void setVideoDevice(int id) {
        videoDevice = id;
    }

    public PayloadType[] getAudioCodecs() {
        return audioCodecs.clone();
    }

    public PayloadType[] getVideoCodecs() {
        return videoCodecs.clone();
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        if (pt == null) throw new LinphoneCoreException("no such payload type");
        pt.enabled = enable;
    }

    public boolean isPayloadTypeEnabled(PayloadType pt) {
        return pt.enabled;
    }

    public void setNetworkReachable(boolean reachable) {
        networkReachable = reachable;
    }

    public boolean isNetworkReachable() {
        return networkReachable;
    }

    /** The chat room of the current call's far end, null without a call. */
    public synchronized LinphoneChatRoom getChatRoom() {
        LinphoneCall call = getCurrentCall();
        if (call == null) return null;
        if (chatRoom == null) chatRoom = new LinphoneChatRoom(this);
        return chatRoom;
    }

    synchronized void chatRoomDestroyed(LinphoneChatRoom room) {
        if (chatRoom == room) chatRoom = null;
    }

    public long getLastTaskTime() {
        return lastTaskTime;
    }

    // ---- the far end, driven by the caller ----

    /** The far end calls this side: IncomingReceived. */
    public LinphoneCall peerCalls(String from, String domain, boolean video) {
        final LinphoneCall call = new LinphoneCall(new LinphoneAddress(from, domain), video);
        post(new Runnable() {
            public void run() {
                calls.add(call);
                setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
            }
        });
        return call;
    }

    /** The far end takes this side's outgoing call: Connected, then StreamsRunning. */
    public void peerAnswers() {
        LinphoneCall call = getCurrentCall();
        if (call != null) establish(call);
    }

    public void peerSends(final String text) {
        final LinphoneCall call = getCurrentCall();
        if (call == null) return;
        post(new Runnable() {
            public void run() {
                LinphoneChatRoom room = getChatRoom();
                for (LinphoneCoreListenerBase l : listeners) {
                    l.textReceived(LinphoneCore.this, room, call.getRemoteAddress(), text);
                }
            }
        });
    }

    public void peerSendsDtmf(final int dtmf) {
        final LinphoneCall call = getCurrentCall();
        if (call == null) return;
        post(new Runnable() {
            public void run() {
                for (LinphoneCoreListenerBase l : listeners) l.dtmfReceived(LinphoneCore.this, call, dtmf);
            }
        });
    }

    /** The texts this side sent to the far end, oldest first. */
    public List<String> peerInbox() {
        return peerInbox;
    }

    // ---- internals ----

    private void establish(final LinphoneCall call) {
        post(new Runnable() {
            public void run() {
                if (!calls.contains(call)) return;
                setState(call, LinphoneCall.State.Connected, "Connected");
                setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
            }
        });
    }

    private void release(final LinphoneCall call, final String message) {
        post(new Runnable() {
            public void run() {
                if (calls.remove(call)) setState(call, LinphoneCall.State.CallReleased, message);
            }
        });
    }

    private void setState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        for (LinphoneCoreListenerBase l : listeners) l.callState(this, call, state, message);
    }

    private void post(Runnable task) {
        lastTaskTime = System.currentTimeMillis();
        main.post(task);
    }
}
