/*
 * Declares one sell type, RETAIL; the trailing comma after it is legal Java.
 */
package mx.com.telvinix.pragaintegration.enums;

public enum SellType {
    RETAIL,
}
