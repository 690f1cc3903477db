/*
 * Reports to analytics that reader scanning hit its attempt limit, sending one event with the
 * attempt count, the readers found and whether scanning was aborted.
 */
package com.fenvevo.merchant.reader.tracking;

import com.fenvevo.analyticskit.Analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Analytics events about the reader's health.
 */
public final class ReaderMonitoringTracking {

    public static final String EVENT_MAX_SCAN_ATTEMPTS_REACHED = "reader_max_scan_attempts_reached";

    private ReaderMonitoringTracking() {
    }

    public static void trackMaxScanAttemptsReached(Analytics analytics, int scanAttempts, int devicesFound, boolean aborted) {
        // A LinkedHashMap keeps the parameters in the order they are put.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("scan_attempts", scanAttempts);
        params.put("devices_found", devicesFound);
        params.put("aborted", aborted);
        analytics.track(EVENT_MAX_SCAN_ATTEMPTS_REACHED, params);
    }
}
