/*
 * Camera preview view for face enrolment that owns one Camera tied to its surface's lifetime and
 * reports to the host through two callback interfaces. Preview frames arrive in onPreviewFrame on
 * the thread that opened the camera, here the UI thread of the surface and focus callbacks. Each
 * accepted frame is converted from NV21, rotated upright and checked by the platform face
 * detector; if a face is found it is compressed and passed on. The host turns uploading on and off
 * through the public uploadInter flag; uiCallBack must be set before the surface is created and
 * networkCallBack before uploadInter is turned on, since both are invoked directly.
 */
package com.talleno.shop.merchant.view;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talleno.shop.merchant.R;
import com.torsano.lib.helper.Utils;

import java.io.ByteArrayOutputStream;

/**
 * 人脸采集预览。相机（有前置用前置）在 surface 创建时打开，录入中仍没有相机时（权限稍后才给）
 * 在窗口重新获得焦点时再打开，随 surface 销毁释放。录入中（uploadInter）每隔 UPLOAD_INTERVAL
 * 把检测到人脸的预览帧转成 Base64 JPEG 交给 NetworkCallBack 上传；相机打不开时经 UICallBack 提示。
 */
public class FaceDetectionSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Minimum milliseconds between uploads: after a face is sent at uptime 1000, frames before
     * uptime 1300 are dropped.
     */
    private static final long UPLOAD_INTERVAL = 300;

    /**
     * 正在录入
     */
    public boolean uploadInter;
    private UICallBack uiCallBack;
    private NetworkCallBack networkCallBack;
    private Camera mCamera;
    /**
     * Sensor orientation of the opened camera in degrees (0, 90, 180 or 270), used both for the
     * display rotation and to rotate frames before detection.
     */
    private int mOrientation;
    private boolean mSurfaceCreated;
    /**
     * Uptime of the last frame sent; it advances only when a face is found, so frames without a
     * face are checked each time they arrive.
     */
    private long mLastUploadTime;

    public interface UICallBack {
        void updateProgress(int currentProgress);

        void showErrorMessageDialog(String message);

        void showSuccessMessageDialog(String message);

        void showNetworkErrorDialog(String message);

        void openCameraPermission(String message);
    }

    public interface NetworkCallBack {
        void uploadPicToBigData(String strData);

        void uploadToDetectionFaceStatus();
    }

    public FaceDetectionSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setUiCallBack(UICallBack uiCallBack) {
        this.uiCallBack = uiCallBack;
    }

    public void setNetworkCallBack(NetworkCallBack networkCallBack) {
        this.networkCallBack = networkCallBack;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Recorded so onWindowFocusChanged can tell whether the surface exists yet.
        mSurfaceCreated = true;
        // Without the permission the camera waits for uploadBegin's request.
        if (Utils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
        if (mCamera != null) {
            // Clearing the callback first stops onPreviewFrame from running against a camera about
            // to be released; nulling mCamera lets a later surfaceCreated or focus gain reopen it.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Covers a permission granted while the surface already existed: regaining focus after the
        // system permission dialog opens the camera, but only while enrolment is on.
        if (hasWindowFocus && uploadInter && mCamera == null && mSurfaceCreated) {
            openCamera();
        }
    }

    private void openCamera() {
        try {
            // Defaults to camera 0; the loop keeps the last front-facing id, so with no front
            // camera camera 0 is used.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                }
            }
            // Reloads info for the chosen id, because after the loop it holds whichever camera was
            // queried last.
            Camera.getCameraInfo(cameraId, info);
            mOrientation = info.orientation;
            mCamera = Camera.open(cameraId);
            // Portrait screen: a front camera's preview is mirrored, so it turns the other way.
            mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - mOrientation) % 360 : mOrientation);
            // Display and callback are set before startPreview so the first frames already reach
            // onPreviewFrame.
            mCamera.setPreviewDisplay(getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // Camera.open or setPreviewDisplay can throw; a camera already opened is released so
            // it is not held, and the null mCamera lets the focus handler retry later.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            uiCallBack.openCameraPermission(getContext().getString(R.string.msg_camera_tip));
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped while enrolment is off or within UPLOAD_INTERVAL of the last upload;
        // uptimeMillis does not jump when the wall clock is changed.
        if (!uploadInter || SystemClock.uptimeMillis() - mLastUploadTime < UPLOAD_INTERVAL) {
            return;
        }
        // The preview size is read from the camera for each frame, and the buffer layout in
        // toBitmap depends on it.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Matrix matrix = new Matrix();
        // With a sensor orientation of 270, a 640x480 frame becomes a 480x640 bitmap.
        matrix.postRotate(mOrientation);
        // Upright, so that FaceDetector finds the face.
        Bitmap bitmap = Bitmap.createBitmap(toBitmap(data, size.width, size.height), 0, 0, size.width, size.height, matrix, false);
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        // The 1 limits the search to a single face; findFaces returns how many it found, so any
        // face lets the frame through.
        if (new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1).findFaces(bitmap, faces) > 0) {
            // The throttle clock is set only on a detection, before compression, so each sent
            // frame opens a new 300ms window.
            mLastUploadTime = SystemClock.uptimeMillis();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            // NO_WRAP keeps the Base64 text on one line, with no newline every 76 characters.
            networkCallBack.uploadPicToBigData(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
    }

    /**
     * NV21 预览帧转 RGB_565（FaceDetector 只接受此格式）
     */
    private static Bitmap toBitmap(byte[] nv21, int width, int height) {
        // One colour per pixel: a 640x480 frame needs 307,200 ints. The NV21 input holds
        // width*height luma bytes followed by interleaved V,U bytes at half resolution in both
        // directions.
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = nv21[y * width + x] & 0xff;
                // Each 2x2 pixel block shares one V,U pair: for x=5, y=3 in a 640-wide frame the
                // pair starts at 640*480 + 1*640 + 4.
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // JFIF YCbCr-to-RGB coefficients with U and V centred on 128; clamp bounds each
                // channel to 0..255 before it is shifted into place.
                colors[y * width + x] = 0xff000000 | clamp(lum + 1.402f * v) << 16
                        | clamp(lum - 0.344f * u - 0.714f * v) << 8 | clamp(lum + 1.772f * u);
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.RGB_565);
    }

    private static int clamp(float value) {
        // The cast truncates toward zero, then the result is bounded: -12.7 gives 0 and 300.2
        // gives 255.
        return Math.max(0, Math.min(255, (int) value));
    }
}
