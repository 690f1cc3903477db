package mx.com.quavito.sdk.models

import mx.com.quavito.sdk.exceptions.SmartApiException

/**
 * Modelo de datos para la reimpresión de un voucher
 */
class ReprintRequest(
    appId: String,
    val orderId: String,
    val storeId: String? = null
) : BaseRequest(appId) {

    override fun checkArgs() {
        // Only an empty orderId is rejected; a blank one such as spaces still passes.
        if (orderId.isEmpty()) throw SmartApiException("OrderId inválido")
    }

    override val idReport: Int
        get() = 3
}
