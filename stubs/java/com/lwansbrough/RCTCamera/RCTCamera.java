// Stand-in for the React Native camera plugin's RCTCamera (a device plugin): only the torch the
// project switches. It opens the camera of the given type and keeps it open while the torch is on.
package com.lwansbrough.RCTCamera;

import android.hardware.Camera;

import java.util.HashMap;
import java.util.Map;

public class RCTCamera {
    /** Camera types as the plugin numbers them. */
    public static final int TYPE_FRONT = 1;
    public static final int TYPE_BACK = 2;

    private static RCTCamera instance;
    private final Map<Integer, Camera> cameras = new HashMap<>();

    public static synchronized RCTCamera getInstance() {
        if (instance == null) {
            instance = new RCTCamera();
        }
        return instance;
    }

    /** torchMode 1 turns the torch on, 0 turns it off and releases the camera. */
    public synchronized void setTorchMode(int cameraType, int torchMode) {
        Camera camera = cameras.get(cameraType);
        if (camera == null) {
            if (torchMode == 0) {
                return;
            }
            camera = Camera.open(cameraId(cameraType));
            cameras.put(cameraType, camera);
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(torchMode == 1 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        if (torchMode == 1) {
            camera.startPreview();
        } else {
            camera.stopPreview();
            camera.release();
            cameras.remove(cameraType);
        }
    }

    private static int cameraId(int cameraType) {
        int facing = cameraType == TYPE_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }
}
