package praga.helpers;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mx.com.telvinix.pragaintegration.enums.ReadingType;

/**
 * Formats amounts, card data and codes the way the server and the reader take them.
 */
public class FieldFormatter {

    /**
     * "100" and "115.0" give "100.00" and "115.00": plain decimal with two places.
     *
     * @throws NumberFormatException when the text is not a number
     */
    public String formatAmount(String amount) {
        return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * POS entry mode sent with a sale: "90" swipe, "07" contactless, "05" chip.
     */
    public String readingModeCode(ReadingType readingType) {
        if (readingType == ReadingType.SWIPE)
            return "90";
        if (readingType == ReadingType.CONTACTLESS)
            return "07";
        return "05";
    }

    /**
     * "4A55414E" gives "JUAN"; null stays null.
     */
    public String hexToText(String hex) {
        if (hex == null)
            return null;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return text.toString();
    }

    /**
     * Card brand from the first digits of the (masked) PAN: "VISA", "MASTERCARD", "AMEX" or "OTRA".
     */
    public String detectCardBrand(String pan) {
        if (pan == null || pan.length() < 2)
            return "OTRA";
        int two = pan.charAt(0) >= '0' && pan.charAt(0) <= '9' && pan.charAt(1) >= '0' && pan.charAt(1) <= '9'
                ? Integer.parseInt(pan.substring(0, 2)) : -1;
        if (two / 10 == 4)
            return "VISA";
        if ((two >= 51 && two <= 55) || (two >= 22 && two <= 27))
            return "MASTERCARD";
        if (two == 34 || two == 37)
            return "AMEX";
        return "OTRA";
    }

    /**
     * Short card type sent to the server: "V", "MC", "AX" or "O".
     */
    public String detectShortCardBrand(String pan) {
        switch (detectCardBrand(pan)) {
            case "VISA":
                return "V";
            case "MASTERCARD":
                return "MC";
            case "AMEX":
                return "AX";
            default:
                return "O";
        }
    }

    /**
     * ISO 4217 letters to the numeric code the reader takes: "MXN" gives "484", "USD" "840";
     * a numeric code is kept.
     */
    public String formatCurrencyCode(String currency) {
        if ("MXN".equalsIgnoreCase(currency))
            return "484";
        if ("USD".equalsIgnoreCase(currency))
            return "840";
        return currency;
    }
}
