/*
 * Records PragaListener callbacks for tests. Each call appends its name to events and keeps its
 * arguments under that name. await idles the main looper until a call of the given name is
 * present, then hands over its arguments and removes them. Both collections are concurrent, so
 * calls added from any thread are seen by the polling test thread.
 */
package praga.server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import mx.com.telvinix.pragaintegration.beans.PragaBondedDevices;
import mx.com.telvinix.pragaintegration.beans.PragaCardInformation;
import mx.com.telvinix.pragaintegration.beans.PragaError;
import mx.com.telvinix.pragaintegration.beans.PragaListTransaction;
import mx.com.telvinix.pragaintegration.beans.PragaReader;
import mx.com.telvinix.pragaintegration.beans.PragaTransaction;
import mx.com.telvinix.pragaintegration.controller.PragaListener;
import mx.com.telvinix.pragaintegration.enums.ProcessStatus;
import mx.com.telvinix.pragaintegration.enums.ScanProcess;

/** Keeps (and, when printing, prints) every PragaListener call; await runs the main looper until one comes. */
public class RecordingListener implements PragaListener {
    /**
     * Every call name in arrival order, duplicates included. Nothing here clears it, so it also
     * shows what did arrive when an await times out.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds only the latest arguments per name: a second call of the same name before await
     * replaces the first.
     */
    private final Map<String, Object[]> last = new ConcurrentHashMap<>();
    /**
     * When set, each call is also written to standard output.
     */
    public boolean print;

    private void on(String name, Object... args) {
        events.add(name);
        last.put(name, args);
        if (print)
            System.out.println(name + " " + Arrays.deepToString(args));
    }

    /** The arguments of the next call of this name (the call is consumed), within 10 s. */
    public Object[] await(String name) {
        // The deadline is 10 s from now. Each pass idles the looper so that posted callbacks run,
        // and the 10 ms sleep lets work on other threads go on.
        long end = System.currentTimeMillis() + 10000;
        while (!last.containsKey(name)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end)
                fail("no " + name + ", got " + events);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Because the entry is removed, a second await for the same name waits for a new call.
        return last.remove(name);
    }

    /**
     * Each override records its parameters in declared order, so await(name)[i] is the i-th
     * parameter; e.g. onDoLoginResult gives [0] the success flag and [1] the PragaError, and a
     * call without parameters records an empty array.
     */
    @Override public void onDeviceConnected(boolean isSuccess) { on("onDeviceConnected", isSuccess); }
    @Override public void onDoLoginResult(boolean isSuccess, PragaError error) { on("onDoLoginResult", isSuccess, error); }
    @Override public void onRequestCVVAmex() { on("onRequestCVVAmex"); }
    @Override public void onReturnTransactionResult(PragaTransaction transaction) { on("onReturnTransactionResult", transaction); }
    @Override public void onPragaError(PragaError error) { on("onPragaError", error); }
    @Override public void onReturnBondedDevices(List<PragaBondedDevices> devices) { on("onReturnBondedDevices", devices); }
    @Override public void onReturnCancelTransaction(PragaTransaction transaction, PragaError error) { on("onReturnCancelTransaction", transaction, error); }
    @Override public void onReturnCardInformation(PragaCardInformation information) { on("onReturnCardInformation", information); }
    @Override public void onReturnDeviceInfo(PragaReader reader) { on("onReturnDeviceInfo", reader); }
    @Override public void onReturnEMVApplications(ArrayList<String> labels) { on("onReturnEMVApplications", labels); }
    @Override public void onReturnFirmwareProcessResult(int percent, ProcessStatus status) { on("onReturnFirmwareProcessResult", percent, status); }
    @Override public void onReturnMerchants(ArrayList<String> merchants) { on("onReturnMerchants", merchants); }
    @Override public void onReturnScannedDevices(ScanProcess process, List<PragaBondedDevices> devices) { on("onReturnScannedDevices", process, devices); }
    @Override public void onReturnShutdownTimeResult(boolean isSuccessful) { on("onReturnShutdownTimeResult", isSuccessful); }
    @Override public void onReturnSingVoucher(boolean success, PragaError error) { on("onReturnSingVoucher", success, error); }
    @Override public void onReturnSleepTimeResult(boolean isSuccessful) { on("onReturnSleepTimeResult", isSuccessful); }
    @Override public void onReturnStatusTransaction(String message) { on("onReturnStatusTransaction", message); }
    @Override public void onReturnTransactions(PragaListTransaction transactions, PragaError error) { on("onReturnTransactions", transactions, error); }
    @Override public void onReturnUrlPayment(String response, PragaError error) { on("onReturnUrlPayment", response, error); }
    @Override public void onReturnVoucher(boolean result, PragaError error) { on("onReturnVoucher", result, error); }
    @Override public void onReturnAccount(boolean isSuccess, PragaError error) { on("onReturnAccount", isSuccess, error); }
}
