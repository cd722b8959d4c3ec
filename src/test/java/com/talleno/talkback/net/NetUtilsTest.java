/*
 * Checks NetUtils against a shadowed ConnectivityManager. isConnected is driven by the active
 * network info, tried as null, disconnected and connected. isWifi is driven by the info registered
 * for TYPE_WIFI, tried disconnected then connected.
 */
package com.talleno.talkback.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void connectedOnlyWithAnActiveConnectedNetwork() {
        // No active network at all must read as not connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetUtils.isConnected(context));

        // A present but DISCONNECTED active network also reads false, so the helper must check the
        // state and not just the presence of the network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertFalse(NetUtils.isConnected(context));

        // Only a CONNECTED state on the active network gives true.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        assertTrue(NetUtils.isConnected(context));
    }

    @Test
    public void wifiOnlyWhenTheWifiNetworkIsConnected() {
        // Only the wifi slot is set here; the active network info is left alone, so isWifi must
        // look up the wifi entry itself.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertFalse(NetUtils.isWifi(context));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        assertTrue(NetUtils.isWifi(context));
    }
}
