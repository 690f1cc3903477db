/*
 * Runs PragaController's server jobs end to end against a PaymentServer started in QA. Each test
 * gets its own server, a permitted activity, a fresh RecordingListener and a controller in the QA
 * environment. Most tests log in first, which stores the issued credentials encrypted in
 * preferences. stored reads those back, and sale uses them to post a swiped sale directly, so the
 * cancel, list, voucher and sign tests have a recorded folio. Each job's outcome is read from the
 * listener callback it fires, through await.
 */
package praga.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import app.payload.PaymentPayloadBuilder;
import crypto.CryptoUtils;
import http.HttpRequestTask;
import http.ResponseCallback;
import mx.com.telvinix.pragaintegration.R;
import mx.com.telvinix.pragaintegration.beans.BeanPhoneDevice;
import mx.com.telvinix.pragaintegration.beans.BeanRequestPayment;
import mx.com.telvinix.pragaintegration.beans.PragaError;
import mx.com.telvinix.pragaintegration.beans.PragaListTransaction;
import mx.com.telvinix.pragaintegration.beans.PragaReader;
import mx.com.telvinix.pragaintegration.beans.PragaTransaction;
import mx.com.telvinix.pragaintegration.controller.PragaController;
import mx.com.telvinix.pragaintegration.enums.ConnectionType;
import mx.com.telvinix.pragaintegration.enums.PragaEnvironment;
import mx.com.telvinix.pragaintegration.enums.PragaErrorMessage;
import mx.com.telvinix.pragaintegration.enums.PragaTypeTransaction;
import params.RequestParams;
import paymentserver.PaymentServer;
import praga.helpers.PragaUtils;

/** The server jobs of PragaController against the payment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PragaServerJobsTest {
    private PaymentServer server;
    private AppCompatActivity activity;
    private RecordingListener listener;
    private PragaController controller;

    @Before
    public void setUp() throws Exception {
        server = PaymentServer.start("QA");
        activity = Host.activity(true);
        listener = new RecordingListener();
        controller = new PragaController(activity, listener, PragaEnvironment.QA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login() {
        controller.doLogin("cajero", "Clave123");
        assertEquals(true, listener.await("onDoLoginResult")[0]);
    }

    /** The merchant credentials as the SDK keeps them (encrypted in its preferences). */
    private RequestParams stored() {
        // The stored text is decrypted with the activity's context and the JSON is mapped onto
        // RequestParams, so a login or configuration must come first or there is nothing to read.
        String encrypted = activity.getSharedPreferences("Praga Android", Context.MODE_PRIVATE).getString("configuration", null);
        return new Gson().fromJson(CryptoUtils.decrypt(activity, encrypted), RequestParams.class);
    }

    /** A swiped sale posted the way PragaHelper.startSaleForMerchant posts it. */
    private PragaTransaction sale(String amount) {
        // The payment is built from the stored credentials, a reader serial, the amount, a
        // reference and card data, then turned into the transaction payload.
        RequestParams params = stored();
        PragaReader reader = new PragaReader();
        reader.setSerialNumber("SN01");
        BeanRequestPayment payment = new BeanRequestPayment();
        payment.setConfigurationStorage(params);
        payment.setBeanPhoneDevice(new BeanPhoneDevice(activity));
        payment.setPragaReader(reader);
        payment.setAmount(amount);
        payment.setReference("MESA 4");
        payment.setNbData("a1b2c3d4|e5f6");
        payment.setKsn("ffff0000000001");
        payment.setTracks("411111******1111");
        payment.setCcType("V");
        payment.setMerchant("C");
        String body = new PaymentPayloadBuilder(payment).buildTransactionPayload();
        // Posted to the s_pay path of the QA base URL with the stored params. A reply goes to
        // onReturnTransactionResult; a failure goes to onPragaError, which makes the await below
        // time out and list it.
        new HttpRequestTask(body, activity.getString(R.string.s_pay), PragaUtils.getBaseUrl(PragaEnvironment.QA),
                ConnectionType.POST, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                listener.onReturnTransactionResult(new PragaTransaction(response));
            }

            @Override
            public void onError(PragaErrorMessage error) {
                listener.onPragaError(PragaUtils.errorFromMessage(activity, error));
            }
        }, params).execute();
        // Only an approved sale is returned, so the callers always get a folio and an
        // authorization that the server recorded.
        PragaTransaction sale = (PragaTransaction) listener.await("onReturnTransactionResult")[0];
        assertTrue(sale.isApproved());
        return sale;
    }

    private static String id(Object error) {
        return ((PragaError) error).getId();
    }

    @Test
    public void loginKeepsIssuedCredentialsEncryptedAndWrongPasswordGivesServerError() {
        login();
        String encrypted = activity.getSharedPreferences("Praga Android", Context.MODE_PRIVATE).getString("configuration", null);
        RequestParams params = stored();
        // The issued token must not appear in the stored text. Business id 1001 and user code
        // UC1001 are what the server issues for this login.
        assertFalse(encrypted.contains(params.getToken()));
        assertEquals(1001, params.getBusinessId());
        assertEquals("UC1001", params.getUserCode());

        // The server refuses a wrong password: success is false and the error id is E401.
        controller.doLogin("cajero", "otra");
        Object[] refused = listener.await("onDoLoginResult");
        assertEquals(false, refused[0]);
        assertEquals("E401", id(refused[1]));
    }

    @Test
    public void customerConfigurationIsValidatedStoredAndAnUnissuedTokenIsRefused() {
        String key = "MDAxMTIyMzM0NDU1NjY3Nzg4OTlBQUJCQ0NERGVlZmY=";
        // A token the server never issued is still accepted and stored locally; only the server
        // calls that follow are refused, each with error id 401, and the link comes back empty.
        assertTrue(controller.setCustomerConfiguration("TOKEN-NO-EMITIDO", key, "UC9", 9));
        assertEquals("UC9", stored().getUserCode());

        controller.generateUrlPayment("10", "R1", null, null);
        Object[] link = listener.await("onReturnUrlPayment");
        assertEquals("", link[0]);
        assertEquals("401", id(link[1]));
        controller.getTransactions(null, null);
        assertEquals("401", id(listener.await("onReturnTransactions")[1]));

        // A key that fails validation is refused with PRAGA_E149 through onPragaError and leaves
        // no stored credentials. The voucher request after it then fails with PRAGA_E008 through
        // onPragaError rather than onReturnVoucher.
        assertFalse(controller.setCustomerConfiguration("ak", "no-es-llave", "UC9", 9));
        assertEquals("PRAGA_E149", id(listener.await("onPragaError")[0]));
        assertNull(stored());
        controller.sendVoucher("cliente@correo.mx", "500001");
        assertEquals("PRAGA_E008", id(listener.await("onPragaError")[0]));
    }

    @Test
    public void cancelTransactionCancelsARecordedSaleOnly() {
        login();
        PragaTransaction sale = sale("150");
        // Uses the amount, folio and authorization of the recorded sale. The approved cancellation
        // names that folio in its transaction id, and its error object reports no error.
        controller.cancelTransaction("150", sale.getFolio(), sale.getAuth());
        Object[] cancelled = listener.await("onReturnCancelTransaction");
        PragaTransaction cancel = (PragaTransaction) cancelled[0];
        assertTrue(cancel.isApproved() && cancel.isCancel());
        assertEquals(PragaTypeTransaction.CANCELLATION, cancel.getPragaTypeTransaction());
        assertTrue(cancel.getIdTransaction().contains("FOLIO: " + sale.getFolio()));
        assertFalse(((PragaError) cancelled[1]).isError());

        // An unknown folio reaches the server, which answers not approved with error code E021.
        controller.cancelTransaction("150", "999999", sale.getAuth());
        PragaTransaction unknown = (PragaTransaction) listener.await("onReturnCancelTransaction")[0];
        assertFalse(unknown.isApproved());
        assertEquals("E021", unknown.getErrorCode());

        // An authorization of "12" is refused with PRAGA_E132 in the error argument.
        controller.cancelTransaction("150", sale.getFolio(), "12");
        assertEquals("PRAGA_E132", id(listener.await("onReturnCancelTransaction")[1]));
    }

    @Test
    public void getTransactionsListsWhatWasRecordedBetweenTheDates() {
        login();
        PragaTransaction sale = sale("99.90");
        // A payment link is recorded as well, so the list holds two entries but counts one sale:
        // the 99.90 sale first, then the link as PAYMENTLINK.
        controller.generateUrlPayment("250.50", "PEDIDO-7", null, Arrays.asList(3, 6));
        listener.await("onReturnUrlPayment");

        // With no start date and today as the end, both entries recorded in this test come back.
        controller.getTransactions(null, PragaUtils.currentDate());
        PragaListTransaction list = (PragaListTransaction) listener.await("onReturnTransactions")[0];
        assertEquals("1", list.getSalesCounter());
        assertEquals(2, list.getLisTransaction().size());
        PragaTransaction first = list.getLisTransaction().get(0);
        assertEquals(sale.getFolio(), first.getFolio());
        assertEquals("99.90", first.getAmount());
        assertEquals(PragaTypeTransaction.SELL, first.getPragaTypeTransaction());
        assertEquals(PragaTypeTransaction.PAYMENTLINK, list.getLisTransaction().get(1).getPragaTypeTransaction());

        // A start date later than the end date is refused with PRAGA_E141.
        controller.getTransactions("02/01/2026", "01/01/2026");
        assertEquals("PRAGA_E141", id(listener.await("onReturnTransactions")[1]));
    }

    @Test
    public void sendVoucherMailsARecordedSale() {
        login();
        PragaTransaction sale = sale("80");
        controller.sendVoucher("cliente@correo.mx", sale.getFolio());
        assertEquals(true, listener.await("onReturnVoucher")[0]);

        // An empty email address is refused with PRAGA_E024.
        controller.sendVoucher("", sale.getFolio());
        Object[] refused = listener.await("onReturnVoucher");
        assertEquals(false, refused[0]);
        assertEquals("PRAGA_E024", id(refused[1]));
    }

    @Test
    public void signVoucherStoresTheSignatureOfARecordedSale() {
        login();
        PragaTransaction sale = sale("80");
        controller.signVoucher("6956424F5277304B47676F", sale.getFolio());
        assertEquals(true, listener.await("onReturnSingVoucher")[0]);

        // For an unknown folio the error carries the server's description "Folio no encontrado";
        // an empty signature is refused with PRAGA_E019.
        controller.signVoucher("6956424F", "777777");
        Object[] unknown = listener.await("onReturnSingVoucher");
        assertEquals(false, unknown[0]);
        assertEquals("Folio no encontrado", ((PragaError) unknown[1]).getDescription());

        controller.signVoucher("", sale.getFolio());
        assertEquals("PRAGA_E019", id(listener.await("onReturnSingVoucher")[1]));
    }

    @Test
    public void generateUrlPaymentBuildsTheLinkFromTheReference() {
        login();
        controller.generateUrlPayment("250.50", "PEDIDO-7", null, Arrays.asList(3, 6));
        Object[] link = listener.await("onReturnUrlPayment");
        // The link is the server URL, "pay/", the business id 1001 issued at login and the
        // reference. It is also passed as the assertion message, so a failure shows it.
        assertTrue((String) link[0], ((String) link[0]).startsWith(server.url() + "pay/1001/PEDIDO-7"));
        assertFalse(((PragaError) link[1]).isError());

        // A date that has already passed, given as the third argument, is refused with PRAGA_E146.
        controller.generateUrlPayment("250.50", "PEDIDO-8", "01/01/2020", null);
        assertEquals("PRAGA_E146", id(listener.await("onReturnUrlPayment")[1]));
    }

    @Test
    public void getRequestHandsOnTheWholeMultiLineReply() throws Exception {
        String reply = "{\n  \"code\": \"success\",\n  \"message\": \"Consulta exitosa\"\n}";
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // request URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so the client reads the
            // whole reply.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        AtomicReference<String> received = new AtomicReference<>();
        try {
            // A GET with no body and no params. The callback stores either the reply or the
            // error's name, so either one ends the wait below.
            new HttpRequestTask(null, "status", "http://127.0.0.1:" + http.getAddress().getPort() + "/",
                    ConnectionType.GET, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    received.set(response);
                }

                @Override
                public void onError(PragaErrorMessage error) {
                    received.set(error.name());
                }
            }, null).execute();
            // Idles the main looper every 10 ms until the callback has run and fails after 10 s;
            // finally stops the server even when the wait fails.
            long end = System.currentTimeMillis() + 10000;
            while (received.get() == null) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end)
                    fail("no answer");
                Thread.sleep(10);
            }
        } finally {
            http.stop(0);
        }
        // The reply must arrive whole, with its newlines and indentation.
        assertEquals(reply, received.get());
    }

    @Test
    public void responsesParseWithTheServerMessageLinksWithoutFullUrlAndRefuseAWrongType() {
        // The list keeps the server's message, keeps a link entry's url as the relative path it
        // was sent with, and types the folio entry as SELL.
        PragaListTransaction list = new PragaListTransaction("{\"code\":\"success\",\"message\":\"Consulta exitosa\","
                + "\"salesCounter\":\"1\",\"sales\":\"80.00\",\"transactions\":["
                + "{\"url\":\"pay/1001/PEDIDO-7\",\"amount\":\"250.50\",\"status\":\"PENDIENTE\"},"
                + "{\"folio\":\"500001\",\"amount\":\"80.00\",\"response\":\"APROBADA\",\"status\":\"APROBADA\"}]}");
        assertEquals("Consulta exitosa", list.getMessage());
        assertEquals(2, list.getLisTransaction().size());
        assertEquals("pay/1001/PEDIDO-7", list.getLisTransaction().get(0).getUrl());
        assertEquals(PragaTypeTransaction.SELL, list.getLisTransaction().get(1).getPragaTypeTransaction());

        // A reply whose cancel field holds a string must throw IllegalArgumentException instead of
        // giving a transaction.
        try {
            new PragaTransaction("{\"approved\":true,\"folio\":\"500001\",\"cancel\":\"si\",\"errorCode\":\"E021\"}");
            fail("a reply that does not parse gave a transaction");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void deviceSerialIsTheAndroidIdWithoutPhoneStatePermission() {
        // With READ_PHONE_STATE denied, the serial falls back to the ANDROID_ID set here.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", new BeanPhoneDevice(activity).getSerialDevice());
    }
}
