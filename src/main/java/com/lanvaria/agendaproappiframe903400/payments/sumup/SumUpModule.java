/*
 * Exposes the card-reader payment library's login, login-state and checkout calls to React Native,
 * and turns the activity results back into notifications. loginCredentialsFlow, loginUserPassword
 * and startPayment each open a library activity with a request code. The listener registered in
 * the constructor routes each returned result by that code to loginHandler or paymentHandler.
 * Those handlers map result codes to the notify methods inherited from PaymentModule, and a
 * successful payment is flattened into a map of transaction fields.
 */
package com.lanvaria.agendaproappiframe903400.payments.sumup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.lanvaria.agendaproappiframe903400.payments.PaymentModule;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.math.BigDecimal;

import org.json.JSONException;

public class SumUpModule extends PaymentModule {

    /**
     * These codes tell login results apart from payment results in onActivityResult, so the two
     * values must stay distinct.
     */
    private static final int LOGIN_REQUEST_CODE = 21;
    private static final int PAYMENT_REQUEST_CODE = 22;

    public SumUpModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Field initializers run before this constructor body, so mActivityEventListener is
        // already set when it is registered.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "SumUpModule";
    }

    @ReactMethod
    public void loginCredentialsFlow(String accessToken, String brandKey) throws JSONException {

        // Login with an existing access token, unlike loginUserPassword, which builds the login
        // from the brand key alone.
        SumUpLogin sumupLogin = SumUpLogin.builder(brandKey).accessToken(accessToken).build();
        SumUpAPI.openLoginActivity(getCurrentActivity(), sumupLogin, LOGIN_REQUEST_CODE);
    }

    @ReactMethod
    public void isLoggedIn(final Promise promise) {
        // Resolves the JavaScript promise synchronously with the library's current login state.
        boolean isLoggedIn = SumUpAPI.isLoggedIn();
        promise.resolve(isLoggedIn);
    }

    @ReactMethod
    public void loginUserPassword(String brandKey) throws JSONException {
        SumUpLogin sumupLogin = SumUpLogin.builder(brandKey).build();

        SumUpAPI.openLoginActivity(getCurrentActivity(), sumupLogin, LOGIN_REQUEST_CODE);
    }

    @ReactMethod
    public void startPayment(Float price, String reference_number) throws JSONException {

        // Float.toString passes the short decimal text to BigDecimal instead of the float's binary
        // value. For example, 0.1f becomes exactly 0.1 rather than 0.100000001490116119384765625.
        // The currency is always CLP, and the reference comes back as foreignTransactionId in the
        // success map.
        SumUpPayment payment = SumUpPayment.builder()
                .total(new BigDecimal(Float.toString(price)))
                .currency(SumUpPayment.Currency.CLP)
                .foreignTransactionId(reference_number)
                .skipSuccessScreen()
                .build();

        SumUpAPI.checkout(getCurrentActivity(), payment, PAYMENT_REQUEST_CODE);
    }

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, final int requestCode, int resultCode, Intent data) {

            System.out.println("RESULT CODE");
            System.out.println(resultCode);

            // Results with any other request code are only printed.
            switch (requestCode) {
                case LOGIN_REQUEST_CODE:
                    loginHandler(data,resultCode);
                    break;
                case PAYMENT_REQUEST_CODE:
                    paymentHandler(data,resultCode);
                    break;
                default:
                    System.out.println("activity result default ");
                    break;
            }
        }
    };

    private void loginHandler(Intent data, int resultCode) {
        System.out.println("LOGIN HANDLER");
        System.out.println("");
        // The cancel result and codes 1 and 11 each map to a notification. Any other code reports
        // failure, using the result code and message read from the intent extras.
        switch (resultCode) {
            case Activity.RESULT_CANCELED: // login canceled by user
                notifyCancel();
                break;
            case 1: // login success
            case 11:
                notifyLoginSuccess();
                break;
            default:
                Bundle extra = data.getExtras();
                notifyLoginFailure(extra.getString("smp-result-code"), extra.getString("smp-message"));
        }
    }

    private void paymentHandler(Intent data, int resultCode) {
        // Extras are read only when an intent was returned.
        Bundle extra = data != null ? data.getExtras() : null;
        switch (resultCode) {
            case Activity.RESULT_CANCELED: // payment canceled by user
                notifyCancel();
                break;
            case 1: // payment success
                // The tx-info parcel supplies every field below. The amounts go into the map as
                // doubles and the card details as strings.
                TransactionInfo transInfo = extra.getParcelable("tx-info");
                WritableMap transPayload = Arguments.createMap();
                transPayload.putString("transactionCode", transInfo.getTransactionCode());
                transPayload.putString("merchantCode", transInfo.getMerchantCode());
                transPayload.putDouble("amount", transInfo.getAmount());
                transPayload.putDouble("tipAmount", transInfo.getTipAmount());
                transPayload.putDouble("vatAmount", transInfo.getVatAmount());
                transPayload.putString("currency", transInfo.getCurrency());
                transPayload.putString("paymentStatus", transInfo.getStatus());
                transPayload.putString("paymentType", transInfo.getPaymentType());
                transPayload.putString("cardType", transInfo.getCard().getType());
                transPayload.putString("last4Digits", transInfo.getCard().getLast4Digits());
                transPayload.putString("foreignTransactionId", transInfo.getForeignTransactionId());

                notifyTransactionSuccess(transPayload);
                break;
            default: // payment failed or not executed
                // Non-cancel, non-success codes forward the result code and message from the
                // extras to the failure notification.
                notifyTransactionFailure(extra.getString("smp-result-code"), extra.getString("smp-message"));
        }
    }
}
