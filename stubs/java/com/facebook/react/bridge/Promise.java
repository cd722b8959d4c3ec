// Stand-in for React Native's Promise: settles a JavaScript promise from native code.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String message);
}
