/*
 * Registers two front-facing cameras with ShadowCamera and builds CameraUtils on a SurfaceView. It
 * then fires surfaceCreated on every callback registered on the view's fake holder and checks that
 * camera 0 was the one opened.
 */
package com.talleno.talkback.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withTwoFrontCamerasOnlyTheFirstIsOpened() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The same front-facing info is registered at ids 0 and 1, so both cameras qualify and the
        // choice must come down to order.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, front);
        SurfaceView view = new SurfaceView(app);
        new CameraUtils(app, view, 320, 240);

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Robolectric never creates a real surface, so the test calls surfaceCreated on each
        // callback CameraUtils registered on the holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
