// Stand-in for the Linphone media streamer's log (not served): writes to android.util.Log.
package org.linphone.mediastream;

public final class Log {
    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
