// Stand-in for React Native's NativeModule (its Java bridge runs on a native runtime): a module JS finds by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
