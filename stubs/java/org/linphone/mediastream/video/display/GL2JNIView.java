// Stand-in for the Linphone media streamer's OpenGL video view (not served): a plain
// GLSurfaceView that draws nothing.
package org.linphone.mediastream.video.display;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GL2JNIView extends GLSurfaceView {
    public GL2JNIView(Context context) {
        super(context);
    }
}
