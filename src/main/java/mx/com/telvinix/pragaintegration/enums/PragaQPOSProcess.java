/*
 * Declares two QPOS process constants, PROCESS_SLEEP_TIME and PROCESS_SHUTDOWN_TIME.
 */
package mx.com.telvinix.pragaintegration.enums;

public enum PragaQPOSProcess {
    PROCESS_SLEEP_TIME,
    PROCESS_SHUTDOWN_TIME
}
