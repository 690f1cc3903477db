/*
 * Declares three environment constants, DEV, QA and PROD, in that order.
 */
package mx.com.telvinix.pragaintegration.enums;

public enum PragaEnvironment {
    DEV,
    QA,
    PROD
}
