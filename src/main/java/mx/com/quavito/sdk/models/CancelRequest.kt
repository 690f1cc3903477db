/*
 * Request to cancel an order, sent with report id 2. storeId is optional; checkArgs validates only
 * orderId and throws when it is empty.
 */
package mx.com.quavito.sdk.models

import mx.com.quavito.sdk.exceptions.SmartApiException

class CancelRequest(
        appId: String,
        val orderId: String,
        val storeId: String? = null) : BaseRequest(appId) {

    override val idReport: Int
        get() = 2

    override fun checkArgs() {
        if (orderId.isEmpty()) throw SmartApiException("OrderId inválido")
    }
}
