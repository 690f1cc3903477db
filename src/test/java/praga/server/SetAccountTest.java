/*
 * Drives the account-entry flow end to end under Robolectric. setUp starts a payment server for
 * PROD, logs a controller in against it and waits for the login callback, and tearDown stops the
 * server after each test. openKeypad follows the chain of started activities by hand: from the
 * host activity to PragaHelper, then from PragaHelper to the ClabeActivity keypad. type and back
 * press keys and pass the keypad's result to the helper, because each activity is built separately
 * here and nothing else delivers it. The two tests cover an accepted 18-digit entry and a rejected
 * short entry followed by cancel.
 */
package praga.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import mx.com.telvinix.pragaintegration.R;
import mx.com.telvinix.pragaintegration.activities.ClabeActivity;
import mx.com.telvinix.pragaintegration.beans.PragaError;
import mx.com.telvinix.pragaintegration.controller.PragaController;
import mx.com.telvinix.pragaintegration.controller.PragaHelper;
import mx.com.telvinix.pragaintegration.enums.PragaEnvironment;
import paymentserver.PaymentServer;

/** setAccount opens PragaHelper as an activity, which opens the CLABE keypad and saves what is typed. */
@RunWith(RobolectricTestRunner.class)
public class SetAccountTest {
    /**
     * Indexed by digit value, so type maps a character c to DIGITS[c - '0']; the order must stay
     * button0 through button9.
     */
    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
    private PaymentServer server;
    private final RecordingListener listener = new RecordingListener();
    private PragaController controller;
    private AppCompatActivity app;

    @Before
    public void setUp() throws Exception {
        // Started before the controller logs in, since setUp waits for the login callback and
        // every test begins logged in.
        server = PaymentServer.start("PROD");
        app = Host.activity(true);
        controller = new PragaController(app, listener, PragaEnvironment.PROD);
        controller.doLogin("cajero", "Clave123");
        // Blocks until the login callback is recorded, so setAccount in openKeypad runs on a
        // controller that has finished login.
        listener.await("onDoLoginResult");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** setAccount up to the keypad: the helper activity and the ClabeActivity it asked for. */
    private Activity[] openKeypad() {
        controller.setAccount("cajero");
        // Robolectric records activities started from the host instead of launching them, so the
        // next started intent is read back and checked to target PragaHelper.
        Intent helperIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PragaHelper.class.getName(), helperIntent.getComponent().getClassName());
        // setup() runs the helper through its lifecycle with the intent setAccount built; by then
        // it has asked for the keypad for a result, as the next line reads back.
        PragaHelper helper = Robolectric.buildActivity(PragaHelper.class, helperIntent).setup().get();
        ShadowActivity.IntentForResult keypadIntent = shadowOf(helper).getNextStartedActivityForResult();
        assertEquals(ClabeActivity.class.getName(), keypadIntent.intent.getComponent().getClassName());
        // Built from the recorded intent itself, so whatever extras the helper put in it reach the
        // keypad.
        ClabeActivity keypad = Robolectric.buildActivity(ClabeActivity.class, keypadIntent.intent).setup().get();
        return new Activity[]{helper, keypad};
    }

    /**
     * One click per character; any character outside '0' to '9' gives an index outside DIGITS and
     * throws.
     */
    private static void type(Activity keypad, String digits) {
        for (char c : digits.toCharArray())
            keypad.findViewById(DIGITS[c - '0']).performClick();
    }

    /** Hands the keypad's result back to the helper, as Android does when the keypad finishes. */
    private static void back(Activity helper, Activity keypad) {
        // The keypad must already have called finish(), otherwise there would be no result code or
        // intent to hand on.
        assertTrue(keypad.isFinishing());
        // Robolectric finds the request code by matching this intent against the one the helper
        // started for a result, so it must name the same component.
        shadowOf(helper).receiveResult(new Intent(helper, ClabeActivity.class), shadowOf(keypad).getResultCode(),
                shadowOf(keypad).getResultIntent());
    }

    @Test
    public void eighteenTypedDigitsAreSaved() {
        Activity[] screens = openKeypad();
        // Nineteen digits are typed but the field holds 18. The second run below shows it is the
        // 19th digit that is dropped, not the first.
        type(screens[1], "9999999999999999999");
        assertEquals(18, ((TextView) screens[1].findViewById(R.id.clabe)).length());
        // Eighteen deletes, one per typed digit, empty the field so the second run starts from
        // nothing.
        for (int i = 0; i < 18; i++)
            screens[1].findViewById(R.id.buttonDel).performClick();
        type(screens[1], "0121800012345678901");
        assertEquals("012180001234567890", ((TextView) screens[1].findViewById(R.id.clabe)).getText().toString());
        screens[1].findViewById(R.id.btnAcept).performClick();
        back(screens[0], screens[1]);
        // The first argument of onReturnAccount is the success flag; after a save the helper
        // finishes itself.
        Object[] saved = listener.await("onReturnAccount");
        assertEquals(true, saved[0]);
        assertTrue(screens[0].isFinishing());
    }

    @Test
    public void fewerDigitsShowTheErrorAndCancelAnswersFalse() {
        Activity[] screens = openKeypad();
        // Four digits are short of 18, so accept shows an alert with the input message and does
        // not finish the keypad.
        type(screens[1], "0121");
        screens[1].findViewById(R.id.btnAcept).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screens[1].getString(R.string.p_alert_input_clabe), message.getText().toString());

        // Cancel still finishes the keypad. The helper then reports false, with an error whose
        // description is the cancel-by-user string.
        screens[1].findViewById(R.id.btnCancel).performClick();
        back(screens[0], screens[1]);
        Object[] cancelled = listener.await("onReturnAccount");
        assertEquals(false, cancelled[0]);
        assertEquals(screens[1].getString(R.string._p_error_cancel_by_user), ((PragaError) cancelled[1]).getDescription());
    }
}
