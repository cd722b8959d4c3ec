// Stand-in for the Linphone SDK (not served): the media a call asks for.
package org.linphone.core;

public class LinphoneCallParams {
    private boolean videoEnabled;

    LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }
}
