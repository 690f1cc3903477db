package com.fenvevo.merchant.reader.bluetooth;

import java.util.Objects;
import java.util.UUID;

/**
 * A card reader seen in a scan. Two sightings of the same address are the same reader, so a set
 * keeps one of them. The natural order puts the strongest signal first, then orders by address.
 */
public class ScannedCardReaderDevice implements Comparable<ScannedCardReaderDevice> {

    private final String mName;
    private final String mAddress;
    private final int mRssi;

    public ScannedCardReaderDevice(String name, String address, UUID serviceUuid, int rssi) {
        mName = name;
        mAddress = address;
        mRssi = rssi;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getRssi() {
        return mRssi;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScannedCardReaderDevice && Objects.equals(mAddress, ((ScannedCardReaderDevice) o).mAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mAddress);
    }

    @Override
    public int compareTo(ScannedCardReaderDevice other) {
        int byRssi = Integer.compare(other.mRssi, mRssi);
        return byRssi != 0 ? byRssi : mAddress.compareTo(other.mAddress);
    }
}
