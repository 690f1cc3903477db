/*
 * Declares the device reader enum, whose only constant is QPOS.
 */
package mx.com.telvinix.pragaintegration.enums;

public enum PragaDeviceReader {
    QPOS
}
