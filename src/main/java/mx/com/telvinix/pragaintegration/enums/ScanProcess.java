/*
 * Declares three scan process states: SCANNING, CANCELED and FINISHED.
 */
package mx.com.telvinix.pragaintegration.enums;

public enum ScanProcess {
    SCANNING,
    CANCELED,
    FINISHED
}
