package praga.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import mx.com.telvinix.pragaintegration.R;
import mx.com.telvinix.pragaintegration.beans.PragaError;
import mx.com.telvinix.pragaintegration.beans.PragaTransaction;
import mx.com.telvinix.pragaintegration.enums.PragaEnvironment;
import mx.com.telvinix.pragaintegration.enums.PragaErrorMessage;

/**
 * Shared helpers of the SDK: logging, errors, dialogs, device state and the per-environment
 * server settings.
 * <p>
 * Settings (Java system properties, one set per {@link PragaEnvironment} name):
 * {@code praga.url.<ENV>} the server's base URL, ending in "/";
 * {@code praga.key.<ENV>} the environment key that encrypts the login (Base64 of the key's hex);
 * {@code praga.token.<ENV>} the Bearer token of the login request.
 */
public class PragaUtils {
    private static final String TAG = "Praga";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    /** Non-cancelable alert with the SDK's error title and an Accept button. */
    public static void showErrorDialog(Context context, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(context.getString(R.string._p_label_error_))
                .setMessage(message)
                .setPositiveButton(R.string._p_buttonAccept, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static PragaError errorFromMessage(Context context, PragaErrorMessage message) {
        return PragaErrorMessage.getError(context, message);
    }

    /** An error as the server gave it: its message and code. */
    public static PragaError buildError(String message, String code) {
        PragaError error = new PragaError();
        error.setId(code);
        error.setDescription(message);
        error.setError(true);
        return error;
    }

    /** What goes with a successful result: no id, no description, error false. */
    public static PragaError successError() {
        return new PragaError();
    }

    /** The transaction handed over with a failed cancellation: not approved, error set. */
    public static PragaTransaction errorTransaction() {
        PragaTransaction transaction = new PragaTransaction();
        transaction.setError(true);
        return transaction;
    }

    /** Today as dd/MM/yyyy, the date format of the reports. */
    public static String currentDate() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /** Base URL of the environment's server (setting praga.url.ENV), null when not set. */
    public static String getBaseUrl(PragaEnvironment environment) {
        return environment == null ? null : System.getProperty("praga.url." + environment.name());
    }

    /** The environment whose base URL this is, or null. */
    public static PragaEnvironment environmentFromUrl(String baseUrl) {
        for (PragaEnvironment environment : PragaEnvironment.values()) {
            if (baseUrl != null && baseUrl.equals(getBaseUrl(environment)))
                return environment;
        }
        return null;
    }

    /** Bearer token of the environment's login request (setting praga.token.ENV), "" when unknown. */
    public static String getBearerToken(PragaEnvironment environment) {
        return environment == null ? "" : System.getProperty("praga.token." + environment.name(), "");
    }

    /** Key that encrypts the login payload (setting praga.key.ENV), null when not set. */
    public static String getEncodedKey(PragaEnvironment environment) {
        return System.getProperty("praga.key." + environment.name());
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static int minutesToSeconds(int minutes) {
        return minutes * 60;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Receipt lines of an approved sale or cancellation. */
    public static String buildReceiptText(PragaTransaction transaction) {
        StringBuilder text = new StringBuilder();
        line(text, transaction.getMerchantName());
        line(text, transaction.getAddress());
        line(text, transaction.getOperationType());
        line(text, join(transaction.getDate(), transaction.getTime()));
        line(text, join(transaction.getCcType(), transaction.getCcNumber()));
        line(text, "IMPORTE: $" + transaction.getAmount());
        line(text, "FOLIO: " + transaction.getFolio());
        line(text, "AUTORIZACION: " + transaction.getAuth());
        line(text, "REFERENCIA: " + transaction.getReference());
        return text.toString();
    }

    private static String join(String first, String second) {
        return first == null ? second : second == null ? first : first + " " + second;
    }

    private static void line(StringBuilder text, String value) {
        if (value != null && !value.isEmpty())
            text.append(value).append('\n');
    }
}
