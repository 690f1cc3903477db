/*
 * Drives SmartApi against the payment app under Robolectric. Each test gets a fresh activity and
 * SmartApi, and SmartPosHost.install makes the app available. Every request goes out through
 * doTrans, doSettlement or a bar call and comes back through answer, which runs the app and feeds
 * its result to onResult. The tests check the request code each call uses, the message sent to the
 * app, the response type onResult builds, the toast shown when no app exists, the argument checks
 * that throw before anything starts, and how printed pages are sized.
 */
package mx.com.quavito.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import mx.com.quavito.sdk.data.Message;
import mx.com.quavito.sdk.exceptions.SmartApiException;
import mx.com.quavito.sdk.models.BaseResponse;
import mx.com.quavito.sdk.models.CancelRequest;
import mx.com.quavito.sdk.models.CancelResponse;
import mx.com.quavito.sdk.models.CheckStatusRequest;
import mx.com.quavito.sdk.models.CheckStatusResponse;
import mx.com.quavito.sdk.models.NavBarButtons;
import mx.com.quavito.sdk.models.PrintRequest;
import mx.com.quavito.sdk.models.PrintResponse;
import mx.com.quavito.sdk.models.ReadResponse;
import mx.com.quavito.sdk.models.ReprintRequest;
import mx.com.quavito.sdk.models.ReprintResponse;
import mx.com.quavito.sdk.models.SaleRequest;
import mx.com.quavito.sdk.models.SaleResponse;
import mx.com.quavito.sdk.models.SettlementRequest;
import mx.com.quavito.smartpos.SmartEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import smartpos.SmartPosHost;

@RunWith(RobolectricTestRunner.class)
public class SmartApiTest {

    private Activity activity;
    private SmartApi api;

    @Before
    public void setUp() {
        // A fully set-up activity is needed because the SDK starts the app for a result on it, and
        // the tests read what was started through its shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = SmartApiFactory.INSTANCE.createSmartApi(activity);
    }

    /**
     * Only the string and the amount are filled; every other argument is null.
     */
    private static SaleRequest sale(double amount) {
        return new SaleRequest("test", amount, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null);
    }

    /** The app runs on the request the SDK started with {@code requestCode}; its answer goes through onResult. */
    private BaseResponse answer(int requestCode) {
        SmartPosHost.Result result = SmartPosHost.run(activity);
        // Fails when the app answered a different request than the one just started, so a response
        // is never mapped under the wrong code.
        assertEquals(requestCode, result.requestCode);
        return api.onResult(result.requestCode, result.resultCode, result.data);
    }

    @Test
    public void transactionsMapTheAppsAnswers() throws Exception {
        SmartPosHost.install(activity);
        // A static field that the app side reads; it is set before doTrans so it is already in
        // place when answer runs the app.
        SmartEntryActivity.card = "4111111111111111";
        api.doTrans(sale(150.5));
        assertEquals(0, new JSONObject(Message.get(activity).getMessageString()).getInt("idReport")); // kept for the app
        // A sale uses request code 100. The amount 150.5 comes back with two decimals as "150.50",
        // and the authorization code has six characters.
        SaleResponse sale = (SaleResponse) answer(100);
        assertTrue(sale.getSuccess());
        assertEquals("Venta aprobada", sale.getMessage());
        assertEquals("150.50", sale.getAmount());
        assertEquals(6, sale.getAuthCode().length());
        assertEquals("VENTA", sale.getTransType());

        // The status check finds the sale by its folio and uses request code 109; it must report
        // the sale's order id and authorization code.
        api.doTrans(new CheckStatusRequest("test", sale.getFolioNumber()));
        CheckStatusResponse status = (CheckStatusResponse) answer(109);
        assertTrue(status.getSuccess());
        assertEquals(sale.getOrderId(), status.getOrderId());
        assertEquals(sale.getAuthCode(), status.getAuthCode());

        // Reprint (code 103) and cancel (code 102) address the sale by its order id instead.
        api.doTrans(new ReprintRequest("test", sale.getOrderId(), null));
        ReprintResponse reprint = (ReprintResponse) answer(103);
        assertTrue(reprint.getSuccess());
        assertEquals(sale.getFolioNumber(), reprint.getFolioNumber());

        api.doTrans(new CancelRequest("test", sale.getOrderId(), null));
        CancelResponse cancel = (CancelResponse) answer(102);
        assertTrue(cancel.getSuccess());
        assertEquals("CANCELACION", cancel.getTransType());
        assertEquals(sale.getOrderId(), cancel.getOrderId());
        // Cancelling the same order a second time is refused by the app, and the response carries
        // that message instead of throwing.
        api.doTrans(new CancelRequest("test", sale.getOrderId(), null));
        CancelResponse again = (CancelResponse) answer(102);
        assertFalse(again.getSuccess());
        assertEquals("La orden ya fue cancelada", again.getMessage());

        // Settlement has its own entry point and request code 110, and onResult gives it a plain
        // BaseResponse.
        api.doSettlement(new SettlementRequest("test", null));
        BaseResponse settlement = answer(110);
        assertTrue(settlement.getSuccess());
        assertTrue(settlement.getMessage().startsWith("Cierre: "));

        // The magnetic read uses request code 111 and must return the band string exactly as it
        // was set.
        SmartEntryActivity.cardBand = "%B4111111111111111^PRUEBA/TARJETA^2512101?";
        api.readMagneticCardBand();
        // a new task would answer at once with a cancel: the read must start in the caller's task
        assertEquals(0, shadowOf(activity).peekNextStartedActivityForResult().intent.getFlags()
                & Intent.FLAG_ACTIVITY_NEW_TASK);
        ReadResponse band = (ReadResponse) answer(111);
        // Cleared as soon as the read is answered, so the static value does not reach other tests.
        SmartEntryActivity.cardBand = null;
        assertTrue(band.getSuccess());
        assertEquals("%B4111111111111111^PRUEBA/TARJETA^2512101?", band.getValue());
    }

    @Test
    public void missingAppAndBadArgumentsStartNothing() {
        // Without SmartPosHost.install there is no app to start: the SDK shows a toast and starts
        // nothing.
        api.doTrans(sale(10));
        assertEquals("No se encontro la aplicación de pagos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // an intent with no app throws, as on a device
        // Each of these five calls must raise the same missing-app toast; the toast is reset
        // before each call so a toast left by the previous call cannot pass the check.
        Runnable[] calls = {() -> api.enableNavigation(NavBarButtons.HOME, false), () -> api.enableStatusBar(true),
                () -> api.showNavBar(false), () -> api.showStatusBar(true), () -> api.readMagneticCardBand()};
        for (Runnable call : calls) {
            ShadowToast.reset();
            call.run();
            assertEquals("No se encontro la aplicación de pagos", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        SmartPosHost.install(activity);
        // Argument checks still come first once the app is installed: a zero amount and an empty
        // order id each throw SmartApiException, and nothing is started.
        SmartApiException amount = assertThrows(SmartApiException.class, () -> api.doTrans(sale(0)));
        assertEquals("Monto inválido", amount.getMessage());
        assertThrows(SmartApiException.class, () -> api.doTrans(new CancelRequest("test", "", null)));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void resultsWithoutDataAreFailures() {
        // the app finishes with no data when the user backs out, e.g. of a sale, a status check or a settlement
        int[] requestCodes = {100, 102, 103, 109};
        // For request codes 100, 102, 103 and 109, a canceled result with an empty intent becomes
        // an unsuccessful response with an empty message.
        for (int requestCode : requestCodes) {
            BaseResponse response = api.onResult(requestCode, Activity.RESULT_CANCELED, new Intent());
            assertFalse(response.getSuccess());
            assertEquals("", response.getMessage());
        }
        // Settlement (110) differs: the same empty result gives a fixed error message.
        BaseResponse settlement = api.onResult(110, Activity.RESULT_CANCELED, new Intent());
        assertFalse(settlement.getSuccess());
        assertEquals("Ocurrió un error al procesar la infomación.", settlement.getMessage());
    }

    /**
     * One text unit per line, numbered from 0.
     */
    private IPage textPage(int lines) {
        IPage page = api.createPage();
        for (int i = 0; i < lines; i++) {
            IPage.ILine.IUnit unit = page.createUnit();
            unit.setText("Linea " + i);
            page.addLine().addUnit(unit);
        }
        return page;
    }

    /** Prints the page through the app; the app answers with the size of the PNG it decoded, e.g. 350x60. */
    private String print(IPage page) {
        api.doTrans(new PrintRequest("test", page));
        PrintResponse printed = (PrintResponse) answer(104);
        assertTrue(printed.getSuccess());
        // Leaves only the size, e.g. "Impreso 350x60" becomes "350x60".
        return printed.getMessage().replace("Impreso ", "");
    }

    @Test
    public void printRendersThePageAndMergesLongPages() {
        SmartPosHost.install(activity);
        IPage page = api.createPage();
        IPage.ILine.IUnit text = page.createUnit();
        text.setText("TOTAL");
        text.setFontSize(30);
        // A 40x60 bitmap filled black; its 60-pixel height is the height the line must take.
        Bitmap logo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        IPage.ILine.IUnit image = page.createUnit();
        image.setBitmap(logo);
        page.addLine().addUnit(text).addUnit(image);

        assertEquals("350x60", print(page)); // as tall as the logo beside the text

        // substring(4) drops the four characters of "350x" and leaves the height of a 55-line
        // page, e.g. 1200. A 110-line page is then expected at exactly twice that height,
        // "350x2400".
        int pageHeight = Integer.parseInt(print(textPage(55)).substring(4));
        assertEquals("350x" + 2 * pageHeight, print(textPage(110))); // two pages of 55 lines, merged
    }

    @Test
    public void barsAndNavigationStartTheAppWithTheirMessages() throws Exception {
        SmartPosHost.install(activity);
        Runnable[] calls = {() -> api.enableNavigation(NavBarButtons.HOME, false), () -> api.enableStatusBar(true),
                () -> api.showNavBar(false), () -> api.showStatusBar(true)};
        // Index i is checked against idReport 5 + i and request code 105 + i. enableNavigation
        // sends HOME as key 2, the three bar calls send key 0, and enable carries each call's
        // boolean.
        int[] keys = {2, 0, 0, 0};
        boolean[] enabled = {false, true, false, true};
        for (int i = 0; i < 4; i++) {
            calls[i].run();
            // peek leaves the started intent in place, so answer can still run the app on it
            // afterwards.
            JSONObject message = new JSONObject(
                    shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("INCOMING_MESSAGE"));
            assertEquals(5 + i, message.getInt("idReport"));
            assertEquals(keys[i], message.getJSONObject("data").getInt("key"));
            assertEquals(enabled[i], message.getJSONObject("data").getBoolean("enable"));
            BaseResponse response = answer(105 + i);
            assertTrue(response.getSuccess());
            assertEquals("Proceso terminado con éxito", response.getMessage());
        }
    }
}
