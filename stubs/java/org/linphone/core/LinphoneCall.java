// Stand-in for the Linphone SDK (not served): one call with the far end, its state and media.
package org.linphone.core;

public class LinphoneCall {
    public enum State {
        IncomingReceived, OutgoingInit, Connected, StreamsRunning, CallUpdatedByRemote, Error, CallReleased
    }

    private final LinphoneAddress remoteAddress;
    LinphoneCallParams params;
    State state;

    LinphoneCall(LinphoneAddress remoteAddress, boolean video) {
        this.remoteAddress = remoteAddress;
        this.params = new LinphoneCallParams(video);
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return new LinphoneCallParams(params.getVideoEnabled());
    }

    public State getState() {
        return state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }
}
