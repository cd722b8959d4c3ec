/*
 * Uploads a mixed list of images for React Native: entries that are already http URLs are kept as
 * they are, while local paths are gathered as files and sent in one batch through
 * UploadImageToQNUtils with the given token. When the upload reports back, the callback gets
 * either an empty error string plus the merged list, or "error".
 */
package com.talleno.shop.merchant.reactnative.module;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.talleno.shop.merchant.utils.UploadImageToQNUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageUpload extends ReactContextBaseJavaModule {

    public ImageUpload(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override//RN调用这个类的类型
    public String getName() {
        return "ImageUpload";
    }

    @ReactMethod
    public void uploadImageWithToken(String qiniuToken, ReadableArray images, final Callback callback) {
        final List<String> urlImgList = new ArrayList<>();
        final List<String> imgList = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            imgList.add(images.getString(i));
        }
        List<File> fileList = new ArrayList<>();
        for (String img : imgList) {
            // The "file" prefix is removed by cutting five characters, so "file:/a.jpg" becomes
            // "/a.jpg"; any other non-http string is used as a path directly.
            if (img.startsWith("file")) {
                img = img.substring(5);
                fileList.add(new File(img));
            } else if (img.startsWith("http")) {
                urlImgList.add(img);
            } else {
                fileList.add(new File(img));
            }
        }
        UploadImageToQNUtils utils = new UploadImageToQNUtils(getReactApplicationContext());
        utils.setPicCallback(new UploadImageToQNUtils.QiniuTokenListener() {
            @Override
            public void onSuccessedcallBack(List<String> imageUrlList, List<String> localFileList) {
                Log.d("ImageUpload", "onSuccessedcallBack ");
                WritableArray array = new WritableNativeArray();
                int url = 0, hash = 0;
                // Kept http URLs stay in their places among the new uploads' hashes.
                for (String img : imgList) {
                    // This relies on imageUrlList following fileList order; for inputs [local A,
                    // http B, local C] the result is [upload 0, B, upload 1].
                    array.pushString(img.startsWith("http") ? urlImgList.get(url++) : imageUrlList.get(hash++));
                }
                callback.invoke("",array);
            }

            @Override
            public void onFailedcallBack() {
                Log.d("ImageUpload", "onFailedcallBack ");
                // On failure the second argument is an empty string, not an array.
                callback.invoke("error","");
            }
        });
        utils.uploadImageToQN(qiniuToken, fileList);
    }


}
