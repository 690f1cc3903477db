/*
 * Request to enable or disable a navigation key, sent with report id 5. checkArgs rejects only a
 * key of 0; any other value passes.
 */
package mx.com.quavito.sdk.models

import mx.com.quavito.sdk.exceptions.SmartApiException

class NavigationRequest(appId: String, val key: Int, val enable: Boolean) : BaseRequest(appId) {

    override val idReport: Int
        get() = 5

    override fun checkArgs() {
        if (key == 0) throw SmartApiException("Valor inválido")
    }
}
