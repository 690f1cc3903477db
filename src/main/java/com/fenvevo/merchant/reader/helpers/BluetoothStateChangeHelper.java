package com.fenvevo.merchant.reader.helpers;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

/**
 * Turns Bluetooth off and on again to recover a broken stack. The adapter changes state
 * asynchronously, so each step waits on the main thread until the state is reached (at most
 * {@link #MAX_POLLS} checks, after which it carries on).
 */
public class BluetoothStateChangeHelper {

    public interface Callback {
        void onComplete();
    }

    private static final int POLL_INTERVAL_MS = 100;
    private static final int MAX_POLLS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Turns the adapter off, then on, then calls onComplete on the main thread. */
    public void toggleBluetooth(final BluetoothHelper helper, final Callback callback) {
        helper.disable();
        awaitState(helper, BluetoothAdapter.STATE_OFF, 0, () -> {
            helper.enable();
            awaitState(helper, BluetoothAdapter.STATE_ON, 0, callback::onComplete);
        });
    }

    private void awaitState(BluetoothHelper helper, int state, int polls, Runnable then) {
        if (helper.getState() == state || polls >= MAX_POLLS) {
            then.run();
        } else {
            mHandler.postDelayed(() -> awaitState(helper, state, polls + 1, then), POLL_INTERVAL_MS);
        }
    }
}
