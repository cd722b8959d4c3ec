/*
 * Hosts the React Native component "School" and wires native services around it: onCreate
 * initializes the HTTP and config managers, shows the splash screen and starts the push SDK. A
 * static instance, set in onCreate, lets the static helpers start the push service, place an
 * outgoing talkback call and open the out-call screen from outside the activity. Lifecycle and
 * result callbacks are forwarded to the push and share SDKs. JavaScript receives a
 * "WillEnterForeground" event on each resume and an "imei" event once the phone permission is
 * granted.
 */
package com.talleno.shop.merchant;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.talleno.pushlib.OEPushService;
import com.talleno.pushlib.model.PushConfig;
import com.talleno.shop.merchant.reactnative.module.ImeiModule;
import com.talleno.shop.merchant.talkback.tools.CallUserInfo;
import com.talleno.shop.merchant.talkback.tools.MerchantInfo;
import com.talleno.shop.merchant.talkback.tools.TalkBackHelper;
import com.talleno.shop.merchant.talkback.tools.TalkbackLog;
import com.talleno.shop.merchant.utils.UiUtil;
import com.torsano.cnetwork.HttpManager;
import com.torsano.config.ConfigManager;
import com.umeng.socialize.UMShareAPI;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {
    /**
     * Set in onCreate and read by the static helpers; startOutCallUser and startOutCallActivity
     * use it directly, so they need onCreate to have run.
     */
    private static MainActivity instance = null;

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "School";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first so the static helpers can reach the activity; the two managers are
        // initialized before super.onCreate starts the React host.
        instance = this;
        HttpManager.init(instance.getApplicationContext());
        ConfigManager.init((Application)instance.getApplicationContext());
        super.onCreate(savedInstanceState);
        UiUtil.keepFontSize(this);
        SplashScreen.show(this);
        JPushInterface.init(this);
    }

    public static void startPushService(MerchantInfo merchantInfo){
        TalkbackLog.i("MainActivity","startPushService in");
        // Does nothing, apart from the log line, before onCreate or without merchant info.
        if (instance == null||merchantInfo == null){
            return;
        }
        Intent intent = new Intent(instance,OEPushService.class);
        intent.putExtra(OEPushService.EXTRA_REQUEST, OEPushService.REQUEST_START);
        // The intent carries REQUEST_START and a PushConfig built from the merchant's xid and
        // phone number.
        intent.putExtra(OEPushService.EXTRA_CONFIG, new PushConfig().setXid(merchantInfo.getXid()).setPhoneNumber(merchantInfo.getPhoneNumber()));
        TalkbackLog.i("MainActivity","startPushService startService");
        instance.startService(intent);
    }

    public static void startOutCallUser(CallUserInfo callUserInfo){
        // callUserInfo must be non-null, since its toString is logged before the call is handed to
        // TalkBackHelper with the stored activity.
        TalkbackLog.i("MainActivity","startOutCallUser callUserInfo:"+callUserInfo.toString());
        TalkBackHelper.OutCallUser(instance,callUserInfo);
    }

    public static void startOutCallActivity(boolean isOnLine){
        Intent intent = new Intent("com.talleno.shop.merchant.talkback.OutCallActivity");
        // Explicit component plus package, so the intent resolves to this app's OutCallActivity;
        // isOnLine travels as a boolean extra.
        intent.setClassName("com.talleno.shop.merchant", "com.talleno.shop.merchant.talkback.OutCallActivity");
        intent.setPackage(instance.getPackageName());
        intent.putExtra("isOnLine",isOnLine);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The push SDK is told about pause and resume together with the activity.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Each resume notifies JavaScript through refreshUi.
        refreshUi();
    }

    private void refreshUi() {
        ReactApplication mReactApplication = (ReactApplication) getApplication();
        ReactInstanceManager ri = mReactApplication.getReactNativeHost().getReactInstanceManager();
        // Skipped when the React instance or its context does not exist yet, for example before
        // JavaScript has loaded; the event is not kept for later.
        if(ri != null&&ri.getCurrentReactContext()!=null) {
            ri.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("WillEnterForeground", "1111");
        }
    }


    @SuppressLint("MissingPermission")
    private void sendImeiResult(){
        String imei;
        TelephonyManager telephonyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Uses the trimmed device ID, falling back to Settings.Secure ANDROID_ID when the device
        // ID is null.
        if (telephonyManager.getDeviceId() != null) {
            imei = telephonyManager.getDeviceId().trim();
        } else {
            imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        ReactApplication mReactApplication = (ReactApplication) getApplication();
        ReactInstanceManager ri = mReactApplication.getReactNativeHost().getReactInstanceManager();
        // The id is emitted as "imei" only when a React context exists.
        if(ri != null&&ri.getCurrentReactContext()!=null) {
            ri.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("imei", imei);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 99 is handled here, and only the first grant result is checked.
            case ImeiModule.IMEI_PERMISSION_REQUEST:{
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendImeiResult();
                }
                break;
            }


        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result also goes to UMShareAPI, after the React handling in super.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
