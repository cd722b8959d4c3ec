package com.torsano.cbase.http;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one weakly held instance per class, so a built service is reused while someone holds it.
 */
public class BaseModule {

    private final Map<Class<?>, WeakReference<Object>> mInstances = new HashMap<>();

    public synchronized <T> T getReferenceInstance(Class<T> clazz) {
        WeakReference<Object> ref = mInstances.get(clazz);
        return ref == null ? null : clazz.cast(ref.get());
    }

    public synchronized <T> void weakReferenceInstance(T instance, Class<T> clazz) {
        mInstances.put(clazz, new WeakReference<Object>(instance));
    }
}
