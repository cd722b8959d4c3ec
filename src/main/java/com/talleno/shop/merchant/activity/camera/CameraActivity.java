/*
 * Full-screen camera screen for photographing one side of an ID card: the intent supplies the
 * output path and which side's hint to show. The camera opens in onResume once the CAMERA
 * permission is held and is released in onPause. The preview starts only when both the camera and
 * the surface exist, whichever comes second. A shutter tap takes one picture, whose JPEG bytes are
 * written to the output path before the activity finishes.
 */
package com.talleno.shop.merchant.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.talleno.shop.merchant.R;
import com.talleno.shop.merchant.utils.PermissionUtil;
import com.torsano.lib.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍摄身份证: 照片写入 outputFilePath, 结果 RESULT_OK + "path"; 返回或失败为 RESULT_CANCELED
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, Camera.PictureCallback {

    /**
     * Matched in onRequestPermissionsResult; results with other codes are ignored there.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 103;

    private String outputFilePath;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; startPreview checks it because
     * setPreviewDisplay needs a created surface.
     */
    private boolean mSurfaceReady;
    private View mShutter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Any contentType other than IDCardFront, including a missing extra, selects the back-side
        // hint.
        outputFilePath = getIntent().getStringExtra("outputFilePath");
        ((TextView) findViewById(R.id.camera_hint)).setText("IDCardFront".equals(getIntent().getStringExtra("contentType"))
                ? R.string.camera_hint_id_card_front : R.string.camera_hint_id_card_back);
        mHolder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        mHolder.addCallback(this);
        mShutter = findViewById(R.id.camera_shutter);
        mShutter.setOnClickListener(this);
        // Only asks here; a grant is handled in onRequestPermissionsResult, and onResume opens the
        // camera when the permission is already held.
        if (!PermissionUtil.isPermissionExist(this, Manifest.permission.CAMERA)) {
            PermissionUtil.requestPermission(this, Manifest.permission.CAMERA, REQUEST_CODE_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionUtil.isPermissionExist(this, Manifest.permission.CAMERA)) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause frees the camera for other apps; mCamera is nulled so the next
        // onResume opens it again.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            if (Utils.grantedPermission(grantResults)) {
                openCamera();
            } else {
                // Denial closes the screen with no result set, so the caller receives
                // RESULT_CANCELED.
                finish();
            }
        }
    }

    private void openCamera() {
        // Stops a second open when both the permission result and onResume reach this method.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Rotates the on-screen preview for the portrait layout; it does not rotate the saved
            // JPEG.
            mCamera.setDisplayOrientation(90);
            startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A camera that fails to open ends the activity as cancelled.
            finish();
        }
    }

    private void startPreview() {
        // Called from both openCamera and surfaceCreated; whichever runs last finds both
        // conditions true and starts the preview.
        if (mCamera != null && mSurfaceReady) {
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    @Override
    public void onClick(View v) {
        if (mCamera != null) {
            // Disabled so a second tap cannot call takePicture while a capture runs; it stays
            // disabled because the activity finishes in onPictureTaken.
            mShutter.setEnabled(false);
            mCamera.takePicture(null, null, this);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            File file = new File(outputFilePath);
            // Creates missing parent directories; if that fails, the FileOutputStream below throws
            // and the catch handles it.
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
            // Set only after the bytes are written and the stream closed; any exception skips it,
            // leaving RESULT_CANCELED.
            setResult(RESULT_OK, new Intent().putExtra("path", outputFilePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on success and failure alike, so one picture always ends the screen.
        finish();
    }
}
