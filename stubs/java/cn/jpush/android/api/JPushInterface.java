// Stand-in for the JPush SDK: no push server is reached, so init and the resume/pause calls
// have nothing to do.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
