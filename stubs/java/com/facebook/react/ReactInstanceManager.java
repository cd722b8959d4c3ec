// Stand-in for React Native's ReactInstanceManager. No JavaScript engine runs: the first
// ReactActivity creates the React context with every package's native modules, records the
// main component it asked for, and the current activity is handed to the context.
// Native code then reaches the modules through ReactContext.getNativeModule, as JavaScript would.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;
    private String mMainComponentName;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    /** Null until a ReactActivity has been created. */
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /** The component the last ReactActivity asked to run, null before. */
    public String getMainComponentName() {
        return mMainComponentName;
    }

    void startReactApplication(Activity activity, String mainComponentName) {
        if (mCurrentReactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(mApplication);
            List<NativeModule> modules = new ArrayList<>();
            for (ReactPackage reactPackage : mPackages) {
                modules.addAll(reactPackage.createNativeModules(context));
            }
            context.setNativeModules(modules);
            mCurrentReactContext = context;
        }
        mMainComponentName = mainComponentName;
        mCurrentReactContext.onHostResume(activity);
    }

    void onHostResume(Activity activity) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
