package com.lanvaria.agendaproappiframe903400.payments.netpay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import mx.com.quavito.sdk.data.Message;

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
        assertEquals(3, sale.getJSONObject("data").getInt("msi"));
        assertEquals("AGP-2115", sale.getJSONObject("data").getString("folio"));

        SmartPosHost.Result answer = SmartPosHost.run(host.activity);
        host.context.onActivityResult(host.activity, answer.requestCode, answer.resultCode, answer.data);
        assertEquals("onTransactionSuccess", host.lastEvent().name);
        ReadableMap event = (ReadableMap) host.lastEvent().data;
        assertEquals("250.50", event.getString("amount"));
        assertEquals(6, event.getString("authCode").length());
        assertEquals(new JSONObject(answer.data.getStringExtra("data")).getJSONObject("data").getString("folioNumber"),
                event.getString("partnerCode"));
    }

    @Test
    public void declinedSaleBecomesFailure() {
        String declined = "{\"idReport\":0,\"data\":{\"code\":\"1\",\"message\":\"Declinada\"}}";
        host.context.onActivityResult(host.activity, 100, Activity.RESULT_CANCELED, new Intent().putExtra("data", declined));
        assertEquals("onTransactionFailure", host.lastEvent().name);
    }
}
