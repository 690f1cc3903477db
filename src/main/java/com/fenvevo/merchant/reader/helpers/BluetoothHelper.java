package com.fenvevo.merchant.reader.helpers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The device's Bluetooth adapter: its state, and turning it on and off.
 */
public class BluetoothHelper {

    private final BluetoothAdapter mAdapter;

    public BluetoothHelper(Context context) {
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** One of BluetoothAdapter's STATE_ values; STATE_OFF when the device has no adapter. */
    public int getState() {
        return mAdapter == null ? BluetoothAdapter.STATE_OFF : mAdapter.getState();
    }

    public boolean enable() {
        return mAdapter != null && mAdapter.enable();
    }

    public boolean disable() {
        return mAdapter != null && mAdapter.disable();
    }
}
