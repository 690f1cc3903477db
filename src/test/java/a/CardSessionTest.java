/*
 * Tests CardSession together with a SerialCardReader that shares its FrameBuffer, and tests
 * FrameBuffer's frame search directly. Cards are inserted or swiped on the reader, and each
 * session call is checked. Raw bytes fed to a buffer show how frames are picked out of noise and
 * split arrivals.
 */
package a;

import static org.junit.Assert.*;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import serial.SerialCardReader;

@RunWith(RobolectricTestRunner.class)
public class CardSessionTest {
	final int[] atr = {0x3B, 0x02, 0x14, 0x50};
	final FrameBuffer buffer = new FrameBuffer();
	final SerialCardReader reader = new SerialCardReader(buffer);
	final CardSession session = new CardSession(buffer, reader);

	@Test
	public void insertedCardIsReadThroughTheReader() {
		String track = "%B4000123412341234^TEST/CARD^2512101?";
		SerialCardReader.Card card = new SerialCardReader.Card(atr, track);
		reader.insert(card);
		assertTrue(session.waitForCard());
		assertTrue(session.powerCard(true));
		assertArrayEquals(atr, session.resetCard());
		assertTrue(session.verifyStatus());
		// Before the swipe the stripe reads empty; only reader.swipe makes readMsr return the
		// track.
		assertEquals(0, session.readMsr().length);
		reader.swipe(card);
		assertEquals(track, text(session.readMsr()));
		// The command asks for eight bytes, so the answer is eight data bytes followed by the
		// status 90 00.
		int[] rsp = session.sendFrame(new int[]{0x00, 0x84, 0x00, 0x00, 0x08});
		assertEquals(10, rsp.length);
		assertArrayEquals(new int[]{0x90, 0x00}, Arrays.copyOfRange(rsp, 8, 10));
		assertTrue(session.ejectCard());
		assertFalse(session.isCardPresent());
		assertEquals(0, session.resetCard().length);
		assertFalse(session.verifyStatus());
	}

	@Test
	public void stripeIsReadAfterTheSequencePassesOneByte() {
		String track = "%B4000123412341234^TEST/CARD^2512101?";
		SerialCardReader.Card card = new SerialCardReader.Card(atr, track);
		reader.insert(card);
		for (int i = 0; i < 250; i++)
			assertTrue(session.isCardPresent());
		assertTrue(session.verifyStatus());
		reader.swipe(card);
		assertEquals(track, text(session.readMsr()));
	}

	@Test
	public void resetAnsweredWithoutDataFails() {
		// the reader's answer to the reset command (sequence 0x10) carries no data
		feed(buffer, 0x68, 0x68, 0x68, 0x10, 0x00, 0x00, 0x68, 0x52, 0x02, 0x16);
		assertEquals(0, session.resetCard().length);
	}

	@Test
	public void waitForCardTimesOutWithoutCard() throws Exception {
		// waitForCard blocks, so it runs on another thread while this one advances Robolectric's
		// clock a second at a time, up to 100 seconds.
		CompletableFuture<Boolean> found = CompletableFuture.supplyAsync(session::waitForCard);
		for (int i = 0; i < 100 && !found.isDone(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			Thread.sleep(20);
		}
		assertFalse(found.get(1, TimeUnit.SECONDS));
	}

	@Test
	public void frameBufferFindsFrameAmongNoiseAndSplitArrivals() {
		FrameBuffer fb = new FrameBuffer();
		feed(fb, 0x00, 0x68, 0x16, 0x68, 0x68);
		feed(fb, 0x68, 0x68, 0x68, 0x21, 0x02, 0x00, 0x68, 0x52, 0xAA, 0xBB, 0x00, 0x16); // other sequence
		feed(fb, 0x68, 0x68, 0x68, 0x20, 0x02, 0x00, 0x68, 0x53, 0xAA, 0xBB, 0x00, 0x16); // other tag
		// Frames with another sequence or tag are not matched but stay in the buffer, as the later
		// search for 0x21 shows.
		assertEquals(0, fb.findFrame(0x20, 0x52));
		feed(fb, 0x68, 0x68, 0x68, 0x20, 0x03, 0x00, 0x68, 0x52, 0x01);
		// The frame stops after its first payload byte, so it is not yet found.
		assertEquals(0, fb.findFrame(0x20, 0x52));
		feed(fb, 0x02, 0x03, 0x00, 0x16, 0x55);
		assertEquals(1, fb.findFrame(0x20, 0x52));
		assertArrayEquals(new int[]{0x01, 0x02, 0x03}, fb.getPayload());
		// A found frame is consumed, so the same search returns 0 again.
		assertEquals(0, fb.findFrame(0x20, 0x52));
		assertEquals(1, fb.findFrame(0x21, 0x52));
	}

	static void feed(FrameBuffer fb, int... bytes) {
		for (int b : bytes)
			fb.addByte((byte) b);
	}

	/**
	 * Each int becomes one char, so the track's ASCII bytes give back the original string.
	 */
	static String text(int[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int b : bytes)
			sb.append((char) b);
		return sb.toString();
	}
}
