// Stand-in for React Native's ReadableMapKeySetIterator (its Java bridge runs on a native runtime).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
