/*
 * Declares four transaction types: SELL, CANCELLATION, ERROR and PAYMENTLINK.
 */
package mx.com.telvinix.pragaintegration.enums;

public enum PragaTypeTransaction {
    SELL,
    CANCELLATION,
    ERROR,
    PAYMENTLINK
}
