// Stand-in for React Native's Arguments (its Java bridge runs on a native runtime): makes the maps sent to JS.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
