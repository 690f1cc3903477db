/*
 * Creates a SmartApi for an activity, always as a new SmartApiImpl despite the nullable return
 * type.
 */
package mx.com.quavito.sdk

import android.app.Activity

object SmartApiFactory {

    fun createSmartApi(activity: Activity): SmartApi? {
        return SmartApiImpl(activity)
    }
}
