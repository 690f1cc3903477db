/*
 * Runs the reader scanner against Robolectric's Bluetooth shadows instead of a radio. The test
 * builds four adverts, starts the scan and waits for it to register with the shadow scanner. It
 * then hands each advert to the registered callback only when the advert matches one of that
 * scan's filters. Next it advances the main looper so the scan attempt ends and the result
 * callback fires, and prints what it received. The test thread and the scanner's own thread share
 * the found field.
 */
package ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Looper;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.bluetooth.ModernBtSmartScanner;
import com.fenvevo.merchant.reader.bluetooth.ScannedCardReaderDevice;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Scans for BLE card readers with ModernBtSmartScanner and prints the readers found. Robolectric's
 * Bluetooth shadows are the radio: the adverts below are handed to the scan when they pass its filters.
 */
@RunWith(RobolectricTestRunner.class)
public class BleScanExample {

    /**
     * Service the scanner is told to look for; three of the adverts carry it.
     */
    private static final UUID READER_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * A service outside the scanner's list, carried by the advert that the filters should keep
     * out.
     */
    private static final UUID OTHER_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");

    /**
     * Null until the scanner's callback hands over its list, which the wait loop below polls for.
     */
    private List<ScannedCardReaderDevice> found;

    @Test
    public void scanAndPrintReaders() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // Must run before the scanner is built, since ReaderModuleCoreState.Instance() throws
        // until init has been called.
        ReaderModuleCoreState.init(context);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // An adapter that is off gives no LE scanner, so it is switched on before the shadow
        // scanner is fetched.
        adapter.enable();
        ShadowBluetoothLeScanner radio = shadowOf(adapter.getBluetoothLeScanner());
        List<ScanResult> adverts = List.of(
                advert("Reader Air 1", "A0:B1:C2:D3:E4:01", -62, READER_SERVICE),
                advert("Reader Air 2", "A0:B1:C2:D3:E4:02", -48, READER_SERVICE),
                advert("Reader Air 3", "A0:B1:C2:D3:E4:03", -91, READER_SERVICE), // too far away
                advert("Heart monitor", "A0:B1:C2:D3:E4:04", -40, OTHER_SERVICE));

        ModernBtSmartScanner scanner = new ModernBtSmartScanner(new BluetoothHelper(context), List.of(READER_SERVICE), null);
        System.out.println("Scanning for readers advertising " + READER_SERVICE + " ...");
        scanner.startScan(devices -> found = devices);
        while (radio.getActiveScans().isEmpty()) { // the scan starts on the scanner's BT-Scanner thread
            Thread.sleep(10);
        }
        // Only the first registered scan is fed; its filters and callback are the ones the scanner
        // passed when it started scanning.
        ShadowBluetoothLeScanner.ScanParams scan = radio.getActiveScans().get(0);
        // Plays the controller's filtering: an advert reaches the callback only when some filter
        // matches it, and the break keeps it from being delivered twice when several filters
        // match.
        for (ScanResult advert : adverts) {
            for (ScanFilter filter : scan.scanFilters()) {
                if (filter.matches(advert)) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
                    break;
                }
            }
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the attempt ends
        // Polls until the callback has set found, idling the main looper on each pass so that work
        // posted to it gets to run.
        while (found == null) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(found.size() + " reader(s) found, strongest first:");
        for (ScannedCardReaderDevice device : found) {
            System.out.println("  " + device.getName() + "  " + device.getAddress() + "  " + device.getRssi() + " dBm");
        }
    }

    private static ScanResult advert(String name, String address, int rssi, UUID service) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // Builds one advertising structure of 18 bytes. It opens with a length byte of 17, which
        // counts the type byte plus 16 UUID bytes. Then comes the type for a complete list of
        // 128-bit service UUIDs, and then the UUID little-endian with its low 64 bits first, as
        // BLE advertising data stores it: 1 + 1 + 16 = 18.
        byte[] record = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 17).put((byte) ScanRecord.DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE)
                .putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits()).array();
        // The last argument is the timestamp in nanoseconds, zero here.
        return new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0);
    }
}
