// Stand-in for the payment app HaulmerModule launches by package (com.haulmer.paymentapp): reads the sale JSON
// (Intent.EXTRA_TEXT) and answers with "resultJson" built from it; a sale it cannot take answers an error.
package com.haulmer.paymentapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
    private static int lastSequenceNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        try {
            JSONObject sale = new JSONObject(getIntent().getStringExtra(Intent.EXTRA_TEXT));
            JSONObject extraData = sale.getJSONObject("extraData");
            double amount = sale.getDouble("amount");
            if (!(amount > 0)) {
                throw new JSONException("Invalid amount " + amount);
            }
            JSONObject result = new JSONObject()
                    .put("sequenceNumber", String.valueOf(++lastSequenceNumber))
                    .put("partnerCode", extraData.getString("partnerCode"))
                    .put("amount", amount)
                    .put("transactionTip", sale.getInt("tip"))
                    .put("installmentsQuantity", sale.getInt("installmentsQuantity"))
                    .put("extraData", extraData.toString());
            setResult(RESULT_OK, answer.putExtra("resultJson", result.toString()));
        } catch (JSONException | NullPointerException e) {
            String error = "{\"errorCode\":\"1\",\"errorMessage\":" + JSONObject.quote("Sale rejected: " + e.getMessage()) + "}";
            setResult(RESULT_CANCELED, answer.putExtra("resultJson", error));
        }
        finish();
    }
}
