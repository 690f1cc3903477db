/*
 * Declares the two permission constants, GENERAL and AUDIO, as an enum.
 */
package mx.com.telvinix.pragaintegration.enums;

public enum Permissions {
    GENERAL,
    AUDIO
}
