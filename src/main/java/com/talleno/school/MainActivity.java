/*
 * React Native host activity that sets up HTTP, config and JPush on creation and keeps a static
 * reference to the most recently created instance. Static helpers use that reference as their
 * Context to start the push service, pass a call user to the talkback module and open the outgoing
 * call screen. Each resume emits a foreground event to JavaScript, and when the IMEI permission is
 * granted a device identifier is read and emitted to JavaScript. Activity results are passed on to
 * UMShareAPI.
 */
package com.talleno.school;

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
     * Set in onCreate and never cleared here; of the three static helpers, only startPushService
     * checks it for null before use.
     */
    private static MainActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        // Both run before super.onCreate, so they are ready before ReactActivity starts loading
        // the JavaScript app.
        HttpManager.init(instance.getApplicationContext());
        ConfigManager.init((Application) instance.getApplicationContext());
        super.onCreate(savedInstanceState);

        UiUtil.keepFontSize(this);
        SplashScreen.show(this);// 开启启动画
        JPushInterface.init(this);


    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "School";
    }

    /**
     * Silently returns when no activity has been created yet or info is null; otherwise it sends
     * REQUEST_START with the config under EXTRA_CONFIG.
     */
    public static void startPushService(MerchantInfo info) {
        TalkbackLog.i("MainActivity", "startPushService in");
        if (instance == null || null == info) {
            return;
        }
        Intent pushIntent = new Intent(instance, OEPushService.class);
        pushIntent.putExtra(OEPushService.EXTRA_REQUEST, OEPushService.REQUEST_START);
        // PushConfig is Serializable, so this resolves to the Serializable overload of putExtra.
        pushIntent.putExtra(OEPushService.EXTRA_CONFIG,
                new PushConfig().setXid(info.getXid()).setPhoneNumber(
                        info.getPhoneNumber()));
        TalkbackLog.i("MainActivity", "startPushService startService");
        // The Context is the last created activity, not the application.
        instance.startService(pushIntent);

    }

    /**
     * 通知对讲模块由哪位接听人呼叫客户端
     */
    public static void startOutCallUser(CallUserInfo callUserInfo) {
        // toString runs before any check, so a null callUserInfo throws here, and instance is
        // handed on without a null check.
        TalkbackLog.i("MainActivity", "startOutCallUser callUserInfo:" + callUserInfo.toString());
        TalkBackHelper.OutCallUser(instance, callUserInfo);
    }

    /**
     * 启动呼叫页面
     *
     * @param isOnLine 是否上线
     */
    public static void startOutCallActivity(boolean isOnLine) {
        Intent callActivityIntent = new Intent("com.talleno.shop.merchant.talkback.OutCallActivity");
        // setClassName fixes the target component, so the action string set above does not choose
        // which activity opens.
        callActivityIntent.setClassName("com.talleno.shop.merchant", "com.talleno.shop.merchant.talkback.OutCallActivity");
        callActivityIntent.setPackage(instance.getPackageName());
        // The call screen reads this boolean under the key isOnLine.
        callActivityIntent.putExtra("isOnLine", isOnLine);
        callActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(callActivityIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reported to JPush on every pause, paired with the onResume call below.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Runs on every resume, including the first, but emits only once a React context exists.
        refreshUi();
    }

    private void refreshUi() {
        ReactInstanceManager re = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        // Before the JavaScript bundle has loaded there is no current context, so the event is
        // skipped rather than queued.
        if (re != null && re.getCurrentReactContext() != null) {
            re.getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("WillEnterForeground", "1111");
        }

    }

    /**
     * 发送IMEI给JS
     */
    @SuppressLint("MissingPermission")
    private void sendImeiResult() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        // Reached only from the permission-granted branch below; when the telephony id is null,
        // the ANDROID_ID secure setting is used instead.
        if (telephonyManager.getDeviceId() != null) {
            // getDeviceId is called a second time here, and only this second result is trimmed.
            deviceId = telephonyManager.getDeviceId().trim();

        } else {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        ReactInstanceManager re = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        // Same guard as refreshUi: without a live React context the identifier is read but never
        // sent.
        if (re != null && re.getCurrentReactContext() != null) {
            re.getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("imei", deviceId);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first for every code; this switch adds handling for the IMEI request only.
        switch (requestCode) {
            // Only request code 99 is handled here. It has to equal the code used when the
            // permission was requested.
            case ImeiModule.IMEI_PERMISSION_REQUEST: {
                // A cancelled request delivers empty arrays, so the length is checked before index
                // 0, and only the first permission's result is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendImeiResult();
                }
                break;
            }
            default:
                // Other request codes get no handling here beyond the super call.
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to UMShareAPI after super, so its share flows get results regardless of
        // request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
