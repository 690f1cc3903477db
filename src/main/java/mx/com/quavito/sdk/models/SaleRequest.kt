/*
 * Describes a sale for the payment app: an amount plus optional tip, msi, waiter, table, folio,
 * settlement and store fields, each null or false when not given. Like the other requests, it is
 * checked through checkArgs and tagged by idReport. Gson fills waiter from either the "waiter" or
 * the "waitressid" JSON key.
 */
package mx.com.quavito.sdk.models

import com.google.gson.annotations.SerializedName
import mx.com.quavito.sdk.exceptions.SmartApiException

/**
 * Modelo de datos para datos de venta
 */
class SaleRequest(
    appId: String,
    val amount: Double,
    val tip: Double? = null,
    val msi: Int? = null,
    @SerializedName("waiter", alternate = ["waitressid"])
    val waiter: Int? = null,
    val settlementId: Int? = null,
    val settlementDate: String? = null,
    val table: String? = null,
    val folio: String? = null,
    val checkIn: Boolean? = false,
    val tableId: Boolean? = false,
    val additionalData: Any? = null,
    val traceability: Any? = null,
    val exchangeRateUsd: String? = null,
    val pendingAmount: String? = null,
    val storeId: String? = null,
) : BaseRequest(appId) {

    /**
     * Both ends of the range are inclusive, so 0.01 and 999999.99 pass, while 0.0, a negative
     * amount or 1000000.0 throws SmartApiException. NaN also throws because it falls inside no
     * range.
     */
    override fun checkArgs() {
        if (amount !in 0.01..999999.99) throw SmartApiException("Monto inválido")
    }

    /**
     * Fixed at 0 here, which sets sales apart from the 3, 6 and 10 returned by the other requests.
     */
    override val idReport: Int
        get() = 0
}
