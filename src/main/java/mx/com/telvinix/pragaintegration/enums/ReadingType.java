/*
 * Declares three reading types: CHIP, SWIPE and CONTACTLESS.
 */
package mx.com.telvinix.pragaintegration.enums;

public enum ReadingType {
    CHIP,
    SWIPE,
    CONTACTLESS
}
