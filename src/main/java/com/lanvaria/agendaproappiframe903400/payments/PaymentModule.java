/*
 * Base for React Native payment modules: it sends named events with optional payloads to
 * JavaScript through the device event emitter, and gives subclasses notify helpers that build
 * failure payloads under the shared errorCode and errorMessage keys. Login success and cancel
 * events carry a null payload, while transaction success passes the caller's map straight to the
 * emitter.
 */
package com.lanvaria.agendaproappiframe903400.payments;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public abstract class PaymentModule extends ReactContextBaseJavaModule {
    public static final int HAULMER_PAYMENT_REQUEST_CODE = 10002;
    public static final String ERROR_CODE_KEY = "errorCode";
    public static final String ERROR_MESSAGE_KEY = "errorMessage";
    public static final String TRANSACTION_SUCCESS_EVENT = "onTransactionSuccess";
    public static final String TRANSACTION_FAILURE_EVENT = "onTransactionFailure";
    public static final String LOGIN_SUCCESS_EVENT = "onLoginSuccess";
    public static final String LOGIN_FAILURE_EVENT = "onLoginFailure";
    public static final String CANCEL_EVENT = "onCancel";

    public PaymentModule(ReactApplicationContext reactContext){
        super(reactContext);
    }

    /**
     * Neither this nor removeListeners records anything, so events are emitted whether or not
     * JavaScript has registered a listener.
     */
    @ReactMethod
    public void addListener(String eventName) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    /**
     * Looks up the emitter from the application context on every call rather than caching it.
     * Being private, subclasses reach it only through the notify methods.
     */
    private void sendEvent(String event, WritableMap params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, params);
    }

    /**
     * Example: notifyFailure(LOGIN_FAILURE_EVENT, "401", "bad password") emits onLoginFailure with
     * the map {errorCode: "401", errorMessage: "bad password"}.
     */
    public void notifyFailure(String errorEvent, String errorCode, String errorMessage) {
        WritableMap failure = Arguments.createMap();
        failure.putString(ERROR_CODE_KEY, errorCode);
        failure.putString(ERROR_MESSAGE_KEY, errorMessage);
        sendEvent(errorEvent, failure);
    }

    public void notifyLoginFailure(String errorCode, String errorMessage) {
        notifyFailure(LOGIN_FAILURE_EVENT, errorCode, errorMessage);
    }

    public void notifyTransactionFailure(String errorCode, String errorMessage) {
        notifyFailure(TRANSACTION_FAILURE_EVENT, errorCode, errorMessage);
    }

    public void notifyLoginSuccess(){
        sendEvent(LOGIN_SUCCESS_EVENT, null);
    }

    public void notifyTransactionSuccess(WritableMap writableMap) {
        sendEvent(TRANSACTION_SUCCESS_EVENT, writableMap);
    }

    public void notifyCancel(){
        sendEvent(CANCEL_EVENT, null);
    }

}
