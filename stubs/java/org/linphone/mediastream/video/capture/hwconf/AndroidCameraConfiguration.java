// Stand-in for the Linphone media streamer's camera list (not served): the device's cameras as
// android.hardware.Camera reports them.
package org.linphone.mediastream.video.capture.hwconf;

import android.hardware.Camera;

public class AndroidCameraConfiguration {
    public static Camera.CameraInfo[] retrieveCameras() {
        Camera.CameraInfo[] cameras = new Camera.CameraInfo[Camera.getNumberOfCameras()];
        for (int i = 0; i < cameras.length; i++) {
            cameras[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameras[i]);
        }
        return cameras;
    }
}
