/*
 * Declares five process status constants: UPDATING plus four UPDATE_ states.
 */
package mx.com.telvinix.pragaintegration.enums;

public enum ProcessStatus {
    UPDATING,
    UPDATE_FAIL,
    UPDATE_LOWPOWER,
    UPDATE_ERROR,
    UPDATE_SUCCESS
}
