// Stand-in for the JPush SDK: no push server is reached; init and the resume/pause calls
// are recorded so a caller can see the SDK's state.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean sInited;
    private static boolean sResumed;

    public static void init(Context context) {
        sInited = true;
    }

    public static void onResume(Context context) {
        sResumed = true;
    }

    public static void onPause(Context context) {
        sResumed = false;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static boolean isResumed() {
        return sResumed;
    }
}
