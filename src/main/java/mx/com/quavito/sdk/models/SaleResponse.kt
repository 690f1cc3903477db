package mx.com.quavito.sdk.models

/**
 * Modelo de respuesta de autorización
 */
open class SaleResponse(
    success: Boolean,
    message: String,
    val authCode: String? = null,
    val spanRoute: String? = null,
    val orderId: String? = null,
    val folioNumber: String? = null,
    val bin: String? = null,
    val amount: String? = null,
    val cardTypeName: String? = null,
    val affiliation: String? = null,
    val transDate: String? = null,
    val cardType: String? = null,
    val isRePrint: Boolean = false,
    val transType: String? = null,
    val reprintModule: String? = null
) : BaseResponse(success, message)
