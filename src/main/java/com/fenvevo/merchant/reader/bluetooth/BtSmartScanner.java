package com.fenvevo.merchant.reader.bluetooth;

import java.util.List;

/**
 * Scans for Bluetooth card readers. Both calls are made on the main thread.
 */
public interface BtSmartScanner {

    /** Receives the readers found once a scan has ended. */
    interface Callback {
        void onScanResult(List<ScannedCardReaderDevice> devices);
    }

    /** Told once a scan has stopped. */
    interface ScanStopListener {
        void onScanStopped();
    }

    void startScan(Callback callback);

    void stopScan(ScanStopListener scanStopListener);
}
