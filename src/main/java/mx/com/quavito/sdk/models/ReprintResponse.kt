package mx.com.quavito.sdk.models

/**
 * Modelo de respuesta de la reimpresión de un voucher
 */
class ReprintResponse(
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
