/*
 * Reports a device identifier to React Native as an "imei" device event rather than a return
 * value. getImei reads the TelephonyManager device id, falls back to Settings.Secure.ANDROID_ID
 * when that is null, and emits in every case, so JS receives an empty string whenever no id was
 * read.
 */
package com.talleno.shop.merchant.reactnative.module;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.talleno.shop.merchant.utils.PermissionUtil;

import org.linphone.mediastream.Log;

public class ImeiModule extends ReactContextBaseJavaModule {

    private static final String TAG = ImeiModule.class.getSimpleName();
    /**
     * Request code passed to PermissionUtil when READ_PHONE_STATE is missing; public so other
     * classes can refer to it.
     */
    public static final int IMEI_PERMISSION_REQUEST = 99;

    public ImeiModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override//RN调用这个类的类型
    public String getName() {
        return "ImeiModule";
    }

    @ReactMethod
    public void getImei() {
        String imei = "";
        TelephonyManager tm = (TelephonyManager) getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // From Android 6.0 READ_PHONE_STATE is a runtime permission and is checked first;
            // older versions grant it at install, so they read directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (tm.getDeviceId() != null) {
                        imei = tm.getDeviceId().trim();
                    } else {
                        imei = Settings.Secure.getString(getReactApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                    Log.i(TAG, "读取手机状态权限打开,获取imei成功");
                } else {
                    // Without the permission this only asks for it and emits an empty id; JS has
                    // to call getImei again once it is granted.
                    PermissionUtil.requestPermission(getCurrentActivity(), Manifest.permission.READ_PHONE_STATE, IMEI_PERMISSION_REQUEST);
                    Log.i(TAG, "读取手机状态权限未打开");
                }
            } else {
                if (tm.getDeviceId() != null) {
                    imei = tm.getDeviceId().trim();
                } else {
                    imei = Settings.Secure.getString(getReactApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
        } catch (Exception e) {
        }
        // Any exception above is swallowed, and whatever imei holds, usually empty, is still
        // emitted.
        getReactApplicationContext().getJSModule(RCTDeviceEventEmitter.class)
                .emit("imei", imei);
    }
}
