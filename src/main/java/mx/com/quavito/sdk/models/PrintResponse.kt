/*
 * Print result that adds a reprint flag, false by default.
 */
package mx.com.quavito.sdk.models

class PrintResponse(
    success: Boolean,
    message: String,
    val isRePrint: Boolean = false
) : BaseResponse(success, message)
