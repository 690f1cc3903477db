/*
 * Request that carries an enable flag for the status bar; it has no checks and its report id is 6.
 */
package mx.com.quavito.sdk.models

class StatusBarRequest(
    appId: String,
    val enable: Boolean
) : BaseRequest(appId) {
    override fun checkArgs() {}

    override val idReport: Int
        get() = 6
}
