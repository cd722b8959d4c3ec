// Stand-in for React Native's ReactContext. No JavaScript runs: every (event, payload) the app
// emits to JavaScript through RCTDeviceEventEmitter is kept in order (getEmittedEvents); it holds
// the native modules, the current activity and the activity event listeners.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    private final List<Map.Entry<String, Object>> mEmittedEvents = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private Activity mCurrentActivity;

    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    mEmittedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
                }
            };

    public ReactContext(Context base) {
        super(base);
    }

    /** Only RCTDeviceEventEmitter is a JavaScript module here. */
    public <T> T getJSModule(Class<T> jsInterface) {
        // Asking for any other interface fails the cast with ClassCastException, where React
        // Native hands back a proxy for that JavaScript module.
        return jsInterface.cast(mEventEmitter);
    }

    /** Every (event, payload) emitted to JavaScript, oldest first. */
    public List<Map.Entry<String, Object>> getEmittedEvents() {
        return new ArrayList<>(mEmittedEvents);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : mNativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    public void setNativeModules(List<NativeModule> modules) {
        mNativeModules.clear();
        mNativeModules.addAll(modules);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void onHostResume(Activity activity) {
        // Only records the activity; React Native's onHostResume also calls the onHostResume of
        // its lifecycle listeners.
        mCurrentActivity = activity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
