// Stand-in for the Linphone SDK (not served): text messages to the far end of the current call;
// what is sent lands in the core's peer inbox, where the peer (a test) reads it.
package org.linphone.core;

public class LinphoneChatRoom {
    private final LinphoneCore core;
    private boolean destroyed;

    LinphoneChatRoom(LinphoneCore core) {
        this.core = core;
    }

    public void sendMessage(String message) {
        if (!destroyed) core.peerInbox().add(message);
    }

    public void destroy() {
        destroyed = true;
        core.chatRoomDestroyed(this);
    }
}
