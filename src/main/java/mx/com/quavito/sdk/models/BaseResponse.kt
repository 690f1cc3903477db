/*
 * Success flag and message shared by the response classes that extend it.
 */
package mx.com.quavito.sdk.models

open class BaseResponse(
    val success: Boolean,
    val message: String
)
