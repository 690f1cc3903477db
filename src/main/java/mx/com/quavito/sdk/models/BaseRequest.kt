/*
 * Base class for requests sent as a Bundle. toBundle writes the subclass's idReport, the appId,
 * and the whole request serialized to JSON by Gson into the given bundle, then returns that same
 * bundle. Each subclass supplies idReport and its own checkArgs validation.
 */
package mx.com.quavito.sdk.models

import android.os.Bundle

import com.google.gson.Gson

import mx.com.quavito.sdk.utils.Constants

abstract class BaseRequest(val appId: String) {

    internal abstract val idReport: Int

    internal fun toBundle(bundle: Bundle): Bundle {
        bundle.putInt(Constants.ID_REPORT, idReport)
        bundle.putString(Constants.APP_ID, appId)
        bundle.putString(Constants.DATA, Gson().toJson(this))
        return bundle
    }

    internal abstract fun checkArgs()
}
