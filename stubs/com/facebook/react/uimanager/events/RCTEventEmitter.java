// Stand-in for React Native's RCTEventEmitter (its Java bridge runs on a native runtime): the JS-side view event
// emitter; events go to the implementation the host registers on the ReactContext.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

public interface RCTEventEmitter {
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}
