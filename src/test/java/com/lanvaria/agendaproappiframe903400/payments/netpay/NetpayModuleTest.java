/*
 * Every test starts a 250.5 sale with three interest-free months and a folio prefix. The module's
 * request is read from the SmartPOS message store. The simulated terminal's answer is fed back
 * through onActivityResult, and the resulting JS event is checked.
 */
package com.lanvaria.agendaproappiframe903400.payments.netpay;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.Arrays;

import mx.com.quavito.sdk.data.Message;
import mx.com.quavito.smartpos.SmartEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rn.ReactHost;
import smartpos.SmartPosHost;

@RunWith(RobolectricTestRunner.class)
public class NetpayModuleTest {
    private final ReactHost host = new ReactHost();
    private final NetpayModule module = new NetpayModule(host.context);
    private final WritableMap params = Arguments.createMap();

    @Before
    public void setUp() throws Exception {
        // Installed before createPayment, which then sends the sale to it.
        SmartPosHost.install(host.activity);
        params.putInt("noInterestMonths", 3);
        params.putString("specialField", "AGP-");
        host.call(module, "createPayment", 250.5f, "agenda", params);
    }

    @Test
    public void saleRunsOnSmartPosAndItsAnswerReachesJs() throws Exception {
        JSONObject sale = new JSONObject(Message.get(host.activity).getMessageString());
        assertEquals(0, sale.getInt("idReport"));
        assertEquals(250.5, sale.getJSONObject("data").getDouble("amount"), 0);
        // msi carries the noInterestMonths value.
        assertEquals(3, sale.getJSONObject("data").getInt("msi"));
        // The folio starts with specialField; only the prefix comes from params.
        assertEquals("AGP-2115", sale.getJSONObject("data").getString("folio"));

        // A card number for the terminal to read; null instead makes it decline.
        SmartEntryActivity.card = "4111111111111111";
        SmartPosHost.Result answer = SmartPosHost.run(host.activity);
        host.context.onActivityResult(host.activity, answer.requestCode, answer.resultCode, answer.data);
        assertEquals("onTransactionSuccess", host.lastEvent().name);
        ReadableMap event = (ReadableMap) host.lastEvent().data;
        // The amount comes back formatted with two decimals, and last4 holds the first six and
        // last four digits with the middle masked.
        assertEquals(Arrays.asList("250.50", "411111******1111"), Arrays.asList(event.getString("amount"), event.getString("last4")));
        assertEquals(6, event.getString("authCode").length());
        // partnerCode is the folioNumber from the terminal's own answer.
        assertEquals(new JSONObject(answer.data.getStringExtra("data")).getJSONObject("data").getString("folioNumber"),
                event.getString("partnerCode"));
    }

    @Test
    public void declinedSaleBecomesFailure() {
        SmartEntryActivity.card = null;
        SmartPosHost.Result answer = SmartPosHost.run(host.activity);
        host.context.onActivityResult(host.activity, answer.requestCode, answer.resultCode, answer.data);
        assertEquals("onTransactionFailure", host.lastEvent().name);
    }
}
