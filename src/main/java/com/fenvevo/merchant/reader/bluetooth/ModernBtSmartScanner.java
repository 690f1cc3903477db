/*
 * Implements the scanner's start and stop with the platform BLE scanner, and the base class runs
 * both on its background thread. start runs a low-latency scan filtered either on the previously
 * used device address or on each supported service UUID. It forwards every result that carries
 * service UUIDs to onNewResult, along with the first of those UUIDs. If a scan fails because
 * registration failed, the scanner stops, toggles Bluetooth and starts again with the same
 * callback. Any other failure aborts with the results found so far. mIsBluetoothToggled is set
 * once and never reset, so this recovery happens at most once per scanner instance.
 */
package com.fenvevo.merchant.reader.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Implementation based on the Bluetooth LE scanner
 */
public class ModernBtSmartScanner extends BaseBtSmartScanner {

    @Inject
    public BluetoothStateChangeHelper mBluetoothStateChangeHelper;
    private BluetoothLeScanner mLeScanner;
    private ScanCallback mScanCallback;
    private BluetoothHelper mBluetoothHelper;
    /**
     * Set before the toggle. A second registration failure after that takes the abort path.
     */
    private boolean mIsBluetoothToggled;

    @Inject
    public ModernBtSmartScanner(BluetoothHelper bluetoothHelper, List<UUID> servicesUuids, String previousAddress) {
        super(servicesUuids, previousAddress);
        ReaderModuleCoreState.Instance().inject(this);
        mBluetoothHelper = bluetoothHelper;
    }

    /**
     * True only when an adapter exists and reports STATE_ON, and both start and stop check it.
     */
    private boolean isAdapterOn() {
        return mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    @Override
    public void start() {
        Log.dAndCrashTracker("start()");

        // When the adapter is off, no scan is started, and the timeout that startScan installed
        // still ends this attempt.
        if (!isAdapterOn()) {
            Log.dAndCrashTracker("Adapter is off when trying to start scanning. Skipping." +
                    " Adapter is null=" + (mBluetoothAdapter == null));
            if (mBluetoothAdapter != null) {
                Log.dAndCrashTracker("Adapter state=" + mBluetoothAdapter.getState());
            }
            return;
        }

        mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        List<ScanFilter> scanFilters = new ArrayList<>();
        // A known address narrows the scan to that one device. Otherwise one filter is added for
        // each service UUID.
        if (mPreviousAddress != null) {
            // if there is a known card reader we only filter on its address
            scanFilters.add(new ScanFilter.Builder().setDeviceAddress(mPreviousAddress).build());
        } else {
            // otherwise scan for all supported service UUIDs
            for (UUID supportedSvc : mServicesUuids) {
                scanFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(supportedSvc)).build());
            }
        }

        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results without advertised service UUIDs are skipped, because onNewResult needs
                // one. Only the first UUID in the list is used.
                if (result.getScanRecord().getServiceUuids() == null) {
                    return;
                }

                onNewResult(result.getDevice(), result.getRssi(), result.getScanRecord().getServiceUuids().get(0).getUuid());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    if (result.getScanRecord().getServiceUuids() == null) {
                        continue;
                    }

                    onNewResult(result.getDevice(), result.getRssi(), result.getScanRecord().getServiceUuids().get(0).getUuid());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Log.dAndCrashTracker("onScanFailed() " +  errorCode);

                // Only a registration failure on the first occurrence leads to the
                // toggle-and-restart recovery.
                if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED && !mIsBluetoothToggled) {
                    Log.dAndCrashTracker("SCAN_FAILED_APPLICATION_REGISTRATION_FAILED - BT stack is broken");

                    // The scan is stopped with a dedicated listener instead of the base class.
                    // This bypasses onScanStopped, so mCallback and the attempt count stay as they
                    // are for the restart.
                    stopScan(new ScanStopListener() {
                        @Override
                        public void onScanStopped() {
                            Log.dAndCrashTracker("Toggling the bluetooth and trying to recover");
                            mIsBluetoothToggled = true;

                            // toggle the adapter once to recover the broken stack, then scan again
                            mBluetoothStateChangeHelper.toggleBluetooth(mBluetoothHelper, new BluetoothStateChangeHelper.Callback() {
                                @Override
                                public void onComplete() {
                                    startScan(mCallback);
                                }
                            });
                        }
                    });
                } else {
                    Log.dAndCrashTracker("Scan failed for unknown reason");
                    // abortScan stops the scan and delivers the devices collected so far to the
                    // callback.
                    abortScan();
                }
            }
        };

        mLeScanner.startScan(scanFilters, scanSettings, mScanCallback);
    }

    @Override
    public void stop() {
        Log.dAndCrashTracker("stop()");

        // With the adapter off there is nothing to stop, and mScanCallback is left in place.
        if (!isAdapterOn()) {
            Log.w("Adapter was turned off while scanning. Skipping.");
            return;
        }

        // The adapter is on, but start never created the scanner because the adapter was off at
        // that time. The case is reported to the crash tracker as an exception.
        if (mLeScanner == null) {
            Log.dAndCrashTracker("Trying to stop scan but adapter was turned off when trying to start scanning. Nothing to stop. Returning.");
            mCrashTracker.logException(new NullPointerException("BtAdapterOnAndScannerNullStopScan"));
            return;
        }
        mLeScanner.stopScan(mScanCallback);
        // Dropped here so that the next start builds a new callback.
        mScanCallback = null;
    }
}
