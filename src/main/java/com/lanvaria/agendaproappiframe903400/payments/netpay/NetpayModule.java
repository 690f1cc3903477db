/*
 * Starts a sale through the SDK's SmartApi and reports the outcome to JavaScript as device events.
 * createPayment builds a new SmartApi bound to the current activity and calls doTrans. The
 * activity listener passes results for the SDK's sale, cancel, reprint and print codes back to
 * that same SmartApi, serializes the response with Gson, reads fields from the JSON and emits
 * onTransactionSuccess or onTransactionFailure. The smartApi field is shared between the two, so
 * createPayment must run before any of those results arrive.
 */
package com.lanvaria.agendaproappiframe903400.payments.netpay;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import java.util.Objects;

import mx.com.quavito.sdk.SmartApi;
import mx.com.quavito.sdk.SmartApiFactory;
import mx.com.quavito.sdk.models.BaseResponse;
import mx.com.quavito.sdk.models.Constants;
import mx.com.quavito.sdk.models.SaleRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NetpayModule extends ReactContextBaseJavaModule {

    /**
     * Replaced on each createPayment call and read by the activity listener; null until the first
     * payment.
     */
    private SmartApi smartApi;

    // Event Names
    private String TRANSACTION_SUCCESS_EVENT = "onTransactionSuccess";
    private String TRANSACTION_FAILURE_EVENT = "onTransactionFailure";
    // Netpay request keys
    public static final String SPECIAL_FIELD = "specialField";
    public static final String NO_INTEREST_MONTHS = "noInterestMonths";

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (data != null) {
                BaseResponse response = null;
                // request codes used by the Netpay SDK: sale, cancel, reprint, print
                switch (requestCode) {
                    case Constants.SALE_REQUEST:
                        response = smartApi.onResult(requestCode, resultCode, data);
                        break;
                    case Constants.CANCEL_REQUEST:
                        response = smartApi.onResult(requestCode, resultCode, data);
                        break;
                    case Constants.REPRINT_REQUEST:
                        response = smartApi.onResult(requestCode, resultCode, data);
                        break;
                    case Constants.PRINT_REQUEST:
                        response = smartApi.onResult(requestCode, resultCode, data);
                        break;
                    default:
                        break;
                }
                // Other request codes leave response null, so no event is sent for them.
                if (response != null) {

                    String eventName;
                    // Round-trips the response through Gson so its fields can be read by JSON
                    // name.
                    String jsonResponse = new Gson().toJson(response);
                    String eventMessage = "", errorTransType = "", sequenceNumber = "", amount = "", authCode = "", orderId = "", folioNumber = "";
                    Integer eventErrorCode = 0;

                    try {
                        JSONObject jsonObj = new JSONObject(jsonResponse);

                        // Fields are read only when an amount key exists; otherwise all stay empty
                        // strings, and optString also yields an empty string for any single
                        // missing key.
                        if (jsonObj.has("amount")) {
                            amount = jsonObj.optString("amount");
                            authCode = jsonObj.optString("authCode");
                            folioNumber = jsonObj.optString("folioNumber");
                            eventMessage = jsonObj.optString("message");
                            orderId = jsonObj.optString("orderId");
                            errorTransType = jsonObj.optString("transType");
                            sequenceNumber = jsonObj.optString("spanRoute");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success or failure depends only on the activity result code, not on the
                    // response content; eventErrorCode stays 0 in both cases.
                    eventName = (resultCode == Activity.RESULT_OK) ? TRANSACTION_SUCCESS_EVENT : TRANSACTION_FAILURE_EVENT;
                    sendPaymentEvent(eventName, eventMessage, eventErrorCode, errorTransType, sequenceNumber, orderId, authCode, folioNumber, eventErrorCode, amount);
                }
            }
        }
    };

    public NetpayModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @NonNull
    @Override
    public String getName() {
        return "NetpayModule";
    }

    @ReactMethod
    public void createPayment(Float amount, String appName, ReadableMap params) throws JSONException {
        // requireNonNull throws when no activity is attached, before any request is built.
        smartApi = SmartApiFactory.INSTANCE.createSmartApi(Objects.requireNonNull(getCurrentActivity()));
        // Strips the dots and keeps at most four characters: 2.115.0 becomes 21150, then 2115,
        // which is appended to the special field.
        String appV = "2.115.0".replace(".","");
        String appVersion = appV;
        if(appV.length()>4){
            appVersion = appV.substring(0, 4);
        }
        int Months = params.getInt(NO_INTEREST_MONTHS);
        // msi is true exactly when noInterestMonths is 0; Months itself also goes into the
        // SaleRequest.
        boolean msi = Months == 0;
        SaleRequest saleRequest = new SaleRequest("com.lanvaria.agendaproappiframe903400",
                amount,
                0.0,
                Months,
                null,
                null,
                null,
                null,
                params.getString(SPECIAL_FIELD)+appVersion,
                null,
                null,
                null,
                null,
                null,
                null,
                null);
        // The outcome comes back later through the activity listener, not as a return value.
        smartApi.doTrans(saleRequest, null, null, msi);
    }

    private void sendPaymentEvent(String eventName,
                                  String eventMessage,
                                  Integer eventErrorCode,
                                  String errorTransType,
                                  String sequenceNumber,
                                  String orderId,
                                  String authCode,
                                  String folioNumber,
                                  Integer installments,
                                  String amount
    ) {

        // Several keys differ from the source names: transType goes out as transactionMethod,
        // spanRoute as last4, orderId as sequenceNumber and folioNumber as partnerCode.
        WritableMap params = Arguments.createMap();
        params.putString("errorMessage", eventMessage);
        params.putInt("errorCode", eventErrorCode);
        params.putString("transactionMethod", errorTransType);
        params.putString("last4", sequenceNumber);
        params.putString("sequenceNumber", orderId);
        params.putString("authCode", authCode);
        params.putString("partnerCode", folioNumber);
        params.putInt("installments", installments);
        params.putString("amount", amount);

        ReactApplicationContext context = getReactApplicationContext();
        // Emitted through RCTDeviceEventEmitter, so JavaScript subscribes by event name rather
        // than through a view prop.
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
