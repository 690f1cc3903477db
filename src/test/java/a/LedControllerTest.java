/*
 * Drives the LED controller through its colour setters and checks its all-on and all-off state and
 * the broadcast each setter sends, in call order.
 */
package a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LedControllerTest {
	@Test
	public void sendsColourBroadcastsAndReportsAllOnAllOff() {
		Application app = RuntimeEnvironment.getApplication();
		LedController leds = new LedController(app);
		assertTrue(leds.isAllOff());
		leds.setBlue(true);
		leds.setYellow(true);
		leds.setGreen(true);
		assertFalse(leds.isAllOn());
		assertFalse(leds.isAllOff());
		leds.setRed(true);
		assertTrue(leds.isAllOn());
		leds.setGreen(false);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		String[] colours = {"Blue", "Yellow", "Green", "Red", "Green"};
		// One broadcast per setter call, including the repeated Green.
		assertEquals(colours.length, sent.size());
		for (int i = 0; i < colours.length; i++) {
			assertEquals("sim.com.ACTION_SHOW_" + colours[i].toUpperCase(), sent.get(i).getAction());
			// The default passed is the opposite of the expected value, so the extra must be
			// present: true for the four switch-ons and false for the final Green.
			assertEquals(i < 4, sent.get(i).getBooleanExtra("show" + colours[i], i >= 4));
		}
		assertFalse(leds.isAllOn());
	}
}
