/*
 * Read result whose defaults are success false, empty value and type, and code "-1".
 */
package mx.com.quavito.sdk.models

class ReadResponse(
    success: Boolean = false,
    message: String,
    val value: String = "",
    val code: String = "-1",
    val type: String = ""
) : BaseResponse(success, message)
