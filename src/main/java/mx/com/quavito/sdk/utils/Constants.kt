/*
 * Holds shared values for calling the entry app: key names for report id, app id, package and
 * data, a request code, and the target package, URI and action.
 */
package mx.com.quavito.sdk.utils

object Constants {
    val ID_REPORT = "ID_REPORT"
    val APP_ID = "APP_ID"
    val APP_PACKAGE = "APP_PACKAGE"
    val DATA = "DATA"
    val REQUEST_CODE = 100
    val PACKAGE_NAME = "mx.com.quavito.smartpos.dev"
    val URI = "smart://mx.com.quavito.smart.entry"
    val ACTION = "mx.com.quavito.smart.entry"
}
