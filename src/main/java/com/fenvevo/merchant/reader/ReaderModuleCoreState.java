/*
 * Holds one process-wide state object built from the application context by init. It hands its
 * shared analytics, crash-tracking and Bluetooth-state helpers to scanners through inject.
 */
package com.fenvevo.merchant.reader;

import android.content.Context;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.merchant.reader.bluetooth.BaseBtSmartScanner;
import com.fenvevo.merchant.reader.bluetooth.ModernBtSmartScanner;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;

/**
 * The reader module's shared state: the application context and the objects handed to the
 * {@code @Inject} fields of the module's classes. The host calls {@link #init(Context)} once.
 */
public final class ReaderModuleCoreState {

    /**
     * Replaced on every init call; Instance() reads it under the class lock.
     */
    private static ReaderModuleCoreState sInstance;

    private final Context mContext;
    private final Analytics mAnalytics = new Analytics();
    private final CrashTracker mCrashTracker = new CrashTracker();
    private final BluetoothStateChangeHelper mBluetoothStateChangeHelper = new BluetoothStateChangeHelper();

    private ReaderModuleCoreState(Context context) {
        mContext = context;
    }

    public static synchronized void init(Context context) {
        // Stores the application context rather than the one passed in, so no activity is held
        // here.
        sInstance = new ReaderModuleCoreState(context.getApplicationContext());
    }

    public static synchronized ReaderModuleCoreState Instance() {
        if (sInstance == null) {
            throw new IllegalStateException("ReaderModuleCoreState.init(context) has not been called");
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The overload is picked by the argument's compile-time type.
     */
    public void inject(BaseBtSmartScanner scanner) {
        scanner.mCrashTracker = mCrashTracker;
        scanner.mAnalyticsTracker = mAnalytics;
    }

    public void inject(ModernBtSmartScanner scanner) {
        scanner.mBluetoothStateChangeHelper = mBluetoothStateChangeHelper;
    }
}
