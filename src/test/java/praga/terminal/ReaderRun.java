/*
 * Builds a controller for DEV whose every listener callback is recorded, and lets tests place
 * readers in range and wait for events. The constructor grants four runtime permissions,
 * broadcasts a sticky battery state of 80 out of 100, and enables the adapter. It also empties the
 * shared nearby list before creating the controller. Each callback is appended to log as text and
 * to args as raw arguments under one lock, so the same index in both lists is one event. await,
 * pause and settle drive the main looper from the test thread while background threads run on
 * their own.
 */
package praga.terminal;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dspread.xpos.d_2;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mx.com.telvinix.pragaintegration.beans.PragaBondedDevices;
import mx.com.telvinix.pragaintegration.beans.PragaError;
import mx.com.telvinix.pragaintegration.controller.PragaController;
import mx.com.telvinix.pragaintegration.controller.PragaListener;
import mx.com.telvinix.pragaintegration.enums.PragaEnvironment;

import org.robolectric.RuntimeEnvironment;

/** PragaController with a listener that records every event, and readers the test places in range. */
public class ReaderRun {
    /**
     * Synchronized because callbacks can arrive from other threads; code that reads log and args
     * together also locks on log.
     */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public final List<Object[]> args = Collections.synchronizedList(new ArrayList<>());
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final PragaController controller;

    public ReaderRun() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(adapter).setEnabled(true);
        d_2.Device.nearby.clear();
        // A dynamic proxy implements every listener method at once, so each callback is recorded
        // without a hand-written listener.
        PragaListener listener = (PragaListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PragaListener.class}, (proxy, method, a) -> {
                    // equals, hashCode and toString are answered by this ReaderRun instead of
                    // being recorded.
                    if (method.getDeclaringClass() == Object.class) return method.invoke(this, a);
                    StringBuilder line = new StringBuilder(method.getName());
                    // A callback with no arguments gets a null array, which is logged as the bare
                    // method name and stored as null in args.
                    for (Object o : a == null ? new Object[0] : a) line.append(' ').append(show(o));
                    synchronized (log) {
                        args.add(a);
                        log.add(line.toString());
                    }
                    return null;
                });
        controller = new PragaController(app, listener, PragaEnvironment.DEV);
    }

    /**
     * Errors show as their id and bonded devices as their name. Lists are shown item by item the
     * same way and anything else goes through String.valueOf, so a list holding one bonded device
     * named MPOS-77 shows as [MPOS-77].
     */
    private static String show(Object o) {
        if (o instanceof PragaError) return ((PragaError) o).getId();
        if (o instanceof PragaBondedDevices) return ((PragaBondedDevices) o).getName();
        if (!(o instanceof List)) return String.valueOf(o);
        List<String> items = new ArrayList<>();
        for (Object i : (List<?>) o) items.add(show(i));
        return items.toString();
    }

    /** A reader named and addressed so; in range when the run declares it nearby. */
    public d_2.Device reader(String name, String address, boolean nearby) {
        BluetoothDevice bt = adapter.getRemoteDevice(address);
        // The name may be null, which models a bonded device without a name.
        shadowOf(bt).setName(name);
        // The serial is SN followed by the address without its colons, so each address gives a
        // distinct serial.
        d_2.Device reader = new d_2.Device(bt, "SN" + address.replace(":", ""));
        if (nearby) d_2.Device.nearby.add(reader);
        return reader;
    }

    /** Connects the controller to a reader in range and waits for the link. */
    public d_2.Device connected() {
        // Every call makes a new reader at one fixed address and adds it to the nearby list again.
        d_2.Device reader = reader("MPOS01", "00:11:22:33:44:55", true);
        controller.setDevice(mx.com.telvinix.pragaintegration.enums.PragaDeviceReader.QPOS);
        controller.connectDevice(reader.bt.getAddress());
        await("onDeviceConnected true");
        return reader;
    }

    /** Runs the main looper (and lets background threads work) until an event starting so arrives. */
    public Object[] await(String start) {
        // At most 1000 rounds with about 10 ms of sleep each, so roughly ten seconds before the
        // assertion fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (log) {
                // Searches from the newest entry back and matches by prefix, so the latest
                // matching event wins, and onDeviceConnected alone would match both true and
                // false.
                for (int k = log.size() - 1; k >= 0; k--) if (log.get(k).startsWith(start)) return args.get(k);
            }
            // The sleep gives background threads time to post to the main looper before the next
            // idle.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("no " + start + " in " + log);
    }

    /** Lets background threads and the main looper run for a while. */
    public void pause() {
        // Thirty rounds of idle and a 10 ms sleep, about 300 ms in all.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Runs what is pending now, then clears the record. */
    public void settle() {
        // Pending main-looper tasks run before the lists are cleared, so their callbacks are
        // dropped and do not show up in the next phase.
        shadowOf(Looper.getMainLooper()).idle();
        log.clear();
        args.clear();
    }
}
