/*
 * Declares the two connection type constants, POST and GET, as an enum.
 */
package mx.com.telvinix.pragaintegration.enums;

public enum ConnectionType {
    POST,
    GET
}
