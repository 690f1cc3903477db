package rn;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.WritableMap;
import com.fenvevo.merchant.reader.api.CheckoutActivity;
import com.haulmer.paymentapp.PaymentActivity;
import com.lanvaria.agendaproappiframe903400.payments.haulmer.HaulmerModule;
import com.lanvaria.agendaproappiframe903400.payments.netpay.NetpayModule;
import com.lanvaria.agendaproappiframe903400.payments.sumup.SumUpModule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smartpos.SmartPosHost;

/** React Native's part for the payment modules: JS calls, the apps they start, and every event and promise value. */
@RunWith(RobolectricTestRunner.class)
public class ReactHostExample {
    @Test
    public void run() throws Exception {
        ReactHost host = new ReactHost();
        Map<String, NativeModule> modules = new HashMap<>();
        List<NativeModule> created = Arrays.asList(new HaulmerModule(host.context), new NetpayModule(host.context),
                new SumUpModule(host.context));
        for (NativeModule module : created) {
            modules.put(module.getName(), module);
        }

        System.out.println("== HaulmerModule: the sale goes to the payment app by intent");
        host.install(HaulmerModule.APPLICATION_ID_SALES, PaymentActivity.class);
        NativeModule haulmer = modules.get("HaulmerModule");
        WritableMap metadata = Arguments.createMap();
        metadata.putString("sourceVersion", "2.115.0");
        metadata.putInt("exemptAmount", 0);
        metadata.putInt("dteType", 33);
        metadata.putInt("netAmount", 1261);
        metadata.putString("paymentId", "pay-77");
        metadata.putString("clientId", "client-5");
        metadata.putString("app", "agenda");
        metadata.putString("userId", "user-9");
        host.call(haulmer, "createPayment", 1500f, "PARTNER-1", metadata);
        host.answer(host.open());
        host.call(haulmer, "createPayment", 0f, "PARTNER-1", metadata);
        host.answer(host.open());
        host.call(haulmer, "recoverIntent", host.promise());

        System.out.println("== NetpayModule: the sale goes to the Smart POS app through its SDK");
        SmartPosHost.install(host.activity);
        WritableMap params = Arguments.createMap();
        params.putInt("noInterestMonths", 0);
        params.putString("specialField", "AGP-");
        host.call(modules.get("NetpayModule"), "createPayment", 250.5f, "agenda", params);
        SmartPosHost.Result answer = SmartPosHost.run(host.activity);
        host.context.onActivityResult(host.activity, answer.requestCode, answer.resultCode, answer.data);

        System.out.println("== SumUpModule: login and checkout are the SDK's activities");
        NativeModule sumUp = modules.get("SumUpModule");
        host.call(sumUp, "isLoggedIn", host.promise());
        host.call(sumUp, "loginUserPassword", "affiliate-key");
        Activity form = host.open();
        form.onBackPressed();
        host.answer(form);
        host.call(sumUp, "loginCredentialsFlow", " ", "affiliate-key");
        host.answer(host.open());
        host.call(sumUp, "loginCredentialsFlow", "merchant-token", "affiliate-key");
        host.answer(host.open());
        host.call(sumUp, "isLoggedIn", host.promise());
        host.call(sumUp, "startPayment", 1500.5f, "REF-1");
        CheckoutActivity checkout = (CheckoutActivity) host.open();
        checkout.presentCard("4111111111111111");
        host.answer(checkout);
    }
}
