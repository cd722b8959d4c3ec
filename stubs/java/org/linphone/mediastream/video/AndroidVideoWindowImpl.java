// Stand-in for the Linphone media streamer's video window (not served): tells its listener when
// the remote-video and preview surfaces come and go; renders nothing.
package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Each surface's create and destroy events go straight to the listener, while size changes reach
 * no one. After release, neither holder calls back and no later event is passed on.
 */
public class AndroidVideoWindowImpl {
    public interface VideoWindowListener {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }

    private final SurfaceView render, preview;
    private VideoWindowListener listener;

    public AndroidVideoWindowImpl(SurfaceView renderSurface, SurfaceView previewSurface, VideoWindowListener l) {
        render = renderSurface;
        preview = previewSurface;
        listener = l;
        if (render != null) render.getHolder().addCallback(renderCallback);
        if (preview != null) preview.getHolder().addCallback(previewCallback);
    }

    public void release() {
        if (render != null) render.getHolder().removeCallback(renderCallback);
        if (preview != null) preview.getHolder().removeCallback(previewCallback);
        listener = null;
    }

    private final SurfaceHolder.Callback renderCallback = new Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            if (listener != null) listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, render);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            if (listener != null) listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
        }
    };

    private final SurfaceHolder.Callback previewCallback = new Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            if (listener != null) listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, preview);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            if (listener != null) listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
        }
    };

    private abstract static class Callback implements SurfaceHolder.Callback {
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }
}
