/*
 * Result of a cancel request: the base success flag and message plus optional transaction details,
 * which default to null, or false for isRePrint.
 */
package mx.com.quavito.sdk.models

class CancelResponse(
    success: Boolean,
    message: String,
    val authCode: String? = null,
    val spanRoute: String? = null,
    val orderId: String? = null,
    val isRePrint: Boolean = false,
    val transType: String? = null,
    val folioNumber: String? = null,
    val reprintModule: String? = null
) : BaseResponse(success, message)
