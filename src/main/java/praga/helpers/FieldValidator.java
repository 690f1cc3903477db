package praga.helpers;

import android.util.Base64;
import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mx.com.telvinix.pragaintegration.enums.PragaErrorMessage;

/**
 * Checks the values the SDK's callers pass in. Each method returns the error of the first bad
 * value, in parameter order, or null when all are good.
 */
public class FieldValidator {

    private static final String DATE_FORMAT = "dd/MM/yyyy";

    /** Login: user E010, password E011. */
    public PragaErrorMessage validateTextPair(String user, String password) {
        if (isBlank(user))
            return PragaErrorMessage.PRAGA_E010;
        if (isBlank(password))
            return PragaErrorMessage.PRAGA_E011;
        return null;
    }

    /** Merchant credentials: api key E148, encryption key E149, user code E150, business id E151. */
    public PragaErrorMessage validateRequiredFields(String apiKey, String encryptionKey, String userCode, int businessId) {
        if (isBlank(apiKey))
            return PragaErrorMessage.PRAGA_E148;
        if (!isAesKey(encryptionKey))
            return PragaErrorMessage.PRAGA_E149;
        if (isBlank(userCode))
            return PragaErrorMessage.PRAGA_E150;
        if (businessId <= 0)
            return PragaErrorMessage.PRAGA_E151;
        return null;
    }

    /** Sale: amount E012, reference E013, optional tip E028. */
    public PragaErrorMessage validateChargeFields(String amount, String reference, String tip) {
        if (!isAmount(amount))
            return PragaErrorMessage.PRAGA_E012;
        if (!isReference(reference))
            return PragaErrorMessage.PRAGA_E013;
        if (tip != null && !tip.isEmpty() && !tip.matches("\\d{1,9}(\\.\\d{1,2})?"))
            return PragaErrorMessage.PRAGA_E028;
        return null;
    }

    /** Payment type of a sale: one character (E156), a letter or digit (E155). */
    public PragaErrorMessage validatePaymentType(String paymentType) {
        if (paymentType == null || paymentType.length() != 1)
            return PragaErrorMessage.PRAGA_E156;
        if (!Character.isLetterOrDigit(paymentType.charAt(0)))
            return PragaErrorMessage.PRAGA_E155;
        return null;
    }

    /** Report range: both dates dd/MM/yyyy (E134), start not after end (E141). */
    public PragaErrorMessage validateDateRange(String from, String to) {
        Date start = parseDate(from);
        Date end = parseDate(to);
        if (start == null || end == null)
            return PragaErrorMessage.PRAGA_E134;
        if (start.after(end))
            return PragaErrorMessage.PRAGA_E141;
        return null;
    }

    /** Cancellation: amount E012, folio E021, authorization (six letters or digits) E132. */
    public PragaErrorMessage validateAuthFields(String amount, String folio, String auth) {
        if (!isAmount(amount))
            return PragaErrorMessage.PRAGA_E012;
        if (isBlank(folio))
            return PragaErrorMessage.PRAGA_E021;
        if (auth == null || !auth.matches("[A-Za-z0-9]{6}"))
            return PragaErrorMessage.PRAGA_E132;
        return null;
    }

    /** Voucher by mail: email E024, folio E021. */
    public PragaErrorMessage validateEmailContact(String email, String folio) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches())
            return PragaErrorMessage.PRAGA_E024;
        if (isBlank(folio))
            return PragaErrorMessage.PRAGA_E021;
        return null;
    }

    /** Signature: hex image E019, folio E021. */
    public PragaErrorMessage validateSignature(String hexImage, String folio) {
        if (hexImage == null || hexImage.isEmpty() || !hexImage.matches("[0-9A-Fa-f]+"))
            return PragaErrorMessage.PRAGA_E019;
        if (isBlank(folio))
            return PragaErrorMessage.PRAGA_E021;
        return null;
    }

    /** Payment link: amount E012, reference E013, expiry dd/MM/yyyy from today on E146, months 1 to 24 E018. */
    public PragaErrorMessage validateTransactionData(String amount, String reference, String expiry, List<Integer> months) {
        if (!isAmount(amount))
            return PragaErrorMessage.PRAGA_E012;
        if (!isReference(reference))
            return PragaErrorMessage.PRAGA_E013;
        Date expiryDate = parseDate(expiry);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (expiryDate == null || expiryDate.before(today.getTime()))
            return PragaErrorMessage.PRAGA_E146;
        if (months != null) {
            for (Integer month : months) {
                if (month == null || month < 1 || month > 24)
                    return PragaErrorMessage.PRAGA_E018;
            }
        }
        return null;
    }

    /** Amex CVV: three or four digits, E017. */
    public PragaErrorMessage validateCvv(String cvv) {
        if (cvv == null || !cvv.matches("\\d{3,4}"))
            return PragaErrorMessage.PRAGA_E017;
        return null;
    }

    /** Reader sleep / shutdown time: 1 to 60 minutes, E136. */
    public PragaErrorMessage validateMinutes(int minutes) {
        if (minutes < 1 || minutes > 60)
            return PragaErrorMessage.PRAGA_E136;
        return null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** Positive, at most two decimals. */
    private static boolean isAmount(String amount) {
        return amount != null && amount.matches("\\d{1,9}(\\.\\d{1,2})?") && Double.parseDouble(amount) > 0;
    }

    private static boolean isReference(String reference) {
        return !isBlank(reference) && reference.length() <= 50;
    }

    /** The key AesEncryptor takes: Base64 of the hex of a 16, 24 or 32 byte AES key. */
    private static boolean isAesKey(String key) {
        try {
            String hex = new String(Base64.decode(key, Base64.DEFAULT)).trim();
            return (hex.length() == 32 || hex.length() == 48 || hex.length() == 64) && hex.matches("[0-9A-Fa-f]+");
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Date parseDate(String text) {
        if (text == null)
            return null;
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setLenient(false);
        try {
            Date date = format.parse(text.trim());
            // parse stops at the end of the pattern: "01/02/2026x" or "1/2/26" are refused here
            return format.format(date).equals(text.trim()) ? date : null;
        } catch (ParseException e) {
            return null;
        }
    }
}
