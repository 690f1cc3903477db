/*
 * Sends requests to an external payment app through an implicit intent and turns the activity
 * result back into typed response objects. doTrans renders print pages to Base64 PNG, splitting
 * pages over MAX_LINES lines into chunks whose bitmaps are stacked into one image. It wraps the
 * request in an IncomingMessage, hands its JSON to Message.set and starts the app for a result.
 * The navigation and card-read methods instead put the JSON in the "INCOMING_MESSAGE" extra.
 * onResult must receive the same request code the launch used, either idReport + 100 or a
 * companion constant, to pick the matching response type.
 */
package mx.com.quavito.sdk

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.widget.Toast

import com.google.gson.Gson

import java.io.ByteArrayOutputStream

import kotlin.math.ceil

import mx.com.quavito.sdk.data.Message
import mx.com.quavito.sdk.models.BaseRequest
import mx.com.quavito.sdk.models.BaseResponse
import mx.com.quavito.sdk.models.CancelResponse
import mx.com.quavito.sdk.models.CheckStatusResponse
import mx.com.quavito.sdk.models.IncomingMessage
import mx.com.quavito.sdk.models.NavBarButtons
import mx.com.quavito.sdk.models.NavigationRequest
import mx.com.quavito.sdk.models.PrintRequest
import mx.com.quavito.sdk.models.PrintResponse
import mx.com.quavito.sdk.models.ReadRequest
import mx.com.quavito.sdk.models.ReadResponse
import mx.com.quavito.sdk.models.ReprintResponse
import mx.com.quavito.sdk.models.ReprintTicketResponse
import mx.com.quavito.sdk.models.SaleResponse
import mx.com.quavito.sdk.utils.Constants
import mx.com.quavito.sdk.utils.LogUtils

import org.json.JSONObject

/**
 * Keeps only the activity and the page renderer; each launch builds a fresh intent, so this class
 * holds no per-request state between a launch and its onResult.
 */
internal class SmartApiImpl(private val activity: Activity) : SmartApi {

    /**
     * Renders IPage objects to bitmaps and creates the blank pages that createPage and partition
     * start from.
     */
    private val smartPage = SmartPageImpl(activity)

    /**
     * Pixel width given to every page render: 576 when Build.MODEL contains "SK" (case-sensitive),
     * otherwise 350. It is read once, when the object is built.
     */
    private val PAGE_WIDTH = if(Build.MODEL.contains("SK")) 576 else 350

    override fun doSettlement(request: BaseRequest) {
        // Settlement uses the plain doTrans path; its result comes back under request code
        // idReport + 100, which onResult reads as SETTLEMENT_REQUEST only when that sum is 110.
        doTrans(request)
    }

    /**
     * The shorter overloads all funnel into the full doTrans, passing null for the page or logo
     * they do not take.
     */
    override fun doTrans(request: BaseRequest) {
        doTrans(request, null, null)
    }

    override fun doTrans(request: BaseRequest, additionalData: IPage) {
        doTrans(request, additionalData, null)
    }

    override fun doTrans(request: BaseRequest, logo:Bitmap) {
        doTrans(request, null, logo)
    }

    override fun doTrans(request: BaseRequest, displayScreenTip: Boolean) {
        doTrans(request, null, null, displayScreenTip)
    }

    override fun doTrans(request: BaseRequest, additionalData: IPage?, logo: Bitmap?, displayScreenTip: Boolean) {
        // Argument checking runs first, before any page is rendered, any message is stored or any
        // app is launched.
        request.checkArgs()
        val uri = Uri.parse(Constants.URI)
        val intent = Intent(Constants.ACTION)
        intent.data = uri
        // A PrintRequest sends its page as a Base64 PNG string in the message; any other request
        // is placed in the message as an object and serialized by Gson along with it.
        val incomingMessage: IncomingMessage = if (request is PrintRequest) {
            // Only pages with more than MAX_LINES lines are split. For example, 120 lines become
            // chunks of 55, 55 and 10 lines that are stacked into one image, while a page of
            // exactly 55 lines takes the single-bitmap branch.
            if (request.page.lines.size > MAX_LINES) {
                val pageList = partition(request.page)
                processPages(pageList, request.idReport)
            } else {
                val pagePrint = request.page
                val bitmap = smartPage.pageToBitmap(pagePrint, PAGE_WIDTH)
                val baos = ByteArrayOutputStream()
                // PNG is lossless, so the quality argument does not change the output.
                // Base64.DEFAULT also inserts line breaks into the encoded text.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                val b = baos.toByteArray()
                // The bytes are taken before recycling; after this the bitmap must not be used.
                bitmap.recycle()
                IncomingMessage(request.idReport, String(Base64.encode(b,Base64.DEFAULT)))
            }
        } else {
            IncomingMessage(request.idReport, request)
        }
        val incomingMessageJson = Gson().toJson(incomingMessage)
        // The JSON goes to Message.set rather than onto the intent. This happens before the app is
        // looked up, so it is stored even when no payment app is found.
        Message.set(activity, incomingMessageJson)
        // The report id plus 100 gives the request code: idReport 0 yields 100 (SALE_WEB), 2
        // yields 102 (CANCEL_SALE_WEB) and 10 yields 110 (SETTLEMENT_REQUEST). onResult relies on
        // this offset to choose the response type.
        val requestCode = request.idReport + 100
        val packageManager = activity.packageManager
        // MATCH_DEFAULT_ONLY limits the lookup to activities in the default category. An empty
        // list means nothing can handle the intent, so the launch is skipped and a toast is shown.
        val resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (resolveInfoList.isNotEmpty()) {
            additionalData?.let {
                // Extras are added only once a handler is known to exist, so the additional page
                // is not rendered when no app is installed.
                intent.putExtra("INCOMING_MESSAGE_ADDITIONAL_DATA", pageToBase64(it))
            }
            logo?.let {
                intent.putExtra("INCOMING_MESSAGE_LOGO", bitmapToBase64(it))
            }
            // The extra is present only when the flag is true.
            if (displayScreenTip){
                intent.putExtra("displayScreenTip", displayScreenTip)
            }
            activity.startActivityForResult(intent, requestCode)
            // Zero animation ids suppress the transition animation when switching to the payment
            // app.
            activity.overridePendingTransition(0, 0)
        } else {
            Toast.makeText(activity, "No se encontro la aplicación de pagos", Toast.LENGTH_LONG).show()
        }
    }

    /*******************************************************************************************************
     * partition method divides a Page object into pages of at most MAX_LINES lines each.
     *******************************************************************************************************/
    private fun partition(pageLines: IPage): ArrayList<IPage> {
        val responsePageList = ArrayList<IPage>()
        val lineList = pageLines.lines
        val sizeList = lineList.size
        val typeface = pageLines.typeFace
        val lineSpace = pageLines.lineSpaceAdjustment
        var i = 0
        // The number of chunks is the ceiling of lines / MAX_LINES. For example, 111 lines gives
        // ceil(2.02) = 3.
        val size = ceil(sizeList.toDouble() / MAX_LINES).toInt()
        while (i < size) {
            var leftEdge = MAX_LINES * i
            var rightEdge = leftEdge + MAX_LINES
            // The last chunk is clamped to the list end; with 111 lines the third chunk spans
            // indices 110 until 111 and holds one line.
            if (rightEdge > sizeList) {
                rightEdge = sizeList
            }
            // createPage sets line spacing to -5, but the source page's spacing and typeface are
            // copied over it below, so each chunk renders with the original page's settings.
            val newPage = createPage()
            // subList covers indices leftEdge until rightEdge of the source list, and addLines
            // receives that range for this chunk.
            newPage.addLines(lineList.subList(leftEdge, rightEdge))
            newPage.typeFace = typeface
            newPage.lineSpaceAdjustment = lineSpace
            responsePageList.add(newPage)
            i++
        }
        return  responsePageList
    }

    /*******************************************************************************************************
     * processPages function renders the pages and merges them into a single printable image.
     *
     * @param pageList is the list of pages to render.
     * @param idReport is the report id of the request.
     *
     * @return IncomingMessage holding the merged image as Base64 encoded PNG.
     *******************************************************************************************************/
    private fun processPages(pageList: ArrayList<IPage>, idReport:Int): IncomingMessage {
        val size = pageList.size
        val bitmapList = ArrayList<Bitmap>()
        for (i in 0 until size) {
            // Each chunk is rendered with the same PAGE_WIDTH before stacking.
            val page:IPage? = pageList[i]
            page?.let {
                bitmapList.add(smartPage.pageToBitmap(it, PAGE_WIDTH))
            }
        }
        // An empty list throws IllegalArgumentException instead of sending an empty image. As
        // called from doTrans, partition yields at least two pages, since it only runs above
        // MAX_LINES lines.
        return if (bitmapList.isEmpty()) {
            throw IllegalArgumentException("ArrayList<*> must be not empty of IPages")
        } else {
            val bitmapMerge = mergeBitmaps(bitmapList)
            val baos = ByteArrayOutputStream()
            bitmapMerge.compress(Bitmap.CompressFormat.PNG, 100, baos)
            val b = baos.toByteArray()
            // The merged bitmap is recycled once its PNG bytes are taken.
            bitmapMerge.recycle()
            IncomingMessage(idReport, Base64.encodeToString(b,Base64.DEFAULT))
        }
    }

    /*******************************************************************************************************
     * mergeBitmaps method stacks the Bitmaps vertically into one.
     *
     * @param images is the ArrayList<Bitmap> object passed by parameter.
     *
     * @return Bitmap that results of merged bitmap elements.
     *******************************************************************************************************/
    private fun mergeBitmaps(images: ArrayList<Bitmap>): Bitmap {
        if (images.isEmpty()) {
            throw IllegalArgumentException("list of bitmaps can not be empty")
        }
        // The output height is the sum of the input heights: pages of 800, 800 and 200 pixels give
        // 1800, drawn at tops 0, 800 and 1600.
        var totalHeight = 0
        for (bitmapRes in images) {
            totalHeight += bitmapRes.height
        }
        // Width and pixel config come from the first bitmap, so a wider later bitmap is cut off at
        // the right edge. The !! throws if the first bitmap reports no config.
        val width = images[0].width
        val finalBitmap = Bitmap.createBitmap(width, totalHeight, images[0].config!!)
        val canvas = Canvas(finalBitmap)
        var topPos = 0f
        for (bitmap in images) {
            canvas.drawBitmap(bitmap, 0f, topPos, null)
            topPos += bitmap.height.toFloat()
        }
        return finalBitmap
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent): BaseResponse {
        // The payment app replies with a JSON string under the "data" extra. If that extra is
        // missing, Gson yields null at each step below, every response field is null, the message
        // falls back to "" and approval depends only on resultCode.
        val dataResponse = data.extras?.getString("data")
        LogUtils.d("SmartApiDebug", dataResponse.toString())
        val incomingMessage = Gson().fromJson(dataResponse, IncomingMessage::class.java)
        // The data field is serialized back to JSON and parsed as ReprintTicketResponse, whose
        // fields feed every response branch below.
        val strDataResponse = Gson().toJson(incomingMessage?.data)
        val response = Gson().fromJson(strDataResponse, ReprintTicketResponse::class.java)
        // Approval is true when the returned code parses to 0 or the result is RESULT_OK. For
        // example, code "5" with RESULT_OK counts as approved, and code "0" is approved even with
        // RESULT_CANCELED. A non-numeric code gives null, which leaves the decision to resultCode.
        val isApprove = (response?.code?.toIntOrNull() == 0 ) || (resultCode == Activity.RESULT_OK)
        // The branch follows the request code the launch used: idReport + 100 from doTrans, or the
        // fixed constants from the navigation and read methods. Any other code yields a failed
        // BaseResponse.
        return when (requestCode) {
            SALE_WEB -> {
                SaleResponse(
                    success = isApprove,
                    message = response?.message ?: "",
                    authCode = response?.authCode,
                    spanRoute = response?.spanRoute,
                    orderId = response?.orderId,
                    folioNumber = response?.folioNumber,
                    bin = response?.bin,
                    amount = response?.authAmount,
                    cardTypeName = response?.cardTypeName,
                    affiliation = response?.affiliation,
                    transDate = response?.transDate,
                    cardType = response?.cardNature,
                    transType = response?.transType,
                    reprintModule = response?.reprintModule
                )
            }
            CANCEL_SALE_WEB -> {
                CancelResponse(
                    isApprove,
                    response?.message ?: "",
                    response?.authCode,
                    response?.spanRoute,
                    response?.orderId,
                    transType = response?.transType,
                    reprintModule = response?.reprintModule,
                    folioNumber = response?.folioNumber)
            }
            REPRINT_SALE_WEB -> {
                // This first object is built only for the log line; the returned object also
                // carries folioNumber and reprintModule.
                val reprintResponse = ReprintResponse(
                    isApprove,
                    response?.message ?: "",
                    response?.authCode,
                    response?.spanRoute,
                    response?.orderId,
                    true,
                    response?.transType
                )
                LogUtils.d("REPRINT_SALE_WEB_Result : ", reprintResponse)
                ReprintResponse(
                    isApprove,
                    response?.message ?: "",
                    response?.authCode,
                    response?.spanRoute,
                    response?.orderId,
                    true,
                    response?.transType,
                    response?.folioNumber,
                    response?.reprintModule)
            }
            PRINT_SALE -> {
                PrintResponse(isApprove, response?.message?: "")
            }
            // The four navigation results take no payload from the reply, only the approval flag
            // and a fixed success message.
            ENABLE_NAVIGATION -> {
                BaseResponse(isApprove, "Proceso terminado con éxito")
            }
            SHOW_NAV_BAR -> {
                BaseResponse(isApprove, "Proceso terminado con éxito")
            }
            SHOW_STATUS_BAR -> {
                BaseResponse(isApprove, "Proceso terminado con éxito")
            }
            ENABLE_STATUS_BAR -> {
                BaseResponse(isApprove, "Proceso terminado con éxito")
            }
            CHECK_STATUS -> {
                val checkStatusResponse = CheckStatusResponse(isApprove,
                    response?.message ?: "",
                    response?.authCode,
                    response?.spanRoute,
                    response?.orderId,
                    response?.folioNumber,
                    response?.bin,
                    response?.authAmount,
                    response?.cardTypeName,
                    response?.affiliation,
                    response?.transDate,
                    response?.cardNature,
                    transType = response?.transType,
                    reprintModule = response?.reprintModule,
                )
                LogUtils.d("CHECK_STATUS_Result : ", checkStatusResponse)
                checkStatusResponse
            }
            SETTLEMENT_REQUEST -> {
                // Settlement reads code and message straight from the message data rather than
                // from the ReprintTicketResponse fields.
                returnBaseResponse(incomingMessage)
            }
            READ_MAGNETIC_REQUEST -> {
                // Card reads parse the whole raw reply, not its data field, as ReadResponse and
                // return directly from onResult.
                return Gson().fromJson(dataResponse, ReadResponse::class.java)
            }
            else -> {
                BaseResponse(false, "Ocurrió un error al procesar la transacción.")
            }
        }
    }

    private fun returnBaseResponse(incomingMessage: IncomingMessage?): BaseResponse {
        // A null message or null data yields the failure response below rather than an exception.
        val strDataResponse = incomingMessage?.data?.let { Gson().toJson(it) }
        return if (strDataResponse != null) {
            val json = JSONObject(strDataResponse)
            val message = json.optString("message")
            // getInt throws JSONException when "code" is missing or cannot be read as an int,
            // while optString returns "" for a missing message. Approval requires a code of
            // exactly 0.
            val code = json.getInt("code")
            BaseResponse(code == 0, message)
        } else {
            BaseResponse(false, "Ocurrió un error al procesar la infomación.")
        }
    }

    override fun createPage(): IPage {
        val newPage = smartPage.createPage()
        // Every page made here starts with line spacing -5; partition later replaces it with the
        // source page's value.
        newPage.lineSpaceAdjustment = -5
        return newPage
    }

    private fun pageToBase64(data: IPage): String {
        // Renders the optional additional-data page at PAGE_WIDTH, logs the PNG size in bytes and
        // recycles its own bitmap.
        val bitmap = smartPage.pageToBitmap(data, PAGE_WIDTH)
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
        val b = baos.toByteArray()
        LogUtils.d("pageToBase64", b.size)
        bitmap.recycle()
        return String(Base64.encode(b, Base64.DEFAULT))
    }

    private fun replaceColor(src: Bitmap): Bitmap {
        val width = src.width
        val height = src.height
        val pixels = IntArray(width * height)
        src.getPixels(pixels, 0, width, 0, 0, width, height)
        for (x in pixels.indices) {
            pixels[x] = pixels[x] shl 8 and 0xFF000000.toInt()
            pixels[x] = pixels[x].inv() and 0xFF000000.toInt()
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private fun bitmapToBase64(data: Bitmap): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // The logo belongs to the caller, so unlike the rendered pages it is not recycled here.
        data.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
    }

    override fun enableNavigation(key: NavBarButtons, enable: Boolean) {
        val uri = Uri.parse(Constants.URI)
        val intent = Intent(Constants.ACTION)
        intent.data = uri
        // Message ids 5 to 8 in these four methods are each their request code minus 100. Here the
        // button's idReport and the flag also go out as separate extras, and the result returns
        // under ENABLE_NAVIGATION.
        val incomingMessage = IncomingMessage(
            5,
            NavigationRequest("mx.com.quavito.demosdk", key.idReport, enable)
        )
        intent.putExtra("INCOMING_MESSAGE", Gson().toJson(incomingMessage))
        intent.putExtra("KEY_SELECTED", key.idReport)
        intent.putExtra("ENABLE", enable)
        startPaymentApp(intent, ENABLE_NAVIGATION)
    }

    override fun enableStatusBar(enable: Boolean) {
        val uri = Uri.parse(Constants.URI)
        val intent = Intent(Constants.ACTION)
        intent.data = uri
        // Key 0 is sent, and the result returns under ENABLE_STATUS_BAR (106).
        val incomingMessage =
            IncomingMessage(6, NavigationRequest("mx.com.quavito.demosdk", 0, enable))
        intent.putExtra("INCOMING_MESSAGE", Gson().toJson(incomingMessage))
        intent.putExtra("ENABLE", enable)
        startPaymentApp(intent, ENABLE_STATUS_BAR)
    }

    override fun showNavBar(enable: Boolean) {
        val uri = Uri.parse(Constants.URI)
        val intent = Intent(Constants.ACTION)
        intent.data = uri
        // The result returns under SHOW_NAV_BAR (107), with key 0.
        val incomingMessage = IncomingMessage(
            7,
            NavigationRequest("mx.com.quavito.demosdk", 0, enable)
        )
        intent.putExtra("INCOMING_MESSAGE", Gson().toJson(incomingMessage))
        intent.putExtra("ENABLE", enable)
        startPaymentApp(intent, SHOW_NAV_BAR)
    }

    override fun showStatusBar(enable: Boolean) {
        val uri = Uri.parse(Constants.URI)
        val intent = Intent(Constants.ACTION)
        intent.data = uri
        // The result returns under SHOW_STATUS_BAR (108), with key 0.
        val incomingMessage =
            IncomingMessage(8, NavigationRequest("mx.com.quavito.demosdk", 0, enable))
        intent.putExtra("INCOMING_MESSAGE", Gson().toJson(incomingMessage))
        intent.putExtra("ENABLE", enable)
        startPaymentApp(intent, SHOW_STATUS_BAR)
    }

    override fun readMagneticCardBand() {
        val uri = Uri.parse(Constants.URI)
        val intent = Intent(Constants.ACTION)
        intent.data = uri
        // The message id READ_M_OPTON (11) differs from the request code READ_MAGNETIC_REQUEST
        // (111); onResult switches on the latter and parses the reply as ReadResponse.
        val incomingMessage = IncomingMessage(READ_M_OPTON,
            ReadRequest("mx.com.quavito.demosdk")
        )
        intent.putExtra("INCOMING_MESSAGE", Gson().toJson(incomingMessage))
        startPaymentApp(intent, READ_MAGNETIC_REQUEST)
    }

    // Starts the payment app for a result, as doTrans does, or tells the user it is not installed.
    private fun startPaymentApp(intent: Intent, requestCode: Int) {
        if (activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()) {
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(0, 0)
        } else {
            Toast.makeText(activity, "No se encontro la aplicación de pagos", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Request codes 100 to 111 must stay distinct and match the branches in onResult. Because
     * doTrans computes its code as idReport + 100, they also fix which report ids map to which
     * response. MAX_LINES bounds the lines per rendered chunk, and READ_M_OPTON is a message id
     * rather than a request code.
     */
    companion object {
        const val MAX_LINES = 55
        const val SALE_WEB = 100
        const val CANCEL_SALE_WEB = 102
        const val REPRINT_SALE_WEB = 103
        const val PRINT_SALE = 104
        const val ENABLE_NAVIGATION = 105
        const val ENABLE_STATUS_BAR = 106
        const val SHOW_NAV_BAR = 107
        const val SHOW_STATUS_BAR = 108
        const val READ_M_OPTON = 11
        const val CHECK_STATUS = 109
        const val SETTLEMENT_REQUEST = 110
        const val READ_MAGNETIC_REQUEST = 111
    }

}
