/*
 * Application class that also acts as the React Native application, holding one ReactNativeHost
 * for its whole life.
 */
package com.talleno.shop.merchant;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.talleno.shop.merchant.reactnative.MerchantPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The application of all three apps: its React host runs the project's native modules.
 */
public class MainApplication extends Application implements ReactApplication {

    /**
     * Created once with the application; the only package this host lists is MerchantPackage, so
     * the native modules JavaScript can reach are the ones that package creates.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new MerchantPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
