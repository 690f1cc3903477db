/*
 * Print request that carries an IPage and is sent with report id 4. checkArgs performs no checks.
 */
package mx.com.quavito.sdk.models

import mx.com.quavito.sdk.IPage

class PrintRequest(
    appId: String,
    val page: IPage
) : BaseRequest(appId) {

    override val idReport: Int
        get() = 4

    override fun checkArgs() {}
}
