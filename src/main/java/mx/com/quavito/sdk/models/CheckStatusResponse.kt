/*
 * Status result that adds nothing to SaleResponse. It passes every argument to SaleResponse by
 * position, so the order of these parameters must match that constructor's order. Every parameter
 * except success and message has a default: null, or false for isRePrint.
 */
package mx.com.quavito.sdk.models

class CheckStatusResponse(
    success: Boolean,
    message: String,
    authCode: String? = null,
    spanRoute: String? = null,
    orderId: String? = null,
    folioNumber: String? = null,
    bin: String? = null,
    amount: String? = null,
    cardTypeName: String? = null,
    affiliation: String? = null,
    transDate: String? = null,
    cardType: String? = null,
    isRePrint: Boolean = false,
    transType: String? = null,
    reprintModule: String? = null
) : SaleResponse(
    success,
    message,
    authCode,
    spanRoute,
    orderId,
    folioNumber,
    bin,
    amount,
    cardTypeName,
    affiliation,
    transDate,
    cardType,
    isRePrint,
    transType,
    reprintModule
)
