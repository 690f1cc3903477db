/*
 * Takes a card payment through an external payment app. createPayment builds a JSON request from
 * the amount, partner code and metadata and launches that app for a result. The activity listener
 * then sends an OK result to transactionHandler and any other result to errorHandler, and both
 * notify through methods inherited from PaymentModule. Parse errors are logged to Sentry and still
 * notified. recoverIntent separately reads a stored GHOST_TRANSACTION marker.
 */
package com.lanvaria.agendaproappiframe903400.payments.haulmer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lanvaria.agendaproappiframe903400.payments.PaymentModule;
import com.lanvaria.agendaproappiframe903400.payments.ReactNativeJson;

import io.sentry.Sentry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HaulmerModule extends PaymentModule {

    public static final String APPLICATION_ID_SALES = "com.haulmer.paymentapp";

    public static final String AMOUNT = "amount";
    public static final String CASHBACK = "cashback";
    public static final String METHOD = "method";
    public static final String INSTALLMENTS_QUANTITY = "installmentsQuantity";
    public static final String PRINT_VOUCHER_ON_APP = "printVoucherOnApp";
    public static final String EXTRA_DATA = "extraData";
    public static final String PARTNER_CODE = "partnerCode";
    public static final String NET_AMOUNT = "netAmount";
    public static final String SOURCE_NAME = "sourceName";
    public static final String SOURCE_VERSION = "sourceVersion";
    public static final String DTE_TYPE = "dteType";
    public static final String EXEMPT_AMOUNT = "exemptAmount";
    public static final String CUSTOM_FIELDS = "customFields";

    /**
     * Registered once in the constructor; a result without an Intent is dropped, and only the
     * inherited HAULMER_PAYMENT_REQUEST_CODE is handled.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (data == null) return;
            switch (requestCode) {
                case HAULMER_PAYMENT_REQUEST_CODE:
                    if (resultCode == Activity.RESULT_OK) transactionHandler(data);
                    else errorHandler(data);
                    break;
                default:
                    break;
            }
        }
    };

    private void transactionHandler(Intent data) {
        try {
            // The app returns extraData as a JSON string inside resultJson; reparsing it into an
            // object lets the converted map expose its fields instead of one string.
            JSONObject resultJson = new JSONObject(data.getStringExtra("resultJson"));
            String extraData = resultJson.getString(EXTRA_DATA);
            resultJson.put(EXTRA_DATA, new JSONObject(extraData));
            notifyTransactionSuccess(ReactNativeJson.convertJsonToMap(resultJson));
        } catch (Exception e) {
            // On any failure a placeholder with empty sequenceNumber and partnerCode and zero
            // transactionTip is still reported as a success.
            WritableMap bundle = Arguments.createMap();
            bundle.putString("sequenceNumber", "");
            bundle.putString("partnerCode", "");
            bundle.putInt("transactionTip", 0);
            Sentry.captureException(e);
            notifyTransactionSuccess(bundle);
        }
    }

    private void errorHandler(Intent data) {
        try {
            JSONObject resultJson = new JSONObject(data.getStringExtra("resultJson"));
            String errorCode =  resultJson.getString("errorCode");
            String errorMessage = resultJson.getString("errorMessage");
            notifyTransactionFailure(errorCode, errorMessage);
        } catch (Exception e) {
            Sentry.captureException(e);
            // A missing or malformed resultJson falls back to code 109, the same code used when
            // the app is not installed.
            notifyTransactionFailure("109", e.getMessage());
        }
    }

    public HaulmerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @NonNull
    @Override
    public String getName() {
        return "HaulmerModule";
    }

    
    @ReactMethod
    public void createPayment(Float amount, String partnerCode, ReadableMap metadata) throws JSONException {

        // Needs an attached activity, since both getPackageManager and startActivityForResult go
        // through it.
        Activity currentActivity = getCurrentActivity();

        PackageManager manager = currentActivity.getPackageManager();

        Intent launchIntent = manager.getLaunchIntentForPackage(APPLICATION_ID_SALES);
        // When the app is not installed, the failure is notified at once and nothing is launched.
        if (launchIntent == null) {
            notifyTransactionFailure("109", "Payment app " + APPLICATION_ID_SALES + " is not installed");
            return;
        }
        launchIntent.setAction(Intent.ACTION_SEND);

        JSONObject mainJsonData = new JSONObject();
        JSONObject extraData = new JSONObject();

        // Fixed request values are tip 0, cashback -1, method 0, installments 0 and a voucher
        // printed by the payment app; only amount and dteType vary.
        mainJsonData.put(AMOUNT, amount);
        mainJsonData.put("tip", 0);
        mainJsonData.put(CASHBACK, -1);
        mainJsonData.put(METHOD, 0);
        mainJsonData.put(INSTALLMENTS_QUANTITY, 0);
        mainJsonData.put(PRINT_VOUCHER_ON_APP, true);

        extraData.put(PARTNER_CODE, partnerCode);
        extraData.put(AMOUNT, amount);
        extraData.put(SOURCE_NAME, "AgendaProBusiness");
        // metadata must hold sourceVersion, exemptAmount, dteType, netAmount and paymentId with
        // the types read here, plus the four keys buildCustomFields reads.
        extraData.put(SOURCE_VERSION, metadata.getString(SOURCE_VERSION));
        extraData.put(EXEMPT_AMOUNT, metadata.getInt(EXEMPT_AMOUNT));

        mainJsonData.put(DTE_TYPE, metadata.getInt(DTE_TYPE));
        extraData.put(NET_AMOUNT, metadata.getInt(NET_AMOUNT));
        extraData.put("id", metadata.getString("paymentId"));

        extraData.put(CUSTOM_FIELDS, buildCustomFields(metadata));

        mainJsonData.put(EXTRA_DATA, extraData);

        // The whole request travels as one JSON string in EXTRA_TEXT with type text/json;
        // setFlags(0) clears any flags the launch intent carried.
        launchIntent.putExtra(Intent.EXTRA_TEXT, mainJsonData.toString());
        launchIntent.setType("text/json");
        launchIntent.setFlags(0);
        getCurrentActivity().startActivityForResult(launchIntent, HAULMER_PAYMENT_REQUEST_CODE);
    }

    @ReactMethod
    public void recoverIntent(Promise promise) {
        try {
            Activity currentActivity = getCurrentActivity();
            SharedPreferences sharedPreferences = currentActivity.getPreferences(Context.MODE_PRIVATE);
            // Resolves CREATE when nothing is stored; getPreferences is per activity, so the value
            // depends on which activity is current.
            String intent = sharedPreferences.getString("GHOST_TRANSACTION", "CREATE");
            promise.resolve(intent);
        } catch (Exception e) {
            promise.reject("Error", e);
        }
    }
    
    /**
     * Builds one non-printing entry per field, in order, e.g. paymentId p1 gives {name: paymentId,
     * value: p1, print: false}.
     */
    public JSONArray buildCustomFields(ReadableMap metadata) throws JSONException {
        JSONArray customFields = new JSONArray();
        String[] fields = {"paymentId", "clientId", "app", "userId"};
        for (String field: fields) {
            JSONObject obj = new JSONObject();
            obj.put("name", field);
            obj.put("value", metadata.getString(field));
            obj.put("print", false);
            customFields.put(obj);
        }
        return customFields;
    }
}
