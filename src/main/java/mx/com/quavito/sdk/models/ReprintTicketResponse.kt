/*
 * Holds ticket data for a card transaction, filled from JSON by Gson and passable as a Java
 * Serializable object. The class has no logic of its own: it only maps JSON keys to properties,
 * including some properties whose JSON key differs from the Kotlin name.
 */
package mx.com.quavito.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Gson can use
 * it, so a key missing from the JSON keeps its default: null for most fields, or an empty string
 * for folioNumber, internalNumber, tableId and bin. An explicit JSON null still sets the field to
 * null. For annotated fields, reading accepts either name, for example "cardType" or "cardNature",
 * but writing uses only "cardType". The Expose(serialize = false) settings take effect only when
 * the Gson instance is built to honor Expose annotations.
 */
data class ReprintTicketResponse(
    val affiliation: String? = null,
    val storeName: String? = null,
    val reprintModule: String? = null,
    val streetName: String? = null,
    val cityName: String? = null,
    val bankName: String? = null,
    @Expose(serialize = false)
    @SerializedName(alternate = ["cardNature"], value = "cardType")
    val cardNature: String? = null,
    val cardTypeName: String? = null,
    val moduleLote: String? = null,
    val moduleCharge: String? = null,
    @Expose(serialize = false)
    @SerializedName(alternate = ["moduleTerminal"], value = "terminalId")
    val moduleTerminal: String? = null,
    val applicationLabel: String? = null,
    @Expose(serialize = false)
    @SerializedName(alternate = ["moduleName"], value = "customerName")
    val moduleName: String? = null,
    val preAuth: String? = null,
    val ticketDate: String? = null,
    @Expose(serialize = false)
    @SerializedName(alternate = ["spanRoute"], value = "cardNumber")
    val spanRoute: String? = null,
    val authCode: String? = null,
    val tipLessAmount: String? = null,
    val tipAmount: String? = null,
    @Expose(serialize = false)
    @SerializedName(alternate = ["authAmount"], value = "amount")
    val authAmount: String? = null,
    @Expose(serialize = false)
    @SerializedName(alternate = ["attribute12"], value = "aid")
    val attribute12: String? = null,
    @Expose(serialize = false)
    @SerializedName(alternate = ["attribute11"], value = "arqc")
    val attribute11: String? = null,
    val cardExpDate: String? = null,
    val orderId: String? = null,
    val promotion: String? = null,
    val rePrintMark: String? = null,
    val rePrintDate: String? = null,
    val hexSign: String? = null,
    val transDate: String? = null,
    val preStatus: Int? = null,
    val message: String? = null,
    @Expose(serialize = false)
    @SerializedName(alternate = ["code"], value = "responseCode")
    val code: String? = null,
    @Expose(serialize = false)
    @SerializedName(alternate = ["transactionCert"], value = "transactionCertificate")
    val transactionCert: String? = null,
    val transType: String? = null,
    val isQps: Int? = null,
    val hasPin: Boolean? = null,
    val folioNumber: String? = "",
    val internalNumber: String? = "",
    val tableId: String? = "",
    var traceability: Any? = null,
    var bin: String? = "",
) : Serializable
