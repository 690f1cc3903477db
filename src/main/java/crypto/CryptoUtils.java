/*
 * Symmetric encryption helpers whose key, algorithm and cipher transformation all come from string
 * resources of the given Context. encrypt Base64-encodes the cipher bytes without line breaks,
 * then writes each Base64 character as two uppercase hex digits. decrypt runs the same steps
 * backwards through fromHex, decodeBase64 and the cipher. Both catch every exception, print its
 * stack trace and return a fallback: null from encrypt and an empty string from decrypt.
 */
package crypto;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import mx.com.telvinix.pragaintegration.R;

public class CryptoUtils {
    /**
     * <li>Descripcion: Encrypt
     *
     * @param plainText
     * @return cipher (String)
     */

    public static String encrypt(Context context, String plainText) {
        String cipher = null;
        try {

            // The key is the UTF-8 bytes of a resource string, so its byte length must suit the
            // algorithm named by the al resource or init throws.
            SecretKeySpec skeySpec = new SecretKeySpec(context.getString(R.string.x).getBytes("UTF-8"), context.getString(R.string.al));
            Cipher cipher1 = Cipher.getInstance(context.getString(R.string.instance));
            cipher1.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher1.doFinal(plainText.getBytes("UTF-8"));
            cipher = CryptoUtils.encodeBase64(encrypted);
            // Hex over Base64: for example the Base64 text "QQ==" becomes "51513D3D".
            cipher = toHex(cipher);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }

    private static String fromHex(String hex) {
        // Reads pairs of hex digits back into characters, the inverse of toHex for single-byte
        // characters. "51513D3D" returns "QQ==", a trailing odd digit is ignored, and a non-hex
        // pair throws NumberFormatException.
        int l = hex.length() / 2;
        int val = 0;
        String str = "";
        byte[] bt = new byte[l];
        for (int i = 0; i < l; i++) {
            val = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            str = str + (char) val;
        }
        return str;
    }

    /**
     * <li>Descripcion: Decrypt
     *
     * @param chipertext
     * @return string (String)
     */
    public static String decrypt(Context context, String chipertext) {
        String string = "";
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(context.getString(R.string.x).getBytes("UTF-8"), context.getString(R.string.al));
            Cipher cipher = Cipher.getInstance(context.getString(R.string.instance));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(decodeBase64(fromHex(chipertext)));
            // Decodes with the platform default charset, which is UTF-8 on Android, matching the
            // UTF-8 encoding in encrypt.
            string = new String(encrypted);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * <li>Descripcion: Decode Base64
     *
     * @param b64String
     * @return decoded bytes (byte[])
     */

    public static byte[] decodeBase64(String b64String) {
        // NO_WRAP matches encodeBase64; malformed input throws IllegalArgumentException, which
        // decrypt catches.
        return android.util.Base64.decode(b64String, android.util.Base64.NO_WRAP);
    }

    /**
     * <li>Descripcion: String to Hex
     *
     * @param strText
     * @return strHex (String)
     */
    private static synchronized String toHex(String strText) {
        // Each character becomes two hex digits, so the buffer is sized to twice the input length;
        // only the low byte of each char is kept.
        StringBuffer strBufResult = new StringBuffer(strText.length() * 2);
        String strHex;
        int intValTmp;
        int intLenTmp = strText.length();

        for (int i = 0; i < intLenTmp; i++) {
            // Bit-a-bit AND para obtener el byte bajo
            intValTmp = (strText.charAt(i) & 0xff);

            // Values below 16 get a leading 0 so every character takes exactly two digits; 0x0A
            // becomes "0a" before uppercasing.
            if (intValTmp < 16)
                strBufResult.append('0');

            // toHexVal string del elemento
            strBufResult.append(Integer.toHexString(intValTmp));
        }

        // Conversion a mayusculas
        strHex = strBufResult.toString().toUpperCase();

        // Regresar cadena hexadecimal
        return strHex;

    }

    public static String encodeBase64(byte[] bt) {
        return new String(android.util.Base64.encode(bt, android.util.Base64.NO_WRAP));
    }


}
