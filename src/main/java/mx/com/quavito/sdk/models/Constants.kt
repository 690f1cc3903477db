/*
 * Numeric request codes from 100 to 111. This object is separate from the utils Constants that
 * BaseRequest uses for its bundle keys.
 */
package mx.com.quavito.sdk.models

object Constants {
    // Requests
    const val SALE_REQUEST = 100
    const val REPRINT_REQUEST = 103
    const val CANCEL_REQUEST = 102
    const val PRINT_REQUEST = 104
    const val NAVIGATION_REQUEST = 105
    const val STATUS_REQUEST = 106
    const val SHOW_NAVBAR_REQUEST = 107
    const val SHOW_STATBAR_REQUEST = 108
    const val CHECK_STATUS_REQUEST = 109
    const val SETTLEMENT_REQUEST = 110
    const val READ_MAGNETIC_REQUEST = 111
}
