// Stand-in for the payment/sign-in SDK's checkout screen (com.fenvevo.merchant.reader.api): refuses when logged out
// or for a total that is not positive, else waits for the customer's card (presentCard) or the back key (cancel);
// every answer carries the result extras.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.os.Bundle;

import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.util.Locale;
import java.util.UUID;

public class CheckoutActivity extends Activity {
    static final String EXTRA_PAYMENT = "payment";
    private SumUpPayment payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payment = (SumUpPayment) getIntent().getSerializableExtra(EXTRA_PAYMENT);
        if (!SumUpAPI.isLoggedIn()) {
            answer(SumUpAPI.RESULT_NOT_LOGGED_IN, "Not logged in", null);
        } else if (payment.total == null || payment.total.signum() <= 0) {
            answer(SumUpAPI.RESULT_INVALID_PARAM, "Invalid total " + payment.total, null);
        }
    }

    /** The card reader read the customer's card: the payment goes through for the whole total. */
    public void presentCard(String cardNumber) {
        TransactionInfo.Card card = new TransactionInfo.Card(cardType(cardNumber),
                cardNumber.substring(cardNumber.length() - 4));
        TransactionInfo info = new TransactionInfo(
                UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT), SumUpAPI.merchantCode,
                payment.total.doubleValue(), 0, 0, payment.currency.name(), "SUCCESSFUL", "CARD", card,
                payment.foreignTransactionId);
        answer(SumUpAPI.RESULT_SUCCESSFUL, "Transaction successful", info);
    }

    @Override
    public void onBackPressed() {
        answer(RESULT_CANCELED, "Canceled by the customer", null);
    }

    private static String cardType(String cardNumber) {
        switch (cardNumber.charAt(0)) {
            case '3': return "AMEX";
            case '4': return "VISA";
            case '5': return "MASTERCARD";
            default: return "UNKNOWN";
        }
    }

    private void answer(int code, String message, TransactionInfo info) {
        setResult(code, SumUpAPI.result(code, message).putExtra("tx-info", info));
        finish();
    }
}
