package rn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.MotionEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.fenvevo.merchant.reader.api.CheckoutActivity;
import com.dspread.xpos.d_2;
import com.haulmer.paymentapp.PaymentActivity;
import com.lanvaria.agendaproappiframe903400.payments.PaymentsPackage;
import com.lanvaria.agendaproappiframe903400.payments.getnet.gmini_sign.SignView;
import com.lanvaria.agendaproappiframe903400.payments.getnet.gmini_sign.SignViewManager;
import com.lanvaria.agendaproappiframe903400.payments.getnet.gmini_sign.SignViewPackage;
import com.lanvaria.agendaproappiframe903400.payments.haulmer.HaulmerModule;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import mx.com.quavito.smartpos.SmartEntryActivity;

import paymentserver.PaymentServer;
import smartpos.SmartPosHost;

/** React Native's part for the payment modules: JS calls, the apps they start, and every event and promise value. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // so that the pad's stroke is drawn into the signature image
public class ReactHostExample {
    @Test
    public void run() throws Exception {
        // Also clears the readers left in d_2.Device.nearby and registers the two JS emitters that
        // record events.
        ReactHost host = new ReactHost();
        Map<String, NativeModule> modules = new HashMap<>();
        // Modules are looked up by getName() below; a later module with the same name would
        // replace an earlier one.
        for (NativeModule module : new PaymentsPackage().createNativeModules(host.context)) {
            modules.put(module.getName(), module);
        }

        System.out.println("== HaulmerModule: the sale goes to the payment app by intent");
        // Without this launcher entry the intent the module starts resolves to no activity and
        // host.open fails.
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
        // open runs the activity the call started, with its intent; answer returns that activity's
        // result code and intent to the module under the request code it used.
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
        SmartEntryActivity.card = "4111111111111111"; // the customer's card on the terminal
        // SmartPosHost.run gives null when no intent was started, so the next line relies on
        // createPayment having started one.
        SmartPosHost.Result answer = SmartPosHost.run(host.activity);
        host.context.onActivityResult(host.activity, answer.requestCode, answer.resultCode, answer.data);

        System.out.println("== SumUpModule: login and checkout are the SDK's activities");
        NativeModule sumUp = modules.get("SumUpModule");
        host.call(sumUp, "isLoggedIn", host.promise());
        host.call(sumUp, "loginUserPassword", "affiliate-key");
        // The login form is left with back, so its result reaches the module with no login made.
        Activity form = host.open();
        form.onBackPressed();
        host.answer(form);
        // A blank token, sent before a real one on the next call.
        host.call(sumUp, "loginCredentialsFlow", " ", "affiliate-key");
        host.answer(host.open());
        host.call(sumUp, "loginCredentialsFlow", "merchant-token", "affiliate-key");
        host.answer(host.open());
        host.call(sumUp, "isLoggedIn", host.promise());
        host.call(sumUp, "startPayment", 1500.5f, "REF-1");
        CheckoutActivity checkout = (CheckoutActivity) host.open();
        checkout.presentCard("4111111111111111");
        host.answer(checkout);

        System.out.println("== GetnetGMiniModule: the card reader and the card-payment server (stand-ins)");
        PaymentServer server = PaymentServer.start("PROD"); // the module always runs the SDK in production
        server.addUser("tienda", "Clave456", "C,3,6");
        d_2.Device reader = host.reader("MPOS01", "00:11:22:33:44:55");
        NativeModule getnet = modules.get("GetnetGMiniModule");
        host.call(getnet, "login", "tienda", "Clave456");
        // await idles the main looper up to 1500 times, 10 ms apart (about 15 seconds), and fails
        // with the whole event list if no event of that name appears.
        host.await("onLoginSuccess");
        host.call(getnet, "connectOrScanDevices", "00:11:22:33:44:55");
        host.await("onBondedDeviceConnected");
        reader.insert(new d_2.Card("4111111111111111", "DOE/JOHN", "2812", "201", "A0000000031010"));
        host.call(getnet, "startTransaction", "150.00", "REF-1", "0");
        ReadableMap merchants = (ReadableMap) host.await("onReturnMerchants").data;
        // The first merchant in the onReturnMerchants payload is the one chosen.
        host.call(getnet, "sendPay", merchants.getArray("merchants").getMap(0).getString("name"));
        host.await("onReturnTransactionResult");

        System.out.println("== SignViewManager: the customer signs on the pad, the signature goes with the sale");
        SignViewManager signManager = (SignViewManager) new SignViewPackage().createViewManagers(host.context).get(0);
        // Created under tag 11 and laid out at 480 by 300 pixels, so the pad has a surface to draw
        // on.
        SignView pad = host.view(signManager, 11);
        // ACTION_DOWN is 0, ACTION_UP is 1 and ACTION_MOVE is 2, so x = 40 + 100 × action. The
        // stroke goes down at (40, 120), moves to (240, 120) and lifts at (140, 120).
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 40 + 100 * action, 120, 0));
        }
        host.command(signManager, pad, "getSign");
        // command resets the mark, and getSign's answer is taken as the most recent event.
        String sign = ((ReadableMap) host.lastEvent().data).getString("sign");
        // The sign value is hex; BigInteger turns it back into the bytes of Base64 text, which
        // decodes to a PNG.
        byte[] png = Base64.decode(new String(new BigInteger(sign, 16).toByteArray()), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Counts every pixel that is not pure white, which includes anti-aliased edges of the
        // stroke.
        int ink = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getPixel(x, y) != Color.WHITE) ink++;
            }
        }
        System.out.println("  the signature image: " + image.getWidth() + "x" + image.getHeight() + ", " + ink + " pixels of ink");
        host.call(getnet, "signVoucher", sign);
        host.await("onReturnSignVoucher");
        host.call(getnet, "sendVoucher", "cliente@correo.mx");
        host.await("onReturnVoucher");
        server.stop();
    }
}
