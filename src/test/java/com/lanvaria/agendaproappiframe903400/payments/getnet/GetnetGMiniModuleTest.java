/*
 * Drives the card-reader module through the React host's call and await helpers. A local payment
 * server is started for each test, and a reader is registered under a fixed name and address. Each
 * test logs in before connecting, and connects and inserts a card before a sale; voucher and
 * signature calls follow that sale.
 */
package com.lanvaria.agendaproappiframe903400.payments.getnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dspread.xpos.d_2;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import paymentserver.PaymentServer;
import rn.ReactHost;

/** The module as JS calls it, with the card-reader SDK against the reader and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GetnetGMiniModuleTest {
    /**
     * Same address as the registered reader, so connecting by it needs no scan.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final ReactHost host = new ReactHost();
    private final GetnetGMiniModule module = new GetnetGMiniModule(host.context);
    /**
     * Registered with the host, so scans find it and inserted cards are read from it.
     */
    private final d_2.Device reader = host.reader("MPOS01", ADDRESS);
    private PaymentServer server;

    @Before
    public void setUp() throws Exception {
        server = PaymentServer.start("PROD"); // the module always runs the SDK in production
    }

    @After
    public void tearDown() {
        // Stopped after each test, so each test gets its own server.
        server.stop();
    }

    @Test
    public void loginAgainstTheServer() throws Exception {
        host.call(module, "login", "cajero", "Clave999");
        // login reports its outcome only as events, so the test awaits them by name.
        ReadableMap error = (ReadableMap) host.await("onLoginFailure").data;
        assertEquals("E401", error.getString("code"));
        assertTrue(error.getBoolean("isError"));
        host.call(module, "login", "cajero", "Clave123");
        // Success carries no payload.
        assertNull(host.await("onLoginSuccess").data);
    }

    @Test
    public void blankAddressScansThenAddressConnectsBonded() throws Exception {
        host.call(module, "login", "cajero", "Clave123");
        host.await("onLoginSuccess");
        // A whitespace-only address counts as blank and starts a scan instead of a connection.
        host.call(module, "connectOrScanDevices", " ");
        // Thirty seconds of main-looper time lets the scan finish and report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("onScannedDevices", host.lastEvent().name);
        ReadableMap scan = (ReadableMap) host.lastEvent().data;
        assertEquals("FINISHED", scan.getString("scanProcess"));
        ReadableMap found = scan.getArray("devices").getMap(0);
        assertEquals("MPOS01", found.getString("name"));

        // connecting also keeps the scan's auto-cancel from firing
        host.call(module, "connectOrScanDevices", found.getString("address"));
        assertEquals(true, host.await("onBondedDeviceConnected").data);
    }

    @Test
    public void saleWithMerchantChoiceThenVoucherAndSignature() throws Exception {
        // A second user for whom startTransaction returns three merchants for the caller to pick
        // from.
        server.addUser("tienda", "Clave456", "C,3,6");
        host.call(module, "login", "tienda", "Clave456");
        host.await("onLoginSuccess");
        host.call(module, "connectOrScanDevices", ADDRESS);
        host.await("onBondedDeviceConnected");
        reader.insert(new d_2.Card("4111111111111111", "DOE/JOHN", "2812", "201", "A0000000031010"));

        host.call(module, "startTransaction", "150.00", "REF-9", "0");
        ReadableArray merchants = ((ReadableMap) host.await("onReturnMerchants").data).getArray("merchants");
        assertEquals(3, merchants.size());
        // The chosen merchant is passed by name; the sale result echoes amount and reference and
        // gets a non-empty folio.
        host.call(module, "sendPay", merchants.getMap(1).getString("name"));
        ReadableMap sale = (ReadableMap) host.await("onReturnTransactionResult").data;
        assertTrue(sale.getBoolean("isApproved"));
        assertEquals("150.00", sale.getString("amount"));
        assertEquals("REF-9", sale.getString("reference"));
        assertFalse(sale.getString("folio").isEmpty());

        host.call(module, "sendVoucher", "cliente@correo.mx");
        assertTrue(((ReadableMap) host.await("onReturnVoucher").data).getBoolean("sent"));
        host.call(module, "signVoucher", "89504E470D0A1A0A");
        assertTrue(((ReadableMap) host.await("onReturnSignVoucher").data).getBoolean("sent"));
        // The same call with a bare name instead of an e-mail address is refused with sent false
        // and PRAGA_E024.
        host.call(module, "sendVoucher", "cliente");
        ReadableMap refused = (ReadableMap) host.await("onReturnVoucher").data;
        assertFalse(refused.getBoolean("sent"));
        assertEquals("PRAGA_E024", refused.getMap("error").getString("code"));
    }
}
