/*
 * Hosts the React Native app named "School" and connects it to native services. onCreate stores
 * the activity in a static field and sets up networking, config, the splash screen and JPush.
 * Static launchers use that field as their Context to start the push service, an outgoing call or
 * the call screen. Lifecycle callbacks forward pause and resume to JPush and, on resume, send a
 * "WillEnterForeground" event to JavaScript. A granted IMEI permission result sends the device id
 * to JavaScript, and activity results go to UMShareAPI.
 */
package com.talleno.parents;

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
     * Set in onCreate. The static launchers below reach a Context through it, so before the first
     * onCreate startPushService does nothing.
     */
    private static MainActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else because the next two lines read the application context
        // through it.
        instance = this;
        // HTTP and config managers are set up before super.onCreate, so they exist before the
        // React Native delegate starts loading the JavaScript app.
        HttpManager.init(instance.getApplicationContext());
        ConfigManager.init((Application) instance.getApplicationContext());
        super.onCreate(savedInstanceState);
        UiUtil.keepFontSize(this);
        // The splash screen is shown only after super.onCreate, once the activity has been set up
        // by the React host.
        SplashScreen.show(this);
        JPushInterface.init(this);
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // Must equal the name passed to AppRegistry.registerComponent in JavaScript, or no root
        // component can be found.
        return "School";
    }

    /**
     * 启动推送服务
     */
    public static void startPushService(MerchantInfo merchantInfo) {
        TalkbackLog.i("MainActivity", "startPushService in");
        // A null merchantInfo is dropped silently; only the entry log line shows that the call
        // happened.
        if (instance != null && merchantInfo != null) {
            Intent mIntent = new Intent(instance, OEPushService.class);
            mIntent.putExtra(OEPushService.EXTRA_REQUEST, OEPushService.REQUEST_START);
            // Only xid and phone number go into the config; OEPushService caches it, so a later
            // restart with no intent can reuse it.
            mIntent.putExtra(OEPushService.EXTRA_CONFIG, new PushConfig()
                    .setXid(merchantInfo.getXid())
                    .setPhoneNumber(merchantInfo.getPhoneNumber()));
            TalkbackLog.i("MainActivity", "startPushService startService");
            // Arrives in OEPushService.onStartCommand as REQUEST_START with the config extra.
            instance.startService(mIntent);
        }
    }

    /**
     * 启动呼叫用户
     *
     * @param callUserInfo
     */
    public static void startOutCallUser(CallUserInfo callUserInfo) {
        TalkbackLog.i("MainActivity", "startOutCallUser callUserInfo:" + callUserInfo.toString());
        TalkBackHelper.OutCallUser(instance, callUserInfo);
    }

    /**
     * 直接启动呼叫页面
     *
     * @param isOnLine
     */
    public static void startOutCallActivity(boolean isOnLine) {
        // The screen is named both by action and by explicit class in package
        // com.talleno.shop.merchant, while setPackage limits resolution to this app's own package.
        Intent intent = new Intent("com.talleno.shop.merchant.talkback.OutCallActivity");
        intent.setClassName("com.talleno.shop.merchant", "com.talleno.shop.merchant.talkback.OutCallActivity");
        intent.setPackage(instance.getPackageName());
        intent.putExtra("isOnLine", isOnLine);
        // NEW_TASK lets the call screen be placed by task affinity instead of this activity's back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Runs on every resume, including the first one after launch.
        refreshUi();
    }

    private void refreshUi() {
        // The React context exists only once the JavaScript bundle is loaded, so resumes before
        // that send no event.
        ReactInstanceManager re = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        if (re != null && re.getCurrentReactContext() != null) {
            // JavaScript listens under "WillEnterForeground"; the payload is a fixed string, not
            // state.
            re.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("WillEnterForeground", "1111");
        }
    }


    /**
     * Lint's permission check is silenced because the only caller runs after the IMEI permission
     * request was granted.
     */
    @SuppressLint("MissingPermission")
    private void sendImeiResult() {
        TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        String imei;
        // getDeviceId can return null, for example on devices without telephony, so ANDROID_ID is
        // used instead; only the telephony value is trimmed.
        if (telephonyManager.getDeviceId() != null) {
            imei = telephonyManager.getDeviceId().trim();
        } else {
            imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        ReactInstanceManager re = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        // The id is dropped, not queued, if the React context is not ready yet.
        if (re != null && re.getCurrentReactContext() != null) {
            re.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("imei", imei);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super runs first so React Native's own permission listeners also get the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 99 leads to the IMEI lookup, and only when the first requested
            // permission was granted. Denials and other codes get nothing more here.
            case ImeiModule.IMEI_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendImeiResult();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so Umeng share and login flows that return through another app can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
