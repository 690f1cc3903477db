/*
 * Request with report id 11 and no fields beyond appId, so checkArgs has nothing to validate.
 */
package mx.com.quavito.sdk.models

class ReadRequest(appId: String) : BaseRequest(appId) {
    override fun checkArgs() {

    }

    override val idReport: Int
        get() = 11

}
