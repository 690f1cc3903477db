/*
 * Pairs a report id with an untyped payload that may be null.
 */
package mx.com.quavito.sdk.models

data class IncomingMessage(val idReport: Int, val data: Any?)
