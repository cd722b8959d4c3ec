// Stand-in for React Native's ReadableMap: a JavaScript object handed to native code.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    ReadableMap getMap(String name);

    ReadableMapKeySetIterator keySetIterator();

    /** Numbers come out as Double, nested objects as HashMap, as from the JavaScript bridge. */
    HashMap<String, Object> toHashMap();
}
