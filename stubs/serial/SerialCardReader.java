// Stand-in for the serial card reader behind a/CardSession (a device): parses each command frame written to it and answers with a frame fed to the FrameBuffer.
package serial;

import a.FrameBuffer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

public class SerialCardReader extends OutputStream {

	/** A card the run puts in the slot or swipes: its answer to reset and its magnetic stripe data. */
	public static class Card {
		final int[] atr;
		final String track;

		public Card(int[] atr, String track) {
			this.atr = atr;
			this.track = track;
		}
	}

	private final FrameBuffer buffer;
	private final ByteArrayOutputStream in = new ByteArrayOutputStream();
	private final SecureRandom random = new SecureRandom();
	private Card card;
	private int selectSequence = -1;

	public SerialCardReader(FrameBuffer buffer) {
		this.buffer = buffer;
	}

	public synchronized void insert(Card card) {
		this.card = card;
	}

	/** A swipe: the stripe data comes as a frame answering the last select command. */
	public synchronized void swipe(Card swiped) {
		answer(selectSequence, 0x52, swiped.track.getBytes());
	}

	// Frame: 68 68 68 seq lenLo lenHi 68 tag payload[len] checksum 16
	@Override
	public synchronized void write(int b) {
		in.write(b);
		byte[] f = in.toByteArray();
		if ((f[0] & 0xff) != 0x68) {
			in.reset();
			return;
		}
		if (f.length < 8)
			return;
		int len = (f[4] & 0xff) | (f[5] & 0xff) << 8;
		if (f.length < len + 10)
			return;
		in.reset();
		if ((f[6] & 0xff) == 0x68 && (f[len + 9] & 0xff) == 0x16)
			answer(f[3] & 0xff, f[7] & 0xff, handle(f[3] & 0xff, f[7] & 0xff, Arrays.copyOfRange(f, 8, 8 + len)));
	}

	private byte[] handle(int sequence, int tag, byte[] payload) {
		int op = payload.length > 0 ? payload[0] & 0xff : -1;
		if (tag == 0x52 && op == 0x1c)
			selectSequence = sequence;
		if (card == null)
			return new byte[]{0x00};
		if (tag == 0x53) // power on/off: answers that a card is in
			return new byte[]{0x33};
		if (tag == 0x51 && op == 0x04) { // eject
			card = null;
			return new byte[]{0x04};
		}
		if (tag == 0x52 && op == 0x02) { // reset: status and ATR
			byte[] rsp = new byte[card.atr.length + 1];
			rsp[0] = 0x02;
			for (int i = 0; i < card.atr.length; i++)
				rsp[i + 1] = (byte) card.atr[i];
			return rsp;
		}
		if (tag == 0x52 && op == 0x1c) // select/verify
			return new byte[]{0x1c};
		if (tag == 0x55)
			return apdu(payload);
		return new byte[]{0x00};
	}

	// The card's answer: GET CHALLENGE gives Le random bytes; any other instruction is not supported.
	private byte[] apdu(byte[] apdu) {
		if (apdu.length == 5 && apdu[1] == (byte) 0x84) {
			byte[] rsp = new byte[(apdu[4] & 0xff) + 2];
			random.nextBytes(rsp);
			rsp[rsp.length - 2] = (byte) 0x90;
			rsp[rsp.length - 1] = 0x00;
			return rsp;
		}
		return new byte[]{0x6D, 0x00};
	}

	private void answer(int sequence, int tag, byte[] payload) {
		int[] head = {0x68, 0x68, 0x68, sequence, payload.length & 0xff, payload.length >> 8, 0x68, tag};
		int sum = 0;
		for (int b : head) {
			buffer.addByte((byte) b);
			sum += b;
		}
		for (byte b : payload) {
			buffer.addByte(b);
			sum += b;
		}
		buffer.addByte((byte) sum);
		buffer.addByte((byte) 0x16);
	}
}
