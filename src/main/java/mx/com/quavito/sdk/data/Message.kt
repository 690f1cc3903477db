/*
 * Stores and reads a single print message string through a content provider at a fixed URI ending
 * in "message". Callers go through get or set, which first record the context in autoContext. The
 * lazy MessageStore needs that context the first time it is created, so it must be set beforehand.
 * Reading the message queries the provider; writing it inserts a row.
 */
package mx.com.quavito.sdk.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

import androidx.core.content.ContentResolverCompat

import kotlin.jvm.JvmStatic

object Message {
    const val COL_MESSAGE = "SMART_SDK_PRINT"
    var autoContext: Context? = null
    private val instance: MessageStore by lazy {
        MessageStore(autoContext!!)
    }
    private const val KEY_PRINT = "SMART_SDK_PRINT"
    private const val PATH_MESSAGE = "message"
    private val BASE_CONTENT_URI = Uri.parse("content://mx.com.quavito.smartpos.providers.SmartContentProvider")

    class MessageStore(private val context: Context) {

        var messageString: String = ""
            get() {
                // The getter queries the provider on every read and requests only the KEY_PRINT
                // column.
                val cursor: Cursor?
                cursor = ContentResolverCompat.query(
                    context.contentResolver, CONTENT_URI, arrayOf(
                        KEY_PRINT
                    ), null, null, null, null
                )
                cursor?.use {
                    // Only the first row is read. A null cursor or an empty result falls through
                    // to return an empty string.
                    if (it.moveToFirst()) {
                        return it.getString(it.getColumnIndexOrThrow(KEY_PRINT))
                    }
                }
                return ""
            }
            set(value) {
                field = value
                val contentValues = ContentValues()
                contentValues.put(KEY_PRINT, value)
                context.contentResolver.insert(CONTENT_URI, contentValues)
            }
    }

    private val CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGE).build()


    @JvmStatic
    fun get(context: Context): MessageStore {
        // Because instance is lazy, the store keeps the context from the first call; later calls
        // only overwrite autoContext.
        autoContext = context
        return instance
    }

    @JvmStatic
    fun set(context: Context, message: String) {
        get(context).messageString = message
    }
}
