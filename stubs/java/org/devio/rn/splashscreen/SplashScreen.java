// Stand-in for the react-native-splash-screen plugin: show records the activity it was shown
// for; no splash view is drawn and nothing native hides it (JavaScript would).
package org.devio.rn.splashscreen;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class SplashScreen {

    private static WeakReference<Activity> sShownFor;

    public static void show(Activity activity) {
        sShownFor = new WeakReference<>(activity);
    }

    /** The activity the splash screen was last shown for, or null. */
    public static Activity getShownFor() {
        return sShownFor == null ? null : sShownFor.get();
    }
}
