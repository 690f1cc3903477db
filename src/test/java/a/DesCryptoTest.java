/*
 * Checks DES encryption in ECB mode: two equal plaintext blocks give two equal ciphertext blocks,
 * and a key of the wrong length yields null.
 */
package a;

import static org.junit.Assert.*;

import org.junit.Test;

public class DesCryptoTest {
	/**
	 * Reads two hex digits per byte; an odd trailing digit is dropped, and a non-hex digit throws
	 * NumberFormatException.
	 */
	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	@Test
	public void encryptGivesDesEcbOfKnownBlocks() {
		assertArrayEquals(hex("85E813540F0AB40585E813540F0AB405"),
				DesCrypto.encrypt(hex("133457799BBCDFF1"), hex("0123456789ABCDEF0123456789ABCDEF")));
		assertNull(DesCrypto.encrypt(hex("1334577999"), hex("0123456789ABCDEF")));
	}
}
