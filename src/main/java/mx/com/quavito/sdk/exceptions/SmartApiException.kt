/*
 * Exception carrying only a message, thrown by request checkArgs methods when an argument is
 * invalid.
 */
package mx.com.quavito.sdk.exceptions

class SmartApiException(message: String) : Exception(message)
