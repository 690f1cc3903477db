/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, using a key supplied as Base64 text that
 * decodes to a hex string. The hex is turned into raw key bytes and the cipher picks a fresh IV.
 * The result is the IV followed by the ciphertext, Base64-encoded.
 */
package crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import praga.helpers.PragaUtils;

public class AesEncryptor {
    public static String encryptAes(String plaintext, String key)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException, IOException {
        PragaUtils.logDebug("plaintext= [redacted] - data= [redacted]");
        // The key passes through two layers, Base64 to text and then hex to bytes; a 64-character
        // hex string yields a 32-byte key.
        String base64 = new String(Base64.decode(key, Base64.DEFAULT));
        byte[] bytes = hexToBytes(base64);
        SecretKeySpec skeySpec = new SecretKeySpec(bytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypteds = cipher.doFinal(plaintext.getBytes("UTF-8"));

        //Incluir el IV al inicio del cifrado
        byte[] iv = cipher.getIV();
        // No IV was passed to init, so the provider generated one; putting it first lets a
        // receiver split off the first 16 bytes to decrypt.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(iv);
        output.write(encrypteds);

        byte[] encrypted = output.toByteArray();

        // Base64.DEFAULT inserts line breaks, so the returned text can contain newlines; for
        // example 5 plaintext bytes pad to 16, giving 32 bytes with the IV.
        byte[] cif64 = Base64.encode(encrypted, Base64.DEFAULT);
        return new String(cif64, "UTF-8");
    }

    /**
     * Expects an even-length string of hex digits, and each pair becomes one byte, e.g. "1f" gives
     * 0x1F; an odd length throws StringIndexOutOfBoundsException.
     */
    private static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] b = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            b[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character
                    .digit(hex.charAt(i + 1), 16));
        }

        return b;
    }
}
