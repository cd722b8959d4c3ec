package com.talleno.shop.merchant.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talleno.shop.merchant.reactnative.module.AndroidToRnMsgModule;
import com.talleno.shop.merchant.reactnative.module.FetchInfoFromJS;
import com.talleno.shop.merchant.reactnative.module.ImeiModule;
import com.talleno.shop.merchant.reactnative.module.TalkbackModule;
import com.talleno.shop.merchant.reactnative.module.ImageUpload;
import com.talleno.shop.merchant.reactnative.module.FaceIdentificationModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the project's native modules with the React host.
 */
public class MerchantPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AndroidToRnMsgModule(reactContext));
        modules.add(new FetchInfoFromJS(reactContext));
        modules.add(new ImeiModule(reactContext));
        modules.add(new TalkbackModule(reactContext));
        modules.add(new ImageUpload(reactContext));
        modules.add(new FaceIdentificationModule(reactContext));
        return modules;
    }
}
