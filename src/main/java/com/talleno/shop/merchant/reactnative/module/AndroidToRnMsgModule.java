/*
 * React Native module named "AndroidToRnMsgModule" that lets native code push string messages to
 * JavaScript as "AndroidToRnMessage" events. The constructor stores the context in a static field,
 * so each new instance replaces the context that sendMsgToRn uses.
 */
package com.talleno.shop.merchant.reactnative.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Native broadcast to react message module
 *
 */

public class AndroidToRnMsgModule extends ReactContextBaseJavaModule {

    private static ReactApplicationContext mContext;

    public AndroidToRnMsgModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = getReactApplicationContext();
    }

    @Override
    public String getName() {
        return "AndroidToRnMsgModule";
    }

    /**
     * Static, so it can be called from anywhere. It throws a NullPointerException if no module
     * instance has been constructed yet.
     */
    public static void sendMsgToRn(String msg){
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("AndroidToRnMessage", msg);
    }

}
