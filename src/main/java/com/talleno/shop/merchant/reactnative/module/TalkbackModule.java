/*
 * Passes merchant push settings from React Native to native code: setInitPushInfo copies
 * isVideoOpen, phone and xid into a MerchantInfo, logs it and hands it to
 * MainActivity.startPushService.
 */
package com.talleno.shop.merchant.reactnative.module;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.talleno.shop.merchant.MainActivity;
import com.talleno.shop.merchant.talkback.tools.CallUserInfo;
import com.talleno.shop.merchant.talkback.tools.MerchantInfo;

import java.util.Map;

/**
 * 对讲模块，把从RN收到的商户信息交给MainActivity启动推送服务
 */
public class TalkbackModule extends ReactContextBaseJavaModule {
    private static ReactApplicationContext mContext;
    private static CallUserInfo mCallUserInfo = null;

    @Override
    public String getName() {
        return "TalkbackModule";
    }

    public TalkbackModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }


    @ReactMethod
    public void setInitPushInfo(ReadableMap mParams) {
        Map<String, Object> jsonMap = mParams.toHashMap();
        MerchantInfo mMerchantInfo = new MerchantInfo();
        // JS numbers arrive as Double from toHashMap, so isVideoOpen is cast to Double; a missing
        // key passes null to the setter.
        mMerchantInfo.setIsVideoOpen((Double) jsonMap.get("isVideoOpen"));
        mMerchantInfo.setPhoneNumber((String) jsonMap.get("phone"));
        mMerchantInfo.setXid((String) jsonMap.get("xid"));
        Log.i("TalkbackModule", "setInitPushInfo merchantInfo:"+mMerchantInfo.toString());
        MainActivity.startPushService(mMerchantInfo);
    }



}
