/*
 * Lets React Native capture ID card photos and watermark images. pushIDCardIdentificationPage
 * opens CameraActivity for a result and parks the Promise in mPromise; onActivityResult, received
 * because the constructor registers this module as an activity listener, settles it with the
 * returned path or rejects it. getWaterMarkImageWithPath works on its own, overlaying fixed text
 * on a decoded image and saving a new JPEG.
 */
package com.talleno.shop.merchant.reactnative.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.talleno.shop.merchant.activity.camera.CameraActivity;
import com.talleno.shop.merchant.utils.UploadImageToQNUtils;
import com.talleno.shop.merchant.utils.WaterMarkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RNIDCardIdentification extends ReactContextBaseJavaModule implements ActivityEventListener {
    private static final String TAG = "RNIDCardIdentification";
    /**
     * Holds one pending request; a second push before the camera returns replaces it, and the
     * first Promise is then never settled.
     */
    private Promise mPromise;
    private final static int REQUEST_CODE_CAMERA = 102; // 调用相机拍照
    
    public RNIDCardIdentification(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "RNIDCardIdentification";
    }

    @ReactMethod
    public void pushIDCardIdentificationPage(String tag, String idCardName, Promise promise) {
        mPromise = promise;
        Intent intent = new Intent(getCurrentActivity(), CameraActivity.class);
        intent.putExtra("outputFilePath", getFilePath());
        // Tag "1" selects the front side; any other value, null included, selects the back.
        intent.putExtra("contentType", "1".equals(tag) ? "IDCardFront" : "IDCardBack");
        getCurrentActivity().startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @ReactMethod
    public void getWaterMarkImageWithPath(String path, Promise promise){
        try {
            // A "file" prefix is cut by five characters. If decoding fails the bitmap is null,
            // getWidth throws, and the catch turns that into a rejection.
            Bitmap bitmap = BitmapFactory.decodeFile(path.startsWith("file") ? path.substring(5) : path);
            Bitmap markBitmap = WaterMarkUtils.getMarkTextBitmap(getCurrentActivity(), "仅用于1号家长实名认证，其他用途无效",bitmap.getWidth(), bitmap.getHeight(), true);
            Bitmap combineBitmap = WaterMarkUtils.mergeBitmap(bitmap, markBitmap);
            String markedPath = getFilePath();
            WaterMarkUtils.save(combineBitmap, new File(markedPath), Bitmap.CompressFormat.JPEG, true);
            promise.resolve(markedPath);
        }catch (Exception ex) {
            ex.printStackTrace();
            promise.reject("添加水印失败");
        }
    }
    
    /**
     * Names are stamped to the second as CARD_yyyyMMdd_HHmmss_.jpg in the cache image directory,
     * so two calls in the same second return one path and the later save overwrites the earlier
     * file.
     */
    public String getFilePath() {
        //创建文件路径
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "CARD_" + timeStamp + "_";
        return UploadImageToQNUtils.getCacheImageDir() + imageFileName + ".jpg";
    }
    
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The listener sees every activity result, so other request codes are ignored.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) { // 正常情况
                if (data != null) {
                    String image_path = data.getStringExtra("path");
                    Log.e(TAG, "onActivityResult: image_path=" + image_path);
                    mPromise.resolve(image_path);
                    return;
                }
            }
            // Reached when the capture is cancelled or the result Intent is missing.
            mPromise.reject("获取图片失败");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
