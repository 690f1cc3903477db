package rn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
            System.out.println("  -> " + this);
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final ReactApplicationContext context = new ReactApplicationContext(activity);
    public final List<Event> events = new ArrayList<>();
    private ShadowActivity.IntentForResult started;

    public ReactHost() {
        context.onHostResume(activity);
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(new Event(name, data)));
    }

    public Event lastEvent() {
        return events.get(events.size() - 1);
    }

    /** What JS's NativeModules.<module>.<method>(args) does: the bridge calls the @ReactMethod of that name. */
    public void call(NativeModule module, String method, Object... args) throws Exception {
        System.out.println(module.getName() + "." + method + Arrays.toString(args));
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
}
