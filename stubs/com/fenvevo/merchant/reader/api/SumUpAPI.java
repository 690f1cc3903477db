// Stand-in for the payment/sign-in SDK's entry point (com.fenvevo.merchant.reader.api): login and checkout open the
// SDK's activities (LoginActivity, CheckoutActivity), whose outcomes come back as activity results with the result
// code and the extras "smp-result-code", "smp-message" (and "tx-info" after a checkout); it keeps its login state.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

public final class SumUpAPI {
    static final int RESULT_SUCCESSFUL = 1;
    static final int RESULT_INVALID_PARAM = 2;
    static final int RESULT_NOT_LOGGED_IN = 3;
    static final int RESULT_ALREADY_LOGGED_IN = 11;

    /** The merchant the SDK is logged in for, null when logged out. */
    static String merchantCode;

    private SumUpAPI() {
    }

    public static void openLoginActivity(Activity activity, SumUpLogin login, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_AFFILIATE_KEY, login.affiliateKey)
                .putExtra(LoginActivity.EXTRA_ACCESS_TOKEN, login.accessToken), requestCode);
    }

    public static boolean isLoggedIn() {
        return merchantCode != null;
    }

    public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CheckoutActivity.class)
                .putExtra(CheckoutActivity.EXTRA_PAYMENT, payment), requestCode);
    }

    static Intent result(int code, String message) {
        return new Intent().putExtra("smp-result-code", String.valueOf(code)).putExtra("smp-message", message);
    }
}
