/*
 * Runs the BLE reader scanner against Robolectric's Bluetooth shadows. Each test starts a scan and
 * waits for the scanner's own thread to register a scan with the shadow LE scanner. It then feeds
 * adverts or failures into that scan's callback and advances the main looper's clock to end an
 * attempt. Results reach the test through the callback field, and analytics through the scanner's
 * tracker. The scan runs off the test thread, so the tests poll with await.
 */
package com.fenvevo.merchant.reader.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.tracking.ReaderMonitoringTracking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ModernBtSmartScannerTest {

    /**
     * Callback type passed with every simulated single result.
     */
    private static final int ALL = ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    private static final UUID READER_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    private Context context;
    private BluetoothAdapter adapter;
    private ShadowBluetoothLeScanner radio;
    /**
     * Callback of the last scan seen, so nextScan can tell a fresh scan from the old one.
     */
    private ScanCallback lastScan;
    private List<ScannedCardReaderDevice> delivered;
    /**
     * Stays null until the scanner delivers, which lets tests assert that nothing has arrived yet.
     */
    private final BtSmartScanner.Callback callback = devices -> delivered = devices;
    /**
     * Counts BluetoothHelper.disable calls, so tests can check how often recovery toggles
     * Bluetooth.
     */
    private int disables;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ReaderModuleCoreState.init(context);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is enabled so getBluetoothLeScanner returns a scanner whose shadow records
        // active scans.
        adapter.enable();
        radio = shadowOf(adapter.getBluetoothLeScanner());
    }

    private ModernBtSmartScanner scanner(String previousAddress) {
        // Counts disable calls and still delegates, so the adapter really goes off.
        BluetoothHelper helper = new BluetoothHelper(context) {
            @Override
            public boolean disable() {
                disables++;
                return super.disable();
            }
        };
        return new ModernBtSmartScanner(helper, Collections.singletonList(READER_SERVICE), previousAddress);
    }

    /**
     * Polls for up to ten seconds. Each pass idles the main looper and parks for one millisecond
     * so the scanner thread can progress; the assertion fails the test on timeout.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(1_000_000);
        }
    }

    /** Waits for the scanner's BT-Scanner thread to start its next BLE scan. */
    private ScanCallback nextScan() {
        await(() -> {
            try {
                // Exactly one active scan with a callback other than lastScan means a new attempt
                // has started.
                return radio.getActiveScans().size() == 1 && radio.getActiveScans().get(0).scanCallback() != lastScan;
            } catch (RuntimeException changing) { // the BT-Scanner thread is writing the list
                return false;
            }
        });
        lastScan = radio.getActiveScans().get(0).scanCallback();
        return lastScan;
    }

    private static ScanResult advert(String address, int rssi, UUID service) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        // For 00:11:22:33:44:01 the name is Reader 01, as substring(15) keeps the last octet.
        shadowOf(device).setName("Reader " + address.substring(15));
        // One AD structure of 18 bytes: a length byte of 17 (the type byte plus 16 UUID bytes),
        // then the type, then the UUID with its least significant half first, since BLE sends
        // 128-bit UUIDs in little-endian order. A null service gives an empty record.
        ByteBuffer bytes = ByteBuffer.allocate(service == null ? 0 : 18).order(ByteOrder.LITTLE_ENDIAN);
        if (service != null) { // complete list of 128-bit service UUIDs
            bytes.put((byte) 17).put((byte) ScanRecord.DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE)
                    .putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        }
        return new ScanResult(device, ScanRecord.parseFromBytes(bytes.array()), rssi, 0);
    }

    private static List<String> addresses(List<ScannedCardReaderDevice> devices) {
        List<String> out = new ArrayList<>();
        for (ScannedCardReaderDevice d : devices) out.add(d.getAddress());
        return out;
    }

    @Test
    public void readersAreDeliveredOnceEachSortedAfterTheAttempt() {
        scanner(null).startScan(callback);
        ScanCallback scan = nextScan();
        // The first filter matches the reader service UUID.
        assertEquals(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(READER_SERVICE)).build(),
                radio.getActiveScans().get(0).scanFilters().get(0));

        scan.onScanResult(ALL, advert("00:11:22:33:44:01", -70, READER_SERVICE));
        scan.onScanResult(ALL, advert("00:11:22:33:44:02", -40, READER_SERVICE));
        scan.onBatchScanResults(List.of(advert("00:11:22:33:44:01", -60, READER_SERVICE),
                advert("00:11:22:33:44:03", -30, null),         // no service UUID
                advert("00:11:22:33:44:04", -86, READER_SERVICE), // too weak
                advert("00:11:22:33:44:05", -85, READER_SERVICE)));
        ShadowLooper.idleMainLooper();
        assertNull("nothing before the attempt ends", delivered);

        // Advancing the clock three seconds ends the attempt; delivery may come from another
        // thread, hence the wait.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        await(() -> delivered != null);
        // Expected order is strongest first: 02 at -40, 01 at -70, 05 at -85. 03 has no service
        // UUID, and 04 at -86 falls below the cut, while -85 still passes.
        assertEquals(List.of("00:11:22:33:44:02", "00:11:22:33:44:01", "00:11:22:33:44:05"), addresses(delivered));
        // 01 keeps its first reading of -70, not the later -60 from the batch.
        assertEquals(-70, delivered.get(1).getRssi());
        // Delivery stops the scan.
        assertTrue(radio.getActiveScans().isEmpty());
    }

    @Test
    public void previousAddressIsTheOnlyFilter() {
        scanner("00:11:22:33:44:09").startScan(callback);
        nextScan();
        // A previous address replaces the service filter instead of being added to it.
        assertEquals(List.of(new ScanFilter.Builder().setDeviceAddress("00:11:22:33:44:09").build()),
                radio.getActiveScans().get(0).scanFilters());
    }

    @Test
    public void fiveEmptyAttemptsDeliverAnEmptyListAndAreTracked() {
        ModernBtSmartScanner scanner = scanner(null);
        boolean[] stopped = {false};
        // With no scan running, the stop callback runs synchronously.
        scanner.stopScan(() -> stopped[0] = true);
        assertTrue("stopScan with no scan running answers at once", stopped[0]);

        scanner.startScan(callback);
        // Each three-second attempt that finds nothing starts a new scan with a new callback and
        // delivers nothing.
        for (int attempt = 1; attempt <= 5; attempt++) {
            nextScan();
            assertNull(delivered);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        // After the fifth empty attempt the empty list arrives, with one max-attempts event
        // carrying the count 5.
        await(() -> delivered != null);
        assertTrue(delivered.isEmpty());
        List<Analytics.Event> events = scanner.mAnalyticsTracker.getEvents();
        assertEquals(1, events.size());
        assertEquals(ReaderMonitoringTracking.EVENT_MAX_SCAN_ATTEMPTS_REACHED, events.get(0).name);
        assertEquals(5, events.get(0).params.get("scan_attempts"));
    }

    @Test
    public void bluetoothTurnedOffDuringAScanDeliversWhatWasFound() {
        ModernBtSmartScanner scanner = scanner(null);
        scanner.startScan(callback);
        nextScan().onScanResult(ALL, advert("00:11:22:33:44:01", -50, READER_SERVICE));

        // The STATE_OFF broadcast is sent by hand alongside disabling the adapter; the scanner
        // then ends the scan and delivers the one reader found.
        adapter.disable();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        await(() -> delivered != null);
        assertEquals(List.of("00:11:22:33:44:01"), addresses(delivered));
        // No max-attempts event, since the scan ended early.
        assertTrue(scanner.mAnalyticsTracker.getEvents().isEmpty());
    }

    @Test
    public void registrationFailureTogglesBluetoothOnceAndScansAgain() {
        scanner(null).startScan(callback);
        nextScan().onScanFailed(ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED);

        // The first registration failure disables Bluetooth once, re-enables it and starts a fresh
        // scan without delivering.
        ScanCallback again = nextScan();
        assertEquals(1, disables);
        assertEquals(BluetoothAdapter.STATE_ON, adapter.getState());
        assertNull(delivered);

        // a second failure is not recovered: the scan ends with what it found
        again.onScanResult(ALL, advert("00:11:22:33:44:01", -50, READER_SERVICE));
        again.onScanFailed(ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED);
        await(() -> delivered != null);
        assertEquals(List.of("00:11:22:33:44:01"), addresses(delivered));
        // The count stays at 1, so the second failure brought no toggle.
        assertEquals(1, disables);
    }
}
