/*
 * Runs Bluetooth reader scans on a dedicated background handler thread and collects the devices
 * found into a set, retrying until at least one is found or a fixed number of attempts is used up.
 * startScan and stopScan must be called on the main thread. Each call to startScan creates a new
 * handler thread, a main-thread timeout and a receiver for adapter state, and stopScan removes
 * them again. Results reach onNewResult, are posted as messages to the background thread and are
 * filtered there. The class is its own stop listener, so onScanStopped either delivers the sorted
 * list to the callback or starts another attempt. Subclasses supply start and stop, and both run
 * on the background thread.
 */
package com.fenvevo.merchant.reader.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.android.logging.Log;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.tracking.ReaderMonitoringTracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Base class for scanners that start and stop scanning on a background handler thread
 */
public abstract class BaseBtSmartScanner implements BtSmartScanner, Handler.Callback, BtSmartScanner.ScanStopListener {

    /**
     * Results whose RSSI is below this are dropped, because the check is a strict less-than: -86
     * is skipped and -85 is kept.
     */
    private static final int RSSI_THRESHOLD = -85;
    /**
     * Milliseconds the timeout waits before it stops an attempt that is still running.
     */
    private static final int SCAN_PERIOD = 3000;

    /**
     * Number of attempts in one cycle. Once the count reaches this value, onScanStopped delivers
     * what it has, which is an empty list if every attempt found nothing.
     */
    private final static int MAX_SCAN_ATTEMPTS = 5;

    /**
     * Message codes for the background handler. translateMessage needs a name for each one.
     */
    private static final int MSG_START = 1;
    private static final int MSG_NEW_RESULT = 2;
    private static final int MSG_STOP = 3;

    /**
     * Collects accepted results across all retries of one cycle. It is cleared only after the list
     * has been delivered in onScanStopped.
     */
    private final Set<ScannedCardReaderDevice> mDevices = new HashSet<>();
    @Inject
    public CrashTracker mCrashTracker;
    public BluetoothAdapter mBluetoothAdapter;

    @Inject
    public Analytics mAnalyticsTracker;
    // Listener notified once the scan has stopped
    private ScanStopListener mScanStopListener;
    public String mPreviousAddress; // this can be null
    public List<UUID> mServicesUuids;
    public Callback mCallback;
    /**
     * Set by startScan and cleared by stopScan. onNewResult and the timeout check it, so they do
     * nothing once stopping has begun.
     */
    private boolean mIsScanning;
    /**
     * Attempts finished in the current cycle. It goes back to 0 when the results are delivered.
     */
    private int mScanCount;
    /**
     * Set by abortScan so that the next onScanStopped delivers immediately instead of retrying.
     * startScan resets it.
     */
    private boolean mIsAborted;

    /**
     * Bound to the main looper, because it is created inside startScan after the main-thread
     * check.
     */
    private Handler mTimeoutHandler;
    private BluetoothReceiver mBluetoothReceiver;

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public BaseBtSmartScanner(List<UUID> servicesUuids, String previousAddress) {
        mServicesUuids = servicesUuids;
        mPreviousAddress = previousAddress;
        BluetoothManager bluetoothManager = (BluetoothManager) ReaderModuleCoreState.Instance().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        ReaderModuleCoreState.Instance().inject(this);
    }

    /**
     * Keeps startScan and stopScan on the main thread, the same thread that runs the timeout
     * runnable and the posted stop notification.
     */
    private void ensureMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from main thread");
        }
    }

    public abstract void start();

    public abstract void stop();

    /**
     * Runs on the background thread in response to MSG_NEW_RESULT. Entries without a name or
     * address, or with a weak signal, are dropped. Whether duplicates collapse depends on how
     * ScannedCardReaderDevice defines equality.
     */
    private void handleNewResult(ScannedCardReaderDevice device) {
        if (device.getName() == null || device.getAddress() == null) {
            Log.e("Device information incomplete");
            return;
        }

        // Skip devices with a weak signal
        if (device.getRssi() < RSSI_THRESHOLD) {
            return;
        }

        // Filter out duplicates
        mDevices.add(device);
    }

    /**
     * Runs on the background thread in response to MSG_STOP. The order matters: pending work is
     * cancelled first, then the subclass stops the scan, then the listener is notified on the main
     * thread, and finally the thread's own looper is told to quit.
     */
    private synchronized void handleStop() {
        Log.dAndCrashTracker("handleStop()");

        // Removes the pending timeout and any queued result messages, so nothing is processed
        // after teardown.
        mTimeoutHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);

        mHandler = null;
        mTimeoutHandler = null;

        stop();

        // The listener is notified on the main thread because onScanStopped may call startScan,
        // and startScan rejects any other thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mScanStopListener.onScanStopped();
                mScanStopListener = null;
            }
        });

        // quit stops the looper, so the thread ends once this message has been handled.
        mHandlerThread.quit();
        mHandlerThread = null;
    }

    /**
     * Passing this class as the listener sends the stop to onScanStopped, which sees mIsAborted
     * and delivers at once.
     */
    public void abortScan() {
        Log.dAndCrashTracker("Aborting the scanning and returning any result found so far");
        mIsAborted = true;
        stopScan(this);
    }

    /**
     * When the period expires while a scan is still running, the attempt is stopped through
     * onScanStopped, which then decides whether to retry.
     */
    private void installTimeout() {
        mTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsScanning) {
                    Log.dAndCrashTracker("Bluetooth scan timeout");
                    stopScan(BaseBtSmartScanner.this);
                }
            }
        }, SCAN_PERIOD);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.dAndCrashTracker("handleMessage: " + translateMessage(msg.what));

        switch (msg.what) {
            case MSG_START:
                start();
                return true;
            case MSG_STOP:
                handleStop();
                return true;
            case MSG_NEW_RESULT:
                ScannedCardReaderDevice device = (ScannedCardReaderDevice) msg.obj;
                handleNewResult(device);
                return true;
        }
        return false;
    }

    /**
     * Called from the subclass's scan callbacks and ignored once stopScan has begun. The device
     * data is copied into a value and handed to the background thread, so only handleNewResult
     * adds to the set.
     */
    public void onNewResult(BluetoothDevice device, int rssi, UUID serviceUUID) {
        if (mIsScanning) {
            ScannedCardReaderDevice scannedDevice = new ScannedCardReaderDevice(
                    device.getName(), device.getAddress(), serviceUUID, rssi);
            mHandler.obtainMessage(MSG_NEW_RESULT, scannedDevice).sendToTarget();
        }
    }

    @Override
    public void onScanStopped() {
        // A null callback means the results were already delivered, so late stop notifications are
        // ignored.
        if (mCallback != null) {
            Log.dAndCrashTracker("onScanStopped()");

            mScanCount++;

            // Stop after the maximum number of attempts, when aborted,
            // or as soon as we have at least 1 result
            if (mIsAborted || !mDevices.isEmpty() || mScanCount == MAX_SCAN_ATTEMPTS) {
                if (mScanCount == MAX_SCAN_ATTEMPTS) {
                    ReaderMonitoringTracking.trackMaxScanAttemptsReached(mAnalyticsTracker, mScanCount, mDevices.size(), mIsAborted);
                }

                // The set is copied and sorted before it is cleared below, so the callback gets
                // its own ordered list.
                List<ScannedCardReaderDevice> deviceList = new ArrayList<>(mDevices);
                Collections.sort(deviceList);
                mCallback.onScanResult(deviceList);

                // Clearing the callback makes any later onScanStopped call a no-op until startScan
                // sets a new one.
                mCallback = null;
                mScanCount = 0;
                mDevices.clear();
            } else {
                // If there are no results so far try again.
                startScan(mCallback);
            }
        }
    }

    public class BluetoothReceiver extends BroadcastReceiver {

        private BluetoothReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If the extra is missing, the value falls back to ERROR, which matches neither
                // off state, so the scan continues.
                final int scanState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                // Aborting as the adapter goes off delivers whatever has been found instead of
                // waiting for the timeout.
                if (scanState == BluetoothAdapter.STATE_TURNING_OFF || scanState == BluetoothAdapter.STATE_OFF) {
                    Log.dAndCrashTracker("Bluetooth was turned off while scanning");
                    abortScan();
                }
            }
        }
    }

    /**
     * Registered in startScan and unregistered in stopScan, so the two calls stay paired within
     * each attempt.
     */
    public void registerBluetoothReceiver () {
        mBluetoothReceiver = new BluetoothReceiver();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        ReaderModuleCoreState.Instance().getContext().registerReceiver(mBluetoothReceiver, filter);
    }

    public void unregisterBluetoothReceiver() {
        ReaderModuleCoreState.Instance().getContext().unregisterReceiver(mBluetoothReceiver);
        mBluetoothReceiver = null;
    }

    @Override
    public synchronized void startScan(Callback callback) {
        ensureMainThread();

        if (mIsScanning) {
            Log.w("Scanning already in progress");
            return;
        }

        Log.dAndCrashTracker("Starting bluetooth scanning");
        // The flag is set before the background thread exists, so stopScan called from here on
        // takes the full teardown path.
        mIsScanning = true;
        mCallback = callback;
        mHandlerThread = new HandlerThread("BT-Scanner");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
        mTimeoutHandler = new Handler();
        mIsAborted = false;

        installTimeout();
        registerBluetoothReceiver();

        mHandler.obtainMessage(MSG_START, callback).sendToTarget();
    }

    @Override
    public synchronized void stopScan(ScanStopListener scanStopListener) {
        ensureMainThread();

        if (!mIsScanning) {
            Log.dAndCrashTracker("Scanning already stopped");
            scanStopListener.onScanStopped();
            return;
        }

        Log.dAndCrashTracker("Stopping bluetooth scanning");
        mIsScanning = false;
        mScanStopListener = scanStopListener;

        unregisterBluetoothReceiver();

        // If the background thread is gone, the listener is called directly, because no MSG_STOP
        // could be handled.
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            Log.dAndCrashTracker("BT-Scanner randomly died");
            scanStopListener.onScanStopped();
            return;
        }

        mHandler.obtainMessage(MSG_STOP).sendToTarget();
    }

    /**
     * Gives readable names for the log line in handleMessage and throws on any other code.
     */
    private String translateMessage(int msg) {
        switch (msg) {
            case MSG_START:
                return "MSG_START";
            case MSG_STOP:
                return "MSG_STOP";
            case MSG_NEW_RESULT:
                return "MSG_NEW_RESULT";
        }
        throw new IllegalStateException("unknown message: " + msg);
    }
}
