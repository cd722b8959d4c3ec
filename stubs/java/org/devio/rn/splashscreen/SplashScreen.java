// Stand-in for the react-native-splash-screen plugin: no splash view is drawn, so show has
// nothing to do (JavaScript would hide it).
package org.devio.rn.splashscreen;

import android.app.Activity;

public class SplashScreen {

    public static void show(Activity activity) {
    }
}
