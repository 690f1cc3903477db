/*
 * Checks what the PragaController constructor does before any call can reach its helper. On a
 * rooted build it shows an alert and leaves every call a no-op. With missing permissions it starts
 * PragaActivityPermissions and gets the helper only after a granted result. With permissions
 * granted it has the helper at once. helperAnswers is the probe for all of these; it reads the
 * RecordingListener field, which JUnit creates fresh for each test method.
 */
package praga.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import mx.com.telvinix.pragaintegration.R;
import mx.com.telvinix.pragaintegration.beans.PragaError;
import mx.com.telvinix.pragaintegration.controller.PragaActivityPermissions;
import mx.com.telvinix.pragaintegration.controller.PragaContextPermissions;
import mx.com.telvinix.pragaintegration.controller.PragaController;
import mx.com.telvinix.pragaintegration.enums.PragaEnvironment;

/** Root check, permission request and the helper behind PragaController. */
@RunWith(RobolectricTestRunner.class)
public class PragaControllerStartTest {
    private final RecordingListener listener = new RecordingListener();

    private String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when there is no alert or the latest one is no longer showing, so only a visible
        // alert counts.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** Whether calls reach a helper: an empty user is refused with E010 only by the helper. */
    private boolean helperAnswers(PragaController controller) {
        // The events are checked right after the call returns, so only a refusal made during
        // doLogin counts; without a helper nothing is recorded and the probe reports false.
        controller.doLogin("", "x");
        if (listener.events.isEmpty())
            return false;
        assertEquals("PRAGA_E010", ((PragaError) listener.await("onDoLoginResult")[1]).getId());
        return true;
    }

    @Test
    public void grantedPermissionsGiveTheHelperAtOnce() {
        PragaController controller = new PragaController(Host.activity(true), listener, PragaEnvironment.DEV);
        assertTrue(helperAnswers(controller));
    }

    @Test
    public void rootedDeviceShowsTheAlertAndEveryCallIsANoOp() {
        // With test-keys among the build tags, the controller counts the device as rooted and
        // shows the rooted alert during construction.
        ShadowBuild.setTags("release-keys,test-keys");
        AppCompatActivity activity = Host.activity(true);
        PragaController controller = new PragaController(activity, listener, PragaEnvironment.DEV);
        assertEquals(activity.getString(R.string._p_alert_rooted), alert());
        // Even the configuration call is refused and returns false.
        assertFalse(controller.setCustomerConfiguration("ak", "MDAxMTIyMzM0NDU1NjY3Nzg4OTlBQUJCQ0NERGVlZmY=", "uc", 1));
        assertFalse(helperAnswers(controller));
    }

    @Test
    public void missingPermissionsAreAskedAndTheHelperComesOnGrantOnly() {
        AppCompatActivity activity = Host.activity(false);
        PragaController controller = new PragaController(activity, listener, PragaEnvironment.DEV);
        // The constructor starts the permission activity, and its intent is reused below to build
        // that activity twice.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PragaActivityPermissions.class.getName(), request.getComponent().getClassName());
        assertFalse(helperAnswers(controller));

        PragaActivityPermissions denied = Robolectric.buildActivity(PragaActivityPermissions.class, request).setup().get();
        // A denied result for request code 200 shows the general permissions alert and still
        // leaves no helper.
        denied.onRequestPermissionsResult(200, new String[]{"p"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string._p_alert_general_permissions), alert());
        assertFalse(helperAnswers(controller));

        // Permissions are granted before the second result so they are really held when it is
        // handled; the activity then finishes and the probe finally gets an answer.
        Host.grant();
        PragaActivityPermissions granted = Robolectric.buildActivity(PragaActivityPermissions.class, request).setup().get();
        granted.onRequestPermissionsResult(200, new String[]{"p"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        assertTrue(helperAnswers(controller));
    }

    @Test
    public void onePermissionGrantedOfSeveralStillAsksForTheRest() {
        AppCompatActivity activity = Host.activity(false);
        // Holding only fine location is not enough. The controller still asks at the running SDK
        // level, and again with SDK_INT forced to 30, where it also gets no helper.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ComponentName asked = new ComponentName(activity, PragaActivityPermissions.class);
        new PragaController(activity, listener, PragaEnvironment.DEV);
        assertEquals(asked, shadowOf(activity).getNextStartedActivity().getComponent());

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        PragaController older = new PragaController(activity, listener, PragaEnvironment.DEV);
        assertEquals(asked, shadowOf(activity).getNextStartedActivity().getComponent());
        assertFalse(helperAnswers(older));
    }

    @Test
    public void contextPermissionsAnswerTheControllerThatAsked() {
        AppCompatActivity activity = Host.activity(false);
        PragaController controller = new PragaController(activity, listener, PragaEnvironment.DEV);
        // Two actions are exercised: general, answered with request code 100 and three results,
        // and audio, answered with request code 101 and one result.
        Intent general = new Intent(activity, PragaContextPermissions.class).putExtra("action", "general");
        PragaContextPermissions screen = Robolectric.buildActivity(PragaContextPermissions.class, general).setup().get();
        // Android 11 has no Bluetooth connect permission and answers it denied.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        screen.onRequestPermissionsResult(100, new String[3], new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The screen finishes, and the controller built above now gets its helper.
        assertTrue(screen.isFinishing());
        assertTrue(helperAnswers(controller));

        new PragaContextPermissions(null);
        Intent audio = new Intent(activity, PragaContextPermissions.class).putExtra("action", "audio");
        PragaContextPermissions asked = Robolectric.buildActivity(PragaContextPermissions.class, audio).setup().get();
        // One granted result for the audio request is enough for the screen to finish.
        asked.onRequestPermissionsResult(101, new String[1], new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asked.isFinishing());
    }
}
