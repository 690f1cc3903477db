package serial;

import a.CardSession;
import a.FrameBuffer;
import led.LedController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Inserts a card in the stand-in serial reader, resets it, exchanges one APDU and toggles the LEDs. */
@RunWith(RobolectricTestRunner.class)
public class CardSessionExample {
	@Test
	public void run() {
		FrameBuffer buffer = new FrameBuffer();
		SerialCardReader reader = new SerialCardReader(buffer);
		// The reader and the session must share this buffer for frames to pass between them.
		CardSession session = new CardSession(buffer, reader);

		reader.insert(new SerialCardReader.Card(new int[]{0x3B, 0x02, 0x14, 0x50}, "%B4000123412341234^TEST/CARD^2512101?"));
		System.out.println("card present: " + session.waitForCard());
		System.out.println("power on: " + session.powerCard(true));
		System.out.println("ATR: " + hex(session.resetCard()));
		// A five-byte command; its reply is printed in hex.
		int[] apdu = {0x00, 0x84, 0x00, 0x00, 0x08};
		System.out.println("APDU " + hex(apdu) + " -> " + hex(session.sendFrame(apdu)));
		System.out.println("eject: " + session.ejectCard() + ", card present: " + session.isCardPresent());

		LedController leds = new LedController(RuntimeEnvironment.getApplication());
		leds.setBlueLed(true);
		leds.setGreenLed(true);
		leds.setRedLed(true);
		leds.setYellowLed(true);
		System.out.println("LEDs all on: " + leds.isAllLedShown());
		leds.setRedLed(false);
		System.out.println("red off: red " + leds.isRedLedOn() + ", blue " + leds.isBlueLedOn() + ", all on " + leds.isAllLedShown());
		leds.setBlueLed(false);
		leds.setGreenLed(false);
		leds.setYellowLed(false);
		System.out.println("LEDs all off: " + leds.isAllLedHidden());
	}

	/**
	 * Each value becomes two uppercase hex digits and a space, and trim drops the last space, so
	 * {0x3B, 0x02} gives "3B 02".
	 */
	static String hex(int[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int b : bytes)
			sb.append(String.format("%02X ", b));
		return sb.toString().trim();
	}
}
