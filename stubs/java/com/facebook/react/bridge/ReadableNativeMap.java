// Stand-in for React Native's ReadableNativeMap: a JavaScript object built from a Java map.
// As JavaScript has them, numbers are kept as Double and nested maps as ReadableNativeMap.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {

    private final HashMap<String, Object> mValues = new HashMap<>();

    public ReadableNativeMap(Map<String, ?> values) {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Number) {
                value = ((Number) value).doubleValue();
            } else if (value instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, ?> map = (Map<String, ?>) value;
                value = new ReadableNativeMap(map);
            }
            mValues.put(entry.getKey(), value);
        }
    }

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public String getString(String name) {
        // A missing key gives null here, where React Native's ReadableNativeMap throws
        // NoSuchKeyException.
        return (String) mValues.get(name);
    }

    @Override
    public int getInt(String name) {
        // A missing key fails with NullPointerException and a non-number with ClassCastException,
        // where React Native throws NoSuchKeyException or UnexpectedNativeTypeException.
        return ((Double) mValues.get(name)).intValue();
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) mValues.get(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = mValues.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value);
        }
        return map;
    }
}
