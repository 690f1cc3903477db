/*
 * Walks the module through a failed payment, login attempts and two checkouts. Each step opens the
 * SDK activity, answers it and reads the JS event it produced.
 */
package com.lanvaria.agendaproappiframe903400.payments.sumup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.facebook.react.bridge.ReadableMap;
import com.fenvevo.merchant.reader.api.CheckoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rn.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class SumUpModuleTest {
    private final ReactHost host = new ReactHost();
    private final SumUpModule module = new SumUpModule(host.context);

    // One test: the SDK keeps its login state for the life of the process.
    @Test
    public void loginAndCheckoutResultsReachJs() throws Exception {
        // isLoggedIn resolves its promise, recorded as the last event's data.
        host.call(module, "isLoggedIn", host.promise());
        assertEquals(false, host.lastEvent().data);
        // Before any login, the checkout answer is a failure.
        host.call(module, "startPayment", 1500.5f, "REF-1");
        host.answer(host.open());
        assertEquals("onTransactionFailure", host.lastEvent().name);

        host.call(module, "loginUserPassword", "affiliate-key");
        Activity form = host.open();
        // Backing out of the login form cancels.
        form.onBackPressed();
        host.answer(form);
        assertEquals("onCancel", host.lastEvent().name);
        // A token of a single space counts as missing.
        host.call(module, "loginCredentialsFlow", " ", "affiliate-key");
        host.answer(host.open());
        assertEquals("onLoginFailure", host.lastEvent().name);
        assertEquals("Invalid access token", ((ReadableMap) host.lastEvent().data).getString("errorMessage"));
        host.call(module, "loginCredentialsFlow", "merchant-token", "affiliate-key");
        host.answer(host.open());
        assertEquals("onLoginSuccess", host.lastEvent().name);
        // Once logged in, the user-password flow succeeds without filling in the form.
        host.call(module, "loginUserPassword", "affiliate-key");
        host.answer(host.open());
        assertEquals("onLoginSuccess", host.lastEvent().name);
        host.call(module, "isLoggedIn", host.promise());
        assertEquals(true, host.lastEvent().data);

        host.call(module, "startPayment", 1500.5f, "REF-1");
        CheckoutActivity checkout = (CheckoutActivity) host.open();
        // Presenting a card completes the checkout; the event reports the card type and last four
        // digits read from that number.
        checkout.presentCard("5105105105105100");
        host.answer(checkout);
        assertEquals("onTransactionSuccess", host.lastEvent().name);
        ReadableMap tx = (ReadableMap) host.lastEvent().data;
        assertEquals(1500.5, tx.getDouble("amount"), 0);
        // startPayment passes no currency, yet the transaction reports CLP.
        assertEquals("CLP", tx.getString("currency"));
        assertEquals("REF-1", tx.getString("foreignTransactionId"));
        assertEquals("MASTERCARD", tx.getString("cardType"));
        assertEquals("5100", tx.getString("last4Digits"));
        // transactionCode is generated, so only its presence is checked.
        assertNotNull(tx.getString("transactionCode"));

        host.call(module, "startPayment", 20f, "REF-2");
        checkout = (CheckoutActivity) host.open();
        // Backing out of checkout reports onCancel rather than a failure.
        checkout.onBackPressed();
        host.answer(checkout);
        assertEquals("onCancel", host.lastEvent().name);
    }

    @Test
    public void checkoutClosedWithoutAnswerIsCancel() {
        // Request code 22 with a cancel and no data still yields onCancel.
        host.context.onActivityResult(host.activity, 22, Activity.RESULT_CANCELED, null);
        assertEquals("onCancel", host.lastEvent().name);
    }
}
