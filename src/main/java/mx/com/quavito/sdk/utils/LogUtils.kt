/*
 * Debug logging of any value; a null value is logged as "null".
 */
package mx.com.quavito.sdk.utils

import android.util.Log

object LogUtils {
    fun d(tag: String, value: Any?) {
        Log.d(tag, value.toString())
    }
}
