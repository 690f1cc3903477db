/*
 * Prepares the Robolectric device the controller tests run on: optional runtime permissions, then
 * a battery reading, then a set-up AppCompatActivity, so both are in place before the activity and
 * anything built on it exist.
 */
package praga.server;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The phone the SDK runs on: a battery reading and an app activity, with or without its permissions. */
public final class Host {
    private Host() {
    }

    public static AppCompatActivity activity(boolean permitted) {
        Application app = RuntimeEnvironment.getApplication();
        if (permitted)
            grant();
        // The broadcast is sticky, so a later registerReceiver for this action returns it at once;
        // level 80 on a scale of 100 reads as 80%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    public static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
    }
}
