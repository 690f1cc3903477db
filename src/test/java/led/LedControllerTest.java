/*
 * Switches each of the four LEDs through the led package's controller and checks per-LED state,
 * all-shown and all-hidden, and one broadcast's action.
 */
package led;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LedControllerTest {
	@Test
	public void setsAndReadsEachLed() {
		Application app = RuntimeEnvironment.getApplication();
		LedController leds = new LedController(app);
		leds.setBlueLed(true);
		leds.setGreenLed(true);
		assertTrue(leds.isBlueLedOn() && leds.isGreenLedOn());
		// With two of four on, neither all-shown nor all-hidden holds.
		assertFalse(leds.isRedLedOn() || leds.isYellowLedOn() || leds.isAllLedShown() || leds.isAllLedHidden());
		leds.setRedLed(true);
		leds.setYellowLed(true);
		assertTrue(leds.isRedLedOn() && leds.isYellowLedOn() && leds.isAllLedShown());
		leds.setBlueLed(false);
		leds.setGreenLed(false);
		leds.setRedLed(false);
		leds.setYellowLed(false);
		assertTrue(leds.isAllLedHidden());
		// Index 7 is the eighth setter call, setYellowLed(false), so the action names the colour,
		// not on or off.
		assertEquals("sim.com.ACTION_SHOW_YELLOW", shadowOf(app).getBroadcastIntents().get(7).getAction());
	}
}
