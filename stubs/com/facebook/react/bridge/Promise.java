// Stand-in for React Native's Promise (its Java bridge runs on a native runtime): settles a JS promise.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, Throwable throwable);
}
