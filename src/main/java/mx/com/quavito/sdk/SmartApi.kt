/*
 * Declares what a caller can do: show or enable the status and navigation bars, toggle single
 * navigation buttons, start transactions and settlements from a BaseRequest, create an IPage, read
 * a magnetic card band, and turn an activity result into a BaseResponse.
 */
package mx.com.quavito.sdk

import android.content.Intent
import android.graphics.Bitmap
import mx.com.quavito.sdk.models.BaseRequest
import mx.com.quavito.sdk.models.BaseResponse
import mx.com.quavito.sdk.models.NavBarButtons

interface SmartApi {

    fun showStatusBar(enable: Boolean)

    fun showNavBar(enable: Boolean)

    fun enableStatusBar(enable: Boolean)

    fun enableNavigation(key: NavBarButtons, enable: Boolean)

    /**
     * Returns null when the result cannot be turned into a BaseResponse.
     */
    fun onResult(requestCode: Int, resultCode: Int, data: Intent): BaseResponse?

    fun doTrans(
        request: BaseRequest,
        additionalData: IPage? = null,
        logo: Bitmap? = null,
        displayScreenTip: Boolean = false
    )

    /**
     * Shorter overloads for callers that cannot use the default arguments above.
     */
    fun doTrans(request: BaseRequest)
    fun doTrans(request: BaseRequest, additionalData: IPage)
    fun doTrans(request: BaseRequest, logo: Bitmap)
    fun doTrans(request: BaseRequest, displayScreenTip: Boolean)
    fun doSettlement(request: BaseRequest)

    fun createPage(): IPage

    fun readMagneticCardBand()
}
