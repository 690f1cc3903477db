// Stand-in for the payment/sign-in SDK's login screen (com.fenvevo.merchant.reader.api): signs in with the access
// token it was given; without one it shows the merchant's sign-in form, which here only the back key leaves (cancel).
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.os.Bundle;

import java.util.Locale;

public class LoginActivity extends Activity {
    static final String EXTRA_AFFILIATE_KEY = "affiliate-key";
    static final String EXTRA_ACCESS_TOKEN = "access-token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String affiliateKey = getIntent().getStringExtra(EXTRA_AFFILIATE_KEY);
        String accessToken = getIntent().getStringExtra(EXTRA_ACCESS_TOKEN);
        if (affiliateKey == null || affiliateKey.trim().isEmpty()) {
            answer(SumUpAPI.RESULT_INVALID_PARAM, "Invalid affiliate key");
        } else if (SumUpAPI.isLoggedIn()) {
            answer(SumUpAPI.RESULT_ALREADY_LOGGED_IN, "Already logged in");
        } else if (accessToken != null && accessToken.trim().isEmpty()) {
            answer(SumUpAPI.RESULT_INVALID_PARAM, "Invalid access token");
        } else if (accessToken != null) {
            SumUpAPI.merchantCode = "M" + Integer.toHexString(accessToken.hashCode()).toUpperCase(Locale.ROOT);
            answer(SumUpAPI.RESULT_SUCCESSFUL, "Logged in as " + SumUpAPI.merchantCode);
        }
    }

    private void answer(int code, String message) {
        setResult(code, SumUpAPI.result(code, message));
        finish();
    }
}
