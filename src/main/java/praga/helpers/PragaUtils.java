package praga.helpers;

import android.util.Log;

public class PragaUtils {
    private static final String TAG = "Praga";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }
}
