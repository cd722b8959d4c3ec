// Stand-in for the Linphone app's LinphoneManager (not served): owns the stand-in core while the
// SIP service runs (createAndStart / destroy), places and accepts calls and keeps the ringing and
// network state. No sound and no SIP traffic.
package org.linphone;

import android.content.Context;
import android.net.ConnectivityManager;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;

public class LinphoneManager {
    private static LinphoneManager instance;

    private final LinphoneCore lc = new LinphoneCore();
    private boolean ringing;

    public static synchronized LinphoneManager createAndStart(Context context) {
        // A second call hands back the manager already made, where the Linphone app's
        // createAndStart throws because it is already initialized.
        if (instance == null) instance = new LinphoneManager();
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    public static synchronized LinphoneManager getInstance() {
        // Gives null before createAndStart or after destroy, where the Linphone app's getInstance
        // throws a RuntimeException.
        return instance;
    }

    public static synchronized LinphoneCore getLc() {
        return instance == null ? null : instance.lc;
    }

    public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return getLc();
    }

    public static LinphoneChatRoom getChatRoom() {
        LinphoneCore core = getLc();
        return core == null ? null : core.getChatRoom();
    }

    public void connectivityChanged(ConnectivityManager cm, boolean noConnectivity) {
        lc.setNetworkReachable(!noConnectivity);
    }

    public void routeAudioToReceiver() {
        lc.enableSpeaker(false);
    }

    /** Calls user `to` at the default account's domain; false without an account or network. */
    public boolean newOutgoingCall(String to, String displayName) {
        LinphonePreferences prefs = LinphonePreferences.instance();
        int account = prefs.getDefaultAccountIndex();
        if (to == null || to.isEmpty() || !lc.isNetworkReachable() || account >= prefs.getAccountCount()) {
            return false;
        }
        lc.invite(new LinphoneAddress(to, prefs.getAccountDomain(account)),
                lc.isVideoEnabled() && prefs.shouldInitiateVideoCall());
        return true;
    }

    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        lc.acceptCallWithParams(call, params);
    }

    public void startRinging(boolean incoming) {
        ringing = true;
    }

    public void stopRinging() {
        ringing = false;
    }

    public boolean isRinging() {
        return ringing;
    }

    public long getLastTaskRunningTime() {
        return lc.getLastTaskTime();
    }
}
