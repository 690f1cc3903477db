// Stand-in for the crash-reporting service (com.fenvevo.base.analytics.reporting): records each exception it is given.
package com.fenvevo.base.analytics.reporting;

import java.util.ArrayList;
import java.util.List;

public class CrashTracker {

    private final List<Throwable> mExceptions = new ArrayList<>();

    public synchronized void logException(Throwable exception) {
        mExceptions.add(exception);
    }
}
