/*
 * Starts an outgoing talkback call from React Native: jumpToVideoController copies the caller
 * fields from the JS map into a CallUserInfo, stores it in a static field and hands it to
 * MainActivity.startOutCallUser. Other native code can read that stored value back through
 * getCallUserInfo.
 */
package com.talleno.shop.merchant.reactnative.module;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.talleno.shop.merchant.MainActivity;
import com.talleno.shop.merchant.talkback.tools.CallUserInfo;
import com.talleno.shop.merchant.talkback.tools.TalkbackLog;
import com.talleno.talkback.api.TalkBackApi;

import java.util.Map;

/**
 * 对讲模块，把xid、服务器地址、用户名、用户电话等信息交给MainActivity发起呼叫
 */
public class FetchInfoFromJS extends ReactContextBaseJavaModule {

    private static Context mContext;
    /**
     * Static so getCallUserInfo works without a module instance; it holds the latest accepted call
     * request and stays null until the first one.
     */
    private static CallUserInfo mCallUserInfo = null;

    @Override
    public String getName() {
        return "FetchInfoFromJS";
    }


    public FetchInfoFromJS(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @ReactMethod
    public void loginIn(ReadableMap mParams) {
    }

    @ReactMethod
    public void logOut(ReadableMap mParams) {
    }

    @ReactMethod
    public void jumpToVideoController(ReadableMap mParams, Callback callback) {
        TalkbackLog.i("FetchInfoFromJS", "jumpToVideoController mIsCalling:" + TalkBackApi.mIsCalling);
        // While TalkBackApi reports a call in progress the request is dropped, so a second tap
        // cannot start an overlapping call; the callback is invoked in neither branch.
        if (!TalkBackApi.mIsCalling) {
            Map<String, Object> jsonMap = mParams.toHashMap();
            mCallUserInfo = new CallUserInfo();
            mCallUserInfo.setShopId((Double) jsonMap.get("shopId"));
            mCallUserInfo.setXid((String) jsonMap.get("xid"));
            mCallUserInfo.setUrl((String) jsonMap.get("url"));
            mCallUserInfo.setUserName((String) jsonMap.get("userName"));
            mCallUserInfo.setUserPhone((String) jsonMap.get("userPhone"));
            TalkbackLog.i("FetchInfoFromJS", "jumpToVideoController mCallUserInfo:" + mCallUserInfo.toString());
            MainActivity.startOutCallUser(mCallUserInfo);
        }
    }


    public static CallUserInfo getCallUserInfo() {
        return mCallUserInfo;
    }

}
