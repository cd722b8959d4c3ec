/*
 * Shows a front-facing camera preview on a given SurfaceView with the legacy
 * android.hardware.Camera API. The constructor only stores the requested width and height and
 * registers a surface callback. The camera is opened when the surface is created and released when
 * it is destroyed, so this object follows the surface's lifecycle. Opening finds a front camera,
 * attaches the holder, applies picture and preview sizes chosen by aspect ratio, and starts the
 * preview. The mCamera field is shared between the open and release paths.
 */
package com.talleno.talkback.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraUtils  {
    private static final String TAG = "CameraUtils";
    private Context mContext;
    /**
     * Default target size, which the constructor overwrites. Only the ratio height/width is used
     * to pick sizes.
     */
    private int mWidth = 320;
    private int mHeight = 240;
    /**
     * Only front-facing cameras are opened.
     */
    private static final int CURRENT_FACING = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * The open camera; null before the surface is created and after releaseCamera.
     */
    private Camera mCamera;



    /**
     * Nothing is opened here. The width and height only fix the aspect ratio used for size
     * matching, e.g. 320 by 240 gives 240/320 = 0.75.
     */
    public CameraUtils(Context context, SurfaceView surfaceView,int width,int height) {
        mContext = context;
        Log.i(TAG, "CameraUtils in");
        mWidth = width;
        mHeight = height;
        SurfaceHolder mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(mSurfaceCallback);
        Log.i(TAG, "CameraUtils out");
    }



    /**
     * Collects sizes, JPEG quality and focus mode in one Parameters object, and none of them take
     * effect until setParameters runs at the end.
     */
    private void setCameraParams(Camera camera, int width, int height) {
        Log.i(TAG, "CameraUtils setCameraParams in");
        Camera.Parameters parameters = camera.getParameters();
        // 设置PreviewSize和PictureSize
        List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
        for (Camera.Size size : pictureSizeList) {
            Log.d("cgj", "pictureSizeList size.width=" + size.width + "  size.height=" + size.height);
        }
        Camera.Size pictureSize = getProperSize(pictureSizeList, ((float) height / width));

        // When neither an exact ratio match nor a 4:3 size exists, the camera's current picture
        // size is read back and set again.
        if (null == pictureSize) {
            Log.d(TAG, "null == picSize");
            pictureSize = parameters.getPictureSize();
        }
        Log.d(TAG, "picSize.width=  " + pictureSize.width + "picSize.height= " + pictureSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);


        List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : previewSizeList) {
            Log.d("cgj", "previewSizes size.width=" + size.width + "  size.height=" + size.height);
        }
        Camera.Size preSize = getProperSize(previewSizeList, ((float) height / width));
        // Unlike the picture size, a null preview match leaves the preview size as it is.
        if (null != preSize) {
            Log.i(TAG, "preSize.width=" + preSize.width + "  preSize.height=" + preSize.height);
            parameters.setPreviewSize(preSize.width, preSize.height);
        }

        // 最好的JPEG图像质量，较大的文件大小
        parameters.setJpegQuality(100);
        // Continuous picture focus is requested only when the device lists it among its supported
        // focus modes.
        if (parameters.getSupportedFocusModes().contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // 连续对焦模式
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        Log.i(TAG, "CameraUtils setCameraParams out");
        mCamera.setParameters(parameters);
    }


    /**
     * SurfaceView
     */
    SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        // The camera is opened only once the surface exists, because the preview display needs a
        // ready holder.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "CameraUtils CameraPreview surfaceCreated");
            openCamera(holder);
        }

        // Size or format changes are only logged; camera parameters are not reapplied.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG,"CameraUtils CameraPreview surfaceChanged in");
        }

        // Releasing here frees the camera whenever the surface goes away.
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "CameraUtils CameraPreview surfaceDestroyed");
            releaseCamera();
        }
    };
    /**
     * 根据屏幕高宽比例和清晰度找到合适的size
     * @param pictureSizeList
     * @param screenRatio
     */
    private  Camera.Size getProperSize(List<Camera.Size> pictureSizeList, float screenRatio) {
        Log.d(TAG, "CameraUtils getProperSize: screenRatio = " + screenRatio);
        Camera.Size result = null;
        int tempPictureWidth = 0;
        // First pass: take the first size whose height/width equals the target ratio exactly as
        // floats; the loop stops at that first match. E.g. a 640x480 size gives 480/640 = 0.75 and
        // matches a 320x240 request.
        for (Camera.Size size : pictureSizeList) {
            float currentRatio = ((float) size.height / size.width);
            if (currentRatio - screenRatio == 0) {
                if (size.width > tempPictureWidth) {
                    tempPictureWidth = size.width;
                    result = size;
                }
                break;
            }
        }
        if (null == result) {
            Log.d(TAG, "CameraUtils getProperSize result is null");
            for (Camera.Size size : pictureSizeList) {
                float currentRatio = ((float) size.height / size.width);
                // Fallback takes the first 4:3 size, whose height/width equals 3.0f/4 (0.75).
                // The result stays null if there is none.
                if (currentRatio == 3.0f / 4) {// 默认w:h = 4:3
                    result = size;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Must run after the surface exists. If the device has no front-facing camera, nothing opens
     * and mCamera stays null. A failure in open or startPreview is caught and printed; if open
     * itself succeeded, mCamera is set and the loop still stops.
     */
    public void openCamera(SurfaceHolder mSurfaceHolder) {
        // 调用Camera的open()方法打开相机
        Log.d(TAG, "CameraUtils openCamera in");
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        Log.i(TAG, "openCamera numberOfCameras:" + numberOfCameras);
        // The loop stops at the first front-facing camera that opens, so mCamera holds the only
        // camera opened here.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            Log.i(TAG, "openCamera i:" + i + " faceing:" + cameraInfo.facing);
            // 寻找前置摄像头
            if (cameraInfo.facing == CURRENT_FACING) {
                try {
                    mCamera = Camera.open(i);
                    Log.d(TAG,"CameraUtils openCamera mCamera:"+mCamera);
                    startPreview(mCamera, mSurfaceHolder);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (mCamera != null) {
                    break;
                }
            }
        }
    }

    private void startPreview(Camera camera, SurfaceHolder holder) {
        Log.d(TAG, "CameraUtils startPreview in");
        // A null holder throws here; when called from openCamera, that exception is caught there
        // after the camera is already open.
        if (holder == null) {
            throw new NullPointerException("SurfaceHolder is null");
        }
        // 这行代码用于将当前相机所获取的图像显示到SurfaceView上，
        // 这里的surfaceView为一个SurfaceView实例
        try {
            // The order matters: the display is attached and parameters are applied before
            // startPreview. An IOException from setPreviewDisplay skips the rest, so no preview
            // starts.
            camera.setPreviewDisplay(holder);
            setCameraParams(camera, mWidth, mHeight);
            // 调用startPreview()方法进行预览
            camera.startPreview();
            Log.d(TAG, "CameraUtils startPreview out");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 摄像头释放
     */
    public void releaseCamera() {
        Log.i("CameraUtils %s ", "当前相机资源已释放");
        // The null check makes repeated calls harmless, and resetting mCamera lets a later
        // openCamera start fresh.
        if (mCamera != null) {
            mCamera.stopPreview();
            // Drops any pending one-shot preview callback before the camera is released.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }




}
