/*
 * Drives the sale module through the React host. createPayment launches the payment app's activity
 * with the sale as JSON text. The app's answer, delivered through onActivityResult, becomes an
 * onTransactionSuccess or onTransactionFailure event. Tests also feed hand-built results straight
 * into onActivityResult. These check unreadable answers, ignored request codes and the
 * JSON-to-bridge conversion of nulls and large numbers.
 */
package com.lanvaria.agendaproappiframe903400.payments.haulmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.haulmer.paymentapp.PaymentActivity;
import com.lanvaria.agendaproappiframe903400.payments.ReactNativeJson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rn.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class HaulmerModuleTest {
    private final ReactHost host = new ReactHost();
    private final HaulmerModule module = new HaulmerModule(host.context);
    /**
     * Sale metadata shared by the tests; setUp fills it afresh for each test, since JUnit builds a
     * new instance per test.
     */
    private final WritableMap metadata = Arguments.createMap();

    @Before
    public void setUp() {
        // Registers the payment activity under the sales application id so the sale intent
        // resolves.
        host.install(HaulmerModule.APPLICATION_ID_SALES, PaymentActivity.class);
        metadata.putString("sourceVersion", "2.115.0");
        metadata.putInt("exemptAmount", 0);
        metadata.putInt("dteType", 33);
        metadata.putInt("netAmount", 1261);
        metadata.putString("paymentId", "pay-77");
        metadata.putString("clientId", "client-5");
        metadata.putString("app", "agenda");
        metadata.putString("userId", "user-9");
    }

    @Test
    public void saleGoesToPaymentAppAndItsAnswerReachesJs() throws Exception {
        host.call(module, "createPayment", 1500f, "PARTNER-1", metadata);
        Activity app = host.open();

        JSONObject sale = new JSONObject(app.getIntent().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1500, sale.getDouble("amount"), 0);
        // dteType is copied from metadata to the top level, while netAmount and the partner code
        // go into extraData.
        assertEquals(33, sale.getInt("dteType"));
        JSONObject extraData = sale.getJSONObject("extraData");
        assertEquals("PARTNER-1", extraData.getString("partnerCode"));
        assertEquals(1261, extraData.getInt("netAmount"));
        JSONArray fields = extraData.getJSONArray("customFields");
        // customFields holds name and value pairs taken from metadata; index 3 is userId.
        assertEquals(4, fields.length());
        assertEquals("userId", fields.getJSONObject(3).getString("name"));
        assertEquals("user-9", fields.getJSONObject(3).getString("value"));

        // host.answer finishes the payment activity and returns its result to the module.
        host.answer(app);
        assertEquals("onTransactionSuccess", host.lastEvent().name);
        ReadableMap result = (ReadableMap) host.lastEvent().data;
        assertEquals("PARTNER-1", result.getString("partnerCode"));
        assertFalse(result.getString("sequenceNumber").isEmpty());
        ReadableArray resultFields = result.getMap("extraData").getArray("customFields");
        // The answer's first custom field carries paymentId's value.
        assertEquals("pay-77", resultFields.getMap(0).getString("value"));
    }

    @Test
    public void errorAnswersBecomeFailures() throws Exception {
        // An amount of zero makes the payment app answer with an error, reported as errorCode 1.
        host.call(module, "createPayment", 0f, "PARTNER-1", metadata);
        host.answer(host.open());
        assertEquals("onTransactionFailure", host.lastEvent().name);
        assertEquals("1", ((ReadableMap) host.lastEvent().data).getString("errorCode"));

        // answers the module cannot read: a failure without resultJson, a success with an empty placeholder
        host.context.onActivityResult(host.activity, 10002, Activity.RESULT_CANCELED, new Intent());
        assertEquals("onTransactionFailure", host.lastEvent().name);
        assertEquals("109", ((ReadableMap) host.lastEvent().data).getString("errorCode"));
        host.context.onActivityResult(host.activity, 10002, Activity.RESULT_OK, new Intent());
        assertEquals("onTransactionSuccess", host.lastEvent().name);
        assertEquals("", ((ReadableMap) host.lastEvent().data).getString("sequenceNumber"));

        int before = host.events.size();
        // A null intent on cancel and request code 7 both produce no event.
        host.context.onActivityResult(host.activity, 10002, Activity.RESULT_CANCELED, null);
        host.context.onActivityResult(host.activity, 7, Activity.RESULT_OK, new Intent());
        assertEquals(before, host.events.size());
    }

    @Test
    public void answerKeepsNullsAndNumbersBothWays() throws Exception {
        // authorizationId and the second tip exceed int range, and extraData is JSON inside a
        // string.
        String answer = "{\"sequenceNumber\":\"8\",\"cardHolder\":null,\"authorizationId\":5000000000,"
                + "\"tips\":[null,5000000000,2],\"extraData\":\"{\\\"partnerCode\\\":\\\"PARTNER-1\\\"}\"}";
        host.context.onActivityResult(host.activity, 10002, Activity.RESULT_OK, new Intent().putExtra("resultJson", answer));
        assertEquals("onTransactionSuccess", host.lastEvent().name);
        ReadableMap result = (ReadableMap) host.lastEvent().data;
        assertEquals(ReadableType.Null, result.getType("cardHolder"));
        // Five billion does not fit an int, so the bridge holds it as a double, and getDouble
        // reads it exactly.
        assertEquals(5e9, result.getDouble("authorizationId"), 0);
        ReadableArray tips = result.getArray("tips");
        assertEquals(ReadableType.Null, tips.getType(0));
        // Nulls in objects and arrays keep ReadableType.Null rather than being dropped.
        assertEquals(5e9, tips.getDouble(1), 0);

        // and from the bridge back to JSON: the null keeps its place in the array
        JSONArray json = ReactNativeJson.convertArrayToJson(tips);
        assertEquals(3, json.length());
        assertTrue(json.isNull(0));
        assertEquals(2, json.getDouble(2), 0);
    }

    @Test
    public void saleWithoutThePaymentAppFails() throws Exception {
        // Without the payment activity the sale intent no longer resolves.
        shadowOf(host.activity.getPackageManager())
                .removeActivity(new ComponentName(HaulmerModule.APPLICATION_ID_SALES, PaymentActivity.class.getName()));
        host.call(module, "createPayment", 1500f, "PARTNER-1", metadata);
        // The failure is immediate, with no activity to open.
        assertEquals("onTransactionFailure", host.lastEvent().name);
    }

    @Test
    public void recoverIntentResolves() throws Exception {
        // host.promise records resolve as an event, so the promise outcome is read from lastEvent.
        host.call(module, "recoverIntent", host.promise());
        assertEquals("resolve", host.lastEvent().name);
        assertEquals("CREATE", host.lastEvent().data);
    }
}
