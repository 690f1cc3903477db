package rn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.dspread.xpos.d_2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plays React Native's part for the payment modules (the context with its current activity, the JS event emitter,
 * calls by module and method name, promises) and the system's (other apps installed, the activity a module starts run
 * with its intent, its result handed back through the modules' activity listeners). Every call, event and promise
 * value is printed and kept in {@link #events}.
 */
public class ReactHost {
    public static final class Event {
        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
            System.out.println("  -> " + shorten(toString()));
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final ReactApplicationContext context = new ReactApplicationContext(activity);
    public final List<Event> events = new CopyOnWriteArrayList<>();
    private ShadowActivity.IntentForResult started;
    private int mark;

    public ReactHost() {
        context.onHostResume(activity);
        d_2.Device.nearby.clear();
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(new Event(name, data)));
        context.registerJSModule(RCTEventEmitter.class, (tag, name, data) -> events.add(new Event(name, data)));
    }

    /** Long values (a signature image) printed by their start and length. */
    static String shorten(String line) {
        return line.length() > 400 ? line.substring(0, 300) + "... (" + line.length() + " chars)" : line;
    }

    public Event lastEvent() {
        return events.get(events.size() - 1);
    }

    /** What JS's NativeModules.<module>.<method>(args) does: the bridge calls the @ReactMethod of that name. */
    public void call(NativeModule module, String method, Object... args) throws Exception {
        System.out.println(shorten(module.getName() + "." + method + Arrays.toString(args)));
        mark = events.size();
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                try {
                    m.invoke(module, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
                return;
            }
        }
        throw new NoSuchMethodException(module.getName() + "." + method);
    }

    public Promise promise() {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                events.add(new Event("resolve", value));
            }

            @Override
            public void reject(String code, Throwable throwable) {
                events.add(new Event("reject " + code, throwable));
            }

            @Override
            public String toString() {
                return "promise";
            }
        };
    }

    /** Installs another app whose launcher activity is {@code launcher}. */
    public void install(String packageName, Class<? extends Activity> launcher) {
        ComponentName component = new ComponentName(packageName, launcher.getName());
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** Runs the activity the module started for a result, with the intent it was started with. */
    public Activity open() throws ClassNotFoundException {
        started = shadowOf(activity).getNextStartedActivityForResult();
        String name = started.intent.resolveActivity(activity.getPackageManager()).getClassName();
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started.intent).setup().get();
    }

    /** Hands the finished activity's result to the modules, as the host activity's onActivityResult does. */
    public void answer(Activity app) {
        ShadowActivity result = shadowOf(app);
        context.onActivityResult(activity, started.requestCode, result.getResultCode(), result.getResultIntent());
    }

    /** Runs the main thread (the module's and the SDK's posts) until the last call brings an event of that name. */
    public Event await(String name) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Event event : events.subList(mark, events.size())) {
                if (event.name.equals(name)) return event;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name + " after the last call in " + events);
    }

    /** The phone ready for the card reader (permissions granted, battery, Bluetooth on) and a reader in range. */
    public d_2.Device reader(String name, String address) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        activity.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice bt = adapter.getRemoteDevice(address);
        shadowOf(bt).setName(name);
        d_2.Device reader = new d_2.Device(bt, "SN" + address.replace(":", ""));
        d_2.Device.nearby.add(reader);
        return reader;
    }

    /** What the UI manager does for a native view: creates it under its tag and gives it its size on screen. */
    public <T extends View> T view(ViewManager<T> manager, int tag) {
        T view = manager.createView(tag, new ThemedReactContext(context, activity));
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 300);
        return view;
    }

    /** What JS's UIManager.dispatchViewManagerCommand(tag, command, []) does. */
    public <T extends View> void command(ViewManager<T> manager, T view, String command) {
        System.out.println(manager.getName() + "." + command + " @" + view.getId());
        mark = events.size();
        manager.receiveCommand(view, command, new WritableNativeArray());
    }
}
