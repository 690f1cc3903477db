/*
 * Settlement request that can be limited to one store; it has no arguments to check and its report
 * id is 10.
 */
package mx.com.quavito.sdk.models

class SettlementRequest(
    appId: String,
    val storeId: String? = null
) : BaseRequest(appId) {
    override fun checkArgs() {}

    override val idReport: Int
        get() = 10
}
