// Stand-in for React Native's DeviceEventManagerModule (its Java bridge runs on a native runtime): the JS-side
// device event emitter; events go to the implementation the host registers on the ReactContext.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
